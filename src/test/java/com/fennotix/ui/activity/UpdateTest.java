package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static com.fennotix.ui.activity.AppTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.PopupWindow;

import emoji.input.freekeyboard.R;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ImeBackend;

/**
 * J21: "check update" on home asks the backend's config (the server stand-in, which offers no
 * update) and tells the user the app is the latest version. The home screen builds this overflow
 * menu but no control of the first commit shows it, so the test takes its item from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @BeforeClass
    public static void startServer() throws IOException {
        ImeBackend.startOnFreePort();
    }

    @Test
    public void checkUpdateSaysLatestVersion() throws Exception {
        setKeyboard(true, true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow menu = ReflectionHelpers.getField(home, "menuPopup");
        menu.getContentView().findViewById(R.id.a2q).performClick();
        waitFor(() -> home.getString(R.string.ho).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, home.checkingUpdate);
    }
}
