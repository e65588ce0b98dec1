// Stand-in for the Facebook Audience Network's InterstitialAd (not served here): a load never fills.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.postNoFill(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Always false; the library's returns true once a loaded ad is shown.
     */
    public boolean show() {
        return false;
    }
}
