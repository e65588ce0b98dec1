/*
 * Six package-private settings read through getters only; with no initializers the flags start
 * false, and delay and duration start at 0, until the fields are filled.
 */
package net.selvarel;

/** Emoji and sticker panel settings. */
public class ExpressionConfig extends StructBase {
    boolean enabled;
    boolean allowed;
    boolean historyEnabled;
    boolean flagSet;
    long delay;
    long duration;

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public boolean isFlagSet() {
        return flagSet;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }
}
