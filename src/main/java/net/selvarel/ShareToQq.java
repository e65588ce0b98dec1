/*
 * Shares images to QQ with a standard ACTION_SEND intent addressed to the QQ package.
 * shareImageToQq does all the work and returns whether the activity was started. The entry points
 * pass the unresolved path, and sendEmoji also passes the emoji's display name as the text.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fennotix.MainApp;
import com.fennotix.core.emotion.EmotionContentProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareToQq implements ShareSender {


    final static Logger LOG = LoggerFactory.getLogger("ThirdExpSendToQQ");

    private boolean shareImageToQq(Context mContext, String content, String imagePath) {
        // The result only says whether the send intent was started, not whether the user finished
        // the share.
        boolean isSucess = false;
        // A null context or an empty path fails at once, with the notice shown through the
        // application instance.
        if (mContext == null || TextUtils.isEmpty(imagePath)) {

            ShareHelper.onShareFailed(MainApp.getInstance());

            return isSucess;
        }
        try {

            Intent share = new Intent();
            share.setPackage("com.tencent.mobileqq");
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/*");
            // A null caption becomes an empty string, so the text extra is always present.
            share.putExtra(Intent.EXTRA_TEXT, content == null ? "" : content);
            // QQ reads the image through the keyboard's provider, as every share target does
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(EmotionContentProvider.UriStrings.toEmotionUriString(
                    mContext, PathUtils.resolve(imagePath))));
            // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an Activity.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(share);
            LOG.debug("qq send pic=" + imagePath);
            isSucess = true;
        } catch (Exception e) {

            ShareHelper.onShareFailed(MainApp.getInstance());
        }

        return isSucess;


    }


    @Override
    public void sendPath(Context context, String path, KeyboardSettings callback) {


        // The path is resolved where the intent is built.
        shareImageToQq(context, "", path);
    }


    @Override
    public void sendFile(Context context, String path, KeyboardSettings callback) {

        shareImageToQq(context, "", path);
    }


    @Override
    public void sendEmoji(Context context, EmojiItem emoji, KeyboardSettings callback) {

        String emojiSavePath = ShareHelper.getSavePath(emoji.getUri().toString());

        // getDisplayName("") supplies the text sent along with the image.
        shareImageToQq(context, emoji.getDisplayName(""), emojiSavePath);


    }

}
