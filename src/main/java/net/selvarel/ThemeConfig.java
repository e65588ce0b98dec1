/*
 * Three flags with getters only; they stay false until something in the package assigns them.
 */
package net.selvarel;

/** Skin settings. */
public class ThemeConfig extends StructBase {
    boolean enabled;
    boolean syncEnabled;
    boolean flagSet;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public boolean isFlagSet() {
        return flagSet;
    }
}
