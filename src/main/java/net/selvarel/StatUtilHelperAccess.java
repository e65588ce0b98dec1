/*
 * Returns AndroidUtils' Android id for a context; the private constructor leaves only the static
 * call.
 */
package net.selvarel;

import android.content.Context;

/**
 * The device id sent with statistics-style requests (daily data).
 */
public final class StatUtilHelperAccess {
    private StatUtilHelperAccess() {
    }

    public static String get(Context context) {
        return AndroidUtils.getAndroidId(context);
    }
}
