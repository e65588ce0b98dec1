/*
 * Handles strings by Unicode code point rather than by UTF-16 char, so surrogate pairs stay whole.
 * It covers conversion between code points and strings, counting trailing symbols, blank and case
 * tests, and word capitalization. Several public methods are aliases of one implementation, and
 * isCapitalized tests a text against capitalize's output under Locale.ROOT.
 */
package net.selvarel;

import java.util.Arrays;
import java.util.Locale;

/** Code-point string helpers for the input logic (after AOSP LatinIME StringUtils). */
public final class CodePointStringUtils {

    private CodePointStringUtils() {
    }

    public static String fromCodePoint(int codePoint) {
        // An invalid code point makes Character.toChars throw IllegalArgumentException; above
        // U+FFFF the resulting string holds a surrogate pair.
        return new String(Character.toChars(codePoint));
    }

    public static String codePointToString(int codePoint) { return fromCodePoint(codePoint); }

    public static String fromCharCode(int codePoint) { return fromCodePoint(codePoint); }

    public static int[] toCodePointArray(CharSequence text) {
        // A null text gives an empty array rather than an exception.
        if (text == null) {
            return new int[0];
        }
        return text.toString().codePoints().toArray();
    }

    public static int[] toCodePoints(CharSequence text) { return toCodePointArray(text); }

    /** Number of trailing code points that are neither letters nor digits: "hello!!" gives 2. */
    public static int countTrailingSymbols(CharSequence text) {
        int count = 0;
        // Walks back from the end by whole code points and stops at the first letter or digit or
        // at the start; text must not be null.
        for (int i = text.length(); i > 0; ) {
            int cp = Character.codePointBefore(text, i);
            if (Character.isLetterOrDigit(cp)) {
                break;
            }
            count += Character.charCount(cp);
            i -= Character.charCount(cp);
        }
        return count;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isUpperCase(String text) {
        return text.equals(text.toUpperCase(Locale.ROOT));
    }

    public static boolean isLowerCase(String text) {
        return text.equals(text.toLowerCase(Locale.ROOT));
    }

    /** True when capitalizing each word (words split at the sorted separators) changes nothing. */
    public static boolean isCapitalized(String text, int[] sortedSeparators) {
        return text.equals(capitalize(text, sortedSeparators, Locale.ROOT));
    }

    /** Upper-cases the first code point of each word and lower-cases the rest. */
    public static String capitalize(String text, int[] sortedSeparators, Locale locale) {
        StringBuilder sb = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String s = fromCodePoint(cp);
            sb.append(wordStart ? s.toUpperCase(locale) : s.toLowerCase(locale));
            // The next code point starts a word only right after a separator, and binarySearch
            // finds one only when the array is sorted ascending; with null separators only the
            // very first code point is upper-cased. Example: "hELLO wORLD" with {' '} gives "Hello
            // World".
            wordStart = sortedSeparators != null && Arrays.binarySearch(sortedSeparators, cp) >= 0;
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
