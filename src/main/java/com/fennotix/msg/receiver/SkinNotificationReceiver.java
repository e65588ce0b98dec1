/*
 * Receives the tap on the skin download notification. When the intent carries a local path to the
 * downloaded package, it reports the click with the package id and hands the path to SkinManager
 * to install.
 */
package com.fennotix.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.selvarel.SkinManager;
import net.selvarel.SkinPackageRecordBase;
import net.selvarel.StatUtil;

/**
 * Tap on the "skin downloaded" notification: installs the downloaded skin package.
 */
public class SkinNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"emoji.input.freekeyboard.SKIN_NOTIFICATION".equals(intent.getAction())) {
            return;
        }
        final String localPath = SkinPackageRecordBase.getLocalPathFromIntent(intent);
        // A missing or empty path means there is nothing to install, so neither the report nor the
        // install happens.
        if (!TextUtils.isEmpty(localPath)) {
            StatUtil.FeatureStats.reportDownSuccessUserClick(SkinPackageRecordBase.getIdFromIntent(intent));
            SkinManager.getInstance().installApk(context, localPath, false);
        }
    }

}
