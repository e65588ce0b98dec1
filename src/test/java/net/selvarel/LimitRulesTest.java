/*
 * Tests the gate pieces alone and then put together. Windows say whether an instant is active and
 * which label groups it. Controllers keep commit counts or commit times per label in
 * SharedPreferences. ConfigFactory.buildRuleSet turns a parsed rule set into one LimitController.
 * Every controller here gets its own key in the shared "rules" file, so no test reads state that
 * another one stored.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the remote config's gates rest on: time windows, counts per window, and rule sets built from config. */
@RunWith(RobolectricTestRunner.class)
public class LimitRulesTest {

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("rules", 0);

    /**
     * Builds a local-time instant in one fixed month. clear() zeroes the seconds and milliseconds,
     * so boundary checks land exactly on the minute: at(1, 18, 0) is exactly the end of the
     * absolute window below.
     */
    static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MAY, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void windowsAreActiveInTheirHoursAndLabelledByTheirStart() throws Exception {
        // The end comes before the start, so the window wraps past midnight. 23:30 on day 1 and
        // 05:00 on day 2 are inside it, and noon is not. The 05:00 instant is labelled with the
        // day the stretch began, not the day it falls on.
        PeriodRangeLimit night = new PeriodRangeLimit("22:00:00", "06:00:00");
        assertTrue(night.isActiveAt(at(1, 23, 30)) && night.isActiveAt(at(2, 5, 0)));
        assertFalse(night.isActiveAt(at(2, 12, 0)));
        assertEquals("2024-05-01", night.labelAt(at(2, 5, 0)));
        // noon is 12:00, not midnight, in both forms
        for (PeriodRangeLimit noon : Arrays.asList(new PeriodRangeLimit("12:00:00", "13:00:00"), new PeriodRangeLimit("43200", "46800"))) {
            // 43200 and 46800 are seconds after midnight, so both constructors must describe the
            // same 12:00 to 13:00 window and answer alike.
            assertTrue(noon.isActiveAt(at(1, 12, 30)));
            assertFalse(noon.isActiveAt(at(1, 0, 30)));
        }
        AbsoluteRangeLimit once = new AbsoluteRangeLimit("2024-05-01 12:00:00", "2024-05-01 18:00:00");
        // The start is inclusive and the end exclusive: 17:59 is inside, 18:00 is not.
        assertTrue(once.isActiveAt(at(1, 12, 30)) && once.isActiveAt(at(1, 17, 59)));
        assertFalse(once.isActiveAt(at(1, 0, 30)) || once.isActiveAt(at(1, 18, 0)));

        // The first active member gives the label. At 13:00 the empty window is skipped and the
        // absolute window answers with its start, though the forever window is active too. At
        // 20:00 only the forever window is left.
        CompositeVariantWindow any = new CompositeVariantWindow(Arrays.<VariantWindow>asList(
                new EmptyVariantWindow(), once, new ForeverRangeLimit()));
        assertEquals("2024-05-01 12:00:00", any.labelAt(at(1, 13, 0)));
        assertEquals("forever", any.labelAt(at(1, 20, 0)));
    }

    @Test
    public void countsAndTimesArePerWindowLabel() throws Exception {
        // A one-element array lets the anonymous window read a label the test changes between
        // calls. A null label makes the window inactive.
        final String[] label = {"day1"};
        VariantWindow window = new VariantWindow() {
            @Override
            public String labelAt(long timestamp) {
                return label[0];
            }

            @Override
            public boolean isActiveAt(long timestamp) {
                return label[0] != null;
            }
        };
        // With a limit of 2, two commits under "day1" use up the count. The label "day2" starts a
        // fresh count. An inactive window denies whatever the count is.
        CountLimitController twice = new CountLimitController(prefs, "count", window, 2);
        for (int i = 0; i < 2; i++) {
            assertTrue(twice.isAllowed());
            twice.commit();
        }
        assertFalse(twice.isAllowed());
        label[0] = "day2";
        assertTrue(twice.isAllowed());
        label[0] = null;
        assertFalse(twice.isAllowed());

        // With a null window and a zero interval, the controller allows before its first commit
        // and denies after it.
        TimeLimitController none = new TimeLimitController(prefs, "time0", null, 0);
        TimeLimitController minute = new TimeLimitController(prefs, "time60", null, 60000);
        assertTrue(none.isAllowed());
        none.commit();
        minute.commit();
        assertFalse(none.isAllowed());
        assertTrue(minute.isAllowed());

        // With "3", only every third isAllowed call answers true (false, false, true). After a
        // commit, the next call is false.
        CountIntervalController third = new CountIntervalController(app, prefs, "interval", "3");
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(third.isAllowed(), third.isAllowed(), third.isAllowed()));
        third.commit();
        assertFalse(third.isAllowed());

        // The composite denies when any member denies. The always-allow member cannot outweigh
        // none, which was committed above.
        assertFalse(new CompositeLimitController(Arrays.<LimitController>asList(new AlwaysAllowController(), none)).isAllowed());

        // Fixes the bucket that GrayController reads from the "gray" preferences, so the outcomes
        // below do not vary between runs. "%50" denies, "%70" allows, the two-part range allows
        // and the single far-off value denies.
        app.getSharedPreferences("gray", 0).edit().putInt("bucket", 40000).commit();
        assertFalse(new GrayController(app, "%50").isAllowed());
        assertTrue(new GrayController(app, "%70").isAllowed());
        assertTrue(new GrayController(app, "2000-01-01|2001-01-01").isAllowed());
        assertFalse(new GrayController(app, "2999-01-01").isAllowed());
    }

    /**
     * The test strings use unquoted keys and single quotes, which org.json's JSONObject parser
     * accepts.
     */
    static AdOccurrenceInfo ruleSet(String json) throws Exception {
        AdOccurrenceInfo info = new AdOccurrenceInfo();
        info.fromJson(new JSONObject(json));
        return info;
    }

    @Test
    public void ruleSetsFromConfigGateTogether() throws Exception {
        // One window of type 3 and two rules: a count limit of 1 and a type-3 rule. The set allows
        // until one commit and then denies, so the commit reaches the count rule.
        LimitController once = ConfigFactory.buildRuleSet(
                ruleSet("{windows:[{type:3}], rules:[{type:1, countLimit:1}, {type:3}]}"), prefs, "once");
        assertTrue(once.isAllowed());
        once.commit();
        assertFalse(once.isAllowed());
        // no rule set lets everything through; an unknown rule or an unreadable window shuts the gate
        assertTrue(ConfigFactory.buildRuleSet(null, prefs, "open").isAllowed());
        assertFalse(ConfigFactory.buildRuleSet(ruleSet("{rules:[{type:99}]}"), prefs, "unknown").isAllowed());
        assertFalse(ConfigFactory.buildRuleSet(
                ruleSet("{windows:[{type:2, start:'soon', end:'later'}], rules:[{type:3}]}"), prefs, "bad").isAllowed());
    }
}
