/*
 * One-shot result slot: complete stores the first value and releases any waiters, while
 * awaitResult blocks up to the time limit and returns def on timeout or interrupt.
 */
package net.selvarel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BlockingResult<E> {
    private E value;
    private final Object lock = new Object();
    private final CountDownLatch ready = new CountDownLatch(1);

    public E awaitResult(E def, long msTimeLimit) {
        try {
            if (ready.await(msTimeLimit, TimeUnit.MILLISECONDS)) {
                return value;
            }
        } catch (InterruptedException e) {
        }
        return def;
    }

    public void complete(E v) {
        synchronized (lock) {
            // Later complete calls are ignored.
            if (ready.getCount() > 0) {
                this.value = v;
                ready.countDown();
            }
        }
    }
}
