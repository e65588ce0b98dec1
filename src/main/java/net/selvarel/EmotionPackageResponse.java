/*
 * Neither vector has an initializer, so each getter returns null until filled; filled vectors are
 * handed out as stored.
 */
package net.selvarel;

import java.util.Vector;

/** The sticker catalogue: sticker packages and custom emotion packages. */
public class EmotionPackageResponse extends ListResponse {
    Vector<PackageItem> packages;
    Vector<CustomPackageItem> customPackages;

    public Vector<PackageItem> getPackages() {
        return packages;
    }

    public Vector<CustomPackageItem> getCustomPackages() {
        return customPackages;
    }
}
