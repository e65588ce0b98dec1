/*
 * Collects the follow-up work that applying one event needs: callers set flags and raise the shift
 * update level, and the keyboard reads them once the event is done. The flags only ever turn on
 * and are never reset.
 */
package net.selvarel;

/** One input event being applied, and what it asks of the keyboard afterwards. */
public final class InputTransaction {
    public final DictionaryConfig config;
    public final EmojiToken event;
    public final long timestamp;
    /** The space state when the event came: 0 none, 1 double, 2 swap punctuation, 3 weak, 4 phantom. */
    public final int spaceState;
    /** The keyboard's caps mode when the event came. */
    public final int capsMode;
    /**
     * 0 means no shift update was asked for.
     */
    private int shiftUpdate;
    private boolean suggestions, done, corrected;

    public InputTransaction(DictionaryConfig config, EmojiToken event, long timestamp, int spaceState, int capsMode) {
        this.config = config;
        this.event = event;
        this.timestamp = timestamp;
        this.spaceState = spaceState;
        this.capsMode = capsMode;
    }

    /** Asks for a shift state update: 1 at once, 2 a little later. */
    public void requireShiftUpdate(int update) {
        // Keeps the highest level asked for, so asking 2 then 1 leaves 2, and asking 0 changes
        // nothing.
        shiftUpdate = Math.max(shiftUpdate, update);
    }

    public int getShiftUpdate() {
        return shiftUpdate;
    }

    /** The suggestions need updating. */
    public void requireSuggestionsUpdate() {
        suggestions = true;
    }

    public boolean needsSuggestions() {
        return suggestions;
    }

    /** The event changed the text. */
    public void markTextChanged() {
        done = true;
    }

    public boolean didChangeText() {
        return done;
    }

    /** The event committed an auto-correction. */
    public void markAutoCorrected() {
        corrected = true;
    }

    public boolean isCorrected() {
        return corrected;
    }
}
