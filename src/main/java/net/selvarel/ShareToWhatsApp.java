/*
 * Shares images to WhatsApp by passing the resolved file path to ShareHelper.shareToPackage with
 * the WhatsApp package name. shareViaWhatsApp reports its own failures through
 * ShareHelper.onShareFailed. sendPath and sendFile add an outer catch that only logs, and it also
 * covers path resolution.
 */
package net.selvarel;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareToWhatsApp implements ShareSender {

    final static Logger LOG = LoggerFactory.getLogger(" ThirdExpSendToWhatsApp");


    @Override
    public void sendPath(Context context, String path, KeyboardSettings callback) {

        try {
            // Resolution sits inside the try, so an exception here is logged without a failure
            // notice.
            String filePath = PathUtils.resolve(path);
             shareViaWhatsApp(context, filePath);
        } catch (Exception e) {
            LOG.debug("2 send img to whatsapp err:" + e.toString());
        }




    }


    public void shareViaWhatsApp(final Context context, final String filePath) {

        try {
            ShareHelper.shareToPackage(context,filePath, "com.whatsapp");
        } catch (Exception e) {
            LOG.debug("send img to whatsapp err:" + e.toString());
            ShareHelper.onShareFailed(context);
        }

    }


    @Override
    public void sendFile(Context context, String path, KeyboardSettings callback) {
        try {
            String filePath = PathUtils.resolve(path);
            shareViaWhatsApp(context, filePath);
        } catch (Exception e) {
            LOG.debug("2 send img to whatsapp err:" + e.toString());
        }
    }


    @Override
    public void sendEmoji(Context context, EmojiItem emoji, KeyboardSettings callback) {
        // The emoji's saved copy is found from its URI and resolved before sharing.
        String gifPath = ShareHelper.getSavePath(emoji.getUri().toString());
        String resPath = PathUtils.resolve(gifPath);
        try {
            shareViaWhatsApp(context, resPath);
        } catch (Exception e) {
            LOG.warn("sendImageToWhatsApp :" + e.toString());
        }

    }


}
