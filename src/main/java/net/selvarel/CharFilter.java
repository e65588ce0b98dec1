/*
 * Built from Resources, it takes language-dependent flags from the locale's language code and
 * builds a sorted code-point array of the word separators. Separator tests use a binary search
 * over that array; the other tests run indexOf on short constant strings. Only usesSpaces,
 * skipQuotes and allowDigits depend on language; the character sets are the same for every locale.
 */
package net.selvarel;

import android.content.res.Resources;

import java.util.Arrays;
import java.util.Locale;

/**
 * Spacing and punctuation rules of the current language: which characters separate words, join
 * them or end sentences, and how spaces are placed around punctuation.
 */
public final class CharFilter {
    /**
     * Every char here lies in the Basic Multilingual Plane, so each maps to exactly one code point
     * in the array.
     */
    private static final String WORD_SEPARATORS = " \n\t.,;:!?()[]{}<>\"&@#/\\*+=|~^%$\u00a1\u00bf\u2026\u201c\u201d\u00ab\u00bb";
    private static final String WORD_CONNECTORS = "'-";
    private static final String SENTENCE_TERMINATORS = ".?!";
    // Usually a space goes before these and none after ("(word"), or after and none before ("word,").
    private static final String PRECEDED_BY_SPACE = "([{&\u00bf\u00a1";
    /**
     * & is in both lists, so both spacing tests are true for it.
     */
    private static final String FOLLOWED_BY_SPACE = ".,;:!?)]}&";
    // Characters that may stand between the digits of a number, a date or a phone number.
    private static final String NUMBER_SYMBOLS = ".,:-+/()#*% ";
    // Scripts written without spaces between words.
    private static final String NO_SPACE_LANGUAGES = "th ja zh km lo my";

    /** The language puts spaces between words. */
    public final boolean usesSpaces;
    /** Code points of the word separators, sorted. */
    public final int[] wordSeparators;
    /** What a quick double space after a word turns into. */
    public final String doubleSpaceText = ". ";
    /** Closing quotes and brackets are skipped when looking for the end of a sentence. */
    public final boolean skipQuotes;
    /** Digits count as part of a sentence's last word (German ordinals such as "3."). */
    public final boolean allowDigits;

    public CharFilter(Resources res) {
        Locale locale = res.getConfiguration().locale;
        // A null locale gives an empty language, which counts as using spaces, with both other
        // flags off.
        String language = locale == null ? "" : locale.getLanguage();
        usesSpaces = language.length() == 0 || !NO_SPACE_LANGUAGES.contains(language);
        skipQuotes = "en".equals(language);
        allowDigits = "de".equals(language);
        wordSeparators = new int[WORD_SEPARATORS.length()];
        for (int i = 0; i < wordSeparators.length; i++) {
            // charAt is enough because every separator is a single char.
            wordSeparators[i] = WORD_SEPARATORS.charAt(i);
        }
        // binarySearch in isSeparator needs this order; on an unsorted array its misses would be
        // unreliable.
        Arrays.sort(wordSeparators);
    }

    public boolean isSeparator(int codePoint) {
        // binarySearch returns a negative insertion point when the value is absent, so >= 0 means
        // found.
        return Arrays.binarySearch(wordSeparators, codePoint) >= 0;
    }

    /** Apostrophe and hyphen join the parts of a word; a word never starts with them. */
    public boolean isWordConnector(int codePoint) {
        // indexOf(int) takes a code point and returns -1 for anything not listed.
        return WORD_CONNECTORS.indexOf(codePoint) >= 0;
    }

    public boolean isSentenceTerminator(int codePoint) {
        return SENTENCE_TERMINATORS.indexOf(codePoint) >= 0;
    }

    /** The period, which ends a sentence or marks an abbreviation. */
    public boolean isPeriod(int codePoint) {
        return codePoint == '.';
    }

    public boolean isPrecededBySpace(int codePoint) {
        return PRECEDED_BY_SPACE.indexOf(codePoint) >= 0;
    }

    public boolean isFollowedBySpace(int codePoint) {
        return FOLLOWED_BY_SPACE.indexOf(codePoint) >= 0;
    }

    /** A character other than a digit that may stand inside a number. */
    public boolean isNumberSymbol(int codePoint) {
        // Space is included, so "555 1234" still reads as one number.
        return NUMBER_SYMBOLS.indexOf(codePoint) >= 0;
    }
}
