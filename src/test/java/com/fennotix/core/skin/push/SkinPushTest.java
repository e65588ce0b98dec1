/*
 * Checks the skin push: a skin listed as downloaded but not installed is announced by one
 * notification. Tapping that notification leads through PushSkinReceiver to MainActivity on tab 0.
 * The server's config turns pushes on before SkinPushService is started by hand. The main looper
 * is then idled long enough for the service's delayed work to post.
 */
package com.fennotix.core.skin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.fennotix.ui.activity.MainActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.selvarel.ConfigServer;
import net.selvarel.ViewUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J55: with pushes on in the server's config, a downloaded but not installed skin is pushed; the tap opens the skin tab. */
@RunWith(RobolectricTestRunner.class)
public class SkinPushTest {

    @BeforeClass
    public static void server() throws Exception {
        ConfigServer.start();
    }

    @Test
    public void pushesTheWaitingSkinOnceAndItsTapOpensTheSkinTab() throws Exception {
        // A zero-day interval with these short delays lets the two-minute idle below reach the
        // push.
        ConfigServer.serve(1, "'popupConfig':{'enabled':true,'intervalDays':0,'initialDelay':1000,'pushInterval':60000}");
        Application app = RuntimeEnvironment.getApplication();
        // The package and display-name lists are parallel: entry 0 of each describes the same
        // waiting skin.
        ViewUtil.saveNameList("push_skin_pack", Arrays.asList("com.skin.red"));
        ViewUtil.saveNameList("push_skin_name", Arrays.asList("Red"));
        // Robolectric only records started services, so the service is created and given a start
        // command directly.
        Robolectric.buildService(SkinPushService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification push = null;
        // Only notifications whose tap intent targets PushSkinReceiver are counted; any other
        // notification is ignored.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.contentIntent != null && PushSkinReceiver.class.getName().equals(
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())) {
                // A second matching notification would fail here, so the skin is pushed exactly
                // once.
                assertTrue(push == null);
                push = n;
            }
        }
        // The waiting list is emptied once pushed, which keeps the same skin from being pushed
        // again.
        assertTrue(ViewUtil.parseNameList("push_skin_pack").isEmpty());
        // Sending the PendingIntent only queues the broadcast; idling the looper delivers it to
        // the receiver, which starts the activity.
        push.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing "tab" extra fail instead of reading as tab 0.
        assertEquals(0, next.getIntExtra("tab", -1));
    }
}
