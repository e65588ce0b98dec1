/*
 * Loads and shows a rewarded video for a given id, keeping the RewardedAd in a field so a loaded
 * ad can be shown by a later call. showRewardAd either reattaches callbacks to the loaded ad and
 * shows it, or gets a new ad from RewardedAdFactory, attaches callbacks and loads it. Unlike the
 * interstitial and native controllers, each event goes to appAdListener when it is non-null and to
 * extAdListener only otherwise, and the parameter order puts extAdListener third and appAdListener
 * fifth.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;

public class RewardedAdController {
    private final static String TAG = RewardedAdController.class.getSimpleName();

    /**
     * Never cleared here; each uncached call replaces it, and isCached checks it for a loaded ad.
     */
    private RewardedAd rewardedAd;

    /**
     * cacheOnly overrides showOnLoad: with cacheOnly true the ad is loaded or reported but never
     * shown.
     */
    public void showRewardAd(final Context context, final String productId, final AdListener extAdListener, final boolean showOnLoad, final AdListener appAdListener, final boolean cacheOnly) {
        Log.d(TAG, "showRewardAd");

        if(isCached()) {
            Log.d(TAG, "cached");
            // The cached path reports onLoaded here, where the other controllers report onReady.
            if(appAdListener != null) {
                appAdListener.onLoaded(rewardedAd);
            } else if(extAdListener != null) {
                extAdListener.onLoaded(rewardedAd);
            }

            // Replacing the listener before show routes this playback's events to this call's
            // listeners and productId; on this path the failure, left-application and started
            // callbacks do nothing.
            rewardedAd.setListener(new RewardedAdListener() {
                @Override
                public void onRewardedVideoAdClosed() {
                    if(rewardedAd != null) {
                        Log.d(TAG, "reward onAdClosed");

                        if (appAdListener != null) {
                            appAdListener.onClosed(rewardedAd);
                        } else if(extAdListener != null){
                            extAdListener.onClosed(rewardedAd);
                        }

                        // Close is logged after the listener runs, as TAG plus suffix, for example
                        // "RewardedAdControllershowRewardedAdClose".
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedAdClose", productId);
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d(TAG, "reward onAdLoaded");
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if(rewardedAd != null) {
                        Log.d(TAG, "reward onAdOpened");
                        // The open event is named showRewardedOpened, without the "Ad" that the
                        // close and finish events carry.
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedOpened", productId);

                        if (appAdListener != null) {
                            appAdListener.onOpened(rewardedAd);
                        } else if(extAdListener != null) {
                            extAdListener.onOpened(rewardedAd);
                        }
                    }
                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoCompleted() {
                    if(rewardedAd != null) {
                        Log.d(TAG, "reward onAdFinished");
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedAdFinished", productId);

                        if (appAdListener != null) {
                            appAdListener.onVideoCompleted(rewardedAd);
                        } else if(extAdListener != null) {
                            extAdListener.onVideoCompleted(rewardedAd);
                        }
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Log.d(TAG, "reward onRewardeds");

                    if(rewardedAd != null) {
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedRewarded", productId);

                        if (appAdListener != null) {
                            // The listener gets both the ad and the reward item as the callback
                            // supplied them; nothing here reads the reward's contents.
                            appAdListener.onRewarded(rewardedAd, rewardItem);
                        } else if(extAdListener != null) {
                            extAdListener.onRewarded(rewardedAd, rewardItem);
                        }
                    }
                }
            });

            if(!cacheOnly) {
                if (showOnLoad) {
                    rewardedAd.show();
                }
            }

        } else {
            Log.d(TAG, "not cached");

            // A fresh ad from the factory replaces the field on every uncached call, so a pending
            // earlier load is no longer referenced here.
            rewardedAd = RewardedAdFactory.getRewardedAd(context);

            rewardedAd.setListener(new RewardedAdListener() {
                @Override
                public void onRewardedVideoAdClosed() {
                    if(rewardedAd != null) {
                        Log.d(TAG, "reward onAdClosed");

                        if (appAdListener != null) {
                            appAdListener.onClosed(rewardedAd);
                        } else if(extAdListener != null) {
                            extAdListener.onClosed(rewardedAd);
                        }

                        Analytics.getInstance(context).logEvent(TAG + "showRewardedAdClose", productId);
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    if(rewardedAd != null) {
                        Log.d(TAG, "reward onAdFailedToLoad : " + errorCode);

                        // The failure event joins id and code with a comma, for example
                        // "rewarded_id, 3" for id rewarded_id and code 3.
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedAdFailed", productId + ", " + errorCode);

                        if(appAdListener != null) {
                            appAdListener.onFailed(errorCode, "msg : " + errorCode);
                        } else if(extAdListener != null) {
                            extAdListener.onFailed(errorCode, "msg : " + errorCode);
                        }

                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.d(TAG, "reward onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    if(rewardedAd != null) {
                        Log.d(TAG, "reward onAdLoaded");
                        // The load is logged here, on success, under showRewardedAd; no event is
                        // logged when the load starts.
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedAd", productId);

                        if(appAdListener != null) {
                            appAdListener.onLoaded(rewardedAd);
                        } else if(extAdListener != null) {
                            extAdListener.onLoaded(rewardedAd);
                        }

                        if(!cacheOnly) {
                            // isLoaded is checked again before show; with showOnLoad false or
                            // cacheOnly true the loaded ad stays in the field for the next call.
                            if (showOnLoad && rewardedAd.isLoaded()) {
                                rewardedAd.show();
                            }
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if(rewardedAd != null) {
                        Log.d(TAG, "reward onAdOpened");
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedOpened", productId);

                        if (appAdListener != null) {
                            appAdListener.onOpened(rewardedAd);
                        } else if(extAdListener != null) {
                            extAdListener.onOpened(rewardedAd);
                        }
                    }
                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoCompleted() {
                    if(rewardedAd != null) {
                        Log.d(TAG, "reward onAdFinished");
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedAdFinished", productId);

                        if (appAdListener != null) {
                            appAdListener.onVideoCompleted(rewardedAd);
                        } else if(extAdListener != null) {
                            extAdListener.onVideoCompleted(rewardedAd);
                        }
                    }
                }

                @Override
                public void onRewarded(RewardItem reward) {
                    Log.d(TAG, "reward onRewardeds");

                    if(rewardedAd != null) {
                        Analytics.getInstance(context).logEvent(TAG + "showRewardedRewarded", productId);

                        if (appAdListener != null) {
                            appAdListener.onRewarded(rewardedAd, reward);
                        } else if(extAdListener != null) {
                            extAdListener.onRewarded(rewardedAd, reward);
                        }

                    }
                }
            });

            // The id goes to loadAd rather than to the factory, and every callback above is
            // attached before the load starts.
            rewardedAd.loadAd(productId, new AdRequest.AdRequestBuilder().build());
        }
    }

    /**
     * True only for an ad that exists and reports itself loaded; during a load a second call takes
     * the uncached path and replaces the ad.
     */
    public boolean isCached() {
        return (this.rewardedAd != null && this.rewardedAd.isLoaded());
    }

}
