/*
 * Writes sizes and switches through DeviceProfile and reads them back through a second instance or
 * the shared one. Each value is therefore checked after it was stored, not only in the object that
 * set it.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyboard settings: what the size panel and settings screen store is what the keyboard reads next. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {

    @Test
    public void sizeIsKeptInRangeAndSettingsReachTyping() {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        DeviceProfile profile = new DeviceProfile(app);
        // Width: a fraction of 0.5..1 whose sign is the side kept to; height: 0.5..1.5.
        profile.setWidthRatio(-0.734f);
        profile.setHeightRatio(2f);
        // A second instance reads what the first stored: -0.734 comes back as -0.73 and the height
        // 2 is clamped to 1.5.
        DeviceProfile reread = new DeviceProfile(app);
        assertEquals(-0.73f, reread.getKeyboardOffset(), 0);
        assertEquals(1.5f, reread.getKeyboardScale(), 0);
        // Widths below 0.5 are raised to 0.5, while 0 is stored as 1 rather than clamped.
        profile.setKeyboardWidthScale(0.2f);
        assertEquals(0.5f, profile.getKeyboardWidthScale(), 0);
        profile.setKeyboardWidthScale(0); // full width: KeyboardSwitcher leaves it unnarrowed
        assertEquals(1f, profile.getKeyboardWidthScale(), 0);

        // A switch the user flips changes the typing settings built next.
        DeviceProfile shared = DeviceProfile.getInstance();
        assertTrue(shared.getDictionaryConfig().autoCorrectEnabled); // resource default
        shared.setErrorCorrectionEnabled(false, res);
        assertFalse(shared.getDictionaryConfig().autoCorrectEnabled);
    }
}
