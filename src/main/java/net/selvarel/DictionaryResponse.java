/*
 * Neither vector has an initializer, so both getters return null until the fields are filled;
 * filled vectors are handed out as stored.
 */
package net.selvarel;

import java.util.Vector;

/** The dictionary catalogue: categories and dictionary packages. */
public class DictionaryResponse extends FeedResponse {
    Vector<DictionaryCategoryInfo> categories;
    Vector<DictionaryPackageInfo> dictionaries;

    public Vector<DictionaryCategoryInfo> getCategories() {
        return categories;
    }

    public Vector<DictionaryPackageInfo> getDictionaries() {
        return dictionaries;
    }
}
