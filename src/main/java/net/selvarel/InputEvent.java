/*
 * Holds the contents of the suggestion strip for one input state: the ordered word list plus flags
 * telling how the strip treats them. New events are built from old ones rather than changed: of()
 * seeds a list from a typed word and an earlier event, dropLast trims phrases to their last word,
 * and stripTyped removes the typed entry for recorrection. All event fields are final, while a
 * SuggestedWord's hidden flag, timestamp and completionInfo can still be set later.
 */
package net.selvarel;

import android.view.inputmethod.CompletionInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * The words offered on the suggestion strip for one state of the input: with a typed word, slot 0
 * holds that word and, when the input will be auto-corrected, slot 1 holds the correction.
 */
public class InputEvent {
    /** Input styles (sourceFlags) of the suggestions. */
    public static final int STYLE_NONE = 0;
    /**
     * sourceFlags values: isPrediction treats 6 and 7 as predictions, and stripTyped gives its
     * result 5.
     */
    public static final int STYLE_RECORRECTION = 5;
    public static final int STYLE_PREDICTION = 6;
    public static final int STYLE_BEGINNING_OF_SENTENCE_PREDICTION = 7;

    /**
     * Shared event with no words, so isEmpty, isNullResult and isHint are all true for it.
     */
    public static final InputEvent EMPTY = new InputEvent(new ArrayList<SuggestedWord>(), null,
            false, false, false, STYLE_NONE);

    protected final ArrayList<SuggestedWord> words;
    /** The dictionaries' own answers before the list was built, or null. */
    public final ArrayList<SuggestedWord> rawSuggestions;
    /** The word as typed, or null when nothing is being composed. */
    public final String rawText;
    /** The typed word is a dictionary word. */
    public final boolean typedWordValid;
    /** A separator will replace the typed word by the word in slot 1. */
    public final boolean willAutoCorrect;
    /** Slot 1 is shown highlighted. */
    public final boolean secondSlotSpecial;
    /** The words are kept from an earlier input while new ones are computed. */
    public final boolean obsolete;
    public final int sourceFlags;
    public final int sequenceNumber;
    /** Locale of the dictionaries the words came from; null when unknown. */
    public final Locale locale;
    /**
     * Set only through the full constructor; isHint is true for an empty list whatever this holds.
     */
    private final boolean hint;

    public InputEvent(ArrayList<SuggestedWord> words, ArrayList<SuggestedWord> rawSuggestions,
            boolean typedWordValid, boolean willAutoCorrect, boolean obsolete, int sourceFlags) {
        // The short form takes slot 0's word as rawText, sequence -1 and no locale, and highlights
        // slot 1 exactly when it will auto-correct.
        this(words, rawSuggestions, words.isEmpty() ? null : words.get(0).word, typedWordValid,
                willAutoCorrect, obsolete, sourceFlags, -1, willAutoCorrect, false, null);
    }

    public InputEvent(ArrayList<SuggestedWord> words, ArrayList<SuggestedWord> rawSuggestions,
            String rawText, boolean typedWordValid, boolean willAutoCorrect, boolean obsolete,
            int sourceFlags, int sequenceNumber, boolean secondSlotSpecial, boolean hint, Locale locale) {
        this.words = words;
        this.rawSuggestions = rawSuggestions;
        this.rawText = rawText;
        this.typedWordValid = typedWordValid;
        this.willAutoCorrect = willAutoCorrect;
        this.obsolete = obsolete;
        this.sourceFlags = sourceFlags;
        this.sequenceNumber = sequenceNumber;
        this.secondSlotSpecial = secondSlotSpecial;
        this.hint = hint;
        this.locale = locale;
    }

    /**
     * The typed word followed by the earlier suggestions other than their typed word, without
     * repeats; shown while new suggestions are not known yet.
     */
    public static ArrayList<SuggestedWord> of(String typedWord, InputEvent previous) {
        ArrayList<SuggestedWord> list = new ArrayList<SuggestedWord>();
        HashSet<String> seen = new HashSet<String>();
        list.add(new SuggestedWord(typedWord, SuggestedWord.MAX_SCORE, SuggestedWord.KIND_TYPED,
                SuggestionSource.DICTIONARY_USER_TYPED, -1, -1));
        seen.add(typedWord);
        // Starts at 1 to skip the earlier event's slot 0, and seen drops repeats, including the
        // new typed word: previous [ca, cat, car, cat] with typed "cat" gives [cat, car].
        for (int i = 1; i < previous.size(); i++) {
            SuggestedWord word = previous.getSuggestion(i);
            if (seen.add(word.word)) {
                list.add(word);
            }
        }
        return list;
    }

    public int size() {
        return words.size();
    }

    /** No words to offer: an empty list, or the punctuation list shown between words. */
    public boolean isEmpty() {
        // isSpellSuggestions returns false in this class, so here emptiness of the list alone
        // decides.
        return words.isEmpty() || isSpellSuggestions();
    }

    public boolean isNullResult() {
        return words.isEmpty();
    }

    /** The strip shows nothing and leaves its place to the toolbar. */
    public boolean isHint() {
        // A hint set through the full constructor makes this true even when words are present.
        return hint || words.isEmpty();
    }

    public boolean isSpellSuggestions() {
        return false;
    }

    /** The words predict the next word rather than complete a typed one. */
    public boolean isPrediction() {
        return sourceFlags == STYLE_PREDICTION || sourceFlags == STYLE_BEGINNING_OF_SENTENCE_PREDICTION;
    }

    public String getWord(int index) {
        return words.get(index).word;
    }

    public String getInfo(int index) {
        return words.get(index).info;
    }

    /** The slot holds a hidden entry (a place kept for other content) rather than a word. */
    public boolean isHidden(int index) {
        // An index past the end counts as not hidden instead of throwing; a negative index still
        // throws.
        return index < words.size() && words.get(index).isHidden();
    }

    public SuggestedWord getSuggestion(int index) {
        return words.get(index);
    }

    public ArrayList<SuggestedWord> getSuggestionList() {
        return words;
    }

    public SuggestedWord getFirst() {
        // Returns null on an empty list instead of throwing, unlike getWord(0).
        return words.isEmpty() ? null : words.get(0);
    }

    /** The words cut to their last word, for the strip after a phrase's first words are committed. */
    public InputEvent dropLast() {
        ArrayList<SuggestedWord> list = new ArrayList<SuggestedWord>();
        HashSet<String> seen = new HashSet<String>();
        for (SuggestedWord w : words) {
            // lastIndexOf(' ') is -1 for a single word, which keeps the whole word; "see you"
            // becomes "you".
            String last = w.word.substring(w.word.lastIndexOf(' ') + 1);
            // Phrases sharing a last word keep only the first, so ["see you", "thank you"] gives
            // ["you"].
            if (seen.add(last)) {
                list.add(new SuggestedWord(last, w.score, w.kind, w.source, -1, -1));
            }
        }
        // The result takes its first word as valid typed text, never auto-corrects and carries no
        // raw dictionary list.
        return new InputEvent(list, null, list.isEmpty() ? null : list.get(0).word, true, false,
                false, sourceFlags, sequenceNumber, false, false, locale);
    }

    /** The words without the typed entry, offered again for a word the cursor went back to. */
    public InputEvent stripTyped() {
        ArrayList<SuggestedWord> list = new ArrayList<SuggestedWord>();
        for (SuggestedWord w : words) {
            // Only kind-0 entries are removed; the result is marked STYLE_RECORRECTION with
            // sequence -1.
            if (!w.isKind(SuggestedWord.KIND_TYPED)) {
                list.add(w);
            }
        }
        return new InputEvent(list, rawSuggestions, rawText, false, false, false, STYLE_RECORRECTION, -1, false,
                false, locale);
    }

    @Override
    public String toString() {
        return "InputEvent{words=" + words + ", rawText=" + rawText + ", autoCorrect=" + willAutoCorrect
                + ", style=" + sourceFlags + ", sequence=" + sequenceNumber + "}";
    }

    /** One word offered on the strip, with where it came from. */
    public static class SuggestedWord {
        /**
         * of() gives the typed word this score so that it ranks above any other.
         */
        public static final int MAX_SCORE = Integer.MAX_VALUE;
        /** Kinds: 0 typed, 1 correction, 2 completion, 5 fixed list, 6 from the application, 8 prediction, 9 resumed. */
        public static final int KIND_TYPED = 0;
        public static final int KIND_HARDCODED = 5;

        public final String word;
        /** Text shown under the word in the more-suggestions pane, or null. */
        public final String info;
        public final int score;
        public final int kind;
        /** The dictionary the word came from. */
        public final Dictionary source;
        /** Index of the gesture point where a phrase's second word starts, or -1. */
        public final int flag;
        /** Confidence for committing a phrase's first word before the gesture ends, or -1. */
        public final int extra;
        /** Time of the gesture point where the first word of a phrase ends. */
        public long timestamp;
        /** The completion the application offered, for words of kind 6. */
        public CompletionInfo completionInfo;
        /**
         * Changed through setHidden; InputEvent.isHidden reads it per slot.
         */
        private boolean hidden;

        /**
         * The two public constructors differ in which of source or info they set; the other stays
         * null.
         */
        public SuggestedWord(String word, int score, int kind, Dictionary source, int flag, int extra) {
            this(word, null, score, kind, source, flag, extra);
        }

        public SuggestedWord(String word, String info, int score, int kind, int flag, int extra) {
            this(word, info, score, kind, null, flag, extra);
        }

        private SuggestedWord(String word, String info, int score, int kind, Dictionary source,
                int flag, int extra) {
            this.word = word;
            this.info = info;
            this.score = score;
            this.kind = kind;
            this.source = source;
            this.flag = flag;
            this.extra = extra;
        }

        public boolean isKind(int kind) {
            return this.kind == kind;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        @Override
        public String toString() {
            return word;
        }
    }
}
