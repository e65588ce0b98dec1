/*
 * Limit controller that allows once a set delay has passed since a stored first-seen time. The
 * time is stored in preferences on first use and never changes afterwards.
 */
package net.selvarel;

import android.content.SharedPreferences;

/**
 * Allows once more than delayMillis has passed since the app was installed, taken as the first
 * time the install time was asked for (kept in the preferences).
 */
public class AppInstallLimitController implements LimitController {

    public static long getInstallTime(SharedPreferences preferences) {
        // 0 means the time has not been stored yet.
        long time = preferences.getLong("app_install_time", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            // apply() writes in the background; the value is in the in-memory preferences at once.
            preferences.edit().putLong("app_install_time", time).apply();
        }
        return time;
    }

    final SharedPreferences preferences;
    final long delayMillis;

    public AppInstallLimitController(SharedPreferences preferences, long delayMillis) {
        if (preferences == null) {
            throw new NullPointerException();
        }
        this.preferences = preferences;
        this.delayMillis = delayMillis;
        // Stores the time now if it is missing, so the delay counts at the latest from the first
        // controller made.
        getInstallTime(preferences);
    }

    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        // Strictly greater: with delayMillis 0, the check allows once at least 1 ms has passed.
        return System.currentTimeMillis() - getInstallTime(preferences) > delayMillis;
    }

}
