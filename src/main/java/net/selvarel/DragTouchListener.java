/*
 * Compares the raw screen Y at lift with the one at finger down, and sends -25 to the listener
 * only when the finger moved down more than the threshold.
 */
package net.selvarel;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** The handle of a panel: dragging it down closes the panel (key -25, back to the keyboard). */
public final class DragTouchListener implements View.OnTouchListener {
    private final int distance;
    private KeyboardSettings listener = KeyboardSettings.DEFAULT;
    private float downY;

    public DragTouchListener(Context context) {
        // Three scaled touch slops in pixels: a 16 px slop needs a drag of over 48 px.
        distance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    public void setListener(KeyboardSettings listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getRawY() - downY > distance) {
            listener.onCodeInput(-25, -1, -1, false);
        }
        // Claims every event, so the rest of the gesture, including ACTION_UP, always reaches this
        // listener.
        return true;
    }
}
