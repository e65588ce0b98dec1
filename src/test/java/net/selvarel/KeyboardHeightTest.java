/*
 * Opens the height panel with key code -26, drags its handle, and checks that DeviceProfile's
 * height ratio scales the keyboard both at once and after the input view restarts; the reset
 * button then restores it. The keyboard height taken before the drag is the baseline for every
 * later check.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennotix.core.dict.ImeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emoji.input.freekeyboard.R;

/** The height panel: dragging its handle up keeps a taller keyboard in DeviceProfile, applied at once and on the next show. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardHeightTest {

    /**
     * Sends down, move and up events 20 ms apart at x 100. The move and up are dy pixels from y
     * 400, so -20 drags the handle up by 20 pixels.
     */
    static void drag(View handle, int dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, 400 + (i == 0 ? 0 : dy), 0);
            handle.dispatchTouchEvent(e);
            e.recycle();
        }
        ImeTestSupport.idle();
    }

    @Test
    public void draggedHeightIsKeptAndApplied() throws Exception {
        PanelSupport p = new PanelSupport();
        int before = p.switcher.getMainKeyboardView().getKeyboard().height;
        p.key(-26);
        View panel = p.switcher.topContainerView;
        drag(panel.findViewById(R.id.wp), -20);
        float ratio = DeviceProfile.getInstance().getHeightRatio();
        assertTrue(ratio > 1);
        int taller = p.switcher.getMainKeyboardView().getKeyboard().height;
        // With a ratio of 1.25, a 400-pixel keyboard must become 500. The tolerance of 2 absorbs
        // rounding.
        assertEquals(before * ratio, taller, 2);

        PanelSupport.click(panel); // a tap beside the handles closes the panel
        assertTrue(!p.switcher.hasTopFragment());
        // kept: the next start of the keyboard builds it at that height
        p.k.ime.onFinishInputView(true);
        p.k.ime.onStartInputView(p.k.info, false);
        ImeTestSupport.idle();
        assertEquals(taller, p.switcher.getMainKeyboardView().getKeyboard().height);

        p.key(-26);
        PanelSupport.click(p.switcher.topContainerView.findViewById(R.id.ws)); // reset
        // The reset brings the ratio back to exactly 1 and the height back to the baseline.
        assertEquals(1f, DeviceProfile.getInstance().getHeightRatio(), 0);
        assertEquals(before, p.switcher.getMainKeyboardView().getKeyboard().height);
    }
}
