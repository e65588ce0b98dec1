/*
 * Sends images and emoji to WeChat, picking a route from the installed WeChat version code. Each
 * entry point first creates, initialises and registers the shared wxApi if it is missing. It then
 * either sends a request itself, as an image or emoji message with a scaled launcher-icon
 * thumbnail, or hands the file to the keyboard callback's sendImage. sendPath takes the image
 * route, sendFile the emoji route with fallback, and sendEmoji chooses between them by whether the
 * file is a GIF. The private send methods return false while wxApi is null, so an entry point must
 * set it up first.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import emoji.input.freekeyboard.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareToWeixin implements ShareSender {

    final static Logger LOG = LoggerFactory.getLogger("ThirdExpSendToWeixin");
    /**
     * Null until an entry point creates it, then reused for every later request from this
     * instance.
     */
    private WxApi wxApi;
    private final String appId = "YOUR_WECHAT_APP_ID";
    public Context context;
    private Resources resources;

    public ShareToWeixin(Context ctx) {
        this.context = ctx;
        // Resources are fetched once here and used to decode the thumbnail icon.
        this.resources = ctx.getResources();


    }


    private boolean sendImageMessage(String filePath) {

        boolean isSuc = false;
        // An empty path or a missing API returns false with nothing sent.
        if (TextUtils.isEmpty(filePath)) return isSuc;
        if (wxApi == null) return isSuc;

        try {
            WxImageObject imgObj = new WxImageObject();
            imgObj.setImagePath(filePath);

            WxMessage msg = new WxMessage();
            msg.mediaObject = imgObj;
            msg.description = "";

            // The launcher icon scaled to 150 by 150 pixels becomes the thumbnail, and the
            // full-size bitmap is recycled once the scaled copy exists.
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_keyboard);
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            bitmap.recycle();
            msg.thumbData = FileUtils.toByteArray(thumbBitmap, true);

            WxRequests.SendRequest req = new WxRequests.SendRequest();
            req.transaction = buildTransactionId("img");
            req.message = msg;
            req.scene = 0;
            // sendReq's result becomes the return value; an exception anywhere above leaves it
            // false.
            isSuc = wxApi.sendReq(req);


        } catch (Exception e) {
            LOG.debug("send error:" + e.toString());
        }


        return isSuc;
    }

    private void dispatchByMime(Context context, String inputFile, KeyboardSettings callback) {
        // Lazy setup repeated in all three entry points: create the API, initialise it, then
        // register the app id, in that order before any request.
        if (wxApi == null) {
            wxApi = WxApiFactory.createApi(context, appId, false);
            wxApi.init();
            //Register
            wxApi.registerApp(appId);
        }

        // The version code of the installed WeChat package picks the route. For example, a GIF
        // with version code 500 is first tried as an emoji message and falls back to
        // callback.sendImage only if that returns false, while version code 600 goes straight to
        // sendImage.
        int weichatStatus = PackageUtil.getVersionCodeForPackage(context,"com.tencent.mm");;
        String filePath = PathUtils.resolve(inputFile);
        // The MIME check uses the unresolved input path, while sending uses the resolved one.
        if (MimeTypes.matchesMimeType(inputFile,"image/gif")) {

            if (weichatStatus < 520 && sendEmojiMessage(filePath)) {
                LOG.debug("success send " + filePath);
            } else {
                callback.sendImage(filePath);

            }
        } else {
            // For a file that is not a GIF, version code 440 or above sends through the callback;
            // below that an image message is sent directly, and a false result has no fallback.
            if (weichatStatus >= 440) {
                callback.sendImage(filePath);
                LOG.debug("weichat=1 send pic=" + filePath);
            } else {
                LOG.debug("weichat=2 send pic=" + filePath);
                if (sendImageMessage(filePath)) {
                    LOG.debug("send success:" + filePath);
                }
            }
        }

    }

    private String buildTransactionId(final String type) {
        // The id is the type followed by the current time in milliseconds, and an empty type gives
        // the bare time.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    private boolean sendEmojiMessage(String filePath) {

        boolean isSuc = false;
        if (wxApi == null) return isSuc;

        // An empty path skips the send and returns false.
        if (!TextUtils.isEmpty(filePath)) {

            try {
                WxEmojiObject emoji = new WxEmojiObject();

                emoji.emojiPath = filePath;

                WxMessage msg = new WxMessage(emoji);
                msg.title = "Emoji Expression";
               msg.description = "";
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_keyboard);
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                bitmap.recycle();
                msg.thumbData = FileUtils.toByteArray(thumbBitmap, true);
                bitmap.recycle();
                WxRequests.SendRequest req = new WxRequests.SendRequest();
                req.message = msg;
                req.transaction = buildTransactionId("emoji");
                isSuc = wxApi.sendReq(req);

            } catch (Exception e) {
                LOG.debug("send error:" + e.toString());
            }

        }

        return isSuc;

    }

    private void sendWithFallback(Context context, String inputFile, KeyboardSettings callback) {
        if (wxApi == null) {
            wxApi = WxApiFactory.createApi(context, appId, false);
            wxApi.init();
            //Register
            wxApi.registerApp(appId);
        }

        int weichatStatus = PackageUtil.getVersionCodeForPackage(context,"com.tencent.mm");;
        String filePath = PathUtils.resolve(inputFile);
        // The && short-circuits: at version code 520 or above no emoji message is tried, and below
        // it a false return from sendEmojiMessage falls back to callback.sendImage.
        if (weichatStatus < 520 && sendEmojiMessage(filePath)) {
            LOG.debug("success send " + filePath);
        } else {
            callback.sendImage(filePath);

        }
    }

    private void sendByWeChatVersion(Context context, String inputFile, KeyboardSettings callback) {
        if (wxApi == null) {
            wxApi = WxApiFactory.createApi(context, appId, false);
            wxApi.init();
            //Register
            wxApi.registerApp(appId);
        }

        int weichatStatus = PackageUtil.getVersionCodeForPackage(context,"com.tencent.mm");;
        String filePath = PathUtils.resolve(inputFile);
        // Same version split as the branch for files that are not GIFs in dispatchByMime.
        if (weichatStatus >= 440) {
            callback.sendImage(filePath);
            LOG.debug("weichat=1 send pic=" + filePath);
        } else {
            LOG.debug("weichat=2 send pic=" + filePath);
            if (sendImageMessage(filePath)) {
                LOG.debug("send success:" + filePath);
            }
        }
    }

    @Override
    public void sendPath(Context context, String inputFile, KeyboardSettings callback) {
        sendByWeChatVersion(context, inputFile ,callback);

    }

    @Override
    public void sendFile(Context context, String inputFile, KeyboardSettings callback) {
        sendWithFallback(context, inputFile ,callback);

    }


    @Override
    public void sendEmoji(Context context, EmojiItem emoji, KeyboardSettings callback) {


			String emojiSavePath = ShareHelper.getSavePath(emoji.getUri().toString());
            // The save path is passed unresolved because dispatchByMime resolves it itself and
            // checks the MIME type on the unresolved form.
            dispatchByMime(context,emojiSavePath,callback);


    }


}
