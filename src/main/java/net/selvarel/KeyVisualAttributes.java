/*
 * Reads each value by its index in the typed array, so the index order must match the attribute
 * order of the styleable array the caller obtained; every value is read once into final fields.
 */
package net.selvarel;

import android.content.res.TypedArray;
import android.graphics.Typeface;

/**
 * How keys draw their labels, from the Keyboard_Key attributes of a style: text sizes as ratios of
 * the key height, colours and typeface. A value the style leaves unset stays 0.
 */
public final class KeyVisualAttributes {
    public final Typeface typeface;
    public final float letterRatio, labelRatio, hintRatio, previewRatio, secondaryRatio;
    public final int textColor, hintColor, shadowColor, functionalColor, previewColor;

    private KeyVisualAttributes(TypedArray a) {
        // -1 when no style is given, so typeface stays null and KeyDrawParams.reset keeps its own.
        int style = a.getInt(0, -1);
        typeface = style < 0 ? null : Typeface.defaultFromStyle(style);
        letterRatio = a.getFloat(1, 0);
        labelRatio = a.getFloat(2, 0);
        hintRatio = a.getFloat(3, 0);
        textColor = a.getColor(4, 0);
        hintColor = a.getColor(5, 0);
        shadowColor = a.getColor(6, 0);
        functionalColor = a.getColor(7, 0);
        previewRatio = a.getFloat(8, 0);
        previewColor = a.getColor(9, 0);
        secondaryRatio = a.getFloat(10, 0);
    }

    /**
     * The array is not recycled here; the caller still owns it.
     */
    public static KeyVisualAttributes fromTypedArray(TypedArray a) {
        return new KeyVisualAttributes(a);
    }
}
