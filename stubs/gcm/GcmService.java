// Stand-in for the app's FCM/GCM client start-up (Play services and Firebase Messaging are not usable
// here): registers nothing and logs.
package gcm;

import android.content.Context;
import android.util.Log;

public class GcmService {
    public static void init(Context context) {
        Log.d("GcmService", "init: no push service here, nothing registered");
    }
}
