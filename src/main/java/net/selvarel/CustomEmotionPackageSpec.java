/*
 * Adds two description image URLs, an icon URL, a price and a minimum version to VariantItem as
 * plain fields read through getters; unset fields stay null or 0.
 */
package net.selvarel;

/** A custom (DIY animation) emotion package, as stored in CustomEmotionPackageRecord. */
public class CustomEmotionPackageSpec extends VariantItem {
    String descImgUrl;
    String descImgUrl2;
    String iconImgUrl;
    double price;
    int minVersion;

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
}
