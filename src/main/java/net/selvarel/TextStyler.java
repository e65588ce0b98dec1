/*
 * Wraps text in Android SuggestionSpans. The composing word gets an auto-correction flag and no
 * alternatives. A committed word gets up to five distinct alternatives, taken from the suggestion
 * list in order; with none, the word is returned as a plain string.
 */
package net.selvarel;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.SuggestionSpan;

import com.fennotix.core.dict.LatinIME;

import java.util.ArrayList;

/** Spans the keyboard puts on the text it writes, so the editor can underline it and offer alternatives. */
public final class TextStyler {
    /** Marks the composing word as about to be auto-corrected. */
    public static CharSequence style(LatinIME ime, String text) {
        SpannableString s = new SpannableString(text);
        s.setSpan(new SuggestionSpan(ime, ime.getLocale(), new String[0], SuggestionSpan.FLAG_AUTO_CORRECTION, null),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | Spanned.SPAN_COMPOSING);
        return s;
    }

    /** Attaches up to five other suggestions to the committed word. */
    public static CharSequence styleWithSuggestions(Context context, String word, InputEvent suggestions) {
        ArrayList<String> others = new ArrayList<String>();
        // Stops at five alternatives or at the end of the list, skipping nulls, the word itself
        // and repeats. Example: for the list cat, cart, cat, cast and the word cat, the
        // alternatives are cart and cast.
        for (int i = 0; i < suggestions.size() && others.size() < 5; i++) {
            String w = suggestions.getWord(i);
            if (w != null && !w.equals(word) && !others.contains(w)) {
                others.add(w);
            }
        }
        // With nothing to offer, or with an empty word that a span could not cover, the plain
        // string is returned.
        if (others.isEmpty() || word.isEmpty()) {
            return word;
        }
        SpannableString s = new SpannableString(word);
        // Flags 0 make a plain alternatives span, unlike the auto-correction one; the locale comes
        // from the LatinIME singleton, not from the context.
        s.setSpan(new SuggestionSpan(context, LatinIME.getInstance().getLocale(), others.toArray(new String[0]), 0, null),
                0, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
