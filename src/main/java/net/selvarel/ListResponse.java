package net.selvarel;

/** A response kind that ConfigFactory reads the status of. */
public class ListResponse extends TypedResponse {
}
