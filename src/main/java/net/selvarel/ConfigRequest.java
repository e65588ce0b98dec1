/*
 * Request body filled through setters only, with no getters; fields left unset stay null or 0.
 * currentConfig carries the config the client already holds.
 */
package net.selvarel;

/** Asks the backend for the app's remote config; currentConfig lets it answer NOT_MODIFIED. */
public class ConfigRequest extends StructBase {
    String packageName;
    int versionCode;
    String deviceId;
    String locale;
    String language;
    Config currentConfig;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Keeps the reference itself, not a copy of the Config.
     */
    public void setCurrentConfig(Config currentConfig) {
        this.currentConfig = currentConfig;
    }
}
