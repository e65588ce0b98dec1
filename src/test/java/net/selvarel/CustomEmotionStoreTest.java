/*
 * Waits until EmotionManager holds the one custom emotion the server lists, then drives two
 * fragments shown by StoreTestSupport. In the store grid the first cell's download is clicked; in
 * the installed grid the first cell's remove is confirmed. Both grids are looked up again through
 * grid after each change, so the rows read are laid out afresh.
 */
package net.selvarel;

import static net.selvarel.StoreTestSupport.fromServer;
import static net.selvarel.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import emoji.input.freekeyboard.R;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13: the custom-emotion store downloads the server's package, the installed tab lists it and removes it. */
@RunWith(RobolectricTestRunner.class)
public class CustomEmotionStoreTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class and must run before EmotionManager asks it for the
        // catalogue.
        StoreTestSupport.startServer();
    }

    static GridView grid(View root) {
        // A GridView creates its child views only during layout, so without measure and layout
        // getChildAt(0) would return null; 720 by 2000 pixels leaves room for the first row.
        GridView grid = root.findViewById(R.id.tf);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        return grid;
    }

    @Test
    public void downloadsListsAndRemovesACustomEmotionPackage() throws Exception {
        final EmotionManager emotions = EmotionManager.getInstance();
        // Both the count and fromServer are checked, so the wait ends only on the entry taken from
        // the server.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return emotions.getCustomEmotions().size() == 1 && fromServer(emotions.getCustomEmotions().get(0));
            }
        });
        final View store = StoreTestSupport.show(new EmotionDownloadFragment()).getView();
        assertEquals("Wave", ((TextView) grid(store).getChildAt(0).findViewById(R.id.nr)).getText().toString());
        grid(store).getChildAt(0).findViewById(R.id.oe).performClick();
        // The download ends asynchronously; the poll ends when view op of the first cell becomes
        // visible, after which oe is INVISIBLE rather than GONE.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid(store).getChildAt(0).findViewById(R.id.op).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.INVISIBLE, grid(store).getChildAt(0).findViewById(R.id.oe).getVisibility());

        // Built after the download, so its grid lists the stored package.
        View installed = StoreTestSupport.show(new InstalledEmotionFragment()).getView();
        assertEquals(1, grid(installed).getCount());
        // The click only opens a confirm dialog; its positive button does the removal, and the
        // looper is idled so the grid refreshes.
        grid(installed).getChildAt(0).findViewById(R.id.or).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid(installed).getCount());
        // The package stays in getCustomEmotions after removal and only its local path is dropped,
        // which is why the store cell turns back to its download button.
        assertFalse(emotions.getCustomEmotions().get(0).hasLocalPath());
        // the store offers it again
        assertEquals(View.VISIBLE, grid(store).getChildAt(0).findViewById(R.id.oe).getVisibility());
    }
}
