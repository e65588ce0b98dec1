/*
 * Collects the generated R.styleable arrays of a few custom views behind two nested holders, so
 * widget code refers to these names rather than to R.
 */
package net.selvarel;

import emoji.input.freekeyboard.R;

/**
 * Styleable arrays of the keyboard's own widgets, as aapt generates them from res/values/attrs.xml.
 * The widgets read them by index, in the order the attrs are declared there.
 */
public final class KeyboardStyleables {
    public static final class Styleable {
        public static final int[] BottomNavView = R.styleable.BottomNavView;
        public static final int[] CircleImageView = R.styleable.CircleImageView;
        public static final int[] HorizontalProgressBarWithNumber = R.styleable.HorizontalProgressBarWithNumber;
    }

    /**
     * Differs from Styleable only in case; the two are separate classes holding different arrays.
     */
    public static final class styleable {
        public static final int[] SuggestionStripView = R.styleable.SuggestionStripView;
    }
}
