package net.selvarel;

/** Operating system of the client (SystemInfo.osType). */
public enum OsType implements ValueType {
    ANDROID(1);

    final int value;

    OsType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
