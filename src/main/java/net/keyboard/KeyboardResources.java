/*
 * Gathers the generated styleable attribute arrays under one nested Styleable class; each field
 * refers to the same array object as its R counterpart.
 */
package net.keyboard;

import emoji.input.freekeyboard.R;

/** The styleable attribute sets the keyboard view reads (res/values/keyboard_attrs.xml). */
public final class KeyboardResources {
    public static final class Styleable {
        /** keyBackground, shifted and space key backgrounds, nine-patch scale, paddings, typeface... */
        public static final int[] KeyboardView = R.styleable.KeyboardView;
        /** Label typeface, size ratios, colours and flags of the keys. */
        public static final int[] Keyboard_Key = R.styleable.Keyboard_Key;
    }
}
