/*
 * An IntController whose value is the installed version code of one package. The constructor
 * argument holds the package name before the first '|' and the conditions after it, as in "name|gt
 * 100|lt 5". An empty name means this app. A missing package gives -1, which isAllowed refuses
 * before any condition is tested.
 */
package net.selvarel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageVersionController extends IntController {

    static final Logger LOGGER = LoggerFactory.getLogger("PackageVersionController");

    final String packageName;

    public PackageVersionController(Context context, String packageNameAndConditions) {
        super(context, packageNameAndConditions.substring(packageNameAndConditions.indexOf('|') + 1, packageNameAndConditions.length()));
        this.packageName = StringUtils2.nullToEmpty(packageNameAndConditions.substring(0, packageNameAndConditions.indexOf('|')));
    }

    public static int versionCodeOf(Context context, PackageManager pm, String packageNameEx) {
        packageNameEx = StringUtils2.toStringSafe((Object) packageNameEx);
        // an empty package name means this app itself
        if ("".equals(packageNameEx.trim())) {
            packageNameEx = context.getPackageName();
        }
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(packageNameEx, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            // EMPTY
        }
        return -1;
    }

    @Override
    public int currentValue() {
        final PackageManager pm = context.getPackageManager();
        return versionCodeOf(context, pm, packageName);
    }

    @Override
    public boolean isAllowed() {
        // This check comes first so that a negated condition such as "!eq 5" cannot allow a
        // missing package whose version reads as -1.
        if (currentValue() < 0) {
            return false;
        }
        return super.isAllowed();
    }

}
