/*
 * A single callback; available is false when the main dictionary stops being usable.
 */
package net.selvarel;

/** Told when the main dictionary of the current language becomes usable, or stops being so. */
public interface KeyboardListener {
    void onUpdateMainDictionaryAvailability(boolean available);
}
