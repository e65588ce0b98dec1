/*
 * Describes one downloadable keyboard language by its code, names, lowest version and category.
 */
package net.selvarel;

/** A keyboard language package, as stored in LanguagePackageRecord. */
public class LanguageSpec extends PageItem {
    String lang;
    int minVersion;

    public String getLang() {
        return lang;
    }

    /**
     * Same value as getLang; both read the lang field.
     */
    public String getLangCode() {
        return lang;
    }

    public LanguageSpec() {
    }

    public LanguageSpec(int id, String lang, LocaleEntry names, int minVersion, int category, DownloadInfo downloadInfo) {
        // id, localeEntry, category and downloadInfo are inherited fields, set here alongside the
        // class's own.
        this.id = id;
        this.lang = lang;
        this.localeEntry = names;
        this.minVersion = minVersion;
        this.category = category;
        this.downloadInfo = downloadInfo;
    }
}
