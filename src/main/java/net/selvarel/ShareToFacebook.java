/*
 * Sends images, files and emoji to Facebook by one of two routes. sendPath goes through shareImage
 * and shareVideo: a context that is not an Activity hands the file to ShareActivity, while an
 * Activity gets a ShareManager sharer that posts the file with a ShareDialog bound to it. sendFile
 * and sendEmoji instead hand the resolved file to the Facebook app's package through ShareHelper.
 * Failures inside the share routines are reported through ShareHelper.onShareFailed instead of
 * being thrown to the caller.
 */
package net.selvarel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.share.widget.ShareDialog;
import com.fennotix.MainApp;
import com.fennotix.ui.activity.ShareActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareToFacebook implements ShareSender {

    final static Logger LOG = LoggerFactory.getLogger("ThirdExpSendToFaceBook");


    private void shareVideo(final Context context, final String filePath) {
        // A null context or an empty path ends the share at once, and the failure is reported
        // through the application instance because the given context may be null.
        if (context == null || TextUtils.isEmpty(filePath)) {
            ShareHelper.onShareFailed(MainApp.getInstance());
            return;
        }
        try {
            LOG.debug("send video to mp4:" + filePath);
            // A context that is not an Activity cannot be given to a ShareDialog here, so
            // ShareActivity is started with it to do the sharing instead.
            if (!(context instanceof Activity)) {
                LOG.debug("current context is not activity:by ShareActivity share!");
                ShareActivity.start(context,filePath);
                return;
            }
            if ((context instanceof Activity)) {

                ShareManager sManager=ShareManager.getInstance();
                ShareManager.VideoSharer sharer= sManager.createSharer();
                // Only errors are acted on: an error shows the failure notice, and success needs
                // no further step.
                ShareManager.ShareCallback sCallback=new ShareManager.ShareCallback() {
                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onError(Object error) {
                        ShareHelper.onShareFailed(MainApp.getInstance());

                    }


                };
                Activity mAc=(Activity)context;
                ShareDialog uCallback=new ShareDialog(mAc);

                // The Activity serves both as the share host and, through ShareDialog, as the
                // receiver of its result.
                sharer.shareVideo(mAc,filePath,sCallback,uCallback);
            }

        } catch (Exception e) {
            LOG.debug("send img to facebook err:" + e.toString());
            // Unlike the early return above, this failure is reported against the caller's
            // context.
            ShareHelper.onShareFailed(context);
        }
    }

    public void shareImage(final Context context, final String filePath) {
        // Without a network the failure is reported, but sharing is still attempted
        if (!NetworkUtil.isNetworkConnected(context)) {
            ShareHelper.onShareFailed(MainApp.getInstance());
        }
        shareVideo(context, filePath);
    }


    @Override
    public void sendPath(Context context, String path, KeyboardSettings callback) {

        // The path is resolved before shareImage, so both share routes below receive the resolved
        // file path.
        String filePath = PathUtils.resolve(path);
         shareImage(context, filePath);
    }

    public void shareViaFacebookApp(final Context context, final String filePath) {

        try {
             // Any exception while handing the file to the app's package becomes a failure notice.
             ShareHelper.shareToPackage(context,filePath, "com.facebook.katana");
        } catch (Exception e) {
            LOG.debug("send img to twitter err:" + e.toString());
            ShareHelper.onShareFailed(context);
        }

    }


    @Override
    public void sendFile(Context context, String path, KeyboardSettings callback) {
            String filePath = PathUtils.resolve(path);
            shareViaFacebookApp(context,filePath);
    }


    @Override
    public void sendEmoji(Context context, EmojiItem emoji, KeyboardSettings callback) {

			// The emoji is shared from its saved copy: its URI maps to a save path, which is then
			// resolved like any other path.
			String emojiSavePath = ShareHelper.getSavePath(emoji.getUri().toString());
            String resEmojiPath = PathUtils.resolve(emojiSavePath);
            shareViaFacebookApp(context,resEmojiPath);

    }





}
