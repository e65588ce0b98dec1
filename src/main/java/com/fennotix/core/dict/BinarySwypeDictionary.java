/*
 * Wraps one handle of the native dictionary engine and answers word look-ups, typing and gesture
 * suggestions, auto-commit checks and word edits through it. Every method passes nativeDict to
 * NativeEngine, so the handle is state shared by all calls. The constructor either opens the file
 * or adopts a handle another instance already opened; ownsDict records which, and close releases
 * the handle only in the first case. After close the handle is 0, so isValidDictionary reports
 * false.
 */
package com.fennotix.core.dict;

import com.fennotix.core.dict.nativeengine.NativeEngine;
import com.fennotix.core.keyboard.ProximityInfo;

import net.selvarel.BatchInputEvent;
import net.selvarel.Dictionary;
import net.selvarel.InputEvent;
import net.selvarel.PointerBuffer;
import net.selvarel.SettingsSnapshot;
import net.selvarel.SuggestionContext;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A dictionary file opened in the dictionary engine: word look-ups, suggestions for typing and
 * for gestures. Several instances may share one engine handle; only the one that opened it
 * closes it.
 */
public class BinarySwypeDictionary extends Dictionary {
    /**
     * Size of the three parallel arrays the engine fills for each request; the loop afterwards
     * reads back only the first count entries.
     */
    private static final int MAX_RESULTS = 18;
    // Confidence above which the first word of a phrase may be committed while gesturing.
    private static final int AUTO_COMMIT_CONFIDENCE = 1000000;

    private final boolean useFullEditDistance;
    /**
     * True only when this instance opened the handle itself; set once in the constructor and never
     * changed.
     */
    private final boolean ownsDict;
    /**
     * Not final because close clears it to 0 to mark the dictionary as closed.
     */
    private long nativeDict;

    public BinarySwypeDictionary(String path, long offset, long size, boolean isUpdatable,
            Locale locale, String dictType, boolean useFullEditDistance) {
        // Passing 0L makes this instance open the file itself and own the handle.
        this(path, offset, size, isUpdatable, locale, dictType, useFullEditDistance, 0L);
    }

    /** With a non-zero nativeDict the instance reads that open dictionary instead of the file. */
    public BinarySwypeDictionary(String path, long offset, long size, boolean isUpdatable,
            Locale locale, String dictType, boolean useFullEditDistance, long nativeDict) {
        super(dictType, locale);
        this.useFullEditDistance = useFullEditDistance;
        // A borrowed handle (non-zero) is never closed here; ownership goes with whoever opened
        // it.
        ownsDict = nativeDict == 0L;
        this.nativeDict = ownsDict ? NativeEngine.open(path, offset, size, isUpdatable) : nativeDict;
    }

    public long getNativeDict() {
        return nativeDict;
    }

    public boolean isValidDictionary() {
        // The 0 check comes first, so the engine is never asked about a handle that was never
        // opened or was cleared by close.
        return nativeDict != 0L && NativeEngine.isValid(nativeDict);
    }

    public int getFormatVersion() {
        return NativeEngine.getFormatVersion(nativeDict);
    }

    public int getVersion() {
        return NativeEngine.getVersion(nativeDict);
    }

    @Override
    public int getFrequency(String word) {
        return NativeEngine.getFrequency(nativeDict, word);
    }

    @Override
    public int getMaxFrequencyOfExactMatches(String word) {
        return NativeEngine.getMaxFrequencyOfExactMatches(nativeDict, word);
    }

    @Override
    public boolean isInDictionary(String word) {
        // The engine gives a negative frequency for a missing word, so a word with frequency 0
        // still counts as present.
        return getFrequency(word) >= 0;
    }

    @Override
    public ArrayList<InputEvent.SuggestedWord> getSuggestions(BatchInputEvent composer,
            SuggestionContext context, ProximityInfo proximityInfo, SettingsSnapshot settings,
            int sessionId, float[] weights) {
        int[] xs = null;
        int[] ys = null;
        int points = 0;
        // Only gestures send the touch trail; for typing the engine gets null arrays and 0 points
        // and works from the typed word alone.
        if (composer.isGesture()) {
            PointerBuffer pointers = composer.getBatchPoints();
            xs = pointers.getXCoordinates();
            ys = pointers.getYCoordinates();
            points = pointers.size();
        }
        String[] words = new String[MAX_RESULTS];
        int[] scores = new int[MAX_RESULTS];
        int[] kinds = new int[MAX_RESULTS];
        // A missing proximity info becomes handle 0 and a missing context becomes no previous
        // word.
        int count = NativeEngine.getSuggestions(nativeDict,
                proximityInfo == null ? 0L : proximityInfo.getNativeProximityInfo(),
                composer.getTypedWord(), context == null ? null : context.getPreviousWord(),
                xs, ys, points, useFullEditDistance, words, scores, kinds);
        ArrayList<InputEvent.SuggestedWord> result = new ArrayList<InputEvent.SuggestedWord>(count);
        for (int i = 0; i < count; i++) {
            result.add(new InputEvent.SuggestedWord(words[i], scores[i], kinds[i], this, -1, scores[i]));
        }
        return result;
    }

    @Override
    public boolean shouldAutoCommit(InputEvent.SuggestedWord suggestion) {
        // A phrase needs a space after its first character: "good morning" with extra 1200000
        // passes, "morning" gives -1 and fails, and " x" gives 0 and fails.
        return isValidDictionary() && suggestion.word.indexOf(' ') > 0
                && suggestion.extra >= AUTO_COMMIT_CONFIDENCE;
    }

    /** Adds or updates a word of an updatable dictionary and saves the file. */
    public boolean addWord(String word, int frequency) {
        // Short-circuit: the file is flushed only after the add succeeds, and true means both
        // steps succeeded.
        return NativeEngine.addWord(nativeDict, word, frequency) && NativeEngine.flush(nativeDict);
    }

    public boolean removeWord(String word) {
        return NativeEngine.removeWord(nativeDict, word) && NativeEngine.flush(nativeDict);
    }

    @Override
    public void close() {
        // A borrowed handle is left open for its owner; the field is cleared either way, so a
        // second close does nothing.
        if (ownsDict && nativeDict != 0L) {
            NativeEngine.close(nativeDict);
        }
        nativeDict = 0L;
    }
}
