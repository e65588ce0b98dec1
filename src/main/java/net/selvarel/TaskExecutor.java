/*
 * Runs work on a named thread pool and reports each task's start, result or error by posting to a
 * Handler, which defaults to the main looper's. Every entry point goes through executeAsync, which
 * submits one wrapper per ApiCall. Delayed and periodic work first passes through a single static
 * scheduler thread shared by all instances, which only submits due tasks to the owning pool. The
 * pool sits behind AutoShutdownExecutor, which shuts it down when the wrapper is finalized.
 */
package net.selvarel;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskExecutor{
    /**
     * Callback target for executeTask, execute2 and execute, so their callbacks run on the main
     * thread.
     */
    final Handler mainHandler;

    final String name;
    final BlockingQueue<Runnable> queue;
    final ExecutorService executor;

    final Logger logger;

    public TaskExecutor(String name) {
        this(name, 1, 1);
    }

    public TaskExecutor(String name, int poolSize) {
        this(name, poolSize, poolSize);
    }

    public TaskExecutor(String name, final int corePoolSize, final int maxPoolSize) {
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.name = name;
        this.queue = new LinkedBlockingQueue<>();
        // keepAlive is 0 and the queue is unbounded. ThreadPoolExecutor adds threads past
        // corePoolSize only when its queue is full, which never happens here, so at most
        // corePoolSize threads run and the rest of the work waits. With TaskExecutor(name), tasks
        // run one at a time in submission order.
        this.executor = new AutoShutdownExecutor(new ThreadPoolExecutor(corePoolSize, maxPoolSize,
                0, TimeUnit.MILLISECONDS, queue, ThreadFactories.newThreadFactory(this.name)));

        logger = LoggerFactory.getLogger(this.name);
    }

    /**
     * The three notify helpers post rather than call, so callbacks run later on the handler's
     * thread. Posts to one handler run in order, so onStart precedes onSuccess or onError for the
     * same call. A null handler or call drops the callback.
     */
    private <T> void notifyCallback(final Handler handler, final ApiCall<T> apiCall){
        if(handler != null && apiCall != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    apiCall.onStart();
                }
            });
        }
    }

    private <T> void notifyResult(final Handler handler, final ApiCall<T> apiCall, final T result){
        if(handler != null && apiCall != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    apiCall.onSuccess(result);
                }
            });
        }
    }

    private <T> void notifyError(final Handler handler, final ApiCall<T> apiCall, final Throwable e){
        if(handler != null && apiCall != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    apiCall.onError(e);
                }
            });
        }
    }

    /**
     * Stops new submissions, while already queued tasks still run. Periodic tasks end on their
     * next tick, and delayed tasks that come due later are rejected and reported via onError on
     * the main handler. Exceptions from shutdown are swallowed.
     */
    public void shutdown(){
        try {
            executor.shutdown();
        }catch (Exception e){
        }
    }

    /**
     * Wraps the runnable as an ApiCall returning null, so it gets the same timing logs and its
     * exceptions go to onException instead of escaping the pool thread.
     */
    public void execute2(final Runnable runnable){
        executeTask(new ApiCall<Object>() {
            @Override
            public Object call() {
                runnable.run();
                return null;
            }
        });
    }

    public void execute(Runnable runnable) { execute2(runnable); }

    public void execute(Runnable runnable, long delayMs) { schedule(runnable, delayMs); }

    /** One timer thread for every executor; it only hands due work over to the pools. */
    private static ScheduledExecutorService timer;

    /**
     * Created on first use under the class lock and kept for every later call.
     */
    private static synchronized ScheduledExecutorService timer() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(ThreadFactories.newThreadFactory("TaskTimer"));
        }
        return timer;
    }

    /** Runs the runnable on this pool after delayMs (at once when it is not positive). */
    public void schedule(final Runnable runnable, long delayMs) {
        // A zero or negative delay skips the timer and submits directly.
        if (delayMs <= 0) {
            execute2(runnable);
            return;
        }
        timer().schedule(new Runnable() {
            @Override
            public void run() {
                execute2(runnable);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs the runnable on this pool after delayMs and then every periodMs. */
    public void scheduleAtFixedRate(final Runnable runnable, long delayMs, long periodMs) {
        // Each tick only submits, so a run that outlasts periodMs does not delay the next one:
        // runs overlap on a multi-thread pool or queue up on a single-thread one. periodMs must be
        // positive, or the scheduler throws IllegalArgumentException.
        timer().scheduleAtFixedRate(periodic(this, runnable, null, null),
                delayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Holds the owner weakly; the periodic task ends once the owner is collected or shut down.
     */
    private static <T> Runnable periodic(TaskExecutor owner, final Runnable runnable,
                                         final ApiCall<T> apiCall, final Handler handler) {
        // The weak reference keeps the static timer's queue from holding this executor reachable;
        // target is a strong local for one tick only.
        final WeakReference<TaskExecutor> ref = new WeakReference<>(owner);
        return new Runnable() {
            @Override
            public void run() {
                TaskExecutor target = ref.get();
                if (target == null || target.executor.isShutdown()) {
                    // An exception from a fixed-rate task suppresses all its later runs, so this
                    // throw is what cancels the schedule.
                    throw new CancellationException();
                }
                if (runnable != null) {
                    target.execute2(runnable);
                } else {
                    target.executeAsync(apiCall, handler);
                }
            }
        };
    }

    /** Periodic form of executeAsync: callbacks go to handler on each run. */
    public <T> void schedule(final ApiCall<T> apiCall, long delayMs, long periodMs, final Handler handler) {
        timer().scheduleAtFixedRate(periodic(this, null, apiCall, handler),
                delayMs, periodMs, TimeUnit.MILLISECONDS);
    }

    public <T> void executeTask(ApiCall<T> apiCall){
        executeAsync(apiCall, this.mainHandler);
    }

    /**
     * These three hooks run on the pool thread around each call and only log; subclasses may
     * override them. used is wall-clock milliseconds.
     */
    public <T> void onPreExecute(ApiCall<T> apiCall){
        logger.trace("PreExecute:" + apiCall.tag);
    }

    public <T> void onPostExecute(ApiCall<T> apiCall, long used){
        logger.info("PostExecute:" + apiCall.tag + " used:" + used + "ms");
    }

    public <T> void onException(ApiCall<T> apiCall, Throwable e){
        logger.warn("Exception:" + apiCall.tag,e);
    }

    /**
     * Any Throwable from call or from the steps after it goes to onException and onError. For
     * example, if onPostExecute throws after a successful call, onError is posted instead of
     * onSuccess. A null apiCall is ignored.
     */
    public <T> void executeAsync(final ApiCall<T> apiCall, final Handler handler){
        if (apiCall != null) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyCallback(handler, apiCall);
                            onPreExecute(apiCall);
                            long time = System.currentTimeMillis();
                            T result = apiCall.call();
                            onPostExecute(apiCall, System.currentTimeMillis() - time);
                            notifyResult(handler, apiCall, result);
                        } catch (Throwable e) {
                            onException(apiCall, e);
                            notifyError(handler, apiCall, e);
                        }
                    }
                });
            }catch (RejectedExecutionException e){
                // A rejection, as after shutdown, reports onError with no onStart before it.
                notifyError(handler, apiCall, e);
            }
        }
    }

    /**
     * Forwards every ExecutorService method to delegate unchanged, submit and invokeAll included,
     * so futures and rejections come from the wrapped pool rather than AbstractExecutorService's
     * own implementations.
     */
    static class DelegatingExecutorService extends AbstractExecutorService{
        private final ExecutorService delegate;

        DelegatingExecutorService(ExecutorService delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return delegate.awaitTermination(timeout, unit);
        }

        @Override
        public void execute(Runnable runnable) {
            delegate.execute(runnable);
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
                throws InterruptedException {
            return delegate.invokeAll(tasks);
        }

        @Override
        public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
                                             TimeUnit unit) throws InterruptedException {
            return delegate.invokeAll(tasks, timeout, unit);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException,
                ExecutionException {
            return  delegate.invokeAny(tasks);
        }

        @Override
        public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            return  delegate.invokeAny(tasks, timeout, unit);
        }

        @Override public boolean isShutdown() {
            return  delegate.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return delegate.isTerminated();
        }

        @Override public void shutdown() {
            delegate.shutdown();
        }

        @Override public List<Runnable> shutdownNow() {
            return delegate.shutdownNow();
        }

        @Override
        public Future<?> submit(Runnable runnable) {
            return delegate.submit(runnable);
        }

        @Override
        public <T> Future<T> submit(Runnable runnable, T result) {
            return delegate.submit(runnable, result);
        }

        @Override
        public <T> Future<T> submit(Callable<T> task) {
            return  delegate.submit(task);
        }
    }

    static class AutoShutdownExecutor extends DelegatingExecutorService{

        AutoShutdownExecutor(ExecutorService delegate) {
            super(delegate);
        }

        /**
         * Finalization timing is up to the GC, so shutdown here can happen late or never. Call
         * shutdown for a prompt stop.
         */
        @Override
        protected void finalize() {
            // Pool threads reference the inner ThreadPoolExecutor, not this wrapper, so the
            // wrapper can become unreachable while the pool lives. Core threads never time out, so
            // this shutdown is what lets them end.
            super.shutdown();
        }
    }
}
