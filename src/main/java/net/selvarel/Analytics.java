package net.selvarel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tendcloud.tenddata.TCAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据埋点管理
 * <p>
 * 本类为数据采集管理类
 * 用来实现内部数据埋点功能
 * 使用TalkingData和Firebase作为打点工具
 */

public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();
    private FirebaseAnalytics firebaseAnalytics;
    private String algorithm = "DES";
    private String transformation = "DES/CBC/PKCS5Padding";
    private byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0};
    private Integer installedVersion = null;
    private static Analytics instance;
    private Context context;


    /**
     * 构造函数
     */
    private Analytics(Context context) {
        long now = System.currentTimeMillis();
        this.context = context.getApplicationContext();
        try {
            SdkInitializer.initialize(this.context);
        } catch (Exception e) {
            Log.e(TAG, "FirebaseApp.initializeApp error : " + e.getMessage());
        }
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        Log.d(TAG, "firebase init use : " + (System.currentTimeMillis() - now));

        now = System.currentTimeMillis();
        AttributionTracker.getInstance().init(this.getAppKey(), new ConversionListener() {
            @Override
            public void onConversionDataLoaded(Map<String, String> map) {
            }

            @Override
            public void onConversionDataFailed(String s) {
            }

            @Override
            public void onAttributionLoaded(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailed(String s) {
            }
        }, this.context);
        AttributionTracker.getInstance().startTracking((Application) this.context);
        Log.d(TAG, "AppsFlyer init use : " + (System.currentTimeMillis() - now));

        now = System.currentTimeMillis();
        initReferrerTracking();
        Log.d(TAG, "referrer init use : " + (System.currentTimeMillis() - now));
    }


    /**
     * 获取设备信息
     */
    private String getDeviceIdentifier() {
        String androidID = null;
        try {
            androidID = DeviceIdProvider.getInstance().getDeviceId(context);
        } catch (Throwable throwable) {

        }
        return androidID;
    }

    /**
     * 以字符串的形式发送Event
     */
    private void sendTCEvent(String eventId, String value, boolean customChannel) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("value", value);
        if (!customChannel) {
            eventData.put(decrypt("", ""), hasValidPayload());
            eventData.put(decrypt("", ""), isReferrerMatched());
        }
        TCAgent.onEvent(context, eventId, "", eventData);
    }

    /**
     * 以Map的形式发送Event
     */
    private void sendTCEventMap(String eventId, Map<String, Object> eventData, boolean customChannel) {
        Map<String, Object> newEventData = eventData;
        if (eventData == null) {
            newEventData = new HashMap<>();
        }
        if (!customChannel) {
            newEventData.put(decrypt("", ""), hasValidPayload());
            newEventData.put(decrypt("", ""), isReferrerMatched());
        }
        TCAgent.onEvent(context, eventId, "", newEventData);
    }

    /**
     * 验证Referrer
     *
     * @param referrer           referrer信息
     * @param deviceIdentifier   设备信息
     */
    private boolean isPayloadValid(String referrer, String deviceIdentifier) {
        if (StringUtils.isBlank(referrer)) {
            Map<String, String> deviceidentifierQuery = parseQuery(deviceIdentifier);
            return isPayloadComplete(deviceidentifierQuery);
        } else {
            Map<String, String> referrerQuery = parseQuery(referrer);
            return isPayloadComplete(referrerQuery);
        }
    }

    private boolean isPayloadComplete(Map<String, String> Map) {
        if (Map != null && Map.size() > 0) {
            int count = 0;
            if (StringUtils.isBlank(Map.get(decrypt("", "")))) {
                if (StringUtils.isBlank(Map.get(decrypt("", "")))) {
                    if (StringUtils.isBlank(Map.get(decrypt("", "")))) {
                        if (StringUtils.isBlank(Map.get(decrypt("", "")))) {
                            if (Map.containsKey(decrypt("", ""))) {
                                count++;
                            }

                            if (Map.containsKey(decrypt("", ""))) {
                                count++;
                            }

                            if (Map.containsKey(decrypt("", ""))) {
                                count++;
                            }

                            if (Map.containsKey(decrypt("", ""))) {
                                count++;
                            }

                            return count >= 2;
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取参数
     */
    private String getAppKey() {
        String firstKey = "";
        try {
            firstKey = decrypt("", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstKey;
    }

    /**
     * Returns a map of the given query
     */
    private Map<String, String> parseQuery(final String query) {
        String queryUnencoded = query;
        try {
            queryUnencoded = URLDecoder.decode(query, "utf-8");
        } catch (final Exception e) {
            // Ignore
        }
        return StringUtils.parseQuery(queryUnencoded);
    }

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public void trackPageEnd(Activity activity) {
        this.logFirebaseEvent("PAGE_END_" + activity.getClass().getSimpleName(), "", true);
        TCAgent.onPageEnd(context, activity.getClass().getSimpleName());
    }

    public void trackPageEnd(String name) {
        this.logFirebaseEvent("PAGE_END_" + name, "", true);
        TCAgent.onPageEnd(context, name);
    }

    public void logEvent(String eventId, String value) {
        Log.d(TAG, "onEvent : " + eventId);
        logFirebaseEvent(eventId, value, false);
        sendTCEvent(eventId, value, false);
    }

    public boolean hasValidPayload() {
        String referrer = getStoredReferrer();
        String deviceIdentifier = getDeviceIdentifier();
        return isPayloadValid(referrer, deviceIdentifier);
    }

    public String decrypt(String keyContent, String decryptKey) {
        String desKey = "";
        if (keyContent == null) {
            return desKey;
        }
        try {
            byte[] message = Base64.decode(keyContent, Base64.DEFAULT);
            IvParameterSpec iv = new IvParameterSpec(this.iv);
            SecretKeySpec newKey = new SecretKeySpec(decryptKey.getBytes(), algorithm);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, newKey, iv);
            byte[] plainTextByte = cipher.doFinal(message);
            desKey = new String(plainTextByte);
        } catch (Exception e) {
            Log.e(TAG, "error : " + e.getMessage() + ", keyContent : " + keyContent);
            e.printStackTrace();
        }
        return desKey;
    }

    public void trackPageStart(Activity activity) {
        this.logFirebaseEvent("PAGE_START_" + activity.getClass().getSimpleName(), "", true);
        TCAgent.onPageStart(context, activity.getClass().getSimpleName());
    }

    public void trackPageStart(String name) {
        this.logFirebaseEvent("PAGE_START_" + name, "", true);
        TCAgent.onPageStart(context, name);
    }

    public void logAction(String eventId, String value) {
        logFirebaseEvent(eventId, value, true);
        sendTCEvent(eventId, value, true);
    }

    public void trackEventWithParams(String eventId, Map<String, Object> eventData) {
        logFirebaseEventMap(eventId, eventData, false);
        sendTCEventMap(eventId, eventData, false);
    }

    public boolean isReferrerMatched() {
        String referrer = getStoredReferrer();
        String deviceIdentifier = getDeviceIdentifier();
        return isReferrerMatch(referrer, deviceIdentifier);
    }

    public boolean hasPersistedState() {
        String deviceid = getDeviceIdentifier();
        return (deviceid != null || getSavedFlag());
    }

    private void initReferrerTracking() {
        if (installedVersion == null) {
            installedVersion = StringUtils.getVersionCode(this.context, decrypt("", ""));
        }
        if (installedVersion >= 80837300) {
            if (StringUtils.isBlank(getStoredReferrer())) {
                try {
                    final InstallReferrerClient referrerHelper = InstallReferrerClient.newBuilder(this.context).build();
                    referrerHelper.startConnection(new InstallReferrerStateListener() {

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                            saveFlag(true);
                        }

                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            switch (responseCode) {
                                case 2:
                                    try {
                                        saveFlag(true);
                                    } catch (Exception e) {
                                        saveFlag(true);
                                    }
                                    break;
                                case 1:
                                    try {
                                        saveFlag(true);
                                    } catch (Exception e) {
                                        saveFlag(true);
                                    }
                                    break;
                                case 0:
                                    // 读取并保存referrer信息
                                    try {
                                        ReferrerDetails response = referrerHelper.getInstallReferrer();
                                        if (response != null) {
                                            saveReferrer(response);
                                        }
                                        referrerHelper.endConnection();
                                        saveFlag(true);
                                    } catch (Exception e) {
                                        saveFlag(true);
                                    }
                                    break;
                            }
                        }
                    });
                } catch (Exception ex) {
                    saveFlag(true);
                }
            }
        }
    }

    /**
     * 以字符串的形式发送Event
     */
    private void logFirebaseEvent(String name, String value, boolean customChannel) {
        if (value == null) {
            value = "";
        }
        Bundle eventData = new Bundle();
        eventData.putString("value", value);
        if (!customChannel) {
            eventData.putBoolean(decrypt("", ""), hasValidPayload());
            eventData.putBoolean(decrypt("", ""), isReferrerMatched());
        }
        this.firebaseAnalytics.logEvent(name, eventData);
    }

    /**
     * 以Map的形式发送Event
     */
    private void logFirebaseEventMap(String name, Map<String, Object> eventData, boolean customChannel) {
        Bundle eventBundle = new Bundle();
        if (eventData != null) {
            for (String key : eventData.keySet()) {
                if (eventData.get(key) != null) {
                    eventBundle.putString(key, eventData.get(key).toString());
                }
            }
        }
        if (!customChannel) {
            eventBundle.putBoolean(decrypt("", ""), hasValidPayload());
            eventBundle.putBoolean(decrypt("", ""), isReferrerMatched());
        }
        this.firebaseAnalytics.logEvent(name, eventBundle);
    }

    private void saveReferrer(ReferrerDetails response) {
        if (response != null) {
            getPrefs().edit()
                    .putString(decrypt("", ""), response.getInstallReferrer())
                    .putLong(decrypt("", ""), response.getReferrerClickTimestampSeconds() * 1000L)
                    .putLong(decrypt("", ""), response.getInstallBeginTimestampSeconds() * 1000L)
                    .apply();
        }
    }

    private void saveFlag(boolean flag) {
        getPrefs().edit().putBoolean(decrypt("", ""), flag).apply();
    }

    private boolean isReferrerMatch(String referrer, String deviceIdentifier) {
        if (StringUtils.isBlank(referrer)) {
            return matchesReferrer(parseQuery(deviceIdentifier));
        } else {
            return matchesReferrer(parseQuery(referrer));
        }
    }

    private boolean matchesReferrer(Map<String, String> Map) {
        if (Map != null && Map.size() > 0) {
            if (!StringUtils.isBlank(Map.get(decrypt("", "")))) {
                return false;
            }
            if (!StringUtils.isBlank(Map.get(decrypt("", "")))) {
                return false;
            }
            String test = Map.get(decrypt("", ""));

            String subject = decrypt("", "");
            return subject.equalsIgnoreCase(test) || subject.equalsIgnoreCase(Map.get(decrypt("", "")));
        } else {
            return true;
        }
    }

    private String getStoredReferrer() {
        String referrer = "";
        try {
            referrer = getPrefs().getString(decrypt("", ""), "");
        } catch (Throwable ex) {
        }
        return referrer;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(decrypt("", ""), Context.MODE_PRIVATE);
    }

    private boolean getSavedFlag() {
        return getPrefs().getBoolean(decrypt("", ""), false);
    }

}
