/*
 * Stores in SharedPreferences only the label of the window last committed and its count, each
 * under key plus its own suffix. Committing under a new label overwrites both, so only the latest
 * label's count is kept.
 */
package net.selvarel;

import android.content.SharedPreferences;

/**
 * Allows up to maxCount commits per window label (a new label starts again at 0). Outside an
 * active window it denies; with no window all commits share one label.
 */
public class CountLimitController implements LimitController {

    final SharedPreferences preferences;
    final String key;
    final VariantWindow window;
    final long maxCount;

    public CountLimitController(SharedPreferences preferences, String key, VariantWindow window, long maxCount) {
        if (preferences == null || key == null) {
            throw new NullPointerException();
        }
        this.preferences = preferences;
        this.key = key;
        this.window = window;
        this.maxCount = maxCount;
    }

    /**
     * Gives "" with no window, the window's label (null turned into "") while the window is
     * active, and null outside it, which isAllowed treats as a denial and commit as a no-op.
     */
    String labelNow() {
        final long now = System.currentTimeMillis();
        if (window == null) {
            return "";
        }
        return window.isActiveAt(now) ? StringUtils2.nullToEmpty(window.labelAt(now)) : null;
    }

    /**
     * A stored count belongs only to its stored label; any other label counts from 0.
     */
    long countFor(String label) {
        return label.equals(preferences.getString(key + "_count_limit_label", null))
                ? preferences.getLong(key + "_count_limit_count", 0) : 0;
    }

    @Override
    public void commit() {
        final String label = labelNow();
        if (label == null) {
            return;
        }
        preferences.edit().putString(key + "_count_limit_label", label)
                .putLong(key + "_count_limit_count", countFor(label) + 1).apply();
    }

    @Override
    public boolean isAllowed() {
        final String label = labelNow();
        // Example with maxCount 2: two commits under label A deny further use; once the label
        // becomes B, the count reads 0 again. A maxCount of 0 never allows.
        return label != null && countFor(label) < maxCount;
    }

}
