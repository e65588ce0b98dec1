// Stand-in for Google Mobile Ads' AdLoader and AdLoader.Builder (the code's NativeAdLoader; not served
// here): a load never fills and answers through the ad listener.
package net.selvarel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdLoader {
    private final AdmobAdListener listener;

    NativeAdLoader(AdmobAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always answers no-fill through the ad listener; the real AdLoader fetches an ad and calls
     * the format listener.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public static class NativeAdLoaderBuilder {
        private AdmobAdListener listener;

        public NativeAdLoaderBuilder(Context context, String adUnitId) {
        }

        public NativeAdLoaderBuilder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) {
            return this;
        }

        public NativeAdLoaderBuilder forContentAd(NativeContentAd.OnContentAdLoadedListener l) {
            return this;
        }

        public NativeAdLoaderBuilder withAdListener(AdmobAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeAdLoaderBuilder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(listener);
        }
    }
}
