// Stand-in for Firebase Remote Config (the code's RemoteConfigClient; not served here): a fetch succeeds
// with nothing new, and a value is what the app set as default; the app sets none, so getString gives
// Remote Config's own default, "".
package net.selvarel;

public class RemoteConfigClient {
    private static final RemoteConfigClient instance = new RemoteConfigClient();

    public static RemoteConfigClient getInstance() {
        return instance;
    }

    public ConfigTask<Void> fetch() {
        return new ConfigTask<Void>(null);
    }

    public boolean activate() {
        return false;
    }

    public String getString(String key) {
        return "";
    }
}
