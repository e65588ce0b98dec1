// Stand-in for the plugin's Xapp SDK (not served here); only reached after a plugin loads, which never
// happens here.
package net.selvarel;

import android.app.Application;
import android.util.Log;

public class XappSdk {
    public static void init(Application app) {
        Log.d("XappSdk", "init: no plugin here");
    }
}
