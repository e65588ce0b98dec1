/*
 * Each flag is a distinct bit (1, 2, 4), so flags combine by OR into one int.
 */
package net.selvarel;

/** Flag bits the catalogues set in a record's extra (category) integer. */
public enum RecordFlag implements ExtraFlag, ValueType {
    NEW(1), UPDATE(2), FEATURED(4);

    final int bits;

    RecordFlag(int bits) {
        this.bits = bits;
    }

    @Override
    public int getBits() {
        return bits;
    }

    /**
     * getValue and getBits return the same number.
     */
    @Override
    public int getValue() {
        return bits;
    }
}
