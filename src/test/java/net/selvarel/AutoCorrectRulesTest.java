/*
 * Types through ImeTestSupport and checks the committed text after each separator or key code. Tap
 * -5 right after a correction undoes it, while words already in the dictionary pass through
 * unchanged.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import com.fennotix.core.dict.ImeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a separator corrects (SuggestionGenerator) and how delete takes a correction back (InputLogic). */
@RunWith(RobolectricTestRunner.class)
public class AutoCorrectRulesTest {
    @Test
    public void correctsOnlyMisspellingsKeepsCaseAndDeleteRevertsIt() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("teh ");
        assertEquals("The ", k.text());
        // The undo puts back the word as typed but keeps the capital the correction gave, so The
        // becomes Teh.
        k.tap(-5);
        assertEquals("Teh ", k.text());
        k.type("hell x ");
        // hell and x are left as typed because only misspellings change.
        assertEquals("Teh hell x ", k.text());
        k.tap(-1);
        k.tap(-1);
        // HELO typed in capitals becomes HELLO, so a correction keeps the word's case.
        k.type("HELO ");
        assertEquals("Teh hell x HELLO ", k.text());
    }

    @Test
    public void deleteAfterALineBreakRemovesOnlyTheBreak() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("teh ");
        assertEquals("The ", k.text());
        k.tap('\n');
        // After a line break, -5 removes only the break and leaves the earlier correction in
        // place.
        k.tap(-5);
        assertEquals("The ", k.text());
    }
}
