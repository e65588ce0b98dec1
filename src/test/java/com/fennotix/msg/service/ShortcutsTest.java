package com.fennotix.msg.service;

import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fennotix.core.search.OtherSearchShortcutActivity;
import com.fennotix.ui.activity.AppTests;
import com.fennotix.ui.activity.SetupActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.selvarel.SearchManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ImeBackend;

/**
 * J5: the keyboard-state monitor that MainApp starts tells ImeStateReceiver, which puts a keyboard
 * shortcut (to SetupActivity) on the launcher; a search shortcut opens its search page in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    /**
     * Collects the target intent of every launcher install-shortcut broadcast sent so far, in send
     * order. Earlier calls' shortcuts are included again.
     */
    static List<Intent> shortcuts(Application app) {
        List<Intent> targets = new ArrayList<Intent>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                targets.add((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
            }
        }
        return targets;
    }

    @BeforeClass
    public static void startServer() throws IOException {
        // The server's address is not kept; only its presence is needed.
        ImeBackend.startOnFreePort();  // its remote config lets the app add the shortcut
    }

    @Test
    public void shortcutsAreAddedAndOpen() {
        // Clears the previous test's cached app state so the start-up runs as in a new process.
        AppTests.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        setKeyboard(true, true);
        // Five seconds of looper time let the app's start-up start the monitor service.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Intent monitor = shadowOf(app).getNextStartedService();
        // Started services are taken in order until the monitor appears; others started at
        // start-up are skipped.
        while (!StatusService.class.getName().equals(monitor.getComponent().getClassName())) {
            monitor = shadowOf(app).getNextStartedService();
        }
        // Robolectric only records the start, so the service is created and started by hand with
        // the recorded intent.
        Robolectric.buildService(StatusService.class, monitor).create().startCommand(0, 1);
        // Idling 25 s gives the monitor time to report the keyboard state and for the shortcut
        // broadcast to follow.
        shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.SECONDS);
        List<Intent> added = shortcuts(app);
        // Exactly one shortcut at this point, the keyboard one, pointing at SetupActivity.
        assertEquals(1, added.size());
        assertEquals(SetupActivity.class.getName(), added.get(0).getComponent().getClassName());

        SearchManager.getInstance().updateSearchByCountry("KR");
        // Index 2 counts the keyboard shortcut at 0, so this is the second shortcut the country
        // update added.
        Intent daum = shortcuts(app).get(2);
        // Opening the shortcut's activity makes it start an ACTION_VIEW intent for its search
        // page.
        Activity search = Robolectric.buildActivity(OtherSearchShortcutActivity.class, daum).setup().get();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.daum.net/", page.getDataString());
    }
}
