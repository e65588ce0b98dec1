package net.selvarel;

/** The dictionary catalogue response. */
public class DictionaryPackageResponse extends DictionaryResponse {
}
