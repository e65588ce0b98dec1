/*
 * Runs the rewarded screen against a backend started on a free port. For a skin, it waits until
 * SkinManager knows skin 5, starts the ad, claims on the opened screen, and polls until skin 5 is
 * current. For a sticker, it closes the screen without claiming. It then checks that home is
 * started on tab 1 and that EmotionManager holds pack7 as pending.
 */
package com.fennotix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import net.selvarel.AdManager3;
import net.selvarel.EmotionManager;
import net.selvarel.SkinManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import emoji.input.freekeyboard.R;

import server.ImeBackend;

/** J67: a sticker's rewarded screen, closed without claiming, still applies the sticker and opens its tab (review §3); a skin's claim downloads it. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @BeforeClass
    public static void server() throws Exception {
        ImeBackend.startOnFreePort();
    }

    @Test
    public void claimingASkinDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkinManager skins = SkinManager.getInstance();
        // Starting the ad before SkinManager knows skin 5 would leave nothing to claim, so the
        // test polls first.
        AppTests.waitFor(() -> skins.findNormalSkinById("5") != null);
        AdManager3.getInstance().startRewardedAd(app, false, 2, "5");
        // started() returns the intent the ad call queued. R.id.l4 on that screen is the claim
        // that must lead to the download.
        AppTests.open(AppTests.started()).findViewById(R.id.l4).performClick();
        // The download completes later, so the test polls until skin 5 becomes the current skin.
        AppTests.waitFor(() -> "5".equals(skins.getCurrentSkin().id));
    }

    @Test
    public void closingAppliesTheStickerAndOpensItsTab() {
        Application app = RuntimeEnvironment.getApplication();
        AdManager3.getInstance().startRewardedAd(app, false, 4, "pack7");
        // The intent queued by the ad call is passed to buildActivity, so the screen gets the
        // extras startRewardedAd put in it.
        Intent rewarded = shadowOf(app).getNextStartedActivity();
        ActivityController<RewardedVideoActivity> screen = Robolectric.buildActivity(RewardedVideoActivity.class, rewarded).setup();
        // Idling runs the work the screen posted during setup before the close is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // R.id.hl closes the screen without claiming.
        screen.get().findViewById(R.id.hl).performClick();

        assertTrue(screen.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The tab extra must be 1, and -1 marks it as missing.
        assertEquals(1, next.getIntExtra("tab", -1));
        // The sticker is recorded as pending in EmotionManager under source pack7.
        assertTrue(EmotionManager.getInstance().isPending());
        assertEquals("pack7", EmotionManager.getInstance().getPendingSource());
    }
}
