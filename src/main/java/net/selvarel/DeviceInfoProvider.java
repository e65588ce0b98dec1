/*
 * Answers device questions straight from the platform on every call. Build fields supply the OS,
 * SDK, model, brand, manufacturer and device; the application's display metrics supply density and
 * resolution. Nothing is stored beyond the eagerly created single instance, and the device ID is
 * read through DeviceIdentifiers.getAndroidId.
 */
package net.selvarel;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fennotix.MainApp;

/** The device description sent with every catalogue request (see ConfigFactory.buildAppInfo). */
public final class DeviceInfoProvider {

    private static final DeviceInfoProvider instance = new DeviceInfoProvider();

    private DeviceInfoProvider() {
    }

    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    /** The Android ID, which stays the same for this app on this device. */
    public static String getDeviceId(Context context) {
        // Unlike DeviceIdentifiers, this reads the ID afresh on each call and maps null to "".
        String id = DeviceIdentifiers.getAndroidId(context);
        return id == null ? "" : id;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    private static DisplayMetrics metrics() {
        // The metrics are fetched from the application's resources on each call rather than
        // stored.
        return MainApp.getInstance().getResources().getDisplayMetrics();
    }

    /** Screen density in dots per inch. */
    public int getScreenDensity() {
        return metrics().densityDpi;
    }

    /** "widthxheight" in pixels. */
    public String getResolution() {
        DisplayMetrics m = metrics();
        // For example, widthPixels 1080 and heightPixels 2340 give "1080x2340".
        return m.widthPixels + "x" + m.heightPixels;
    }
}
