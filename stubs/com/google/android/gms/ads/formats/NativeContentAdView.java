// Stand-in for Google Mobile Ads' formats.NativeContentAdView (not served here).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.selvarel.NativeAd2;

public class NativeContentAdView extends FrameLayout {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(View view) {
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
