/*
 * Records one pointer's path as points in a PointerBuffer, dropping moves that lie too close to
 * the last kept point. It measures the path length and duration against a TrailConfig to tell a
 * gesture from a tap. Points are handed to a consumer in increments: each call passes only the
 * points added since the previous one. A new down point clears everything.
 */
package net.selvarel;

/** The points one finger draws during a gesture, sampled for recognition. */
public final class Trail {
    private final int pointerId;
    private final TrailConfig config;
    private final PointerBuffer points = new PointerBuffer(64);
    /**
     * Starts at 1 and is clamped to at least 1, so distances measured in key widths never collapse
     * to zero.
     */
    private int keyWidth = 1;
    /**
     * Index of the first point that appendIncrementalPoints has not handed out yet.
     */
    private int appended;
    private int downTime;
    private boolean afterTyping;
    private float distance;

    public Trail(int pointerId, TrailConfig config) {
        this.pointerId = pointerId;
        this.config = config;
    }

    /** Sets the keyboard geometry: the most common key width, and the keyboard height. */
    public void setKeyboardGeometry(int keyWidth, int keyboardHeight) {
        this.keyWidth = Math.max(1, keyWidth);
    }

    public int getPointCount() {
        return points.size();
    }

    /** The finger went down: a new trail starts. */
    public void addDownPoint(int x, int y, int time, int sinceLastTyping) {
        points.clear();
        appended = 0;
        distance = 0;
        downTime = time;
        // Decided once per trail, at the down point, and used by isStartOfGesture for the whole
        // trail.
        afterTyping = sinceLastTyping < config.startTimeAfterTyping;
        points.addPointer(x, y, pointerId, time);
    }

    /** The finger moved; the point is kept if far enough from the last one, or if major. */
    public boolean addMovePoint(int x, int y, int time, boolean major) {
        int n = points.size();
        int[] xs = points.getXCoordinates(), ys = points.getYCoordinates();
        float d = n == 0 ? Float.MAX_VALUE : (float) Math.hypot(x - xs[n - 1], y - ys[n - 1]);
        // Example with sampling 0.16 and key width 100: a move must be at least 16 pixels from the
        // last kept point. A major point is kept at any distance above zero, but a point at the
        // same spot never is.
        if (n == 0 || d >= config.samplingDistance * keyWidth || (major && d > 0)) {
            // Only kept steps add to the distance, so skipped small moves do not count toward the
            // path length.
            distance += n == 0 ? 0 : d;
            points.addPointer(x, y, pointerId, time);
        }
        return true;
    }

    /** The trail is long and slow enough to be a gesture rather than a tap. */
    public boolean isStartOfGesture() {
        int n = points.size();
        if (n < 2) {
            return false;
        }
        int lastTime = points.getTimes()[n - 1];
        int minTime = afterTyping ? config.startTimeAfterTyping : config.startTime;
        // Example with the default config and key width 100: the path must reach 60 pixels, and
        // then either 100 ms must have passed (350 ms after typing) or the path must reach 200
        // pixels.
        return distance >= config.startDistance * keyWidth
                && (lastTime - downTime >= minTime || distance >= 2 * keyWidth);
    }

    /** Adds the points not handed out yet. */
    public void appendIncrementalPoints(PointerBuffer out) {
        out.append(points, appended, points.size() - appended);
        // Moving the mark forward keeps later calls from sending a point twice.
        appended = points.size();
    }

    public void appendAllPoints(PointerBuffer out) {
        appendIncrementalPoints(out);
    }

    /** Enough time passed since the last suggestion update. */
    public boolean isFlushDue(long time, long lastSent) {
        return time - lastSent >= config.updateInterval;
    }

    /** The finger rests: the last point is repeated at this time. */
    public void advanceTo(int time) {
        int n = points.size();
        if (n > 0) {
            // Adds a point at the last position with the new time, so the wait shows in the
            // timings while the distance does not grow.
            points.addPointer(points.getXCoordinates()[n - 1], points.getYCoordinates()[n - 1], pointerId, time);
        }
    }
}
