// Stand-in for the crash-report SDK (not served here): logs what it is given, uploads nothing.
package net.selvarel;

import android.content.Context;
import android.util.Log;

public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void init(Context context, String appId, boolean debug) {
        Log.d(TAG, "init " + appId + " debug=" + debug);
    }

    public static void report(Throwable t) {
        Log.e(TAG, "report", t);
    }
}
