/*
 * Records one commit: the typed word, what replaced it, the separator after it, its caps mode and
 * its context, so it can be checked later for undo. Every field is final except the active flag,
 * which deactivate clears for good.
 */
package net.selvarel;

import android.text.TextUtils;

/** The word committed last, kept so that a backspace right after it can undo an auto-correction. */
public final class CommitState {
    public static final CommitState EMPTY = new CommitState("", "", "", 0, null);
    static {
        // EMPTY is deactivated when the class loads, so canRevert on it is always false, whatever
        // its fields hold.
        EMPTY.deactivate();
    }

    /** What the user typed. */
    public final CharSequence beforeText;
    /** What was committed for it. */
    public final CharSequence afterText;
    /** The separator committed after it. */
    public final String suffix;
    /** The caps mode at the start of the word. */
    public final int capsMode;
    public final SuggestionContext context;
    private boolean active = true;

    public CommitState(CharSequence typed, CharSequence committed, String separator, int capsMode,
                       SuggestionContext context) {
        this.beforeText = typed;
        this.afterText = committed;
        this.suffix = separator == null ? "" : separator;
        this.capsMode = capsMode;
        this.context = context;
    }

    /** A committed correction can still be reverted. */
    public boolean canRevert() {
        // Example: "teh" committed as "the" can be reverted; equal texts mean no correction
        // happened, so there is nothing to revert.
        return active && !TextUtils.isEmpty(afterText) && !TextUtils.equals(beforeText, afterText);
    }

    public void deactivate() {
        active = false;
    }
}
