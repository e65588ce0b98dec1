/*
 * An immutable bundle of five switches that one suggestion request reads; every field is final and
 * set once by the constructor.
 */
package net.selvarel;

/**
 * The user's settings that shape one suggestion request.
 */
public final class SuggestionOptions {
    public final boolean blockOffensive;
    /** Gestures may give phrases. */
    public final boolean phraseGestures;
    public final boolean autoCorrectEnabled;
    public final boolean nextWordEnabled;
    public final boolean emojiEnabled;

    /**
     * Arguments follow field order and are all booleans, so swapping two of them still compiles;
     * callers must keep the order.
     */
    public SuggestionOptions(boolean blockOffensive, boolean phraseGestures, boolean autoCorrectEnabled,
            boolean nextWordEnabled, boolean emojiEnabled) {
        this.blockOffensive = blockOffensive;
        this.phraseGestures = phraseGestures;
        this.autoCorrectEnabled = autoCorrectEnabled;
        this.nextWordEnabled = nextWordEnabled;
        this.emojiEnabled = emojiEnabled;
    }
}
