/*
 * Loads and shows a full-screen interstitial, keeping the last InterstitialAd in a field so that a
 * later call can show an ad loaded with isPreload. showInterstitialAd takes one of two paths. It
 * can reuse a loaded instance found through isCached, swapping in a new listener and showing it at
 * once. Otherwise it creates a new instance, loads it, and shows it from onAdLoaded. Every SDK
 * event is logged through Analytics and forwarded to parentListener when it is non-null, otherwise
 * to listener; callbacks pass the interstitialAd field, not the SDK's Ad argument.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class InterstitialAd2 {
    private static final String tag = InterstitialAd2.class.getSimpleName();
    private InterstitialAd interstitialAd;

    /**
     * Only a non-preload call with enable true ever calls show(); any other call leaves the
     * instance loaded for the next call.
     */
    public void showInterstitialAd(final Context context, final String adKey, final AdListener listener, final boolean enable, final AdListener parentListener, final boolean isPreload) {
        Log.d(tag, "showInterstitialAd");
        if (isCached()) {
            Log.d(tag, "cached");
            Analytics.getInstance(context).logEvent(tag + "showInterstitialAdLoaded", adKey);
            // On the cached path onReady stands in for onLoaded, since no new load takes place.
            if (parentListener != null) parentListener.onReady(interstitialAd);
            else if (listener != null) listener.onReady(interstitialAd);
            // The new listener replaces the one set when the ad was loaded, so display, dismiss
            // and click events reach this call's listeners, not those of the call that preloaded
            // it.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(tag, "inter error: " + adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    Analytics.getInstance(context).logEvent(tag + "showInterstitialAdFailed", adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    // An error reaches the listeners as onFailed with the SDK's code and message;
                    // the field is not cleared, so isCached then rests on the SDK's isAdLoaded
                    // alone.
                    if (parentListener != null) parentListener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                    else if (listener != null) listener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                }
                // Impressions are reported neither to listeners nor to Analytics.
                @Override
                public void onLoggingImpression(Ad ad) {
                }
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d(tag, "inter adDislay");
                    Analytics.getInstance(context).logEvent(tag + "showInterstitialAdOpened", adKey);
                    // The open event is logged even when the field is null; only the forwarding is
                    // skipped.
                    if (interstitialAd != null) {
                        if (parentListener != null) parentListener.onOpened(interstitialAd);
                        else if (listener != null) listener.onOpened(interstitialAd);
                    }
                }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.d(tag, "inter adDismiss");
                    if (parentListener != null) parentListener.onClosed(interstitialAd);
                    else if (listener != null) listener.onClosed(interstitialAd);
                    Analytics.getInstance(context).logEvent(tag + "showInterstitialAdClose", adKey);
                }
                @Override
                public void onAdClicked(Ad ad) {
                    if (interstitialAd != null) {
                        Log.d(tag, "inter adClicked");
                        Analytics.getInstance(context).logEvent(tag + "showInterstitialAdClicked", adKey);
                        if (parentListener != null) parentListener.onClicked(interstitialAd);
                        else if (listener != null) listener.onClicked(interstitialAd);
                    }
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(tag, "inter adLoaded");
                }
            });
            // isCached has just confirmed isAdLoaded, so the ad is shown straight away.
            if (!isPreload && enable) {
                interstitialAd.show();
            }
        } else {
            // Reached when the field is null or holds an ad the SDK does not report loaded; the
            // new instance replaces it.
            interstitialAd = new InterstitialAd(context, adKey);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(tag, "inter error: " + adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    Analytics.getInstance(context).logEvent(tag + "showInterstitialAdFailed", adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    if (parentListener != null) parentListener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                    else if (listener != null) listener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                }
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.d(tag, "inter adDislay");
                    Analytics.getInstance(context).logEvent(tag + "showInterstitialAdOpened", adKey);
                    if (interstitialAd != null) {
                        if (parentListener != null) parentListener.onOpened(interstitialAd);
                        else if (listener != null) listener.onOpened(interstitialAd);
                    }
                }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (interstitialAd != null) {
                        Log.d(tag, "inter adDismiss");
                        if (parentListener != null) parentListener.onClosed(interstitialAd);
                        else if (listener != null) listener.onClosed(interstitialAd);
                        Analytics.getInstance(context).logEvent(tag + "showInterstitialAdClose", adKey);
                    }
                }
                @Override
                public void onAdClicked(Ad ad) {
                    if (interstitialAd != null) {
                        Log.d(tag, "inter adClicked");
                        Analytics.getInstance(context).logEvent(tag + "showInterstitialAdClicked", adKey);
                        if (parentListener != null) parentListener.onClicked(interstitialAd);
                        else if (listener != null) listener.onClicked(interstitialAd);
                    }
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    if (interstitialAd != null) {
                        Log.d(tag, "inter adLoaded");
                        // Same event name as the cached path, so fresh loads and cache hits are
                        // counted under one event.
                        Analytics.getInstance(context).logEvent(tag + "showInterstitialAdLoaded", adKey);
                        if (parentListener != null) parentListener.onLoaded(interstitialAd);
                        else if (listener != null) listener.onLoaded(interstitialAd);
                        // isAdLoaded is checked again right before show(); a preload or disabled
                        // call only reports onLoaded and leaves the ad for isCached.
                        if (!isPreload && enable && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        }
                    }
                }
            });
            interstitialAd.loadAd();
            // Logged when the request is issued, before any load result.
            Analytics.getInstance(context).logEvent(tag + "showInterstitialAd", adKey);
        }
    }

    public boolean isCached() {
        // Rests only on the SDK's isAdLoaded; unlike the banner, there is no parent or
        // invalidation check.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) return false;
        return true;
    }
}
