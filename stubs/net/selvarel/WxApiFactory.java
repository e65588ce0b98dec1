// Stand-in for the WeChat SDK's WXAPIFactory (the code's WxApiFactory; not served here).
package net.selvarel;

import android.content.Context;

public class WxApiFactory {
    public static WxApi createApi(Context context, String appId, boolean checkSignature) {
        return new WxApi();
    }
}
