/*
 * Enforces a minimum gap between actions. isAllowed compares the clock with the time stored under
 * key + "_min_interval_last_time", and commit writes the current time there. Without a commit
 * after the action the stored time does not advance, so the gate stays open.
 */
package net.selvarel;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MinIntervalController implements LimitController {

    final SharedPreferences preferences;
    final String key;
    final long minIntervalMillis;

    public MinIntervalController(SharedPreferences preferences, String key, long minIntervalMillis) {
        this(preferences, key, minIntervalMillis, false);
    }

    public MinIntervalController(SharedPreferences preferences, String key, long minIntervalMillis, boolean autoInit) {
        if (preferences == null || key == null) {
            throw new NullPointerException();
        }
        this.preferences = preferences;
        this.key = key;
        this.minIntervalMillis = minIntervalMillis;
        // With autoInit, a first run stores the current time, so the first action waits a full
        // interval. Without it, the missing value reads as 0 and the first check passes.
        if (autoInit && !this.preferences.contains(this.key + "_min_interval_last_time")) {
            final Editor edit = this.preferences.edit();
            edit.putLong(this.key + "_min_interval_last_time", System.currentTimeMillis());
            edit.apply();
        }
    }

    @Override
    public void commit() {
        final long consumeTime = System.currentTimeMillis();
        final Editor edit = preferences.edit();
        edit.putLong(key + "_min_interval_last_time", consumeTime);
        edit.apply();
    }

    @Override
    public boolean isAllowed() {
        final long currentTime = System.currentTimeMillis();
        // The comparison is strict, so exactly minIntervalMillis after a commit is still refused.
        return currentTime - preferences.getLong(key + "_min_interval_last_time", 0) > minIntervalMillis;
    }

}
