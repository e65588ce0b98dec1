/*
 * A data record read through getters. attempt is the only field with a setter, so it is the one
 * value changed after the entry is filled.
 */
package net.selvarel;

/** An app update on offer: how to install it, for which package and version, and its download. */
public class UpdateEntry extends StructBase {
    int updateId;
    int type;
    /**
     * A set of UpdateFlag bits, tested as flags & SHOW_PROMPT.getValue(); for example, flags 1 has
     * the prompt bit set.
     */
    int flags;
    int attempt;
    String packageName;
    /**
     * minVersion and versionCode are plain ints; nothing here compares them with an installed
     * version.
     */
    int minVersion;
    int versionCode;
    LocaleEntry titleName;
    LocaleEntry messageName;
    DownloadInfo downloadInfo;

    public int getUpdateId() {
        return updateId;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public int getAttempt() {
        return attempt;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public LocaleEntry getTitleName() {
        return titleName;
    }

    public LocaleEntry getMessageName() {
        return messageName;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }
}
