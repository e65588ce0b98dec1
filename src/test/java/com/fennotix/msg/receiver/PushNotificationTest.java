/*
 * Checks notifications in two ways: what their taps open, and whether PushNotificationManager and
 * PushManager2 let one be shown. Each test first serves a content config through ConfigServer.
 * Taps are sent as PendingIntents or broadcasts and then delivered by idling the main looper. The
 * other tests call shouldShowNotification directly and vary per-item counts, quiet-hour ranges,
 * per-day limits and the stored daily count.
 */
package com.fennotix.msg.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;

import com.fennotix.ui.activity.CommonWebActivity;
import com.fennotix.ui.activity.MainActivity;

import net.selvarel.ConfigServer;
import net.selvarel.LanguageManager;
import net.selvarel.PushManager2;
import net.selvarel.PushNotificationManager;
import net.selvarel.SharedPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J54: a local notification (language offer) and a push message (news) open the screens their receivers name. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void server() throws Exception {
        ConfigServer.start();
    }

    @Test
    public void tapsOpenTheLanguageTabAndTheNewsPage() throws Exception {
        ConfigServer.serve(1, "'contentConfig':{'listConfig':{'items':true,'sizes':[5],'level':5}}");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

        PushManager2.getInstance().showLanguageNotification("Français", "fr_FR", "location");
        // The language offer is looked up under notification id 2022.
        shadowOf(notifications).getNotification(2022).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The tap opens MainActivity on tab 2 and stores the offered locale as the language
        // request tag.
        assertEquals(2, next.getIntExtra("tab", -1));
        assertEquals("fr_FR", LanguageManager.getInstance().getRequestTag());

        // setPackage keeps the broadcast to this app's receivers; the URL travels under
        // "intent_extra_news_url".
        app.sendBroadcast(new Intent("emoji.input.freekeyboard.NEWS_NOTIFICATION").setPackage(app.getPackageName())
                .putExtra("intent_extra_news_url", "https://news.example/today"));
        shadowOf(Looper.getMainLooper()).idle();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        // The receiver passes the URL on under a different key, "news_url".
        assertEquals("https://news.example/today", next.getStringExtra("news_url"));
    }

    @Test
    public void itemCountsMissingItemsAndQuietHoursHoldNotificationsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigServer.serve(1, "'contentConfig':{'listConfig':{'items':true,'sizes':[5],'level':5},'items':{'score':{'count':2}}}");
        PushManager2 push = PushManager2.getInstance();
        // With a count of 2 for "score", the first two checks allow it and the third refuses.
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(push.shouldShowItem("score"), push.shouldShowItem("score"), push.shouldShowItem("score")));
        assertFalse(PushNotificationManager.getInstance().shouldShowNotification(app, 2015, "defaultfk"));
        assertTrue(PushNotificationManager.getInstance().shouldShowNotification(app, 2016, "score"));

        // The keywords give time ranges; "00:00-23:59" spans nearly the whole day, so the current
        // time falls inside and the same notification is refused.
        ConfigServer.serve(2, "'contentConfig':{'listConfig':{'items':true,'sizes':[5],'level':5,'keywords':['00:00-23:59','00:00-00:00']}}");
        assertFalse(PushNotificationManager.getInstance().shouldShowNotification(app, 2016, "score"));

        // two days after the first start the limit of day 2 on (5) applies, not day 0's (0)
        SharedPrefs.putLong("first_start", System.currentTimeMillis() - 2 * 86400000L);
        ConfigServer.serve(3, "'contentConfig':{'listConfig':{'items':true,'sizes':[0,5],'level':5}}");
        assertTrue(PushNotificationManager.getInstance().shouldShowNotification(app, 2016, "score"));
    }

    @Test
    public void theDailyLimitCountsFromTheStoredCountAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The per-day limit here is 2 notifications.
        ConfigServer.serve(1, "'contentConfig':{'listConfig':{'items':true,'sizes':[2],'level':5},'items':{'score':{'count':2}}}");
        assertTrue(PushNotificationManager.getInstance().shouldShowNotification(app, 2016, "score"));

        // a restarted process finds one notification stored for today and counts from 0 in memory
        SharedPrefs.putInt("day_note", 1);
        PushNotificationManager.mDayNoteCount = 0;
        assertTrue(PushNotificationManager.getInstance().shouldShowNotification(app, 2016, "score"));
        assertFalse(PushNotificationManager.getInstance().shouldShowNotification(app, 2016, "score"));
    }
}
