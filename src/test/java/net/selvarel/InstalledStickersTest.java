/*
 * Waits for the sticker catalogue from the local server, downloads packs "1" and "3", then opens
 * EmotionFragment and deletes one pack through its grid and confirmation dialog. Each wait polls
 * the shared EmotionManager, because listing and downloads finish asynchronously.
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

/** J12: the installed-sticker manager lists the downloaded packs and deletes one after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class InstalledStickersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StoreTestSupport.startServer();
    }

    /**
     * Reads the pack name shown in a grid cell. The cell must already be laid out, or getChildAt
     * returns null.
     */
    static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.nr)).getText().toString();
    }

    @Test
    public void listsAndDeletesDownloadedPacks() throws Exception {
        final EmotionManager emotions = EmotionManager.getInstance();
        // Downloads start only after both packs are listed from the server.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fromServer(emotions.getEmotionPackage("1")) && fromServer(emotions.getEmotionPackage("3"));
            }
        });
        emotions.startEmotionPackageDownload("1");
        emotions.startEmotionPackageDownload("3");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return emotions.getEmotionPackage("1").hasLocalFile() && emotions.getEmotionPackage("3").hasLocalFile();
            }
        });

        View root = StoreTestSupport.show(new EmotionFragment()).getView();
        GridView grid = root.findViewById(R.id.sx);
        // An exact 720x2000 size gives the grid room to create a child for each pack.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        assertEquals(2, grid.getCount());
        // The grid order is not fixed, so the CoolGirl cell is found by its name and Star must be
        // the other one.
        int coolGirl = "CoolGirl".equals(name(grid, 0)) ? 0 : 1;
        assertEquals("Star", name(grid, 1 - coolGirl));

        grid.getChildAt(coolGirl).findViewById(R.id.nu).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets posted work from the confirmation finish before the grid is laid out again.
        shadowOf(Looper.getMainLooper()).idle();
        grid.layout(0, 0, 720, 2000);
        assertEquals(1, grid.getCount());
        assertEquals("Star", name(grid, 0));
        // Pack "1" is the CoolGirl pack just deleted, so its local path is gone.
        assertFalse(emotions.getEmotionPackage("1").hasLocalPath());
    }
}
