/*
 * Opens home through MainActivity.start, shows the header's overflow menu and clicks its update
 * item. It then waits for the toast that the update check posts once the backend's config has
 * answered. The backend must already be listening when the click happens, so it is started once
 * for the class before any test runs.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static com.fennotix.ui.activity.AppTests.started;
import static com.fennotix.ui.activity.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import emoji.input.freekeyboard.R;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ImeBackend;

/**
 * J21: "check update" on home asks the backend's config (the server stand-in, which offers no
 * update) and tells the user the app is the latest version. The header's "More" shows the overflow
 * menu that holds the item.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // Runs once for the whole class, before any activity asks the backend for its config.
        ImeBackend.startOnFreePort();
    }

    @Test
    public void checkUpdateSaysLatestVersion() throws Exception {
        setKeyboard(true, true);
        MainActivity.start(RuntimeEnvironment.getApplication(), 0);
        MainActivity home = open(started());
        home.findViewById(R.id.kd).performClick();
        // menuPopup is read by reflection, so renaming that field in MainActivity breaks this
        // lookup.
        PopupWindow menu = ReflectionHelpers.getField(home, "menuPopup");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.a2q).performClick();
        // The answer arrives asynchronously, so the test polls the latest toast until it equals
        // string ho instead of asserting at once.
        waitFor(() -> home.getString(R.string.ho).equals(ShadowToast.getTextOfLatestToast()));
        // checkingUpdate is expected to be cleared once the answer has been handled.
        assertEquals(false, home.checkingUpdate);
    }
}
