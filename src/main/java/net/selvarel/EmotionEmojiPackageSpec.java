/*
 * Adds two description image URLs and a price to the inherited plugin fields, all package-private
 * and read only through getters.
 */
package net.selvarel;

/** An emoji plugin of the store (an app or a web page), as stored in EmotionEmojiPackageExternalRecord. */
public class EmotionEmojiPackageSpec extends UrlPlugin {
    String descImgUrl;
    String descImgUrlLarge;
    double price;

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public String getDescImgUrlLarge() {
        return descImgUrlLarge;
    }

    public double getPrice() {
        return price;
    }
}
