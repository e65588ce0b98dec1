/*
 * Shares images to Messenger. Every entry point resolves its path and calls shareViaMessenger with
 * isKeyboard false. shareViaMessenger builds share parameters through MessengerHelper and then
 * starts the share. A null parameter object, or any Throwable raised while sharing, is reported
 * through ShareHelper.onShareFailed.
 */
package net.selvarel;

import android.app.Activity;
import android.content.Context;

import com.fennotix.MainApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareToMessenger implements ShareSender {

    final static Logger LOG = LoggerFactory.getLogger("ThirdExpSendToMessenger");


    @Override
    public void sendPath(Context context, String path, KeyboardSettings callback) {


        String filePath = PathUtils.resolve(path);
         shareViaMessenger(context, filePath, false);


    }


    @Override
    public void sendFile(Context context, String tabPath, KeyboardSettings callback) {
            String filePath = PathUtils.resolve(tabPath);
            shareViaMessenger(context, filePath, false);
    }


    @Override
    public void sendEmoji(Context context, EmojiItem emoji, KeyboardSettings callback) {

			String emojiSavePath = ShareHelper.getSavePath(emoji.getUri().toString());
            String resEmojiPath = PathUtils.resolve(emojiSavePath);
            shareViaMessenger(context, resEmojiPath, false);


    }


    public void shareViaMessenger(final Context context, final String filePath, boolean isKeyboard) {


        // A null result means no share could be built for this file, so the share stops with a
        // failure notice.
        com.facebook.messenger.ShareToMessengerParams messengerThreadParams = MessengerHelper.buildImageShare(context, filePath);
        if (messengerThreadParams == null) {
            ShareHelper.onShareFailed(MainApp.getInstance());

            return;
        }

        // In keyboard mode the share runs only for an Activity that is not finishing; for any
        // other context nothing happens and no failure is reported.
        if (isKeyboard) {
            try {
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing())
                    MessengerHelper.shareImage(context, messengerThreadParams);
            } catch (Throwable e) {

                LOG.debug("send img to messager err1 :" + e.toString());
                ShareHelper.onShareFailed(context);
            }
        } else {

            // Catching Throwable rather than Exception means errors, not only exceptions, also end
            // in a failure notice instead of propagating.
            try {
                MessengerHelper.shareImage(context, messengerThreadParams);
            } catch (Throwable e) {

                LOG.debug("send img to messager err :" + e.toString());
                ShareHelper.onShareFailed(context);

            }

        }

    }


}
