/*
 * Holds a parsed slot configuration and shows the ad slot the app names by walking that slot's
 * list of units in order. setConfig must succeed first; until then showAd reports failure code -6.
 * showAd passes the unit list to showAdFlow, which wraps the app's listener in a forwarding
 * listener and hands the current unit to the AdMob or Facebook manager singleton according to its
 * size value. When a network reports a failure, the wrapper runs showAdFlow again at the next
 * index, so the app hears onFailed only after the last unit fails.
 */
package net.selvarel;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

public class AdManager {
    private static AdManager instance;
    /**
     * The application context is kept rather than the caller's, so the singleton does not hold on
     * to an Activity.
     */
    private Context appContext;
    private Gson gson;
    /**
     * Null until setConfig parses successfully; showAd checks it, and each successful parse
     * replaces it as a whole.
     */
    private AdConfigMap config;
    private static final String TAG = AdManager.class.getSimpleName();

    /**
     * Immutable pair of an optional callback listener and an optional container view, built
     * through ShowOptionsBuilder; either may be null, and each getter returns what the builder
     * held when build was called.
     */
    public static class ShowOptions {

        public static class ShowOptionsBuilder {
            private AdListener listener;
            private ViewGroup container;

            public ShowOptionsBuilder() {

            }

            public ShowOptionsBuilder setContainer(ViewGroup container) {
                this.container = container;
                return this;
            }

            public ShowOptionsBuilder setListener(AdListener listener) {
                this.listener = listener;
                return this;
            }

            public ShowOptions build() {
                return new ShowOptions(this);
            }
        }
        private AdListener listener;
        private ViewGroup container;

        public ShowOptions(ShowOptionsBuilder builder) {
            this.listener = builder.listener;
            this.container = builder.container;
        }

        public ViewGroup getContainer() {
            return container;
        }

        public AdListener getListener() {
            return listener;
        }
    }
    /**
     * Keeps only the application context and times Gson creation for the debug log.
     */
    private AdManager(Context context) {

        appContext = context.getApplicationContext();
        long start = System.currentTimeMillis();
        gson = new Gson();
        long end = System.currentTimeMillis();
        Log.d(TAG, "other init : " + (end - start));
    }

    /**
     * Creates the manager lazily; the context argument matters only on the first call, and later
     * calls return the existing instance whatever context they pass.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * Shows the unit at nowIndex; an index past the end or a null unit ends the flow silently with
     * no callback. Options may be null here, in which case no app listener is notified.
     * hasLeftAppListener is passed unchanged to each network manager and to every recursive step.
     */
    private void showAdFlow(final List<AdUnitConfig> units, final int nowIndex, final AdManager.ShowOptions options, final boolean hasLeftAppListener) {
        Log.d(TAG, "showAllAd : " + nowIndex);
        // For a three-unit list lastIndex is 2: a failure at 0 retries at 1, a failure at 1
        // retries at 2, and a failure at 2 reaches the app listener.
        final int lastIndex = units.size() - 1;
        if (nowIndex <= lastIndex) {
            AdUnitConfig nowUnitConfig = units.get(nowIndex);
            if (nowUnitConfig != null) {
                AdListener appListener = null;
                if ( options != null) {
                    appListener = options.getListener();
                }
                if (appListener != null) {
                    // The app is told the unit name before any network loads.
                    appListener.onMessage(nowUnitConfig.getName());
                }
                final AdListener listener = appListener;
                // Forwards every callback to the app listener when one exists, except onFailed,
                // which is held back while later units remain.
                AdListener extListener = new AdListener() {

                    @Override
                    public <T> void onLoaded(T data) {
                        Log.d(TAG, "extListener onAdLoaded");
                        if (listener != null) {
                            Log.d(TAG, "extListener appListener onAdLoaded");
                            listener.onLoaded(data);
                        }
                    }

                    @Override
                    public <T> void onClosed(T data) {
                        Log.d(TAG, "extListener onClosed");
                        if (listener != null) {
                            Log.d(TAG, "extListener appListener onClosed");
                            listener.onClosed(data);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        Log.d(TAG, "extListener onError");
                        // fall back to the next unit of the flow before reporting the error
                        if (nowIndex < lastIndex) {
                            showAdFlow(units, nowIndex + 1, options, hasLeftAppListener);
                        } else {
                            if (listener != null) {
                                Log.d(TAG, "extListener appListener onError");
                                listener.onFailed(errorCode, msg);
                            }
                        }
                    }


                    @Override
                    public <T, E> void onRewarded(T data, E extraData) {
                        Log.d(TAG, "extListener onRewarded");
                        if (listener != null) {
                            Log.d(TAG, "extListener appListener onRewarded");
                            listener.onRewarded(data, extraData);
                        }
                    }

                    @Override
                    public <T> void onReady(T data) {
                        Log.d(TAG, "extListener onCacheLoaded");
                        if (listener != null) {
                            Log.d(TAG, "extListener appListener onCacheLoaded");
                            listener.onReady(data);
                        }
                    }

                    @Override
                    public <T> void onOpened(T data) {
                        Log.d(TAG, "extListener onShown");
                        if (listener != null) {
                            Log.d(TAG, "extListener appListener onShown");
                            listener.onOpened(data);
                        }
                    }

                    @Override
                    public <T> void onClicked(T data) {
                        Log.d(TAG, "extListener onClicked");
                        if (listener != null) {
                            Log.d(TAG, "extListener appListener onClicked");
                            listener.onClicked(data);
                        }
                    }

                    @Override
                    public <T> void onVideoCompleted(T data) {
                        Log.d(TAG, "extListener onRewardedFinished");
                        if (listener != null) {
                            Log.d(TAG, "extListener appListener onRewardedFinished");
                            listener.onVideoCompleted(data);
                        }
                    }

                    @Override
                    public <T> void onLeftApp(T data) {
                        Log.d(TAG, "extListener onNoCached");
                        if (listener != null) {
                            Log.d(TAG, "extListener appListener onNoCached");
                            listener.onLeftApp(data);
                        }
                    }

                };
                // report when no network has a cached ad for this unit
                for (int i = 0; i < units.size(); i++) {
                    // Scans every unit of the flow, not only the current one, and stops at the
                    // first whose network reports a cached ad; sizes other than 0 and 1 count as
                    // not cached. Only when the scan reaches the last unit without a hit does
                    // onLeftApp("no cached") reach the app listener, and because the scan runs on
                    // every step, a fallback chain can report it once per step.
                    boolean cached = false;
                    switch (units.get(i).getSize()) {
                        case 0:
                            cached = AdmobAdManager.getInstance(appContext).isCached(units.get(i).getName());
                            break;
                        case 1:
                            cached = FacebookAdManager.getInstance(appContext).hasAd(units.get(i).getName());
                            break;
                    }
                    if (cached) break;
                    if (i == units.size() - 1) extListener.onLeftApp("no cached");
                }
                // Size 0 goes to the AdMob manager and size 1 to FacebookAdManager. Any other value shows
                // nothing and raises no callback.
                switch (nowUnitConfig.getSize()) {

                    case 0:
                        // The wrapper, not the app listener, goes to the network, so that
                        // network's failures feed back into the fallback above.
                        AdmobAdManager.getInstance(appContext).showAd(nowUnitConfig, options, extListener,
                                hasLeftAppListener);
                        break;
                    case 1:
                        FacebookAdManager.getInstance(appContext).showAd(nowUnitConfig, options, extListener,
                                hasLeftAppListener);
                        break;
                }
            }
        }
    }

    /**
     * Parses the JSON text into a new AdConfigMap and swaps it in only after readFromJson returns;
     * any exception leaves the previous config in place and logs a failure event instead of the
     * success event.
     */
    public void setConfig(String config) {
        Log.d(TAG, "setConfig");
        try {
            JsonObject jsonObject = gson.fromJson(config, JsonObject.class);
            AdConfigMap newConfig = new AdConfigMap();
            newConfig.readFromJson(appContext, jsonObject);
            Log.d(TAG, "cfg size : " + newConfig.getConfigs().size());
            this.config = newConfig;
            Analytics.getInstance(appContext).logEvent("Remote_Cfg_Parse_Success", "");


        } catch (Exception e) {
            e.printStackTrace();
            Analytics.getInstance(appContext).logEvent("Remote_Cfg_Parse_Failed", "");
        }
    }

    /**
     * Reports onFailed with code -6 for three cases: no config yet, a slot that is missing or
     * disabled, and a slot with a null or empty unit list. Otherwise the flow starts at index 0
     * with hasLeftAppListener false. The listener is read from options before any check, so
     * options must be non-null here.
     */
    public void showAd(String adSlotId, AdManager.ShowOptions options) {
        AdListener listener = options.getListener();
        Log.d(TAG, "showAd : " + adSlotId);
        if (config == null) {
            if (listener != null) listener.onFailed(-6, "config not prepared");
            Log.e(TAG, "showAd error : config not prepared");
        } else {
            AdSlotConfig adSlotConfig = config.getConfig(adSlotId);
            // A slot absent from the config and a disabled slot get the same message.
            if (adSlotConfig != null && adSlotConfig.isEnabled()) {
                if (adSlotConfig.getUnits() != null && adSlotConfig.getUnits().size() > 0) {
                    showAdFlow(adSlotConfig.getUnits(), 0, options, false);
                } else {
                    if (listener != null) listener.onFailed(-6, "ad not has flows");
                    Log.e(TAG, "showAd error : ad not has flows");
                }
            } else  {
                if (listener != null) listener.onFailed(-6, "ad not enable");
                Log.e(TAG, "showAd error : ad not enable");
            }
        }

    }

}
