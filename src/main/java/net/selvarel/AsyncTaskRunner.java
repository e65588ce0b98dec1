/*
 * Runs ExpressionTask work off the main thread and delivers its callbacks on the main thread. Each
 * task is wrapped in a TaskRunnable that runs on the shared EXECUTOR pool, or on a fresh thread
 * for MAX_PRIORITY requests. The runnable posts onStart to the main Handler, runs compute on the
 * worker, then posts onResult with the value. Because both posts go to the same Handler in order,
 * onStart runs before onResult, though compute does not wait for onStart.
 */
package net.selvarel;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskRunner {
    private final static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private final static int MAX_POOL_SIZE = Math.max(CPU_COUNT + 2, 5);

    private final static LinkedBlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<>();

    /**
     * Drops rejected tasks without notice, so neither onStart nor onResult is ever posted for
     * them.
     */
    private static final RejectedExecutionHandler DISCARD_HANDLER = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        }
    };

    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
            CPU_COUNT,
            MAX_POOL_SIZE,
            50, TimeUnit.MILLISECONDS,
            TASK_QUEUE,
            DISCARD_HANDLER);

    public AsyncTaskRunner() {
    }

    public <R> void execute(ExpressionTask<R> expressionTask) {
        EXECUTOR.execute(new TaskRunnable(expressionTask));
    }

    /**
     * MAX_PRIORITY gets a dedicated thread that skips the pool queue, and any other value uses the
     * pool. Either way, run lowers the thread to background priority.
     */
    public <R> void executeWithMode(ExpressionTask<R> expressionTask, int priority) {
        if (priority == Thread.MAX_PRIORITY) {
            new Thread(new TaskRunnable(expressionTask)).start();
        } else {
            execute(expressionTask);
        }
    }

    public static class TaskRunnable<Result> implements Runnable {
        private final ExpressionTask<Result> task;

        TaskRunnable(ExpressionTask<Result> task) {
            this.task = task;
        }

        @Override
        public final void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    task.onStart();
                }
            });
            // If compute throws, no result is posted and onResult never runs.
            Result ret = task.compute();
            MAIN_HANDLER.post(new ResultRunnable(ret));
        }

        class ResultRunnable implements Runnable {
            private final Result ret;

            private ResultRunnable(Result ret) {
                this.ret = ret;
            }

            @Override
            public void run() {
                task.onResult(ret);
            }
        }
    }
}
