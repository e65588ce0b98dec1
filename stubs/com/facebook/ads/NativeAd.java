// Stand-in for the Facebook Audience Network's NativeAd (not served here): a load never fills, so
// no asset is ever there.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdError.postNoFill(this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void unregisterView() {
    }

    /**
     * Binds nothing; the library attaches click and impression tracking to the given views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView) {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }
}
