package net.selvarel;

/** The dictionary info request. */
public class DictionaryInfoRequest extends PackageInfoRequest {
}
