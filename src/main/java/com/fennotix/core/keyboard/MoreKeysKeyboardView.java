/*
 * A popup keyboard that presses the key under the first finger, moves the press as the finger
 * slides, and types the pressed key through the listener only when the finger lifts; a cancel
 * types nothing.
 */
package com.fennotix.core.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.selvarel.KeyItem;
import net.selvarel.KeyboardSettings;

/** A small popup keyboard (the more keys of a key); the key under the lifted finger is typed. */
public class MoreKeysKeyboardView extends KeyboardView {
    /**
     * Starts as KeyboardSettings.DEFAULT, so touches before setKeyboardActionListener still have a
     * receiver.
     */
    private KeyboardSettings listener = KeyboardSettings.DEFAULT;
    private KeyItem current;

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreKeysKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Drawn with the more-keys colours of the skin. */
    public boolean isMoreKeysStyle() {
        return true;
    }

    public void setKeyboardActionListener(KeyboardSettings listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getKeyboard() == null) {
            return false;
        }
        KeyItem key = getKeyboard().getKeyAt((int) e.getX() - getPaddingLeft(), (int) e.getY() - getPaddingTop());
        int action = e.getActionMasked();
        // The release comes before any new press, so at most one key is pressed. For example, a
        // finger goes down on one key, slides to a second and lifts: the first key is released
        // untyped, the second is pressed and then typed.
        if (current != null && (key != current || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            current.onReleased();
            invalidateKey(current);
            if (action == MotionEvent.ACTION_UP) {
                if (current.getOutputText() != null) {
                    listener.commitText(current.getOutputText());
                } else {
                    // Typed with -1, -1 as its position.
                    listener.onCodeInput(current.getCode(), -1, -1, false);
                }
            }
            current = null;
        }
        if (key != null && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL && current == null) {
            current = key;
            key.onPressed();
            invalidateKey(key);
        }
        return true;
    }
}
