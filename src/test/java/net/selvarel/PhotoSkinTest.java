/*
 * Makes a solid red PNG and drives it through the store's pick, crop and text-colour steps. Each
 * step's result is handed to the fragment's onActivityResult with request codes 256 and 257.
 * SkinManager's current skin must then have the chosen text colour, a red background and be its
 * only hand-made skin.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.fennotix.core.skin.imgcrop.CropImageActivity;
import com.fennotix.ui.activity.ImgFontAdjustActivity;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: a picture the user picks in the skin store is cropped, given a text colour, saved and applied. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSkinTest {

    @Test
    public void pickedPictureBecomesTheAppliedHandMadeSkin() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 400 by 300 solid red picture, so any pixel of the background should stay red after
        // cropping and scaling. The pixel at (5, 5) is sampled.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(200, 40, 40));
        FileOutputStream out = new FileOutputStream(picture);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        SkinFragment store = StoreTestSupport.show(new SkinFragment());
        FragmentActivity host = store.getActivity();

        // the store's header row (there once SkinManager has read the skins at start) opens the
        // gallery, which answers with the picture
        RecyclerView list = (RecyclerView) store.getView();
        // The header row appears only after SkinManager has read the skins, so its view is awaited
        // before it is clicked.
        StoreTestSupport.waitUntil(() -> StoreTestSupport.row(list, 0).findViewById(R.id.kh) != null);
        StoreTestSupport.row(list, 0).findViewById(R.id.kh).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(host).getNextStartedActivity().getAction());
        // The picked file comes back as the result data under request code 256. The fragment must
        // answer with a crop request started for a result.
        store.onActivityResult(256, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        crop.getWindow().getDecorView().findViewWithTag("save").performClick();
        // The crop's save must report RESULT_OK, write to the "output" Uri from the request, and
        // produce exactly the requested outputX by outputY size.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri cropped = cropRequest.getParcelableExtra("output");
        Bitmap croppedBitmap = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(cropRequest.getIntExtra("outputX", 0), croppedBitmap.getWidth());
        assertEquals(cropRequest.getIntExtra("outputY", 0), croppedBitmap.getHeight());

        // the cropped picture goes on to the text-colour step
        store.onActivityResult(257, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        Intent adjust = shadowOf(host).getNextStartedActivity();
        assertEquals(ImgFontAdjustActivity.class.getName(), adjust.getComponent().getClassName());
        ImgFontAdjustActivity fonts = Robolectric.buildActivity(ImgFontAdjustActivity.class, adjust).setup().get();
        int blue = 0xFF2196F3;
        // The colour swatches are found by a tag equal to their ARGB value, so this clicks the one
        // for this blue.
        fonts.getWindow().getDecorView().findViewWithTag(blue).performClick();
        fonts.getWindow().getDecorView().findViewWithTag("save").performClick();
        // Idling lets the work posted by save finish applying the skin before SkinManager is read.
        shadowOf(Looper.getMainLooper()).idle();

        SkinManager skins = SkinManager.getInstance();
        SkinPackage applied = skins.getCurrentSkin();
        assertEquals(3, applied.type);
        assertEquals(blue, applied.keyboardKeyTextColor);
        int background = applied.keyboardBkImageBitmap.getPixel(5, 5);
        // The thresholds, not an exact colour, leave room for compression and scaling to shift the
        // pixel a little.
        assertTrue(Color.red(background) > 150 && Color.blue(background) < 100);
        assertEquals(1, skins.getHandMakeSkins().size());
        assertTrue(skins.isCurrentHandMadeSkin(skins.getHandMakeSkins().get(0)));
    }
}
