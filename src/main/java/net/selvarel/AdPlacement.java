/*
 * Holds a key and value pair and resolves it by passing both to the Analytics singleton's decrypt
 * method, returning its result.
 */
package net.selvarel;

import android.content.Context;

public class AdPlacement {
    private String key;
    private String value;

    public AdPlacement(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String resolve(Context context) {
        return Analytics.getInstance(context).decrypt(key, value);
    }
}
