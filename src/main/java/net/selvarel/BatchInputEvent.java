/*
 * Holds the composing word as code points in a StringBuilder, with a size and a cursor counted in
 * code points, plus the gesture trail and the key events fed to an optional combiner. Keys pass
 * through processKey for combining, then appendKey grows or shrinks the word; commitChosen
 * snapshots the word into a CommitState and clears everything. size counts code points while typed
 * counts chars, so an emoji outside the BMP adds one to size but two to typed.length().
 */
package net.selvarel;

import java.util.ArrayList;

/** The word being composed, or the pointer trail of a gesture, and its capitalisation. */
public final class BatchInputEvent {
    /**
     * Cap in code points for the typed word and the capacity of the pointer buffer; keys past 48
     * are dropped without notice.
     */
    private static final int MAX = 48;

    private final StringBuilder typed = new StringBuilder();
    /**
     * cursor stays within 0..size.
     */
    private int size;
    private int cursor;
    private int capsMode, shiftMode;
    private boolean gesture;
    private String autoCorrection, rejected;
    private final PointerBuffer points = new PointerBuffer(MAX);
    /**
     * Earlier key events passed to the combiner as context; cleared when the word becomes empty,
     * on clear and on restartCombining.
     */
    private final ArrayList<EmojiToken> events = new ArrayList<EmojiToken>();
    private EmojiFilter combiner;

    /** Runs the event through the combiner of the current language, if there is one. */
    public EmojiToken processKey(EmojiToken event) {
        if (combiner == null) {
            return event;
        }
        // The combiner sees the history before this event is added, so an event is never part of
        // its own context.
        EmojiToken out = combiner.process(events, event);
        events.add(event);
        return out;
    }

    /** Restarts combining; spec is the subtype's extra value. */
    public void restartCombining(String spec) {
        // Only a spec containing MyanmarReordering gets a combiner; a null or any other spec turns
        // combining off.
        combiner = spec != null && spec.contains("MyanmarReordering") ? new EmojiJoinerFilter() : null;
        events.clear();
    }

    public void appendKey(EmojiToken event) {
        // A keyCode of -5 removes the last code point instead of adding one.
        if (event.keyCode == -5) {
            if (cursor > 0) {
                // codePointBefore and charCount remove a whole surrogate pair, so an emoji costs
                // one step of size. The code point removed is always the one at the end, and
                // cursor then moves to the new end.
                int cp = typed.codePointBefore(typed.length());
                typed.setLength(typed.length() - Character.charCount(cp));
                size--;
                cursor = size;
            }
        } else if (event.codePoint > 0 && size < MAX) {
            typed.appendCodePoint(event.codePoint);
            cursor = ++size;
        }
        // Any key invalidates the correction computed for the previous word.
        autoCorrection = null;
        // Deleting down to an empty word also drops the combiner history.
        if (size == 0) {
            events.clear();
        }
    }

    public boolean isComposing() {
        return size > 0;
    }

    public boolean isSingle() {
        return size == 1;
    }

    /** The cursor sits before the end of the word. */
    public boolean isCursorInside() {
        return cursor != size;
    }

    /** Moves the cursor by delta code points; true if it stays inside the word. */
    public boolean moveCursorBy(int delta) {
        // Example: with size 5 and cursor 5, delta -2 gives 3 and true; delta +1 gives 6, which is
        // past the end, so cursor stays 5 and the result is false.
        int c = cursor + delta;
        if (c < 0 || c > size) {
            return false;
        }
        cursor = c;
        return true;
    }

    public void setCursorOffset(int offset) {
        // Clamped into range: -3 becomes 0, and 9 becomes 4 when size is 4.
        cursor = Math.max(0, Math.min(offset, size));
    }

    public String getTypedWord() {
        return typed.toString();
    }

    public String getAutoCorrection() {
        return autoCorrection;
    }

    public void setAutoCorrection(String correction) {
        autoCorrection = correction;
    }

    /**
     * Sets the word from code points. The key coordinates that come with them are not kept: the
     * dictionaries correct typed words by spelling.
     */
    public void setCodePoints(int[] codePoints, int[] coordinates) {
        // clear() also resets the gesture flag and the trail.
        clear();
        // Truncates at 48 code points; coordinates is never read, so null is accepted.
        for (int i = 0; i < codePoints.length && i < MAX; i++) {
            typed.appendCodePoint(codePoints[i]);
            size++;
        }
        cursor = size;
    }

    /** The word a gesture produced. */
    public void setComposingWord(String word) {
        setCodePoints(CodePointStringUtils.toCodePoints(word), null);
        // Must follow setCodePoints, because its clear() resets the flag.
        gesture = true;
    }

    public void setBatchPoints(PointerBuffer batch) {
        // Copies the caller's buffer into this one, so the caller may reuse its own afterwards.
        points.clear();
        points.append(batch, 0, batch.size());
        gesture = true;
    }

    public PointerBuffer getBatchPoints() {
        return points;
    }

    public boolean isGesture() {
        return gesture;
    }

    /** A gesture word, which a backspace removes whole. */
    public boolean isGestureWord() {
        return gesture && size > 0;
    }

    /** The gesture word the user rejected with a backspace. */
    public void setRejected(String word) {
        rejected = word;
    }

    public String getRejected() {
        return rejected;
    }

    /** The caps mode at the start of the word. */
    public void setCapsMode(int capsMode) {
        this.capsMode = capsMode;
    }

    public int getCapsMode() {
        return capsMode;
    }

    /** The keyboard's caps mode when suggestions are fetched. */
    public void setShiftMode(int mode) {
        shiftMode = mode;
    }

    public int getShiftMode() {
        return shiftMode;
    }

    /** Capitalised only by the automatic sentence caps. */
    public boolean wasAutoCapitalized() {
        // Same caps mode test as CaseUtils.shouldLowercase.
        return capsMode == 5 || capsMode == 7;
    }

    /** Mostly upper case. */
    public boolean isMostlyCaps() {
        // Counts UTF-16 chars, not code points.
        int upper = 0;
        for (int i = 0; i < typed.length(); i++) {
            if (Character.isUpperCase(typed.charAt(i))) {
                upper++;
            }
        }
        // A count rather than a share: "ABcdef" gives true, "Abc" gives false.
        return upper > 1;
    }

    /** Commits the word: returns what a backspace may undo, and starts a new word. */
    public CommitState commitChosen(int commitType, CharSequence committed, String separator, SuggestionContext context) {
        // The typed word is read before clear() below empties it.
        CommitState state = new CommitState(getTypedWord(), committed, separator, capsMode, context);
        // Commit types 0 and 1 produce a deactivated state.
        if (commitType == 0 || commitType == 1) {
            state.deactivate();
        }
        clear();
        return state;
    }

    public void clear() {
        typed.setLength(0);
        size = 0;
        cursor = 0;
        autoCorrection = null;
        gesture = false;
        points.clear();
        events.clear();
        // Keeps the current combiner and only resets it, whereas restartCombining may replace it.
        if (combiner != null) {
            combiner.reset();
        }
    }
}
