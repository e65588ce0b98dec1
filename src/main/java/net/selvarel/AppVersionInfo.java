/*
 * Value holder for the app's build and install source, filled field by field through setters, with
 * no getters declared here.
 */
package net.selvarel;

/** The app part of ClientInfo: which build of which package, installed by whom. */
public class AppVersionInfo extends StructBase {
    private int versionCode;
    private String versionName;
    private String packageName;
    /**
     * Name of the installing package as the caller gives it; a null is stored as is.
     */
    private String installer;

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }
}
