/*
 * Splits text on runs of whitespace and turns the words before a position into at most two Bound
 * entries, which make up a SuggestionContext. A null text gives SuggestionContext.EMPTY.
 */
package net.selvarel;

import java.util.regex.Pattern;

public final class WordSplitter {

    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

    public static SuggestionContext splitToBounds(final CharSequence charSequence,
                                                  final CharFilter charFilter,
                                                  final int charOffset) {


        if (charSequence == null) {
            return SuggestionContext.EMPTY;
        }

        return new SuggestionContext(buildBounds(charFilter, charOffset,
                WHITESPACE_PATTERN.split(charSequence)));
    }

    public static SuggestionContext.Bound[] buildBounds(final CharFilter charFilter, final int charOffset,
                                                       final String[] words) {
        // build word bounds from last = 0 -> N words
        final SuggestionContext.Bound bounds[] = new SuggestionContext.Bound[2];

        // With words ["I", "like", "cats"] and charOffset 1, pass 0 looks at "cats" and pass 1 at
        // "like". Each plain word becomes a Bound holding that word.
        for (int boundIndex = 0; boundIndex < bounds.length; boundIndex += 1) {
            // start working parameters
            int wordOffset = words.length - charOffset - boundIndex;
            // If the word after the current one starts with a word connector, the slot becomes
            // WORD_BREAK and the array is returned at once, so the remaining slots stay null.
            String possibleWord = null;

            // check if the following word starts with a break
            if (wordOffset + 1 >= 0 && wordOffset + 1 < words.length) {
                possibleWord = words[wordOffset + 1];
                if (!possibleWord.isEmpty()) {
                    if (charFilter.isWordConnector(possibleWord.charAt(0))) {
                        bounds[boundIndex] = SuggestionContext.Bound.WORD_BREAK;
                        return bounds;
                    }
                }
            }



            // a negative offset means there is no word left before this one
            if (wordOffset < 0) {
                bounds[boundIndex] = SuggestionContext.Bound.NO_BREAK;
                break;
            }


            possibleWord = words[wordOffset];

            int length = possibleWord.length();
            // Pattern.split yields an empty first word when the text starts with whitespace, and
            // that empty word ends the scan here.
            if (length <= 0) {
                bounds[boundIndex] = SuggestionContext.Bound.NO_BREAK;
                break;
            }

            // A word ending in a sentence terminator gives NO_BREAK, while one ending in a
            // separator or connector gives WORD_BREAK; either way any later slots stay null.
            final char chr = possibleWord.charAt(length - 1);
            // check for exclusions
            if (charFilter.isSentenceTerminator(chr)) {
                bounds[boundIndex] = SuggestionContext.Bound.NO_BREAK;
                break;
            }

            // check for word break
            if (charFilter.isSeparator(chr) || charFilter.isWordConnector(chr)) {
                bounds[boundIndex] = SuggestionContext.Bound.WORD_BREAK;
                // Accept the punctuation and consider this a word break
                break;
            }

            bounds[boundIndex] = new SuggestionContext.Bound(possibleWord);
        }


        return bounds;
    }
}
