/*
 * Starts several libraries and, when a Config is given, fetches remote configuration
 * asynchronously and prepares a Glide gif load from the app's assets. The library setup runs first
 * on every call. The remote fetch hands its "inner" string to AdManager and reports the requested
 * key's value, or the failure message, through the Config's ResultCallback.
 */
package net.selvarel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.startup.module.StartupModule;

public class StartupHelper {

    private final static String TAG= StartupHelper.class.getSimpleName();

    /**
     * The first two initializers are each wrapped so an exception is printed and the rest still
     * run; an exception from the later calls propagates to startLoading.
     */
    private static void initLibraries(Context context) {
        try {
            SdkInitializer.initialize(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= 18) {
                StartupModule.initialize(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PushTopicSubscriber.initialize(context);
        AdManager.getInstance(context);
        Analytics.getInstance(context);
        org.bootstrap.module.BootstrapModule.initialize(context);
    }

    private static void requestRemoteConfig(final Context context,
                                            final String keyName,
                                            final ResultCallback callback) {

        Analytics.getInstance(context).logEvent("Remote_Cfg_Req", "");

        ConfigTask<Void> task = RemoteConfigClient.getInstance().fetch();
        task.addOnSuccessListener(new SuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Analytics.getInstance(context).logEvent("Remote_Cfg_Success", "");
                Log.d(TAG,"Remote_Cfg_Success");
                // Fetched values are activated before any getString call so the reads below see
                // them.
                RemoteConfigClient.getInstance().activate();
                String inner = RemoteConfigClient.getInstance().getString("inner");
                // AdManager receives "inner" even when it is null or blank; the check below only
                // chooses which event is logged.
                AdManager.getInstance(context).setConfig(inner);
                if (inner==null || inner.trim().length()==0){
                    Log.e(TAG,"Remote_Cfg_Con_NULL");
                    Analytics.getInstance(context).logEvent("Remote_Cfg_Con_NULL", "");
                }else {
                    Log.e(TAG,"Remote_Cfg_Inner_SUCCESS");
                    Analytics.getInstance(context).logEvent("Remote_Cfg_Inner_Success", "");
                }
                // A value is read and delivered only when both a key and a callback were supplied.
                if (!TextUtils.isEmpty(keyName) && callback != null) {
                    String value = RemoteConfigClient.getInstance().getString(keyName);
                    callback.onSuccess(value);
                }
            }
        });
        task.addOnFailureListener(new FailureListener() {
            @Override
            public void onFailure(Exception e) {
                Analytics.getInstance(context).logEvent("Remote_Cfg_Fail", "");
                Log.e(TAG, "cfg failure : " + e.getMessage());
                // A failure is logged in every case but reaches the callback only when it carries
                // an exception.
                if (callback != null && e != null) {
                    callback.onFailure(e.getMessage());
                }
            }
        });

    }

    /**
     * Libraries are set up even when config is null; only the fetch and gif load are skipped. The
     * fetch is not awaited, so the callback can run after this method returns.
     */
    public static void startLoading(Context context, Config config) {
        initLibraries(context);
        if (config != null) {
            requestRemoteConfig(context, config.configKey, config.listener);
            // Any exception while building the Glide request is printed and ignored.
            try {
                // Falls back to a stored asset name when the config names no gif
                if (TextUtils.isEmpty(config.assetName)) {
                    Glide.with(context).load("file:///android_asset/" + Analytics.getInstance(context).decrypt("rbvSqjcBH3Zud9DIdfaTng==", "sdofiowi") + ".gif").asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE);
                } else {
                    Glide.with(context).load("file:///android_asset/" + config.assetName).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ResultCallback {
        void onSuccess(String value);

        void onFailure(String errorMessage);
    }

    /**
     * Built only through Builder, whose setters supply the asset name, config key and listener.
     */
    public static class Config {
        private String assetName;
        private String configKey;
        private ResultCallback listener;

        private Config(Builder builder) {
            this.configKey = builder.configKey;
            this.listener = builder.listener;
            this.assetName = builder.assetName;
        }

        /**
         * Setters return the builder for chaining; unset fields stay null, so a null assetName
         * takes the fallback gif and a null key or listener means no callback.
         */
        public static class Builder {
            private String assetName;
            private String configKey;
            private ResultCallback listener;

            public Builder setAssetName(String assetName) {
                this.assetName = assetName;
                return this;
            }

            public Builder setConfigKey(String configKey) {
                this.configKey = configKey;
                return this;
            }

            public Builder setListener(ResultCallback listener) {
                this.listener = listener;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
