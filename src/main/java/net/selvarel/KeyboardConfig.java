/*
 * Holds one immutable flag, fixed at construction, that tells the dictionary loader whether
 * gesture typing is on.
 */
package net.selvarel;

/** The keyboard settings the dictionary loader reads. */
public final class KeyboardConfig {
    /** Gesture (swype) typing is on, so the swype dictionary is loaded beside the main one. */
    public final boolean swypeEnabled;

    public KeyboardConfig(boolean swypeEnabled) {
        this.swypeEnabled = swypeEnabled;
    }
}
