/*
 * Follows the real launch chain. The package manager's launch intent opens an activity whose next
 * start is always SetupActivity. follow then opens each started intent in turn, idles for the
 * splash delay, and reads what came next. Only with the keyboard both enabled and default does the
 * chain pass through the splash to home.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1, J2: the launcher activity that the package manager resolves (its target set by MainApp.onCreate)
 * routes to the setup guide until the keyboard is enabled and default, then through the splash to home.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Opens the activity an intent names, lets its posted work run, and returns what it started next. */
    static Intent follow(Intent intent) throws Exception {
        Activity activity = open(intent);
        // Idling for SPLASH_MILLIS lets the splash's delayed hand-off fire. Activities that start
        // their next screen right away are not changed by the wait.
        shadowOf(Looper.getMainLooper()).idleFor(SplashScreenActivity.SPLASH_MILLIS, TimeUnit.MILLISECONDS);
        // Gives null if nothing was started, and name() would then throw a NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static Intent launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The launcher's target must be SetupActivity each time, whatever the keyboard flags are.
        Intent setup = shadowOf((Activity) open(launcher)).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), name(setup));
        return follow(setup);
    }

    @Test
    public void landsOnGuideUntilKeyboardIsEnabledAndDefault() throws Exception {
        setKeyboard(false, false);
        // Not enabled and not default stops at the guide.
        assertEquals(SetupGuideActivity.class.getName(), name(launch()));
        setKeyboard(true, false);
        // Enabled but not default also stops at the guide.
        assertEquals(SetupGuideActivity.class.getName(), name(launch()));

        setKeyboard(true, true);
        Intent splash = launch();
        assertEquals(SplashScreenActivity.class.getName(), name(splash));
        // The splash, once its delay has run, hands over to MainActivity.
        assertEquals(MainActivity.class.getName(), name(follow(splash)));
    }
}
