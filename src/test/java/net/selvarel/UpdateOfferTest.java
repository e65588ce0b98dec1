/*
 * Drives the update offer through the real main activity under Robolectric: a config entry is
 * written where ConfigServer serves it, a menu item is clicked, and the dialog that appears is
 * read and accepted.
 */
package net.selvarel;

import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static com.fennotix.ui.activity.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.PopupWindow;

import com.fennotix.ui.activity.MainActivity;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** J21's rule: an offered version newer than the installed one (1) is put to the user, whose "Update" opens its store page. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfferTest {

    @BeforeClass
    public static void server() throws Exception {
        ConfigServer.start();
    }

    @Test
    public void newerStoreVersionIsOfferedAndOpensTheStore() throws Exception {
        // The single quotes become double quotes before the write, so no value here may hold a
        // quote of its own. The download URL leads nowhere; the last assertion checks that the
        // store page is opened instead.
        String entry = "{'config':{'value':3},'entry':{'type':1,'versionCode':2,'titleName':{'names':{'zz':'New'}},"
                + "'messageName':{'names':{'zz':'Faster'}},'downloadInfo':{'url':'http://127.0.0.1/none'}}}";
        Files.write(new File(ConfigServer.data, "config.json").toPath(), entry.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        setKeyboard(true, true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.kd).performClick();
        // menuPopup is private, so it is read by reflection and must match that field's name.
        PopupWindow menu = ReflectionHelpers.getField(home, "menuPopup");
        menu.getContentView().findViewById(R.id.a2q).performClick();
        // The dialog may not be up when the click returns, so the test waits for one before
        // reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=emoji.input.freekeyboard",
                shadowOf(home).getNextStartedActivity().getDataString());
    }
}
