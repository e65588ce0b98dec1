/*
 * A page response with two vectors of skin records; they have no setters here, so each getter
 * returns null until code in the package assigns them.
 */
package net.selvarel;

import java.util.Vector;

/** The skin catalogue: store skins and external (app) skins. */
public class SyncResponse extends PageResponse {
    Vector<SkinRecordData> skins;
    Vector<PackageRecord> externalSkins;

    public Vector<SkinRecordData> getSkins() {
        return skins;
    }

    public Vector<PackageRecord> getExternalSkins() {
        return externalSkins;
    }
}
