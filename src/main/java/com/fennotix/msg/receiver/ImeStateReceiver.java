/*
 * Reacts to IME status broadcasts. It reads the enabled and activated flags from the intent, may
 * schedule a one-time launcher shortcut, and shows the default notification when the keyboard is
 * enabled but not activated. It then compares stored shortcut flags against what the launcher
 * currently holds. SharedPrefs records the state: "add_shortcut" marks that an attempt was made,
 * "is_add_shortcut" records whether it succeeded, and per-title booleans, keyed by the app label
 * and by the search engine names, mark shortcuts placed earlier. When the launcher no longer has a
 * title, its flag is cleared and one deletion is reported.
 */
package com.fennotix.msg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fennotix.MainApp;
import com.fennotix.msg.service.StatusService;
import com.fennotix.ui.activity.SetupActivity;

import emoji.input.freekeyboard.R;

import net.selvarel.AndroidUtils;
import net.selvarel.ConfigUtil;
import net.selvarel.GuideMgr;
import net.selvarel.PushManager2;
import net.selvarel.SearchEngines;
import net.selvarel.SharedPrefs;
import net.selvarel.StatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImeStateReceiver extends BroadcastReceiver {

    static final Logger logger = LoggerFactory.getLogger("ImeStateReceiver");
    /**
     * Bound to the main looper, so the delayed shortcut runnable runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset on each broadcast to the app label. It serves both as a SharedPrefs key and as the
     * launcher title to look for.
     */
    private String imeKey;

    private void addShortcutIfNeeded(final Context context) {
        logger.debug("hideImeIcon");
        boolean add_shortcut = SharedPrefs.getBoolean("add_shortcut");
        logger.debug("add_shortcut: " + (!add_shortcut));
        boolean configEnabled = ConfigUtil.isIconHidingEnabled();
        logger.debug("hide icon: " + configEnabled);
        boolean enabledFlag = ConfigUtil.isShortcutEnabled();
        logger.debug("addShortcut system: " + enabledFlag);
        // All three must hold: no earlier attempt, icon hiding enabled in config, and shortcuts
        // enabled.
        if (!add_shortcut && configEnabled && enabledFlag) {
            // After 25 seconds (25 * 1000 ms) the attempt is marked in "add_shortcut" and the add
            // result is saved in "is_add_shortcut", which the deletion check in onReceive relies
            // on.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPrefs.putBoolean("add_shortcut", true);
                    String label = AndroidUtils.getAppLabel(context, AndroidUtils.getPackageNameSafe(context));
                    boolean addShortcut = AndroidUtils.addShortcut(context, SetupActivity.class, R.drawable.ic_launcher_keyboard, label);
                    SharedPrefs.putBoolean("is_add_shortcut", addShortcut);
                    logger.debug("isShortCutExist: " + AndroidUtils.hasLauncherShortcutForApp(context) + "addShortcut:" + addShortcut);
                }
            }, 25 * 1000);
        }
        // This runs on every call, whether or not a shortcut was scheduled.
        GuideMgr.getInstance().hideLauncherIconIfNeeded();
    }

    private void handleImeEnabled(boolean isImeEnabled, boolean isImeActivated) {
        logger.debug("isImeEnabled:" + isImeEnabled);
        logger.debug("isImeActivated:" + isImeActivated);
        // The notification appears only when the IME is enabled and not activated. Any other
        // combination returns early.
        if (!isImeEnabled || isImeActivated) {
            return;
        }
        PushManager2.getInstance().showDefaultFkNotification();
    }

    private void onImeStatusChanged(boolean isImeEnabled, boolean isImeActivated, final Context context) {
        logger.debug("ACTION_IME_STATUS_CHANGED in");
        // The two status flags are not passed on; this path only handles the shortcut.
        addShortcutIfNeeded(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        imeKey = AndroidUtils.getAppLabel(context, AndroidUtils.getPackageNameSafe(context));
        // A flag counts as true only when the extra is present and set to true; a missing extra
        // reads as false.
        boolean isImeEnabled = StatusService.containsExtra(intent, StatusService.imeEnabledKey) && intent.getBooleanExtra(StatusService.imeEnabledKey, false);
        boolean isImeActivated = StatusService.containsExtra(intent, StatusService.imeActivatedKey) && intent.getBooleanExtra(StatusService.imeActivatedKey, false);
        onImeStatusChanged(isImeEnabled, isImeActivated, context);
        handleImeEnabled(isImeEnabled, isImeActivated);

        // 快捷方式曾添加成功但已不存在时，标记图标已删除
        if (ConfigUtil.isShortcutEnabled() && SharedPrefs.getBoolean("add_shortcut") && !AndroidUtils.hasLauncherShortcutForApp(context)
                && !SharedPrefs.getBoolean("icon_delete") && SharedPrefs.getBoolean("is_add_shortcut")) {
            // Set only when a shortcut was added successfully and is now gone from the launcher.
            // The !icon_delete check keeps this a one-time write.
            SharedPrefs.putBoolean("icon_delete", true);
        }

        // Clearing the stored flag after reporting means each removed shortcut is reported once,
        // not on every later broadcast.
        if (!AndroidUtils.hasLauncherFavoriteTitle(context, imeKey) && SharedPrefs.getBoolean(imeKey)) {
            SharedPrefs.putBoolean(imeKey, false);
            StatUtil.FeatureStats.reportIconShortcutDelete("keyboard", AndroidUtils.getCountryCode(context));
        }

        // The four search engine titles repeat the keyboard check, each reporting under the
        // "search" category.
        if (!AndroidUtils.hasLauncherFavoriteTitle(context, SearchEngines.googleName) && SharedPrefs.getBoolean(SearchEngines.googleName)) {
            SharedPrefs.putBoolean(SearchEngines.googleName, false);
            StatUtil.FeatureStats.reportIconShortcutDelete("search", AndroidUtils.getCountryCode(context));
        }

        if (!AndroidUtils.hasLauncherFavoriteTitle(context, SearchEngines.yahooName) && SharedPrefs.getBoolean(SearchEngines.yahooName)) {
            SharedPrefs.putBoolean(SearchEngines.yahooName, false);
            StatUtil.FeatureStats.reportIconShortcutDelete("search", AndroidUtils.getCountryCode(context));
        }

        if (!AndroidUtils.hasLauncherFavoriteTitle(context, SearchEngines.naverName) && SharedPrefs.getBoolean(SearchEngines.naverName)) {
            SharedPrefs.putBoolean(SearchEngines.naverName, false);
            StatUtil.FeatureStats.reportIconShortcutDelete("search", AndroidUtils.getCountryCode(context));
        }

        if (!AndroidUtils.hasLauncherFavoriteTitle(context, SearchEngines.daumName) && SharedPrefs.getBoolean(SearchEngines.daumName)) {
            SharedPrefs.putBoolean(SearchEngines.daumName, false);
            StatUtil.FeatureStats.reportIconShortcutDelete("search", AndroidUtils.getCountryCode(context));
        }
    }


}
