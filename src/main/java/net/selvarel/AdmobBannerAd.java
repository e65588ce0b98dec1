/*
 * Shows one AdMob banner view, either reusing a view that loaded earlier and is detached, or
 * building and loading a new one. Each callback goes to the external listener when it is non-null
 * and otherwise to the app listener, never both, and analytics events are logged along the way.
 * The two boolean flags decide who places the view: only when hasExtLisenter is false and
 * hasAppListener is true does this class put the view into the container itself; otherwise the
 * view is handed out through onReady or onLoaded. A load failure clears the stored view so the
 * next call starts over.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * Wraps a single AdView. The view counts as cached while it exists, is not loading and has no parent.
 */
public class AdmobBannerAd {
    private static final String TAG = AdmobBannerAd.class.getSimpleName();
    /**
     * Null before the first show and after any load failure.
     */
    private AdView adView;
    /**
     * True from loadAd until the first load success or failure callback.
     */
    private boolean loading;

    public AdmobBannerAd() {
    }

    /**
     * Maps a size string from the unit config to a banner size; null and unrecognised strings both
     * fall back to SMART_BANNER, so "300x250_as" gives SIZE_300X250 while "300x250" gives
     * SMART_BANNER.
     */
    private AdSize2 toAdSize(String type) {
        AdSize2 adSize;
        if (type == null) {
            adSize = AdSize2.SMART_BANNER;
        } else if (type.equals("320x50_mb")) {
            adSize = AdSize2.SIZE_320X50;
        } else if (type.equals("468x60_as")) {
            adSize = AdSize2.SIZE_468X60;
        } else if (type.equals("320x100_as")) {
            adSize = AdSize2.SIZE_320X100;
        } else if (type.equals("728x90_as")) {
            adSize = AdSize2.SIZE_728X90;
        } else if (type.equals("300x250_as")) {
            adSize = AdSize2.SIZE_300X250;
        } else if (type.equals("160x600_as")) {
            adSize = AdSize2.SIZE_160X600;
        } else if (type.equals("smart_banner")) {
            adSize = AdSize2.SMART_BANNER;
        } else if (type.equals("fluid")) {
            adSize = AdSize2.FLUID;
        } else if (type.equals("search_v2")) {
            adSize = AdSize2.SEARCH_V2;
        } else {
            adSize = AdSize2.SMART_BANNER;
        }
        return adSize;
    }

    public void showBanner(final Context context, final String adId, final ViewGroup container, final String type,
                           final AdListener appListener, final boolean hasAppListener,
                           final AdListener extListener, final boolean hasExtLisenter) {
        // Cached path: the stored view has already loaded, so listeners get onReady with the
        // existing view instead of onLoaded, and no new request is made.
        if (isCached()) {
            Log.d(TAG, "cached");
            Analytics.getInstance(context).logEvent("admobShowBanner", adId);
            if (extListener != null) {
                extListener.onReady(adView);
            } else if (appListener != null) {
                appListener.onReady(adView);
            }
            // Replaces the listener installed at load time so later click, open and close events
            // report through this call's listeners; each handler checks adView because a failure
            // callback may have cleared it.
            adView.setAdListener(new AdmobAdListener() {
                @Override
                public void onAdClicked() {
                    if (adView != null) {
                        Log.d(TAG, "banner onAdClicked");
                        Analytics.getInstance(context).logEvent("admobShowBanner_click", adId);
                        if (extListener != null) {
                            extListener.onClicked(adView);
                        } else if (appListener != null) {
                            appListener.onClicked(adView);
                        }
                    }
                }

                @Override
                public void onAdClosed() {
                    if (adView != null) {
                        Log.d(TAG, "banner onAdClosed");
                        if (extListener != null) {
                            Log.d(TAG, "banner extAdListener onAdClosed");
                            extListener.onClosed(adView);
                        } else if (appListener != null) {
                            Log.d(TAG, "banner appAdListener onAdClosed");
                            appListener.onClosed(adView);
                        }
                        Analytics.getInstance(context).logEvent(TAG + "admobShowBanner_close", adId);
                    }
                }

                // Clearing the view here makes isCached false and stops the other handlers from
                // reporting.
                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    adView = null;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "banner onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    if (adView != null) {
                        Log.d(TAG, "banner onAdOpened");
                        Analytics.getInstance(context).logEvent("admobShowBanner_show", adId);
                        if (extListener != null) {
                            extListener.onOpened(adView);
                        } else if (appListener != null) {
                            appListener.onOpened(adView);
                        }
                    }
                }
            });
            // The view goes into the container only in app-placed mode and only if the caller gave
            // a container; otherwise the caller receives it through onReady.
            if (false == hasExtLisenter && hasAppListener && adView.getParent() == null) {
                if (container != null) {
                    container.removeAllViews();
                    container.addView(adView);
                    container.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.d(TAG, "showBanner");
            // Builds a fresh view, so any view stored earlier is dropped from this object.
            adView = new AdView(context);
            adView.setAdSize(toAdSize(type));
            adView.setAdUnitId(adId);
            adView.setAdListener(new AdmobAdListener() {
                // On success the app-placed mode needs a detached view and a non-null container;
                // failing either check routes through onAdFailedToLoad, which clears the view and
                // sends onFailed, letting the AdManager flow move to its next unit.
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "banner onAdLoaded");
                    loading = false;
                    // -2: view already attached elsewhere, -4: no container to attach to
                    if (false == hasExtLisenter && hasAppListener && (adView.getParent() != null)) {
                        onAdFailedToLoad(-2);
                    } else if (false == hasExtLisenter && hasAppListener && container == null) {
                        onAdFailedToLoad(-4);
                    } else {
                        Analytics.getInstance(context).logEvent("admobShowBannerLoaded", adId);
                        if (extListener != null) {
                            extListener.onLoaded(adView);
                        } else if (appListener != null) {
                            appListener.onLoaded(adView);
                        }
                        if (false == hasExtLisenter && hasAppListener) {
                            container.removeAllViews();
                            container.addView(adView);
                            container.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAdClicked() {
                    Log.d(TAG, "banner onAdClicked");
                    Analytics.getInstance(context).logEvent("admobShowBannerClicked", adId);
                    if (extListener != null) {
                        extListener.onClicked(adView);
                    } else if (appListener != null) {
                        appListener.onClicked(adView);
                    }
                }

                // Close events on a freshly loaded view are only logged, not forwarded to
                // listeners.
                @Override
                public void onAdClosed() {
                    Log.d(TAG, "banner onAdClosed");
                    Analytics.getInstance(context).logEvent("admobShowBannerClose", adId);
                }

                // Clears both the view and the loading flag so a later showBanner builds a new
                // request; the error code is passed through unchanged as the listener's code.
                @Override
                public void onAdFailedToLoad(int error) {
                    adView = null;
                    loading = false;
                    Log.d(TAG, "banner onAdFailedToLoad : " + error);
                    Analytics.getInstance(context).logEvent("admobShowBannerFailed", adId + ", " + error);
                    if (extListener != null) {
                        extListener.onFailed(error, "msg : " + error);
                    } else if (appListener != null) {
                        appListener.onFailed(error, "msg : " + error);
                    }
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "banner onAdOpened");
                    Analytics.getInstance(context).logEvent("admobShowBannerOpened", adId);
                    if (extListener != null) {
                        extListener.onOpened(adView);
                    } else if (appListener != null) {
                        appListener.onOpened(adView);
                    }
                }
            });
            // The view is stored before loading; the loading flag keeps isCached false while the
            // request is still pending.
            loading = true;
            // A default request with nothing added; the load result arrives later through the
            // listener set above.
            AdRequest adRequest = new AdRequest.AdRequestBuilder().build();
            adView.loadAd(adRequest);
            Analytics.getInstance(context).logEvent("admobShowBanner", adId);
        }
    }

    /**
     * Only a view that exists, has finished loading and is detached can be reused.
     */
    public boolean isCached() {
        return adView != null && !loading && adView.getParent() == null;
    }
}
