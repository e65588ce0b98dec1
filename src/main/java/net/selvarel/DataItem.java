/*
 * Plain holder of a title, a description and a URL, read through getters; the fields are null
 * until set.
 */
package net.selvarel;

/** A news item. */
public class DataItem extends StructBase {
    String title;
    String description;
    String url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
