/*
 * One app-wide instance holds a single pending share entry. Both guides go through showOnce, which
 * posts to the root view and records a preference flag when the popup appears, so each guide shows
 * at most once. setPendingShare must come before shareToFacebook, which consumes the entry whether
 * or not it shares it. The launcher method disables every launcher activity of the app's own
 * package.
 */
package net.selvarel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.core.dict.LatinIME;
import com.fennotix.ui.activity.ShareActivity;

import emoji.input.freekeyboard.R;

/**
 * One-time guides over the keyboard, the pending Facebook share of a custom animation, and
 * hiding the launcher icon once the home-screen shortcut exists.
 */
public class GuideMgr {
    /** Tag of the grid cell that the send guide points at. */
    public static final int iconTagId = 0x6775;

    private static final GuideMgr instance = new GuideMgr();

    /**
     * Set by setPendingShare and cleared by every shareToFacebook call; a later set overwrites an
     * entry that was never consumed.
     */
    private CustomEmotionKeyboardFragment.EmotionEntry pendingShare;

    public static GuideMgr getInstance() {
        return instance;
    }

    /** Shows the keyboard guide the first time the keyboard is shown; a tap on it runs onClick. */
    public void maybeShowGuide(final ViewGroup root, final View.OnClickListener onClick) {
        showOnce("guide_keyboard_shown", root, null, R.string.panel_guide_text, onClick);
    }

    /** Shows, once, a hint under the first animation of the custom panel; a tap on it runs onClick. */
    public void showSendGuide(final ViewGroup root, final View.OnClickListener onClick) {
        showOnce("guide_send_shown", root, Integer.valueOf(iconTagId), R.string.panel_send_guide_text, onClick);
    }

    private void showOnce(final String key, final ViewGroup root, final Object anchorTag, final int textRes,
                          final View.OnClickListener onClick) {
        // This first check skips the post entirely once the guide has been shown.
        if (root == null || SharedPrefs.getBoolean2(key)) {
            return;
        }
        // waits for layout, so the window token and the tagged cell exist
        root.post(new Runnable() {
            @Override
            public void run() {
                View anchor = anchorTag == null ? root : root.findViewWithTag(anchorTag);
                // Checked again after layout: the tagged cell may not exist yet, a popup needs an
                // attached window, and another posted guide may have set the flag meanwhile.
                // Returning here leaves the flag unset, so a later call can try again.
                if (anchor == null || root.getWindowToken() == null || SharedPrefs.getBoolean2(key)) {
                    return;
                }
                // The flag is stored before the popup opens, so the guide is not shown again even
                // if it is never tapped.
                SharedPrefs.putBoolean(key, true);
                TextView text = new TextView(root.getContext());
                text.setText(textRes);
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(0xB0000000);
                int pad = ViewUtil.dpToPx(root.getContext(), 12);
                text.setPadding(pad, pad, pad, pad);
                // The popup is full width and as tall as its text. The text view is the whole
                // content, so a tap anywhere on it dismisses the popup before the caller's
                // listener runs.
                final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (onClick != null) {
                            onClick.onClick(v);
                        }
                    }
                });
                if (anchorTag == null) {
                    // The keyboard guide sits at the top of the root's window; the send guide
                    // drops down just below the tagged cell.
                    popup.showAtLocation(root, Gravity.TOP, 0, 0);
                } else {
                    popup.showAsDropDown(anchor);
                }
            }
        });
    }

    public void setPendingShare(CustomEmotionKeyboardFragment.EmotionEntry entry) {
        pendingShare = entry;
    }

    /**
     * When typing in the Facebook app, posts the pending animation through ShareActivity and
     * returns true; otherwise returns false and the caller sends it into the editor.
     */
    public boolean shareToFacebook() {
        CustomEmotionKeyboardFragment.EmotionEntry entry = pendingShare;
        // Cleared before any check, so each pending entry is used by one call only, even when
        // false is returned.
        pendingShare = null;
        LatinIME ime = LatinIME.getInstance();
        EditorInfo info = ime != null ? ime.getCurrentInputEditorInfo() : null;
        // Sharing needs a pending entry with a file, an active editor, and that editor's package
        // equal to the one named here.
        if (entry == null || entry.file == null || info == null || !"com.facebook.katana".equals(info.packageName)) {
            return false;
        }
        ShareActivity.start(MainApp.getInstance(), entry.file.getAbsolutePath());
        return true;
    }

    /**
     * Once the home-screen shortcut was added and the config allows it, the app's launcher
     * entries are disabled, so the shortcut is the only icon left.
     */
    public void hideLauncherIconIfNeeded() {
        if (!SharedPrefs.getBoolean2("is_add_shortcut") || !ConfigUtil.isIconHidingEnabled()) {
            return;
        }
        Context context = MainApp.getInstance();
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Each activity of this package that answers MAIN/LAUNCHER is disabled. DONT_KILL_APP
        // keeps the running process alive while the component state changes.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            pm.setComponentEnabledSetting(new ComponentName(context, info.activityInfo.name),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
