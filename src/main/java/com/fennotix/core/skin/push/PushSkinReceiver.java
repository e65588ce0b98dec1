/*
 * Handles a tap on a skin-push notification built by SkinPushService. For any action it reports a
 * click with the "id" extra and stores the current time under "push_time_internal".
 */
package com.fennotix.core.skin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennotix.MainApp;
import com.fennotix.ui.activity.MainActivity;

import net.selvarel.SharedPrefs;
import net.selvarel.SkinManager;
import net.selvarel.StatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushSkinReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger("PushSkinReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String id = intent.getStringExtra("id");
        StatUtil.FeatureStats.reportNewSkinClick(id);

        SharedPrefs.putLong("push_time_internal",System.currentTimeMillis());
        logger.debug("action:"+action);
        logger.debug("time:"+System.currentTimeMillis());
        // Only the PUSH_SKIN action goes further: it flags that skin id as pending in SkinManager,
        // then opens tab 0 of MainActivity. Other actions stop after the report and the timestamp.
        if (action.equals("emoji.input.freekeyboard.PUSH_SKIN")) {
            SkinManager.getInstance().setSkinInfo(true, id);
            MainActivity.start(MainApp.getInstance(), 0);
        }
    }
}
