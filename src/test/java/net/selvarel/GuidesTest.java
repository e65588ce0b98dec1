/*
 * Checks three prompts inside one keyboard session built by PanelSupport: the first-show guide
 * popup, a TipsView countdown, and two NotificationView banners. Offers are observed as the last
 * started Intent, which assertOffers reads and which must be null when nothing was offered. The
 * main looper is advanced by hand so the tip's timer fires at a chosen moment.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.fennotix.core.dict.ImeTestSupport;
import com.fennotix.ui.activity.RewardedVideoActivity;
import com.fennotix.ui.widget.NotificationView;
import com.fennotix.ui.widget.TipsView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emoji.input.freekeyboard.R;

/**
 * The keyboard's one-time guide opens the panel it points to; a tip counts down and then offers
 * its item's rewarded video; a banner's tap offers it at once, its close button just hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    /**
     * Returns the popup most recently shown in the application, read through Robolectric's shadow.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The offer must target RewardedVideoActivity and carry both the type and id extras. A missing
     * type reads as 0 and a missing id as null, so either fails the match.
     */
    static void assertOffers(int type, String id) {
        Intent offer = PanelSupport.started();
        assertEquals(RewardedVideoActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(type, offer.getIntExtra("rewarded_src_type", 0));
        assertEquals(id, offer.getStringExtra("rewarded_src_id"));
    }

    /**
     * Finishing and restarting the input view acts as hiding and showing the keyboard again. idle
     * lets posted work, such as the guide popup, run.
     */
    void showAgain(PanelSupport p) {
        p.k.ime.onFinishInputView(true);
        p.k.ime.onStartInputView(p.k.info, false);
        ImeTestSupport.idle();
    }

    @Test
    public void guideTipAndBannerLeadOn() throws Exception {
        PanelSupport p = new PanelSupport();
        SharedPrefs.putBoolean("guide_keyboard_shown", false); // SharedPrefs outlives earlier tests in this JVM
        showAgain(p); // the first show in a window
        PopupWindow guide = latestPopup();
        assertTrue(guide.isShowing());
        PanelSupport.click(guide.getContentView());
        assertTrue(p.switcher.isKeyboardFunctionFragment(ClipboardFragment.class));
        showAgain(p);
        // Once the flag is consumed, a second show opens no new popup, so the latest popup is
        // still the same guide.
        assertSame(guide, latestPopup());

        TipsView tip = new TipsView(p.k.ime, "sticker", "Corgi", null, "2");
        // Idling one second short of the threshold must not offer anything yet. The next two
        // seconds pass it, which hides the tip and offers type 4 with id "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ConfigUtil.getThreshold() - 1));
        assertNull(PanelSupport.started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, tip.getVisibility());
        assertOffers(4, "2");

        NotificationView banner = new NotificationView(p.k.ime, "normalSkin", "Tech", null, "1");
        PanelSupport.click(banner.findViewById(R.id.tj));
        // The normalSkin banner maps to type 2, while the sticker tip above mapped to 4.
        assertOffers(2, "1");
        assertEquals(View.GONE, banner.getVisibility());
        NotificationView closed = new NotificationView(p.k.ime, "sticker", "Star", null, "3");
        PanelSupport.click(closed.findViewById(R.id.th));
        assertEquals(View.GONE, closed.getVisibility());
        assertNull(PanelSupport.started());
    }
}
