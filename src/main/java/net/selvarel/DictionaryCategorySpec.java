package net.selvarel;

/** A dictionary category, as stored in DictionaryCategoryRecord. */
public class DictionaryCategorySpec extends BasicItem {
}
