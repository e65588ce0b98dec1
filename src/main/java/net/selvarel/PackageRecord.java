package net.selvarel;

/** An external skin: a skin app from the store. */
public class PackageRecord extends CatalogItem {
    String packageName;
    String imageUrl;
    String descImgUrl;
    String descImgUrlLarge;
    String barColor;
    LocaleEntry description;
    double price;

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public String getDescImgUrlLarge() {
        return descImgUrlLarge;
    }

    public String getBarColor() {
        return barColor;
    }

    public LocaleEntry getDescriptionEntry() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public int getSkinId() {
        return getId();
    }
}
