/*
 * Static helpers shared by the app-level tests. They reset process-wide caches between tests, keep
 * the Facebook SDK off the network and fake the system's input-method state. They also turn a
 * started intent into a live activity and poll conditions while background work posts back to the
 * main looper. started() and open() are used together: the first takes the next recorded activity
 * intent, the second builds and shows it.
 */
package com.fennotix.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.facebook.FacebookSdk;
import com.fennotix.core.dict.LatinIME;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.selvarel.DeviceProfile;
import net.selvarel.NoteMgr;
import net.selvarel.RatingDialog;
import net.selvarel.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers for the app screens. */
public final class AppTests {

    /**
     * The host runs every test in one process, so the app's static caches of the previous test's
     * application (its preferences, settings, notes and rating prompt) are dropped, as a new process would have them.
     */
    public static void freshApp() {
        // ReflectionHelpers fails when a named field does not exist, so renaming one of these
        // statics breaks every test that calls this.
        ReflectionHelpers.setStaticField(SharedPrefs.class, "prefs", null);
        ReflectionHelpers.setStaticField(DeviceProfile.class, "instance", null);
        ReflectionHelpers.setStaticField(NoteMgr.class, "instance", null);
        ReflectionHelpers.setStaticField(RatingDialog.class, "currentView", null);
    }

    /**
     * Call before the app first shares (ShareManager initializes the Facebook SDK): no work the SDK
     * queues runs (its graph.facebook.com settings fetch) and it logs no app events, so no outside host is reached.
     */
    public static void facebookOffline() {
        // The executor drops every task it is given, so nothing the SDK schedules ever runs.
        FacebookSdk.setExecutor(command -> { });
        FacebookSdk.setAutoLogAppEventsEnabled(false);
    }

    /** Makes this app's keyboard installed, and enabled and/or default, as the system reports it. */
    public static void setKeyboard(boolean enabled, boolean isDefault) {
        Context ctx = RuntimeEnvironment.getApplication();
        // getId() of this InputMethodInfo is the value the default-input-method setting is
        // compared with.
        InputMethodInfo info = new InputMethodInfo(ctx.getPackageName(), LatinIME.class.getName(), "keyboard", null);
        List<InputMethodInfo> list = Collections.singletonList(info);
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(list);
        // Not enabled means an empty enabled list while the keyboard still counts as installed.
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? list : Collections.<InputMethodInfo>emptyList());
        // When not the default, another id is stored so this keyboard is not reported as the
        // default.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? info.getId() : "com.other/.Ime");
    }

    /** Creates and shows the activity an intent names, as the system would start it. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The cast is unchecked: a class that is not a T only fails where the caller uses the
        // result.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling runs the work the activity posted during setup before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity the application (or any context) started last. */
    public static Intent started() {
        // Each call takes the next recorded start, so a second call returns a later activity or
        // null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (background work posts back to it), for up to 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1500 rounds of 20 ms, 30 s in all: the sleep lets background threads run and the
        // idle advances the looper to run what they posted.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more so a timeout fails here rather than going unnoticed.
        assertTrue(condition.call());
    }
}
