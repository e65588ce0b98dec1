/*
 * Builds a TaskExecutor named "Test" with 2 as its second argument. It schedules one delayed task,
 * one immediate task and one fixed-rate task, and waits on latches for them. It then schedules an
 * ApiCall with a main-looper Handler and checks that the result is handed over on the main thread.
 */
package net.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.fennotix.core.dict.ImeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The managers' delayed and daily work (MainApp's common executor) runs on the pool, in time. */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    /**
     * One day in milliseconds, the period of the fixed-rate tasks, so each runs only once during
     * the test.
     */
    private static final long DAY = 86400000L;

    @Test
    public void delayedAndDailyWorkRunsOnThePool() throws Exception {
        TaskExecutor executor = new TaskExecutor("Test", 2);
        // now counts the two immediate runs of tick, and later counts the run of the 500 ms task.
        final CountDownLatch now = new CountDownLatch(2);
        final CountDownLatch later = new CountDownLatch(1);
        final long start = System.currentTimeMillis();
        // ran holds the delayed task's elapsed time and thread name. They are written on a pool
        // thread and read only after later.await, which orders the write before the read.
        final Object[] ran = new Object[2];
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                ran[0] = System.currentTimeMillis() - start;
                ran[1] = Thread.currentThread().getName();
                later.countDown();
            }
        }, 500);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                now.countDown();
            }
        };
        executor.schedule(tick, 0); // LanguageManager.scheduleRefresh
        executor.scheduleAtFixedRate(tick, 0, DAY); // a daily catalogue request runs first at once
        assertTrue(now.await(30, TimeUnit.SECONDS));
        assertTrue(later.await(30, TimeUnit.SECONDS));
        assertTrue((Long) ran[0] >= 500);
        // Pool threads take the executor's name plus "-", which shows the delayed task ran on the
        // pool and not on the caller.
        assertTrue(((String) ran[1]).startsWith("Test-"));

        // UpdateMgr's daily config check hands each result to its handler.
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        executor.schedule(new ApiCall<String>() {
            @Override
            public String call() {
                return "config";
            }

            @Override
            public void onResult(String result) {
                // The result is tagged with whether onResult ran on the main looper, so
                // "configtrue" means the handler delivered it there.
                results.add(result + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }, 0, DAY, new Handler(Looper.getMainLooper()));
        ImeTestSupport.waitFor(() -> !results.isEmpty());
        // singletonList also proves the daily call delivered exactly once within the wait.
        assertEquals(Collections.singletonList("configtrue"), results);
    }
}
