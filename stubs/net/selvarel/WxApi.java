// Stand-in for the WeChat SDK's IWXAPI (the code's WxApi; not served here): WeChat is never installed
// here, so registering and sending both answer false.
package net.selvarel;

import android.util.Log;

public class WxApi {
    private static final String TAG = "WxApi";

    public void init() {
    }

    public boolean registerApp(String appId) {
        Log.d(TAG, "registerApp " + appId + ": WeChat is not installed");
        return false;
    }

    public boolean sendReq(WxRequests.SendRequest req) {
        Log.d(TAG, "sendReq " + (req != null ? req.transaction : null) + ": WeChat is not installed");
        return false;
    }
}
