/*
 * Routes AdMob units to one controller per unit name and ad format, kept in four maps for banner,
 * interstitial, native and rewarded ads. showAd picks the format from the unit's count value, 1 to
 * 4. The matching private method reuses the stored controller while it still holds a cached ad, or
 * else puts a fresh one in its place before asking it to show. isCached lets the AdManager flow
 * ask whether a unit name has a ready banner, interstitial or rewarded ad; native controllers are
 * not consulted.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class AdmobAdManager {
    private static AdmobAdManager instance;
    private Context context;
    
    private Map<String, AdmobBannerAd> bannerAds;
    private Map<String, InterstitialAdController> interstitialAds;
    private Map<String, RewardedAdController> rewardedAds;
    private Map<String, NativeAdController> nativeAds;

    /**
     * Stores the application context, which every controller call and analytics event below
     * receives.
     */
    private AdmobAdManager(Context context) {
        bannerAds = new HashMap<>();
        interstitialAds = new HashMap<>();
        rewardedAds = new HashMap<>();
        nativeAds = new HashMap<>();
        this.context = context.getApplicationContext();
    }

    /**
     * A missing controller, or one that reports not cached, is replaced in the map before the show
     * call, so only a controller still holding a loaded ad is reused.
     */
    private void showRewardedAd(String adId, AdListener appListener, boolean hasAppListener, AdListener extListener, boolean hasExtLisenter) {
        Log.d("AdmobAd", "showRewardedAd");
        RewardedAdController rewardedAd = null;
        if (rewardedAds.containsKey(adId))
            rewardedAd = rewardedAds.get(adId);
        if (rewardedAd == null || !rewardedAd.isCached()) {
            rewardedAd = new RewardedAdController();
            rewardedAds.put(adId, rewardedAd);
        }
        rewardedAd.showRewardAd(context, adId, appListener, hasAppListener, extListener, hasExtLisenter);
        Analytics.getInstance(context).logEvent("AdmobAdshowRewardedAd", adId);
    }

    /**
     * Returns true only when the name maps to a non-null banner whose isCached is true; a null or
     * unknown name gives false.
     */
    private boolean isBannerCached(String adId) {
        if (adId == null) return false;
        if (bannerAds == null) return false;
        if (!bannerAds.containsKey(adId)) return false;
        return !(bannerAds.get(adId) == null || !bannerAds.get(adId).isCached());
    }

    /**
     * Lazily created; the context is used only on the first call.
     */
    public static AdmobAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdmobAdManager(context);
        }
        return instance;
    }

    private void showBanner(String adId, ViewGroup container, String type, AdListener appListener, boolean hasAppListener, AdListener extListener, boolean hasExtLisenter) {
        Log.d("AdmobAd", "showBanner");
        AdmobBannerAd bannerAd = null;
        if (bannerAds.containsKey(adId))
            bannerAd = bannerAds.get(adId);
        if (bannerAd == null || !bannerAd.isCached()) {
            bannerAd = new AdmobBannerAd();
            bannerAds.put(adId, bannerAd);
        }
        bannerAd.showBanner(context, adId, container, type, appListener, hasAppListener, extListener, hasExtLisenter);
    }

    private void showNativeAd(String adId, ViewGroup container, AdListener appListener, boolean hasAppListener, AdListener extListener, boolean hasExtLisenter) {
        Log.d("AdmobAd", "showNativeAd");
        NativeAdController nativeAd = null;
        if (nativeAds.containsKey(adId))
            nativeAd = nativeAds.get(adId);
        if (nativeAd == null || !nativeAd.isCached()) {
            nativeAd = new NativeAdController();
            nativeAds.put(adId, nativeAd);
        }
        nativeAd.showAd(context, adId, container, appListener, hasAppListener, extListener, hasExtLisenter);
        Analytics.getInstance(context).logEvent("AdmobAdshowNativeAd", adId);
    }

    /**
     * Same reuse-or-replace rule as the rewarded path, then logs the show event after handing off
     * to the controller.
     */
    private void showInterstitialAd(String adId, AdListener appListener, boolean hasAppListener, AdListener extListener, boolean hasExtLisenter) {
        Log.d("AdmobAd", "showInterstitialAd");
        InterstitialAdController interstitialAd = null;
        if (interstitialAds.containsKey(adId))
            interstitialAd = interstitialAds.get(adId);
        if (interstitialAd == null || !interstitialAd.isCached()) {
            interstitialAd = new InterstitialAdController();
            interstitialAds.put(adId, interstitialAd);
        }
        interstitialAd.showInterstitialAd(context, adId, appListener, hasAppListener, extListener, hasExtLisenter);
        Analytics.getInstance(context).logEvent("AdmobAdshowInterstitialAd", adId);
    }

    private boolean isInterstitialCached(String adId) {
        if (adId == null) return false;
        if (interstitialAds == null) return false;
        if (!interstitialAds.containsKey(adId)) return false;
        return !(interstitialAds.get(adId) == null || !interstitialAds.get(adId).isCached());
    }

    private boolean isRewardedCached(String adId) {
        if (adId == null) return false;
        if (rewardedAds == null) return false;
        if (!rewardedAds.containsKey(adId)) return false;
        return !(rewardedAds.get(adId) == null || !rewardedAds.get(adId).isCached());
    }

    /**
     * Count 1 shows a banner using the unit's url as the size string, 2 an interstitial, 3 a
     * native ad and 4 a rewarded ad. Any other count, or a null unit, does nothing and raises no
     * callback, so the AdManager flow neither advances nor fails. The unit's isEnabled value
     * travels as the hasAppListener flag, and options must be non-null because its listener and
     * container are read directly.
     */
    public void showAd(AdUnitConfig unitConfig, AdManager.ShowOptions options, AdListener extListener,
                       boolean hasExtListener) {
        Log.d("AdmobAd","showAd");
        if (unitConfig != null) {
            switch (unitConfig.getCount()) {
                case 1:
                    showBanner(unitConfig.getName(), options.getContainer(), unitConfig.getUrl(),
                            options.getListener(), unitConfig.isEnabled(),
                            extListener, hasExtListener);
                    break;
                case 2:
                    showInterstitialAd(unitConfig.getName(), options.getListener(), unitConfig.isEnabled(),
                            extListener, hasExtListener);

                    break;
                case 3:
                    showNativeAd(unitConfig.getName(), options.getContainer(), options.getListener(),
                            unitConfig.isEnabled(), extListener, hasExtListener);
                    break;
                case 4:
                    showRewardedAd(unitConfig.getName(), options.getListener(), unitConfig.isEnabled(),
                            extListener, hasExtListener);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Checks banner, then interstitial, then rewarded, stopping at the first true.
     */
    public boolean isCached(String name) {
        return isBannerCached(name)
                || isInterstitialCached(name)
                || isRewardedCached(name);
    }
}
