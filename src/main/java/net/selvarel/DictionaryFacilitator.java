/*
 * Holds at most one offered word in offeredWord. onCommit replaces it and asks every suggestion
 * listener to show an add prompt that carries a Runnable. reset clears it and asks the listeners
 * to hide the prompt. The Runnable adds the word only while it is still the offered word, so a
 * prompt that outlived a newer commit or a reset does nothing. setEnabled(false) withdraws any
 * offer, and onCommit ignores words while disabled.
 */
package net.selvarel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offers to add to the dictionary a word the user kept as typed, for as long as the cursor stays
 * after it, and tells the listeners whether the main dictionary is usable.
 */
public final class DictionaryFacilitator {
    /** Adds a word to the user's words. */
    public interface DictionaryListener {
        void onAddWord(String word);
    }

    private final DictionaryListener dictionaryListener;
    /**
     * Copy-on-write lists iterate over a snapshot, so a listener added during a notification
     * misses it; the same listener added twice is notified twice.
     */
    private final CopyOnWriteArrayList<SuggestionListener> suggestionListeners = new CopyOnWriteArrayList<SuggestionListener>();
    private final CopyOnWriteArrayList<KeyboardListener> keyboardListeners = new CopyOnWriteArrayList<KeyboardListener>();
    private volatile boolean enabled = true;
    private volatile String offeredWord;

    public DictionaryFacilitator(DictionaryListener dictionaryListener) {
        this.dictionaryListener = dictionaryListener;
    }

    public void addSuggestionListener(SuggestionListener listener) {
        suggestionListeners.add(listener);
    }

    public void addListener(KeyboardListener listener) {
        keyboardListeners.add(listener);
    }

    /** Whether the main dictionary is usable; without one no word is offered. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            reset();
        }
        for (KeyboardListener listener : keyboardListeners) {
            listener.onUpdateMainDictionaryAvailability(enabled);
        }
    }

    /** The word at [start, end) was kept as typed: offer to add it. */
    public void onCommit(final String word, int start, int end) {
        if (!enabled || word == null || word.length() == 0) {
            return;
        }
        offeredWord = word;
        Runnable add = new Runnable() {
            @Override
            public void run() {
                // Compared by content, not identity; because reset sets offeredWord to null first,
                // running the same Runnable a second time does nothing.
                if (word.equals(offeredWord)) {
                    reset();
                    dictionaryListener.onAddWord(word);
                }
            }
        };
        for (SuggestionListener listener : suggestionListeners) {
            listener.onShowAddWord(word, start, end, add);
        }
    }

    /** Withdraws the offer, as when the cursor moves or a new input starts. */
    public void reset() {
        if (offeredWord != null) {
            offeredWord = null;
            for (SuggestionListener listener : suggestionListeners) {
                listener.onHideAddWord();
            }
        }
    }
}
