/*
 * Edits the focused field through the input method's InputConnection. Cursor moves are sent as
 * synthetic arrow-key presses, jumps and collapses set the selection from extracted text, and
 * clipboard actions use context-menu ids. One static flag decides whether moves extend the
 * selection. Every operation does nothing when no connection or extracted text is available.
 */
package net.selvarel;

import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.fennotix.core.dict.LatinIME;

/**
 * Cursor and selection editing of the field being typed in, for the clipboard panel: moving the
 * cursor (extending the selection while "shift" is pressed), selecting, copying, cutting, pasting.
 */
public final class ResourceCleaner {
    /**
     * Each direction carries the arrow key code that moveCursor sends.
     */
    public enum Direction {
        LEFT(KeyEvent.KEYCODE_DPAD_LEFT), RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
        UP(KeyEvent.KEYCODE_DPAD_UP), DOWN(KeyEvent.KEYCODE_DPAD_DOWN);

        final int keyCode;

        Direction(int keyCode) {
            this.keyCode = keyCode;
        }
    }

    /**
     * Shared by all callers and read by moveCursor and moveTo. It must be cleared when selecting
     * ends, or later moves keep extending the selection.
     */
    private static boolean selecting;

    /**
     * Returns null while the keyboard service has no instance; text() passes that null on.
     */
    private static InputConnection ic() {
        LatinIME ime = LatinIME.getInstance();
        return ime == null ? null : ime.getCurrentInputConnection();
    }

    private static ExtractedText text(InputConnection ic) {
        return ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
    }

    /** Leaves selecting mode. */
    public static void stopSelecting() {
        selecting = false;
    }

    /** Selecting mode: cursor moves extend the selection. */
    public static void pressShift() {
        selecting = true;
    }

    public static void releaseShift() {
        selecting = false;
    }

    public static void moveCursor(Direction direction) {
        InputConnection ic = ic();
        if (ic == null) {
            return;
        }
        // With shift meta state set, the editor is expected to extend the selection rather than
        // move the caret.
        int meta = selecting ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
        // Down and up are both sent so the editor sees a complete key press.
        ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, direction.keyCode, 0, meta));
        ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, direction.keyCode, 0, meta));
    }

    public static boolean hasSelection() {
        ExtractedText t = text(ic());
        return t != null && t.selectionStart != t.selectionEnd;
    }

    /** Puts the cursor at the end of the selection. */
    public static void collapseSelection() {
        InputConnection ic = ic();
        ExtractedText t = text(ic);
        if (t != null) {
            // The selection offsets are relative to the extracted text, so startOffset is added;
            // max picks the later end whichever way the selection was made.
            int end = t.startOffset + Math.max(t.selectionStart, t.selectionEnd);
            ic.setSelection(end, end);
        }
        selecting = false;
    }

    public static void selectAll() {
        InputConnection ic = ic();
        if (ic != null) {
            ic.performContextMenuAction(android.R.id.selectAll);
        }
    }

    public static void copySelection() {
        InputConnection ic = ic();
        if (ic != null) {
            ic.performContextMenuAction(android.R.id.copy);
        }
    }

    public static void cutSelection() {
        InputConnection ic = ic();
        if (ic != null) {
            ic.performContextMenuAction(android.R.id.cut);
        }
    }

    public static void pasteText() {
        InputConnection ic = ic();
        if (ic != null) {
            ic.performContextMenuAction(android.R.id.paste);
        }
    }

    public static void moveToStartOfText() {
        moveTo(false);
    }

    public static void moveToEndOfText() {
        moveTo(true);
    }

    /** The cursor to the start or the end of the text; while selecting, the selection grows to it. */
    private static void moveTo(boolean end) {
        InputConnection ic = ic();
        ExtractedText t = text(ic);
        if (t == null) {
            return;
        }
        // Example with startOffset 0, length 10 and selection 3..6: moveTo(true) gives (3,10)
        // while selecting and (10,10) otherwise; moveTo(false) gives (6,0) while selecting and
        // (0,0) otherwise.
        int to = end ? t.startOffset + (t.text == null ? 0 : t.text.length()) : 0;
        int anchor = t.startOffset + (end ? Math.min(t.selectionStart, t.selectionEnd) : Math.max(t.selectionStart, t.selectionEnd));
        ic.setSelection(selecting ? anchor : to, to);
    }
}
