/*
 * Grants a fixed span of time per window label. It keeps two preference entries derived from key:
 * the label that started the current period, and the time it started. commit records the start
 * only on the first call under a new label. isAllowed compares the time since that start with
 * limitMillis.
 */
package net.selvarel;

import android.content.SharedPreferences;

/**
 * Allows for limitMillis from the first commit inside a window label; a new label starts a new
 * period. Outside an active window it denies; with no window there is one label for ever.
 */
public class TimeLimitController implements LimitController {

    final SharedPreferences preferences;
    final String key;
    final VariantWindow window;
    final long limitMillis;

    public TimeLimitController(SharedPreferences preferences, String key, VariantWindow window, long limitMillis) {
        if (preferences == null || key == null) {
            throw new NullPointerException();
        }
        this.preferences = preferences;
        this.key = key;
        this.window = window;
        this.limitMillis = limitMillis;
    }

    /**
     * Returns null when a window exists but is inactive, an empty string when there is no window,
     * and otherwise the window's label with null turned into an empty string.
     */
    String labelAt(long time) {
        if (window == null) {
            return "";
        }
        return window.isActiveAt(time) ? StringUtils2.nullToEmpty(window.labelAt(time)) : null;
    }

    boolean started(String label) {
        // Compares against the stored label; with nothing stored, getString yields null and no
        // label matches.
        return label.equals(preferences.getString(key + "_time_limit_label", null));
    }

    @Override
    public void commit() {
        final long now = System.currentTimeMillis();
        final String label = labelAt(now);
        // Later commits under the same label keep the first start time, so the period is never
        // extended.
        if (label != null && !started(label)) {
            preferences.edit().putString(key + "_time_limit_label", label)
                    .putLong(key + "_time_limit_start", now).apply();
        }
    }

    @Override
    public boolean isAllowed() {
        final long now = System.currentTimeMillis();
        final String label = labelAt(now);
        if (label == null) {
            return false;
        }
        // A label that was never committed is allowed. Example: limit 60000 and start 1000; at
        // 50000 the elapsed 49000 is below 60000, so it is allowed, but at 70000 the elapsed 69000
        // is denied. The default of now makes a missing start count as 0 elapsed.
        return !started(label) || now - preferences.getLong(key + "_time_limit_start", now) < limitMillis;
    }

}
