/*
 * Writes a 48x32 PNG into the cache directory and opens ImagePreviewActivity with that file's path
 * in the image_path extra. It checks the shown bitmap's size, that the image view is as wide as
 * its parent, and that one touch-down finishes the activity.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J24: the preview shows the image at image_path and closes on a touch. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewTest {

    @Test
    public void showsImageAndClosesOnTouch() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.png");
        FileOutputStream out = new FileOutputStream(png);
        // Width and height differ, so the two size checks would also catch a bitmap shown with its
        // sides swapped.
        Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImagePreviewActivity preview = open(new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("image_path", png.getPath()));
        ImageView image = preview.findViewById(R.id.pa);
        // The drawable is cast to BitmapDrawable, so any other drawable type fails the test with a
        // ClassCastException.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(32, shown.getHeight());
        // the picture gets the whole screen, not a strip of it
        assertEquals(((View) image.getParent()).getWidth(), image.getWidth());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5,5), whose down time and event time are both now, is all that
        // is sent; no move or up event comes before finishing is checked.
        preview.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(preview.isFinishing());
    }
}
