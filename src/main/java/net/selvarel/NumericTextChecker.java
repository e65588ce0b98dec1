package net.selvarel;

import android.text.TextUtils;

public class NumericTextChecker {
    private static final String PACKAGE_NAME = KeyboardStyleables.class.getPackage().getName();
    private static final String TAG = NumericTextChecker.class.getSimpleName();


    private NumericTextChecker() {
        // This utility class is not publicly instantiable.
    }


    /**
     * True only for non-empty text of at most 48 chars in which every code point is a digit or
     * accepted by the filter.
     */
    public static boolean isNumeric(CharSequence text, CharFilter filter) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        final int len = text.length();
        if (len > 48) {
            return false;
        }
        int numDigits = 0;
        for (int i = 0; i < len;) {
            int codePoint = Character.codePointAt(text, i);
            int charCount = Character.charCount(codePoint);
            i += charCount;
            if (Character.isDigit(codePoint)) {
                // Adds the char count rather than 1, so numDigits is measured in chars, the same
                // unit as len.
                numDigits += charCount;
            } else {
                if (!filter.isNumberSymbol(codePoint)) { // non-digits not accepted in whitelist
                    return false;
                }
            }
        }
        // Every code point is a digit or accepted by the filter.
        return true;
    }

}
