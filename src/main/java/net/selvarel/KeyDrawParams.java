/*
 * Holds mutable drawing values that start from fixed defaults and are overwritten by reset with
 * whatever a KeyVisualAttributes sets; forKey leaves the keyboard-wide object alone and gives a
 * key with its own attributes a changed copy.
 */
package net.selvarel;

import android.graphics.Typeface;

/** Text sizes, colours and typeface with which the keys of a keyboard are drawn. */
public final class KeyDrawParams {
    public Typeface typeface = Typeface.DEFAULT;
    public int textSize, labelSize, hintSize, previewSize;
    /** Label colour of the keys. */
    public int defaultColor = 0xff000000;
    /** Label colour of the functional keys, 0 for the default one. */
    public int textColor;
    public int hintColor = 0x99000000, altHintColor = 0x99000000, shadowColor, previewColor = 0xff000000;
    public int alpha = 255;
    /** Offsets, in cap widths and heights, of left-aligned labels, hints and the baseline. */
    public float leftPaddingScale = 0.5f, secondaryScale = 0.5f, baselineScale;

    /** Applies the attributes that are set, with sizes taken relative to keyHeight. */
    public void reset(int keyHeight, KeyVisualAttributes a) {
        // Null attributes leave every value as it is.
        if (a == null) {
            return;
        }
        if (a.typeface != null) {
            typeface = a.typeface;
        }
        // Each size is keyHeight times its ratio, truncated: keyHeight 120 with letterRatio 0.4
        // gives 48; a ratio of 0 (unset) keeps the old size.
        textSize = size(keyHeight, a.letterRatio, textSize);
        labelSize = size(keyHeight, a.labelRatio, labelSize);
        hintSize = size(keyHeight, a.hintRatio, hintSize);
        previewSize = size(keyHeight, a.previewRatio, previewSize);
        // A colour of 0 counts as unset and keeps the current one, so a fully transparent colour
        // cannot be set this way.
        defaultColor = a.textColor != 0 ? a.textColor : defaultColor;
        hintColor = a.hintColor != 0 ? a.hintColor : hintColor;
        // After a reset the alternate hint colour always equals the hint colour.
        altHintColor = hintColor;
        shadowColor = a.shadowColor != 0 ? a.shadowColor : shadowColor;
        textColor = a.functionalColor != 0 ? a.functionalColor : textColor;
        previewColor = a.previewColor != 0 ? a.previewColor : previewColor;
    }

    private static int size(int keyHeight, float ratio, int old) {
        return ratio > 0 ? (int) (keyHeight * ratio) : old;
    }

    /** These parameters, or a copy changed by the key's own attributes. */
    public KeyDrawParams forKey(int keyHeight, KeyVisualAttributes a) {
        if (a == null) {
            return this;
        }
        // Alpha and the three padding scales are not copied, so the copy keeps their initial
        // values (255, 0.5, 0.5 and 0).
        KeyDrawParams p = new KeyDrawParams();
        p.typeface = typeface;
        p.textSize = textSize;
        p.labelSize = labelSize;
        p.hintSize = hintSize;
        p.previewSize = previewSize;
        p.defaultColor = defaultColor;
        p.textColor = textColor;
        p.hintColor = hintColor;
        p.altHintColor = altHintColor;
        p.shadowColor = shadowColor;
        p.previewColor = previewColor;
        p.reset(keyHeight, a);
        return p;
    }
}
