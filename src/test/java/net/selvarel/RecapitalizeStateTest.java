/*
 * Checks the code-point rules input relies on: shift cycling the case of a selection that starts
 * with a letter outside the basic plane, and counting a string's trailing symbols in chars.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CodePointStringUtils's code-point rules as input uses them: shift on a selection, trailing symbols of a query. */
@RunWith(RobolectricTestRunner.class)
public class RecapitalizeStateTest {

    @Test
    public void shiftCyclesTheSelectionsCaseByCodePoint() {
        // The word separators from CharFilter decide where words start, which sets the
        // capitalized-words step.
        int[] separators = new CharFilter(RuntimeEnvironment.getApplication().getResources()).wordSeparators;
        RecapitalizeState state = new RecapitalizeState();
        // Starts lower case (a Deseret letter, outside the basic plane), so the rotation skips the
        // unchanged mode; '.' and ' ' start words.
        state.start(0, 7, "\uD801\uDC28a b.c", Locale.US, separators);
        // The expected rotation: first letter of each word upper, then all upper, then back to the
        // original text.
        String[] expected = {"\uD801\uDC00a B.C", "\uD801\uDC00A B.C", "\uD801\uDC28a b.c"};
        for (String text : expected) {
            state.rotate();
            assertEquals(text, state.getCurrentText());
        }
        // DictionaryDistracterFilter drops trailing symbols, counted in chars.
        assertEquals(2, CodePointStringUtils.countTrailingSymbols("hello!!"));
        // The emoji is one code point but two chars, so it counts as 2.
        assertEquals(2, CodePointStringUtils.countTrailingSymbols("hi\uD83D\uDE00"));
        assertEquals(0, CodePointStringUtils.countTrailingSymbols("ok"));
    }
}
