/*
 * Exercises the rating prompt that is shown as an overlay. Every test resets the app, enables the
 * keyboard and grants the overlay right first. showOnCount must show it only on opens 3 and 8 and
 * never once rated. Without the overlay right, the system's app details page is opened instead.
 * The chosen stars decide which screen starts, and once rated, the settings row shares the app
 * instead of prompting.
 */
package net.selvarel;

import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;

import com.fennotix.ui.activity.AppTests;
import com.fennotix.ui.activity.FeedbackActivity;
import com.fennotix.ui.activity.MainActivity;
import com.fennotix.ui.activity.SettingActivity;

import emoji.input.freekeyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * J19: the rating prompt comes up on the third home-screen open; low stars lead to feedback, five
 * stars to the store page. J20: once rated, the settings' rate row shares the app instead.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * Searches the views held by the window manager for the one containing R.id.q6, or returns
     * null when no prompt is up.
     */
    static View prompt() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.q6) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * star is the id of the star view to tap. After R.id.q6 is clicked, the prompt must be gone.
     * Returns the next activity started from the given activity.
     */
    static Intent rate(Activity from, int star) {
        assertTrue(RatingDialog.isShowing());
        View prompt = prompt();
        prompt.findViewById(star).performClick();
        prompt.findViewById(R.id.q6).performClick();
        assertFalse(RatingDialog.isShowing());
        return shadowOf(from).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        AppTests.freshApp();
        setKeyboard(true, true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void thirdOpenPromptsAndLowStarsGiveFeedback() {
        // The stored count is 2, so launching the home screen here makes the third open.
        SharedPrefs.putInt("common.open_times", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent feedback = rate(home, R.id.a4u);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
    }

    @Test
    public void promptsOnlyOnThirdAndEighthOpenUntilRatedAndNeedsOverlayRight() {
        Context app = RuntimeEnvironment.getApplication();
        for (int opens = 1; opens <= 9; opens++) {
            // Only counts 3 and 8 show the prompt. It is dismissed each round, so isShowing
            // reflects only that round's count.
            assertEquals(opens == 3 || opens == 8, RatingDialog.showOnCount(app, opens));
            assertEquals(opens == 3 || opens == 8, RatingDialog.isShowing());
            RatingDialog.dismiss(app);
        }
        // without the overlay right, the system's page for this app opens to grant it
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        IntentFilter filter = new IntentFilter(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
        ShadowSettings.setCanDrawOverlays(false);
        RatingDialog.maybeShow(app, "app_rate_us");
        assertFalse(RatingDialog.isShowing());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        SharedPrefs.putBoolean("common._has_rating", true);
        // With the rated flag stored, even count 8 no longer shows the prompt.
        assertFalse(RatingDialog.showOnCount(app, 8));
    }

    @Test
    public void fiveStarsOpenStoreThenRateRowShares() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first click comes before any rating, so the row brings up the prompt. Five stars
        // then start the store page.
        settings.findViewById(R.id.a32).performClick();
        Intent store = rate(settings, R.id.a50);
        assertEquals("https://play.google.com/store/apps/details?id=emoji.input.freekeyboard", store.getDataString());

        settings.findViewById(R.id.a32).performClick();
        // After rating, the same row starts a chooser whose wrapped EXTRA_INTENT is the send
        // intent.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the string resource followed by a newline.
        assertEquals(settings.getString(R.string.ii) + "\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
