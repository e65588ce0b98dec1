/*
 * loadImage builds the package on the shared background executor and turns it into an
 * AnimationDrawable there. Only the delivery of the result is posted to the main thread.
 */
package net.selvarel;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads a composed animation package (see AnimationComposePackage) off the main thread and hands
 * the resulting AnimationDrawable to the callback on the main thread. A package that cannot be
 * read gives no callback.
 */
public final class AnimationPackageLoader {
    public interface Callback<T> {
        void onLoaded(T result);
    }

    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AnimationPackageLoader() {
    }

    public static void loadImage(final int animId, final String id, final Uri uri, final String dir,
                                 final Bitmap[] blocks, final Callback<AnimationDrawable> callback) {
        AsyncTaskRunner.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AnimationComposePackage pkg = AnimationComposePackage.tryCreate(animId, id, uri, dir);
                // With a null callback the package is never turned into a drawable, since nobody
                // would receive it.
                if (pkg == null || callback == null) {
                    return;
                }
                // Built from the given bitmap blocks on the worker thread, keeping the decoding
                // off the UI thread.
                final AnimationDrawable drawable = pkg.createAnimationDrawable(blocks);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(drawable);
                    }
                });
            }
        });
    }
}
