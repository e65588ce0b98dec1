// Stand-in for the attribution SDK (AppsFlyerLib-like; not served here): tracks nothing remote, logs,
// and answers the conversion listener that no conversion data is to be had.
package net.selvarel;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AttributionTracker {
    private static final String TAG = "AttributionTracker";
    private static final AttributionTracker instance = new AttributionTracker();
    private ConversionListener listener;

    public static AttributionTracker getInstance() {
        return instance;
    }

    public void init(String devKey, ConversionListener listener, Context context) {
        this.listener = listener;
        Log.d(TAG, "init");
    }

    public void startTracking(Application app) {
        Log.d(TAG, "startTracking: no attribution service here");
        if (listener != null) listener.onConversionDataFailed("attribution not available");
    }
}
