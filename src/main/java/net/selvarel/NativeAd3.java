/*
 * Loads a native ad and renders it into a layout inflated from layout_native_ad inside a container
 * the caller supplies. showNativeAd reuses the NativeAd in the field when isCached reports it
 * loaded, otherwise it creates and loads a new one. Either way, display happens only for a
 * non-preload, enabled call, which inflates the layout and passes it to populateNativeView to fill
 * the text, media and action views and register the layout for clicks. SDK events are logged
 * through Analytics and forwarded to parentListener when non-null, else to listener. A preloaded
 * ad stays in the field until a later call displays it.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import emoji.input.freekeyboard.R;

public class NativeAd3 {
    private static final String tag = NativeAd3.class.getSimpleName();
    /**
     * The last NativeAd created; it is kept after loading so isCached can report it and a later
     * call can render it.
     */
    private NativeAd nativeAd;

    /**
     * Binds nativeAd's assets to views found by id inside adView. If any looked-up id is missing,
     * findViewById returns null and the next call on it throws, so adView must come from
     * layout_native_ad or a layout with the same ids.
     */
    private void populateNativeView(final Context context, final String adKey, final NativeAd nativeAd, final View adView) {
        Log.d(tag, "displayNative");
        if (nativeAd == null || adView == null) return;
        // Clears any earlier binding of this ad, so a cached ad rendered again into a freshly
        // inflated layout is registered on the new layout only.
        nativeAd.unregisterView();
        AdIconView nativeAdIcon = (AdIconView)adView.findViewById(R.id.fb_ad_icon);
        nativeAdIcon.setVisibility(View.VISIBLE);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        // The title field shows the advertiser name.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        Log.d(tag, "title : " + nativeAd.getAdvertiserName());
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        nativeAdBody.setText(nativeAd.getAdBodyText());
        Log.d(tag, "body : " + nativeAd.getAdBodyText());
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        ViewGroup adChoicesContainer = (ViewGroup) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        // Inserted at index 0, ahead of the container's other children; both callers inflate a new
        // layout each time, so it is never added twice to one container.
        adChoicesContainer.addView(adChoicesView, 0);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        Log.d(tag, "nativeAdMedia before");
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.fb_ad_media);
        nativeAdMedia.setVisibility(View.VISIBLE);
        // Only play and completion of the media are logged; every other media event is ignored.
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float v) {
            }
            @Override
            public void onPause(MediaView mediaView) {
            }
            @Override
            public void onPlay(MediaView mediaView) {
                Log.d(tag, "media play");
                Analytics.getInstance(context).logEvent(tag + "showNative Media Play", adKey);
            }
            @Override
            public void onComplete(MediaView mediaView) {
                Log.d(tag, "media onComplete");
                Analytics.getInstance(context).logEvent(tag + "showNative Media Complete", adKey);
            }
            @Override
            public void onEnterFullscreen(MediaView mediaView) {
            }
            @Override
            public void onExitFullscreen(MediaView mediaView) {
            }
            @Override
            public void onFullscreenBackground(MediaView mediaView) {
            }
            @Override
            public void onFullscreenForeground(MediaView mediaView) {
            }
        });
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE, so the button keeps its space in the layout when the ad has
        // no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        Log.d(tag, "callAction : " + nativeAd.getAdCallToAction() + ", " + nativeAd.hasCallToAction());
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        // Runs after the views are filled; it hands adView, nativeAdMedia and nativeAdIcon to the
        // SDK, which makes adView respond to clicks for this ad and fills the media and icon
        // views.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon);
    }

    /**
     * Fires onReady for a cached ad, or onLoaded after a fresh load, and renders only when
     * isPreload is false and enable is true; the cached path also needs a non-null adContainer.
     */
    public void showNativeAd(final Context context, final String adKey, final ViewGroup adContainer, final AdListener listener, final boolean enable, final AdListener parentListener, final boolean isPreload) {
        if (isCached()) {
            Log.d(tag, "cached");
            Analytics.getInstance(context).logEvent(tag + "showNativeAdLoaded", adKey);
            if (parentListener != null) parentListener.onReady(nativeAd);
            else if (listener != null) listener.onReady(nativeAd);
            // Replaces the listener set when the ad was loaded, so later errors and clicks reach
            // this call's listeners.
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(tag, "native adLoaded");
                }
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(tag, "native error : " + adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    Analytics.getInstance(context).logEvent(tag + "showNativeAdFailed", adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    if (parentListener != null) parentListener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                    else if (listener != null) listener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                }
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(tag, "native adClicked");
                    Analytics.getInstance(context).logEvent(tag + "showNativeAdClicked", adKey);
                    if (parentListener != null) parentListener.onClicked(nativeAd);
                    else if (listener != null) listener.onClicked(nativeAd);
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                }
                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            });
            // On the cached path a missing container just leaves the ad unshown with no error; the
            // fresh-load path reports -4 instead.
            if (!isPreload && enable && adContainer != null) {
                // inflate without attaching returns the layout's own root, so adView has no parent
                // yet and is not the container itself.
                View adView = LayoutInflater.from(context).inflate(R.layout.layout_native_ad, adContainer, false);
                populateNativeView(context, adKey, nativeAd, adView);
                adContainer.setVisibility(View.VISIBLE);
                // The freshly inflated layout has no parent, so it replaces the container's earlier
                // content.
                if (adView.getParent() == null) {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
                Log.d(tag, "adContainer add end");
            }
        } else {
            Log.d(tag, "showNativeAd");
            // Reached when the field is null or holds an ad the SDK does not report loaded; the
            // new instance replaces it.
            nativeAd = new NativeAd(context, adKey);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(tag, "native error : " + adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    Analytics.getInstance(context).logEvent(tag + "showNativeAdFailed", adKey + ", " + adError.getErrorCode() + ", " + adError.getErrorMessage());
                    if (parentListener != null) parentListener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                    else if (listener != null) listener.onFailed(adError.getErrorCode(), adError.getErrorMessage());
                }
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(tag, "native adClicked");
                    Analytics.getInstance(context).logEvent(tag + "showNativeAdClicked", adKey);
                    if (parentListener != null) parentListener.onClicked(nativeAd);
                    else if (listener != null) listener.onClicked(nativeAd);
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(tag, "native adLoaded");
                    // A display request with nowhere to render is reported as error -4 through
                    // onError. The loaded ad stays in the field, so a later call can still pick it
                    // up through isCached.
                    if (!isPreload && enable && adContainer == null) {
                        onError(ad, new AdError(-4, "ad error: adContainer is null"));
                    } else {
                        Analytics.getInstance(context).logEvent(tag + "showNativeAdLoaded", adKey);
                        if (parentListener != null) parentListener.onLoaded(nativeAd);
                        else if (listener != null) listener.onLoaded(nativeAd);
                        // The same rendering steps as the cached path: a fresh layout,
                        // populateNativeView, then replacing the container's children.
                        if (!isPreload && enable) {
                            View adView = LayoutInflater.from(context).inflate(R.layout.layout_native_ad, adContainer, false);
                            populateNativeView(context, adKey, nativeAd, adView);
                            adContainer.setVisibility(View.VISIBLE);
                            if (adView.getParent() == null) {
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                            }
                            Log.d(tag, "adContainer add end");
                        }
                    }
                }
                @Override
                public void onLoggingImpression(Ad ad) {
                }
                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            });
            nativeAd.loadAd();
            // Logged when the request is issued, not when it completes.
            Analytics.getInstance(context).logEvent(tag + "showNativeAd", adKey);
        }
    }

    public boolean isCached() {
        // Cached means the SDK reports the held NativeAd loaded; whether it was already displayed
        // is not checked, and populateNativeView's unregisterView lets it be rendered again.
        if (nativeAd == null || !nativeAd.isAdLoaded()) return false;
        return true;
    }
}
