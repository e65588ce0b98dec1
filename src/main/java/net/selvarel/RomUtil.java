/*
 * Reads the MIUI version from build properties and opens permission screens. Each open tries a
 * MIUI intent first and falls back to a standard settings screen when nothing resolves it.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;

/** MIUI detection and the permission screens for showing windows over other apps. */
public final class RomUtil {

    private RomUtil() {
    }

    /** MIUI version name such as "V5" or "V6"; "" on other systems. */
    public static String getVersionName() {
        try {
            String v = BuildPropReader.create().getProperty("ro.miui.ui.version.name");
            // A missing property or any read failure gives "", so callers need no null check.
            return v == null ? "" : v;
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    public static boolean hasWindowPermission(Context context) {
        // Below API 23 canDrawOverlays does not exist; the short-circuit avoids calling it and
        // treats the permission as granted.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /** The app's permission editor (MIUI V5), falling back to the system app details screen. */
    public static void openPermissionPage(Context context, String pkg) {
        Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg);
        if (!start(context, miui)) {
            start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)));
        }
    }

    /** MIUI V6 permission editor page, falling back to the overlay permission screen. */
    public static void openPermissionPageV6(Context context) {
        Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR")
                .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                .putExtra("extra_pkgname", context.getPackageName());
        // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23, so on older systems nothing
        // opens if the MIUI page is absent.
        if (!start(context, miui) && Build.VERSION.SDK_INT >= 23) {
            start(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())));
        }
    }

    private static boolean start(Context context, Intent intent) {
        // NEW_TASK is needed because context may not be an Activity. Resolving first avoids
        // ActivityNotFoundException for an absent page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
