/*
 * A random gate whose draw persists until it is committed. isAllowed makes a new draw in 0..65535
 * only after a commit, then stores it with a not-committed flag in SharedPreferences. Later calls
 * repeat the same answer until commit sets the flag again. The draw and flag are cached in fields
 * and reloaded in the constructor, so a pending draw survives a restart. The threshold is parsed
 * as in RandomController.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomStatefulController implements LimitController {

    static final Logger LOGGER = LoggerFactory.getLogger("RandomStatefulController");

    static final Random RANDOM = new Random();

    /**
     * "%50" gives 32768 out of 65536. A plain number is a raw threshold, and empty gives 0.
     */
    public static int parseThreshold(String percentageStr) {
        percentageStr = (percentageStr == null) ? null : percentageStr.trim();
        if (StringUtils2.isNullOrEmpty(percentageStr)) {
            return 0;
        } else if (percentageStr.startsWith("%")) { // 0(0%) - 65536(100%)
            float percentage = Float.parseFloat(percentageStr.substring(1));
            return (int) (65536 * percentage / 100);
        }
        return (int) Float.parseFloat(percentageStr.substring(0));
    }

    final Context context;
    final SharedPreferences preferences;
    final String key;
    final int threshold;
    int lastRandom;
    boolean lastCommitted;

    public RandomStatefulController(Context context, SharedPreferences preferences, String key, String percentageStr) {
        if (context == null || preferences == null || percentageStr == null || key == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.preferences = preferences;
        this.key = key;
        this.threshold = parseThreshold(percentageStr);
        this.lastRandom = this.preferences.getInt(this.key + "_random_stateful_last_random", 0);
        // The committed flag defaults to true, so the first isAllowed call makes a fresh draw.
        this.lastCommitted = this.preferences.getBoolean(this.key + "_random_stateful_last_committed", true);
    }

    @Override
    public void commit() {
        lastCommitted = true;
        final Editor edit = preferences.edit();
        edit.putBoolean(key + "_random_stateful_last_committed", true);
        edit.apply();
    }

    @Override
    public boolean isAllowed() {
        // until committed, the previous draw is reused
        if (!lastCommitted) {
            return lastRandom < threshold;
        }
        // The fields are updated before the preference write so this instance answers consistently
        // even though apply writes asynchronously.
        lastRandom = RANDOM.nextInt(65536);
        lastCommitted = false;
        final Editor edit = preferences.edit();
        edit.putInt(key + "_random_stateful_last_random", lastRandom);
        edit.putBoolean(key + "_random_stateful_last_committed", false);
        edit.apply();
        return lastRandom < threshold;
    }

}
