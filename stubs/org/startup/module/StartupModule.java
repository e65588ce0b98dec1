// Stand-in for the start-up SDK module org.startup.module (not served here): logs its start.
package org.startup.module;

import android.content.Context;
import android.util.Log;

public class StartupModule {
    public static void initialize(Context context) {
        Log.d("StartupModule", "initialize");
    }
}
