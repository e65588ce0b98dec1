/*
 * Loads a com.facebook.ads banner and keeps the last AdView in a field, so that a later call can
 * attach a preloaded banner. showBanner reuses that view when isCached accepts it. Otherwise it
 * builds a new AdView sized by toAdSize, loads it, and attaches it from onAdLoaded. SDK events are
 * logged through Analytics and forwarded to parentListener when it is non-null, otherwise to
 * listener.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class BannerAd {
    private static final String tag = BannerAd.class.getSimpleName();
    /**
     * The current banner view; the loading listener's onError sets it to null, including errors
     * raised from inside onAdLoaded.
     */
    private AdView adView;
    private boolean loaded;

    /**
     * Picks the size mostly by height suffix: "300x250" gives RECTANGLE_HEIGHT_250 and "728x90"
     * gives BANNER_HEIGHT_90, while "300x100" matches no suffix and is parsed into new AdSize(300,
     * 100). The exact "320x50" test runs before the "50" suffix test. Null or unparsable input,
     * such as "abc" where sizes[1] throws, falls back to BANNER_320_50.
     */
    private AdSize toAdSize(String size) {
        AdSize adSize = AdSize.BANNER_320_50;
        if (size == null) adSize = AdSize.BANNER_320_50;
        else if (size.equals("320x50")) adSize = AdSize.BANNER_320_50;
        else if (size.endsWith("250")) adSize = AdSize.RECTANGLE_HEIGHT_250;
        else if (size.endsWith("50")) adSize = AdSize.BANNER_HEIGHT_50;
        else if (size.endsWith("90")) adSize = AdSize.BANNER_HEIGHT_90;
        else {
            try {
                String[] sizes = size.split("x");
                int width = Integer.parseInt(sizes[0]);
                int height = Integer.parseInt(sizes[1]);
                adSize = new AdSize(width, height);
            } catch (Exception ex) {
                adSize = AdSize.BANNER_320_50;
            }
        }
        return adSize;
    }

    public void showBanner(Context context, final String adKey, final ViewGroup adContainer, String adSize, final AdListener listener, final boolean enable, final AdListener parentListener, final boolean isPreload) {
        if (isCached()) {
            Log.d(tag, "cached");
            Analytics.getInstance(context).logEvent(tag + "showBannerAdLoaded", adKey);
            if (parentListener != null) parentListener.onReady(adView);
            else if (listener != null) listener.onReady(adView);
            // Replaces the loading listener so later errors and clicks reach this call's
            // listeners; this listener never changes adView or loaded.
            adView.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(tag, "banner adLoaded");
                }
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(tag, "banner error : " + adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    Analytics.getInstance(context).logEvent(tag + "showBannerFailed", adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    if (parentListener != null) parentListener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                    else if (listener != null) listener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                }
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(tag, "banner adClicked");
                    Analytics.getInstance(context).logEvent(tag + "showBannerClicked", adKey);
                    if (parentListener != null) parentListener.onClicked(ad);
                    else if (listener != null) listener.onClicked(ad);
                }
            });
            Log.d(tag, "preload : " + isPreload + ", autoShow : " + enable + ", banner null : " + (adView.getParent() == null) + ", container null : " + (adContainer != null));
            // The cached view is attached only for a non-preload, enabled call with a container,
            // and only while it has no parent, because a View can have one parent; otherwise
            // onReady has fired but nothing is shown.
            if (!isPreload && enable && adView.getParent() == null && adContainer != null) {
                Log.d(tag, "cache show");
                adContainer.removeAllViews();
                adContainer.addView(adView);
                adContainer.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(tag, "showBanner");
            adView = new AdView(context, adKey, toAdSize(adSize));
            // isCached stays false for this new view until its own onAdLoaded runs.
            loaded = false;
            adView.setAdListener(new AbstractAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    adView = null;
                    Log.e(tag, "banner error : " + adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    Analytics.getInstance(context).logEvent(tag + "showBannerFailed", adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    if (parentListener != null) parentListener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                    else if (listener != null) listener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                }
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(tag, "banner adClicked");
                    Analytics.getInstance(context).logEvent(tag + "showBannerClicked", adKey);
                    if (parentListener != null) parentListener.onClicked(ad);
                    else if (listener != null) listener.onClicked(ad);
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(tag, "banner adLoaded");
                    // Compared by identity, so a callback for a view that has since been replaced
                    // in the field does not mark the new one loaded.
                    if (ad == adView) loaded = true;
                    // Errors -2 and -4 go through onError above, which nulls adView, so the loaded
                    // banner is discarded rather than cached.
                    if (!isPreload && enable && adView.getParent() != null) {
                        onError(ad, new AdError(-2, "ad error: adView had added"));
                    } else if (!isPreload && enable && adContainer == null) {
                        onError(ad, new AdError(-4, "ad error: adContainer is null"));
                    } else {
                        Analytics.getInstance(context).logEvent(tag + "showBannerLoaded", adKey);
                        if (parentListener != null) parentListener.onLoaded(ad);
                        else if (listener != null) listener.onLoaded(ad);
                        // Preload or disabled calls end here with the view loaded and detached,
                        // which is the state isCached accepts.
                        if (!isPreload && enable) {
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            adView.loadAd();
            Analytics.getInstance(context).logEvent(tag + "showBanner", adKey);
        }
    }

    public boolean isCached() {
        // A view already inside a parent is not counted as cached, since reusing it would mean
        // adding it to a second parent; invalidated ads are rejected too.
        if (adView == null || !loaded || adView.getParent() != null || adView.isAdInvalidated()) return false;
        return true;
    }
}
