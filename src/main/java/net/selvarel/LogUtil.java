/*
 * Sets up slf4j logging through logback and offers direct android.util.Log helpers.
 * configureLogback attaches a single logcat appender to the root logger. setRootLevel then changes
 * the root level and the debug flag together, so slf4j debug lines and logDebug switch on and off
 * as one. logInfo and logWarn always write.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging set-up and tag/message logging over android.util.Log. The slf4j loggers of the code go
 * through logback (logback-android) to Android's log, each under its logger's name as the tag.
 */
public final class LogUtil {

    /**
     * volatile, so a change made on one thread is seen by logDebug on any other.
     */
    static volatile boolean debug;
    static volatile String processName = "";

    private LogUtil() {
    }

    /** Sends every slf4j logger's lines to Android's log (logcat). */
    public static void configureLogback(Context context, String process) {
        processName = process == null ? "" : process;
        LoggerContext loggers = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops the context's earlier appenders and logger levels, so call setRootLevel
        // after this method, not before.
        loggers.reset();
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggers);
        // Only the message, because logcat already records the tag and the priority.
        encoder.setPattern("%msg");
        encoder.start();
        LogcatAppender logcat = new LogcatAppender();
        logcat.setContext(loggers);
        logcat.setEncoder(encoder);
        // Both encoder and appender must be started before logging; the encoder goes first because
        // the appender is handed it.
        logcat.start();
        loggers.getLogger(Logger.ROOT_LOGGER_NAME).addAppender(logcat);
        Log.i("LogUtil", "logging for process " + processName + " of " + context.getPackageName());
    }

    /** Debug output on (true) or off (false, info and above only), for slf4j loggers and logDebug. */
    public static void setRootLevel(boolean debugEnabled) {
        debug = debugEnabled;
        LoggerContext loggers = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggers.getLogger(Logger.ROOT_LOGGER_NAME).setLevel(debugEnabled ? Level.DEBUG : Level.INFO);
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
