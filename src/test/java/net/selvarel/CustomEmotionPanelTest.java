/*
 * Copies a composed animation zip into EmotionManager's custom folder, opens the panel with key
 * -27 and clicks its last cell, then reads the intent the click starts. The first send is checked
 * through the GIF file header. After the field's package name is changed, the same click must
 * instead start ShareActivity with an MP4 path.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fennotix.ui.activity.ShareActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The custom animations panel (-27): a composed animation kept on the device (a zip of meta.json
 * and frame images) is encoded as a GIF and shared into the app, or for Facebook as an MP4.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEmotionPanelTest {

    @Test
    public void composedAnimationIsSentAsGif() throws Exception {
        EmotionManager emotions = EmotionManager.getInstance();
        File wave = new File(emotions.getCustomComposedDir(), "wave");
        // The relative path means the test runs from the project root; the copy is stored as wave
        // with no extension.
        Files.copy(new File("stubs/server/data/custom/wave.zip").toPath(), wave.toPath());
        // Reloading after the copy lets the panel built next list the new animation.
        emotions.loadComposedFiles();

        PanelSupport p = new PanelSupport();
        p.key(-27);
        assertTrue(p.switcher.isFullFunctionFragment(CustomEmotionKeyboardFragment.class));
        List<View> cells = PanelSupport.clickables(p.fullPanel());
        // The last clickable cell is taken as the composed animation.
        PanelSupport.click(cells.get(cells.size() - 1));
        final Intent[] sent = new Intent[1];
        // Encoding finishes asynchronously, and the array lets the lambda hand back the intent it
        // finds.
        PanelSupport.await(() -> (sent[0] = PanelSupport.started()) != null);
        assertEquals("com.example.chat", sent[0].getPackage());
        Uri gif = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] head = new byte[6];
        System.arraycopy(Files.readAllBytes(new File(gif.getPath()).toPath()), 0, head, 0, 6);
        // Only the first six bytes are compared, since every GIF89a file begins with that
        // signature.
        assertEquals("GIF89a", new String(head, "US-ASCII"));

        // Facebook takes videos: the animation is encoded as MP4 (Robolectric's MediaCodec stands in
        // for the encoder) and handed to ShareActivity, which runs Facebook's share dialog
        p.k.info.packageName = "com.facebook.katana";
        // The package name reported for the field decides the format, so the same cell is clicked
        // again after it changes.
        PanelSupport.click(cells.get(cells.size() - 1));
        PanelSupport.await(() -> (sent[0] = PanelSupport.started()) != null);
        assertEquals(ShareActivity.class.getName(), sent[0].getComponent().getClassName());
        assertTrue(sent[0].getStringExtra("path").endsWith(".mp4"));
    }
}
