/*
 * Base type that every word source extends. Subclasses must supply suggestions and membership
 * checks. They may override the frequency, auto-commit, readiness and close hooks, whose defaults
 * here report no frequency, no auto-commit, always ready and nothing to release. Type and locale
 * are fixed at construction.
 */
package net.selvarel;

import com.fennotix.core.keyboard.ProximityInfo;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A source of words: gives the suggestions for what was typed and answers word look-ups.
 */
public abstract class Dictionary implements Closeable {
    /** Kind of dictionary: "main", "cell", "user", ... */
    public final String dictType;
    public final Locale locale;

    protected Dictionary(String dictType, Locale locale) {
        this.dictType = dictType;
        this.locale = locale;
    }

    /** Suggestions for the composer's typed word or gesture; null when none can be given now. */
    public abstract ArrayList<InputEvent.SuggestedWord> getSuggestions(BatchInputEvent composer,
            SuggestionContext context, ProximityInfo proximityInfo, SettingsSnapshot settings,
            int sessionId, float[] weights);

    public abstract boolean isInDictionary(String word);

    /** Frequency (0..255) of the word as written, or -1 when absent. */
    public int getFrequency(String word) {
        // The default of -1 means a subclass that keeps no frequencies reports every word as
        // absent.
        return -1;
    }

    /** Highest frequency of the words equal to this one ignoring case and accents, or -1. */
    public int getMaxFrequencyOfExactMatches(String word) {
        return -1;
    }

    /** Whether the first word of a phrase suggestion may be committed before the gesture ends. */
    public boolean shouldAutoCommit(InputEvent.SuggestedWord suggestion) {
        return false;
    }

    public boolean isInitialized() {
        // True by default, so a source that loads nothing counts as ready at once.
        return true;
    }

    @Override
    public void close() {
    }
}
