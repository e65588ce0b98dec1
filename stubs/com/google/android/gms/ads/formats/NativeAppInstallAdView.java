// Stand-in for Google Mobile Ads' formats.NativeAppInstallAdView (not served here): a plain frame; the
// stand-in never fills, so no ad is ever bound to it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.selvarel.NativeAd2;

public class NativeAppInstallAdView extends FrameLayout {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void setCallToActionView(View view) {
    }

    /**
     * Ignored here; the real view registers the ad to track clicks.
     */
    public void setNativeAd(NativeAd2 ad) {
    }
}
