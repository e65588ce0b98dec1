package net.selvarel;

/** Kinds of time window (WindowConfig.type). */
public enum WindowType implements ValueType {
    PERIOD(1), ABSOLUTE(2), FOREVER(3), DATE(4);

    final int value;

    WindowType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
