/*
 * Types through shift and the symbol layouts with one keyboard and checks the combined text. After
 * "Ab", one -1 tap capitalises only the next letter ("Cd"). Two taps in a row keep "E" and "F"
 * capital. The symbol pages give "1" and "~" before -14 brings back the letters for "g".
 */
package com.fennotix.core.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shift (once, locked), the symbols key, more symbols and back to the letters. */
@RunWith(RobolectricTestRunner.class)
public class ShiftSymbolsTest {
    @Test
    public void shiftLocksAndSymbolsSwitchLayoutsAndBack() {
        ImeTestSupport k = new ImeTestSupport(false);
        k.tap('A');
        k.tap('b');
        k.tap(-1);
        k.tap('C');
        k.tap('d');
        k.tap(-1);
        k.tap(-1);
        k.tap('E');
        k.tap('F');
        k.tap(-1);
        k.tap(-3);
        // No 'g' key is found once -3 has been tapped, showing the letter layout has been
        // replaced.
        assertNull(k.key('g'));
        k.tap('1');
        k.tap(-1);
        k.tap('~');
        k.tap(-14);
        k.tap('g');
        assertEquals("AbCdEF1~g", k.text());
    }
}
