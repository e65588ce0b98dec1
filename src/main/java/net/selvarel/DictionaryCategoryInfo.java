package net.selvarel;

/** A dictionary category as the catalogue sends it. */
public class DictionaryCategoryInfo extends DictionaryCategorySpec {
}
