/*
 * Rotates the device while the keyboard is shown and checks that the keyboard is rebuilt wider and
 * can still type.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;

import com.fennotix.core.dict.ImeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone turned with the keyboard shown (a class of its own: KeyboardSwitcher keeps the first service's context). */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {
    @Test
    public void rotatedKeyboardIsLandscapeWideAndTypes() throws Exception {
        PanelSupport p = new PanelSupport();
        assertEquals(320, p.switcher.getMainKeyboardView().getKeyboard().occupiedWidth);
        // Changing qualifiers does not call the service by itself. The test hands
        // onConfigurationChanged the new configuration and then idles the looper, so the rebuilt
        // keyboard is in place before its width is read.
        RuntimeEnvironment.setQualifiers("+land");
        p.k.ime.onConfigurationChanged(p.k.ime.getResources().getConfiguration());
        ImeTestSupport.idle();
        assertEquals(470, p.switcher.getMainKeyboardView().getKeyboard().occupiedWidth);
        p.k.type("hi");
        // The typed "hi" comes back as "Hi". This shows input still runs through the keyboard's
        // normal text handling after the change.
        assertEquals("Hi", p.k.text());
    }
}
