// Stand-in for the start-up SDK module org.bootstrap.module (not served here): logs its start.
package org.bootstrap.module;

import android.content.Context;
import android.util.Log;

public class BootstrapModule {
    public static void initialize(Context context) {
        Log.d("BootstrapModule", "initialize");
    }
}
