/*
 * Drives the home activity through Robolectric. With the keyboard marked enabled and default, home
 * is started on tab 2 through MainActivity.start, and the tab strip is checked against the pager.
 * The menu button then opens the drawer, and the test pumps its slide by hand. rowOpens clicks
 * rows in the drawer header and reads which activity each one started.
 */
package com.fennotix.ui.activity;

import static com.fennotix.ui.activity.AppTests.open;
import static com.fennotix.ui.activity.AppTests.setKeyboard;
import static com.fennotix.ui.activity.AppTests.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.util.concurrent.TimeUnit;

import emoji.input.freekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: home opens on the asked tab, tabs switch pages, the menu button opens the drawer, whose rows open settings and key effects. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Clicks the given header row and returns the class name of the activity home started next.
     * getNextStartedActivity takes that intent off the queue, so each call sees only the start
     * caused by its own click.
     */
    static String rowOpens(MainActivity home, View header, int row) {
        header.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsDrawerAndRows() throws Exception {
        setKeyboard(true, true);
        MainActivity.start(RuntimeEnvironment.getApplication(), 2);
        // started() hands back the intent MainActivity.start issued, and open launches it, so the
        // tab extra 2 reaches the activity.
        MainActivity home = open(started());
        ViewPager pager = home.findViewById(R.id.kc);
        TabLayout tabs = home.findViewById(R.id.kb);
        assertEquals(3, tabs.getTabCount());
        // The pager opens on the index the start call asked for, 2, which is the last of the three
        // tabs.
        assertEquals(2, pager.getCurrentItem());
        tabs.getTabAt(1).select();
        // Selecting tab 1 must move the pager to the same index, which shows that tabs and pages
        // are linked.
        assertEquals(1, pager.getCurrentItem());

        home.findViewById(R.id.ke).performClick();
        // the drawer slides on draw passes (computeScroll), which the host doesn't run by itself
        DrawerLayout layout = home.findViewById(R.id.ka);
        // 40 frames of 20 ms give 800 ms of looper time, each followed by one scroll step, so the
        // slide can finish before isDrawerOpen is checked.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
        NavigationView drawer = home.findViewById(R.id.kf);
        assertTrue(layout.isDrawerOpen(drawer));
        // The rows are looked up in the navigation view's first header view, not in its menu.
        View header = drawer.getHeaderView(0);
        assertEquals(SettingActivity.class.getName(), rowOpens(home, header, R.id.a3y));
        assertEquals(KeyEffectActivity.class.getName(), rowOpens(home, header, R.id.a3z));
    }
}
