/*
 * Adds a skin's image URLs and price to GroupItem; getImageUrl returns url, which satisfies
 * SkinDetail.
 */
package net.selvarel;

/** A skin of the skin store, as stored in SkinPackageRecord. */
public class SkinPackageRecordStruct extends GroupItem implements SkinDetail {
    String url;
    String descImgUrl;
    String descImgUrl2;
    /**
     * 0 until set.
     */
    double price;

    public String getImageUrl() {
        return url;
    }

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public String getDescImgUrl2() {
        return descImgUrl2;
    }

    public double getPrice() {
        return price;
    }
}
