/*
 * Task run by AsyncTaskRunner: compute runs off the main thread, and the callbacks run on it.
 */
package net.selvarel;

public interface ExpressionTask<R> {
    void onStart();

    R compute();

    void onResult(R result);
}
