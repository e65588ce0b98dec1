/*
 * Adds only a setter for url, which the parent leaves read-only.
 */
package net.selvarel;

/** A skin as the skin catalogue sends it. */
public class SkinRecordData extends SkinPackageRecordStruct {
    public void setUrl(String url) {
        this.url = url;
    }
}
