/*
 * The opposite of PackageAbsentController: allows an action when at least one package from the
 * comma-separated list is installed, reusing that class's parsing and lookup helpers. An empty or
 * null list therefore always refuses, and commit keeps no state.
 */
package net.selvarel;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageController implements LimitController {

    final Context context;
    final List<String> packageNames = new ArrayList<String>();

    public PackageController(Context context, String patternsStr) {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        PackageAbsentController.parseList(patternsStr, packageNames);
    }

    @Override
    public void commit() {
    }

    @Override
    public boolean isAllowed() {
        final PackageManager pm = context.getPackageManager();
        for (String packageStr : packageNames) {
            if (packageStr != null && packageStr.length() > 0) {
                if (PackageAbsentController.isInstalled(pm, packageStr)) {
                    return true;
                }
            }
        }
        return false;
    }

}
