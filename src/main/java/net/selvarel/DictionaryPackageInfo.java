package net.selvarel;

/** A dictionary package as the catalogue sends it. */
public class DictionaryPackageInfo extends DictionaryPackageSpec {
}
