/*
 * Keeps a long-running listener on the system clipboard, attached in onCreate and removed in
 * onDestroy. On each change it reads the first item as text and skips blank text. Otherwise it
 * adds the text to the clipboard history unless it equals the newest entry, then sends a broadcast
 * within the app.
 */
package com.fennotix.msg.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.selvarel.ClipboardHistoryManager;

import java.util.List;

/**
 * Follows the system clipboard: each newly copied text goes into the keyboard's clipboard history
 * (ClipboardHistoryManager) and a COPY_PASTE broadcast lets the toolbar show its paste hint.
 */
public class CopyPasteService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {
    private static final String ACTION_COPY_PASTE = "emoji.input.freekeyboard.COPY_PASTE";

    /**
     * Null when the clipboard service is unavailable; then no listener is attached and onDestroy
     * skips the removal.
     */
    private ClipboardManager clipboard;

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.addPrimaryClipChangedListener(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the listener
        // comes back without another start call.
        return START_STICKY;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        // coerceToText turns non-text items such as a URI into text; only the first item of a
        // multi-item clip is ever recorded.
        CharSequence text = clip.getItemAt(0).coerceToText(this);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        List<String> history = ClipboardHistoryManager.getInstance().getHistory();
        // Only the newest entry is compared, so copying the same text twice in a row stores it
        // once, but an older duplicate is added again.
        if (history.isEmpty() || !history.get(0).equals(text.toString())) {
            ClipboardHistoryManager.getInstance().addItem(text.toString());
        }
        // The broadcast goes out even when the text was a repeat and nothing was added.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_COPY_PASTE));
    }

    @Override
    public void onDestroy() {
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
