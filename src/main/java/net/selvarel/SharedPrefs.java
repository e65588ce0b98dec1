/*
 * Wraps Android SharedPreferences behind static getters and setters, mostly on a single file named
 * "pref" that is opened lazily from the static context. Methods ending in From or In open another
 * named file on each call. init must run before any other call, because every method reads the
 * static context. Writes go through Editor.apply, so the value is visible in memory right away
 * while the disk write happens in the background. Getters without an explicit default fall back to
 * 0, 0L, "" or false.
 */
package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

public class SharedPrefs {
    /**
     * Cached handle that getPrefs fills on first use. It stays null until then.
     */
    static SharedPreferences prefs;
    static final TaskExecutor worker = new TaskExecutor("PrefMgr", 0, 1);
    public static final int[] steps = {0, 1, 2, 4, 8};
    public static Context context;

    private static SharedPreferences getPrefs() {
        if (prefs != null) {
            return prefs;
        } else {
            // Mode 0 is Context.MODE_PRIVATE. This dereferences the static context, so reaching it
            // before init throws a NullPointerException.
            prefs = SharedPrefs.context.getSharedPreferences("pref", 0);
            return prefs;
        }
    }

    public static boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    public static int getInt2(String field) {
        return getPrefs().getInt(field, 0);
    }

    public static int getIntOr(String key, int defaultVal) {
        return getPrefs().getInt(key, defaultVal);
    }

    /**
     * Opens the named file on every call instead of using the cache. The default is returned when
     * the key is absent.
     */
    public static int getIntFrom(String prefKey, String key, int defaultVal) {
        return context.getSharedPreferences(prefKey, 0).getInt(key, defaultVal);
    }

    public static long getLong2(String field) {
        return getPrefs().getLong(field, 0L);
    }

    public static long getLongOr(String key, long defaultVal) {
        return getPrefs().getLong(key, defaultVal);
    }

    public static String getString2(String field) {
        return getPrefs().getString(field, "");
    }

    public static String getString(String field) { return getString2(field); }

    public static String getStringOr(String key, String defaultVal) {
        return getPrefs().getString(key, defaultVal);
    }

    public static String getStringFrom(String prefKey, String key, String defaultVal) {
        return context.getSharedPreferences(prefKey, 0).getString(key, defaultVal);
    }

    /**
     * Stores the context first, then queues the seeding task. Getters called right after init can
     * therefore run before app.origin_channel is written.
     */
    public static void init(final Context ctx) {
        // Seeds the origin channel on the worker thread if it is not stored yet
        context = ctx;
        worker.execute2(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = getPrefs();
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    // Writes the default only when the key is absent, so a value set earlier
                    // survives repeated init calls.
                    if (!pref.contains("app.origin_channel")) {
                        editor.putString("app.origin_channel", "skey");
                    }

                    editor.apply();
                }
            }
        });
    }

    public static void putInt(String field, int val) {
        // apply returns immediately without reporting failure. A reader that calls right after
        // sees the new value from the in-memory map.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(field, val);
        editor.apply();
    }

    public static void putLong(String field, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(field, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putIntIn(final String prefKey, final String key, int val) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefKey, 0).edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static void putStringIn(final String prefKey, final String key, String val) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefKey, 0).edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void putBooleanIn(final String prefKey, final String key, boolean val) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(prefKey, 0).edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public static void putBoolean(String field, boolean val) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(field, val);
        editor.apply();
    }

    /**
     * Applies all pairs in one commit through a single apply. Null pairs and pairs with a null key
     * are skipped, and a null value removes the key, as Editor.putString defines.
     */
    public static void putAll(Pair<String, String>... keyPairs) {
        SharedPreferences.Editor editor = getPrefs().edit();
        for (Pair<String, String> pair : keyPairs) {
            if (pair != null) {
                String key = pair.first;
                String value = pair.second;
                if (key != null) {
                    editor.putString(key, value);
                }
            }
        }
        editor.apply();
    }

    /**
     * Removes every listed key in one apply. Keys that are not present are simply ignored by the
     * editor.
     */
    public static void removeAll(String... keys) {
        SharedPreferences.Editor editor = getPrefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static boolean getBoolean2(String field) {
        return getPrefs().getBoolean(field, false);
    }

    public static boolean getBoolean(String field) { return getBoolean2(field); }

    public static boolean hasKeyIn(String prefKey, String key) {
        return context.getSharedPreferences(prefKey, 0).contains(key);
    }

    public static boolean getBooleanFrom(final String prefKey, final String key, boolean defaultVal) {
        return context.getSharedPreferences(prefKey, 0).getBoolean(key, defaultVal);
    }

    public static boolean getBooleanOr(String field, boolean defaultVal) {
        return getPrefs().getBoolean(field, defaultVal);
    }
}
