/*
 * Callbacks for showing or hiding the offer to add a word, given the word's span in the text and
 * an action that adds it.
 */
package net.selvarel;

/**
 * Shows the offer to add a word to the dictionary: the word the user kept as typed after undoing
 * its auto-correction.
 */
public interface SuggestionListener {
    /** The word stands at [start, end) of the text; running add adds it to the user's words. */
    void onShowAddWord(String word, int start, int end, Runnable add);

    void onHideAddWord();
}
