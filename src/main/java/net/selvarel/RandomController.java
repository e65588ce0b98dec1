/*
 * Allows each isAllowed call independently with a fixed probability. A fresh draw in 0..65535 is
 * compared with a threshold parsed once in the constructor, and commit keeps no state.
 */
package net.selvarel;

import android.content.Context;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomController implements LimitController {

    static final Logger LOGGER = LoggerFactory.getLogger("RandomController");

    static final Random RANDOM = new Random();

    /**
     * A "%" prefix scales a percentage to the 65536 range, so "%25" gives 16384. Without it, the
     * number is a raw threshold out of 65536. Null or empty gives 0, which never allows.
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
    final int threshold;

    public RandomController(Context context, String percentageStr) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.threshold = parseThreshold(percentageStr);
    }

    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        final int s = RANDOM.nextInt(65536);
        return s < threshold;
    }

}
