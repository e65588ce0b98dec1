/*
 * Describes the word around the cursor as offsets into a captured text. The word is cut out once
 * in the constructor, the cursor's place inside it comes from the offsets, and getSpans looks up
 * the SuggestionSpans covering the whole word in that same text. The counts are non-negative only
 * when wordStart ≤ cursor ≤ wordEnd.
 */
package net.selvarel;

import android.text.Spanned;
import android.text.style.SuggestionSpan;

import java.util.ArrayList;

/**
 * The word the cursor stands in, read from the text around the cursor, with the suggestion spans
 * the editor keeps on it.
 */
public final class SuggestedSpan {
    private final CharSequence textAtCursor;
    private final int wordStart;
    private final int wordEnd;
    private final int cursor;
    /** The word. */
    public final CharSequence text;
    /** The word holds a link: its suggestions are not offered again. */
    public final boolean hasLinks;

    /** wordStart, wordEnd and cursor are indices into textAtCursor. */
    public SuggestedSpan(CharSequence textAtCursor, int wordStart, int wordEnd, int cursor, boolean hasLinks) {
        this.textAtCursor = textAtCursor;
        this.wordStart = wordStart;
        this.wordEnd = wordEnd;
        this.cursor = cursor;
        this.text = textAtCursor.subSequence(wordStart, wordEnd);
        this.hasLinks = hasLinks;
    }

    /** Characters of the word before the cursor. */
    public int charsBeforeCursor() {
        // For example, a word spanning 4..9 with the cursor at 6 has 2 characters before the
        // cursor and 3 after it.
        return cursor - wordStart;
    }

    /** Characters of the word after the cursor. */
    public int charsAfterCursor() {
        return wordEnd - cursor;
    }

    public int length() {
        return text.length();
    }

    /** The suggestion spans that cover the whole word. */
    public SuggestionSpan[] getSpans() {
        if (!(textAtCursor instanceof Spanned)) {
            // Text without spans can carry no suggestion spans.
            return new SuggestionSpan[0];
        }
        Spanned spanned = (Spanned) textAtCursor;
        // Spans cut at the word's ends are found only when the search reaches one past them.
        SuggestionSpan[] spans = spanned.getSpans(wordStart - 1, wordEnd + 1, SuggestionSpan.class);
        ArrayList<SuggestionSpan> covering = new ArrayList<SuggestionSpan>();
        for (SuggestionSpan span : spans) {
            // Keeps spans that start at or before the word and end at or after it. A span covering
            // only part of the word is dropped.
            if (spanned.getSpanStart(span) <= wordStart && spanned.getSpanEnd(span) >= wordEnd) {
                covering.add(span);
            }
        }
        return covering.toArray(new SuggestionSpan[covering.size()]);
    }
}
