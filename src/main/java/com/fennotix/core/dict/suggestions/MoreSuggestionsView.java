/*
 * A more-keys keyboard view that serves as the pane of extra suggestions. When a finger lifts over
 * a word key, it maps the key to its slot in the layout's suggestions and reports that suggestion
 * to the listener. Closing goes through the PanelCallback controller given in setCallbacks.
 * isKeyMore switches the drawing style for panes that show a key's more keys.
 */
package com.fennotix.core.dict.suggestions;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennotix.core.keyboard.MoreKeysKeyboardView;

import net.selvarel.InputEvent;
import net.selvarel.KeyItem;
import net.selvarel.MoreSuggestionsLayout;
import net.selvarel.PanelCallback;

/**
 * The keyboard of the more-suggestions pane: one key per suggestion; lifting the finger on a key
 * picks its suggestion.
 */
public class MoreSuggestionsView extends MoreKeysKeyboardView {
    /** Told of the suggestion picked in the pane, and when the pane goes away. */
    public interface Listener {
        void onSuggestionPicked(InputEvent.SuggestedWord suggestion);

        void onDismiss();
    }

    /**
     * Both stay null until setCallbacks runs; until then dismiss and picking do nothing.
     */
    private PanelCallback.Listener controller;
    private Listener listener;
    private boolean isKeyMore;

    public MoreSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pane shows the more keys of a key (drawn in the more-keys colours) rather than words. */
    public void setIsKeyMore(boolean isKeyMore) {
        this.isKeyMore = isKeyMore;
    }

    @Override
    public boolean isMoreKeysStyle() {
        return isKeyMore;
    }

    public void setCallbacks(View.OnClickListener strip, PanelCallback.Listener controller, Listener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    /** Paint the words are measured with when the pane is laid out. */
    public Paint getTextPaint(KeyItem key) {
        // The same paint the keys are drawn with, so measured widths match what is drawn.
        return createKeyPaint(key);
    }

    /** Closes the pane through the controller that opened it. */
    public void dismiss() {
        if (controller != null) {
            controller.dismissPanel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Picking happens only on ACTION_UP, only with a listener set and only for a suggestions
        // layout.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && listener != null
                && getKeyboard() instanceof MoreSuggestionsLayout) {
            // Touch coordinates are in view space, so the padding is subtracted to get keyboard
            // coordinates.
            KeyItem key = getKeyboard().getKeyAt((int) e.getX() - getPaddingLeft(), (int) e.getY() - getPaddingTop());
            InputEvent suggestions = ((MoreSuggestionsLayout) getKeyboard()).suggestions;
            if (key instanceof MoreSuggestionsLayout.WordSuggestion) {
                int index = ((MoreSuggestionsLayout.WordSuggestion) key).position;
                // A highlighted slot 1 shows the word of slot 0: the word shown is the one picked.
                if (index < suggestions.size() && !suggestions.getWord(index).equals(key.getLabel())) {
                    index = 0;
                }
                // A slot past the end of the list is ignored. For example, slot 1 labelled "the"
                // while the word at slot 1 is "then" falls back to slot 0 and picks "the".
                if (index < suggestions.size()) {
                    listener.onSuggestionPicked(suggestions.getSuggestion(index));
                }
            }
        }
        // The base view still gets every event, so key press and release feedback run as usual.
        return super.onTouchEvent(e);
    }
}
