/*
 * getInstance builds the single instance and fills it through loadDeviceInfo, which takes its
 * context from MainApp. The getters then read only those cached fields, except getSdkInt and
 * getLocale, which ask the platform on each call. getDeviceHash combines four of the cached values
 * into one MD5 string. getAndroidId is static so other classes can read the ID without creating
 * the cache.
 */
package net.selvarel;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fennotix.MainApp;

/**
 * Collects device identifiers once per process and exposes them as never-null strings; any field
 * that could not be read comes back as "".
 */
public class DeviceIdentifiers {

    /**
     * This field stays null until the first getInstance call creates and loads the instance.
     */
    private static DeviceIdentifiers instance = null;

    /**
     * 设备唯一标示
     */
    private String deviceId;

    public static String getAndroidId(Context context) {

       // The secure setting is read on every call and returned as the resolver gives it, which may
       // be null; DeviceInfoProvider maps null away.
       return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The constructor is private, so the only instance comes from getInstance, which also loads
     * the values.
     */
    private DeviceIdentifiers() {

    }

    /**
     * 品牌：MANUFACTURER
     */
    private String manufacturer;
    /**
     * 型号：MODEL
     */
    private String model;

    /**
     * 系统版本
     */
    private String osVersion;

    /**
     * mac地址
     */
    private String macAddress;

    /**
     * 唯一的用户ID：SubscriberId
     */
    private String subscriberId;
    private String androidId;

    /**
     * The first call reads all values; later calls return the same object without refreshing them.
     */
    public static DeviceIdentifiers getInstance() {
        if (instance == null) {
            instance = new DeviceIdentifiers();
            instance.loadDeviceInfo();
        }
        return instance;
    }

    /**
     * If the application context is null every field stays null. Each telephony, Wi-Fi and Android
     * ID read has its own try/catch, so one failing or denied read does not stop the others.
     */
    private void loadDeviceInfo() {
        // MainApp.getInstance must already return an instance here; only the context it hands back
        // is null-checked.
        MainApp app = MainApp.getInstance();
        Context context = app.getApplicationContext();
        if (context != null) {
            // tm is not null-checked. If it is null, the NullPointerException from each use is
            // caught by the try blocks below like any other failure.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                subscriberId = tm.getSubscriberId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            manufacturer = Build.MANUFACTURER;
            // Spaces become underscores, so a manufacturer such as "Acme Phones" is stored as
            // "Acme_Phones"; model and OS version are treated the same way.
            manufacturer = manufacturer.replace(' ', '_');
            model = Build.MODEL;
            model = model.replace(' ', '_');
            osVersion = Build.VERSION.RELEASE;
            osVersion = osVersion.replace(' ', '_');
            try {
                // The whole Wi-Fi lookup sits in one try, so a missing service or missing
                // connection info leaves macAddress null.
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                macAddress = wi.getMacAddress();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                androidId = getAndroidId(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getSubscriberId() {
        return subscriberId != null ? subscriberId : "";
    }

    public String getOsVersion() {

        return osVersion != null ? osVersion : "";

    }


    public String getMacAddress() {

        return macAddress != null ? macAddress : "";
    }

    public int getSdkInt() {

        // The SDK level is read from the platform on each call and is not cached with the other
        // values.
        int sdkInt = Build.VERSION.SDK_INT;
        return sdkInt;
    }

    /** The default locale as "en_US". */
    public String getLocale() {
        // The locale is read on each call, so it follows changes to the default locale, unlike the
        // cached fields.
        return java.util.Locale.getDefault().toString();
    }

    public String getDeviceId() {

        return deviceId != null ? deviceId : "";
    }

    public String getManufacturer() {
        return manufacturer != null ? manufacturer : "";
    }

    public String getModel() {
        return model != null ? model : "";
    }

    /**
     * MD5 hex of device ID, manufacturer, model and MAC joined in that order with no separator.
     * Missing values add nothing to the input. Returns "" if hashing throws.
     */
    public String getDeviceHash() {
        String srcStr = "";
        try {
            // For example, device ID "35", manufacturer "Acme", model "X1" and no MAC give the
            // input "35AcmeX1". The subscriber ID and Android ID are not part of it. Because the
            // parts are cached, the hash stays the same for the whole process.
            String input = getDeviceId() + getManufacturer();
            input += getModel();
            input += getMacAddress();

            srcStr = Md5Util.md5Hex(input);
        } catch (Exception e) {

        }
        return srcStr;
    }
}
