/*
 * Exposes display fields of a decoded package payload kept as bytes in a record row. The base
 * class stores the bytes and caches the decoded object, and each getter reads that cache and falls
 * back to a default when there is no payload. Two records are equal when their ids match.
 */
package net.selvarel;

@Table(name = "SkinPackageExternalRecord")
public class SkinPackageExternalRecord extends SkinPackageRecordBase<PackageRecord> {
    @Override
    public PackageRecord deserialize(byte[] data) {
        return ThriftUtil.fromBytes(data, PackageRecord.class);
    }

    @Override
    public void initFromDeserialized(PackageRecord packageRecord) {
        super.initFromDeserialized(packageRecord);
    }

    /**
     * Returns "" rather than null when there is no payload or no color, unlike the image URL
     * getters below, which return null.
     */
    public String getBarColor() {
        PackageRecord pac = getDeserialized();
        String color = null;
        if (pac != null) {
            color = pac.getBarColor();
        }
        return color == null ? "" : color;
    }

    public String getDescImgUrl() {
        PackageRecord pac = getDeserialized();
        String url = null;
        if (pac != null && pac.getDescImgUrl() != null) {
            url = pac.getDescImgUrl();
        }
        return url;
    }

    public String getDescImgUrlLarge() {
        PackageRecord pac = getDeserialized();
        String url = null;
        if (pac != null && pac.getDescImgUrlLarge() != null) {
            url = pac.getDescImgUrlLarge();
        }
        return url;
    }

    /**
     * A missing payload or description entry gives ""; otherwise the entry is resolved to a
     * localized name.
     */
    public String getDescription() {
        PackageRecord pac = getDeserialized();
        LocaleEntry desc = null;
        if (pac != null) {
            desc = pac.getDescriptionEntry();
        }
        return desc == null ? "" : LanguageUtil.getLocalizedName(desc);
    }

    /**
     * Returns 0 when the payload can't be decoded.
     */
    public double getPrice() {
        PackageRecord pac = getDeserialized();
        return pac == null ? 0d : pac.getPrice();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SkinPackageExternalRecord)) {
            return false;
        }
        String id = getId();
        String oid = ((SkinPackageExternalRecord) obj).getId();
        return id.equals(oid);
    }

}
