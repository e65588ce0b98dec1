/*
 * A cancel icon, a one-line field and a search icon, all built in code. setCallback clears the
 * field and installs a callback; from then on isEditing is true while the view is visible, and the
 * keyboard writes through the field's cached InputConnection. Cancel, the search icon or any
 * editor action calls finish, which clears the callback and passes either the trimmed text or a
 * cancel to the callback that was set. Changes to the callback go through the IME's moveTyping
 * once init has supplied one.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotix.core.dict.LatinIME;

import emoji.input.freekeyboard.R;

/**
 * Search field in the keyboard's top bar (GIF search). While it is shown the keyboard types into
 * it through getInputConnection() instead of the editor; the search key or the done button hands
 * the text to the Callback, the cancel button cancels.
 */
public class EditTextToolBarView extends LinearLayout {
    public interface Callback {
        void onCancel();

        void onTextEntered(String text);
    }

    private final EditText editText;
    /**
     * Set by init. While it is null, callback changes run at once and finish without a callback
     * does nothing.
     */
    private LatinIME ime;
    private Callback callback;
    /**
     * Created on first use and then reused for the life of the view.
     */
    private InputConnection inputConnection;

    public EditTextToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        ImageView cancel = new ImageView(context);
        cancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false);
            }
        });
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(R.string.panel_search_hint);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, not only search, ends the entry with the typed text.
                finish(true);
                return true;
            }
        });
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView done = new ImageView(context);
        done.setImageResource(android.R.drawable.ic_menu_search);
        done.setPadding(pad, pad, pad, pad);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        addView(done, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void init(LatinIME ime) {
        this.ime = ime;
    }

    /** Starts a new entry: the field is cleared and the result goes to this callback. */
    public void setCallback(final Callback callback) {
        // The field is cleared right away, while the callback itself is assigned through
        // moveTyping.
        editText.setText("");
        moveTyping(new Runnable() {
            @Override
            public void run() {
                EditTextToolBarView.this.callback = callback;
            }
        });
    }

    private void moveTyping(Runnable move) {
        if (ime != null) {
            ime.moveTyping(move);
        } else {
            move.run();
        }
    }

    /** True while the field is shown and waiting for text. */
    public boolean isEditing() {
        // Needs both a waiting callback and visibility, so a hidden view never takes the keys even
        // with a callback still set.
        return callback != null && getVisibility() == VISIBLE;
    }

    /** The connection the keyboard types into while isEditing(). */
    public InputConnection getInputConnection() {
        if (inputConnection == null) {
            EditorInfo info = new EditorInfo();
            // onCreateInputConnection fills the new EditorInfo for the field, and the connection
            // it returns is kept.
            inputConnection = editText.onCreateInputConnection(info);
        }
        return inputConnection;
    }

    private void finish(boolean entered) {
        // Kept in a local because moveTyping may clear the field before the callback is used, for
        // example at once when ime is null.
        Callback cb = callback;
        moveTyping(new Runnable() {
            @Override
            public void run() {
                callback = null;
            }
        });
        if (cb == null) {
            // nobody waits for the text: just go back to the keys
            if (ime != null) {
                ime.onCodeInput(-25, -1, -1, false);
            }
            return;
        }
        if (entered) {
            // Trimmed, so "  cats " arrives as "cats" and a blank entry as an empty string.
            cb.onTextEntered(editText.getText().toString().trim());
        } else {
            cb.onCancel();
        }
    }
}
