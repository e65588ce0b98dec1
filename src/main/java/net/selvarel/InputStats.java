/*
 * Keeps process-wide static counters and only logs them; nothing reads them back.
 */
package net.selvarel;

import android.util.Log;

/** Counts committed words, corrections and gestures of the session. */
public final class InputStats {
    private static int words, corrections, gestures;

    public static void onCommit(String word, InputEvent suggestions) {
        words++;
        // suggestions must not be null; a correction counts when the committed word differs from
        // the first suggestion, e.g. committing "the" over "teh".
        if (!suggestions.isEmpty() && !word.equals(suggestions.getWord(0))) {
            corrections++;
        }
        Log.d("InputStats", "words " + words + ", picked other than first " + corrections);
    }

    public static void onBatchStart() {
        gestures++;
        Log.d("InputStats", "gestures " + gestures);
    }
}
