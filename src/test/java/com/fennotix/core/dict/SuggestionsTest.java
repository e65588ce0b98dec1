/*
 * Checks the suggestion strip against the built-in English dictionary: that a typo is offered its
 * correction, that space auto-corrects, and that the more-suggestions pane opens and commits a
 * pick. Each test builds its own ImeTestSupport keyboard. It types with it and reads the field's
 * text and the strip's words back from it.
 */
package com.fennotix.core.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.fennotix.core.dict.suggestions.MoreSuggestionsView;

import emoji.input.freekeyboard.R;

import net.selvarel.KeyItem;
import net.selvarel.KeyboardSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The suggestion strip: words for what is typed, picking one, auto-correction, the more pane. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    @Test
    public void stripShowsHelloForHeloAndPickingCommitsIt() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("helo");
        assertTrue(k.suggestions().toString(), k.suggestions().contains("Hello"));
        k.pick("Hello");
        assertEquals("Hello", k.text());
    }

    @Test
    public void spaceAutoCorrectsAMisspelling() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("teh ");
        // Both the correction and a capital letter at the start of the field are expected.
        assertEquals("The ", k.text());
    }

    @Test
    public void morePaneOpensWithFurtherWordsAndPicksOne() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("helo");
        // Opening the pane is posted work, so the looper is idled before the pane is looked up.
        k.strip().findViewById(R.id.a8u).performClick();
        ImeTestSupport.idle();
        MoreSuggestionsView pane = (MoreSuggestionsView) KeyboardSwitcher.getInstance().getInputView().findViewById(R.id.a7e);
        // While the pane shows, the keyboard view is hidden but keeps its place.
        assertEquals(View.INVISIBLE, k.view().getVisibility());
        KeyItem last = null;
        // Keys without a label are skipped, so last ends as the last labelled key of the pane.
        for (KeyItem key : pane.getKeyboard().getKeys()) {
            last = key.getLabel() != null ? key : last;
        }
        // The pane's last word must be the strip's last one.
        assertEquals(k.suggestions().get(k.suggestions().size() - 1), last.getLabel());
        // An up event alone at the key's centre is enough for the pane to take the pick; down time
        // and event time are both 0.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, last.getCenterX(), last.getCenterY(), 0);
        pane.onTouchEvent(up);
        // The committed text is read only after later(150), since the pick does not reach the
        // field at once.
        ImeTestSupport.later(150);
        assertEquals(last.getLabel(), k.text());
    }
}
