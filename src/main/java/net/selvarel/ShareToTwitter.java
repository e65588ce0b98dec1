/*
 * Shares images to Twitter by handing the resolved file path to ShareHelper.shareToPackage with
 * the Twitter app's package name. sendPath, sendFile and sendEmoji differ only in how they get the
 * path, and any exception while handing over the file becomes a failure notice instead of reaching
 * the caller.
 */
package net.selvarel;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareToTwitter implements ShareSender {

    final static Logger LOG = LoggerFactory.getLogger("ThirdExpSendToTwitter");


    @Override
    public void sendPath(Context context, String path, KeyboardSettings callback) {


        String filePath = PathUtils.resolve(path);
         shareViaTwitter(context, filePath);
    }

    public void shareViaTwitter(final Context context, final String filePath) {

        try {
             ShareHelper.shareToPackage(context,filePath, "com.twitter.android");
        } catch (Exception e) {
            LOG.debug("send img to twitter err:" + e.toString());
            ShareHelper.onShareFailed(context);
        }

    }


    @Override
    public void sendFile(Context context, String path, KeyboardSettings callback) {
            String filePath = PathUtils.resolve(path);
            shareViaTwitter(context, filePath);
    }


    @Override
    public void sendEmoji(Context context, EmojiItem emoji, KeyboardSettings callback) {

			// Emoji are shared from their saved copy, found from the URI and resolved like a plain
			// path.
			String emojiSavePath = ShareHelper.getSavePath(emoji.getUri().toString());
            String resEmojiPath = PathUtils.resolve(emojiSavePath);
            shareViaTwitter(context,resEmojiPath);

    }


}
