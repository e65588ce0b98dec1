/*
 * Pairs each dictionary load start with its end through a languageCode|md5 key in a concurrent
 * map, and asks InputStatAgent at each report whether to send through StatUtil.
 */
package net.selvarel;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Typing statistics, kept through StatAgent under the "input" category while InputStatAgent lets
 * this install collect: how long main dictionaries take to load and how much text is committed
 * (counts only, never the text).
 */
public class InputStatHelper {

    static final Map<String, Long> dictionaryLoadStarts = new ConcurrentHashMap<String, Long>();

    public static void recordMainDictionaryLoadStart(String languageCode, String md5) {
        // A second start for the same key overwrites the first, so the time is measured from the
        // latest start.
        dictionaryLoadStarts.put(languageCode + "|" + md5, SystemClock.elapsedRealtime());
    }

    public static void mainDictionaryLoadEnd(String languageCode, String md5) {
        // The start is removed even when not collecting, so the map does not keep it; an end with
        // no recorded start sends nothing.
        final Long start = dictionaryLoadStarts.remove(languageCode + "|" + md5);
        if (start != null && InputStatAgent.getInstance().isCollecting()) {
            StatUtil.send("input", "dict_load_ms", languageCode, SystemClock.elapsedRealtime() - start, md5);
        }
    }

    public static void recordCommit(String text) {
        if (text != null && InputStatAgent.getInstance().isCollecting()) {
            StatUtil.send("input", "commit_count", "", 1L, "");
            // The length counts UTF-16 units: "hello" sends 5, while one emoji outside the basic
            // plane sends 2.
            StatUtil.send("input", "commit_chars", "", (long) text.length(), "");
        }
    }

}
