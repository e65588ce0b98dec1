package net.selvarel;

/** A catalogue request kind that ConfigFactory reads. */
public class UrlPluginRequest extends PackageInfoRequest {
}
