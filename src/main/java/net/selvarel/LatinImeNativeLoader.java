package net.selvarel;

import android.util.Log;

public final class LatinImeNativeLoader {
    private static final String TAG = LatinImeNativeLoader.class.getSimpleName();

    private LatinImeNativeLoader() {
        // This utility class is not publicly instantiable.
    }

    // This method is called to trigger loading of libjni_latinime.so. For performance reasons,
    // do nothing but just make sure that the class is loaded.
    public static void preload() {
        // do nothing.
    }

    static {
        try {
            // A failed load is only logged, so native calls made later can still fail with
            // UnsatisfiedLinkError.
            System.loadLibrary("jni_latinime");
        } catch (final UnsatisfiedLinkError ule) {
            Log.e(TAG, "Could not load native library jni_latinime", ule);
        }
    }
}
