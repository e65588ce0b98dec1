/*
 * Warms up a keyboard before it is displayed.
 */
package net.selvarel;

/** Work done on a keyboard before it is shown. */
public final class KeyboardUtils {
    /** Builds the key geometry the dictionaries use, so the first suggestions don't wait for it. */
    public static void prepare(Keyboard keyboard) {
        if (keyboard != null) {
            // The result is dropped; the call is made only for the work getProximityInfo does.
            keyboard.getProximityInfo();
        }
    }
}
