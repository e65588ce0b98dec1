/*
 * Holds three lists of HotInfo entries. Each getter returns the stored list itself, so a caller's
 * changes show in this object.
 */
package net.selvarel;

import java.util.List;

/** The popular-skin lists. */
public class HotSkinIndex extends StructBase {
    List<HotInfo> hotList;
    List<HotInfo> normalHotList;
    List<HotInfo> externalHotList;

    public List<HotInfo> getHotList() {
        return hotList;
    }

    public List<HotInfo> getNormalHotList() {
        return normalHotList;
    }

    public List<HotInfo> getExternalHotList() {
        return externalHotList;
    }
}
