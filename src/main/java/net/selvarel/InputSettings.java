/*
 * Hands out one shared settings object whose methods either forward to the DeviceProfile
 * singleton, open the application's default shared preferences, or return fixed values such as the
 * space-bar label format and the default English qwerty subtype. It holds no state of its own.
 */
package net.selvarel;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodSubtype;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

/** The settings the keyboard views and layouts are made with. */
public final class InputSettings {
    private static final InputSettings instance = new InputSettings();

    public static InputSettings getInstance() {
        return instance;
    }

    public DeviceProfile getCurrentSettings() {
        return DeviceProfile.getInstance();
    }

    public SharedPreferences getSettingsPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance());
    }

    /** Gesture typing is on. */
    public boolean isGestureInputEnabled() {
        return DeviceProfile.getInstance().isGestureInputEnabled();
    }

    /** How the space bar of a keyboard shows the language: 1 by name (the letters), 0 not at all. */
    public int getSpaceLabelFormat(int keyboardId) {
        // Only keyboard ids 0 and 1 get format 1; every other id, including negative ones, gets 0.
        return keyboardId == 0 || keyboardId == 1 ? 1 : 0;
    }

    /** English (US) with the qwerty layout. */
    public InputMethodSubtype getDefaultSubtype() {
        // The extra-value string names the qwerty layout set and marks the subtype as ASCII- and
        // emoji-capable.
        return SubtypeBuilder.build(R.string.lr, R.drawable.a9h, "en_US", "keyboard",
                "KeyboardLayoutSet=qwerty,AsciiCapable,EmojiCapable", false, false, 0);
    }
}
