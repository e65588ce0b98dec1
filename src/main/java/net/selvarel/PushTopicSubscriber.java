/*
 * Sends one analytics event that describes the device, then subscribes the push manager to a topic
 * whose name is produced at run time.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;

public class PushTopicSubscriber {
    private static final String TAG = PushTopicSubscriber.class.getSimpleName();

    /**
     * Reports device identity as "manufacturer__model__release", for example "Acme__X1__13". It
     * then subscribes to a topic.
     */
    public static void initialize(Context context) {
        String initMsg = DeviceInfo.getManufacturer() + "__" + DeviceInfo.getModel() + "__" + DeviceInfo.getOsVersion();
        Log.d(TAG, "initMsg : " + initMsg);
        // This track call is made before the push subscription.
        Analytics.getInstance(context).logEvent("sendTopic", initMsg);

        // Analytics.decrypt turns the stored text and key into the topic name on each call.
        PushManager.getInstance().subscribe(
                Analytics.getInstance(context).decrypt("/msvtSRK/FM=", "disiidii"));
    }
}
