/*
 * Package-private fields read through getters only; getLangs hands out the stored Vector itself,
 * so a caller's edits change this package's language list.
 */
package net.selvarel;

import java.util.Vector;

/** A dictionary package, as stored in DictionaryPackageRecord. */
public class DictionaryPackageSpec extends ApiItem2 {
    int categoryId;
    String descriptionKey;
    Vector<String> langs = new Vector<>();
    int wordCount;

    public int getCategoryId() {
        return categoryId;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public Vector<String> getLangs() {
        return langs;
    }

    public int getWordCount() {
        return wordCount;
    }
}
