/*
 * Every editing call goes to the editor's current InputConnection, fetched anew each time, and
 * does nothing when there is none. Alongside, the wrapper keeps its own estimate of the selection
 * and of the composing text length, updated by arithmetic after each commit, compose or delete
 * instead of by asking the editor. resetSelection and updateSelection bring the estimate back in
 * line, and isExpectedUpdate compares the editor's selection reports against it. The other methods
 * read a few characters around the cursor to answer questions about words, URLs, quotes and
 * punctuation.
 */
package net.selvarel;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.fennotix.core.dict.LatinIME;

/**
 * The editor's InputConnection as the input logic uses it. It keeps the selection it expects
 * after its own edits, so that selection updates caused by them can be told from the user's.
 */
public final class InputConnectionWrapper {
    /**
     * Chars read around the cursor for caps mode, word context, URL, quote and word-span checks;
     * text further away is not seen.
     */
    private static final int LOOKBACK = 40;
    private final LatinIME ime;
    /**
     * -1 means the position is not known; composingLength is the char length of composing text the
     * editor holds, as this wrapper counts it.
     */
    private int selStart = -1, selEnd = -1, composingLength;
    /**
     * Nesting depth of beginBatchEdit calls; only the outermost begin and end reach the editor.
     */
    private int batchDepth;

    public InputConnectionWrapper(LatinIME ime) {
        this.ime = ime;
    }

    private InputConnection ic() {
        return ime.getCurrentInputConnection();
    }

    public void beginBatchEdit() {
        InputConnection ic = ic();
        // The depth counts even without a connection, so a matching endBatchEdit stays balanced.
        if (batchDepth++ == 0 && ic != null) {
            ic.beginBatchEdit();
        }
    }

    public void endBatchEdit() {
        InputConnection ic = ic();
        // Extra endBatchEdit calls at depth 0 are ignored instead of driving the depth negative.
        if (batchDepth > 0 && --batchDepth == 0 && ic != null) {
            ic.endBatchEdit();
        }
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        InputConnection ic = ic();
        if (ic == null) {
            return;
        }
        ic.commitText(text, newCursorPosition);
        // Committing replaces the composing text, so the cursor moves by the new length minus the
        // old composing length: cursor 10 with 3 composing chars, committing "hello " (6) gives
        // 13.
        selStart += text.length() - composingLength;
        selEnd = selStart;
        composingLength = 0;
    }

    /** Commits the text with its first len chars on a background of the given colour (0 for none). */
    public void commitHighlighted(CharSequence text, int newCursorPosition, int color, int len) {
        if (color != 0) {
            SpannableString s = new SpannableString(text);
            // len is clamped to the text length, so a len larger than the text colours all of it.
            s.setSpan(new BackgroundColorSpan(color), 0, Math.min(len, s.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = s;
        }
        commitText(text, newCursorPosition);
    }

    public void commitCompletion(CompletionInfo info) {
        InputConnection ic = ic();
        if (ic != null && info != null && info.getText() != null) {
            ic.commitCompletion(info);
            selStart += info.getText().length() - composingLength;
            selEnd = selStart;
            composingLength = 0;
        }
    }

    public void commitCorrection(CorrectionInfo info) {
        InputConnection ic = ic();
        if (ic != null) {
            ic.commitCorrection(info);
        }
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        InputConnection ic = ic();
        if (ic == null) {
            return;
        }
        ic.setComposingText(text, newCursorPosition);
        // Same arithmetic as commitText, but the new text stays composing: from cursor 5 with
        // nothing composing, composing "ca" moves it to 7, then "cat" gives 7 + 3 - 2 = 8 with
        // composingLength 3.
        selStart += text.length() - composingLength;
        selEnd = selStart;
        composingLength = text.length();
    }

    /** Marks the region as the composing text. */
    public void setComposingSpan(int start, int end) {
        InputConnection ic = ic();
        if (ic != null) {
            ic.setComposingRegion(start, end);
            // Only the length is tracked; the cursor estimate is left as it is.
            composingLength = end - start;
        }
    }

    public void finishComposingText() {
        InputConnection ic = ic();
        if (ic != null) {
            ic.finishComposingText();
        }
        // Reset even without a connection, so no composing length is kept for an editor that is
        // gone.
        composingLength = 0;
    }

    /** Leaves the composing text in place as committed text. */
    public void flushComposingText() {
        finishComposingText();
    }

    /** Forgets the composing text the wrapper keeps track of. */
    public void resetTracking() {
        composingLength = 0;
    }

    public void deleteSurrounding(int before, int after) {
        InputConnection ic = ic();
        if (ic == null) {
            return;
        }
        ic.deleteSurroundingText(before, after);
        // Deleted chars are taken from the composing text first; both values are floored at 0.
        composingLength = Math.max(0, composingLength - before);
        selStart = Math.max(0, selStart - before);
        selEnd = selStart;
    }

    public void deleteCharBeforeCursor() {
        int cp = getCodePointBeforeCursor();
        if (cp != -1) {
            // charCount is 2 for a surrogate pair, so a character outside the basic plane is
            // deleted whole.
            deleteSurrounding(Character.charCount(cp), 0);
        }
    }

    /** Removes a space right before the cursor. */
    public void clearLastChar() {
        if (getCodePointBeforeCursor() == ' ') {
            deleteSurrounding(1, 0);
        }
    }

    public void setSelection(int start, int end) {
        InputConnection ic = ic();
        // The stored selection changes only when the editor accepts it and both ends are
        // non-negative; it is also recorded as "start:end" for
        // InputConnectionCompat.matchesSelection.
        if (ic != null && ic.setSelection(start, end) && start >= 0 && end >= 0) {
            selStart = start;
            selEnd = end;
            InputConnectionCompat.last = start + ":" + end;
        }
    }

    public void sendKeyEvent(KeyEvent event) {
        InputConnection ic = ic();
        if (ic != null) {
            ic.sendKeyEvent(event);
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // A raw key can change the text in ways the wrapper cannot compute, so after the
                // key-up the selection is read back from the editor.
                resetSelection();
            }
        }
    }

    public void sendAction(int action) {
        InputConnection ic = ic();
        if (ic != null) {
            ic.performEditorAction(action);
        }
    }

    public CharSequence getTextBeforeCursor(int n, int flags) {
        InputConnection ic = ic();
        return ic == null ? null : ic.getTextBeforeCursor(n, flags);
    }

    private CharSequence getTextAfterCursor(int n, int flags) {
        InputConnection ic = ic();
        return ic == null ? null : ic.getTextAfterCursor(n, flags);
    }

    public CharSequence getSelectedText(int flags) {
        InputConnection ic = ic();
        return ic == null ? null : ic.getSelectedText(flags);
    }

    public int getCodePointBeforeCursor() {
        // Two chars hold one surrogate pair at most; empty or null text, meaning start of text or
        // no connection, gives -1.
        CharSequence s = getTextBeforeCursor(2, 0);
        return TextUtils.isEmpty(s) ? -1 : Character.codePointBefore(s, s.length());
    }

    private int getCodePointAfterCursor() {
        CharSequence s = getTextAfterCursor(2, 0);
        return TextUtils.isEmpty(s) ? -1 : Character.codePointAt(s, 0);
    }

    public int getSelectionStart() {
        return selStart;
    }

    public int getSelectionEnd() {
        return selEnd;
    }

    public boolean hasSelection() {
        return selEnd != selStart;
    }

    /** The cursor position is known. */
    public boolean isCursorPositionKnown() {
        return selStart >= 0;
    }

    /** Reads the selection back from the editor, or from the editor info when it cannot tell. */
    public void resetSelection() {
        InputConnection ic = ic();
        ExtractedText et = ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (et != null) {
            // Extracted offsets are relative to the extracted text, so startOffset is added to get
            // editor positions.
            selStart = et.startOffset + et.selectionStart;
            selEnd = et.startOffset + et.selectionEnd;
        } else {
            // initialSelStart and initialSelEnd are the selection when the editor started, used
            // when no extracted text is available.
            EditorInfo info = ime.getCurrentInputEditorInfo();
            if (info != null) {
                selStart = info.initialSelStart;
                selEnd = info.initialSelEnd;
            }
        }
    }

    /** Starts over: reloads the selection and, if asked, finishes the composing text. */
    public void resetCache(boolean reloadSelection, boolean finishComposing) {
        if (reloadSelection) {
            resetSelection();
        }
        if (finishComposing) {
            finishComposingText();
        }
        // Zeroed in every case, whether or not finishComposing was asked.
        composingLength = 0;
    }

    /** The cursor moved to start..end; returns false if the editor is gone. */
    public boolean updateSelection(int start, int end, boolean finishComposing) {
        selStart = start;
        selEnd = end;
        // The reported position is taken as fact and any tracked composing text is dropped.
        composingLength = 0;
        if (finishComposing) {
            finishComposingText();
        }
        return ic() != null;
    }

    /** True when a selection update is one this wrapper's own edits caused. */
    public boolean isExpectedUpdate(int oldStart, int newStart, int oldEnd, int newEnd) {
        if (selStart == newStart && selEnd == newEnd) {
            return true;
        }
        // The editor's old selection matched the expected one and it has moved, so the change did
        // not come from this wrapper.
        if (selStart == oldStart && selEnd == oldEnd && (oldStart != newStart || oldEnd != newEnd)) {
            return false;
        }
        // Otherwise only a plain cursor lying between the old and the expected position on each
        // end is accepted: old 5, expected 10, new 8 gives (8-5)*(10-8) = 6, accepted; new 12
        // gives 7*(-2) = -14, rejected.
        return newStart == newEnd && (newStart - oldStart) * (selStart - newStart) >= 0
                && (newEnd - oldEnd) * (selEnd - newEnd) >= 0;
    }

    public int computeCapsMode(int inputType, CharFilter filter, boolean hasSpaceBefore) {
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        return before == null ? 0 : LineBreakUtil.findBreakPoint(before, inputType, filter, hasSpaceBefore);
    }

    /** The text before the cursor, split into the words that precede the composing one. */
    public SuggestionContext buildContext(CharFilter filter, int n) {
        return WordSplitter.splitToBounds(getTextBeforeCursor(LOOKBACK, 0), filter, n);
    }

    private static boolean isWordPart(int cp, CharFilter filter) {
        return cp != -1 && !filter.isSeparator(cp) && !Character.isWhitespace(cp);
    }

    public boolean isCursorOnWord(CharFilter filter) {
        return isWordPart(getCodePointBeforeCursor(), filter) || isWordPartAfterCursor(filter);
    }

    /** A word character follows the cursor. */
    public boolean isWordPartAfterCursor(CharFilter filter) {
        return isWordPart(getCodePointAfterCursor(), filter);
    }

    /** The word around the cursor, with the suggestion spans on it. */
    public SuggestedSpan getSuggestedSpan(CharFilter filter, int scriptId) {
        // Styled text is requested so that spans such as URLSpan survive into the result.
        CharSequence before = getTextBeforeCursor(LOOKBACK, InputConnection.GET_TEXT_WITH_STYLES);
        CharSequence after = getTextAfterCursor(LOOKBACK, InputConnection.GET_TEXT_WITH_STYLES);
        if (before == null || after == null) {
            return null;
        }
        int start = before.length();
        // Walks back by code points while each one is a word part: present, not a separator for
        // the filter and not whitespace.
        while (start > 0) {
            int cp = Character.codePointBefore(before, start);
            if (!isWordPart(cp, filter)) {
                break;
            }
            start -= Character.charCount(cp);
        }
        int end = 0;
        while (end < after.length()) {
            int cp = Character.codePointAt(after, end);
            if (!isWordPart(cp, filter)) {
                break;
            }
            end += Character.charCount(cp);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(before).append(after);
        // Indexes into the joined text are before's length plus the offset into after: before "see
        // ab", after "cd x" gives start 4, end 8, cursor 6, and only that range is searched for
        // URLSpan.
        boolean urls = text.getSpans(start, before.length() + end, URLSpan.class).length > 0;
        return new SuggestedSpan(text, start, before.length() + end, before.length(), urls);
    }

    /** There is a letter or digit before the cursor. */
    public boolean isWordAtCursor() {
        return Character.isLetterOrDigit(getCodePointBeforeCursor());
    }

    public boolean endsWithText(String text) {
        CharSequence before = getTextBeforeCursor(text.length(), 0);
        return before != null && text.contentEquals(before);
    }

    public boolean isAtEndOfLine() {
        CharSequence after = getTextAfterCursor(1, 0);
        return after == null || after.length() == 0 || after.charAt(0) == '\n';
    }

    /** The text before the cursor ends in something like a URL or an e-mail address. */
    public boolean isAfterUrlOrEmail() {
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        if (before == null) {
            return false;
        }
        String s = before.toString();
        // Only the text after the last space is tested; with no space lastIndexOf gives -1 and the
        // whole lookback text is used.
        String last = s.substring(s.lastIndexOf(' ') + 1);
        return last.contains("://") || last.startsWith("www.") || last.contains("@");
    }

    /** The cursor is inside double quotes or right after a digit. */
    public boolean isInsideQuotesOrAfterDigit() {
        CharSequence before = getTextBeforeCursor(LOOKBACK, 0);
        if (TextUtils.isEmpty(before)) {
            return false;
        }
        int quotes = 0;
        for (int i = 0; i < before.length(); i++) {
            if (before.charAt(i) == '"') {
                quotes++;
            }
        }
        // An odd count of '"' means one is still open; quotes further back than LOOKBACK are not
        // counted.
        return quotes % 2 == 1 || Character.isDigit(before.charAt(before.length() - 1));
    }

    /** Reverts a double space turned into ". ": returns true if it did. */
    public boolean revertDoubleSpacePeriod() {
        if (!endsWithText(". ")) {
            return false;
        }
        deleteSurrounding(2, 0);
        commitText("  ", 1);
        return true;
    }

    /** Reverts a punctuation swapped in front of a space: returns true if it did. */
    public boolean revertSwappedPunctuation() {
        CharSequence before = getTextBeforeCursor(2, 0);
        // Needs two chars with a space second: text ending "! " becomes " !".
        if (before == null || before.length() < 2 || before.charAt(1) != ' ') {
            return false;
        }
        deleteSurrounding(2, 0);
        commitText(" " + before.charAt(0), 1);
        return true;
    }

    /** Selection reports of old platforms that lie about the cursor. */
    public static final class InputConnectionCompat {
        /**
         * Set only by setSelection; null until then, so matchesSelection is false before any such
         * call.
         */
        static String last;

        /** True if start..end is the selection last set through the wrapper. */
        public static boolean matchesSelection(int start, int end) {
            return (start + ":" + end).equals(last);
        }
    }
}
