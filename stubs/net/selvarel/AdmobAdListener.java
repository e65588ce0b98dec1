// Stand-in for Google Mobile Ads' AdListener (the code's AdmobAdListener; not served here): every callback empty.
package net.selvarel;

public abstract class AdmobAdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
