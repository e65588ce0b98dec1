// Stand-in for the FCM topic client (Firebase Messaging needs Play services, not usable here): records
// each subscribed topic locally and logs it.
package net.selvarel;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private final Set<String> topics = new LinkedHashSet<String>();

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void subscribe(String topic) {
        topics.add(topic);
        Log.d("PushManager", "subscribe " + topic + ", topics " + topics);
    }
}
