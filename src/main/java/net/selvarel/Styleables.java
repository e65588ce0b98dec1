/*
 * Gives the RoundImageView and RoundProgressBar styleable arrays from the app's R class names
 * under this package. Both fields refer to the same arrays that R holds.
 */
package net.selvarel;

import emoji.input.freekeyboard.R;

/** Styleable arrays of RoundImageView and RoundProgressBar (res/values/attrs.xml). */
public final class Styleables {
    public static final class Styleable {
        public static final int[] RoundImageView = R.styleable.RoundImageView;
        public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    }
}
