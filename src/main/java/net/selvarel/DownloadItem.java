/*
 * Holds a download's URL, size and local path; the file name is derived from the URL and is never
 * set directly.
 */
package net.selvarel;

public class DownloadItem{
    private int size;
    private String fileName;
    private String localPath;
    private String url;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
        // With no slash, lastIndexOf gives -1 and the whole URL becomes the name; "a/b/c.zip"
        // gives index 3 and name "c.zip".
        int index = this.url.lastIndexOf("/");
        fileName = this.url.substring(index + 1);
    }

    public String getFileName() {
        return fileName;
    }
}
