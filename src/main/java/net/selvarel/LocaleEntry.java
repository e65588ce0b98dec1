/*
 * Maps locale codes to display names in a Hashtable; add and put do exactly the same thing.
 */
package net.selvarel;

import java.util.Hashtable;

/** Display names of one thing by locale code ("en", "pt_br", "zz" for any). */
public class LocaleEntry extends StructBase {
    Hashtable<String, String> names = new Hashtable<>();

    public Hashtable<String, String> getNames() {
        return names;
    }

    public void add(String locale, String name) {
        put(locale, name);
    }

    public void put(String locale, String name) {
        // Hashtable rejects null keys and values, so null pairs are skipped instead of throwing,
        // and a repeated locale replaces its earlier name.
        if (locale != null && name != null) {
            names.put(locale, name);
        }
    }
}
