/*
 * Runs sendStatus, which asks InputMethodUtil whether this keyboard is enabled and whether it is
 * the default, then broadcasts both answers directly to ImeStateReceiver. Checks come from three
 * sources: each start command, the input-method-changed receiver registered in onCreate, and
 * periodicCheck, which reposts itself on the shared handler every hour until onDestroy removes it.
 */
package com.fennotix.msg.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.fennotix.msg.receiver.ImeStateReceiver;

import net.selvarel.InputMethodUtil;

/**
 * Keyboard-state monitor. It checks whether this keyboard is enabled and chosen as the default on
 * start, whenever the input method changes and every hour, and sends the result to
 * ImeStateReceiver (action ACTION_IME_STATUS, boolean extras imeEnabledKey and imeActivatedKey).
 */
public class StatusService extends Service {

    public static final String ACTION_IME_STATUS = "emoji.input.freekeyboard.IME_STATUS_CHANGED";
    public static final String imeEnabledKey = "ime_enabled";
    public static final String imeActivatedKey = "ime_activated";
    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms.
     */
    static final long CHECK_INTERVAL = 60 * 60 * 1000L;

    public static void startInit(Context context) {
        // Any exception from startService is only logged, so callers never fail because the
        // service could not start.
        try {
            context.startService(new Intent(context, StatusService.class));
        } catch (Exception e) {
            Log.w("StatusService", "startInit: " + e.getMessage());
        }
    }

    public static boolean containsExtra(Intent intent, String key) {
        return intent != null && intent.hasExtra(key);
    }

    /**
     * Created on the thread that creates the service, so periodicCheck and its reposts run on that
     * thread's looper.
     */
    private final Handler handler = new Handler();

    private final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            sendStatus();
            // Reposting itself keeps the hourly loop going until its callbacks are removed in
            // onStartCommand or onDestroy.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    private final BroadcastReceiver imeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendStatus();
        }
    };

    void sendStatus() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        final Intent status = new Intent(ACTION_IME_STATUS);
        // setClass makes the broadcast explicit, so only ImeStateReceiver in this app receives it.
        status.setClass(this, ImeStateReceiver.class);
        status.putExtra(imeEnabledKey, InputMethodUtil.isInputMethodEnabled(this, imm));
        status.putExtra(imeActivatedKey, InputMethodUtil.isDefaultInputMethod(this, imm));
        sendBroadcast(status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's whole life and unregistered in onDestroy; each input method
        // change triggers an immediate check.
        registerReceiver(imeChangedReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // each start checks at once and restarts the hourly check
        handler.removeCallbacks(periodicCheck);
        handler.post(periodicCheck);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(periodicCheck);
        // Both the pending check and the receiver must be released here, or the handler would keep
        // running sendStatus and the receiver would outlive the service.
        unregisterReceiver(imeChangedReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
