/*
 * A read-only holder whose fields are filled outside this class. Each getter returns its field
 * directly, so lists that were never set come back null.
 */
package net.selvarel;

import java.util.Vector;

/** Search keywords, size steps and the level of the content lists. */
public class ListConfig extends StructBase {
    Vector<String> keywords;
    Vector<Integer> sizes;
    int level;
    boolean items;

    public Vector<String> getKeywords() {
        return keywords;
    }

    public Vector<Integer> getSizes() {
        return sizes;
    }

    public int getLevel() {
        return level;
    }

    public boolean hasItems() {
        return items;
    }
}
