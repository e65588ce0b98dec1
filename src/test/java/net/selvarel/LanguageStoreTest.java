/*
 * Drives the language store and manager fragments against the local server. French is listed and
 * downloaded, its dictionary file is checked, and the keyboard's subtypes must then include it;
 * after that it is disabled and deleted in the manager. Helpers read the shared LanguageManager
 * and the store's RecyclerView, whose rows carry LanguageRowHolder tags. Listing, downloads and
 * subtype updates all run asynchronously, so each is awaited with waitUntil before the next step.
 * The manager's ListView is measured and laid out by hand so its rows exist.
 */
package net.selvarel;

import static net.selvarel.StoreTestSupport.layout;
import static net.selvarel.StoreTestSupport.fromServer;
import static net.selvarel.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import emoji.input.freekeyboard.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: a language downloaded from the store (with its dictionary) is enabled and offered by the keyboard, then disabled and removed. */
@RunWith(RobolectricTestRunner.class)
public class LanguageStoreTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StoreTestSupport.startServer();
    }

    /** The store's row for the language (null while it is not listed). */
    static LanguageFragment.LanguageRowHolder row(RecyclerView list, String id) {
        // Laying out first turns the current rows into children. Only attached children are
        // searched, so a row outside the laid-out area also reads as null.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            // Rows are matched by the tag's language id, not by position, which the test does not
            // fix.
            if (tag instanceof LanguageFragment.LanguageRowHolder && id.equals(((LanguageFragment.LanguageRowHolder) tag).language.getId())) {
                return (LanguageFragment.LanguageRowHolder) tag;
            }
        }
        return null;
    }

    /**
     * Returns the record whose id equals the given one exactly (case-sensitive), or null when none
     * matches.
     */
    static LanguagePackageRecord record(String id) {
        for (LanguagePackageRecord r : LanguageManager.getInstance().getLanguageRecords()) {
            if (r.getId().equals(id)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The locale match ignores case, so "fr" matches a subtype locale of "fr" or "FR".
     */
    static boolean keyboardOffers(String locale) {
        for (InputMethodSubtype subtype : LanguageManager.getInstance().getSubtypesList()) {
            if (subtype.getLocale().equalsIgnoreCase(locale)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cancelsEditingBeforeTheListIsShown() throws Exception {
        // Clicks R.id.sm and then R.id.sq on a fresh manager whose list was never shown. The
        // R.id.so checkbox must stay unchecked.
        LanguageManageFragment manager = StoreTestSupport.show(new LanguageManageFragment());
        manager.getView().findViewById(R.id.sm).performClick();
        manager.getView().findViewById(R.id.sq).performClick();
        assertFalse(((CheckBox) manager.getView().findViewById(R.id.so)).isChecked());
    }

    @Test
    public void downloadsEnablesAndRemovesALanguage() throws Exception {
        final RecyclerView list = StoreTestSupport.show(new LanguageFragment()).getView().findViewById(R.id.sk);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the record must come from the server, and its row
                // must be laid out before its download button can be clicked.
                return fromServer(record("FR")) && row(list, "FR") != null;
            }
        });
        assertFalse(keyboardOffers("fr"));
        row(list, "FR").downloadButton.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "FR").localMarker.getVisibility() == View.VISIBLE;
            }
        });
        LanguagePackageRecord fr = record("FR");
        // The download unpacks into a directory named after the local path plus ".dir", which must
        // hold fr.dict.
        assertTrue(new java.io.File(fr.getLocalPath() + ".dir/fr.dict").isFile());
        // a downloaded language comes enabled, and the keyboard offers it
        assertTrue(row(list, "FR").checkBox.isChecked());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return keyboardOffers("fr");
            }
        });

        // the manager: disable French, then select it for removal and confirm
        LanguageManageFragment manager = StoreTestSupport.show(new LanguageManageFragment());
        manager.onPanelStateChanged(null, PanelState.COLLAPSED, PanelState.EXPANDED);
        ListView installed = manager.getView().findViewById(R.id.ss);
        installed.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        installed.layout(0, 0, 720, 2000);
        // The two installed rows have no fixed order, so the French row is located from the
        // adapter's item at position 0.
        int frRow = ((LanguagePackageRecord) installed.getItemAtPosition(0)).getId().equals("FR") ? 0 : 1;
        assertEquals(2, installed.getCount());
        ((CheckBox) installed.getChildAt(frRow).findViewById(R.id.a6w)).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !keyboardOffers("fr");
            }
        });
        // the last enabled language can't be switched off
        CheckBox english = installed.getChildAt(1 - frRow).findViewById(R.id.a6w);
        assertTrue(english.isChecked());
        english.performClick();
        assertTrue(english.isChecked() && keyboardOffers("en_US"));
        manager.getView().findViewById(R.id.sm).performClick();
        // The list is laid out again after R.id.sm so the rows' R.id.a6t controls can be clicked.
        installed.layout(0, 0, 720, 2000);
        installed.getChildAt(frRow).findViewById(R.id.a6t).performClick();
        manager.getView().findViewById(R.id.nu).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirmation the record still exists but has no local path.
        assertFalse(record("FR").hasLocalPath());
        assertEquals(1, installed.getAdapter().getCount());
        // The store shows French's download button again, and only English remains installed.
        assertEquals(View.VISIBLE, row(list, "FR").downloadButton.getVisibility());
    }
}
