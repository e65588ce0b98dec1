// Stand-in for Google Mobile Ads' InterstitialAd (the code's InterstitialAdUnit; not served here): a load
// never fills.
package net.selvarel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdUnit {
    private AdmobAdListener listener;

    public InterstitialAdUnit(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdmobAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always answers no-fill; the real InterstitialAd fetches an ad.
     */
    public void loadAd(AdRequest request) {
        final AdmobAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
