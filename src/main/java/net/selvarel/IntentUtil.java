/*
 * Reads a string extra from an Intent, returning null instead of throwing on any failure.
 */
package net.selvarel;

import android.content.Intent;

public final class IntentUtil {

    public static final String getStringExtraSafe(Intent i, String key) {
        String ret = null;

        try { ret = i.getStringExtra(key);}
        catch (Exception e) { }

        return ret;
    }
}
