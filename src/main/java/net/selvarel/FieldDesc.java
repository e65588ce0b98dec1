/*
 * Immutable field header: all three values are set once in the constructor, and getName returns
 * the same value as the public name field.
 */
package net.selvarel;

/** A field header of the struct protocol: name (JSON key), wire type and numeric id. */
public class FieldDesc {
    public final String name;
    public final byte type;
    public final short id;

    public FieldDesc(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
