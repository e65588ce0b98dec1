/*
 * Sends images to LINE by opening a URI built from a fixed scheme prefix followed by the resolved
 * file path. sendPath, sendFile and sendEmoji differ only in how they get that path, and all three
 * end in shareViaLine.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fennotix.MainApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareToLine implements ShareSender {

    final static Logger LOG = LoggerFactory.getLogger("ThridExpSendToLine");


    @Override
    public void sendPath(Context context, String path, KeyboardSettings callback) {

        String filePath = PathUtils.resolve(path);
         shareViaLine(context, filePath);
    }

    public void shareViaLine(final Context context, final String filePath) {

        try {
            StringBuffer stringBuilder = new StringBuffer("line://msg/image/");
            stringBuilder.append(filePath);
            Intent intent = new Intent();
            intent.setData(Uri.parse(stringBuilder.toString()));
            // The intent is started from the application object rather than the caller's context,
            // so FLAG_ACTIVITY_NEW_TASK is needed; SINGLE_TOP reuses the target activity if it is
            // already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            MainApp.getInstance().startActivity(intent);
        } catch (Exception e) {
            LOG.debug("send img to facebook err:" + e.toString());
            // Failures such as no installed app handling the URI are reported as a failed share
            // instead of being thrown.
            ShareHelper.onShareFailed(context);
        }

    }


    @Override
    public void sendFile(Context context, String path, KeyboardSettings callback) {
        String filePath = PathUtils.resolve(path);
            shareViaLine(context, filePath);
    }


    @Override
    public void sendEmoji(Context context, EmojiItem emoji, KeyboardSettings callback) {


			String emojiSavePath = ShareHelper.getSavePath(emoji.getUri().toString());
            String resEmojiPath = PathUtils.resolve(emojiSavePath);
            shareViaLine(context, resEmojiPath);


    }





}
