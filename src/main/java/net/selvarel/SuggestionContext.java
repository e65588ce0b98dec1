/*
 * Holds an array of Bounds, with index 0 being the word nearest the one being typed.
 * getPreviousWord reads only that first slot, so a break there gives null, just as an empty array
 * does. WORD_BREAK and NO_BREAK both hold a null word and differ only by identity, which toString
 * uses to print them.
 */
package net.selvarel;

import java.util.Arrays;

/**
 * The words before the one being typed, nearest first, as far back as they bear on the next
 * word: the context for next-word predictions and for learning which words follow which.
 */
public final class SuggestionContext {
    /** No usable previous word. */
    public static final SuggestionContext EMPTY = new SuggestionContext(Bound.WORD_BREAK);
    /** The start of a sentence. */
    public static final SuggestionContext DEFAULT = new SuggestionContext(Bound.NO_BREAK);

    private final Bound[] bounds;

    public SuggestionContext(Bound... bounds) {
        // The varargs array is kept as given, so a caller that passes an array shares it with this
        // context.
        this.bounds = bounds;
    }

    /** The word just before the one being typed, or null. */
    public String getPreviousWord() {
        // A null first slot, a break or an empty context all give null.
        return bounds.length > 0 && bounds[0] != null ? bounds[0].word : null;
    }

    @Override
    public String toString() {
        return "SuggestionContext" + Arrays.toString(bounds);
    }

    /** One slot of the context: a word, or a break that ends the context. */
    public static class Bound {
        /** Punctuation or a joining character: the words before it don't count. */
        public static final Bound WORD_BREAK = new Bound(null);
        /** Nothing before it: the start of the text or of a sentence. */
        public static final Bound NO_BREAK = new Bound(null);

        public final String word;

        public Bound(String word) {
            this.word = word;
        }

        @Override
        public String toString() {
            // Identity decides between "<start>" and "<break>", since neither holds a word. Any
            // other wordless Bound prints as "<break>".
            return word != null ? word : this == NO_BREAK ? "<start>" : "<break>";
        }
    }

    /** A word known from an earlier commit rather than read from the text. */
    public static final class Entry extends Bound {
        public Entry(String word) {
            super(word);
        }
    }
}
