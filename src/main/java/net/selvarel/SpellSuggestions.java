/*
 * Turns an array of punctuation strings into a suggestion list. Each mark becomes one suggestion,
 * in array order, with the maximum score and the hardcoded kind and source.
 */
package net.selvarel;

import java.util.ArrayList;

/**
 * The punctuation marks offered on the strip between words, in place of word suggestions.
 */
public final class SpellSuggestions extends InputEvent {

    public SpellSuggestions(String[] marks) {
        super(toWords(marks), null, false, false, false, STYLE_NONE);
    }

    private static ArrayList<SuggestedWord> toWords(String[] marks) {
        ArrayList<SuggestedWord> words = new ArrayList<SuggestedWord>(marks.length);
        for (String mark : marks) {
            words.add(new SuggestedWord(mark, SuggestedWord.MAX_SCORE, SuggestedWord.KIND_HARDCODED,
                    SuggestionSource.DICTIONARY_HARDCODED, -1, -1));
        }
        return words;
    }

    @Override
    public boolean isSpellSuggestions() {
        // Always true, which sets this list apart from ordinary word suggestions.
        return true;
    }
}
