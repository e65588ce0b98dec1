/*
 * Maps target package names to ShareSender instances in init. Each commit method looks up the
 * sender for the app being typed in and uses it if found. Otherwise it falls back to
 * KeyboardSettings.sendImage with a local path. The static helpers cover MIME choice, cached file
 * lookup and a main-thread failure toast.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.fennotix.core.emotion.EmotionContentProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Commits GIFs, videos and emoji images to the app being typed in: an app with a share target of
 * its own (the ShareTo* senders, keyed by package) gets them through it, any other app through the
 * keyboard's sendImage. Also holds the file and failure helpers the senders use.
 */
public class ShareHelper {
    static final String FACEBOOK = "com.facebook.katana";

    /** Shares videos through Facebook; ShareActivity hands it its exported file. */
    public static final ShareToFacebook videoSharer = new ShareToFacebook();

    /**
     * Static so onShareFailed can toast without a caller context; it is set only by init.
     */
    private static Context appContext;
    /**
     * Keyed by package name and filled only by init; before init every commit falls back to
     * sendImage.
     */
    private final Map<String, ShareSender> senders = new HashMap<String, ShareSender>();

    public void init(Context context) {
        appContext = context.getApplicationContext();
        // Stores the shared static instance, not a new one.
        senders.put(FACEBOOK, videoSharer);
        senders.put("com.facebook.orca", new ShareToMessenger());
        senders.put("com.whatsapp", new ShareToWhatsApp());
        senders.put("com.twitter.android", new ShareToTwitter());
        senders.put("jp.naver.line.android", new ShareToLine());
        senders.put("com.tencent.mobileqq", new ShareToQq());
        senders.put("com.tencent.mm", new ShareToWeixin(appContext));
    }

    public void commitEmoji(Context context, EmojiItem item, EditorInfo info, KeyboardSettings ui) {
        // A null EditorInfo means no target package, so the sendImage path is used.
        ShareSender sender = info != null ? senders.get(info.packageName) : null;
        if (sender != null) {
            sender.sendEmoji(context, item, ui);
        } else {
            // The emoji URI becomes its cached file if it is a downloaded web image, and
            // PathUtils.resolve then turns it into a path.
            ui.sendImage(PathUtils.resolve(getSavePath(item.getUri().toString())));
        }
    }

    public void commitGif(Context context, String path, String packageName, KeyboardSettings ui) {
        ShareSender sender = senders.get(packageName);
        if (sender != null) {
            sender.sendFile(context, path, ui);
        } else {
            ui.sendImage(path);
        }
    }

    public void commitVideo(Context context, String uri, String packageName, KeyboardSettings ui) {
        ShareSender sender = senders.get(packageName);
        if (sender != null) {
            sender.sendPath(context, uri, ui);
        } else {
            ui.sendImage(PathUtils.resolve(uri));
        }
    }

    /**
     * True when the app takes GIF files; Facebook takes videos, so expressions for it are made as
     * mp4.
     */
    public static boolean acceptsGif(String packageName) {
        // A null name counts as accepting GIFs, since equals on the constant returns false.
        return !FACEBOOK.equals(packageName);
    }

    /**
     * Where the image at source is kept on this device: a web image that the image loader has
     * downloaded is its disk-cache file; any other address (file, asset, drawable, zip entry) is
     * given back as it is, for PathUtils.resolve.
     */
    public static String getSavePath(String source) {
        // Any source starting with http, including https, is looked up. A missing or non-file
        // cache entry falls back to the source.
        if (source != null && source.startsWith("http")) {
            File saved = ImageLoaderManager.getInstance().getCachedFile(source);
            if (saved != null && saved.isFile()) return saved.getAbsolutePath();
        }
        return source;
    }

    /**
     * Sends the file to one app with ACTION_SEND, through the emotion content provider; throws
     * ActivityNotFoundException when the app is not installed.
     */
    public static void shareToPackage(Context context, String filePath, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType(filePath != null && filePath.endsWith(".mp4") ? "video/*" : "image/*");
        // The file goes out as a content provider URI. The read-permission flag lets the target
        // read it, and NEW_TASK allows a non-Activity context.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(EmotionContentProvider.UriStrings.toEmotionUriString(context, filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Tells the user the share failed; callable from any thread. */
    public static void onShareFailed(Context context) {
        // Uses the application context, or init's context when none is given; before init with
        // null, nothing is shown.
        final Context c = context != null ? context.getApplicationContext() : appContext;
        if (c == null) return;
        // Toasts must be shown on the main thread, hence the post.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(c, "Share failed", Toast.LENGTH_SHORT).show());
    }
}
