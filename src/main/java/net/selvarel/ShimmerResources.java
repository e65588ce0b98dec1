package net.selvarel;

/**
 * 资源管理类
 */

public final class  ShimmerResources {
    /**
     * Attributes of the ShimmerView styleable.
     *
     * @see #ShimmerView_reflectionColor
     */
    public static final class Styleable {
        public static final int ShimmerView_reflectionColor = 0x00000000;

        public static final int[] ShimmerView = {
                0x7f010277,
        };
    }
}
