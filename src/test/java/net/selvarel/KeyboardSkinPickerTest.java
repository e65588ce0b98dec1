/*
 * Uses StoreTestSupport's shown keyboard and local server to pick a skin from the keyboard's
 * picker, then checks that the keyboard redraws in it by sampling a pixel of its drawn bitmap. A
 * second test builds a centred variant of a built-in skin from its JSON. It checks that switching
 * back to that variant replaces the keyboard object instead of reusing it.
 */
package net.selvarel;

import static net.selvarel.StoreTestSupport.row;
import static net.selvarel.StoreTestSupport.fromServer;
import static net.selvarel.StoreTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennotix.core.dict.ImeTestSupport;

import emoji.input.freekeyboard.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J37: the keyboard's skin picker lists the server's skins, downloads and applies one, and the keyboard redraws in it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSkinPickerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StoreTestSupport.startServer();
    }

    /** The colour the keyboard view draws left of its bottom row (the keyboard background). */
    static int background(ImeTestSupport k) {
        View view = k.view();
        // Draws the whole view into an offscreen bitmap so a colour can be read without a screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For a 300-pixel-high view the sample is pixel (2, 250).
        return bitmap.getPixel(2, view.getHeight() * 5 / 6);
    }

    @Test
    public void downloadsAndAppliesASkinFromTheKeyboard() throws Exception {
        final ImeTestSupport k = StoreTestSupport.keyboardShown();
        final SkinManager skins = SkinManager.getInstance();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until all five top skins come from the server before the old background is
                // sampled.
                return skins.getTopSkinsLimited().size() == 5 && fromServer(skins.getTopSkinsLimited().get(0));
            }
        });
        int before = background(k);

        // the server's five skins, then its skin plugin
        RecyclerView list = StoreTestSupport.openSkinPicker();
        // Five skins plus one plugin row give six items.
        assertEquals(6, list.getAdapter().getItemCount());
        row(list, "2").findViewById(R.id.o4).performClick();
        // downloaded, it is the skin in use
        StoreTestSupport.waitForRowView(list, "2", R.id.p5);
        SkinPackage applied = skins.getCurrentSkin();
        assertEquals("Purgit", applied.name);
        int after = background(k);
        assertNotEquals(before, after);
        // The sampled pixel must equal the applied skin's keyboardBkColor, which shows the redraw
        // used that skin.
        assertEquals(applied.keyboardBkColor, after);
    }

    /** Going from a plain skin back to a centred one rebuilds the keyboard with centred rows. */
    @Test
    public void returningToACentredSkinRebuildsTheKeyboard() throws Exception {
        ImeTestSupport k = new ImeTestSupport(false);
        SkinManager skins = SkinManager.getInstance();
        SkinPackage plain = skins.getBuiltInSkins().get(0);
        // The centred skin differs from the plain one only by keyboardHorizontalCenter, so any
        // rebuild is due to that flag alone.
        JSONObject json = plain.toJson();
        json.put("keyboardHorizontalCenter", true);
        SkinPackage centred = new SkinPackage(json);
        skins.applySkin(centred);
        ImeTestSupport.idle();
        skins.applySkin(plain);
        ImeTestSupport.idle();
        // The keyboard shown under the plain skin is kept so its identity can be compared after
        // the switch.
        Object shown = k.view().getKeyboard();
        skins.applySkin(centred);
        ImeTestSupport.idle();
        assertNotSame(shown, k.view().getKeyboard());
    }
}
