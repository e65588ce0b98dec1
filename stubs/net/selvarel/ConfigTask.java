// Stand-in for Play services' Task (the code's ConfigTask; not served here): a task that has already
// succeeded; success listeners are answered on the main looper, as Tasks do.
package net.selvarel;

import android.os.Handler;
import android.os.Looper;

public class ConfigTask<T> {
    private final T result;

    ConfigTask(T result) {
        this.result = result;
    }

    public ConfigTask<T> addOnSuccessListener(final SuccessListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    /** A task that succeeded never calls its failure listeners. */
    public ConfigTask<T> addOnFailureListener(FailureListener listener) {
        return this;
    }
}
