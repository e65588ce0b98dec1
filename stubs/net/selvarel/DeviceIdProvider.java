// Stand-in for the attribution SDK's stored install-referrer lookup (AppsFlyerProperties.getReferrer-like;
// not served here): the stand-in tracker captures no referrer, so there is none.
package net.selvarel;

import android.content.Context;

public class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    public String getDeviceId(Context context) {
        return null;
    }
}
