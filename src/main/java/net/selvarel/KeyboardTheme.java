/*
 * Maps the stored theme number to one of two fixed KeyboardTheme objects, each pairing that number
 * with a style resource.
 */
package net.selvarel;

import android.content.SharedPreferences;

import emoji.input.freekeyboard.R;

/** The style the keyboard views are inflated with, chosen by the "keyboard_theme" preference. */
public final class KeyboardTheme {
    private static final KeyboardTheme[] THEMES = {
            new KeyboardTheme(0, R.style.KeyboardThemeLight), new KeyboardTheme(1, R.style.KeyboardThemeDark)};

    public final int themeId;
    public final int styleResId;

    private KeyboardTheme(int themeId, int styleResId) {
        this.themeId = themeId;
        this.styleResId = styleResId;
    }

    public static KeyboardTheme fromPrefs(SharedPreferences prefs) {
        int id = prefs == null ? 0 : prefs.getInt("keyboard_theme", 0);
        // A null prefs object, or a stored number outside 0 to 1, gives theme 0, so 5 and -1 both
        // return the first entry.
        return THEMES[id >= 0 && id < THEMES.length ? id : 0];
    }
}
