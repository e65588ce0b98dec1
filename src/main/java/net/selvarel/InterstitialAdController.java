/*
 * Loads and shows one full-screen interstitial for an ad unit id, keeping the loaded
 * InterstitialAdUnit in a field so a later call can reuse it. showInterstitialAd takes the cached
 * path when isCached reports a loaded unit; otherwise it creates a unit, attaches callbacks and
 * starts a load. Each forwarded event goes to extAdListener when it is non-null and to
 * appAdListener only otherwise, so at most one listener sees it; analytics names are TAG plus a
 * suffix, for example "InterstitialAdControllershowInterstitialAdClose".
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;

public class InterstitialAdController {
	private static final String TAG = InterstitialAdController.class.getSimpleName();

	/**
	 * Shared by both paths; every uncached call replaces it, and a unit loaded with cacheOnly true
	 * stays here for the next call.
	 */
	private InterstitialAdUnit interstitialAd;

	public InterstitialAdController() {
	}

	// 전면 광고 미리 생성한 후, false 면 화면에 바로 display
	public void showInterstitialAd(final Context context, final String placement, final AdListener appAdListener,
			final boolean showOnLoad, final AdListener extAdListener, final boolean cacheOnly) {
		Log.d(TAG, "showInterstitialAd");

		if (isCached()) {
			Log.d(TAG, "cached");
			Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdLoaded", placement);

			if(extAdListener != null) {
				extAdListener.onReady(this.interstitialAd);
			} else if(appAdListener != null) {
				appAdListener.onReady(this.interstitialAd);
			}

			// The listener is swapped before show so open, click and close events reach this
			// call's listeners and placement rather than those of the call that loaded the unit.
			this.interstitialAd.setAdListener(new AdmobAdListener() {
				@Override
				public void onAdClosed() {
					if (interstitialAd != null) {
						Log.d(TAG, "inter onAdClosed");

						if(extAdListener != null) {
							Log.d(TAG, "inter extAdListener onAdClosed");
							extAdListener.onClosed(interstitialAd);
						} else if(appAdListener != null) {
							Log.d(TAG, "inter appAdListener onAdClosed");
							appAdListener.onClosed(interstitialAd);
						}

						Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdClose", placement);
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.d(TAG, "inter onAdLoaded");
				}

				@Override
				public void onAdOpened() {
					if (interstitialAd != null) {
						Log.d(TAG, "inter onAdOpened");
						Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdOpened", placement);

						if(extAdListener != null) {
							extAdListener.onOpened(interstitialAd);
						} else if(appAdListener != null) {
							appAdListener.onOpened(interstitialAd);
						}
					}

				}

				@Override
				public void onAdClicked() {
					if (interstitialAd != null) {
						Log.d(TAG, "inter onAdClicked");
						Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdClicked", placement);

						if(extAdListener != null) {
							extAdListener.onClicked(interstitialAd);
						} else if(appAdListener != null) {
							appAdListener.onClicked(interstitialAd);
						}
					}
				}

			});

			// cacheOnly wins over showOnLoad: with cacheOnly true the ready ad is only reported,
			// never shown.
			if(!cacheOnly) {
				if (showOnLoad) {
					this.interstitialAd.show();
				}
			}

		} else {
			Log.d(TAG, "not cached");

			// A new unit replaces the field before loading, so an earlier unit that never finished
			// loading is no longer referenced here.
			this.interstitialAd = new InterstitialAdUnit(context);
			this.interstitialAd.setAdUnitId(placement);

			this.interstitialAd.setAdListener(new AdmobAdListener() {

				@Override
				public void onAdClosed() {
					if (interstitialAd != null) {
						Log.d(TAG, "inter onAdClosed");

						if(extAdListener != null) {
							extAdListener.onClosed(interstitialAd);
						} else if(appAdListener != null) {
							appAdListener.onClosed(interstitialAd);
						}
						Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdClose", placement);
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					if (interstitialAd != null) {
						Log.d(TAG, "inter onAdFailedToLoad");
						Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdFailed", placement + ", " + errorCode);

						if(extAdListener != null) {
							extAdListener.onFailed(errorCode, "msg : " + errorCode);
						} else if(appAdListener != null) {
							appAdListener.onFailed(errorCode, "msg : " + errorCode);
						}

					}
				}

				@Override
				public void onAdLoaded() {
					if (interstitialAd != null) {
						Log.d(TAG, "inter onAdLoaded");

						Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdLoaded", placement);

						if(extAdListener != null) {
							extAdListener.onLoaded(interstitialAd);
						} else if(appAdListener != null) {
							appAdListener.onLoaded(interstitialAd);
						}

						if(!cacheOnly) {
							// With showOnLoad false or cacheOnly true nothing is shown and the
							// loaded unit stays in the field, so the next showInterstitialAd finds
							// it cached.
							if (showOnLoad && interstitialAd.isLoaded()) {
								interstitialAd.show();
							}
						}

					}
				}

				@Override
				public void onAdOpened() {
					if (interstitialAd != null) {
						Log.d(TAG, "inter onAdOpened");
						Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdOpened", placement);

						if(extAdListener != null) {
							extAdListener.onOpened(interstitialAd);
						} else if(appAdListener != null) {
							appAdListener.onOpened(interstitialAd);
						}
					}

				}

				@Override
				public void onAdClicked() {
					if (interstitialAd != null) {
						Log.d(TAG, "inter onAdClicked");
						Analytics.getInstance(context).logEvent(TAG + "showInterstitialAdClicked", placement);

						if(extAdListener != null) {
							extAdListener.onClicked(interstitialAd);
						} else if(appAdListener != null) {
							appAdListener.onClicked(interstitialAd);
						}
					}
				}

			});
			this.interstitialAd.loadAd(new AdRequest.AdRequestBuilder().build());
			// This event marks the load request; the Loaded event follows later from onAdLoaded.
			Analytics.getInstance(context).logEvent(TAG + "showInterstitialAd", placement);
		}
	}

	/**
	 * True only when a unit exists and reports itself loaded; a unit still loading counts as not
	 * cached, so a second call during a load starts another load.
	 */
	public boolean isCached() {
		return (this.interstitialAd != null && this.interstitialAd.isLoaded());
	}



}
