/*
 * Struct that gathers the system, locale and app version parts through setters only; a part never
 * set stays null.
 */
package net.selvarel;

/** Who is asking: sent with catalogue, sync and feedback requests (ConfigFactory.buildClientInfo). */
public class ClientInfo extends StructBase {
    private SystemInfo systemInfo;
    private LocaleInfo localeInfo;
    private AppVersionInfo appVersionInfo;

    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setLocaleInfo(LocaleInfo localeInfo) {
        this.localeInfo = localeInfo;
    }

    public void setAppVersionInfo(AppVersionInfo appVersionInfo) {
        this.appVersionInfo = appVersionInfo;
    }
}
