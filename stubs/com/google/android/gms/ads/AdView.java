// Stand-in for Google Mobile Ads' banner AdView (not served here): a load never fills and answers through
// the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import net.selvarel.AdRequest;
import net.selvarel.AdSize2;
import net.selvarel.AdmobAdListener;

public class AdView extends FrameLayout {
    private AdmobAdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdmobAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always answers no-fill here; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest request) {
        final AdmobAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }
}
