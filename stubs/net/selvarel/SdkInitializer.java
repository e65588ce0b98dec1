// Stand-in for the Firebase start-up wrapper (FirebaseApp.initializeApp; Firebase is not served here):
// logs, nothing to start.
package net.selvarel;

import android.content.Context;
import android.util.Log;

public class SdkInitializer {
    public static void initialize(Context context) {
        Log.d("SdkInitializer", "initialize: Firebase is not here, nothing started");
    }
}
