/*
 * Allows an action only when none of a comma-separated list of packages is installed. The
 * constructor parses the list once. Each isAllowed call queries PackageManager for every name and
 * refuses on the first one found. The static parseList and isInstalled helpers are shared with
 * PackageController.
 */
package net.selvarel;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageAbsentController implements LimitController {

    /**
     * Appends trimmed, non-empty entries to result, so " a, ,b " adds "a" and "b". A null string
     * adds nothing.
     */
    public static void parseList(String patternsStr, List<String> result) {
        if (patternsStr != null) {
            final String[] split = patternsStr.split(",");
            if (split != null) {
                for (String str : split) {
                    if (str != null) {
                        str = str.trim();
                        if (str != null && str.length() > 0) {
                            result.add(str);
                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception from getPackageInfo, including NameNotFoundException for an unknown name, is
     * reported as not installed.
     */
    public static boolean isInstalled(PackageManager pm, String packageStr) {
        try {
            return pm.getPackageInfo(packageStr, PackageManager.GET_META_DATA) != null;
        } catch (Exception e) {
            return false;
        }
    }

    final Context context;
    final List<String> packageNames = new ArrayList<String>();

    public PackageAbsentController(Context context, String patternsStr) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        parseList(patternsStr, packageNames);
    }

    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        final PackageManager pm = context.getPackageManager();
        for (String packageStr : packageNames) {
            if (packageStr != null && packageStr.length() > 0) {
                if (isInstalled(pm, packageStr)) {
                    return false;
                }
            }
        }
        return true;
    }

}
