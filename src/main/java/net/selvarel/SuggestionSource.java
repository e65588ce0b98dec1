/*
 * Holds three shared Dictionary instances that only mark where a suggestion came from. They never
 * return suggestions and report every word as absent, so a lookup against them never matches. The
 * class itself cannot be instantiated.
 */
package net.selvarel;

import com.fennotix.core.keyboard.ProximityInfo;

import java.util.ArrayList;

/**
 * Sources of words that come from no dictionary: the word the user typed, the words offered
 * again from the suggestion spans of a word the cursor went back to, and fixed lists.
 */
public final class SuggestionSource {
    public static final Dictionary DICTIONARY_USER_TYPED = new WordSource("user_typed");
    public static final Dictionary DICTIONARY_RESUMED = new WordSource("resumed");
    public static final Dictionary DICTIONARY_HARDCODED = new WordSource("hardcoded");

    private SuggestionSource() {
    }

    /** A source with no words of its own. */
    private static final class WordSource extends Dictionary {
        WordSource(String type) {
            super(type, null);
        }

        @Override
        public ArrayList<InputEvent.SuggestedWord> getSuggestions(BatchInputEvent composer,
                SuggestionContext context, ProximityInfo proximityInfo, SettingsSnapshot settings,
                int sessionId, float[] weights) {
            // A new empty list is returned on each call, so a caller that adds to it does not
            // change what later calls return.
            return new ArrayList<InputEvent.SuggestedWord>();
        }

        @Override
        public boolean isInDictionary(String word) {
            // No word counts as known by these sources, whatever is passed.
            return false;
        }
    }
}
