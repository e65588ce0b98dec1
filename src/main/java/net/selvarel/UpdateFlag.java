/*
 * Each constant carries its bit as an int through ValueType, so SHOW_PROMPT is the value 1.
 */
package net.selvarel;

/** Flag bits of UpdateEntry.flags. */
public enum UpdateFlag implements ValueType {
    SHOW_PROMPT(1);

    final int value;

    UpdateFlag(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
