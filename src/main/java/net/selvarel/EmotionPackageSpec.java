/*
 * Holds the store's image URLs, price, minVersion and tag in package-private fields. getImageUrl,
 * its EmotionDetail method, returns descImgUrl, the same value as getDescImgUrl, so the first
 * description image is what gets shown.
 */
package net.selvarel;

/** A sticker package of the sticker store, as stored in EmotionPackageRecord. */
public class EmotionPackageSpec extends ListItem implements EmotionDetail {
    String descImgUrl;
    String descImgUrl2;
    String iconImgUrl;
    double price;
    int minVersion;
    String tag;

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public String getDescImgUrl2() {
        return descImgUrl2;
    }

    public String getIconImgUrl() {
        return iconImgUrl;
    }

    public double getPrice() {
        return price;
    }

    public String getImageUrl() {
        return descImgUrl;
    }
}
