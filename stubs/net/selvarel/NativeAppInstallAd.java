// Stand-in for Google Mobile Ads' formats.NativeAppInstallAd (not served here); never made, see NativeAd2.
package net.selvarel;

public abstract class NativeAppInstallAd extends NativeAd2 {
    public abstract Image getIcon();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
