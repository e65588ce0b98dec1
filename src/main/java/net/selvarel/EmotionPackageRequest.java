/*
 * Fills the inherited clientInfo, name and index; index is stored as given, with no range check.
 */
package net.selvarel;

/** The sticker catalogue request. */
public class EmotionPackageRequest extends ListRequest {
    public EmotionPackageRequest() {
    }

    public EmotionPackageRequest(ClientInfo clientInfo, String name, int index) {
        this.clientInfo = clientInfo;
        this.name = name;
        this.index = index;
    }
}
