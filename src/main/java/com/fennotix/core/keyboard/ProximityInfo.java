/*
 * Holds each key's code and centre for lookups in Java, plus a handle to the same layout built by
 * NativeEngine, which the dictionary code reads through getNativeProximityInfo. The native side is
 * freed in finalize, so the handle is good only while this object is reachable.
 */
package com.fennotix.core.keyboard;

import com.fennotix.core.dict.nativeengine.NativeEngine;

/**
 * Key geometry of a keyboard as the dictionary engine sees it: which keys lie near each other
 * (for corrections) and which key lies under a point (for gesture paths). The keyboard builds it
 * from the codes and rectangles of its keys.
 */
public final class ProximityInfo {
    private final int[] codes;
    private final int[] centerX;
    private final int[] centerY;
    private final long nativeProximityInfo;

    public ProximityInfo(int[] codes, int[] x, int[] y, int[] width, int[] height) {
        this.codes = codes;
        centerX = new int[codes.length];
        centerY = new int[codes.length];
        // All five arrays must have at least codes.length entries. Centres use integer halves: x
        // 10 with width 25 gives 22.
        for (int i = 0; i < codes.length; i++) {
            centerX[i] = x[i] + width[i] / 2;
            centerY[i] = y[i] + height[i] / 2;
        }
        nativeProximityInfo = NativeEngine.createProximityInfo(codes, x, y, width, height);
    }

    public long getNativeProximityInfo() {
        return nativeProximityInfo;
    }

    /**
     * The centre of each code point's key as interleaved x, y pairs; -1, -1 where no key has the
     * code point (case is ignored).
     */
    public int[] getKeyCoordinates(int[] codePoints) {
        int[] result = new int[codePoints.length * 2];
        for (int i = 0; i < codePoints.length; i++) {
            result[2 * i] = -1;
            result[2 * i + 1] = -1;
            for (int k = 0; k < codes.length; k++) {
                // The first key whose code matches wins, and a lookup for 'A' finds the key 'a'.
                if (Character.toLowerCase(codes[k]) == Character.toLowerCase(codePoints[i])) {
                    result[2 * i] = centerX[k];
                    result[2 * i + 1] = centerY[k];
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            NativeEngine.releaseProximityInfo(nativeProximityInfo);
        } finally {
            super.finalize();
        }
    }
}
