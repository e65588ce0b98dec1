/*
 * Routes touches from the top band of the keyboard, a height set by setKeyboardTopPadding, to the
 * suggestion strip. Each gesture chooses its receiver on ACTION_DOWN. While the strip is the
 * receiver, every event of the gesture is copied, moved into the strip's coordinates, sent to the
 * strip and consumed. Otherwise the frame dispatches it as usual.
 */
package com.fennotix.core.dict;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import emoji.input.freekeyboard.R;

/**
 * The root of the keyboard window. Touches in the empty band at the top of the keyboard go to the
 * suggestion strip above it, so the strip is easier to hit.
 */
public class InputView extends FrameLayout {
    private int keyboardTopPadding;
    private View target;
    /**
     * Reused location buffers, so no arrays are allocated for each touch event.
     */
    private final int[] a = new int[2], b = new int[2];

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardTopPadding(int padding) {
        keyboardTopPadding = padding;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The receiver is chosen on the down event only; the move and up events of the same
        // gesture follow the same receiver.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View keyboard = findViewById(R.id.a79), strip = findViewById(R.id.a75);
            target = null;
            if (keyboard != null && strip != null && strip.isShown() && keyboardTopPadding > 0) {
                keyboard.getLocationInWindow(a);
                getLocationInWindow(b);
                // The y is converted from this view into the keyboard's frame. With this view at
                // window y 100, the keyboard at 160 and a touch at 70, y is 10, which falls inside
                // a padding of 24.
                float y = ev.getY() + b[1] - a[1];
                if (y >= 0 && y < keyboardTopPadding) {
                    target = strip;
                }
            }
        }
        if (target == null) {
            return super.dispatchTouchEvent(ev);
        }
        target.getLocationInWindow(a);
        getLocationInWindow(b);
        MotionEvent moved = MotionEvent.obtain(ev);
        // x is shifted into the strip's frame; y is pinned to the strip's bottom row so the strip
        // treats the touch as inside itself.
        moved.setLocation(ev.getX() + b[0] - a[0], target.getHeight() - 1);
        target.dispatchTouchEvent(moved);
        moved.recycle();
        // Clearing the receiver here makes the next gesture's down event decide afresh.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            target = null;
        }
        // Events sent to the strip are always reported as handled by this view.
        return true;
    }
}
