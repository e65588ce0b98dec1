package net.selvarel;

/** An enumerated value with the int it has on the wire. */
public interface ValueType {
    int getValue();
}
