/*
 * Creates ThreadFactory instances whose threads are daemons, so they never keep the JVM alive.
 * Each factory numbers its threads with its own counter.
 */
package net.selvarel;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadFactories {

    private ThreadFactories() {
    }

    /**
     * The same as the two-argument form, at normal priority.
     */
    public static ThreadFactory newThreadFactory(String name) {
        return newThreadFactory(name, Thread.NORM_PRIORITY);
    }

    /** Daemon threads named "name-1", "name-2", ... at the given priority. */
    public static ThreadFactory newThreadFactory(final String name, final int priority) {
        // Each factory has its own counter starting at 1, so two factories with the same name both
        // produce name-1. incrementAndGet keeps numbers unique within one factory across threads.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                t.setPriority(priority);
                return t;
            }
        };
    }
}
