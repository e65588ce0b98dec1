// Stand-in for Google Mobile Ads' formats.NativeContentAd (not served here); never made, see NativeAd2.
package net.selvarel;

public abstract class NativeContentAd extends NativeAd2 {
    public abstract Image getLogo();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
