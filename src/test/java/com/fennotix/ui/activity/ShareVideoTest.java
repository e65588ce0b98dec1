/*
 * Sends files through ShareHelper.videoSharer with the Facebook SDK set offline by AppTests. A
 * video path opens ShareActivity, which turns automatic event logging off and starts the share
 * dialog for a result. The file must be readable through the app's emotion content provider at its
 * absolute path. A GIF path instead yields an ACTION_SEND intent for the Facebook app package that
 * carries the same kind of content URI.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static com.fennotix.ui.activity.AppTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.selvarel.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J26: a video the keyboard sends to Facebook opens the share screen, which hands it (as the app's
 * content URI) to the Facebook share dialog; with no Facebook app here the dialog answers through
 * FacebookActivity. A GIF is sent to the Facebook app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {

    @Test
    public void videoGoesToFacebookShareDialog() throws Exception {
        AppTests.facebookOffline();
        // A three-byte file in the external cache, read back through the provider below.
        File clip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[] {1, 2, 3});
        out.close();
        ShareHelper.videoSharer.sendPath(RuntimeEnvironment.getApplication(), "file://" + clip, null);
        Intent share = started();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());

        ShareActivity screen = open(share);
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
        // The dialog is started for a result and resolves to FacebookActivity.
        Intent dialog = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // The provider URI is the authority followed by the file's absolute path. Reading 3 bytes
        // shows that it maps back to the same file.
        InputStream shared = screen.getContentResolver().openInputStream(
                Uri.parse("content://emoji.input.freekeyboard.emotion" + clip.getAbsolutePath()));
        assertEquals(3, shared.read(new byte[8]));  // (not closed: the host fails closing provider streams)

        // a GIF goes to the Facebook app itself
        ShareHelper.videoSharer.sendFile(RuntimeEnvironment.getApplication(), clip.getParent() + "/wave.gif", null);
        Intent gif = started();
        assertEquals(Intent.ACTION_SEND, gif.getAction());
        // EXTRA_STREAM must hold the authority-plus-path URI for wave.gif, built the same way as
        // for the video.
        assertEquals("com.facebook.katana", gif.getPackage());
        assertEquals("content://emoji.input.freekeyboard.emotion" + clip.getParent() + "/wave.gif",
                gif.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
