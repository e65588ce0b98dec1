/*
 * Time gate for a LimitController that allows only after the current process has run past a fixed
 * delay, counted from MainApp.appStartTime, so the wait starts again on every launch.
 */
package net.selvarel;

import android.content.SharedPreferences;

import com.fennotix.MainApp;

/**
 * Allows once more than delayMillis has passed since this launch of the app (MainApp start).
 */
public class AppStartLimitController implements LimitController {

    final long delayMillis;

    public AppStartLimitController(SharedPreferences preferences, long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Nothing is recorded on commit, because the answer depends only on elapsed time.
     */
    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        // Strictly greater: with a delay of 60000, a check exactly 60000 ms after start returns
        // false and one at 60001 returns true.
        return System.currentTimeMillis() - MainApp.appStartTime > delayMillis;
    }

}
