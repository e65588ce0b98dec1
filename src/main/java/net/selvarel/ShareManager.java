/*
 * Shares emotion videos through the Facebook share dialog. init stores the Context and initializes
 * the Facebook SDK, and it must run before sharing. createSharer then gives a VideoSharer with its
 * own CallbackManager. shareVideo builds video content from an emotion URI, registers the sharer
 * on the dialog, checks canShare, shows the dialog and reports to the caller's ShareCallback at
 * once.
 */
package net.selvarel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.fennotix.MainApp;
import com.fennotix.core.emotion.EmotionContentProvider;

public class ShareManager implements ComponentModule {
    private Context context;
    private ShareHelper session;

    public static ShareManager getInstance() {
        return MainApp.getInstance().getComponent(ShareManager.class);
    }

    @Override
    public String getName() {
        return "ShareMgr";
    }

    /**
     * Each sharer gets a new CallbackManager, which shareVideo returns so the caller can forward
     * activity results to it.
     */
    public VideoSharer createSharer() {
        return new VideoSharer(CallbackManager.Factory.create());
    }

    @Override
    public void init(Context context) {
        this.context = context;
        FacebookSdk.sdkInitialize(context);

        session = new ShareHelper();
    }

    public interface ShareCallback {
        void onError(Object error);

        void onSuccess(Object result);
    }

    public class VideoSharer implements FacebookCallback<Sharer.Result> {

        private CallbackManager target;

        /**
         * Returns null for a null context, an empty emotion, or any exception while building the
         * URI or the content; canShare then treats that as not shareable.
         */
        public ShareVideoContent buildVideoContent(Context context, String emotion) {
            try {
                if (context == null)
                    return null;
                if (TextUtils.isEmpty(emotion))
                    return null;
                Uri sendUri = Uri.parse(EmotionContentProvider.UriStrings.toEmotionUriString(context, emotion));
                ShareVideo video = new ShareVideo.Builder().setLocalUrl(sendUri).build();
                return new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();
            } catch (Exception e) {
                return null;
            }
        }

        public VideoSharer(CallbackManager target) {
            this.target = target;
        }

        /**
         * Content is built from the manager's context, not from activity. onSuccess receives the
         * emotion string right after the dialog is shown, before the user finishes. onError
         * receives null when sharing is unavailable and the Throwable when any step throws.
         */
        public CallbackManager shareVideo(Activity activity, String emotion, ShareCallback callback, ShareDialog ac) {
            try {
                ShareVideoContent content = buildVideoContent(context, emotion);
                ac.registerCallback(target, this);
                if (canShare(content, ac)) {
                    ShareDialog.show(activity, content);
                    if (callback != null)
                        callback.onSuccess(emotion);
                } else {
                    if (callback != null)
                        callback.onError(null);
                }
            } catch (Throwable e) {
                if (callback != null)
                    callback.onError(e);
            }
            return target;
        }

        /**
         * These dialog result methods do nothing, so only ShareCallback reports outcomes.
         */
        @Override
        public void onSuccess(Sharer.Result result) {
        }

        @Override
        public void onError(FacebookException error) {
        }

        @Override
        public void onCancel() {
        }

        /**
         * Sharing requires content, a ShareDialog, and the SDK to report that it is
         * available.
         */
        public boolean canShare(Object content, ShareDialog ac) {
            if (content == null)
                return false;
            if (ac == null)
                return false;
            return FacebookSdk.isInitialized();
        }
    }

}
