/*
 * Holds one string id and one integer rank, read through plain getters.
 */
package net.selvarel;

/** A popular skin: its record id and rank. */
public class HotInfo extends StructBase {
    String id;
    int index;

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }
}
