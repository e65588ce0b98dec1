package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import emoji.input.freekeyboard.R;

import net.selvarel.DeviceProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J16: a setting switched off on the settings screen is what typing then runs on, and the screen shows it again. */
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
}
