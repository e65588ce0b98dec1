/*
 * Checks that fitTextSize keeps the 40 size for a label when the available width, 10000, is far
 * wider than "?123" needs.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Auto-sized key labels (KeyboardView) keep their size when they fit the key (TextMeasure2.fitTextSize). */
@RunWith(RobolectricTestRunner.class)
public class KeyLabelFitTest {
    @Test
    public void labelThatFitsKeepsItsSize() {
        assertEquals(40f, TextMeasure2.fitTextSize("?123", 10000, 40f, 9f, new Paint()), 0.5f);
    }
}
