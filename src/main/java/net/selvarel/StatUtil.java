/*
 * Funnels the app's analytics into one static facade. Dozens of report methods, grouped into
 * nested holder classes, each build a fixed primary string plus a few string slots and hand them
 * to one of the send helpers, which forward to the matching report call on the StatAgent
 * singleton. An event carries a primary category, a secondary category, an action and a count,
 * optionally followed by a label, an extra string or a JSON map. Most report methods put a fixed
 * string in the primary slot and pass 1 as the count. Page and screen tracking uses separate
 * begin/end pairs keyed by a name or a runtime class name. The only state kept here is the shared
 * LOGGER and the FeatureFlags booleans; sync marks are stored through StatAgent's boolean
 * preferences.
 */
package net.selvarel;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.fennotix.MainApp;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and the class is never instantiated in the code shown; the nested classes
 * only group related report methods and call back into the outer send helpers and LOGGER.
 */
public class StatUtil {
    /**
     * Package-visible logger shared by every nested class, which reach it as LOGGER or
     * StatUtil.LOGGER. The debug messages passed to it are built by string concatenation, so a
     * null argument prints as null.
     */
    static final Logger LOGGER = LoggerFactory.getLogger("StatUtil");

    /**
     * Slot layout: type becomes the secondary category and result the action, both as decimal
     * text; the duration goes in the label slot and value in the extra slot. Example: type 2,
     * result 0, 350 ms and value v send (f_ime_configwork, "2", "0", 1, "350", v) through the
     * NoSample extra path.
     */
    public static void reportImeConfigWork(int type, int result, long durationMs, String value) {
        StatUtil.sendWithExtras("f_ime_configwork", String.valueOf(type), String.valueOf(result), Long.valueOf(1),
                String.valueOf(durationMs), value);
    }

    /**
     * Uses the same layout as reportImeConfigWork but with an empty label, since there is no
     * duration. The reason is turned into text for the action slot.
     */
    public static void reportImeGuideView(int type, int reason, String value) {
        StatUtil.sendWithExtras("f_ime_guideview", String.valueOf(type), String.valueOf(reason), Long.valueOf(1),
                "", value);
    }

    /**
     * Uses the same slot layout as reportImeGuideView, so changing one without the other makes
     * their records line up differently.
     */
    public static void reportImeGuideLeave(int type, int reason, String value) {
        StatUtil.sendWithExtras("f_ime_guideleave", String.valueOf(type), String.valueOf(reason), Long.valueOf(1),
                "", value);
    }

    /**
     * Unlike the primary-keyed events, this one leaves the primary category empty and puts its
     * fixed string in the secondary slot. The five flags are joined with hyphens in argument
     * order, so true, false, true, false, true gives the action "true-false-true-false-true". It
     * goes through sendFull (StatAgent.reportEvent), not the NoSample calls used above.
     */
    public static void reportEnableResume(boolean enable, boolean enable_nt, boolean enable_hp, boolean resume, boolean initReport) {
        StatUtil.sendFull("", "EnableResume", enable + "-" + enable_nt + "-" + enable_hp + "-" + resume + "-" + initReport, Long.valueOf(1), "", "");
    }

    /**
     * The value is passed straight through as the action, so a null value reaches StatAgent as
     * null.
     */
    public static void reportSetDefaultKeyboardStatus(String value) {
        StatUtil.sendFull("", "SetDefaultKeyboardStatus", value, Long.valueOf(1), "", "");
    }

    /**
     * The guide show, click and status events from here on share one shape: empty primary, fixed
     * string as secondary, count 1, and empty label and extra.
     */
    public static void reportGuideSetDefaultKeyboardShow() {
        StatUtil.sendFull("", "GuideSetDefaultKeyboardShow", "", Long.valueOf(1), "", "");
    }

    public static void reportGuideSetDefaultKeyboardClick() {
        StatUtil.sendFull("", "GuideSetDefaultKeyboardClick", "", Long.valueOf(1), "", "");
    }

    /**
     * Same guide shape, with the caller's status text in the action slot.
     */
    public static void reportGuideEnableKeyboardStatus(String value) {
        StatUtil.sendFull("", "GuideEnableKeyboardStatus", value, Long.valueOf(1), "", "");
    }

    public static void reportGuideEnableKeyboardShow() {
        StatUtil.sendFull("", "GuideEnableKeyboardShow", "", Long.valueOf(1), "", "");
    }

    /**
     * A plain counter with no caller values.
     */
    public static void reportGuideSetupShow() {
        StatUtil.sendFull("", "GuideSetupShow", "", Long.valueOf(1), "", "");
    }

    public static void reportGuideEnableKeyboardClick() {
        StatUtil.sendFull("", "GuideEnableKeyboardClick", "", Long.valueOf(1), "", "");
    }

    public static void reportGuideEnableKeyboardPromiseClick() {
        StatUtil.sendFull("", "GuideEnableKeyboardPromiseClick", "", Long.valueOf(1), "", "");
    }

    public static void reportGuideEnableKeyboardPromiseShow() {
        StatUtil.sendFull("", "GuideEnableKeyboardPromiseShow", "", Long.valueOf(1), "", "");
    }

    /**
     * Goes through the four-slot sendBasic path, which carries no label or extra.
     */
    public static void reportClickResize() {
        StatUtil.sendBasic("f_click_resizef_click_resize", "", "", Long.valueOf(1));
    }

    public static void reportClickResizeReturn() {
        StatUtil.sendBasic("f_click_resize_return", "", "", Long.valueOf(1));
    }

    /**
     * The leading empty string makes the whole expression String concatenation, so the char '-' is
     * appended as text. For flags true, true, false, false, false the action is
     * "true-true-false-false-false". As with EnableResume, the fixed string sits in the secondary
     * slot.
     */
    public static void reportUpdateStatus(boolean startCheck, boolean checkSuccess, boolean hasNewVersion, boolean startDownload, boolean downloadSuccess) {
        StatUtil.sendFull("", "UpdateStatus", "" + startCheck + '-' + checkSuccess + '-' + hasNewVersion + '-' + startDownload + '-' + downloadSuccess, Long.valueOf(1), "", "");
    }


    /**
     * A fixed counter on sendBasic with empty secondary and action.
     */
    public static void reportKeyboardLogoClick() {

        StatUtil.sendBasic("keyboard_logo_click", "", "", Long.valueOf(1));
    }


    /**
     * Ends page tracking for realName through StatAgent.onPageEnd and silently ignores a null
     * name. Pair it with reportPageInit using the identical string, because both calls are keyed
     * by that name.
     */
    public static void reportPage(String realName) {
        if (realName != null) {
            StatAgent.getInstance().onPageEnd(realName);
        }
    }

    /**
     * Begin counterpart of reportPage. Null is ignored here too, so a null name produces neither a
     * begin nor an end.
     */
    public static void reportPageInit(String realName) {
        if (realName != null) {
            StatAgent.getInstance().onPageBegin(realName);
        }
    }

    /**
     * Keys the page by the view's runtime class name from getClass().getName(), so a subclass is
     * tracked under its own fully qualified name, not its parent's. reportView must be called with
     * a view of the same class to close the same page.
     */
    public static void reportViewInit(View view) {
        if (view != null) {
            StatAgent.getInstance().onPageBegin(view.getClass().getName());
        }
    }

    /**
     * End counterpart of reportViewInit. Null views are skipped.
     */
    public static void reportView(View view) {
        if (view != null) {
            StatAgent.getInstance().onPageEnd(view.getClass().getName());
        }
    }

    public static void reportContextInit(Context mContext) {
    }

    public static void reportContext(Context context) {

    }

    /**
     * There is no null check here, unlike the view and fragment variants, so the activity goes to
     * StatAgent.reportActivityStart as given. It pairs with reportActivity, which calls
     * onActivityStop.
     */
    public static void reportActivityInit(Activity activity) {
        StatAgent.getInstance().reportActivityStart(activity);
    }

    /**
     * Fragments use the same onPageBegin/onPageEnd calls as views and named pages, keyed by the
     * fragment's runtime class name; reportFragment uses that same key to end the page.
     */
    public static void reportFragmentInit(Fragment fragment) {
        if (fragment != null) {
            StatAgent.getInstance().onPageBegin(fragment.getClass().getName());
        }
    }

    /**
     * Stop counterpart of reportActivityInit. It also passes the activity through without a null
     * check.
     */
    public static void reportActivity(Activity activity) {
        StatAgent.getInstance().onActivityStop(activity);
    }

    /**
     * End counterpart of reportFragmentInit. Null fragments are skipped.
     */
    public static void reportFragment(Fragment fragment) {
        if (fragment != null) {
            StatAgent.getInstance().onPageEnd(fragment.getClass().getName());
        }
    }

    /**
     * Five-slot sender that forwards its arguments unchanged to StatAgent.reportEventNoSample. Its
     * two callers in this class pass a secondary category that has already gone through
     * StringUtils2.toSafeString.
     */
    public static void send(String primaryCategory, String secondaryCategory, String action, Long cel, String label) {
        StatAgent.getInstance().reportEventNoSample(primaryCategory, secondaryCategory, action, cel, label);
    }

    /**
     * Six-slot variant routed to reportEventNoSampleExtra. The last argument is the free-form
     * extra string, and the report methods that use it put an identifier or context value there.
     */
    public static void sendWithExtras(String primaryCategory, String secondaryCategory, String action, Long cel, String label, String extranInfo) {
        StatAgent.getInstance().reportEventNoSampleExtra(primaryCategory, secondaryCategory, action, cel, label, extranInfo);
    }

    /**
     * Takes the same six slots as sendWithExtras but routes to StatAgent.reportEvent instead of
     * the NoSample call. The helper chosen decides which StatAgent method receives the event, so
     * moving an event between the two changes where it lands.
     */
    public static void sendFull(String primaryCategory, String secondaryCategory, String action, Long cel, String label, String extranInfo) {
        StatAgent.getInstance().reportEvent(primaryCategory, secondaryCategory, action, cel, label, extranInfo);
    }

    /**
     * Serialises params to JSON with Gson and sends the result as the single extra string through
     * reportThirdPartyEvent; this path has no label slot. A new Gson is created on each call, so
     * no serializer state is shared between calls. HashMap has no key order, so field order in the
     * JSON text can vary between runs.
     */
    public static void sendWithMap(String primaryCategory,
                                   String secondaryCategory, String action, Long cel, Map<String, String> params) {
        Gson gson = new Gson();
        String extra = null;
        // Any exception during serialisation is swallowed and the event is still sent, only with a
        // null extra, so a bad map never stops the report.
        try {
            // Gson turns a null map into the text "null" instead of throwing, so a null params
            // still gives a non-null extra.
            extra = gson.toJson(params);
        } catch (Exception e) {
            extra = null;
        }
        // Logged at debug before sending, so the log shows exactly the JSON, or null, that
        // StatAgent receives.
        LOGGER.debug("category = " + primaryCategory + " extra = " + extra);

        StatAgent.getInstance().reportThirdPartyEvent(primaryCategory, secondaryCategory, action, cel, extra);
    }

    /**
     * Five-slot path to reportEventWithExtra, whose fifth argument is a label. Its callers put a
     * computed value there, such as an app label or an ad position.
     */
    public static void sendPrimary(String primaryCategory, String secondaryCategory, String action, Long cel, String label) {
        StatAgent.getInstance().reportEventWithExtra(primaryCategory, secondaryCategory, action, cel, label);
    }

    /**
     * Four-slot path to reportSimpleEvent, with no label or extra. It is the default sender for
     * most report methods below, which pass a count of 1.
     */
    public static void sendBasic(String primaryCategory, String secondaryCategory, String action, Long cel) {
        StatAgent.getInstance().reportSimpleEvent(primaryCategory, secondaryCategory, action, cel);
    }

    /**
     * Five-slot path to reportMarkedEvent. In this class only GestureStats calls it.
     */
    public static void sendMark(String primaryCategory, String secondaryCategory, String action, Long cel, String label) {
        StatAgent.getInstance().reportMarkedEvent(primaryCategory, secondaryCategory, action, cel, label);
    }

    /**
     * The GIF events put their fixed string in the primary slot and the caller's value (type, URL
     * or query) in the secondary slot, with an empty action.
     */
    public static void reportGifClick(String type) {
        StatUtil.sendBasic("f_gif_click", type, "", Long.valueOf(1));
    }

    /**
     * The URL is sent verbatim as the secondary category.
     */
    public static void reportGifCSend(String url) {
        StatUtil.sendBasic("f_gif_c_send", url, "", Long.valueOf(1));
    }

    public static void reportGifHotSend(String query) {
        StatUtil.sendBasic("f_gif_hot_send", query, "", Long.valueOf(1));
    }

    public static void reportGifSend(String query) {
        StatUtil.sendBasic("f_gif_send", query, "", Long.valueOf(1));
    }

    /**
     * The mode is part of the fixed primary string, not a slot, so mode 2 and mode 0 sends are
     * distinct events; the locale goes in the secondary slot.
     */
    public static void logModeTwoGifSend(String locale) {
        StatUtil.sendBasic("f_gif_send_mode2", locale, "", Long.valueOf(1));
    }

    public static void logModeZeroGifSend(String locale) {
        StatUtil.sendBasic("f_gif_send_mode0", locale, "", Long.valueOf(1));
    }

    /**
     * The search query is sent as the secondary category.
     */
    public static void reportGifSearch(String query) {
        StatUtil.sendBasic("f_gif_search", query, "", Long.valueOf(1));
    }

    /**
     * The language events share primary "lang", with the operation as the secondary category and
     * the language as the action. That is the reverse of the GIF events, where the caller's value
     * is secondary.
     */
    public static void reportLangDelete(String lang) {
        StatUtil.sendBasic("lang", "lang_del", lang, Long.valueOf(1));
    }

    public static void reportLangDownStart(String lang) {
        StatUtil.sendBasic("lang", "lang_down_start", lang, Long.valueOf(1));
    }

    public static void reportLangDisable(String lang) {
        StatUtil.sendBasic("lang", "lang_disable", lang, Long.valueOf(1));
    }

    public static void reportLangUpdate(String lang) {
        StatUtil.sendBasic("lang", "lang_update", lang, Long.valueOf(1));
    }

    public static void reportLangEnable(String lang) {
        StatUtil.sendBasic("lang", "lang_enable", lang, Long.valueOf(1));
    }

    /**
     * The input sync outcomes share primary "input_stat" and differ only in their secondary
     * category.
     */
    public static void reportInputStatSyncUploadFailed() {
        StatUtil.sendBasic("input_stat", "sync_upload_failed", "", Long.valueOf(1));
    }

    public static void reportInputStatSync() {
        StatUtil.sendBasic("input_stat", "sync", "", Long.valueOf(1));
    }

    public static void reportInputStatSyncUploadSuccess() {
        StatUtil.sendBasic("input_stat", "sync_upload_success", "", Long.valueOf(1));
    }

    /**
     * type goes in the secondary slot and id in the action; the same pair is logged at debug
     * first.
     */
    public static void reportStickerClick(String type, String id) {
        LOGGER.debug("sticker_click type : " + type + ", id : " + id);
        StatUtil.sendBasic("sticker_click", type, id, Long.valueOf(1));
    }

    public static void reportSmileClick() {
        StatUtil.sendBasic("k_smile_click", "", "", Long.valueOf(1));
    }

    /**
     * The emoji and smile counters here are fixed strings with empty secondary and action.
     */
    public static void reportEmojiClick() {
        StatUtil.sendBasic("k_emoji_click", "", "", Long.valueOf(1));
    }

    public static void reportEmojiCClick() {
        StatUtil.sendBasic("k_emoji_c_click", "", "", Long.valueOf(1));
    }

    public static void reportEmojiYClick() {
        StatUtil.sendBasic("k_emoji_y_click", "", "", Long.valueOf(1));
    }

    public static void reportIconOnToOff() {
        StatUtil.sendBasic("icon_ontooff", "", "", Long.valueOf(1));
    }

    /**
     * The update lifecycle events all use primary "update", with the stage as the secondary
     * category and nothing else sent.
     */
    public static void reportUpdateDownloadStart() {
        StatUtil.sendBasic("update", "download_start", "", Long.valueOf(1));
    }

    public static void reportUpdateDownloadSuccess() {
        StatUtil.sendBasic("update", "download_success", "", Long.valueOf(1));
    }

    public static void reportUpdateDownloadFailed() {
        StatUtil.sendBasic("update", "download_failed", "", Long.valueOf(1));
    }

    public static void reportUpdateCheckStart() {
        StatUtil.sendBasic("update", "check_start", "", Long.valueOf(1));
    }

    public static void reportUpdateCheckSuccess() {
        StatUtil.sendBasic("update", "check_success", "", Long.valueOf(1));
    }

    public static void reportUpdateCheckFailed() {
        StatUtil.sendBasic("update", "check_failed", "", Long.valueOf(1));
    }

    public static void reportKeyboardLogoSkinStart() {
        StatUtil.sendBasic("keyboard_logo_skin_start", "", "", Long.valueOf(1));
    }

    /**
     * The keyboard rating events share primary "keyboard". Their app-rating counterparts below
     * instead use their own fixed string as primary, with an empty secondary.
     */
    public static void reportKeyboardRateButtonView() {
        StatUtil.sendBasic("keyboard", "keyboard_ratebutton_view", "", Long.valueOf(1));
    }

    /**
     * sFrom is sent as the secondary category.
     */
    public static void reportKeyboardLogoSkinRedView(String sFrom) {
        StatUtil.sendBasic("keyboard_logo_skin_red_view", sFrom, "", Long.valueOf(1));
    }

    public static void reportKeyboardLogoSkinRedClick(String sFrom) {
        StatUtil.sendBasic("keyboard_logo_skin_red_click", sFrom, "", Long.valueOf(1));
    }

    public static void reportKeyboardLogoRedView() {
        StatUtil.sendBasic("keyboard_logo_red_view", "", "", Long.valueOf(1));
    }

    public static void reportKeyboardLogoRedClick() {
        StatUtil.sendBasic("keyboard_logo_red_click", "", "", Long.valueOf(1));
    }

    public static void reportKeyboardRateButtonClick() {
        StatUtil.sendBasic("keyboard", "keyboard_ratebutton_click", "", Long.valueOf(1));
    }

    /**
     * Puts type in the action slot. FeatureStats.reportAppRateStart sends the same primary string
     * but puts its argument in the secondary slot, so the two methods produce differently shaped
     * records.
     */
    public static void reportAppRateStart(String type) {
        StatUtil.sendBasic("app_rate_start", "", type, Long.valueOf(1));
    }

    public static void reportKeyboardRateLater() {
        StatUtil.sendBasic("keyboard", "keyboard_rate_later", "", Long.valueOf(1));
    }

    public static void reportAppRateLater(String type) {
        StatUtil.sendBasic("app_rate_later", "", type, Long.valueOf(1));
    }

    /**
     * type goes in the action slot under primary "keyboard".
     */
    public static void reportKeyboardRateComment(String type) {
        StatUtil.sendBasic("keyboard", "keyboard_rate_comment", type, Long.valueOf(1));
    }

    public static void reportAppRateComment(String type) {
        StatUtil.sendBasic("app_rate_comment", "", type, Long.valueOf(1));
    }

    public static void reportKeyboardRateAdvise(String type) {
        StatUtil.sendBasic("keyboard", "keyboard_rate_advise", type, Long.valueOf(1));
    }

    public static void reportAppRateAdvise(String type) {
        StatUtil.sendBasic("app_rate_advise", "", type, Long.valueOf(1));
    }

    /**
     * Same app-rating shape: empty secondary with type as the action.
     */
    public static void reportAppRateGpStore(String type) {
        StatUtil.sendBasic("app_rate_gpstore", "", type, Long.valueOf(1));
    }

    /**
     * The skin ID goes in the action slot under primary "skin".
     */
    public static void reportSkinDelete(String skinID) {
        StatUtil.sendBasic("skin", "skin_del", skinID, Long.valueOf(1));
    }

    public static void reportSkinEnable(String skinID) {
        StatUtil.sendBasic("skin", "skin_enable", skinID, Long.valueOf(1));
    }

    /**
     * Logs and sends a plain counter.
     */
    public static void reportKeyboardSticker() {
        LOGGER.debug("keyboard_sticker");
        StatUtil.sendBasic("keyboard_sticker", "", "", Long.valueOf(1));
    }

    public static void reportStickerActionClick() {
        LOGGER.debug("sticker_action_click");
        StatUtil.sendBasic("sticker_action_click", "", "", Long.valueOf(1));
    }

    public static void reportStickerNewIconClick() {
        LOGGER.debug("sticker_newicon_click");
        StatUtil.sendBasic("sticker_newicon_click", "", "", Long.valueOf(1));
    }

    public static void reportStickerSend() {
        StatUtil.sendBasic("f_sticker_send", "", "", Long.valueOf(1));
    }

    /**
     * The send counters here have no caller values.
     */
    public static void reportEzSend() {
        StatUtil.sendBasic("f_ez_send", "", "", Long.valueOf(1));
    }

    public static void reportYanSend() {
        StatUtil.sendBasic("f_yan_send", "", "", Long.valueOf(1));
    }


    /**
     * The feedback click and submit outcomes are separate fixed primary strings.
     */
    public static void reportSettingFeedbackClick() {
        StatUtil.sendBasic("setting_feedback_click", "", "", Long.valueOf(1));
    }

    public static void reportSettingFeedbackSucceed() {
        StatUtil.sendBasic("setting_feedback_submit_succeed", "", "", Long.valueOf(1));
    }

    public static void reportSettingFeedbackFail() {
        StatUtil.sendBasic("setting_feedback_submit_fail", "", "", Long.valueOf(1));
    }

    /**
     * The keyboard events under primary "keyboard" take the language or property text as the
     * action.
     */
    public static void reportKbOpen(String lang) {
        StatUtil.sendBasic("keyboard", "kb_open", lang, Long.valueOf(1));
    }

    /**
     * The setting toggles share primary "setting". property is whatever text the caller passes and
     * goes in the action slot.
     */
    public static void reportSettingErrorCorrection(String property) {
        StatUtil.sendBasic("setting", "setting_error_correction", property, Long.valueOf(1));
    }

    public static void reportKbDelLeftSlide(String property) {
        StatUtil.sendBasic("keyboard", "kb_del_leftslide", property, Long.valueOf(1));
    }

    public static void reportSettingBegCapitalize(String property) {
        StatUtil.sendBasic("setting", "setting_beg_capitalize", property, Long.valueOf(1));
    }

    public static void reportSettingAdditionalKeyboardRow(String property) {
        StatUtil.sendBasic("setting", "setting_additional_keyboard_row", property, Long.valueOf(1));
    }

    public static void reportSettingVerticalGap(String property) {
        StatUtil.sendBasic("setting", "setting_vertical_gap", property, Long.valueOf(1));
    }

    public static void reportSettingGestureInput(String property) {
        StatUtil.sendBasic("setting", "setting_gesture_input", property, Long.valueOf(1));
    }

    public static void reportSettingAssociate(String property) {
        StatUtil.sendBasic("setting", "setting_associate", property, Long.valueOf(1));
    }

    public static void reportSettingAddSpace(String property) {
        StatUtil.sendBasic("setting", "setting_add_space", property, Long.valueOf(1));
    }

    public static void reportKbChangeLang(String property) {
        StatUtil.sendBasic("keyboard", "kb_change_lang", property, Long.valueOf(1));
    }

    public static void reportKbEmoji(String property) {
        StatUtil.sendBasic("keyboard", "kb_emoji", property, Long.valueOf(1));
    }

    public static void reportKbEmojiFav() {
        StatUtil.sendBasic("keyboard", "kb_emoji_fav", "", Long.valueOf(1));
    }

    /**
     * Symbol, digit and alphabet opens differ only in the secondary string, with the language as
     * the action.
     */
    public static void reportKbSymbolOpen(String lang) {
        StatUtil.sendBasic("keyboard", "kb_symbol_open", lang, Long.valueOf(1));
    }

    public static void reportKbDigitOpen(String lang) {
        StatUtil.sendBasic("keyboard", "kb_digit_open", lang, Long.valueOf(1));
    }

    public static void reportKbAlphabetOpen(String lang) {
        StatUtil.sendBasic("keyboard", "kb_alphabet_open", lang, Long.valueOf(1));
    }

    /**
     * Reads the flavor and version code from the MainApp instance on every call. The version code
     * becomes text through the "" + concatenation and is sent as the action, with the flavor as
     * the secondary category.
     */
    public static void reportPackageVersion() {
        StatUtil.sendBasic("app_package_version", AndroidUtils.getFlavor(MainApp.getInstance()),
                "" + AndroidUtils.getVersionCode(MainApp.getInstance()), Long.valueOf(1));
    }




    /**
     * The skin package events use the package id as the secondary category and, where one is
     * given, the UI tab or progress as the action.
     */
    public static void reportSkinApkGoOnDownAutoSuccess(String id) {
        StatUtil.sendBasic("app_skinapk_goondown_auto_success", id, "", Long.valueOf(1));
    }

    /**
     * The tab is sent as the action and is logged at debug together with the id.
     */
    public static void reportSkinApkDownPause(String id, String tab) {
        LOGGER.debug("app_skinapk_downpause id : " + id + ", tab : " + tab);
        StatUtil.sendBasic("app_skinapk_downpause", id, tab, Long.valueOf(1));
    }

    /**
     * progress is passed as text in the action slot.
     */
    public static void reportSkinApkDownFailed(String id, String progress) {
        StatUtil.sendBasic("app_skinapk_downfail", id, progress, Long.valueOf(1));
    }

    public static void reportSkinApkDownAutoSuccess(String id) {
        StatUtil.sendBasic("app_skinapk_down_auto_success", id, "", Long.valueOf(1));
    }

    public static void reportSkinApkDownCancelNoUser(String id, String tab) {
        StatUtil.sendBasic("app_skinapk_downcancel_nouser", id, tab, Long.valueOf(1));
    }

    public static void reportSkinApkDownClick(String id, String tab) {
        LOGGER.debug("app_skinapk_downclick id : " + id + ", tab : " + tab);
        StatUtil.sendBasic("app_skinapk_downclick", id, tab, Long.valueOf(1));
    }

    public static void reportSkinApkDownSuccess(String id, String tab) {
        LOGGER.debug("app_skinapk_downsuccess id : " + id + ", tab : " + tab);
        StatUtil.sendBasic("app_skinapk_downsuccess", id, tab, Long.valueOf(1));
    }

    public static void reportSkinApkDetailDownSuccess(String id) {
        StatUtil.sendBasic("app_skinapk_detail_downsuccess", id, "", Long.valueOf(1));
    }

    public static void reportSkinApkOnlineClick(String id) {
        StatUtil.sendBasic("app_skinapk_online_click", id, "", Long.valueOf(1));
    }

    public static void reportSkinApkUninstall(String id) {
        // The primary string here has no app_ prefix, unlike its neighbours, so it is counted
        // separately from them.
        StatUtil.sendBasic("skinapk_uninstall", id, "", Long.valueOf(1));
    }

    public static void reportSkinApkInstallSuccess(String id, String tab) {
        LOGGER.debug("app_skinapk_installsuccess id : " + id + ", tab : " + tab);
        StatUtil.sendBasic("app_skinapk_installsuccess", id, tab, Long.valueOf(1));
    }

    public static void reportSkinApkInstallClick(String id, String tab) {
        LOGGER.debug("app_skinapk_installclick id : " + id + ", tab : " + tab);
        StatUtil.sendBasic("app_skinapk_installclick", id, tab, Long.valueOf(1));
    }

    public static void reportSkinApkActiveClick(String id, String tab) {
        LOGGER.debug("app_skinapk_activeclick id : " + id + ", tab : " + tab);
        StatUtil.sendBasic("app_skinapk_activeclick", id, tab, Long.valueOf(1));
    }

    /**
     * The only top-level report method on the sendPrimary path. Its label comes from
     * AndroidUtils.getSkinApkLabel for the MainApp instance and is computed on each call.
     */
    public static void reportSkinApkNoUninstall() {
        StatUtil.sendPrimary("app_skinapk_nouninstall", "", "", Long.valueOf(1), AndroidUtils.getSkinApkLabel(MainApp.getInstance()));
    }

    /**
     * The custom skin editor steps are plain counters: a fixed string only, with empty secondary
     * and action.
     */
    public static void reportSkinHatchingEffectClick() {
        StatUtil.sendBasic("f_skin_custom_hatching_effect_click", "", "", Long.valueOf(1));
    }

    public static void reportSkinBlurrinessAdjust() {
        StatUtil.sendBasic("f_skin_custom_blurriness_adjust", "", "", Long.valueOf(1));
    }

    public static void reportSkinFontsSelect() {
        StatUtil.sendBasic("f_skin_custom_fonts_select", "", "", Long.valueOf(1));
    }

    public static void reportSkinBrightnessAdjust() {
        StatUtil.sendBasic("f_skin_custom_brightness_adjust", "", "", Long.valueOf(1));
    }

    public static void reportSkinBackgroundSaveClick() {
        StatUtil.sendBasic("f_skin_custom_background_save_click", "", "", Long.valueOf(1));
    }

    public static void reportSkinPhotoTakeClick() {
        StatUtil.sendBasic("f_skin_custom_photo_take_click", "", "", Long.valueOf(1));
    }

    public static void reportSkinCropImageOkClick() {
        StatUtil.sendBasic("f_skin_custom_crop_image_OK_click", "", "", Long.valueOf(1));
    }

    public static void reportSkinPhotoSelectClick() {
        StatUtil.sendBasic("f_skin_custom_photo_select_click", "", "", Long.valueOf(1));
    }

    public static void reportSkinBackgroundNextClick() {
        StatUtil.sendBasic("f_skin_custom_background_next_click", "", "", Long.valueOf(1));
    }

    public static void reportSkinNewNameConfirmClick() {
        StatUtil.sendBasic("f_skin_custom_new_skin_name_confirm_click", "", "", Long.valueOf(1));
    }

    public static void reportSkinContrastAdjust() {
        StatUtil.sendBasic("f_skin_custom_contrast_adjust", "", "", Long.valueOf(1));
    }

    /**
     * Setting entry and privacy opens are counters under primary "setting" with an empty action.
     */
    public static void reportSettingEntryMain() {
        StatUtil.sendBasic("setting", "setting_entry_main", "", Long.valueOf(1));
    }

    public static void reportSettingPrivacy() {
        StatUtil.sendBasic("setting", "setting_privacy", "", Long.valueOf(1));
    }

    /**
     * from passes through StringUtils2.toSafeString before it becomes the secondary category. The
     * event goes through send, the NoSample five-slot path, with an empty label.
     */
    public static void reportAutoUpdateConfirmClick(String from) {
        String fromStr = StringUtils2.toSafeString((Object) from);
        StatUtil.send("auto_update_confirm_click", fromStr, "", Long.valueOf(1), "");
    }

    /**
     * Same shape as the confirm event, so confirm and cancel records differ only in their primary
     * string.
     */
    public static void reportAutoUpdateCancelClick(String from) {
        String fromStr = StringUtils2.toSafeString((Object) from);
        StatUtil.send("auto_update_cancel_click", fromStr, "", Long.valueOf(1), "");
    }

    public static void reportUpdateFailed() {
        StatUtil.sendBasic("update", "update_failed", "", Long.valueOf(1));
    }

    public static void reportUpdateStart() {
        StatUtil.sendBasic("update", "update_start", "", Long.valueOf(1));
    }

    /**
     * property is sent as the action under primary "setting".
     */
    public static void reportSettingUserExp(String property) {
        StatUtil.sendBasic("setting", "setting_user_exp", property, Long.valueOf(1));
    }

    public static void reportSettingRanking() {
        StatUtil.sendBasic("setting", "setting_ranking", "", Long.valueOf(1));
    }

    /**
     * The external skin pack events share primary "external_skin", with the step string as
     * secondary.
     */
    public static void reportExternalSkinManageEntryWithApk() {
        StatUtil.sendBasic("external_skin", "f_skin_gppack_manage_entry_click_with_apk", "", Long.valueOf(1));
    }

    public static void reportExternalSkinGpPackActivated() {
        StatUtil.sendBasic("external_skin", "f_skin_gppack_activated", "", Long.valueOf(1));
    }

    public static void reportExternalSkinGpPackDeactivated() {
        StatUtil.sendBasic("external_skin", "f_skin_gppack_deactivated", "", Long.valueOf(1));
    }

    public static void reportExternalSkinManageEntryAdd() {
        StatUtil.sendBasic("external_skin", "f_skin_gppack_manage_entry_add", "", Long.valueOf(1));
    }

    public static void reportExternalSkinManageEntryDelete() {
        StatUtil.sendBasic("external_skin", "f_skin_gppack_manage_entry_delete", "", Long.valueOf(1));
    }

    /**
     * The count arrives as text and goes in the action slot, not the numeric count slot, which
     * stays 1.
     */
    public static void reportKeyboardConfirmCount(String count) {
        StatUtil.sendBasic("keyboard", "confirm_count", count, Long.valueOf(1));
    }


    /**
     * Three public static booleans, all false at class load. They are plain assignable fields, so
     * whatever sets them changes process-wide state.
     */
    public static class FeatureFlags {
        public static boolean enabled = false;
        public static boolean debug = false;
        public static boolean monitor = false;
    }

    /**
     * Holds the single event sent through sendMark.
     */
    public static class GestureStats {
        public static void reportGestureInputUsed(String isAfterInput) {
            // "" + isAfterInput turns a null argument into the text "null" instead of passing null
            // on.
            sendMark("gesture_input_used", "" + isAfterInput, "", Long.valueOf(1), "");
        }
    }

    /**
     * Toolbar and text-selector clicks. Every method here is a fixed-string counter on sendBasic
     * with an empty secondary and action.
     */
    public static class ToolbarStats {
        public static void reportClickToolbarSetting() {
            StatUtil.sendBasic("f_click_toolbar_setting", "", "", Long.valueOf(1));
        }

        public static void reportClickToolbarLang() {
            StatUtil.sendBasic("f_click_toolbar_lang", "", "", Long.valueOf(1));
        }

        public static void reportClickToolbarSkin() {
            StatUtil.sendBasic("f_click_toolbar_skin", "", "", Long.valueOf(1));
        }

        public static void reportClickSetting() {
            StatUtil.sendBasic("f_click_setting", "", "", Long.valueOf(1));
        }

        public static void reportToolbarAssociationOff() {
            StatUtil.sendBasic("f_toolbar_association_off", "", "", Long.valueOf(1));
        }

        public static void reportToolbarAssociationOn() {
            StatUtil.sendBasic("f_toolbar_association_on", "", "", Long.valueOf(1));
        }

        public static void reportToolbarSplitOn() {
            StatUtil.sendBasic("f_toolbar_split_on", "", "", Long.valueOf(1));
        }

        public static void reportToolbarSplitOff() {
            StatUtil.sendBasic("f_toolbar_split_off", "", "", Long.valueOf(1));
        }

        public static void reportToolbarSeparateOn() {
            StatUtil.sendBasic("f_toolbar_separate_on", "", "", Long.valueOf(1));
        }

        public static void reportToolbarSeparateOff() {
            StatUtil.sendBasic("f_toolbar_separate_off", "", "", Long.valueOf(1));
        }

        /**
         * The selector actions (select, cut, copy, paste, clipboard and done or leave) are
         * separate primary strings.
         */
        public static void reportClickSelectorSelect() {
            StatUtil.sendBasic("f_click_selector_select", "", "", Long.valueOf(1));
        }

        public static void reportClickSelectorCut() {
            StatUtil.sendBasic("f_click_selector_cut", "", "", Long.valueOf(1));
        }

        public static void reportClickSelectorCopy() {
            StatUtil.sendBasic("f_click_selector_copy", "", "", Long.valueOf(1));
        }

        public static void reportClickSelectorPaste() {
            StatUtil.sendBasic("f_click_selector_paste", "", "", Long.valueOf(1));
        }

        public static void reportClickSelectorClipboard() {
            StatUtil.sendBasic("f_click_selector_clipboard", "", "", Long.valueOf(1));
        }

        public static void reportClickSelectorClipboardItem() {
            StatUtil.sendBasic("f_click_selector_clipboard_item", "", "", Long.valueOf(1));
        }

        public static void reportClickSelectorClipboardItemDelete() {
            StatUtil.sendBasic("f_click_selector_clipboard_item_delete", "", "", Long.valueOf(1));
        }

        public static void reportClickSelectorDone() {
            StatUtil.sendBasic("f_click_selector_done", "", "", Long.valueOf(1));
        }

        public static void reportClickSelectorLeave() {
            StatUtil.sendBasic("f_click_selector_leave", "", "", Long.valueOf(1));
        }
    }

    /**
     * One-way flags stored through StatAgent's boolean preferences. A mark method writes true
     * under a key, and the is method for that key reads it with false as the default, so every
     * check returns false before the first mark. Nothing here ever writes false back.
     */
    public static class SyncMarks {


        /**
         * Returns false until markSkinSynced has stored true under "mark_is_skin_sync"; the two
         * literals must stay identical or the mark is never seen.
         */
        public static boolean isSkinSynced() {
            return StatAgent.getInstance().getBooleanPref("mark_is_skin_sync", false);
        }

        public static void markSkinSynced() {
            StatAgent.getInstance().setDefaultBoolean("mark_is_skin_sync", true);
        }
        public static boolean isEmojiSynced() {
            return StatAgent.getInstance().getBooleanPref("mark_is_emoji_sync", false);
        }

        public static void markEmojiSynced() {
            StatAgent.getInstance().setDefaultBoolean("mark_is_emoji_sync", true);
        }

        /**
         * Reads the key that markLangSynced writes, with false as the default.
         */
        public static boolean isLangSynced() {
            return StatAgent.getInstance().getBooleanPref("mark_is_lang_sync", false);
        }
        public static void markLangSynced() {
            StatAgent.getInstance().setDefaultBoolean("mark_is_lang_sync", true);
        }

        public static void markDictSynced() {
            StatAgent.getInstance().setDefaultBoolean("mark_is_dict_sync", true);
        }
        /**
         * Reads the key that markDictSynced writes, with false as the default.
         */
        public static boolean isDictSynced() {
            return StatAgent.getInstance().getBooleanPref("mark_is_dict_sync", false);
        }

        /**
         * Writes true under its own key string, and any code that reads this flag must use exactly
         * that string.
         */
        public static void markCustomEmojiSynced() {
            StatAgent.getInstance().setDefaultBoolean("make_is_custom_emoji_sync", true);
        }
    }

    /** The rating prompt's source note ("push" when it came from a notification). */
    public static class Session {
        /**
         * Despite the setter name, nothing is stored: each call sends an f_rate_source_note event
         * with the note as the secondary category, so calling it twice records two events.
         */
        public static void setSourceNote(String note) {
            StatUtil.sendBasic("f_rate_source_note", note, "", Long.valueOf(1));
        }
    }

    /**
     * Feature, message, download, guide and panel events. Most are fixed-string counters on
     * sendBasic; a few use sendFull or sendWithExtras to carry an extra string, and some log a
     * debug line first.
     */
    public static class FeatureStats {
        public static void logFlashKeyboardStartFailed() {
            // Sends the message_fkstart_click counter with no values.
            StatUtil.sendBasic("message_fkstart_click", "", "", Long.valueOf(1));
        }

        public static void reportFlashKeyboardStartFailed(String eid) {
            // Sends message_fkstart_success through sendFull, with eid as the extra string and
            // every other slot empty.
            StatUtil.sendFull("message_fkstart_success", "", "", Long.valueOf(1), "", eid);
        }

        public static void logOfflineResourcesMissing() {
            StatUtil.sendBasic("reminder_offline_resources_missing", "", "", Long.valueOf(1));
        }

        /**
         * type is the secondary category and id the action; close uses the same layout.
         */
        public static void reportRewardClaim(String type, String id) {
            StatUtil.sendBasic("f_reward_claim", type, id, Long.valueOf(1));
        }

        public static void reportRewardClose(String type, String id) {
            StatUtil.sendBasic("f_reward_close", type, id, Long.valueOf(1));
        }

        public static void reportAutoDownInstallSuccess(String packageSkinId) {
            // SkinApkMessageStats.reportByPackageType calls this for install count 3.
            StatUtil.sendBasic("app-skinapk_message_autodown_installsuccess", packageSkinId, "", Long.valueOf(1));
        }

        public static void reportKbdEditClose() {
            StatUtil.sendBasic("f_kbd_edit_close", "", "", Long.valueOf(1));
        }

        public static void reportKbdLanguageChooseShow() {
            StatUtil.sendBasic("f_kbd_language_choose_show", "", "", Long.valueOf(1));
        }

        public static void reportKeyboardSkin() {
            StatUtil.sendBasic("keyboard_skin", "", "", Long.valueOf(1));
        }

        public static void reportKeyboardSearchClick() {
            StatUtil.sendBasic("keyboard_search_click", "", "", Long.valueOf(1));
        }

        public static void reportMessageNewsView() {
            StatUtil.sendBasic("message_news_view", "", "", Long.valueOf(1));
        }

        public static void reportMessageNewsClick() {
            StatUtil.sendBasic("message_news_click", "", "", Long.valueOf(1));
        }

        public static void reportKeyboardSearchRedView() {
            StatUtil.sendBasic("keyboard_search_red_view", "", "", Long.valueOf(1));
        }

        /**
         * The not-activated, rate and news message events log their fixed string at debug before
         * sending.
         */
        public static void reportMessageNotActivatedView() {
            LOGGER.debug("message_not_activated_view ");
            StatUtil.sendBasic("message_not_activated_view", "", "", Long.valueOf(1));
        }

        public static void reportMessageNotActivatedClick() {
            LOGGER.debug("message_not_activated_click ");
            StatUtil.sendBasic("message_not_activated_click", "", "", Long.valueOf(1));
        }

        public static void reportMessageRateTrigger() {
            LOGGER.debug("message_rate_trg ");
            StatUtil.sendBasic("message_rate_trg", "", "", Long.valueOf(1));
        }

        public static void reportMessageRateView() {
            LOGGER.debug("message_rate_view ");
            StatUtil.sendBasic("message_rate_view", "", "", Long.valueOf(1));
        }

        public static void reportMessageRateClick() {
            LOGGER.debug("message_rate_click ");
            StatUtil.sendBasic("message_rate_click", "", "", Long.valueOf(1));
        }

        public static void reportMessageNewsTrigger() {
            LOGGER.debug("message_news_trg ");
            StatUtil.sendBasic("message_news_trg", "", "", Long.valueOf(1));
        }

        public static void reportReminderNetOff() {
            LOGGER.debug("reminder_net_off ");
            StatUtil.sendBasic("reminder_net_off", "", "", Long.valueOf(1));
        }

        public static void reportEmojiDownloadOk(String type) {
            // "" + type sends the text "null" for a null type rather than null.
            StatUtil.sendBasic("f_emoji_download_ok", "" + type, "", Long.valueOf(1));
        }

        public static void reportEmojiDownloadFail(String type, boolean eventRequired) {
            // eventRequired picks the action: true sends "cancelled" and false sends an empty
            // action, so cancelled and other failures share one event and differ only in that
            // slot.
            StatUtil.sendBasic("f_emoji_download_fail", "" + type, eventRequired ? "cancelled" : "", Long.valueOf(1));
        }

        public static void reportCustomEmojiDownloadFail(String type, boolean eventRequired) {
            // Same cancelled/empty action rule as reportEmojiDownloadFail.
            StatUtil.sendBasic("f_emoji_custom_download_fail", "" + type, eventRequired ? "cancelled" : "", Long.valueOf(1));
        }

        public static void reportCustomEmojiSendFail(String type, String reasonMsg) {
            // Both values go through "" +, so a null reason arrives as the text "null".
            StatUtil.sendBasic("f_emoji_custom_send_fail", "" + type, "" + reasonMsg, Long.valueOf(1));
        }

        public static void reportCustomEmojiSendStart(String type) {
            StatUtil.sendBasic("f_emoji_custom_send_start", "" + type, "", Long.valueOf(1));
        }

        public static void reportCustomEmojiDownloadOk(String type) {
            StatUtil.sendBasic("f_emoji_custom_download_ok", "" + type, "", Long.valueOf(1));
        }

        public static void reportCustomEmojiDownloadCancelClick(String type) {
            StatUtil.sendBasic("f_emoji_custom_download_cancel_click", "" + type, "", Long.valueOf(1));
        }

        public static void reportCustomEmojiSendEnd(String type) {
            StatUtil.sendBasic("f_emoji_custom_send_end", "" + type, "", Long.valueOf(1));
        }

        public static void reportCustomEmojiDeleteClick(String type) {
            StatUtil.sendBasic("f_emoji_custom_delete_click", "" + type, "", Long.valueOf(1));
        }

        public static void reportCustomEmojiDownloadClick(String type) {
            StatUtil.sendBasic("f_emoji_custom_download_click", "" + type, "", Long.valueOf(1));
        }

        public static void reportCustomEmojiDeleteConfirm(String type) {
            StatUtil.sendBasic("f_emoji_custom_delete_confirm", "" + type, "", Long.valueOf(1));
        }

        public static void reportEmojiDeleteClick(String type) {
            StatUtil.sendBasic("f_emoji_delete_click", "" + type, "", Long.valueOf(1));
        }

        public static void reportEmojiDeleteConfirm(String type) {
            StatUtil.sendBasic("f_emoji_delete_confirm", "" + type, "", Long.valueOf(1));
        }

        public static void reportCustomEmojiDownloadStart(String type) {
            StatUtil.sendBasic("f_emoji_custom_download_start", "" + type, "", Long.valueOf(1));
        }

        public static void reportEmojiDownloadClick(String type) {
            StatUtil.sendBasic("f_emoji_download_click", "" + type, "", Long.valueOf(1));
        }

        public static void reportEmojiDownloadStart(String type) {
            StatUtil.sendBasic("f_emoji_download_start", "" + type, "", Long.valueOf(1));
        }

        public static void reportLangDownloadFail(String type, boolean eventRequired) {
            // Same cancelled/empty action rule, for language downloads.
            StatUtil.sendBasic("f_lang_download_fail", "" + type, eventRequired ? "cancelled" : "", Long.valueOf(1));
        }

        public static void reportLangDownloadClick(String type) {
            StatUtil.sendBasic("f_lang_download_click", "" + type, "", Long.valueOf(1));
        }

        public static void reportLangDownloadOk(String type) {
            StatUtil.sendBasic("f_lang_download_ok", "" + type, "", Long.valueOf(1));
        }

        public static void reportLangDownloadCancelClick(String type) {
            StatUtil.sendBasic("f_lang_download_cancel_click", "" + type, "", Long.valueOf(1));
        }

        public static void reportLangDeleteConfirm(String type) {
            StatUtil.sendBasic("f_lang_delete_confirm", "" + type, "", Long.valueOf(1));
        }

        public static void reportLangDeleteClick(String lang) {
            StatUtil.sendBasic("f_lang_delete_click", "" + lang, "", Long.valueOf(1));
        }

        public static void reportLangDownloadStart(String lang) {
            StatUtil.sendBasic("f_lang_download_start", "" + lang, "", Long.valueOf(1));
        }

        public static void reportDictDownloadStart(String lang) {
            StatUtil.sendBasic("f_dict_download_start", "" + lang, "", Long.valueOf(1));
        }

        public static void reportDictDownloadFail(String lang, boolean eventRequired) {
            // Same cancelled/empty action rule, for dictionary downloads.
            StatUtil.sendBasic("f_dict_download_fail", "" + lang, eventRequired ? "cancelled" : "", Long.valueOf(1));
        }

        public static void reportDictDownloadOk(String lang) {
            StatUtil.sendBasic("f_dict_download_ok", "" + lang, "", Long.valueOf(1));
        }

        /**
         * The secondary category joins the int type and the previous skin id with an underscore:
         * type 2 and id "abc" give "2_abc", and a null id gives "2_null". source goes in the
         * action slot and is logged at debug.
         */
        public static void reportSkinDownloadClick(int type, String preSkinId, String source) {
            StatUtil.LOGGER.debug("source: " + source);
            StatUtil.sendBasic("f_skin_download_click", type + "_" + preSkinId, source, Long.valueOf(1));
        }

        public static void reportSkinDownloadCancelClick(int type, String preSkinId) {
            // Builds the same type_id secondary category as reportSkinDownloadClick, without a
            // source.
            StatUtil.sendBasic("f_skin_download_cancel_click", type + "_" + preSkinId, "", Long.valueOf(1));
        }

        /**
         * The recommended-language events log source and value at debug, then send source as the
         * secondary category and value as the action.
         */
        public static void reportRecommendLangDownload(String source, String value) {
            StatUtil.LOGGER.debug("message_rcmd_lang_download " + "source:" + source + " " + "value:" + value);
            StatUtil.sendBasic("message_rcmd_lang_download", source, value, Long.valueOf(1));
        }

        public static void reportRecommendLangDownloaded(String source, String value) {
            StatUtil.LOGGER.debug("message_rcmd_lang_downloaded " + "source:" + source + " " + "value:" + value);
            StatUtil.sendBasic("message_rcmd_lang_downloaded", source, value, Long.valueOf(1));
        }

        public static void reportRecommendLangView(String source, String value) {
            StatUtil.LOGGER.debug("message_rcmd_lang_view " + "source:" + source + " " + "value:" + value);
            StatUtil.sendBasic("message_rcmd_lang_view", source, value, Long.valueOf(1));
        }

        public static void reportRecommendLangClick(String source, String value) {
            StatUtil.LOGGER.debug("message_rcmd_lang_click " + "source:" + source + " " + "value:" + value);
            StatUtil.sendBasic("message_rcmd_lang_click", source, value, Long.valueOf(1));
        }

        public static void reportRecommendLangTrigger(String source, String value) {
            StatUtil.LOGGER.debug("message_rcmd_lang_trg " + "source:" + source + " " + "value:" + value);
            StatUtil.sendBasic("message_rcmd_lang_trg", source, value, Long.valueOf(1));
        }

        public static void reportRecommendLangUse(String source, String value) {
            StatUtil.LOGGER.debug("message_rcmd_lang_use " + "source:" + source + " " + "value:" + value);
            StatUtil.sendBasic("message_rcmd_lang_use", source, value, Long.valueOf(1));
        }

        /**
         * Shares the app_rate_start primary string with StatUtil.reportAppRateStart but puts apkID
         * in the secondary slot instead of the action slot.
         */
        public static void reportAppRateStart(String apkID) {
            LOGGER.debug("app_rate_start " + apkID);
            StatUtil.sendBasic("app_rate_start", apkID, "", Long.valueOf(1));
        }

        public static void reportSkinStickerDownView() {
            LOGGER.debug("app_skinsti_downview");
            StatUtil.sendBasic("app_skinsti_downview", "", "", Long.valueOf(1));
        }

        public static void reportMessageIconNewsClick() {
            LOGGER.debug("message_iconnews_click");
            StatUtil.sendBasic("message_iconnews_click", "", "", Long.valueOf(1));
        }

        /**
         * apkID is the secondary category; the auto and user variants differ only in their primary
         * string.
         */
        public static void reportDownSuccessAutoClick(String apkID) {
            StatUtil.sendBasic("message_downsuccess_auto_click", apkID, "", Long.valueOf(1));
        }

        public static void reportDownSuccessAutoView(String apkID) {
            StatUtil.sendBasic("message_downsuccess_auto_view", apkID, "", Long.valueOf(1));
        }

        public static void reportDownSuccessUserClick(String apkID) {
            StatUtil.sendBasic("message_downsuccess_user_click", apkID, "", Long.valueOf(1));
        }

        public static void reportDownSuccessUserView(String apkID) {
            StatUtil.sendBasic("message_downsuccess_user_view", apkID, "", Long.valueOf(1));
        }

        /**
         * The package name is sent as the secondary category after a debug line.
         */
        public static void reportNewSkinView(String packageName) {
            LOGGER.debug("message_new_skin_view" + "  packageName:" + packageName);
            StatUtil.sendBasic("message_new_skin_view", packageName, "", Long.valueOf(1));
        }

        public static void reportNewSkinClick(String packageName) {
            LOGGER.debug("message_new_skin_click" + "  packageName:" + packageName);
            StatUtil.sendBasic("message_new_skin_click", packageName, "", Long.valueOf(1));
        }

        public static void reportNewSkinDownloaded(String packageName) {
            LOGGER.debug("message_new_skin_downloaded" + "  packageName:" + packageName);
            StatUtil.sendBasic("message_new_skin_downloaded", packageName, "", Long.valueOf(1));
        }

        public static void reportNewSkinInstalled(String packageName) {
            LOGGER.debug("message_new_skin_installed" + "  packageName:" + packageName);
            StatUtil.sendBasic("message_new_skin_installed", packageName, "", Long.valueOf(1));
        }

        public static void reportMessageNotActivatedSuccess(String apkID) {
            // Uses sendFull so that apkID travels in the extra slot, with secondary and action
            // empty; the debug line does not include it.
            LOGGER.debug("message_not_activated_success ");
            StatUtil.sendFull("message_not_activated_success", "", "", Long.valueOf(1), "", apkID);
        }

        /**
         * The sticker and language message events below follow the same pattern, with the package
         * name as secondary.
         */
        public static void reportNewStickerView(String packageName) {
            LOGGER.debug("message_new_sticker_view" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_sticker_view", packageName, "", Long.valueOf(1));
        }

        public static void reportNewStickerClick(String packageName) {
            LOGGER.debug("message_new_sticker_click" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_sticker_click", packageName, "", Long.valueOf(1));
        }

        public static void reportNewStickerDownload(String packageName) {
            LOGGER.debug("message_new_sticker_download" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_sticker_download", packageName, "", Long.valueOf(1));
        }

        public static void reportNewStickerDownloaded(String packageName) {
            LOGGER.debug("message_new_sticker_downloaded" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_sticker_downloaded", packageName, "", Long.valueOf(1));
        }

        public static void reportNewStickerUse(String packageName) {
            LOGGER.debug("message_new_sticker_use" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_sticker_use", packageName, "", Long.valueOf(1));
        }

        public static void reportNewLangView(String packageName) {
            LOGGER.debug("message_new_lang_view" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_lang_view", packageName, "", Long.valueOf(1));
        }

        public static void reportNewLangClick(String packageName) {
            LOGGER.debug("message_new_lang_click" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_lang_click", packageName, "", Long.valueOf(1));
        }

        public static void reportNewLangDownload(String packageName) {
            LOGGER.debug("message_new_lang_download" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_lang_download", packageName, "", Long.valueOf(1));
        }

        public static void reportNewLangDownloaded(String packageName) {
            LOGGER.debug("message_new_lang_downloaded" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_lang_downloaded", packageName, "", Long.valueOf(1));
        }

        public static void reportNewLangUse(String packageName) {
            LOGGER.debug("message_new_lang_use" + "  value:" + packageName);
            StatUtil.sendBasic("message_new_lang_use", packageName, "", Long.valueOf(1));
        }

        public static void reportNewVersionView(String packageName) {
            LOGGER.debug("message_newversion_view" + " source: " + packageName);
            StatUtil.sendBasic("message_newversion_view", packageName, "", Long.valueOf(1));
        }

        public static void reportNewVersionClick(String packageName) {
            LOGGER.debug("message_newversion_click" + " source: " + packageName);
            StatUtil.sendBasic("message_newversion_click", packageName, "", Long.valueOf(1));
        }

        public static void reportNotesListView(String packageName) {
            // The debug text labels this value as rows; it is sent as the secondary category.
            LOGGER.debug("keyboard_notes_list_view" + "  rows :" + packageName);
            StatUtil.sendBasic("keyboard_notes_list_view", packageName, "", Long.valueOf(1));
        }

        public static void reportNotesListClick(String packageName) {
            LOGGER.debug("keyboard_notes_list_click" + "  row :" + packageName);
            StatUtil.sendBasic("keyboard_notes_list_click", packageName, "", Long.valueOf(1));
        }

        public static void reportNotesDetailPaste(String packageName) {
            LOGGER.debug("keyboard_notes_detail_paste" + " type: " + packageName);
            StatUtil.sendBasic("keyboard_notes_detail_paste", packageName, "", Long.valueOf(1));
        }

        public static void reportIconShortcutClick(String packageName) {
            LOGGER.debug("icon_shortcut_click" + "  search: " + packageName);
            StatUtil.sendBasic("icon_shortcut_click", packageName, "", Long.valueOf(1));
        }

        public static void reportNotesNewClick() {
            LOGGER.debug("keyboard_notes_new_click ");
            StatUtil.sendBasic("keyboard_notes_new_click", "", "", Long.valueOf(1));
        }

        public static void reportNotesGuideView() {
            LOGGER.debug("keyboard_notes_guide_view  ");
            StatUtil.sendBasic("keyboard_notes_guide_view", "", "", Long.valueOf(1));
        }

        public static void reportNotesGuideClick() {
            LOGGER.debug("keyboard_notes_guideclick  ");
            StatUtil.sendBasic("keyboard_notes_guideclick", "", "", Long.valueOf(1));
        }

        public static void reportNotesNoGuideClick() {
            LOGGER.debug("keyboard_notes_noguideclick  ");
            StatUtil.sendBasic("keyboard_notes_noguideclick", "", "", Long.valueOf(1));
        }

        public static void reportNotesDetailCopySelect() {
            LOGGER.debug("keyboard_notes_detail_copyselect ");
            StatUtil.sendBasic("keyboard_notes_detail_copyselect", "", "", Long.valueOf(1));
        }

        public static void reportNotesDetailCopyAll() {
            LOGGER.debug("keyboard_notes_detail_copyall ");
            StatUtil.sendBasic("keyboard_notes_detail_copyall", "", "", Long.valueOf(1));
        }

        public static void reportNotesDetailPicture() {
            LOGGER.debug("keyboard_notes_detail_pictrue ");
            StatUtil.sendBasic("keyboard_notes_detail_pictrue", "", "", Long.valueOf(1));
        }

        public static void reportNotesDetailTakePic() {
            LOGGER.debug("keyboard_notes_detail_takepic ");
            StatUtil.sendBasic("keyboard_notes_detail_takepic", "", "", Long.valueOf(1));
        }

        /**
         * The current package is the secondary category, the other package the action and addtion
         * the extra, via sendFull; 1l is the same Long 1 used elsewhere. The debug text leaves out
         * addtion.
         */
        public static void reportUseNowSuccess(String currentPackage, String otherPackage, String addtion) {
            LOGGER.debug("message_use_now_success currentPackage :" + currentPackage + "otherPackage:" + otherPackage);
            StatUtil.sendFull("message_use_now_success", currentPackage, otherPackage, Long.valueOf(1l), "", addtion);
        }

        /**
         * Uses the same current/other package slots as reportUseNowSuccess but on sendBasic, with
         * no extra.
         */
        public static void reportUseNowClick(String currentPkg, String newPkg) {
            LOGGER.debug("message_use_now_click currentPackage :" + currentPkg + "otherPackage:" + newPkg);
            StatUtil.sendBasic("message_use_now_click", currentPkg, newPkg, Long.valueOf(1));
        }

        public static void reportUseNowView(String currentPkg, String newPkg) {
            LOGGER.debug("message_use_now_view currentPackage :" + currentPkg + "otherPackage:" + newPkg);
            StatUtil.sendBasic("message_use_now_view", currentPkg, newPkg, Long.valueOf(1));
        }

        public static void reportLangDeleteBatchConfirm(String packName) {
            StatUtil.sendBasic("f_lang_delete_batch_confirm", "" + packName, "", Long.valueOf(1));
        }

        public static void reportLangDeleteBatchClick() {
            StatUtil.sendBasic("f_lang_delete_batch_click", "", "", Long.valueOf(1));
        }

        /**
         * The selected count is sent as text in the secondary category, so 3 becomes "3".
         */
        public static void reportSkinBatchDeleteConfirm(int selectedSkinNum) {
            StatUtil.sendBasic("f_skin_batch_delete_confirm", "" + selectedSkinNum, "", Long.valueOf(1));
        }

        public static void reportSkinBatchDeleteClick(int selectedSkinNum) {
            StatUtil.sendBasic("f_skin_batch_delete_click", "" + selectedSkinNum, "", Long.valueOf(1));
        }

        /**
         * Always sends f_emoji_frag_select with "true" or "false". When enabled is false it also
         * sends an f_emoji_frag_select_no_sync counter, so one disabled call produces two events
         * in that order.
         */
        public static void reportEmojiFragSelect(boolean enabled) {
            StatUtil.sendBasic("f_emoji_frag_select", enabled ? "true" : "false", "", Long.valueOf(1));
            if (!enabled) {
                StatUtil.sendBasic("f_emoji_frag_select_no_sync", "", "", Long.valueOf(1));
            }
        }

        /**
         * Same two-event rule as reportEmojiFragSelect, for languages.
         */
        public static void reportLangFragSelect(boolean enabled) {
            StatUtil.sendBasic("f_lang_frag_select", enabled ? "true" : "false", "", Long.valueOf(1));
            if (!enabled) {
                StatUtil.sendBasic("f_lang_frag_select_no_sync", "", "", Long.valueOf(1));
            }
        }

        /**
         * Same two-event rule, for skins.
         */
        public static void reportSkinFragSelect(boolean enabled) {
            StatUtil.sendBasic("f_skin_frag_select", enabled ? "true" : "false", "", Long.valueOf(1));
            if (!enabled) {
                StatUtil.sendBasic("f_skin_frag_select_no_sync", "", "", Long.valueOf(1));
            }
        }

        /**
         * Same two-event rule, for dictionaries.
         */
        public static void reportDictFragSelect(boolean enabled) {
            StatUtil.sendBasic("f_dict_frag_select", enabled ? "true" : "false", "", Long.valueOf(1));
            if (!enabled) {
                StatUtil.sendBasic("f_dict_frag_select_no_sync", "", "", Long.valueOf(1));
            }
        }

        /**
         * The guide events are fixed-string counters, with show, click and dismiss as separate
         * strings for each guide.
         */
        public static void reportGuideStickerKeyboardSendClick() {
            StatUtil.sendBasic("f_guide_sticker_keyboard_send_click", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerKeyboardSendShare() {
            StatUtil.sendBasic("f_guide_sticker_keyboard_send_share", "", "", Long.valueOf(1));
        }

        public static void reportBeforeSetupGuideActivity() {
            StatUtil.sendBasic("f_before_setup_guide_activity", "", "", Long.valueOf(1));
        }

        public static void reportKbdEditOpen() {
            StatUtil.sendBasic("f_kbd_edit_open", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerKeyboardSendDismiss() {
            StatUtil.sendBasic("f_guide_sticker_keyboard_send_dismiss", "", "", Long.valueOf(1));
        }

        public static void reportKbdSettingClose() {
            StatUtil.sendBasic("f_kbd_setting_close", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerGetMoreDismiss() {
            StatUtil.sendBasic("f_guide_sticker_get_more_dismiss", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerMakeShow() {
            StatUtil.sendBasic("f_guide_sticker_make_show", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerMakeDismiss() {
            StatUtil.sendBasic("f_guide_sticker_make_dismiss", "", "", Long.valueOf(1));
        }

        public static void reportSetupActivityCreate() {
            StatUtil.sendBasic("f_setup_activity_create", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerGetMoreClick() {
            StatUtil.sendBasic("f_guide_sticker_get_more_click", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerGetMoreShow() {
            StatUtil.sendBasic("f_guide_sticker_get_more_show", "", "", Long.valueOf(1));
        }

        public static void reportGuideAppLockerEntryClick() {
            StatUtil.sendBasic("f_guide_app_locker_keyboard_entry_click", "", "", Long.valueOf(1));
        }

        public static void reportKeyboardChooseSuggestion() {
            StatUtil.sendBasic("f_keyboard_choose_suggestion", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerKeyboardOpenShow() {
            StatUtil.sendBasic("f_guide_sticker_keyboard_open_show", "", "", Long.valueOf(1));
        }

        public static void reportKbdSettingOpen() {
            StatUtil.sendBasic("f_kbd_setting_open", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerMakeClick() {
            StatUtil.sendBasic("f_guide_sticker_make_click", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerKeyboardSendShow() {
            StatUtil.sendBasic("f_guide_sticker_keyboard_send_show", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerPutFaceDismiss() {
            StatUtil.sendBasic("f_guide_sticker_put_face_dismiss", "", "", Long.valueOf(1));
        }

        public static void reportGuideAppLockerEntryDismiss() {
            StatUtil.sendBasic("f_guide_app_locker_keyboard_entry_dismiss", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerKeyboardOpenClick() {
            StatUtil.sendBasic("f_guide_sticker_keyboard_open_click", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerKeyboardOpenDismiss() {
            StatUtil.sendBasic("f_guide_sticker_keyboard_open_dismiss", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerPutFaceShow() {
            StatUtil.sendBasic("f_guide_sticker_put_face_show", "", "", Long.valueOf(1));
        }

        public static void reportGuideStickerPutFaceClick() {
            StatUtil.sendBasic("f_guide_sticker_put_face_click", "", "", Long.valueOf(1));
        }

        public static void reportGuideAppLockerEntryShow() {
            StatUtil.sendBasic("f_guide_app_locker_keyboard_entry_show", "", "", Long.valueOf(1));
        }

        public static void reportSwitchLanguage(String lang) {
            // Maps a null lang to an empty secondary category, unlike the "" + methods, which send
            // the text "null".
            StatUtil.sendBasic("f_switch_language", lang == null ? "" : lang, "", Long.valueOf(1));
        }

        public static void reportExternalEmojiUpdate(String currentPack) {
            // The pack name passes through StringUtils2.toSafeString before it becomes the
            // secondary category.
            sendBasic("f_external_emoji_update", StringUtils2.toSafeString((Object) currentPack), "", Long.valueOf(1));
        }

        public static void reportExternalSkinUpdate(String currentPack) {
            sendBasic("f_external_skin_update", StringUtils2.toSafeString((Object) currentPack), "", Long.valueOf(1));
        }

        /**
         * The query goes in the action slot, with an empty secondary category.
         */
        public static void reportAssociationSearchClick(String query) {
            sendBasic("keyboard_asso_search_click", "", query, Long.valueOf(1));
        }

        /**
         * The source is coerced with "" + into the secondary slot; the sound and vibration on/off
         * events share this shape.
         */
        public static void reportSoundOn(String from) {
            sendBasic("f_sound_on", "" + from, "", Long.valueOf(1));
        }

        public static void reportSoundOff(String from) {
            sendBasic("f_sound_off", "" + from, "", Long.valueOf(1));
        }

        public static void reportVibrationOn(String from) {
            sendBasic("f_vibration_on", "" + from, "", Long.valueOf(1));
        }

        public static void reportVibrationOff(String from) {
            sendBasic("f_vibration_off", "" + from, "", Long.valueOf(1));
        }

        public static void reportLangChooseLayout(String lang, String context) {
            // Both inputs go through StringUtils2.toSafeString. The secondary category is the
            // language, and the action repeats it joined to the context with a hyphen, so values
            // the helper leaves unchanged, "en" and "qwerty", give action "en-qwerty".
            String langStr = StringUtils2.toSafeString((Object) lang);
            sendBasic("f_lang_choose_layout", langStr,
                    langStr + "-" + StringUtils2.toSafeString((Object) context), Long.valueOf(1));
        }

        /**
         * The secondary category is selectedSkinId and preSkinId joined by an underscore, so 5 and
         * "7" give "5_7".
         */
        public static void reportSkinChooseConfirm(int selectedSkinId, String preSkinId) {
            sendBasic("f_skin_choose_confirm", selectedSkinId + "_" + preSkinId, "", Long.valueOf(1));
        }

        public static void reportStickerDownloadStart(String value, String from) {
            // The debug text labels from as id. value is the secondary category and from, coerced
            // with "" +, is the action.
            StatUtil.LOGGER.debug("sticker_download_start type : " + value + ", id : " + from);
            StatUtil.sendBasic("sticker_download_start", value, "" + from, Long.valueOf(1));
        }

        public static void reportStickerDownloadOk(String type, String from) {
            StatUtil.LOGGER.debug("sticker_download_ok type : " + type + ", id : " + from);
            StatUtil.sendBasic("sticker_download_ok", type, "" + from, Long.valueOf(1));
        }

        public static void reportDisabledEvent(String type, String code, String via) {
        }

        public static void reportClickUserAgreement(String source) {
            // source rides in the extra slot of sendFull, with every other slot empty.
            sendFull("f_click_user_agreement",  "", "", Long.valueOf(1), "", source);
        }

        public static void reportMainActivityCreate(int type, String value) {
            // type as decimal text is the secondary category and value the extra, on the NoSample
            // extra path.
            StatUtil.sendWithExtras("f_main_activity_create", String.valueOf(type), "", Long.valueOf(1), "", value);
        }

        public static void reportClickImeActivate(int type, int result, String value) {
            // Same shape as reportMainActivityCreate, with result added as decimal text in the
            // action slot.
            StatUtil.sendWithExtras("f_click_ime_activate", String.valueOf(type), String.valueOf(result), Long.valueOf(1), "", value);
        }

        public static void reportSkinApkInstallAutoStart(String packName) {
            sendBasic("app_skinapk_install_auto_start", packName, "", Long.valueOf(1));
        }

        public static void reportClickKeyEffect(String keyCode) {
            sendBasic("f_click_keyefct", "" + keyCode, "", Long.valueOf(1));
        }

        public static void reportKeyEffectSoundClick(String code, String label) {
            // code is coerced into the secondary slot and label goes in the action.
            sendBasic("f_keyefct_sound_click", "" + code, label, Long.valueOf(1));
        }

        public static void reportKeyEffectVolumeAdjust(String value, String optional) {
            // value is coerced into the secondary slot and optional goes in the action; the
            // vibration variant matches.
            sendBasic("f_keyefct_volume_adjust", "" + value, optional, Long.valueOf(1));
        }

        public static void reportKeyEffectVibrationAdjust(String value, String optional) {
            sendBasic("f_keyefct_vibration_adjust", "" + value, optional, Long.valueOf(1));
        }

        // keyboard panels
        public static void report(String event, String value) {
            // Generic panel sender: the caller supplies both the primary string and the secondary
            // value, so any string passed in becomes a primary category without a check.
            sendBasic(event, value, "", Long.valueOf(1));
        }

        public static void reportHistoryOpen() {
            sendBasic("f_kbd_history_open", "", "", Long.valueOf(1));
        }

        public static void reportNotesEnable() {
            sendBasic("f_kbd_notes_enable", "", "", Long.valueOf(1));
        }

        public static void reportNotesDisable() {
            sendBasic("f_kbd_notes_disable", "", "", Long.valueOf(1));
        }

        /**
         * The note count is sent as text in the secondary slot.
         */
        public static void reportNoteCount(String count) {
            sendBasic("f_kbd_notes_count", count, "", Long.valueOf(1));
        }

        public static void reportCopyPasteShow() {
            sendBasic("f_kbd_copy_paste_show", "", "", Long.valueOf(1));
        }

        public static void reportEnter() {
            sendBasic("f_kbd_menu_enter", "", "", Long.valueOf(1));
        }

        public static void reportExit() {
            sendBasic("f_kbd_menu_exit", "", "", Long.valueOf(1));
        }

        /**
         * The clicked item text is sent as the secondary category.
         */
        public static void reportClickItem(String item) {
            sendBasic("f_kbd_menu_item_click", item, "", Long.valueOf(1));
        }

        public static void reportFragmentShow() {
            sendBasic("f_kbd_clipboard_show", "", "", Long.valueOf(1));
        }

        public static void reportFragmentHide() {
            sendBasic("f_kbd_clipboard_hide", "", "", Long.valueOf(1));
        }

        /**
         * type is the secondary category and value the action; show and click share this layout.
         */
        public static void reportNoticeShow(String type, String value) {
            sendBasic("f_kbd_notice_show", type, value, Long.valueOf(1));
        }

        public static void reportNoticeClick(String type, String value) {
            sendBasic("f_kbd_notice_click", type, value, Long.valueOf(1));
        }

        /**
         * downloadType is the secondary category and id the action; download and downloaded use
         * separate primary strings.
         */
        public static void logEmotionDownloadType(String downloadType, String id) {
            sendBasic("sticker_download_type", downloadType, id, Long.valueOf(1));
        }

        public static void logEmotionDownloadedType(String downloadType, String id) {
            sendBasic("sticker_downloaded_type", downloadType, id, Long.valueOf(1));
        }

        public static void reportIconShortcutDelete(String type, String code) {
            StatUtil.LOGGER.debug("icon_shortcut_delete  type: " + type + " code: " + code);
            sendBasic("icon_shortcut_delete", type, code, Long.valueOf(1));
        }

        public static void reportIconShortcutBuild(String type, String code) {
            StatUtil.LOGGER.debug("icon_shortcut_build  type: " + type + " code: " + code);
            sendBasic("icon_shortcut_build", type, code, Long.valueOf(1));
        }

        public static void reportSearchPageView(String type, String code) {
            StatUtil.LOGGER.debug("searchpage_view " + " type: " + type + " code: " + code);
            StatUtil.sendBasic("searchpage_view", type, code, Long.valueOf(1));
        }

        public static void reportNewsPageView(String type, String code) {
            // The debug text labels type as url; it is sent as the secondary category.
            StatUtil.LOGGER.debug("newspage_view " + " url: " + type + " code: " + code);
            StatUtil.sendBasic("newspage_view", type, code, Long.valueOf(1));
        }

        /**
         * The popup events log type and id at debug, then send them as secondary and action.
         */
        public static void reportPopupClick(String type, String code) {
            StatUtil.LOGGER.debug("popup_click: " + " type: " + type + " id: " + code);
            StatUtil.sendBasic("popup_click", type, code, Long.valueOf(1));
        }

        public static void reportPopupView(String type, String code) {
            StatUtil.LOGGER.debug("popup_view: " + " type: " + type + " id: " + code);
            StatUtil.sendBasic("popup_view", type, code, Long.valueOf(1));
        }

        public static void reportPopupPagesBackClick(String type, String code) {
            StatUtil.LOGGER.debug("popup_pagesback_click: " + " type: " + type + " id: " + code);
            StatUtil.sendBasic("popup_pagesback_click", type, code, Long.valueOf(1));
        }

        public static void reportPopupDetailPagesClick(String type, String code) {
            StatUtil.LOGGER.debug("popup_detailpages_click: " + " type: " + type + " id: " + code);
            StatUtil.sendBasic("popup_detailpages_click", type, code, Long.valueOf(1));
        }

        /**
         * Moves the caller's primaryCategory into the secondary slot under the fixed primary
         * ad_view and sends id as the action. The position goes as text in the label slot via
         * sendPrimary, so position 3 becomes label "3".
         */
        public static void reportAdView(String primaryCategory, String id, int position) {
            StatUtil.LOGGER.debug("ad_view type : " + primaryCategory + ", style : " + id + ", position : " + position);
            StatUtil.sendPrimary("ad_view", primaryCategory, id, Long.valueOf(1), "" + position);
        }
    }

    /**
     * Chooses which install-success event to send for a skin file, based on SkinManager's install
     * count for that file.
     */
    public static class SkinApkMessageStats {
        public static void reportByPackageType(String skinFileId) {
            // The events send the package skin id, but the install count is looked up by
            // skinFileId.
            String packName = SkinManager.getInstance().getPackageSkinId(skinFileId);
            // getInstallCount is called once for this log line and again for the switch, so the
            // logged type and the branch taken come from two separate lookups.
            LOGGER.debug("packname:" + skinFileId + ", type : " + SkinManager.getInstance().getInstallCount(skinFileId));
            // Count 3 sends the auto-download install event, 1 the auto-install event, 0 the
            // tab-tagged install event and 2 the user-download install event; any other count
            // sends nothing. For example, count 0 sends app_skinapk_installsuccess with that
            // package's tab as the action.
            switch (SkinManager.getInstance().getInstallCount(skinFileId)) {
                case 3:
                    FeatureStats.reportAutoDownInstallSuccess(packName);
                    break;
                case 1:
                    SkinApkMessageStats.reportAutoInstallSuccess(packName);
                    break;
                case 0:
                    // The tab is looked up by package id, not by file id as the install count is.
                    StatUtil.reportSkinApkInstallSuccess(packName, SkinManager.getInstance().getSkinInstallTab(packName));
                    break;
                case 2:
                    SkinApkMessageStats.reportUserDownInstallSuccess(packName);
                    break;
            }
        }

        public static void reportUserDownInstallSuccess(String packName) {
            LOGGER.debug("app-skinapk_message_userdown_installsuccess " + packName);
            // reportByPackageType selects this event for install count 2.
            StatUtil.sendBasic("app-skinapk_message_userdown_installsuccess", packName, "", Long.valueOf(1));
        }

        // 安装成功(无用户下载行为)
        public static void reportAutoInstallSuccess(String packName) {
            LOGGER.debug("app_skinapk_install_auto_success " + packName);
            // reportByPackageType selects this event for install count 1.
            StatUtil.sendBasic("app_skinapk_install_auto_success", packName, "", Long.valueOf(1));
        }
    }

    /**
     * Builds a small parameter map and sends it as JSON through sendWithMap.
     */
    public static class EmojiStats {
        /**
         * This is the only event in the class with a count of 0. adState is stored as decimal
         * text, so 4 becomes "4", and the session id is stored as given; HashMap accepts a null
         * value. sendWithMap then serialises the map under primary Emoji_three and secondary UA.
         */
        public static void reportEmojiThree(long adState, String recentEmojiSeesionId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("adstate", "" + adState);
            params.put("sessionid", recentEmojiSeesionId);
            sendWithMap("Emoji_three", "UA", "", Long.valueOf(0), params);
        }

    }
}
