package net.selvarel;

/** A response kind that ConfigFactory reads the status of. */
public class UrlPluginResponse extends TypedResponse {
}
