/*
 * Fills the inherited clientInfo and name; the no-argument constructor leaves both for the caller
 * to set.
 */
package net.selvarel;

/** The dictionary catalogue request as DictionaryManager builds it. */
public class DictionaryRequest extends DictionaryPackageRequest {
    public DictionaryRequest() {
    }

    public DictionaryRequest(ClientInfo clientInfo, String name) {
        this.clientInfo = clientInfo;
        this.name = name;
    }
}
