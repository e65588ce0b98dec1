/*
 * Plain holder for a package file's location and check data. The six-argument constructor leaves
 * fileName null, so getFileName then falls back to md5. getSize and getLength return the same
 * length.
 */
package net.selvarel;

/** Where a package file is and how to check it. */
public class DownloadInfo extends StructBase {
    String id;
    String url;
    String md5;
    long length;
    long updateTime;
    int downloads;
    String fileName;

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public long getLength() {
        return length;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public DownloadInfo() {
    }

    public DownloadInfo(String id, String url, String md5, long length, long updateTime, int downloads) {
        this.id = id;
        this.url = url;
        this.md5 = md5;
        this.length = length;
        this.updateTime = updateTime;
        this.downloads = downloads;
    }

    /** The local file name: as given, else the md5 (as the bundled languages are named). */
    public String getFileName() {
        // An empty fileName counts as missing too; with both fileName and md5 null the result is
        // null.
        return fileName != null && !fileName.isEmpty() ? fileName : md5;
    }

    public long getSize() {
        return length;
    }

    /** A package that ships with the app (asset or file URL) is already where its URL points. */
    public String getLocalPath() {
        return url == null || url.startsWith("http://") || url.startsWith("https://") ? null : url;
    }
}
