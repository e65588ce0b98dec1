/*
 * Opens the sticker panel from the toolbar, moves to the packages panel and downloads a pack from
 * its list, then returns to the sticker panel. Tapping the first sticker there sends an
 * ACTION_SEND intent to the app being typed in. The intent's stream URI can be read back through
 * the content resolver.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emoji.input.freekeyboard.R;
import server.ImeBackend;

/**
 * The sticker button's panel leads to the packages panel, which downloads a pack in place; back in
 * the sticker panel a tapped sticker is shared into the app being typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelsTest {

    @BeforeClass
    public static void startServer() throws IOException {
        // Started before the application, so the sync and the pack download reach this backend.
        ImeBackend.startOnFreePort();
    }

    @Test
    public void packDownloadedInPlaceSendsItsStickers() throws Exception {
        PanelSupport p = new PanelSupport();
        // The sync runs up front, so the packages panel has the server's packs to list.
        EmotionManager.getInstance().syncEmotionRecords(true);
        PanelSupport.click(p.find(R.id.ua));
        PanelSupport.click(p.fullPanel().findViewById(R.id.qp));
        // The qp view inside the sticker panel swaps the full panel to KeyboardModeFragment.
        assertTrue(p.switcher.isFullFunctionFragment(KeyboardModeFragment.class));
        View list = p.fullPanel().findViewById(R.id.vx);
        PanelSupport.click(list.findViewById(R.id.ng));
        // The download runs off the main thread, so await polls until the list's nk view shows.
        PanelSupport.await(() -> list.findViewById(R.id.nk).getVisibility() == View.VISIBLE);
        // After the download, exactly one package has a local path.
        assertEquals(1, SkinPackageRecordBase.filterWithLocalPath(EmotionManager.getInstance().getEmotionPackages()).size());

        PanelSupport.click(p.fullPanel().findViewById(R.id.vs));
        assertTrue(p.switcher.isFullFunctionFragment(EmotionImageKeyboardFragment.class));
        List<View> stickers = PanelSupport.clickables(p.fullPanel().findViewById(R.id.r0));
        // The downloaded pack shows three clickable stickers.
        assertEquals(3, stickers.size());
        PanelSupport.click(stickers.get(0));
        Intent sent = PanelSupport.started();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The intent targets com.example.chat, the package of the app being typed in.
        assertEquals("com.example.chat", sent.getPackage());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // the app reads it through the keyboard's provider (left open: closing needs java.io opened to Robolectric)
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image);
        // Reading one byte shows that the provider serves the file's content behind the shared
        // URI.
        assertTrue(in.read() >= 0);
    }
}
