package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import emoji.input.freekeyboard.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.selvarel.ConfigUtil;
import net.selvarel.SharedPrefs;
import net.selvarel.TipDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import server.ImeBackend;

/**
 * J3: the guide's first step opens the system's input-method settings and brings the guide back once
 * the keyboard is enabled; its second step opens the input-method picker; once default, on to the splash.
 * On the first start, once the backend's config is loaded, it adds the country's search shortcut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetupGuideTest.PickerShadow.class)
public class SetupGuideTest {

    /** Counts the system picker being shown. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        static int pickers;

        @Implementation
        protected void showInputMethodPicker() {
            pickers++;
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        ImeBackend.startOnFreePort();
    }

    @Test
    public void stepsOpenInputSettingsThenPicker() {
        setKeyboard(false, false);
        ActivityController<SetupGuideActivity> controller = Robolectric.buildActivity(SetupGuideActivity.class).setup();
        SetupGuideActivity guide = controller.get();

        guide.findViewById(R.id.lc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.q1).performClick();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());

        // enabled in the system settings: the guide's poll brings it back to the front
        controller.pause().stop();
        setKeyboard(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Intent back = shadowOf(guide).getNextStartedActivity();
        assertEquals(SetupGuideActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back).restart().resume();

        guide.findViewById(R.id.lc).performClick();
        assertEquals(1, PickerShadow.pickers);

        // picked in the picker: focus comes back to the guide, which hands over to the splash
        setKeyboard(true, true);
        guide.onWindowFocusChanged(true);
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstEnterAddsSearchOnceConfigIsLoaded() throws Exception {
        setKeyboard(false, false);
        open(LaunchTest.launch());
        AppTests.waitFor(() -> ConfigUtil.getConfig() != null);
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
        assertFalse(SharedPrefs.getBooleanOr("first_enter_app", true));
    }

    /** The guide's tip shows again after it was dismissed. */
    @Test
    public void tipShowsAgainAfterItWasDismissed() {
        SetupGuideActivity guide = Robolectric.buildActivity(SetupGuideActivity.class).setup().get();
        TipDialog tip = new TipDialog(guide);
        tip.show();
        tip.dismiss();
        tip.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.q1));
    }
}
