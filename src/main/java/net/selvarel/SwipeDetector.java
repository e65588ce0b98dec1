/*
 * Tracks one touch from a start point and tells a tap from a horizontal swipe. initFromResources
 * sets a static switch shared by all instances: on for a two-column resource value, or three
 * columns below high density; while it is off neither test passes. setThresholds derives both
 * distances from a size, and addTravel sums movement until reset.
 */
package net.selvarel;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import emoji.input.freekeyboard.R;

public final class SwipeDetector {
    private static final String TAG = SwipeDetector.class.getSimpleName();
    private static boolean enabled;

    private int minTravel, startX, startY, tapRadius;
    int travelled;

    private static int distance(int x0, int y0, int x1, int y1) {
        return (int) Math.hypot(x0 - x1, y0 - y1);
    }

    public static void initFromResources(Resources res) {
        int columns = res.getInteger(R.integer.b);
        boolean twoColumns = (columns == 2);
        boolean threeColumns = (columns == 3);
        DisplayMetrics metrics = res.getDisplayMetrics();
        boolean smallScreen = (metrics.densityDpi < DisplayMetrics.DENSITY_HIGH);
        enabled = twoColumns || (threeColumns && smallScreen);
    }

    public void setStart(int xPos, int yPos) {
        startX = xPos;
        startY = yPos;
    }

    public boolean isWithinTapRadius(int x, int y) {
        return enabled && distanceFrom(x, y) < tapRadius;
    }

    public int getTravelled() {
        return travelled;
    }

    public int distanceFrom(int xPos, int yPos) {
        return distance(xPos, yPos, startX, startY);
    }

    public void reset() {
        travelled = 0;
    }

    public void addTravel(int translation) {
        travelled += translation;
    }

    public void setThresholds(int w, int h) {
        // Both thresholds scale with the diagonal of the given size
        float distance = (float) Math.hypot(w, h);
        // For a 30 by 40 size the diagonal is 50, giving minTravel 26 and tapRadius 57.
        minTravel = (int)(0.53f * distance);
        tapRadius = (int)(1.14f * distance);
    }

    /**
     * Needs horizontal offset at least equal to vertical offset and summed travel of at least
     * minTravel; the start point only sets the direction.
     */
    public boolean isSwipe(int x, int y) {
        return enabled && Math.abs(x - startX) >= Math.abs(y - startY) &&
                travelled >= minTravel;
    }
}
