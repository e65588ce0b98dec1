package net.selvarel;

/** The dictionary catalogue request. */
public class DictionaryPackageRequest extends FeedRequest {
}
