/*
 * Database row for an emotion package. Thrift bytes decode into the package item, and the getters
 * read image links and price from that spec. downloadedTime holds the epoch milliseconds of the
 * last local save. saveLocalPath runs after a download: it copies the current download details
 * into the row and writes them back.
 */
package net.selvarel;

@DbTable(name = "EmotionPackageRecord")
public class EmotionPackageRecord extends SkinPackageRecordBase<PackageItem> {
    @DbField(name = "downloadedTime")
    long downloadedTime;

    public String getDescImgUrl() {
        EmotionPackageSpec spec = getDeserialized();
        return (spec == null || spec.getDescImgUrl() == null) ? null : spec.getDescImgUrl();
    }

    public String getDescImgUrl2() {
        EmotionPackageSpec spec = getDeserialized();
        return (spec == null || spec.getDescImgUrl2() == null) ? null : spec.getDescImgUrl2();
    }

    public long getDownloadedTime() {
        return this.downloadedTime;
    }

    public String getIconImgUrl() {
        EmotionPackageSpec spec = getDeserialized();
        return (spec == null || spec.getIconImgUrl() == null) ? null : spec.getIconImgUrl();
    }

    public double getPrice() {
        EmotionPackageSpec spec = getDeserialized();
        return spec == null ? 0.0d : spec.getPrice();
    }

    @Override
    public PackageItem deserialize(byte[] packed) {
        return ThriftUtil.fromBytes(packed, PackageItem.class);
    }

    @Override
    public void saveLocalPath(Database db, String localPath) {
        DownloadInfo downloadInfo = ConfigFactory.getValueOf((EmotionPackageSpec) getDeserialized());
        // With no download details for this spec the method returns without changing any field or
        // the database.
        if (downloadInfo != null) {
            setUrl(downloadInfo.getUrl());
            setMd5(downloadInfo.getMd5());
            setLength(downloadInfo.getLength());
            setUpdateTime(downloadInfo.getUpdateTime());
            setDownloads(downloadInfo.getDownloads());
            setDownloadedTime(System.currentTimeMillis());
            setLocalPath(localPath);
            // The setters must run first because update writes the object's current values, and
            // only for the listed columns, so other stored fields keep their values.
            db.update(this, "updateAt", "url", "md5", "length", "updateTime", "downloads", "localPath", "downloadedTime");
        }
    }

    @Override
    public void initFromDeserialized(PackageItem deserialized) {
        super.initFromDeserialized(deserialized);
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }
}
