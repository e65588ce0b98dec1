/*
 * A request filled in field by field; the no-argument constructor leaves every inherited field at
 * its default for later assignment.
 */
package net.selvarel;

/** The skin catalogue request as SkinManager builds it. */
public class SyncRequest extends SkinPackageRequest {
    public SyncRequest() {
    }

    public SyncRequest(ClientInfo clientInfo, String name, int category, int index, int count) {
        this.clientInfo = clientInfo;
        this.name = name;
        this.category = category;
        this.index = index;
        this.count = count;
    }
}
