/*
 * getBits returns the mask to test or set with bitwise operators.
 */
package net.selvarel;

/** A flag bit of a record's extra (category) integer. */
public interface ExtraFlag {
    int getBits();
}
