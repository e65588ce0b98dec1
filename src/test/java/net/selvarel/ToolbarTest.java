/*
 * Once the backend's config has arrived, checks that the toolbar's buttons are shown with a width.
 * It also checks that five button images differ in colour at a sampled point. Each of six buttons
 * must open its panel in either the keys container or the full container and hide the main
 * keyboard, and key code -25 must close the panel again. The emoji palette, a second tap on the
 * logo and the ue button starting MainActivity are checked last.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.fennotix.core.dict.ImeTestSupport;
import com.fennotix.ui.activity.MainActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emoji.input.freekeyboard.R;

import server.ImeBackend;

/** The backend's config shows every tool-bar button; they open their panels through LatinIME's key codes; back or a second tap closes them. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    @BeforeClass
    public static void server() throws Exception {
        ImeBackend.startOnFreePort();
    }

    @Test
    public void eachButtonOpensItsPanel() throws Exception {
        // The toolbar is built from the config, so the test waits for ConfigUtil.getConfig before
        // building the panel.
        assertTrue(ImeTestSupport.waitFor(() -> ConfigUtil.getConfig() != null));
        PanelSupport p = new PanelSupport();
        // notes, stickers, skins and search
        for (int id : new int[] {R.id.ug, R.id.ua, R.id.ue, R.id.uk}) {
            // isShown plus a positive width means each button is laid out, not merely marked
            // visible.
            assertTrue(p.find(id).isShown() && p.find(id).getWidth() > 0);
        }
        KeyboardSwitcher s = p.switcher;
        // the logo's, skins', emoji, stickers' and GIF button's images are told apart by colour
        Set<Integer> colours = new HashSet<>();
        for (int id : new int[] {R.id.u0, R.id.uf, R.id.u_, R.id.ub, R.id.ud}) {
            Bitmap b = ((BitmapDrawable) p.find(id).getBackground()).getBitmap();
            // The pixel is sampled at the horizontal centre, a fifth of the way down. The set
            // drops duplicates, so a size of 5 means no two images share that colour.
            colours.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 5));
        }
        assertEquals(5, colours.size());
        // logo, voice, skins, stickers, GIFs, notes
        int[] buttons = {R.id.tz, R.id.u5, R.id.u7, R.id.ua, R.id.uc, R.id.ug};
        Class<?>[] panels = {MenuFragment.class, VoiceToolKeyboardFragment.class, MenuSkinFragment.class,
                EmotionImageKeyboardFragment.class, GifViewKeyboardFragment.class, NotesFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            PanelSupport.click(p.find(buttons[i]));
            String name = panels[i].getSimpleName();
            // A panel opens in one of two containers, and keysPanel picks the container that must
            // hold its view. The raw Class casts let the array's element type pass to these
            // methods.
            boolean keysPanel = s.isKeyboardFunctionFragment((Class) panels[i]);
            assertTrue(name, keysPanel || s.isFullFunctionFragment((Class) panels[i]));
            assertTrue(name, (keysPanel ? p.keysPanel() : p.fullPanel()).getChildAt(0).isShown());
            assertFalse(name, s.getMainKeyboardView().isShown());
            // Key code -25 must close whichever panel is open, bring back the main keyboard and
            // leave both containers empty.
            p.key(-25);
            assertTrue(name, s.getMainKeyboardView().isShown());
            assertEquals(name, 0, p.keysPanel().getChildCount() + p.fullPanel().getChildCount());
        }

        PanelSupport.click(p.find(R.id.u9));
        // The u9 button shows the emoji palette rather than a fragment, so it is checked through
        // isEmojiPaletteShown.
        assertTrue(s.isEmojiPaletteShown());
        p.key(-25);
        assertFalse(s.isEmojiPaletteShown());

        // the logo toggles its menu
        PanelSupport.click(p.find(R.id.tz));
        // The second tap on the logo closes the menu the first tap opened.
        PanelSupport.click(p.find(R.id.tz));
        assertFalse(s.isKeyboardFunctionFragment(MenuFragment.class));
        assertTrue(s.getMainKeyboardView().isShown());

        PanelSupport.click(p.find(R.id.ue));
        // The ue button leaves the keyboard, and the intent it starts names MainActivity.
        assertEquals(MainActivity.class.getName(), PanelSupport.started().getComponent().getClassName());
    }
}
