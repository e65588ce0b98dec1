/*
 * Picks the TextInfo constructor and accessor by SDK level, so callers need no version checks of
 * their own.
 */
package net.selvarel;

import android.os.Build;
import android.view.textservice.TextInfo;

/**
 * TextInfo across platform versions: only from API 23 may it hold styled text and a range.
 */
public final class TextInfoCompat {

    private TextInfoCompat() {
    }

    public static CharSequence getText(TextInfo textInfo) {
        // Below 23 only the plain string is available, so any styling on the text is lost.
        return Build.VERSION.SDK_INT >= 23 ? textInfo.getCharSequence() : textInfo.getText();
    }

    public static TextInfo newTextInfo(CharSequence text, int start, int end, int cookie, int sequence) {
        if (Build.VERSION.SDK_INT >= 23) {
            return new TextInfo(text, start, end, cookie, sequence);
        }
        // Older platforms take no range, so the slice is cut out first and turned into a String,
        // which drops any spans. Example: "hello world" with 6 to 11 becomes "world".
        return new TextInfo(text.subSequence(start, end).toString(), cookie, sequence);
    }
}
