package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static com.fennotix.ui.activity.AppTests.started;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.fennotix.core.dict.ImeTestSupport;

import emoji.input.freekeyboard.R;

import net.selvarel.DeviceProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J16: a setting switched on the settings screen is what the keyboard then runs on, and the screen shows it again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppTests.freshApp();
    }

    @Test
    public void capitalizeSwitchIsSavedAndReadBack() {
        setKeyboard(true, true);
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        CheckBox capitalize = first.get().findViewById(R.id.a1u);
        assertTrue(capitalize.isChecked());
        capitalize.performClick();
        assertFalse(DeviceProfile.getInstance().getDictionaryConfig().enabled);
        first.pause().stop().destroy();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.a1u)).isChecked());
    }

    @Test
    public void extraRowAndKeySpacingAreKept() throws Exception {
        setKeyboard(true, true);
        SettingActivity.start(RuntimeEnvironment.getApplication());
        SettingActivity first = open(started());
        first.findViewById(R.id.a1x).performClick();
        first.findViewById(R.id.a23).performClick();
        first.finish();
        // the extra row is the keyboard's number row
        assertNotNull(new ImeTestSupport(false).key('1'));

        SettingActivity.start(RuntimeEnvironment.getApplication());
        SettingActivity again = open(started());
        assertTrue(((CheckBox) again.findViewById(R.id.a1x)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.a23)).isChecked());
    }
}
