/*
 * Row type for downloaded skin packages whose payload decodes to SkinRecordData, adding a column
 * for when the local copy was saved. Its getters read the decoded payload cached by the base class
 * and return null or 0 when nothing is decoded. saveLocalPath extends the base version by also
 * writing downloadedTime.
 */
package net.selvarel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "SkinPackageRecord")
public class SkinPackageRecord extends SkinPackageRecordBase<SkinRecordData> {

    static final Logger log = LoggerFactory.getLogger("SkinPackageRecord");

    /**
     * Milliseconds since the epoch, set in this code only by saveLocalPath.
     */
    @Column(name = "downloadedTime")
    long downloadedTime;

    @Override
    public SkinRecordData deserialize(byte[] data) {
        return ThriftUtil.fromBytes(data, SkinRecordData.class);
    }

    @Override
    public void initFromDeserialized(SkinRecordData deserialized) {
        super.initFromDeserialized(deserialized);
    }

    public String getDescImgUrl() {
        SkinPackageRecordStruct pac = getDeserialized();
        String url = null;
        if (pac != null && pac.getDescImgUrl() != null) {
            url = pac.getDescImgUrl();
        }
        return url;
    }

    public String getDescImgUrl2() {
        SkinPackageRecordStruct pac = getDeserialized();
        String url = null;
        if (pac != null && pac.getDescImgUrl2() != null) {
            url = pac.getDescImgUrl2();
        }
        return url;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public double getPrice() {
        SkinPackageRecordStruct pac = getDeserialized();
        return pac == null ? 0 : pac.getPrice();
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }

    @Override
    public void saveLocalPath(Database database, String localPath) {
        // If the payload yields no download info, nothing is set or written, so localPath and
        // downloadedTime stay as they were.
        DownloadInfo info = ConfigFactory.getValueOf(getDeserialized());
        if (info != null) {
            setUrl(info.getUrl());
            setMd5(info.getMd5());
            setLength(info.getLength());
            setUpdateTime(info.getUpdateTime());
            setDownloads(info.getDownloads());
            setDownloadedTime(System.currentTimeMillis());
            setLocalPath(localPath);
            // Same column set as the base class, plus downloadedTime.
            database.update(this, "updateAt", "url", "md5", "length", "updateTime",
                    "downloads", "localPath", "downloadedTime");
        }
    }
}
