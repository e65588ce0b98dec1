/*
 * Immutable holder of five settings read together, so one suggestion pass sees a consistent set.
 */
package net.selvarel;

/** The settings a dictionary looks at when it makes suggestions. */
public final class SettingsSnapshot {
    public final boolean blockOffensive;
    public final boolean spaceAwareGesture;
    /**
     * The array reference is stored as given, not copied, so later changes by the caller show
     * through.
     */
    public final float[] additionalFeatures;
    public final boolean gesture;
    public final boolean autoCorrect;

    public SettingsSnapshot(boolean blockOffensive, boolean spaceAwareGesture, float[] additionalFeatures,
                            boolean gesture, boolean autoCorrect) {
        this.blockOffensive = blockOffensive;
        this.spaceAwareGesture = spaceAwareGesture;
        this.additionalFeatures = additionalFeatures;
        this.gesture = gesture;
        this.autoCorrect = autoCorrect;
    }
}
