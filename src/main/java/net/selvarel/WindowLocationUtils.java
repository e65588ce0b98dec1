package net.selvarel;

/** Holder arrays for View.getLocationInWindow / getLocationOnScreen. */
public final class WindowLocationUtils {

    private WindowLocationUtils() {
    }

    public static int[] createLocationArray() {
        return new int[2];
    }

    public static int getWindowY(int[] location) {
        return location[1];
    }
}
