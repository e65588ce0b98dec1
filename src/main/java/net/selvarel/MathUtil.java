/*
 * Stateless static helpers.
 */
package net.selvarel;

import java.util.Locale;

/** Small numeric helpers for progress and size display. */
public final class MathUtil {

    private MathUtil() {
    }

    public static float clamp(float min, float max, float value) {
        // Bounds come first, so clamp(0, 1, 1.5f) gives 1 and clamp(0, 1, -2f) gives 0.
        return value < min ? min : (value > max ? max : value);
    }

    /** part / total, or 0 when total is not positive. */
    public static float ratio(long total, long part) {
        // Total comes before part: ratio(200, 50) is 0.25, and a part above the total gives more
        // than 1.
        return total > 0 ? (float) part / total : 0f;
    }

    /** Human-readable size: 512 gives "512B", 2048 gives "2.0K", 3145728 gives "3.0M". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            // Locale.US keeps a point as the separator. 1048575 prints "1024.0K", because rounding
            // happens after the unit is chosen.
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
    }
}
