package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fennotix.core.dict.ImeTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A GIF goes to each messaging app its own way (ShareHelper's senders by the editor's app), to
 * any other app through the keyboard; an app is always handed the keyboard's provider address.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetsTest {

    @Test
    public void gifReachesEachAppItsWay() throws Exception {
        PanelSupport p = new PanelSupport();
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.gif");
        // Only the six-byte GIF header is written, because the test checks where the file is sent,
        // not how it looks.
        Files.write(gif.toPath(), "GIF89a".getBytes("US-ASCII"));
        String[] apps = {"com.whatsapp", "com.twitter.android", "com.tencent.mobileqq", "com.example.chat"};
        for (String app : apps) {
            // The editor's package is set before each commit, so the sender picked for the
            // editor's app matches the app passed in.
            p.k.info.packageName = app;
            EmotionManager.getInstance().commitCustom(app, p.k.ime, gif);
            ImeTestSupport.idle();
            Intent sent = PanelSupport.started();
            assertEquals(app, sent.getPackage());
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            // The app name is the assertion message, so a failure names the app that went wrong.
            assertEquals(app, "content://emoji.input.freekeyboard.emotion" + gif.getAbsolutePath(), stream.toString());
        }
        EmotionManager.getInstance().commitCustom("jp.naver.line.android", p.k.ime, gif);
        ImeTestSupport.idle();
        assertTrue(PanelSupport.started().getData().toString().startsWith("line://msg/image/"));
    }
}
