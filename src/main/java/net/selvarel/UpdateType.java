package net.selvarel;

/** How an app update is installed (UpdateEntry.type). */
public enum UpdateType implements ValueType {
    PLAY_STORE(1), APK(2);

    final int value;

    UpdateType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
