/*
 * Base class for background work. Subclasses implement call(). The success and error hooks forward
 * to onResult and onFailure, so a subclass usually overrides only those two.
 */
package net.selvarel;

import java.util.concurrent.Callable;

/**
 * A unit of background work run by the task executors: call() runs on a worker thread, the
 * callbacks on the executor's handler. onSuccess and onError lead to onResult and onFailure.
 */
public abstract class ApiCall<T> implements Callable<T> {
    public final String tag;

    public ApiCall() {
        this(null);
    }

    public ApiCall(String tag) {
        // Without a tag, the runtime class name is used, so two anonymous subclasses get different
        // tags.
        this.tag = tag == null ? getClass().getName() : tag;
    }

    @Override
    public abstract T call() throws Exception;

    public void onStart() {
    }

    /**
     * An override that does not call super skips onResult.
     */
    public void onSuccess(T result) {
        onResult(result);
    }

    public void onError(Throwable t) {
        onFailure(t);
    }

    public void onResult(T result) {
    }

    public void onFailure(Throwable t) {
    }
}
