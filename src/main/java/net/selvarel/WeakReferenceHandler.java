/*
 * A Handler that holds its owner only through a WeakReference, so queued messages do not keep the
 * owner alive. getOwner returns null once the owner has been collected, so callers must check for
 * it.
 */
package net.selvarel;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class	WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> ownerRef;

    public WeakReferenceHandler(T owner){
        this(owner,Looper.myLooper());
    }

    public WeakReferenceHandler(T owner, Looper looper) {
        super(looper);

        // A null owner is rejected, so getOwner returns null only after the owner has been
        // collected.
        if (owner == null) {
            throw new NullPointerException("ownerInstance is null");
        }
        this.ownerRef = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
