/*
 * Adds two constructors to the language package request.
 */
package net.selvarel;

/** The language catalogue request as LanguageManager builds it. */
public class LanguageRequest extends LanguagePackageRequest {
    public LanguageRequest() {
    }

    public LanguageRequest(ClientInfo clientInfo, String name) {
        // clientInfo and name are fields inherited from the parent request types.
        this.clientInfo = clientInfo;
        this.name = name;
    }
}
