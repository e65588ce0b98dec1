/*
 * Gives CustomEmotionPackageSpec two constructors. The empty one leaves every field at its
 * default. The other sets the spec's own fields together with id, localeEntry, category, count and
 * downloadInfo, which are inherited from further up.
 */
package net.selvarel;

/** A custom emotion package as the catalogue sends it (or built in). */
public class CustomPackageItem extends CustomEmotionPackageSpec {
    public CustomPackageItem() {
    }

    public CustomPackageItem(int id, LocaleEntry names, String descImgUrl, String descImgUrl2, double price, int minVersion,
            int category, int count, DownloadInfo downloadInfo, String iconImgUrl) {
        this.id = id;
        this.localeEntry = names;
        this.descImgUrl = descImgUrl;
        this.descImgUrl2 = descImgUrl2;
        this.price = price;
        this.minVersion = minVersion;
        this.category = category;
        this.count = count;
        this.downloadInfo = downloadInfo;
        this.iconImgUrl = iconImgUrl;
    }
}
