/*
 * Holds the thresholds that Trail reads: distances are in key widths, scaled by the key width
 * Trail is given, and times are in ms.
 */
package net.selvarel;

/** When a moving finger counts as a gesture, and how its points are sampled. */
public final class TrailConfig {
    /**
     * Defaults: start distance 0.6 key widths, start time 100 ms or 350 ms after typing, sampling
     * distance 0.16 key widths, and updates every 100 ms.
     */
    public static final TrailConfig DEFAULT = new TrailConfig(0.6f, 100, 350, 0.16f, 100);

    /** Distance from the down point, in key widths, a gesture must have gone. */
    public final float startDistance;
    /** Time a gesture must have lasted, in ms. */
    public final int startTime;
    /** The same time right after fast typing, when a quick slide is more likely a tap. */
    public final int startTimeAfterTyping;
    /** Least distance between two sampled points, in key widths. */
    public final float samplingDistance;
    /** Least time between two suggestion updates during a gesture, in ms. */
    public final int updateInterval;

    /**
     * Values are stored as given, with no range check; a sampling distance of zero makes Trail
     * keep every moved point.
     */
    public TrailConfig(float startDistance, int startTime, int startTimeAfterTyping, float samplingDistance,
                       int updateInterval) {
        this.startDistance = startDistance;
        this.startTime = startTime;
        this.startTimeAfterTyping = startTimeAfterTyping;
        this.samplingDistance = samplingDistance;
        this.updateInterval = updateInterval;
    }
}
