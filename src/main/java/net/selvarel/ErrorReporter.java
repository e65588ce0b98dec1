/*
 * Static helpers on a class that cannot be instantiated. Broadcasts use the LocalBroadcastManager
 * of the application context, so only receivers registered with it see them. Toasts go through a
 * main-looper Handler made at class load, so showToast works from any thread. report only logs.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.fennotix.MainApp;

import java.io.File;

/**
 * The app's in-process event broadcasts, error reports, short user messages and download folder.
 * The call forms other than broadcast, report and showToast are one-line aliases kept for their
 * callers.
 */
public final class ErrorReporter {

    static final String TAG = "ErrorReporter";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ErrorReporter() {
    }

    /**
     * Sends action (with the extras of intent, which may be null) to the local receivers, from the
     * handler's thread when a handler is given.
     */
    public static void broadcast(Context context, Handler handler, Intent intent, String action) {
        // The caller's intent is changed, not copied: its action is overwritten, and with a
        // handler it is sent later, so edits made after the call can change what is sent.
        final Intent it = intent != null ? intent : new Intent();
        it.setAction(action);
        // Taking the application context means every caller reaches the same manager; context
        // itself must not be null.
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context.getApplicationContext());
        // Without a handler the send happens at once on the calling thread.
        if (handler == null) {
            lbm.sendBroadcast(it);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                lbm.sendBroadcast(it);
            }
        });
    }

    public static void sendBroadcast(Context c, Handler h, Intent i, String action) { broadcast(c, h, i, action); }

    public static void sendBroadcastWithHandler(Context c, Handler h, Intent i, String action) { broadcast(c, h, i, action); }

    public static void send(Context c, Handler h, Intent i, String action) { broadcast(c, h, i, action); }

    /** Logs a caught failure with its stack; never throws. */
    public static void report(Throwable e) {
        Log.w(TAG, "caught", e);
    }

    public static void printStackTraceSafe(Throwable e) { report(e); }

    /** Shows a short toast on the main thread; msg is text or a string resource id. */
    public static void showToast(final Context context, final Object msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An Integer is a string resource id; any other object, null included, goes
                // through String.valueOf, so null shows as the text null.
                if (msg instanceof Integer) {
                    Toast.makeText(context, (Integer) msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, String.valueOf(msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void showError(Context context, Object msg) { showToast(context, msg); }

    public static void showMessage(Context context, Object msg) { showToast(context, msg); }

    /** A message under a title, as "title: message" (the title is left out when empty). */
    public static void showMessage(Context context, Object msg, String title) {
        // The resource id is resolved here because the title is joined as text, e.g. title Error
        // and message Failed show Error: Failed.
        String text = msg instanceof Integer ? context.getString((Integer) msg) : String.valueOf(msg);
        showToast(context, StringUtils2.isBlank(title) ? text : title + ": " + text);
    }

    /** Folder for downloaded packages: external app storage when mounted, app storage otherwise. */
    public static File getDownloadDir() {
        Context c = MainApp.getInstance();
        // getExternalFilesDir gives null when shared storage is unavailable, so the folder falls
        // back under the internal files directory.
        File dir = c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(c.getFilesDir(), "download");
        }
        dir.mkdirs();
        return dir;
    }

    public static File getBaseDir() { return getDownloadDir(); }
}
