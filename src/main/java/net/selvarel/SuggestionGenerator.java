/*
 * Turns one dictionary query into an InputEvent for the suggestion strip. generate fetches results
 * from the AppLog and recases them to match the typed word or the shift state. It drops duplicates
 * and, unless emoji are enabled, words holding symbol characters, then caps the list. It builds
 * one of three events: gesture, prediction with nothing typed, or typing, where it also decides
 * auto-correction. The answer always goes through the callback before generate returns, the early
 * empty answer included.
 */
package net.selvarel;

import com.fennotix.core.keyboard.ProximityInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Builds the suggestion strip's words for the composing word, a gesture or, with nothing typed,
 * the next word, and decides whether a separator will auto-correct the typed word.
 */
public final class SuggestionGenerator {
    /** Receives the suggestions of one request. */
    public interface SuggestionCallback {
        void onSuggestions(InputEvent suggestions);
    }

    /**
     * Upper limit on the list, counting the typed word when one is being composed.
     */
    private static final int MAX_SUGGESTIONS = 18;
    // Normalized score (see BinaryDictionaryUtils) the best suggestion needs to replace the typed
    // word; the value of the AOSP keyboard's "modest" auto-correction.
    private static final float AUTO_CORRECTION_THRESHOLD = 0.185f;

    private final AppLog dictionary;

    public SuggestionGenerator(AppLog dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * Answers through the callback on the calling thread. correctionEnabled allows the
     * auto-correction and predictionEnabled the next-word predictions.
     */
    public void generate(BatchInputEvent composer, SuggestionContext context, ProximityInfo proximityInfo,
            SuggestionOptions options, boolean correctionEnabled, boolean predictionEnabled,
            int inputStyle, int sequenceNumber, SuggestionCallback callback) {
        // A gesture counts as having no typed word, so its recasing follows the caps mode rather
        // than any typed text.
        String typed = composer.isGesture() ? "" : composer.getTypedWord();
        boolean composing = typed != null && typed.length() > 0;
        // With nothing typed and no gesture, predictions must be enabled both by the argument and
        // in options. Otherwise EMPTY is sent without querying the dictionary.
        if (!composing && !composer.isGesture() && (!predictionEnabled || !options.nextWordEnabled)) {
            callback.onSuggestions(InputEvent.EMPTY);
            return;
        }
        SuggestionResults results = dictionary.getSuggestions(composer, context, proximityInfo, null, 0);
        Locale locale = dictionary.getLocale();
        ArrayList<InputEvent.SuggestedWord> words = new ArrayList<InputEvent.SuggestedWord>();
        HashSet<String> seen = new HashSet<String>();
        if (composing) {
            // The typed word goes first with MAX_SCORE and is added to seen, so a dictionary
            // result equal to it is not listed twice.
            words.add(new InputEvent.SuggestedWord(typed, InputEvent.SuggestedWord.MAX_SCORE,
                    InputEvent.SuggestedWord.KIND_TYPED, SuggestionSource.DICTIONARY_USER_TYPED, -1, -1));
            seen.add(typed);
        }
        // A gesture's words follow the shift at its start, predictions the shift when fetched.
        int caps = composer.isGesture() ? composer.getCapsMode() : composer.getShiftMode();
        // When composing, the typed word itself is the pattern. Otherwise caps 3 or 7 gives "AA",
        // which upper-cases every result; any other nonzero value gives "A", which capitalises the
        // first letter; and 0 gives "a", which leaves results unchanged.
        String like = composing ? typed : caps == 3 || caps == 7 ? "AA" : caps != 0 ? "A" : "a";
        for (InputEvent.SuggestedWord result : results) {
            String word = capitalizeLike(like, result.word, locale);
            // Duplicates are checked after recasing, so "the" and "The" collapse into one entry.
            if ((options.emojiEnabled || !hasSymbol(word)) && seen.add(word)) {
                // A result keeps its own object when recasing changed nothing. Otherwise it is
                // copied with the new word and the same score, kind, source, flag and extra.
                words.add(word.equals(result.word) ? result : new InputEvent.SuggestedWord(word,
                        result.score, result.kind, result.source, result.flag, result.extra));
            }
            // The check comes after adding, so the list holds at most MAX_SUGGESTIONS words and
            // later results are not examined.
            if (words.size() >= MAX_SUGGESTIONS) {
                break;
            }
        }
        InputEvent suggestions;
        if (composer.isGesture()) {
            // A gesture's event carries its first kept word, or null when nothing was kept.
            suggestions = new InputEvent(words, new ArrayList<InputEvent.SuggestedWord>(results),
                    words.isEmpty() ? null : words.get(0).word, true, false, false, inputStyle,
                    sequenceNumber, false, false, locale);
        } else if (!composing) {
            // A prediction with no words collapses to EMPTY. Otherwise the style is
            // STYLE_PREDICTION whatever inputStyle was passed.
            suggestions = words.isEmpty() ? InputEvent.EMPTY : new InputEvent(words,
                    new ArrayList<InputEvent.SuggestedWord>(results), null, false, false, false,
                    InputEvent.STYLE_PREDICTION, sequenceNumber, false, false, locale);
        } else {
            boolean typedValid = dictionary.isValidWord(typed, true);
            // Auto-correction needs both switches on, a typed word that is not valid, longer than
            // one character and free of digits, and at least one candidate besides it.
            // words.get(1) is the best candidate because index 0 is the typed word, and it must
            // pass isAcceptableSuggestion against the threshold.
            boolean autoCorrect = correctionEnabled && options.autoCorrectEnabled && !typedValid
                    && typed.length() > 1 && words.size() > 1 && !hasDigit(typed)
                    && SuggestionMatchUtil.isAcceptableSuggestion(words.get(1), typed, AUTO_CORRECTION_THRESHOLD);
            suggestions = new InputEvent(words, new ArrayList<InputEvent.SuggestedWord>(results), typed,
                    typedValid, autoCorrect, false, inputStyle, sequenceNumber, autoCorrect, false, locale);
        }
        callback.onSuggestions(suggestions);
    }

    /** "Helo" gets "Hello", "HELO" gets "HELLO"; a lower-case typed word leaves the word as it is. */
    private static String capitalizeLike(String typed, String word, Locale locale) {
        // typed is never empty here, because the pattern passed in is either a composing word or
        // one of "AA", "A" and "a". An empty word, or a pattern starting in lower case, is
        // returned unchanged.
        if (word.length() == 0 || !Character.isUpperCase(typed.codePointAt(0))) {
            return word;
        }
        // Only a pattern longer than one letter upper-cases the whole word. For example, "I" turns
        // "in" into "In", while "AA" turns it into "IN".
        if (typed.length() > 1 && typed.equals(typed.toUpperCase(locale))) {
            return word.toUpperCase(locale);
        }
        return word.substring(0, 1).toUpperCase(locale) + word.substring(1);
    }

    private static boolean hasSymbol(String word) {
        // Steps by code point, so characters outside the Basic Multilingual Plane are classified
        // whole rather than as surrogate halves.
        for (int i = 0; i < word.length(); i = word.offsetByCodePoints(i, 1)) {
            if (Character.getType(word.codePointAt(i)) == Character.OTHER_SYMBOL) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasDigit(String word) {
        for (int i = 0; i < word.length(); i++) {
            // isDigit accepts any Unicode decimal digit, not just ASCII 0-9.
            if (Character.isDigit(word.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
