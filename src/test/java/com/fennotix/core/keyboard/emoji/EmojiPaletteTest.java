/*
 * Drives the emoji palette from the keyboard's tool bar. It opens the palette, taps a cell of the
 * current page and compares the field with the matching item of EmotionUtil's emoji data. It then
 * checks that the palette's add button starts MyStickerActivity.
 */
package com.fennotix.core.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.support.v4.view.ViewPager;

import com.fennotix.ui.activity.AppTests;
import com.fennotix.ui.activity.MyStickerActivity;

import net.selvarel.EmojiItem;
import net.selvarel.EmotionUtil;
import net.selvarel.PanelSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emoji.input.freekeyboard.R;

/** The tool bar's emoji button opens the palette; a tapped emoji is typed into the field; its add button opens My stickers. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPaletteTest {

    @Test
    public void pickedEmojiIsTyped() throws Exception {
        PanelSupport p = new PanelSupport();
        p.k.type("Hi ");
        // Opens the palette; its pager is looked up inside the view found next.
        PanelSupport.click(p.find(R.id.u9));
        ViewPager pager = p.find(R.id.v6).findViewById(R.id.r0);
        List<View> cells = PanelSupport.clickables(pager);
        // More than 20 clickable cells shows a filled page rather than an empty or loading one.
        assertTrue(cells.size() > 20);
        PanelSupport.click(cells.get(1));
        // The tapped cell at index 1 must match item 1 of the category that the pager currently
        // shows, and its path key is what gets typed after "Hi ".
        EmojiItem second = EmotionUtil.getEmojiTypeInfo().getCategories().get(pager.getCurrentItem()).getItems().get(1);
        assertEquals("Hi " + second.getPathKey(), p.k.text());

        // its add button opens My stickers
        PanelSupport.click(p.find(R.id.qq));
        // The intent started by the add button is built into an activity to check its class.
        assertTrue(AppTests.open(PanelSupport.started()) instanceof MyStickerActivity);
    }
}
