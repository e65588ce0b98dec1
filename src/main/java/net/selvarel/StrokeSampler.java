/*
 * Turns pointer events into a gesture trail and feeds batched points to a StrokeListener.
 * addDownPoint fixes the start time when flags is 1, and later times go to Trail relative to it;
 * mayStartBatchInput clears the buffer once the trail becomes a gesture, flush and update send
 * incremental batches, and commit appends all points and ends the batch when flags is 1. The
 * buffer, last sent count and last sent time are static, so every instance shares them, and buffer
 * changes lock on the buffer.
 */
package net.selvarel;

public class StrokeSampler {
    private final Trail trail;
    private static final PointerBuffer buffer = new PointerBuffer(128);
    private static int lastCount;
    private static long lastSent;
    private static long startTime;

    public StrokeSampler(int numAnchors, TrailConfig config) {
        trail = new Trail(numAnchors, config);
    }

    public void flush(long e, StrokeListener cb) {
        synchronized (buffer) {
            trail.appendIncrementalPoints(buffer);
            // Sends only when points were added since the last batch and Trail says a flush is due
            // after lastSent: 10 points after a batch of 8 may send, 8 again never does.
            if ((buffer.size() > lastCount) && trail.isFlushDue(e, lastSent)) {
                cb.onUpdateBatchInput(buffer, e);
                cb.onTrailChanged();
                lastCount = buffer.size();
                lastSent = e;
            }
        }
    }

    public int toRelativeTime(long absolute) {
        // The difference is cast to int, so it wraps once it passes Integer.MAX_VALUE
        // milliseconds, about 24.8 days.
        return (int) (absolute - startTime);
    }

    public void setKeyboardGeometry(int keyWidth, int keyboardHeight) {
        trail.setKeyboardGeometry(keyWidth, keyboardHeight);
    }

    public void addDownPoint(int x, int y, long event, long down, int flags) {
        if (flags == 1) {
            startTime = event;
        }
        int et = toRelativeTime(event);
        // The last argument is the time from the down event to this event.
        trail.addDownPoint(x, y, et, (int) (event - down));
    }

    public void update(long e, StrokeListener cb) {
        trail.advanceTo(toRelativeTime(e));
        flush(e, cb);
    }

    public boolean addMovePoint(int x, int y, long e, boolean v, StrokeListener cb) {
        // This local shadows the static lastCount. onTrailChanged fires only when the move actually
        // added a point.
        int lastCount = trail.getPointCount();
        boolean ret = trail.addMovePoint(x, y, toRelativeTime(e), v);
        if (trail.getPointCount() > lastCount) {
            cb.onTrailChanged();
        }
        return ret;
    }

    public boolean commit(long e, int flags, StrokeListener cb) {
        synchronized (buffer) {
            trail.appendAllPoints(buffer);
            // Points are appended to the buffer whatever the flags; only flags 1 ends the batch
            // and returns true.
            if (flags == 1) {
                cb.onEndBatchInput(buffer, e);
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean mayStartBatchInput(StrokeListener cb) {
        // The shared buffer and counters are cleared only when the trail turns into a gesture.
        if (trail.isStartOfGesture()) {
            synchronized (buffer) {
                buffer.clear();
                lastCount = 0;
                lastSent = 0;
                cb.onStartBatchInput();
                return true;
            }
        } else {
            return false;
        }
    }

    public interface StrokeListener {
        void onTrailChanged();

        void onEndBatchInput(PointerBuffer stroke, long e);

        void onUpdateBatchInput(PointerBuffer stroke, long e);

        void onStartBatchInput();
    }
}
