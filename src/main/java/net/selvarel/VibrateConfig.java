package net.selvarel;

/** Key vibration settings. */
public class VibrateConfig extends StructBase {
    boolean vibrateOn;
    int level;
    long delay;
    long duration;

    public boolean isVibrateOn() {
        return vibrateOn;
    }

    public int getLevel() {
        return level;
    }

    public long getDelay() {
        return delay;
    }

    public long getDuration() {
        return duration;
    }
}
