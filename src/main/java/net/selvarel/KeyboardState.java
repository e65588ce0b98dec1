/*
 * Works out the language name for the current input subtype and keeps it in a static field that
 * getLanguageName reads. The field is empty until init has run once, and every later init
 * overwrites it.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

/** The texts of the keyboard in the current language: the name shown on the space bar. */
public final class KeyboardState {
    private static String languageName = "";

    /** Loads the texts of the current language. */
    public void init(SharedPreferences prefs, Context context) {
        InputMethodSubtype subtype = LanguageManager.getInstance().getCurrentSubtype();
        String locale = subtype == null ? Locale.getDefault().toString() : subtype.getLocale();
        String name = LanguageManager.getInstance().getLanguageName(locale);
        if (name == null || name.length() == 0) {
            String[] parts = locale.split("_");
            Locale l = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(locale);
            // When LanguageManager has no name, the locale names itself in its own language, so
            // "de" gives "Deutsch".
            name = l.getDisplayName(l);
        }
        languageName = name;
    }

    public static String getLanguageName() {
        return languageName;
    }
}
