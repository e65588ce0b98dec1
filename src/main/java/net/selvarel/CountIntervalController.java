/*
 * Keeps its counter in SharedPreferences under key + "_count_interval_count", so the count
 * survives restarts, and controllers with the same key share one count.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Allows on every interval-th chance: each isAllowed() counts one chance since the last commit and
 * allows once the count reaches the interval; commit starts the count again. The argument is the
 * interval, e.g. "3".
 */
public class CountIntervalController implements LimitController {

    final SharedPreferences preferences;
    final String key;
    final int interval;

    public CountIntervalController(Context context, SharedPreferences preferences, String key, String argument) {
        if (context == null || preferences == null || key == null) {
            throw new NullPointerException();
        }
        this.preferences = preferences;
        this.key = key;
        // A null argument throws NullPointerException and non-numeric text throws
        // NumberFormatException; an interval of 1 or less allows every chance.
        this.interval = Integer.parseInt(argument.trim());
    }

    @Override
    public void commit() {
        preferences.edit().putInt(key + "_count_interval_count", 0).apply();
    }

    @Override
    public boolean isAllowed() {
        final int count = preferences.getInt(key + "_count_interval_count", 0) + 1;
        preferences.edit().putInt(key + "_count_interval_count", count).apply();
        // Example with interval 3: successive calls return false, false, true, and then true again
        // on every call until commit writes 0 back.
        return count >= interval;
    }

}
