/*
 * Holds push and skin-list settings as fields with defaults, read only through getters; enabled
 * starts false, so pushing is off unless something sets it.
 */
package net.selvarel;

/** Skin push and skin list settings; times in milliseconds. */
public class PushConfig extends StructBase {
    boolean enabled;
    int intervalDays = 3;
    /**
     * Defaults: 3600000 ms is one hour, and pushInterval, firstNeedTime and normalInterval are
     * each 86400000 ms, one day.
     */
    long initialDelay = 3600000L;
    long pushInterval = 86400000L;
    int normalLimit = 100;
    int externalLimit = 100;
    long firstNeedTime = 86400000L;
    long normalInterval = 86400000L;

    public boolean isEnabled() {
        return enabled;
    }

    public int getIntervalDays() {
        return intervalDays;
    }

    public long getInitialDelay() {
        return initialDelay;
    }

    public long getPushInterval() {
        return pushInterval;
    }

    public int getNormalLimit() {
        return normalLimit;
    }

    public int getExternalLimit() {
        return externalLimit;
    }

    public long getFirstNeedTime() {
        return firstNeedTime;
    }

    public long getNormalInterval() {
        return normalInterval;
    }
}
