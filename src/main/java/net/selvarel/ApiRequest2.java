package net.selvarel;

/** The language catalogue request as LanguageManager builds it. */
public class ApiRequest2 extends LanguagePackageRequest {
    public ApiRequest2() {
    }

    public ApiRequest2(ClientInfo clientInfo, String name) {
        this.clientInfo = clientInfo;
        this.name = name;
    }
}
