/*
 * Enforces a minimum gap between actions that grows with how many commits fell under the same
 * window label. When the window is active, commit stores the label, time and running count,
 * restarting the count at 1 when the label changed. isAllowed reads them back and treats a changed
 * label as count 0. It allows the action when the time since the last commit exceeds the gap
 * chosen for that count. Outside the window, commit does nothing and isAllowed refuses.
 */
package net.selvarel;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariantIntervalController implements LimitController {

    static final Logger LOGGER = LoggerFactory.getLogger("VariantIntervalController");

    /**
     * Picks the gap for count: with [0, 60000], count 0 gives 0 and count 1 gives 60000. A higher
     * count gives the last gap, or Long.MAX_VALUE in limit mode so nothing more is allowed. A null
     * or empty array also gives Long.MAX_VALUE.
     */
    static long lookupLimit(long[] limits, long count, boolean limit) {
        if (limits == null || limits.length <= 0 || (limit && count >= limits.length)) {
            return Long.MAX_VALUE;
        } else if (count < 0 || count >= limits.length) {
            return limits[limits.length - 1];
        }
        return limits[(int) count];
    }

    /**
     * Only the text after the last '|' is parsed, so "limit|0,60000" and "0,60000" both give [0,
     * 60000]. A non-numeric entry throws NumberFormatException.
     */
    static long[] parseLimits(String text) {
        String limitsStr;
        String[] sp = text.split("\\|");
        limitsStr = sp[sp.length - 1];
        sp = limitsStr.split(",");
        long[] limits = new long[sp.length];
        for (int i = 0; i < sp.length; i++) {
            limits[i] = Long.parseLong(sp[i].trim());
        }
        return limits;
    }

    final VariantWindow window;
    final SharedPreferences preferences;
    final String key;
    final boolean limit;
    final long[] limits;

    public VariantIntervalController(SharedPreferences preferences, String key, VariantWindow window, String limitsText) {
        this(preferences, key, window, limitsText, false);
    }

    public VariantIntervalController(SharedPreferences preferences, String key, VariantWindow window, String limitsText, boolean autoInit) {
        if (preferences == null || key == null || window == null) {
            throw new NullPointerException();
        }
        limitsText = limitsText.toLowerCase(Locale.US);
        this.preferences = preferences;
        this.key = key;
        this.window = window;
        // A "limit" prefix caps the count at the array length, while any other prefix reuses the
        // last gap forever. A null limitsText has already thrown NullPointerException at the
        // lower-casing above.
        this.limit = limitsText.startsWith("limit");
        this.limits = parseLimits(limitsText);
        if (autoInit && !this.preferences.contains(this.key + "_variant_interval_last_time_key")) {
            final Editor edit = this.preferences.edit();
            final long time = System.currentTimeMillis();
            edit.putString(this.key + "_variant_interval_last_time_key", this.window.labelAt(time));
            edit.putLong(this.key + "_variant_interval_last_time", time);
            edit.putLong(this.key + "_variant_interval_last_count", 0);
            edit.apply();
        }
    }

    @Override
    public void commit() {
        final long consumeTime = System.currentTimeMillis();
        if (!window.isActiveAt(consumeTime)) {
            return;
        }
        final String lastTimeKey = preferences.getString(key + "_variant_interval_last_time_key", "");
        final long lastTime = preferences.getLong(key + "_variant_interval_last_time", 0);
        final long lastCount = preferences.getLong(key + "_variant_interval_last_count", 0);
        final String consumeTimeKey = window.labelAt(consumeTime);
        // The same label continues the count, so 1 becomes 2, and a new label starts again at 1.
        final long consumeCount = StringUtils2.equalsSafe(consumeTimeKey, lastTimeKey) ? (lastCount + 1) : 1;
        final Editor edit = preferences.edit();
        edit.putString(key + "_variant_interval_last_time_key", consumeTimeKey);
        edit.putLong(key + "_variant_interval_last_time", consumeTime);
        edit.putLong(key + "_variant_interval_last_count", consumeCount);
        edit.apply();
    }

    @Override
    public boolean isAllowed() {
        final long currentTime = System.currentTimeMillis();
        if (!window.isActiveAt(currentTime) || limits == null) {
            return false;
        }
        final String lastTimeKey = preferences.getString(key + "_variant_interval_last_time_key", "");
        final long lastTime = preferences.getLong(key + "_variant_interval_last_time", 0);
        final long lastCount = preferences.getLong(key + "_variant_interval_last_count", 0);
        final long currentCount;
        // A new label, such as a new day with DateVariantWindow, means no commits yet in this
        // window, so the first gap applies.
        if (!StringUtils2.equalsSafe(window.labelAt(currentTime), lastTimeKey)) {
            currentCount = 0;
        } else {
            currentCount = lastCount;
        }
        // With [0, 60000] and one commit under the current label, count 1 needs more than 60000 ms
        // since that commit.
        return currentTime - lastTime > lookupLimit(limits, currentCount, limit);
    }

}
