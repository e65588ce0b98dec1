package net.selvarel;

/** A sticker package as the catalogue sends it (or built in). */
public class PackageItem extends EmotionPackageSpec {
    public PackageItem() {
    }

    public PackageItem(int id, LocaleEntry names, String descImgUrl, String descImgUrl2, double price, int minVersion,
            int category, int count, DownloadInfo downloadInfo, String iconImgUrl, String tag) {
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
        this.tag = tag;
    }

    public int getPackageId() {
        return id;
    }
}
