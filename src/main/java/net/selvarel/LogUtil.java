package net.selvarel;

import android.content.Context;
import android.util.Log;

/**
 * Logging set-up and tag/message logging over android.util.Log. The slf4j loggers of the code go
 * through whatever slf4j binding the build has; there is no logback here, so "configuring" it
 * only records the process and the level.
 */
public final class LogUtil {

    static volatile boolean debug;
    static volatile String processName = "";

    private LogUtil() {
    }

    public static void configureLogback(Context context, String process) {
        processName = process == null ? "" : process;
        Log.i("LogUtil", "logging for process " + processName + " of " + context.getPackageName());
    }

    /** Debug output on (true) or off (false, info and above only). */
    public static void setRootLevel(boolean debugEnabled) {
        debug = debugEnabled;
    }

    public static void logDebug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
