// Stand-in for the plugin loader SDK (not served here): there is no plugin, so every load answers onFailed.
package net.selvarel;

import android.content.Context;
import android.util.Log;

public class PluginLoader {
    public interface LoadCallback {
        void onSuccess();

        void onFailed();
    }

    public static void load(Context context, LoadCallback callback) {
        Log.d("PluginLoader", "load: no plugin here");
        if (callback != null) callback.onFailed();
    }
}
