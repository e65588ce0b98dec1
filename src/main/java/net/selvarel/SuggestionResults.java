/*
 * Collects suggested words in a sorted set that keeps only the best-ranked ones: any insert that
 * takes the size past capacity drops the lowest-ranked entry, so the set never holds more than
 * capacity words.
 */
package net.selvarel;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * The suggestions of all dictionaries for one input, best score first, cut to a capacity.
 */
public final class SuggestionResults extends TreeSet<InputEvent.SuggestedWord> {
    /**
     * Higher score sorts first, and equal scores fall back to the word's natural order, so an
     * entry counts as a duplicate only when both score and word match. Example: (hello, 90) comes
     * before (help, 80), and (a, 50) comes before (b, 50).
     */
    private static final Comparator<InputEvent.SuggestedWord> BY_SCORE = new Comparator<InputEvent.SuggestedWord>() {
        @Override
        public int compare(InputEvent.SuggestedWord a, InputEvent.SuggestedWord b) {
            if (a.score != b.score) {
                return a.score > b.score ? -1 : 1;
            }
            return a.word.compareTo(b.word);
        }
    };

    private final int capacity;

    public SuggestionResults(int capacity) {
        super(BY_SCORE);
        this.capacity = capacity;
    }

    @Override
    public boolean add(InputEvent.SuggestedWord word) {
        // Example with capacity 3 holding scores 90, 80 and 70: adding 60 inserts it and then
        // polls it straight back out, while adding 85 pushes out the 70.
        boolean added = super.add(word);
        if (size() > capacity) {
            pollLast();
        }
        return added;
    }

    @Override
    public boolean addAll(Collection<? extends InputEvent.SuggestedWord> words) {
        boolean changed = false;
        if (words != null) {
            for (InputEvent.SuggestedWord word : words) {
                // Each element goes through add so it is trimmed to capacity; a null collection
                // leaves the set unchanged and reports false.
                changed |= add(word);
            }
        }
        return changed;
    }
}
