/*
 * Holds the fields shared by catalogue items, with getters for all six but setters only for id and
 * downloadInfo; the other fields are package-private.
 */
package net.selvarel;

/**
 * Common fields of the catalogue items that ConfigFactory reads: id, counter, sort priority, flag
 * bits (category), display names and download details.
 */
public class CatalogItem extends StructBase {
    int id;
    int count;
    int priority;
    int category;
    /**
     * Both object fields stay null until filled, and the getters return them as stored.
     */
    LocaleEntry localeEntry;
    DownloadInfo downloadInfo;

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getPriority() {
        return priority;
    }

    public int getCategory() {
        return category;
    }

    public LocaleEntry getLocaleEntry() {
        return localeEntry;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
