/*
 * Holds two package-visible values, which default to disabled and an interval of three days.
 */
package net.selvarel;

/** The rating/update dialog: on or off, and days after the first start. */
public class DialogConfig extends StructBase {
    boolean enabled;
    int intervalDays = 3;

    public boolean isEnabled() {
        return enabled;
    }

    public int getIntervalDays() {
        return intervalDays;
    }
}
