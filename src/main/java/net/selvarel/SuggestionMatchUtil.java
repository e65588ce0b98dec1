/*
 * Filters suggestions against typed input: a suggestion passes when its kind is 3, or when its
 * normalized score reaches the threshold and its edit distance from the input is small enough.
 */
package net.selvarel;

import com.fennotix.util.BinaryDictionaryUtils;

public final class SuggestionMatchUtil {
    private static final String TAG = SuggestionMatchUtil.class.getSimpleName();

    private SuggestionMatchUtil() {
    }

    public static boolean isTooDifferent(String inputText, String suggestion) {
        final int len = inputText.length();
        // Inputs under four characters are never too different. Example: an input of length 6
        // allows a distance of up to 4, so a distance of 5 fails.
        if (len >= 4) {
            final int distance = BinaryDictionaryUtils.editDistance(inputText, suggestion);
            final int maxDistance = len / 2 + 1;
            return distance > maxDistance;
        } else {
            return false;
        }
    }

    public static boolean isAcceptableSuggestion(InputEvent.SuggestedWord suggestion, String input, float threshold) {
        if (suggestion != null) {
            // Kind 3 accepts the suggestion without score or distance checks.
            if (suggestion.isKind(3)) {
                return true;
            }
            final float normalized = BinaryDictionaryUtils.calcNormalizedScore(input, suggestion.word, suggestion.score);
            if (normalized >= threshold) {
                return !isTooDifferent(input, suggestion.word);
            }
        }
        return false;
    }
}
