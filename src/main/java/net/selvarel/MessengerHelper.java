/*
 * Shares an image or video file to Messenger. buildImageShare turns a file path into share
 * parameters through EmotionContentProvider. shareImage sends them with MessengerUtils when given
 * a live Activity. Otherwise it sends an explicit SEND intent, but only if Messenger's provider
 * lists the protocol version this code sends.
 */
package net.selvarel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.fennotix.MainApp;
import com.fennotix.core.emotion.EmotionContentProvider;

import java.util.HashSet;
import java.util.Set;

import emoji.input.freekeyboard.R;

public class MessengerHelper extends MessengerUtils {

    /**
     * Read from string resources at class load and sent as the application id extra.
     */
    private static final String appId = MainApp.getInstance().getString(R.string.pp);

    public static ShareToMessengerParams buildImageShare(Context context, String imagePath) {
        ShareToMessengerParams result = null;
        if(context == null
                || TextUtils.isEmpty(imagePath)) {
            return result;
        }
        try {
            String type = imagePath.endsWith(".mp4") ? "video/*" : "image/*";
            Uri uri = Uri.parse(EmotionContentProvider.UriStrings.toEmotionUriString(context, imagePath));
            result = ShareToMessengerParams.newBuilder(uri, type).build();
        } catch (Throwable e) {
        }
        return result;
    }
    
    /**
     * Returns an empty set when query yields no cursor, as when no provider answers that URI.
     * Duplicate versions collapse into one entry, and the cursor is closed even if reading fails.
     */
    private static Set<Integer> getProviderVersions(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri supportedVersionsUri = Uri.parse("content://com.facebook.orca.provider.MessengerPlatformProvider/versions");
        String column = "version";
        String[] columns = { column };

        Set<Integer> versionSet = new HashSet<Integer>();
        Cursor cursor = contentResolver.query(supportedVersionsUri, columns, null, null, null);
        if (cursor == null) {
            return versionSet;
        }
        try {
            int columnIndex = cursor.getColumnIndex(column);
            while (cursor.moveToNext()) {
                int version = cursor.getInt(columnIndex);
                versionSet.add(Integer.valueOf(version));
            }
        } finally {
            cursor.close();
        }
        return versionSet;
    }

    /**
     * The package is pinned so that only Messenger receives the intent. FLAG_ACTIVITY_NEW_TASK is
     * needed because this is only reached with a context that is not an Activity. A missing
     * activity is logged, not thrown.
     */
    private static void sendImageIntent(Context sourceActivity, int version, ShareToMessengerParams content) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setFlags(1);
        shareIntent.setPackage("com.facebook.orca");
        shareIntent.putExtra("android.intent.extra.STREAM", content.uri);
        shareIntent.setType(content.mimeType);
        shareIntent.putExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 20150314);
        shareIntent.putExtra("com.facebook.orca.extra.APPLICATION_ID", appId);
        shareIntent.putExtra("com.facebook.orca.extra.METADATA", content.metaData);
        shareIntent.putExtra("com.facebook.orca.extra.EXTERNAL_URI", content.externalUri);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        try {
            sourceActivity.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Log.d("MessengerUtils", "send img to messager err:" + ex.toString());
        }
    }

    public static void shareImage(Context context, ShareToMessengerParams imageContent) {
        if(context == null 
                || imageContent == null) {
            return;
        }
        // A finishing Activity gets nothing sent.
        if(context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
            MessengerUtils.shareToMessenger((Activity) context, 1, imageContent);
        } else {
            // Without an Activity, the intent is sent only when the provider lists the same
            // protocol number that sendImageIntent puts in the intent. Otherwise the call does
            // nothing.
            Set<Integer> supportedVersions = getProviderVersions(context);
            if (supportedVersions.contains(Integer.valueOf(20150314))) {
                sendImageIntent(context, 1, imageContent);
            } 
        }
    }
}
