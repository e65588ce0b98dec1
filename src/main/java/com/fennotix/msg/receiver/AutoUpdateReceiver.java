/*
 * Routes the two auto-update notification actions: the click action asks UpdateMgr to install the
 * update, and the delete action reports that it was dismissed.
 */
package com.fennotix.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennotix.MainApp;

import net.selvarel.UpdateMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoUpdateReceiver extends BroadcastReceiver {

    static final Logger logger = LoggerFactory.getLogger("AutoUpdateReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null intent the action stays empty and matches neither branch. Writing the
        // literal first in equals also tolerates a null action.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }
        logger.info("onReceive action:" + action);
        if ("emoji.input.freekeyboard.AUTO_UPDATE_CLICK".equals(action)) {
            UpdateMgr.getInstance().tryInstallUpdate(MainApp.getInstance());
        }
        if ("emoji.input.freekeyboard.AUTO_UPDATE_DELETE".equals(action)) {
            UpdateMgr.getInstance().onUpdateDismissed(MainApp.getInstance());
        }

    }
}
