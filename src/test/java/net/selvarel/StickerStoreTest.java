/*
 * Hosts StickerStoreFragment and waits until pack "2" from the server is known and the list has
 * five rows. It then downloads pack "2" from its row and checks that the row swaps oe for oi. It
 * also checks that the file on disk has the length the record gives.
 */
package net.selvarel;

import static net.selvarel.StoreTestSupport.row;
import static net.selvarel.StoreTestSupport.fromServer;
import static net.selvarel.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the sticker store lists the server's packs and downloads one from its row. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StoreTestSupport.startServer();
    }

    @Test
    public void listsAndDownloadsServerStickerPacks() throws Exception {
        final EmotionManager emotions = EmotionManager.getInstance();
        final RecyclerView list = (RecyclerView) StoreTestSupport.show(new StickerStoreFragment()).getView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold, since the record can come from the server before the
                // list has rebuilt to its five rows.
                return fromServer(emotions.getEmotionPackage("2")) && list.getAdapter().getItemCount() == 5;
            }
        });
        View corgi = row(list, "2");
        // Before the download the row shows oe and hides oi.
        assertEquals(View.VISIBLE, corgi.findViewById(R.id.oe).getVisibility());
        assertEquals(View.GONE, corgi.findViewById(R.id.oi).getVisibility());

        corgi.findViewById(R.id.oe).performClick();
        // The download runs in the background, so the test polls until oi shows on row "2".
        StoreTestSupport.waitForRowView(list, "2", R.id.oi);
        assertEquals(View.GONE, row(list, "2").findViewById(R.id.oe).getVisibility());
        EmotionPackageRecord installed = emotions.getEmotionPackage("2");
        // The file's size must equal the record's getLength, so a partial download fails here.
        assertTrue(installed.hasLocalFile() && new File(installed.getLocalPath()).length() == installed.getLength());
        // the others still offer a download
        assertEquals(View.VISIBLE, row(list, "3").findViewById(R.id.oe).getVisibility());
    }
}
