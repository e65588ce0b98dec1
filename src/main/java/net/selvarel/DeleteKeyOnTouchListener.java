/*
 * Turns a held touch on a view into repeated input. A press gives feedback and sends one code -5
 * input at once. A main-thread handler then resends it every 50 ms after a 400 ms pause, until the
 * finger lifts or the gesture is cancelled. The receiver can be swapped at any time; until then a
 * default from KeyboardSettings takes the input.
 */
package net.selvarel;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/** A delete button outside the keyboard (emoji palette): deletes on touch, and repeats while held. */
public final class DeleteKeyOnTouchListener implements View.OnTouchListener {
    private final Handler handler;
    /**
     * Starting with KeyboardSettings.DEFAULT means touches that arrive before setListener still
     * have a receiver.
     */
    private KeyboardSettings listener = KeyboardSettings.DEFAULT;
    /**
     * The runnable re-posts itself on each run, so the single post from ACTION_DOWN keeps it going
     * until removeCallbacks. Held for one second, it fires at 400, 450 … 1000 ms: 13 repeats after
     * the first input.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // The last argument is true for repeated inputs and false for the first one, sent on
            // ACTION_DOWN.
            listener.onCodeInput(-5, -1, -1, true);
            handler.postDelayed(this, 50);
        }
    };

    public DeleteKeyOnTouchListener(Context context) {
        // Binding the handler to the main looper makes repeats run on the UI thread, the same
        // thread that delivers touches and removes the callbacks.
        handler = new Handler(context.getMainLooper());
    }

    public void setListener(KeyboardSettings listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                FeedbackManager.getInstance().playFeedbackWithView(-5, 0, 0, v);
                listener.onCodeInput(-5, -1, -1, false);
                // The first repeat waits 400 ms, so a short tap sends the input only once.
                handler.postDelayed(repeat, 400);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                // Without this removal the runnable would keep re-posting itself after release.
                handler.removeCallbacks(repeat);
                break;
            default:
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the later
        // ACTION_UP or ACTION_CANCEL that stops the repeats.
        return true;
    }
}
