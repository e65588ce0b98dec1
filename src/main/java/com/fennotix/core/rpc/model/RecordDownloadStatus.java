/*
 * One stored row of a download's state, keyed by the string id. Only status and percent can be
 * read back through this class, while url, md5 and total length are only set.
 */
package com.fennotix.core.rpc.model;

import net.selvarel.Column;
import net.selvarel.PrimaryKey;
import net.selvarel.Table;

/** Stored progress of a package download, keyed by the package's download key. */
@Table(name = "RecordDownloadStatus")
public class RecordDownloadStatus {
    @PrimaryKey(name = "id")
    String id;
    @Column(name = "url")
    String url;
    @Column(name = "md5")
    String md5;
    @Column(name = "status")
    int status;
    @Column(name = "totalLength")
    long totalLength;
    /**
     * Percent is an int; nothing here limits it to 0–100.
     */
    @Column(name = "downloadPercent")
    int downloadPercent;

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets the totalLength column.
     */
    public void setTotalLenght(long totalLength) {
        this.totalLength = totalLength;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.downloadPercent = downloadPercent;
    }
}
