/*
 * Static helper whose single test matches BatchInputEvent.wasAutoCapitalized, deciding whether a
 * learned word is stored in lower case.
 */
package net.selvarel;

/** Letter case rules for learned words. */
public final class CaseUtils {
    /**
     * A word whose capital came only from the automatic sentence caps (caps modes 5 and 7) is
     * learned in lower case.
     */
    public static boolean shouldLowercase(int capsMode) {
        return capsMode == 5 || capsMode == 7;
    }
}
