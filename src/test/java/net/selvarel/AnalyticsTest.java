/*
 * Checks analytics three ways: log lines under the FirebaseAnalytics and TCAgent tags, a screen's
 * visible time as stored in StatAgent's preferences, and the sampling share set through
 * GrayConfig. The screen time is measured as a difference from the stored value, so earlier tests
 * in the same JVM do not disturb it. The gray share is reset at the end so the singleton does not
 * carry it into later tests.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennotix.ui.activity.FeedbackActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** J57: the start's events reach the Firebase and TalkingData stand-ins through Analytics; a screen's time reaches StatAgent. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    static boolean logged(String tag, String text) {
        // Scans every item for the tag and matches by substring, so text around the event name is
        // allowed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachTheStandInsAndStatAgent() {
        // Nothing here sends these events; they must already have been logged while the app
        // started.
        assertTrue(logged("FirebaseAnalytics", "logEvent sendTopic"));
        assertTrue(logged("TCAgent", "onEvent sendTopic"));

        String page = "page|" + FeedbackActivity.class.getName();
        long before = StatAgent.getInstance().prefs.getLong(page, 0);
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // Robolectric's clock advances by exactly three seconds, so the stored time must grow by
        // 3000 up to 3999 ms once the screen stops.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        screen.pause().stop();
        long shown = StatAgent.getInstance().prefs.getLong(page, 0) - before;
        assertTrue(shown >= 3000 && shown < 4000);

        // sampled events follow the config's stat gray share; unsampled ones are always kept
        StatAgent.getInstance().updateGrayControllers(gray("%0"));
        // With a share of %0 the sampled event is dropped and its key t|sampled| stays 0, while
        // the unsampled one counts, giving 1.
        StatUtil.sendFull("t", "sampled", "", 1L, "", "");
        StatUtil.send("t", "unsampled", "", 1L, "");
        assertEquals(0L, StatAgent.getInstance().prefs.getLong("t|sampled|", 0));
        assertEquals(1L, StatAgent.getInstance().prefs.getLong("t|unsampled|", 0));
        // Sets a config without a share so %0 does not stay in StatAgent for other tests.
        StatAgent.getInstance().updateGrayControllers(gray(null));
    }

    static GrayConfig gray(String share) {
        GrayConfig config = new GrayConfig();
        config.statGray = share;
        return config;
    }
}
