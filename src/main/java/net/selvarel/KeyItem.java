/*
 * Extends Key with a suggestion flag and copy methods: moved and withCode return new keys with the
 * other fields carried over, and Spacer is an action key that Keyboard skips when looking keys up
 * by code or position.
 */
package net.selvarel;

import android.graphics.drawable.Drawable;

import net.keyboard.Key;

/** A key as keyboards hold it. */
public class KeyItem extends Key {
    /** The key shows a suggestion rather than typing a character. */
    public boolean isSuggestion;

    public KeyItem(String label, int iconId, int code, String outputText, String hintLabel, int labelFlags,
                   int backgroundType, int rowId, int column, int x, int y, int width, int height,
                   int horizontalGap, KeyVisualAttributes visualAttributes, String[] moreKeys, boolean repeatable) {
        super(label, iconId, code, outputText, hintLabel, labelFlags, backgroundType, rowId, column,
                x, y, width, height, horizontalGap, visualAttributes, moreKeys, repeatable);
    }

    /** This key moved to another place and size. */
    public KeyItem moved(int x, int y, int width, int height) {
        return new KeyItem(label, iconId, code, outputText, hintLabel, labelFlags, backgroundType, rowId, column,
                x, y, width, height, horizontalGap, visualAttributes, moreKeys, repeatable);
    }

    /** This key typing another code point. */
    public KeyItem withCode(int codePoint) {
        // The label becomes the code point itself (two chars for one outside the basic plane, such
        // as an emoji); icon, output text, hint and more keys are dropped and the key stops
        // repeating, while place, size and background stay.
        return new KeyItem(new String(Character.toChars(codePoint)), 0, codePoint, null, null, labelFlags,
                backgroundType, rowId, column, x, y, width, height, horizontalGap, visualAttributes, null, false);
    }

    /**
     * Both delegate to Key's own lookup with the given icon set and alpha.
     */
    public Drawable getIconDrawable(Keyboard.IconSet icons, int alpha) {
        return getDrawable(icons, alpha);
    }

    public int getIconResId(Keyboard.IconSet icons, int alpha) {
        return getIconRes(icons, alpha);
    }

    /** Room between keys: drawn as background only, types nothing. */
    public static class Spacer extends KeyItem implements Key.ActionKey {
        public Spacer(KeyboardModifierArgs params, int rowId, int column, int x, int y, int width, int height) {
            // Code 0, no label and no more keys; the gap and visual attributes come from the
            // parameters of the keyboard being built.
            super(null, 0, 0, null, null, 0, BACKGROUND_NORMAL, rowId, column, x, y, width, height,
                    params.horizontalGap, params.keyVisualAttributes, null, false);
        }

        @Override
        public KeyItem moved(int x, int y, int width, int height) {
            // A fresh KeyboardModifierArgs is passed, so the moved spacer takes its gap and visual
            // attributes from those new parameters rather than from this spacer's.
            return new Spacer(new KeyboardModifierArgs(), rowId, column, x, y, width, height);
        }
    }
}
