/*
 * Enum singleton that asks AndroidUtils for the app's version code on every call; getId returns
 * that same number.
 */
package net.selvarel;

import com.fennotix.MainApp;

/**
 * The version stamp given to the packages that ship inside the app (bundled languages, stickers
 * and emotions): the app's own version code, so an app update marks them as newer.
 */
public enum BundledPackageVersion {
    INSTANCE;

    public int getVersion() {
        return AndroidUtils.getVersionCode(MainApp.getInstance());
    }

    public int getId() { return getVersion(); }
}
