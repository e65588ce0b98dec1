/*
 * Reads version data from the PackageManager for this app or a named package. Each method returns
 * 0 or an empty string when the package can't be found. getVersionCode and getVersionName also
 * return these fallbacks for a null context, while getVersionCodeForPackage needs a non-null one.
 */
package net.selvarel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 版本管理工具
 *
 */
public final class PackageUtil {
    private static final String TAG = PackageUtil.class.getSimpleName();

    private PackageUtil() {
    }

    /**
     * 获取本应用程序的versionCode
     *
     * @param context
     * @return 返回整形的versionCode
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            try {
                // A flags value of 0 asks for the basic PackageInfo without extra sections.
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(TAG, "Could not find version info.", ex);
            }
        }
        return versionCode;
    }

    /**
     * Unlike getVersionCode, this method needs a non-null context; a missing package prints a
     * stack trace and yields 0.
     */
    public static int getVersionCodeForPackage(Context context, String packageName) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            versionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取本应用程序的VersionName
     *
     * @param context
     * @return 返回字符串的VersionName
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            if (context != null) {
                String packageName = context.getPackageName();
                PackageManager manager = context.getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, "Could not find version info.", ex);
        }
        return versionName;
    }
}
