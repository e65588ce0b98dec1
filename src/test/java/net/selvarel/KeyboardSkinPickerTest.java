/*
 * Robolectric tests of keyboard skins against a stub server started once for the class. The
 * download test waits until the skin list has loaded from the server and samples the keyboard
 * background. It then opens the picker, downloads the skin in row "2", waits for that row to show
 * it as applied, and samples again. Other tests re-apply a centred skin and check the keyboard
 * object is replaced, apply a hand-built zip package and check its key images' pixels, and count
 * LocalBroadcastManager receivers around closing the picker. drawn and background render the live
 * view into a bitmap for pixel checks.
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
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fennotix.MainApp;
import com.fennotix.core.dict.ImeTestSupport;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J37: the keyboard's skin picker lists the server's skins, downloads and applies one, and the keyboard redraws in it. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSkinPickerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StoreTestSupport.startServer();
    }

    /** The keyboard view as it draws itself. */
    static Bitmap drawn(ImeTestSupport k) {
        View view = k.view();
        // The view must be laid out first, because a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour the keyboard view draws left of its bottom row (the keyboard background). */
    static int background(ImeTestSupport k) {
        // Multiplying before dividing keeps the fraction: with a height of 240 the sample row is
        // 240 * 5 / 6 = 200, two pixels in from the left edge.
        return drawn(k).getPixel(2, k.view().getHeight() * 5 / 6);
    }

    @Test
    public void downloadsAndAppliesASkinFromTheKeyboard() throws Exception {
        final ImeTestSupport k = StoreTestSupport.keyboardShown();
        final SkinManager skins = SkinManager.getInstance();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are polled, so the "before" colour is taken only once five skins
                // are listed and the first came from the server.
                return skins.getTopSkinsLimited().size() == 5 && fromServer(skins.getTopSkinsLimited().get(0));
            }
        });
        int before = background(k);

        // the server's five skins, then its skin plugin
        RecyclerView list = StoreTestSupport.openSkinPicker();
        // The count is exact, so any change in how many skins the stub server lists breaks it.
        assertEquals(6, list.getAdapter().getItemCount());
        row(list, "2").findViewById(R.id.o4).performClick();
        // downloaded, it is the skin in use
        StoreTestSupport.waitForRowView(list, "2", R.id.p5);
        SkinPackage applied = skins.getCurrentSkin();
        assertEquals("Purgit", applied.name);
        int after = background(k);
        assertNotEquals(before, after);
        // Checking equality with keyboardBkColor, and not just a change from before, ties the new
        // colour to the applied skin.
        assertEquals(applied.keyboardBkColor, after);
    }

    /** Going from a plain skin back to a centred one rebuilds the keyboard with centred rows. */
    @Test
    public void returningToACentredSkinRebuildsTheKeyboard() throws Exception {
        ImeTestSupport k = new ImeTestSupport(false);
        SkinManager skins = SkinManager.getInstance();
        SkinPackage plain = skins.getBuiltInSkins().get(0);
        JSONObject json = plain.toJson();
        json.put("keyboardHorizontalCenter", true);
        SkinPackage centred = new SkinPackage(json);
        // Applying the centred skin first makes the later switch a return to it.
        skins.applySkin(centred);
        // Runs the posted work so each apply has reached the view before the next step.
        ImeTestSupport.idle();
        skins.applySkin(plain);
        ImeTestSupport.idle();
        // The keyboard is captured while the plain skin is in use, so assertNotSame needs a newly
        // built keyboard once centring comes back.
        Object shown = k.view().getKeyboard();
        skins.applySkin(centred);
        ImeTestSupport.idle();
        assertNotSame(shown, k.view().getKeyboard());
    }

    /** A skin package's enter and delete key images are drawn on those two keys. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsTheEnterAndDeleteImagesOnTheirOwnKeys() throws Exception {
        ImeTestSupport k = StoreTestSupport.keyboardShown();
        // The stub server's skin meta is reused as a base, so only the overridden fields differ
        // from a real package.
        ZipFile given = new ZipFile("stubs/server/data/skins/purgit.zip");
        JSONObject meta = new JSONObject(StringUtils2.readString(given.getInputStream(given.getEntry("meta.json")), "utf-8"));
        given.close();
        meta.put("keyboardBkImage", "");
        meta.put("keyboardKeyEnterBk", new JSONObject().put("normal", "enter.png"));
        meta.put("keyboardKeyDeleteBk", new JSONObject().put("normal", "delete.png"));
        // The temp zip holds meta.json plus two images whose entry names match the values set in
        // meta.
        File file = File.createTempFile("keys", ".zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("meta.json"));
        zip.write(meta.toString().getBytes("UTF-8"));
        for (String name : new String[]{"enter.png", "delete.png"}) {
            zip.putNextEntry(new ZipEntry(name));
            // Each image is one pixel, green for enter and blue for delete. PNG is lossless, so
            // the drawn colour can be compared exactly.
            Bitmap.createBitmap(new int[]{name.startsWith("enter") ? Color.GREEN : Color.BLUE}, 1, 1, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, zip);
        }
        // Closing writes the zip's central directory, which must exist before the package is read.
        zip.close();
        SkinManager.getInstance().applySkin(new SkinPackage(0, "keys", file));
        ImeTestSupport.idle();

        View view = k.view();
        Bitmap bitmap = drawn(k);
        KeyItem enter = k.key(10);
        KeyItem delete = k.key(-5);
        // Key coordinates are relative to the padded area, so padding is added. With a left
        // padding of 4 and a key x of 100, the sample x is 106, just inside the key's top-left
        // corner.
        assertEquals(Color.GREEN, bitmap.getPixel(view.getPaddingLeft() + enter.getX() + 2, view.getPaddingTop() + enter.getY() + 2));
        assertEquals(Color.BLUE, bitmap.getPixel(view.getPaddingLeft() + delete.getX() + 2, view.getPaddingTop() + delete.getY() + 2));
    }

    /** Closing the skin picker lets go of the receiver it registered for download and skin news. */
    @Test
    public void closingThePickerUnregistersItsReceiver() throws Exception {
        StoreTestSupport.keyboardShown();
        // The private receiver map is read by reflection. The reference held here is the live map,
        // so sizes read later show registrations and removals.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(MainApp.getInstance()));
        StoreTestSupport.openSkinPicker();
        int open = registered.size();
        KeyboardSwitcher.getInstance().removeFullFunctionFragment();
        // Exactly one receiver must go, namely the one the picker added.
        assertEquals(open - 1, registered.size());
    }
}
