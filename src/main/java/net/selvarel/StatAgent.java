/*
 * Counts app events and page durations in a private preferences file, with one running total per
 * key. Every write goes through the synchronized record(), which reads the stored total, adds the
 * value and applies the sum, so concurrent calls on the single instance do not lose counts. The
 * sampler decides on each call whether a sampled event is written. updateGrayControllers replaces
 * the sampler when a config arrives.
 */
package net.selvarel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.fennotix.MainApp;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's own statistics agent. Nothing leaves the device: each event is logged and its count
 * (the sum of its cel values) is kept in the "stat_agent" preferences under
 * "primary|secondary|action"; page time is kept the same way under "page|name" in milliseconds.
 * Sampled events are kept only while the gray controller from the remote config lets this install
 * in; the NoSample variants are always kept.
 */
public class StatAgent {

    static final Logger LOG = LoggerFactory.getLogger("StatAgent");

    /**
     * Created on the first getInstance call, from the application object in MainApp, so it
     * outlives any activity.
     */
    private static StatAgent instance;

    final SharedPreferences prefs;
    /**
     * Maps a page name to its start time in elapsedRealtime milliseconds, a clock that keeps
     * counting in deep sleep and ignores wall-clock changes.
     */
    final Map<String, Long> pageStarts = new HashMap<String, Long>();
    /**
     * Allows everything until a config with a stat gray setting arrives.
     */
    LimitController sampler = new AlwaysAllowController();

    public static synchronized StatAgent getInstance() {
        if (instance == null) {
            instance = new StatAgent(MainApp.getInstance());
        }
        return instance;
    }

    StatAgent(Context context) {
        prefs = context.getSharedPreferences("stat_agent", Context.MODE_PRIVATE);
    }

    public boolean getBooleanPref(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Writes the value every time, replacing whatever is stored under the key.
     */
    public void setDefaultBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Sampled events follow the config's stat gray setting; without one everything is kept.
     */
    public void updateGrayControllers(GrayConfig config) {
        try {
            sampler = StringUtils2.isEmpty(config.getStatGray()) ? new AlwaysAllowController()
                    : new GrayController(MainApp.getInstance(), config.getStatGray());
        } catch (Exception e) {
            LOG.warn("updateGrayControllers: ", e);
        }
    }

    public synchronized void onPageBegin(String page) {
        // A second begin for the same page before its end replaces the start time.
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public synchronized void onPageEnd(String page) {
        // An end with no matching begin records nothing. Because the start is removed here, a
        // repeated end is also ignored.
        final Long start = pageStarts.remove(page);
        if (start != null) {
            record("page|" + page, SystemClock.elapsedRealtime() - start, null);
        }
    }

    public void reportActivityStart(Activity activity) {
        // Keyed by class name, so two live instances of the same activity share one start slot.
        onPageBegin(activity.getClass().getName());
    }

    public void onActivityStop(Activity activity) {
        onPageEnd(activity.getClass().getName());
    }

    public void reportEvent(String primary, String secondary, String action, Long cel, String label, String extra) {
        if (sampler.isAllowed()) {
            // String joining turns a null label or extra into "null" in the log text. The count is
            // not affected.
            record(key(primary, secondary, action), cel, label + " " + extra);
        }
    }

    public void reportEventNoSample(String primary, String secondary, String action, Long cel, String label) {
        record(key(primary, secondary, action), cel, label);
    }

    public void reportEventNoSampleExtra(String primary, String secondary, String action, Long cel, String label, String extra) {
        record(key(primary, secondary, action), cel, label + " " + extra);
    }

    public void reportEventWithExtra(String primary, String secondary, String action, Long cel, String label) {
        reportEvent(primary, secondary, action, cel, label, "");
    }

    public void reportSimpleEvent(String primary, String secondary, String action, Long cel) {
        reportEvent(primary, secondary, action, cel, "", "");
    }

    /**
     * Marked events are counted once per day at most.
     */
    public void reportMarkedEvent(String primary, String secondary, String action, Long cel, String label) {
        final String markKey = "mark|" + key(primary, secondary, action);
        final String today = DateUtil.formatDate(System.currentTimeMillis());
        // The mark is stored in the same preferences, so the once-a-day limit holds across
        // restarts. The day changes when DateUtil's string for the current time differs from the
        // stored one.
        if (!today.equals(prefs.getString(markKey, null))) {
            prefs.edit().putString(markKey, today).apply();
            record(key(primary, secondary, action), cel, label);
        }
    }

    public void reportThirdPartyEvent(String primary, String secondary, String action, Long cel, String extra) {
        reportEvent(primary, secondary, action, cel, "", extra);
    }

    static String key(String primary, String secondary, String action) {
        return primary + "|" + secondary + "|" + action;
    }

    synchronized void record(String key, Long value, String detail) {
        // A null value counts as 1. Example: two reportSimpleEvent("kb", "key", "tap", null) calls
        // leave 2 under "kb|key|tap"; a cel of 250 adds 250.
        final long add = value != null ? value : 1;
        prefs.edit().putLong(key, prefs.getLong(key, 0) + add).apply();
        LOG.debug("event " + key + " +" + add + (detail != null ? " " + detail : ""));
    }

}
