/*
 * Holds a struct's name for writeStructBegin, which writes nothing from it.
 */
package net.selvarel;

/** Names a struct on the wire (the protocol writes no struct header). */
public class StructDesc {
    public final String name;

    public StructDesc(String name) {
        this.name = name;
    }
}
