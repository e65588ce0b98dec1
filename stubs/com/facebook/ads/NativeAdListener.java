// Stand-in for the Facebook Audience Network's NativeAdListener (not served here).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
