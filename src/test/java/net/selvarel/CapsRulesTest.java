/*
 * Reads the shift state by asking the layout for a key: a layout that has 'H' is shifted, one that
 * has 'h' is not. Fields of different input types are then typed into, and a selection is shifted
 * to check how its case cycles.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.fennotix.core.dict.ImeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** When the keyboard shifts by itself (LineBreakUtil) and what shift does to a selection (RecapitalizeState). */
@RunWith(RobolectricTestRunner.class)
public class CapsRulesTest {
    @Test
    public void autoCapsAfterSentenceEndsOnlyInTextFields() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("hi. ");
        assertNotNull(k.key('H'));
        k.type("so, ");
        // A comma ends no sentence, and e.g. followed by a space also leaves the next letter lower
        // case.
        assertNotNull(k.key('h'));
        k.type("e.g. ");
        assertEquals("Hi. So, e.g. ", k.text());
        assertNotNull(k.key('h'));

        EditText email = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // An email field gets no automatic capital, not even at its start.
        assertNotNull(new ImeTestSupport(email).key('h'));

        EditText sentences = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        sentences.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        k = new ImeTestSupport(sentences);
        // In a CAP_SENTENCES field both the first letter and the letter after the full stop are
        // capitalised.
        k.type("hi. yes");
        assertEquals("Hi. Yes", k.text());
    }

    @Test
    public void shiftOverASelectionCyclesItsCase() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.type("the cat ");
        k.select(0, 3);
        // Each shift tap over the selected first three letters rewrites them in place, cycling
        // upper case, lower case, then capitalised.
        k.tap(-1);
        assertEquals("THE cat ", k.text());
        k.tap(-1);
        assertEquals("the cat ", k.text());
        k.tap(-1);
        assertEquals("The cat ", k.text());
    }
}
