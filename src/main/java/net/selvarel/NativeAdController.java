/*
 * Loads one native ad, either an app-install ad or a content ad, and renders it into a
 * caller-supplied ViewGroup. showAd either displays the ad already held in nativeAd or builds a
 * NativeAdLoader whose type-specific callbacks store the loaded ad and, when asked, call
 * populateAppInstallAd or populateContentAd. Both populate methods inflate the same layout, bind
 * the ad's assets into it, swap it into the container and then clear nativeAd, so each loaded ad
 * is displayed at most once. Listener events go to extListener when it is non-null and to
 * appListener only otherwise.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class NativeAdController {
    private final static String TAG = NativeAdController.class.getSimpleName();

    /**
     * Set by whichever load callback fires and cleared by a populate method after display;
     * isCached treats any non-null value as ready.
     */
    private NativeAd2 nativeAd;

    /**
     * cacheOnly overrides showOnLoad; with cacheOnly true or showOnLoad false a loaded ad stays in
     * nativeAd for a later call to display.
     */
    public void showAd(final Context context, final String unitId, final ViewGroup adContainer, final AdListener appListener, final boolean showOnLoad, final AdListener extListener, final boolean cacheOnly) {
        Log.d(TAG, "showAd");
        if(isCached()) {
            Log.d(TAG, "cached");

            Analytics.getInstance(context).logEvent(TAG + "showNativeAdLoaded", unitId);

            if(extListener != null) {
                extListener.onReady(this.nativeAd);
            } else if(appListener != null) {
                appListener.onReady(this.nativeAd);
            }

            if(!cacheOnly) {
                // Display needs showOnLoad and a container; without a container the cached ad is
                // only reported through onReady and stays cached.
                if (showOnLoad && adContainer != null && this.nativeAd != null) {
                    // Captured first because the populate call sets nativeAd to null, and onOpened
                    // must still receive the shown ad.
                    final NativeAd2 shownAd = this.nativeAd;
                    // The runtime type picks the renderer; each populate method re-checks the type
                    // and returns early on a mismatch.
                    if (this.nativeAd instanceof NativeAppInstallAd) {
                        populateAppInstallAd(context, adContainer);
                    } else if (this.nativeAd instanceof NativeContentAd) {
                        populateContentAd(context, adContainer);
                    }

                    if(extListener != null) {
                        extListener.onOpened(shownAd);
                    } else if(appListener != null) {
                        appListener.onOpened(shownAd);
                    }

                    Log.d(TAG, "adContainer add end");
                }

            }


        } else {
            Log.d(TAG, "ad not cached");

            final boolean muted = false;
            final AdConfiguration adConfig = new AdConfiguration.AdConfigurationBuilder().setStartMuted(muted).build();
            final NativeAdOptions adOptions = new NativeAdOptions.NativeAdOptionsBuilder().setAdConfiguration(adConfig).setReturnImageUrls(true).build();

            final NativeAdLoader.NativeAdLoaderBuilder nativeAdLoaderBuilder = new NativeAdLoader.NativeAdLoaderBuilder(context, unitId);
            // A one-slot array lets the anonymous callbacks record this request's ad; the click
            // and close callbacks read it because nativeAd may already be null after display.
            final NativeAd2[] loadedAd = new NativeAd2[1];

            nativeAdLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // Stored before the container check, so even a load that ends in the -4
                    // failure below leaves the ad cached for a later showAd call.
                    nativeAd = appInstallAd;
                    loadedAd[0] = appInstallAd;

                    // Showing was requested but there is nowhere to draw: the listener gets
                    // onFailed with code -4 and onLoaded is skipped.
                    if(!cacheOnly && showOnLoad && adContainer == null) {
                        if(extListener != null) {
                            extListener.onFailed(-4, "msg : " + -4);
                        } else if(appListener != null) {
                            appListener.onFailed(-4, "msg : " + -4);
                        }
                        return;
                    }

                    Analytics.getInstance(context).logEvent(TAG + "showNativeAdLoaded", unitId);

                    if(extListener != null) {
                        extListener.onLoaded(nativeAd);
                    } else if(appListener != null) {
                        appListener.onLoaded(nativeAd);
                    }

                    // populateAppInstallAd clears nativeAd, so onOpened receives the callback
                    // parameter rather than the field.
                    if(showOnLoad && !cacheOnly) {
                        populateAppInstallAd(context, adContainer);

                        if(extListener != null) {
                            extListener.onOpened(appInstallAd);
                        } else if(appListener != null) {
                            appListener.onOpened(appInstallAd);
                        }
                    }

                }
            });

            nativeAdLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    // Same sequence as the app-install callback, rendered by populateContentAd
                    // instead.
                    nativeAd = contentAd;
                    loadedAd[0] = contentAd;

                    if(!cacheOnly && showOnLoad && adContainer == null) {
                        if(extListener != null) {
                            extListener.onFailed(-4, "msg : " + -4);
                        } else if(appListener != null) {
                            appListener.onFailed(-4, "msg : " + -4);
                        }
                        return;
                    }

                    Analytics.getInstance(context).logEvent(TAG + "showNativeAdLoaded", unitId);

                    if(extListener != null) {
                        extListener.onLoaded(nativeAd);
                    } else if(appListener != null) {
                        appListener.onLoaded(nativeAd);
                    }

                    if(showOnLoad && !cacheOnly) {
                        populateContentAd(context, adContainer);

                        if(extListener != null) {
                            extListener.onOpened(contentAd);
                        } else if(appListener != null) {
                            appListener.onOpened(contentAd);
                        }
                    }

                }

            });

            // Failure, click and close events for either ad type arrive through this one listener.
            nativeAdLoaderBuilder.withAdListener(new AdmobAdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "onAdFailedToLoad");

                    // Unlike the interstitial and rewarded paths, load failures here are not
                    // logged to Analytics, and the message uses the prefix "errorMsg : ".
                    if(extListener != null) {
                        extListener.onFailed(errorCode, "errorMsg : " + errorCode);
                    } else if(appListener != null) {
                        appListener.onFailed(errorCode, "errorMsg : " + errorCode);
                    }

                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.d(TAG, "onAdClicked");

                    if(extListener != null) {
                        extListener.onClicked(loadedAd[0]);
                    } else if(appListener != null) {
                        appListener.onClicked(loadedAd[0]);
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(TAG, "onAdClosed");

                    if(extListener != null) {
                        extListener.onClosed(loadedAd[0]);
                    } else if(appListener != null) {
                        appListener.onClosed(loadedAd[0]);
                    }
                }
            });


            nativeAdLoaderBuilder.withNativeAdOptions(adOptions);

            final NativeAdLoader adLoader = nativeAdLoaderBuilder.build();

            // The request is built with default settings; its outcome arrives through the type
            // callbacks or onAdFailedToLoad above.
            adLoader.loadAd(new AdRequest.AdRequestBuilder().build());

        }
    }

    /**
     * Unlike the other controllers, no loaded check is made: a stored ad counts as cached until a
     * populate method clears it.
     */
    public boolean isCached() {
        return this.nativeAd != null;
    }

    /**
     * Expects nativeAd to hold a NativeContentAd and adContainer to be non-null; the show action
     * is logged before the type check, so it is logged even when the method returns without
     * drawing.
     */
    private void populateContentAd(final Context context, final ViewGroup adContainer) {
        Analytics.getInstance(context).logAction("ACT_AD_SHOW_CONTENT", "");

        Log.d(TAG, "displayContentAd");
        if(nativeAd == null || !(nativeAd instanceof NativeContentAd)) {
            return;
        }

        NativeContentAd nativeContentAd = (NativeContentAd)nativeAd;

        // The inflater comes from the container's Context, while the ad view itself is built with
        // the context argument.
        final LayoutInflater layoutInflater = (LayoutInflater)adContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final NativeContentAdView adView = new NativeContentAdView(context);
        // Inflated with adView as parent for layout parameters but not attached yet; it is added
        // at the end, after every asset view is registered.
        final View contentAdLayout = layoutInflater.inflate(AdResources.LayoutIds.layout_native_ad, adView, false);

        final ImageView iconView = contentAdLayout.findViewById(AdResources.ResourceIds.admob_ad_icon);
        // The logo is optional, so its drawable is set only when one is present.
        if (nativeContentAd.getLogo() != null) {
            iconView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
        }
        // The icon view serves as the logo view and is made visible even when the ad has no logo
        // and no drawable was set.
        adView.setLogoView(iconView);
        iconView.setVisibility(View.VISIBLE);

        final TextView titleView = contentAdLayout.findViewById(AdResources.ResourceIds.native_ad_title);
        titleView.setText(nativeContentAd.getHeadline());
        adView.setHeadlineView(titleView);

        Log.d(TAG, "headLine : " + nativeContentAd.getHeadline());

        final TextView bodyView = contentAdLayout.findViewById(AdResources.ResourceIds.native_ad_body);
        bodyView.setText(nativeContentAd.getBody());
        adView.setBodyView(bodyView);

        Log.d(TAG, "body : " + nativeContentAd.getBody());


        // Locate the view that will hold the mediaContent,
        // and call the NativeContentAdView's setMediaView method to register it.
        final MediaView mediaView = contentAdLayout.findViewById(AdResources.ResourceIds.admob_ad_media);
        final ImageView imageView = contentAdLayout.findViewById(AdResources.ResourceIds.native_image_view);

        // mediaContent를 가져오는 걸 지원하지 않으면 image를 보여준다.
        if ( nativeContentAd.getVideoController().hasVideoContent() ) {
            Log.d(TAG, "show mediaView");
            adView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
        } else {

            if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
                Log.d(TAG, "show ImageVew : " + nativeContentAd.getImages().get(0).getUri().toString());

                // The first image is requested by its URI through GlideImageLoader, and its
                // drawable is also set directly on the same ImageView.
                GlideImageLoader.getInstance(context).loadImage(nativeContentAd.getImages().get(0).getUri().toString(), imageView);

                imageView.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                imageView.setVisibility(View.VISIBLE);
            }
        }

        // Locate the view that will hold the call to action button,
        // set its text, and call the NativeContentAdView's setCallToActionView
        // method to register it.
        final TextView ctaTextView =  contentAdLayout.findViewById(AdResources.ResourceIds.native_ad_call_to_action);
        ctaTextView.setText(nativeContentAd.getCallToAction());
        adView.setCallToActionView(ctaTextView);
        ctaTextView.setVisibility(View.VISIBLE);

        Log.d(TAG, "callToAction : " + nativeContentAd.getCallToAction());

        // setNativeAd runs after the headline, body, call-to-action, logo and media views are
        // registered, so the ad view binds the ad to those views.
        adView.setNativeAd(nativeContentAd);

        adView.addView(contentAdLayout);
        // Clearing the container first leaves exactly one ad view in it; any previously shown ad
        // view is discarded.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);

        // Clearing the field makes isCached false, so the next showAd loads a fresh ad instead of
        // redrawing this one.
        this.nativeAd = null;
    }

    /**
     * Same steps as populateContentAd, but for an app-install ad: the icon is bound through
     * setIconView where the content ad uses a logo view.
     */
    private void populateAppInstallAd(final Context context, final ViewGroup adContainer) {
        Log.d(TAG, "displayAppInstallAd");

        Analytics.getInstance(context).logAction("ACT_AD_SHOW_INSTALL", "");

        if(nativeAd == null || !(nativeAd instanceof NativeAppInstallAd)) {
            return;
        }

        NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd)nativeAd;

        NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(context);

        final LayoutInflater layoutInflater = (LayoutInflater)adContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View appInstallAdLayout = layoutInflater.inflate(AdResources.LayoutIds.layout_native_ad, appInstallAdView, false);

        final ImageView iconView = appInstallAdLayout.findViewById(AdResources.ResourceIds.admob_ad_icon);
        iconView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        appInstallAdView.setIconView(iconView);

        iconView.setVisibility(View.VISIBLE);

        final TextView titleView = appInstallAdLayout.findViewById(AdResources.ResourceIds.native_ad_title);
        titleView.setText(nativeAppInstallAd.getHeadline());
        appInstallAdView.setHeadlineView(titleView);


        final TextView bodyView = appInstallAdLayout.findViewById(AdResources.ResourceIds.native_ad_body);
        bodyView.setText(nativeAppInstallAd.getBody());
        appInstallAdView.setBodyView(bodyView);

        // Locate the view that will hold the mediaContent,
        // and call the NativeAppInstallAdView's setMediaView method to register it.
        final MediaView mediaView = appInstallAdLayout.findViewById(AdResources.ResourceIds.admob_ad_media);
        final ImageView imageView = appInstallAdLayout.findViewById(AdResources.ResourceIds.native_image_view);

        if (nativeAppInstallAd.getVideoController().hasVideoContent()) {
            Log.d(TAG, "show mediaView");
            appInstallAdView.setMediaView(mediaView);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            if (nativeAppInstallAd.getImages() != null && nativeAppInstallAd.getImages().size() > 0) {
                Log.d(TAG, "show ImageVew : " + nativeAppInstallAd.getImages().get(0).getUri().toString());

                GlideImageLoader.getInstance(context).loadImage(nativeAppInstallAd.getImages().get(0).getUri().toString(), imageView);

                imageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
                imageView.setVisibility(View.VISIBLE);
            }
        }

        // Locate the view that will hold the call to action button,
        // set its text, and call the NativeAppInstallAdView's setCallToActionView
        // method to register it.
        final TextView ctaTextView =  appInstallAdLayout.findViewById(AdResources.ResourceIds.native_ad_call_to_action);
        ctaTextView.setText(nativeAppInstallAd.getCallToAction());
        appInstallAdView.setCallToActionView(ctaTextView);
        ctaTextView.setVisibility(View.VISIBLE);

        // Assign native ad object to the native view.
        appInstallAdView.setNativeAd(nativeAppInstallAd);

        appInstallAdView.addView(appInstallAdLayout);
        adContainer.removeAllViews();
        adContainer.addView(appInstallAdView);
        adContainer.setVisibility(View.VISIBLE);

        // As in populateContentAd, the shown ad leaves the cache here.
        this.nativeAd = null;
    }


}
