/*
 * Dispatches taps on push notifications by intent action. Every intent first has its note_id
 * removed from PushNotificationManager's tracked ids and priority map. The receive time and action
 * are then stored as "note_time" and "action". Next the action selects one target from a chain of
 * else-ifs. The targets are the setup guide, the rating dialog, MainActivity on tab 0, 1 or 2 with
 * a pending skin, sticker or language, or an update through the Play Store or a local APK install.
 */
package com.fennotix.msg.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fennotix.MainApp;
import com.fennotix.ui.activity.MainActivity;
import com.fennotix.ui.activity.SetupGuideActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.selvarel.EmotionManager;
import net.selvarel.FileHelper;
import net.selvarel.LanguageManager;
import net.selvarel.PushNotificationManager;
import net.selvarel.RatingDialog;
import net.selvarel.SharedPrefs;
import net.selvarel.ShellUtil;
import net.selvarel.SkinManager;
import net.selvarel.StatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger("PushReceiver");

    /**
     * Makes the APK readable with chmod 604: owner read-write, no group access, others read. This
     * lets the package installer read the file, which is then opened via ACTION_VIEW. Any
     * exception is logged and not rethrown.
     */
    private static void installApk(Context context, String apkPath) {
        try {
            final String cmd = "chmod 604 " + apkPath;
            if (logger.isDebugEnabled()) {
                logger.debug("installApp:" + cmd);
            }
            ShellUtil.exec(cmd, false);
            final File file = new File(apkPath);
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");

            // A non-Activity context needs NEW_TASK to start an activity; CLEAR_TOP is added on
            // the same path.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            logger.warn("installApp:", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        logger.debug(action);
        // A missing note_id gives 0, so only a stored id of 0 would be removed.
        int mNoteId = intent.getIntExtra("note_id", 0);

        String packageId = intent.getStringExtra("package_id");
        String note_packagename = intent.getStringExtra("note_packagename");
        String note_value = intent.getStringExtra("note_value");
        String note_source = intent.getStringExtra("note_source");

        List<Integer> mIds = PushNotificationManager.getInstance().getNoteIds();
        HashMap<Integer, Integer> mPriorityMap = PushNotificationManager.getInstance().getPriorityMap();
        if (mIds != null && mIds.size() != 0) {
            // 遍历的时候不允许存在 remove 操作，必须采用 iterator 进行移除操作
            // ConcurrentModificationException
            Iterator<Integer> iterator = mIds.iterator();
            // The loop continues past a match, so duplicates are removed too. The priority map is
            // saved back only when non-empty.
            while (iterator.hasNext()) {
                int id = iterator.next();
                if (id == mNoteId) {
                    iterator.remove();
                    if (mPriorityMap.size() != 0) {
                        mPriorityMap.remove(id);
                        PushNotificationManager.getInstance().setPriorityMap(mPriorityMap);
                    }
                    Log.d("PushMgr:", "移除 " + mNoteId + " mIds.size() " + mIds.size());
                }
            }
        }

        // This check is separate from the chain below. After opening the setup guide it still
        // records the time and action, then matches no later branch.
        if (action.equals("emoji.input.freekeyboard.FLASH_KEYBOARD_START_FAILED")) {
            StatUtil.FeatureStats.logFlashKeyboardStartFailed();
            Intent intentFailed = new Intent();
            intentFailed.setClass(context, SetupGuideActivity.class);
            intentFailed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApp.getInstance().startActivity(intentFailed);
        }


        // These are written for every action before dispatch, including actions no branch handles.
        SharedPrefs.putLong("note_time", System.currentTimeMillis());
        SharedPrefs.putString("action", action);
        logger.debug("packageId :" + packageId);
        // The branches are exclusive, so only the first matching action runs.
        if (action.equals("emoji.input.freekeyboard.SETTING_FLASH_KEYBOARD")) {
            // 默认输入法
            StatUtil.FeatureStats.reportMessageNotActivatedClick();
            Intent intent1 = new Intent();
            intent1.setClass(context, SetupGuideActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            MainApp.getInstance().startActivity(intent1);
        } else if (action.equals("emoji.input.freekeyboard.SCORE_FLASH_KEYBOARD")) {
            StatUtil.FeatureStats.reportMessageRateClick();
            // Both prefs are set before the rating dialog is asked to show.
            SharedPrefs.putBoolean("go_score", true);
            SharedPrefs.putString("source_note", "push");
            RatingDialog.maybeShow(context, "keyboard_rate_us");

        } else if (action.equals("emoji.input.freekeyboard.NEW_SKIN")) {
            SharedPrefs.putBoolean("push_skin_down_btn", true);
            StatUtil.FeatureStats.reportNewSkinClick(note_packagename);
            // Skin, sticker and language pushes each flag the package id as pending in their
            // manager. They then open MainActivity on tabs 0, 1 and 2 respectively.
            SkinManager.getInstance().setSkinInfo(true, packageId);
            MainActivity.start(MainApp.getInstance(), 0);
        } else if (action.equals("emoji.input.freekeyboard.NEW_STICKER")) {
            // 推送表情
            SharedPrefs.putBoolean("push_sticker_down_btn", true);
            StatUtil.FeatureStats.reportNewStickerClick(note_value);
            EmotionManager.getInstance().setPendingState(true, packageId);
            MainActivity.start(MainApp.getInstance(), 1);
        } else if (action.equals("emoji.input.freekeyboard.NEWLANGUAGE")) {
            // 推送语言包
            SharedPrefs.putBoolean("push_lang_down_btn", true);
            StatUtil.FeatureStats.reportNewLangClick(note_value);
            LanguageManager.getInstance().setRefreshState(true, packageId);
            MainActivity.start(MainApp.getInstance(), 2);
        } else if (action.equals("emoji.input.freekeyboard.RECLANGONE_BY_VALUE")) {
            // 推送语言包
            SharedPrefs.putBoolean("push_lang_down_btn", true);
            // Differs from NEWLANGUAGE only in the stat, which also carries the note source.
            StatUtil.FeatureStats.reportRecommendLangClick(note_source, note_value);
            LanguageManager.getInstance().setRefreshState(true, packageId);
            MainActivity.start(MainApp.getInstance(), 2);
        } else if (action.equals("emoji.input.freekeyboard.UPDATE")) {
            // The stored "note_update_action" picks the update path; a value other than the two
            // below does nothing.
            String action2 = SharedPrefs.getString("note_update_action");
            if (action2.equals("go_google_play")) {
                StatUtil.FeatureStats.reportNewVersionClick(SharedPrefs.getString("UPDATE_SOURCE"));
                Intent intent1 = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=emoji.input.freekeyboard"));
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApp.getInstance().startActivity(intent1);

            } else if (action2.equals("go_install_dialog")) {
                String appPath = SharedPrefs.getString("app_path");
                // The APK path comes from the "app_path" pref, not from the intent.
                installApk(context, appPath);
            }
        }

    }
}
