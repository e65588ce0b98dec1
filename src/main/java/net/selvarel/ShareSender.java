/*
 * Implemented per target app; ShareHelper calls sendPath for videos, sendFile for GIFs and
 * sendEmoji for emoji.
 */
package net.selvarel;

import android.content.Context;

/**
 * One share target app: hands it a path or URI, a file, or an emoji's image.
 */
public interface ShareSender {
    void sendPath(Context context, String path, KeyboardSettings callback);

    void sendFile(Context context, String path, KeyboardSettings callback);

    void sendEmoji(Context context, EmojiItem emoji, KeyboardSettings callback);
}
