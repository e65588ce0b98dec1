package com.fennotix.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts a broadcast and returns at once; onReceive reads neither the intent nor the context.
 */
public class OpenBoostBallSdkSetting extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
