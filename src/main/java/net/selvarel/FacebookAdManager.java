/*
 * showAd picks the format from the config's count and uses the config name as the ad key. Each
 * show method then reuses the stored wrapper for that key only while isCached() is true, and
 * otherwise stores a new one, so each format holds at most one wrapper per key. hasAd and
 * hasInterstitialAd only see wrappers a show call has stored, and every show call is also logged
 * to Analytics with its key.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that keeps one ad wrapper per ad key for each ad format, so a loaded ad can be reused
 * by a later show call. The maps are plain HashMaps with no locking, so callers are expected to
 * stay on one thread.
 */
public class FacebookAdManager {
    private static FacebookAdManager instance;
    /**
     * Ad key to wrapper, one map per format; entries are replaced but never removed here, so a key
     * stays mapped for the life of the singleton.
     */
    private Map<String, BannerAd> bannerAds = new HashMap<>();
    private Map<String, NativeAd3> nativeAds = new HashMap<>();
    private Map<String, InterstitialAd2> interstitialAds = new HashMap<>();
    private Context appContext;

    private FacebookAdManager(Context context) {
        // The application context is kept rather than the caller's context, so the long-lived
        // singleton does not hold on to an Activity.
        this.appContext = context.getApplicationContext();
    }

    public static FacebookAdManager getInstance(Context context) {
        // Lazy creation with no synchronization; the context passed on later calls is ignored once
        // the instance exists.
        if (instance == null) instance = new FacebookAdManager(context);
        return instance;
    }

    private void showBanner(String adKey, ViewGroup adContainer, String adSize, AdListener listener, boolean enable, AdListener parentListener, boolean isPreload) {
        Log.d("FacebookAd", "showBanner");
        BannerAd facebookBanner = null;
        // A key mapped to null leaves facebookBanner null, which the next check handles like a
        // missing key.
        if(bannerAds.containsKey(adKey)) facebookBanner = bannerAds.get(adKey);
        // A wrapper is replaced when it has nothing usable (not loaded, or already attached or
        // invalidated); reusing it is what lets a preloaded ad show without a second network load.
        if (facebookBanner == null || !facebookBanner.isCached()) {
            facebookBanner = new BannerAd();
            // The replaced wrapper, if any, is no longer reachable through this map.
            bannerAds.put(adKey, facebookBanner);
        }
        // The wrapper either shows its cached ad or starts a fresh load, depending on its own
        // isCached().
        facebookBanner.showBanner(appContext, adKey, adContainer, adSize, listener, enable, parentListener, isPreload);
        // Logged on every call, reused or not, under the event name FacebookAdshowBanner, since
        // the two parts join with no separator.
        Analytics.getInstance(appContext).logEvent("FacebookAd" + "showBanner", adKey);
    }

    private void showNativeAd(String adKey, ViewGroup adContainer, AdListener listener, boolean enable, AdListener parentListener, boolean isPreload) {
        Log.d("FacebookAd", "showNativeAd");
        NativeAd3 nativeAd = null;
        if(nativeAds.containsKey(adKey)) nativeAd = nativeAds.get(adKey);
        // Same reuse rule as banners: a native wrapper that is not cached is replaced by a new
        // NativeAd3.
        if (nativeAd == null || !nativeAd.isCached()) {
            nativeAd = new NativeAd3();
            nativeAds.put(adKey, nativeAd);
        }
        nativeAd.showNativeAd(appContext, adKey, adContainer, listener, enable, parentListener, isPreload);
        // Event name FacebookAdshowNativeAd, logged on every call.
        Analytics.getInstance(appContext).logEvent("FacebookAd" + "showNativeAd", adKey);
    }

    private void showInterstitialAd(String adKey, AdListener listener, boolean enable, AdListener parentListener, boolean isPreload) {
        Log.d("FacebookAd", "showInterstitialAd");
        InterstitialAd2 interstitialAd = null;
        if(interstitialAds.containsKey(adKey)) interstitialAd = interstitialAds.get(adKey);
        if (interstitialAd == null || !interstitialAd.isCached()) {
            interstitialAd = new InterstitialAd2();
            interstitialAds.put(adKey, interstitialAd);
        }
        // Unlike the other formats, no container is passed; only the key, listeners and flags.
        interstitialAd.showInterstitialAd(appContext, adKey, listener, enable, parentListener, isPreload);
        Analytics.getInstance(appContext).logEvent("FacebookAd" + "showInterstitialAd", adKey);
    }

    private boolean hasBanner(String adKey) {
        // A null key, a null map or an absent key each give false before any lookup of the value.
        if (adKey == null) return false;
        if (bannerAds == null) return false;
        if (!bannerAds.containsKey(adKey)) return false;
        // True only when the stored wrapper holds a ready ad; a key that is present but not loaded
        // counts as no ad.
        if (bannerAds.get(adKey) != null && bannerAds.get(adKey).isCached()) return true;
        return false;
    }

    private boolean hasNativeAd(String adKey) {
        if (adKey == null) return false;
        if (nativeAds == null) return false;
        if (!nativeAds.containsKey(adKey)) return false;
        if (nativeAds.get(adKey) != null && nativeAds.get(adKey).isCached()) return true;
        return false;
    }

    /**
     * The only per-format check that is public; it follows the same rules as hasBanner.
     */
    public boolean hasInterstitialAd(String adKey) {
        if (adKey == null) return false;
        if (interstitialAds == null) return false;
        if (!interstitialAds.containsKey(adKey)) return false;
        if (interstitialAds.get(adKey) != null && interstitialAds.get(adKey).isCached()) return true;
        return false;
    }

    /**
     * Returns nothing about the outcome; whether an ad shows is left to the wrapper and the
     * listeners passed on.
     */
    public void showAd(AdUnitConfig adConfig, AdManager.ShowOptions options, AdListener parentListener, boolean isPreload) {
        Log.d("FacebookAd", "showAd");
        // options is not null-checked, so a non-null config with a null options throws here.
        if (adConfig == null) return;
        // 1: banner, 2: interstitial, 3: native
        switch (adConfig.getCount()) {
        case 1:
            // The config name is the ad key, and its URL field is passed as the banner size
            // string.
            showBanner(adConfig.getName(), options.getContainer(), adConfig.getUrl(), options.getListener(), adConfig.isEnabled(), parentListener, isPreload);
            break;
        case 2:
            showInterstitialAd(adConfig.getName(), options.getListener(), adConfig.isEnabled(), parentListener, isPreload);
            break;
        case 3:
            showNativeAd(adConfig.getName(), options.getContainer(), options.getListener(), adConfig.isEnabled(), parentListener, isPreload);
            break;
        // Any other count, 0 included, shows and logs nothing beyond the showAd debug line.
        default:
            break;
        }
    }

    /**
     * True if any one of the three formats has a ready ad under this key.
     */
    public boolean hasAd(String adKey) {
        // Does not say which format is ready; a null key gives false from all three checks.
        if (hasBanner(adKey) || hasNativeAd(adKey) || hasInterstitialAd(adKey)) return true;
        return false;
    }
}
