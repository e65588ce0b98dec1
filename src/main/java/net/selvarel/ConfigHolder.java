/*
 * Pairs a Config with an UpdateEntry; getEntry and getPrimaryEntry return the same field, which is
 * null when unset.
 */
package net.selvarel;

/** The remote config and the app update it offers. */
public class ConfigHolder extends StructBase {
    Config config;
    UpdateEntry entry;

    public Config getConfig() {
        return config;
    }

    public UpdateEntry getEntry() {
        return entry;
    }

    public UpdateEntry getPrimaryEntry() {
        return entry;
    }
}
