/*
 * Checks the keyboard-state monitor's reminder. With the keyboard enabled and default, the started
 * StatusService posts no notification 2015. Once another input method becomes the default and the
 * input-method-changed broadcast arrives, the reminder is posted. The service is found among the
 * services the start-up started and run by hand, as Robolectric only records service starts.
 */
package com.fennotix.msg.service;

import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import net.selvarel.ConfigServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J56: the monitor MainApp starts reminds (notification 2015) once the keyboard is enabled but no longer the default. */
@RunWith(RobolectricTestRunner.class)
public class StateMonitorTest {

    @BeforeClass
    public static void server() throws Exception {
        ConfigServer.start();
    }

    @Test
    public void remindsWhenTheKeyboardStopsBeingTheDefault() throws Exception {
        ConfigServer.serve(1, "'contentConfig':{'listConfig':{'items':true,'sizes':[5],'level':5}}");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        setKeyboard(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Intent started;
        // Services are taken in start order until StatusService appears.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!StatusService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(StatusService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // While this keyboard is the default, no reminder is posted.
        assertNull(shadowOf(notifications).getNotification(2015));

        // Still enabled, but another input method is now the default.
        setKeyboard(true, false);
        // The monitor rechecks only when told; this broadcast is what makes it look again.
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications).getNotification(2015));
    }
}
