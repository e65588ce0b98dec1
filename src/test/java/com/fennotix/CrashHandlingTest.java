package com.fennotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.selvarel.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.LoggerFactory;

/** J58: MainApp's crash handler ends the process only for the main thread; its logging (its own and the code's slf4j loggers) drops debug lines. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlingTest {

    @Test
    public void workerCrashLeavesTheAppRunningAndDebugLogsAreOff() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(MainApp.class, handler.getClass().getEnclosingClass());
        // the process is ended only for the thread that built the app (not called for it here: it would end the JVM)
        assertTrue(app.isMainThread(Thread.currentThread()));
        Thread worker = new Thread("worker");
        assertFalse(app.isMainThread(worker));
        handler.uncaughtException(worker, new IllegalStateException("worker crash"));

        ShadowLog.clear();
        LogUtil.logDebug("CrashHandlingTest", "hidden");
        LogUtil.logInfo("CrashHandlingTest", "shown");
        // the code's slf4j loggers reach Android's log through logback, info and above
        LoggerFactory.getLogger("CrashHandlingTest").debug("hidden");
        LoggerFactory.getLogger("CrashHandlingTest").warn("warned");
        assertEquals(2, ShadowLog.getLogsForTag("CrashHandlingTest").size());
        assertEquals("shown", ShadowLog.getLogsForTag("CrashHandlingTest").get(0).msg);
        assertEquals("warned", ShadowLog.getLogsForTag("CrashHandlingTest").get(1).msg);
    }
}
