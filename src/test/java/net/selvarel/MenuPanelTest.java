/*
 * Walks the logo menu through a live keyboard. After key -22, menu items are found by their label
 * in the keys panel and clicked. The two switches must change the DeviceProfile singleton. Each is
 * flipped back so the profile ends as it began, and the last two items must start the settings
 * screen and push the height fragment.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fennotix.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The logo's menu: a switch is kept in DeviceProfile, settings opens its screen, resize opens the height panel. */
@RunWith(RobolectricTestRunner.class)
public class MenuPanelTest {

    @Test
    public void menuItemsAct() throws Exception {
        PanelSupport p = new PanelSupport();
        p.key(-22);
        DeviceProfile profile = DeviceProfile.getInstance();
        boolean numberRow = profile.isNumberRow();
        PanelSupport.click(PanelSupport.withText(p.keysPanel(), "Number row"));
        assertNotEquals(numberRow, profile.isNumberRow());
        // After key -25 the keyboard has a '1' key exactly when the number row is on. Key -22 then
        // brings the menu back for the clicks that follow.
        p.key(-25);
        assertEquals(profile.isNumberRow(), p.k.key('1') != null);
        p.key(-22);

        boolean suggestions = profile.isAssociationOn();
        PanelSupport.click(PanelSupport.withText(p.keysPanel(), "Word suggestions"));
        assertNotEquals(suggestions, profile.isAssociationOn());

        // flipped back: the settings live on in the shared DeviceProfile
        PanelSupport.click(PanelSupport.withText(p.keysPanel(), "Number row"));
        PanelSupport.click(PanelSupport.withText(p.keysPanel(), "Word suggestions"));
        assertEquals(numberRow, profile.isNumberRow());
        assertEquals(suggestions, profile.isAssociationOn());

        PanelSupport.click(PanelSupport.withText(p.keysPanel(), "Settings"));
        // started() takes the next queued start, so this must be the settings screen and not an
        // intent left over from earlier.
        assertEquals(SettingActivity.class.getName(), PanelSupport.started().getComponent().getClassName());

        PanelSupport.click(PanelSupport.withText(p.keysPanel(), "Keyboard height"));
        // The height item must put the adjust fragment on top of the switcher and attach its
        // container to the window.
        assertTrue(p.switcher.isTopFragment(AdjustKeyboardHeightFragment.class));
        assertTrue(p.switcher.topContainerView.isAttachedToWindow());
    }
}
