package net.selvarel;

/** A catalogue request kind that ConfigFactory reads. */
public class FeedRequest extends PackageInfoRequest {
}
