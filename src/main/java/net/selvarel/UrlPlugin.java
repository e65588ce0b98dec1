package net.selvarel;

/** A catalogue item that is a plugin app or a web page rather than a download. */
public class UrlPlugin extends CatalogItem {
    String url;
    String packageName;

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }
}
