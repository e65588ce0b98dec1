/*
 * Watches raw touches. It remembers where the first finger went down and, when that finger lifts,
 * decides whether the move was a rightward swipe that should run the callback. Tracking starts on
 * ACTION_DOWN and ends on up, cancel, a second finger or setEnabled, so only single-finger
 * gestures count. Moves are ignored, so only the two end points matter.
 */
package net.selvarel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finishes a screen on a left-to-right swipe: the finger has to travel a quarter of the width
 * (of view, or of the activity's window when view is null) and more sideways than up or down.
 */
public class SwipeBackHelper {
    private final Activity activity;
    private final View view;
    private final Runnable onSwipeBack;
    private boolean enabled = true;
    private float downX;
    private float downY;
    private boolean tracking;

    public SwipeBackHelper(Activity activity, View view, Runnable onSwipeBack) {
        this.activity = activity;
        this.view = view;
        this.onSwipeBack = onSwipeBack;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Dropping any gesture in progress means toggling in the middle of a swipe cannot fire the
        // callback on the next up.
        tracking = false;
    }

    /** Watches the event; true when it completed a swipe back. */
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                return false;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                // The width is read when the finger lifts, so a resize during the gesture uses the
                // new width.
                View v = view != null ? view : activity.getWindow().getDecorView();
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                // Example on a view 1080 pixels wide: dx must exceed 270. A move with dx 300 and
                // dy 140 passes (300 > 280), but with dy 160 it fails (300 < 320). Leftward moves
                // give a negative dx and never pass.
                if (dx > v.getWidth() / 4f && dx > 2 * dy) {
                    onSwipeBack.run();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            // A second finger aborts the gesture, so a pinch never counts as a swipe.
            case MotionEvent.ACTION_POINTER_DOWN:
                tracking = false;
                return false;
            default:
                return false;
        }
    }
}
