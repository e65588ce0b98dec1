/*
 * Wraps a ConfigHolder and an id string; getConfig returns null instead of throwing when data is
 * missing.
 */
package net.selvarel;

/** The remote config response: the config holder and its experiment id. */
public class ConfigResponse extends BundleResponse {
    ConfigHolder data;
    String eid;

    public ConfigHolder getData() {
        return data;
    }

    public String getEid() {
        return eid;
    }

    public Config getConfig() {
        return data == null ? null : data.getConfig();
    }
}
