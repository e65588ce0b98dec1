package net.selvarel;

/** A catalogue request kind that ConfigFactory reads. */
public class BatchRequest extends PackageInfoRequest {
}
