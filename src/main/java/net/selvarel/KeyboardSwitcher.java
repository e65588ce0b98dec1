/*
 * Coordinates the input method's on-screen keyboard. It inflates and wires the view tree, turns a
 * requested Keyboard into the displayed one through a chain of KeyboardModifier passes, and
 * switches panels by applying UiStatus visibility snapshots. Key and shift events are forwarded to
 * a TouchEventHandler, which holds this object as its PanelActionListener and calls the show
 * methods to pick keyboards from the KeyboardSet built in loadKeyboard. init must run before
 * onCreateInputView, and onCreateInputView before loadKeyboard, because each reads fields the
 * previous one fills (ime and prefs, then themeContext and the views). Feature panels live in
 * three slots, each with at most one fragment: a separate window above the keyboard, the keyboard
 * function container and the full function container. A history of UiStatus entries allows
 * stepping back, while restoreCurrentUiStatus returns to the snapshot taken when the view was
 * first created.
 */
package net.selvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.fennotix.MainApp;
import com.fennotix.core.dict.InputView;
import com.fennotix.core.dict.LatinIME;
import com.fennotix.core.dict.suggestions.SuggestionStripView;
import com.fennotix.core.keyboard.MainKeyboardView;
import com.fennotix.core.keyboard.emoji.EmojiPalettesView;
import com.fennotix.ui.widget.AdCloseView;
import com.fennotix.ui.widget.ClipboardToolbarView;
import com.fennotix.ui.widget.EditTextToolBarView;
import com.fennotix.ui.widget.KeyboardAdjustView;
import com.fennotix.ui.widget.MenuToolBarView;
import com.fennotix.ui.widget.TopToolBarView;

import java.util.ArrayList;

import emoji.input.freekeyboard.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 组织管理各个view
 */
public final class KeyboardSwitcher implements TouchEventHandler.PanelActionListener {
    static final Logger log = LoggerFactory.getLogger("KeyboardSwitcher");

    /**
     * Created eagerly when the class loads. The constructor registers a receiver through
     * MainApp.getInstance(), so the application object has to exist before this class is first
     * touched.
     */
    private static final KeyboardSwitcher instance = new KeyboardSwitcher();

    private InputView inputView;    //键盘根container

    private ViewGroup inputViewContainer; //底部键盘view
    private ViewGroup topAdContainer, bottomAdContainer;    //广告位
    private ViewGroup mainKeyboardFrame;    //主键盘frame，包含toolbar、功能区和键盘
    /**
     * Root view of the current top fragment. It is added to its own window rather than to
     * inputView, and hasTopFragment tests whether it is non-null.
     */
    View topContainerView;

    private LinearLayout fullFunctionContainer; // 全部被替代的view
    private LinearLayout keyboardContainer;    //主键盘容器
    private LinearLayout keyboardFunctionContainer; //菜单,剪切板等view, 替换键盘

    private SuggestionStripView suggestionStrip;   //顶部候选栏
    private ClipboardToolbarView clipboardToolbar;
    private MenuToolBarView menuToolbar;
    private TopToolBarView topToolbar;
    private EditTextToolBarView editTextToolbar;

    private MainKeyboardView mainKeyboardView;    //主键盘view
    private EmojiPalettesView emojiPalettesView;  // emoji键盘view

    private KeyboardTheme keyboardTheme;    //键盘主题
    private Context themeContext;   //主题context
    private LatinIME ime;
    private SharedPreferences prefs;
    private InputSettings inputSettings;
    private KeyboardSet keyboardSet;
    private TouchEventHandler touchEventHandler;
    private KeyboardAdjustView keyboardAdjustView;
    private RelativeLayout keyboardLayout2;    //top banner和底部的keyboard container

    private AdCloseView topAdView, bottomAdView;
    /**
     * Initialised in loadKeyboard from the settings prefs and the theme context.
     */
    private final KeyboardState keyboardState = new KeyboardState();
    /**
     * Result of enabling hardware acceleration in setUpIme, reused when updateKeyboardTheme
     * rebuilds the input view.
     */
    private boolean hardwareAccelerated;
    /**
     * Set by markNeedsReset and consumed by the next onStartInputView, which then drops the top
     * fragment instead of restoring the base UI status.
     */
    private boolean needsReset = false;

    boolean centeredKeyboardShown = false;

    /**
     * Each skin-changed broadcast is routed to onSkinChanged, which rebuilds the keyboard only
     * when the skin's centring differs from what is on screen.
     */
    private KeyboardSwitcher() {
        AndroidUtils.registerLocalReceiverSafely(MainApp.getInstance(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSkinChanged();
            }
        }, SkinManager.addSkinChangedAction((IntentFilter) null));
    }

    /**
     * Shows the top ad only when all three conditions hold: the top ad is enabled in config, more
     * than ConfigUtil.getDuration() milliseconds have passed since first start, and more than
     * getExpressionDelay() since the last keyboard ad close. For example, with a first start ten
     * days ago, a last close two hours ago and a delay equal to three hours, the slot stays
     * hidden. Without both views there is nothing to show or hide, so the method returns early.
     */
    private void updateTopAd() {
        if (topAdContainer == null || topAdView == null) {
            return;
        }
        boolean isTopAdShow = ConfigUtil.isTopAdEnabled()
                &&
                System.currentTimeMillis() - UpdateMgr.getInstance().getFirstStartTime() > ConfigUtil.getDuration()
                &&
                System.currentTimeMillis() - getLastCloseAdTime() > ConfigUtil.getExpressionDelay();

        if (isTopAdShow) {
            // The slot is hidden before the request, and AdManager3 is handed the container to
            // fill. A failed load hides it again, so a failure leaves the slot hidden.
            hideTopAd();
            AdManager3.getInstance().showTopKeyAd(topAdContainer, new AdManager3.AdCallback() {
                @Override
                public void onLoaded(String adType) {

                }

                @Override
                public void onFailed() {
                    hideTopAd();
                }
            });
        } else {
            hideTopAd();
        }
    }

    /**
     * Enforces a per-day cap on bottom ads. Once the stored date is no longer today, the show
     * counter is reset to 0 and the date is moved to today. The cap is
     * ConfigUtil.getVibrateLevel(). With a cap of 3 and a stored count of 3 the slot is hidden.
     * With a count of 2 the enable and timing checks follow, using getVibrateDuration() since
     * first start and getDelay() since the last close.
     */
    private void updateBottomAd() {
        // Falls back to today's string when nothing is stored, so the very first call does not
        // reset the counter.
        final String ymd = SharedPrefs.getStringOr("bottom_ad_current_time", FileHelper.getTodayString());
        if (!FileHelper.isToday(ymd)) {
            SharedPrefs.putInt("bottom_ad_show_times", 0);
            SharedPrefs.putString("bottom_ad_current_time", FileHelper.formatDate(System.currentTimeMillis()));
        }

        int vibrate_level = ConfigUtil.getVibrateLevel();
        int configBottomAdTimes = SharedPrefs.getIntOr("bottom_ad_show_times", 0);
        log.debug("Bottom Ad show : currentTime = " + ymd + " isToday = " + FileHelper.isToday(ymd) + " limitDaily = " + vibrate_level + " configBottomAdTimes =  " + configBottomAdTimes);
        if (configBottomAdTimes >= vibrate_level) {
            hideBottomAd();
        } else {
            log.debug("Bottom Ad show");
            // Unlike the over-limit branch, a missing view here skips the update entirely instead
            // of hiding.
            if (bottomAdContainer == null || bottomAdView == null)
                return;
            boolean isBottomAdShow = ConfigUtil.isBottomAdEnabled()
                    &&
                    System.currentTimeMillis() - UpdateMgr.getInstance().getFirstStartTime() > ConfigUtil.getVibrateDuration()
                    &&
                    System.currentTimeMillis() - getLastCloseAdTime() > ConfigUtil.getDelay();

            if (isBottomAdShow) {
                hideBottomAd();
                AdManager3.getInstance().showBottomKeyAd(bottomAdContainer, new AdManager3.AdCallback() {
                    @Override
                    public void onLoaded(String adDescription) {

                    }

                    @Override
                    public void onFailed() {
                        hideBottomAd();
                    }
                });
            } else {
                hideBottomAd();
            }
        }
    }

    /**
     * Callers must ensure both views are non-null, as updateTopAd checks before calling this.
     */
    private void hideTopAd() {
        topAdContainer.setVisibility(View.GONE);
        topAdView.setVisibility(View.GONE);
    }

    /**
     * Tolerates null views, since the over-limit branch of updateBottomAd calls it before the
     * views are checked.
     */
    private void hideBottomAd() {
        if (bottomAdContainer != null)
            bottomAdContainer.setVisibility(View.GONE);

        if (bottomAdView != null)
            bottomAdView.setVisibility(View.GONE);
    }

    /**
     * Time of the last ad close in epoch milliseconds, read from shared prefs. It is 0 when the
     * key is absent, which makes any positive delay already elapsed.
     */
    private long getLastCloseAdTime() {
        return SharedPrefs.getLongOr("pref_close_keyboard_ad", 0L);
    }

    public static KeyboardSwitcher getInstance() {
        return instance;
    }

    /**
     * Must be called before any method that uses ime, prefs, inputSettings or touchEventHandler,
     * because it fills those fields on the singleton.
     */
    public static void init(final LatinIME ime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ime);
        instance.setUpIme(ime, prefs);
    }

    private void setUpIme(LatinIME ime, SharedPreferences prefs) {
        this.ime = ime;
        this.prefs = prefs;
        this.inputSettings = InputSettings.getInstance();
        this.touchEventHandler = new TouchEventHandler(this);
        this.hardwareAccelerated = AccelerationUtils.enableHardwareAcceleration(this.ime);
    }

    /**
     * Compares the current skin's centring flag with centeredKeyboardShown and refreshes only on a
     * mismatch. With no current skin the keyboard counts as not centred. For example, switching
     * from a centred skin to a plain one compares false against true and triggers refreshKeyboard.
     */
    public void onSkinChanged() {
        boolean shouldCenterKeyboard = false;
        SkinPackage activeSkin = SkinManager.getInstance().getCurrentSkin();
        if (activeSkin != null && activeSkin.keyboardHorizontalCenter)
            shouldCenterKeyboard = true;

        if (shouldCenterKeyboard != centeredKeyboardShown)
            refreshKeyboard();
    }

    /**
     * Turns a requested keyboard into the displayed one and lays it out. Modifier passes run in a
     * fixed order: centring for alphabetic modes, emoji merge, scale, width offset, then padding
     * for text modes. Each pass builds a new Keyboard from the previous result. The method then
     * positions keyboardLayout2 and the adjust view, installs the keyboard on mainKeyboardView
     * with preview and gesture settings, and reports which kind of keyboard opened.
     */
    private void applyKeyboard(Keyboard keyboard) {
        // A keyboard function fragment left in a container that is not on screen is torn down
        // before switching keyboards.
        if (!isKeyboardFunctionShown())
            removeKeyboardFunctionFragment();
        // Stored before any modifier runs, so isLandscape, called further down, compares the
        // unmodified width.
        currentKeyboard = keyboard;

        SkinPackage skinPackage = SkinManager.getInstance().getCurrentSkin();
        // Only the alphabetic modes 0 to 4 are altered for a horizontally centred skin.
        // centeredKeyboardShown keeps whether the applied skin is centred, for onSkinChanged.
        centeredKeyboardShown = skinPackage != null && skinPackage.keyboardHorizontalCenter;
        if (isAlphabeticKeyboard(keyboard) && centeredKeyboardShown) {
            keyboard = KeyboardModifier.modify(ime, new KeyboardModifierArgs(), keyboard).build();
        }

        keyboard = mergeEmojiKeyboard(keyboard);

        // Only a positive scale other than 1 changes the keyboard. For example, 0.9 rescales it,
        // while 0 or 1 leaves it untouched.
        float scale = DeviceProfile.getInstance().getKeyboardScale();
        if (scale > 0 && scale != 1)
            keyboard = KeyboardModifier.modifyScale(ime, new KeyboardModifierArgs(), keyboard, scale).build();

        // Offsets with a magnitude below 1 go to modifyWidth as their absolute value, and the sign
        // only selects the side. For example, -0.8 modifies with 0.8 and aligns left, 0.8 modifies
        // with 0.8 and aligns right, and 1.5 leaves the width alone.
        float offsetWidth = DeviceProfile.getInstance().getKeyboardOffset();
        if (Math.abs(offsetWidth) < 1) {
            keyboard = KeyboardModifier.modifyWidth(ime, new KeyboardModifierArgs(), keyboard, Math.abs(offsetWidth)).build();
        }

        // Padding applies to modes 0 to 6 only, with the factor chosen by orientation. A factor of
        // 0 or 1 skips it.
        if (isTextKeyboard(keyboard)) {
            float ld = isLandscape() ? DeviceProfile.getInstance().getLandscapeScale() : DeviceProfile.getInstance().getPortraitScale();
            if (ld > 0 && ld != 1) {
                keyboard = KeyboardModifier.modifyPadding(ime, new KeyboardModifierArgs(), keyboard, ld).build();
            }
        }

        // The adjust view is shown exactly when the width was modified above, and the keyboard is
        // right-aligned only for a positive offset.
        int keyboardAdjustVisibility = (Math.abs(offsetWidth) < 1) ? View.VISIBLE : View.GONE;
        boolean isRightAlignment = (offsetWidth > 0) ? true : false;

        //修改主键盘的位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyboardLayout2.getLayoutParams();
        // Rules from the previous call are cleared first, because addRule with 0 removes a rule.
        // The layout then starts from WRAP_CONTENT with no side alignment, and only the branch
        // below can add one again.
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

        //修改手动调节宽度view的位置
        RelativeLayout.LayoutParams mKeyboardAdjustViewLayoutParams = (RelativeLayout.LayoutParams) keyboardAdjustView.getLayoutParams();
        mKeyboardAdjustViewLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        mKeyboardAdjustViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);

        //宽度偏移小于1时调整键盘宽度和对齐
        if (Math.abs(offsetWidth) < 1) {
            //调节键盘宽度
            lp.width = keyboard.occupiedWidth;
            // With right alignment the adjust view sits LEFT_OF the keyboard and fills the space
            // on the left. With left alignment it sits RIGHT_OF the keyboard.
            lp.addRule(isRightAlignment ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);

            //填充调节view
            mKeyboardAdjustViewLayoutParams.addRule(isRightAlignment ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, keyboardLayout2.getId());
        }

        //为键盘设置位置，大小参数
        keyboardLayout2.setLayoutParams(lp);
        //为调节view设置布局参数
        keyboardAdjustView.setLayoutParams(mKeyboardAdjustViewLayoutParams);
        keyboardAdjustView.setAbout(isRightAlignment);
        keyboardAdjustView.setVisibility(keyboardAdjustVisibility);

        // The old keyboard has to be read before setKeyboard replaces it, so updateSpaceLabelFormat
        // can tell whether the layout name changed. A null old keyboard counts as a change.
        final DictionaryConfig dictionaryConfig = SettingsManager.getInstance().getConfig();
        final MainKeyboardView mainKeyboard = mainKeyboardView;
        final Keyboard oldKeyboard = mainKeyboard.getKeyboard();

        KeyboardUtils.prepare(keyboard);
        // 主view，键盘属性设定
        mainKeyboard.setKeyboard(keyboard);
        // 设置topPadding
        inputView.setKeyboardTopPadding(keyboard.topPadding);
        // Preview and gesture settings are applied again on every keyboard switch, so a settings
        // change takes effect at the next switch.
        mainKeyboard.setKeyPreviewPopupEnabled(
                dictionaryConfig.keyPreviewEnabled, dictionaryConfig.keyPreviewFollowTouch);
        mainKeyboard.setKeyPreviewAnimationParams(dictionaryConfig.previewShowDuration, dictionaryConfig.previewHideDuration,
                dictionaryConfig.previewStartScale, dictionaryConfig.previewEndScale, dictionaryConfig.previewAlpha,
                dictionaryConfig.previewOffsetX, dictionaryConfig.previewOffsetY);
        mainKeyboard.setGestureInputEnabled(inputSettings.isGestureInputEnabled());
        mainKeyboard.updateSpaceLabelFormat(
                oldKeyboard == null || !keyboard.params.layoutName.equals(oldKeyboard.params.layoutName),
                inputSettings.getSpaceLabelFormat(keyboard.params.id), TypingSettings.getInstance().hasMultipleLanguages(true));

        final String localeString = LanguageManager.getInstance().getCurrentSubtype().getLocale();
        // Usage statistics by mode: 7 to 9 count as digit, 5 and 6 as symbol, and every other
        // mode, 0 to 4 included, as alphabet.
        switch (keyboard.params.mode) {
            case 7:
            case 8:
            case 9: {
                StatUtil.reportKbDigitOpen(localeString);
                break;
            }
            case 5:
            case 6: {
                StatUtil.reportKbSymbolOpen(localeString);
                break;
            }
            default: {
                StatUtil.reportKbAlphabetOpen(localeString);
                break;
            }
        }
    }

    /**
     * Returns false and changes nothing when a theme context exists and the theme equals the
     * stored one. Otherwise it stores the theme, wraps the context with the theme's style resource
     * and calls KeyboardSet.reset(). The true result lets updateKeyboardTheme decide to rebuild
     * the input view.
     */
    private boolean updateThemeContext(Context context, KeyboardTheme keyboardTheme) {
        if (themeContext != null && keyboardTheme.equals(this.keyboardTheme))
            return false;
        this.keyboardTheme = keyboardTheme;
        themeContext = new ContextThemeWrapper(context, keyboardTheme.styleResId);
        KeyboardSet.reset();
        return true;
    }

    /**
     * Sizes the keyboard function container to the current height of keyboardContainer, so a panel
     * that replaces the keys takes exactly their space. Before the first layout pass that height
     * is 0.
     */
    void adjustKeyboardFunctionHeight() {
        final ViewGroup.LayoutParams layoutParams = keyboardFunctionContainer.getLayoutParams();
        layoutParams.height = keyboardContainer.getHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        keyboardFunctionContainer.setLayoutParams(layoutParams);
    }

    /**
     * Gives the full function container the height of keyboardLayout2 minus any visible ad slot.
     * For example, a 900 pixel layout with a visible 120 pixel top ad and a hidden bottom ad
     * yields 780. Both ad containers must already have been found, as onCreateInputView does.
     */
    void adjustFullFunctionHeight() {
        final ViewGroup.LayoutParams layoutParams = fullFunctionContainer.getLayoutParams();
        int topAdH = (topAdContainer.getVisibility() == View.VISIBLE) ? topAdContainer.getHeight() : 0;
        int bottomAdH = (bottomAdContainer.getVisibility() == View.VISIBLE) ? bottomAdContainer.getHeight() : 0;
        layoutParams.height = keyboardLayout2.getHeight() - topAdH - bottomAdH;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fullFunctionContainer.setLayoutParams(layoutParams);
    }

    /**
     * Detaches the top window first, then lets the fragment release its view, then clears both
     * references. With nothing shown, every step is skipped.
     */
    public void removeTopFragment() {
        removeWindowView(topContainerView);
        if (topContainerFragment != null) {
            topContainerFragment.onDestroyView();
            topContainerFragment = null;
        }
        topContainerView = null;
    }

    /**
     * These methods forward key and shift events to the TouchEventHandler, which was given this
     * object as its PanelActionListener.
     */
    public void resetToLetters(int autoCaps, int recapitalize) {
        touchEventHandler.resetToLetters(autoCaps, recapitalize);
    }

    @Override
    public void requestShiftUpdate(int autoCaps, int recapitalize) {
        touchEventHandler.updateShiftState(autoCaps, recapitalize);
    }

    public void onPressKey(int code, boolean singlePointer, int autoCaps, int recapitalize) {
        touchEventHandler.onPressKey(code, singlePointer, autoCaps, recapitalize);
    }

    public void onCodeInput(int code, int autoCaps, int recapitalize) {
        touchEventHandler.onCodeInput(code, autoCaps, recapitalize);
    }

    /**
     * Steps back one entry in the UI status history. With fewer than two entries nothing changes.
     */
    public void handleBack() {
        popUiStatus();
    }

    /**
     * Returns true when the back press was consumed, either because AdManager3 dismissed tracked
     * popups or because a top fragment was removed. Ad popups take priority, so a single press
     * closes them without touching the top fragment. False means neither was present.
     */
    public boolean handleBackPress() {
        if (!AdManager3.getInstance().dismissTrackedPopupsNow()) {
            if (hasTopFragment()) {
                removeTopFragment();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false until onCreateInputView has created the keyboard view.
     */
    @Override
    public boolean isInDoubleTapShiftTimeout() {
        MainKeyboardView mainKeyboardView = getMainKeyboardView();
        return mainKeyboardView != null && mainKeyboardView.isInDoubleTapShiftTimeout();
    }

    @Override
    public void showClipboardPanel() {
        UiStatus.Builder builder = getCurrentUiStatus().toBuilder();
        builder.setMenuToolbarVisibility(View.INVISIBLE);
        builder.setEditTextToolbarVisibility(View.VISIBLE);
        setUiStatus(builder.build(), false);
        showAlphaKeyboard();
    }

    /**
     * A second press returns to the base status. The voice tool panel also counts as open, so this
     * call closes it too. applyUiStatus removes the fragment once its container turns non-visible.
     * Opening first shows the keyboard function container over the hidden keys, then creates the
     * fragment inside it.
     */
    @Override
    public void toggleNotesFragment() {
        ResourceCleaner.stopSelecting();
        if (isKeyboardFunctionFragment(NotesFragment.class) ||
                isKeyboardFunctionFragment(VoiceToolKeyboardFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideFullFunctionLayer();
            replaceKeyboardFunctionFragment(NotesFragment.class);
        }
    }

    /**
     * The top fragment lives in its own window, so closing it needs removeTopFragment rather than
     * a status change. Opening it also returns the keyboard to the base status.
     */
    @Override
    public void toggleAdjustKeyboardHeightFragment() {
        if (isTopFragment(AdjustKeyboardHeightFragment.class)) {
            removeTopFragment();
        } else {
            replaceTopFragment(AdjustKeyboardHeightFragment.class);
            restoreCurrentUiStatus();
        }
    }

    /**
     * 语音设置界面
     */
    @Override
    public void toggleVoiceToolFragment() {
        // Same toggle as the notes panel, but it matches only the voice tool itself.
        if (isKeyboardFunctionFragment(VoiceToolKeyboardFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideFullFunctionLayer();
            replaceKeyboardFunctionFragment(VoiceToolKeyboardFragment.class);
        }
    }

    /**
     * Full function panels follow the same toggle pattern. Here hideKeyboardFunctionLayer hides
     * the main keys and menu toolbar and shows the full function container before the fragment is
     * created.
     */
    @Override
    public void toggleKeyboardModeFragment() {
        if (isFullFunctionFragment(KeyboardModeFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideKeyboardFunctionLayer();
            replaceFullFunctionFragment(KeyboardModeFragment.class);
        }
    }

    /**
     * 粘贴面板
     */
    @Override
    public void toggleClipboardFragment() {
        if (isKeyboardFunctionFragment(ClipboardFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideFullFunctionLayer();
            replaceKeyboardFunctionFragment(ClipboardFragment.class);
        }
    }

    @Override
    public void toggleGifViewFragment() {
        if (isFullFunctionFragment(GifViewKeyboardFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideKeyboardFunctionLayer();
            replaceFullFunctionFragment(GifViewKeyboardFragment.class);
        }
    }

    @Override
    public void toggleEmotionImageFragment() {
        if (isFullFunctionFragment(EmotionImageKeyboardFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideKeyboardFunctionLayer();
            replaceFullFunctionFragment(EmotionImageKeyboardFragment.class);
        }
    }

    @Override
    public void toggleCustomEmotionFragment() {
        if (isFullFunctionFragment(CustomEmotionKeyboardFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideKeyboardFunctionLayer();
            replaceFullFunctionFragment(CustomEmotionKeyboardFragment.class);
        }
    }

    /**
     * Mirrors toggleNotesFragment for the menu panel, including treating an open voice tool as
     * open.
     */
    @Override
    public void toggleMenuFragment() {
        ResourceCleaner.stopSelecting();
        if (isKeyboardFunctionFragment(MenuFragment.class) ||
                isKeyboardFunctionFragment(VoiceToolKeyboardFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideFullFunctionLayer();
            replaceKeyboardFunctionFragment(MenuFragment.class);
        }
    }

    @Override
    public void toggleMenuSkinFragment() {
        if (isFullFunctionFragment(MenuSkinFragment.class)) {
            restoreCurrentUiStatus();
        } else {
            hideKeyboardFunctionLayer();
            replaceFullFunctionFragment(MenuSkinFragment.class);
        }
    }

    public void onReleaseKey(int code, boolean withSliding, int autoCaps, int recapitalize) {
        touchEventHandler.onReleaseKey(code, withSliding, autoCaps, recapitalize);
    }

    /**
     * Each show method fetches a keyboard by id from the KeyboardSet built in loadKeyboard and
     * passes it through applyKeyboard. loadKeyboard must have run, because keyboardSet is null
     * before it.
     */
    @Override
    public void showAlphaKeyboard() {
        applyKeyboard(keyboardSet.getKeyboardById(0));
    }

    @Override
    public void showShiftedKeyboard() {
        applyKeyboard(keyboardSet.getKeyboardById(1));

    }

    @Override
    public void showShiftedKeyboard(int shiftMode) {
        // The shift mode selects among shifted variants inside KeyboardSet instead of using a
        // fixed id.
        applyKeyboard(keyboardSet.getShiftedKeyboard(shiftMode));
    }

    @Override
    public void showSymbolsKeyboard() {
        applyKeyboard(keyboardSet.getKeyboardById(2));
    }

    @Override
    public void showMoreSymbolsKeyboard() {
        applyKeyboard(keyboardSet.getKeyboardById(3));
    }

    @Override
    public void showPhoneKeyboard() {
        applyKeyboard(keyboardSet.getKeyboardById(4));
    }

    @Override
    public void showNumpadKeyboard() {
        applyKeyboard(keyboardSet.getKeyboardById(5));
    }

    @Override
    public void showEmojiKeyboard() {
        applyKeyboard(keyboardSet.getKeyboardById(6));
    }

    public boolean hasSuggestionStrip() {
        return suggestionStrip != null;
    }

    /**
     * Reports false whenever the emoji palette is on screen, whatever the main view's own state.
     */
    public boolean isMainKeyboardShown() {
        return isEmojiPaletteShown()
                ? false
                : mainKeyboardView.isShowing();
    }

    public View getCurrentKeyboardView() {
        return isEmojiPaletteShown() ? emojiPalettesView : mainKeyboardView;
    }

    /**
     * Returns -1 before loadKeyboard has built a set.
     */
    public int getCurrentKeyboardId() {
        return (keyboardSet == null) ? -1 : keyboardSet.getKeyboardId();
    }

    /**
     * Returns the keyboard unchanged when merging is off in DeviceProfile, for modes 7 to 9, or
     * when the set has no keyboard for the needed id. Alphabetic modes 0 to 4 take keyboard 17 as
     * it is. Other modes take keyboard 18 after a modifier pass with EmotionUtil.getEmojiCodes().
     * For example, a mode 5 keyboard gets the modified keyboard 18 merged in, while a mode 1
     * keyboard gets keyboard 17.
     */
    Keyboard mergeEmojiKeyboard(Keyboard keyboard) {
        if (!DeviceProfile.getInstance().isEmojiMergeEnabled())
            return keyboard;

        if (keyboard.params.mode == 7
                || keyboard.params.mode == 8
                || keyboard.params.mode == 9)
            return keyboard;

        boolean isAphaBet =
                (keyboard.params.mode == 0
                        || keyboard.params.mode == 1
                        || keyboard.params.mode == 2
                        || keyboard.params.mode == 3
                        || keyboard.params.mode == 4) ? true : false;
        final Keyboard emoji = keyboardSet.getKeyboardById(isAphaBet ? 17 : 18);
        if (emoji == null) {
            return keyboard;
        }
        Keyboard newEmoji = emoji;
        if (!isAphaBet) {
            newEmoji = KeyboardModifier.modify(ime, new KeyboardModifierArgs(), emoji, EmotionUtil.getEmojiCodes()).build();
        }
        return KeyboardModifier.modify(ime, new KeyboardModifierArgs(), keyboard, newEmoji).build();
    }

    /**
     * Builds a fresh KeyboardSet for the editor from the theme context, the screen size, the
     * current settings, the config's layout id and the IME's keyboard flags. It then lets the
     * touch handler choose the starting keyboard. themeContext must already exist, so
     * onCreateInputView has to run first. A KeyboardLoadException is logged with the failing id,
     * and keyboardState.init is skipped in that case.
     */
    public void loadKeyboard(final EditorInfo editorInfo, DictionaryConfig originalConfig,
                             int autoCaps, int recapitalize) {
        log.info("loadKeyboard:" + DebugUtils.toDebugString(inputSettings.getCurrentSettings()));

        final KeyboardSet.KeyboardSetBuilder builder =
                new KeyboardSet.KeyboardSetBuilder(themeContext, editorInfo);
        final Resources res = themeContext.getResources();
        builder.setDisplaySize(DisplayUtils.getScreenWidth(res), DisplayUtils.getScreenHeight(res));
        builder.setSettings(inputSettings.getCurrentSettings());
        builder.setLayoutId(originalConfig.layoutId);
        builder.setKeyboardFlags(ime.getKeyboardFlags());
        keyboardSet = builder.build();

        try {
            touchEventHandler.onLoadKeyboard(autoCaps, recapitalize);
            keyboardState.init(inputSettings.getSettingsPrefs(), themeContext);
        } catch (KeyboardSet.KeyboardLoadException r) {
            log.warn("loading keyboard failed: " + r.mKeyboardId, r.getCause());
        }
    }

    /**
     * Does nothing until a keyboard has been applied at least once.
     */
    public void refreshKeyboard() {
        if (currentKeyboard != null) {
            // taken anew from the set, which rebuilds it when a setting it reads changed (number row)
            applyKeyboard(keyboardSet.getKeyboardById(keyboardSet.getKeyboardId()));
        }
    }

    /**
     * AdManager3 is told the keyboard was hidden first. After markNeedsReset only the top fragment
     * is removed; otherwise the base status is restored, which also closes open function panels.
     * The flag is cleared either way, so a reset happens once per mark.
     */
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        log.info("onStartInputView editorInfo:" + EditorInfoUtils.describe(editorInfo) + " restarting:" + restarting);
        AdManager3.getInstance().onKeyboardHidden(inputView, restarting);
        if (needsReset) {
            removeTopFragment();
        } else {
            restoreCurrentUiStatus();
        }
        needsReset = false;
        emojiPalettesView.onStartInputView(editorInfo, restarting);
    }

    public void markNeedsReset() {
        needsReset = true;
    }

    /**
     * suggestionStrip is dereferenced directly, so onCreateInputView must have run.
     */
    public void onFinishInputView(boolean finishingInput) {
        log.info("onFinishInputView:" + finishingInput);
        suggestionStrip.onFinishInput();
        AdManager3.getInstance().onKeyboardChanged(inputView, finishingInput);
    }

    /**
     * The end of a sliding input is ignored while the emoji palette is visible.
     */
    public void onFinishSlidingInput(int autoCaps, int recapitalize) {
        if (emojiPalettesView.getVisibility() != View.VISIBLE) {
            touchEventHandler.onFinishSlidingInput(autoCaps, recapitalize);
        }
    }

    /**
     * Only saves the touch handler's state when there is something to save, either a keyboard or
     * the emoji palette.
     */
    public void saveState() {
        if (getCurrentKeyboard() != null || isEmojiPaletteShown()) {
            touchEventHandler.saveState();
        }
    }

    /**
     * Order matters. The base status is restored before the keyboard view is released, so any
     * visible function panel is closed through applyUiStatus. The top window is removed while
     * inputView can still supply the window manager.
     */
    public void destroy() {
        Glide.get(ime).clearMemory();
        ResourceCleaner.stopSelecting();
        restoreCurrentUiStatus();
        if (mainKeyboardView != null) {
            mainKeyboardView.release();
        }
        removeTopFragment();
        AdManager3.getInstance().onDestroy();
        PathUtils.clearCache();
    }

    /**
     * Runs each time the keyboard is shown. It notifies ads, may show a guide, handles daily
     * notifications and statistics, and finally recomputes both ad slots. The guide's click sends
     * key code -21 only while the input view is shown.
     */
    public void refreshOnShow() {
        AdManager3.getInstance().onKeyboardShown(inputView);
        GuideMgr.getInstance().maybeShowGuide(inputView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ime != null && ime.isInputViewShown())
                    ime.sendKey(-21, -1, -1, false);
            }
        });

        PushNotificationManager.getInstance().handleDailyOpen(menuToolbar);
        PushManager2.getInstance().showScoreNotification();

        // 使用语言统计
        String langCode = LanguageManager.getInstance().getCurrentSubtype().getLocale();
        // A language use is reported once. The use_language flag is cleared the first time the
        // current locale's language code equals the stored download id. The report goes to the
        // recommended path when a note source was saved, and otherwise to the new-language path.
        String downloadLangCode = SharedPrefs.getString2("download_lang_id");
        String source = SharedPrefs.getString2("note_source");
        if (SharedPrefs.getBoolean2("use_language")
                && StringUtils2.getLanguageCode(langCode).equals(downloadLangCode)) {
            SharedPrefs.putBoolean("use_language", false);
            if (StringUtils2.isEmpty(source)) {
                StatUtil.FeatureStats.reportNewLangUse(downloadLangCode);
            } else {
                StatUtil.FeatureStats.reportRecommendLangUse(source, downloadLangCode);
            }
        }

        // The rate prompt visibility is refreshed only when no update popup is due.
        if (menuToolbar != null) {
            if (!UpdateMgr.getInstance().isPopupDue()) {
                menuToolbar.updateRateUsVisibility();
            }
        }

        SkinManager.getInstance().refreshPushSkin();

        // A paused emotion state reopens the emotion image panel 10 ms later through handler,
        // after the rest of this method has finished.
        if (EmotionManager.getInstance().isPausedState()) {
            EmotionManager.getInstance().setPaused(false);
            handler.sendEmptyMessageDelayed(0, 10L);
        }


        if (UpdateMgr.getInstance().isPopupDue()) {
            DailyDataManager.getInstance().loadPendingNames();
            ErrorReporter.send(MainApp.getInstance(), handler, null, "emoji.input.freekeyboard.INIT_WORDS");
        }
        updateTopAd();
        updateBottomAd();
    }

    /**
     * Every message it receives, whatever its what value, toggles the emotion image panel. The
     * no-argument Handler constructor binds it to the looper of the thread that constructs the
     * singleton.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            toggleEmotionImageFragment();
        }
    };


    /**
     * This method and the next two do nothing before onCreateInputView has created the keyboard
     * view.
     */
    public void resetMainKeyboard() {
        if (mainKeyboardView != null) {
            mainKeyboardView.resetKeys();
        }
    }

    public void refreshMainKeyboardSettings() {
        if (mainKeyboardView != null) {
            mainKeyboardView.setGestureInputEnabled(inputSettings.isGestureInputEnabled());
        }
    }

    /**
     * Clears pressed keys and any key preview, then returns to the base status.
     */
    public void refreshMainKeyboard(boolean invalidatePending) {
        if (mainKeyboardView != null) {
            mainKeyboardView.clearKeys();
            mainKeyboardView.clearPreview();
        }
        restoreCurrentUiStatus();
    }

    /**
     * Removes any fragment first: if the container is already visible, applyUiStatus sees no
     * visibility change and would not clear it. The pushed status starts from the top of history,
     * hides the main keys and shows the container. It replaces the history, so popUiStatus has
     * nothing to go back to. The container is sized to the keys before the callback fills it.
     */
    public void showKeyboardFunctionPanel(final PanelCallback callback) {
        removeKeyboardFunctionFragment();
        setUiStatus(getTopUiStatus().toBuilder()
                .setMainKeyboardViewVisibility(View.INVISIBLE)
                .setKeyboardFunctionContainerVisibility(View.VISIBLE).build(), true);
        adjustKeyboardFunctionHeight();
        callback.show(keyboardFunctionContainer);
    }

    /**
     * Pushes the top status with the clipboard toolbar visible and the menu toolbar gone. Earlier
     * entries are kept, so popUiStatus can undo it. It needs a non-empty history, which
     * initUiStatus provides.
     */
    public void showDefaultView() {
        setUiStatus(getTopUiStatus().toBuilder()
                .setClipboardToolbarVisibility(View.VISIBLE)
                .setMenuToolbarVisibility(View.GONE)
                .build(), false);
    }

    public View getTopAdContainer() {
        return topAdContainer;
    }

    public View getBottomAdContainer() {
        return bottomAdContainer;
    }

    @Override
    public void showTopPanel() {
        UiStatus.Builder builder = getCurrentUiStatus().toBuilder();
        builder.setMainKeyboardFrameVisibility(View.GONE);
        builder.setEmojiPalettesViewVisibility(View.VISIBLE);
        setUiStatus(builder.build(), false);
    }

    @Override
    public void onSettingsChanged(DictionaryConfig config) {
        restoreCurrentUiStatus();
        SkinManager.getInstance().refreshPushSkin();
    }

    public Keyboard getCurrentKeyboard() {
        return (mainKeyboardView != null) ? mainKeyboardView.getKeyboard() : null;
    }

    /**
     * Translates keyboard modes to a different numbering: 1 stays 1, 2 becomes 5, and 3 and 4
     * become 3. Mode 0, modes 5 and above, or no keyboard, all give 0. For example, a keyboard in
     * mode 4 reports 3.
     */
    public int getKeyboardMode() {
        int mode = 0;
        final Keyboard currentKeyboard = getCurrentKeyboard();
        if (currentKeyboard != null) {
            switch (currentKeyboard.params.mode) {
                case 1: {
                    mode = 1;
                    break;
                }
                case 2: {
                    mode = 5;
                    break;
                }
                case 3:
                case 4: {
                    mode = 3;
                    break;
                }
                default:
                    break;
            }
        }
        return mode;
    }

    /**
     * isShown also requires every ancestor to be visible, so a palette inside a hidden parent
     * reports false.
     */
    public boolean isEmojiPaletteShown() {
        return emojiPalettesView != null && emojiPalettesView.isShown();
    }

    /**
     * Because isShown checks ancestors, a hidden main keyboard frame makes this false even when
     * the container itself is VISIBLE. It needs onCreateInputView to have run.
     */
    public boolean isKeyboardFunctionShown() {
        return keyboardFunctionContainer.isShown();
    }

    public boolean isTextKeyboard(Keyboard keyboard) {
        if (keyboard == null)
            return false;
        int mode = keyboard.params.mode;
        return mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4 || mode == 5 || mode == 6;
    }

    public boolean isAlphabeticKeyboard(Keyboard keyboard) {
        if (keyboard == null)
            return false;
        int mode = keyboard.params.mode;
        return mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4;
    }

    @Override
    public void startDoubleTapShiftTimer() {
        MainKeyboardView mainKeyboardView = getMainKeyboardView();
        if (mainKeyboardView != null) {
            mainKeyboardView.startDoubleTapShiftTimer();
        }
    }

    @Override
    public void cancelDoubleTapShiftTimer() {
        MainKeyboardView mainKeyboardView = getMainKeyboardView();
        if (mainKeyboardView != null) {
            mainKeyboardView.cancelDoubleTapShiftTimer();
        }
    }

    /**
     * Returns true only when the visibility really changed; applyUiStatus uses this to decide
     * whether to remove a panel's fragment. Views implementing LifecycleComponent are started on
     * VISIBLE and stopped on both INVISIBLE and GONE. Because equal values return early, each
     * transition fires once. Null views are ignored.
     */
    boolean changeVisibility(View view, int visibility) {
        if (view == null)
            return false;
        final int oldViewVisibility = view.getVisibility();
        if (oldViewVisibility == visibility)
            return false;
        log.debug("changeVisibility " + view.getClass().getSimpleName() + " change from:"
                + UiStatus.visibilityToString(oldViewVisibility)
                + " to:" + UiStatus.visibilityToString(visibility));
        view.setVisibility(visibility);
        if (view instanceof LifecycleComponent) {
            LifecycleComponent lc = (LifecycleComponent) view;
            if (visibility == View.VISIBLE) {
                lc.onComponentStart();
            } else {
                lc.onComponentStop();
            }
        }
        return true;
    }

    /**
     * The first non-null status becomes the base for the rest of the singleton's life. Later
     * calls, such as after a theme rebuild, keep that base and only reset the history to the new
     * status.
     */
    void initUiStatus(UiStatus status) {
        if (status == null)
            return;
        if (currentUiStatus == null) {
            currentUiStatus = status;
            if (log.isDebugEnabled())
                log.debug("initUIStatus:" + currentUiStatus);
        }
        uiStatusHistory.clear();
        uiStatusHistory.add(status);
    }

    /**
     * Applies the base status again and collapses the history to it, so popUiStatus afterwards has
     * nothing to undo.
     */
    void restoreCurrentUiStatus() {
        setUiStatus(getCurrentUiStatus(), true);
    }

    /**
     * setUiStatus and popUiStatus never advance currentUiStatus. It stays the base, while the last
     * history entry is what is on screen.
     */
    UiStatus getCurrentUiStatus() {
        return currentUiStatus;
    }

    /**
     * Starts from the base status, not from the top of history. It hides the main keys, shows the
     * keyboard function container and keeps the history. The full function container takes its
     * base visibility, so applyUiStatus closes an open full function panel when the base has that
     * container non-visible.
     */
    void hideFullFunctionLayer() {
        UiStatus.Builder builder = getCurrentUiStatus().toBuilder();
        builder.setMainKeyboardViewVisibility(View.INVISIBLE);
        builder.setKeyboardFunctionContainerVisibility(View.VISIBLE);
        setUiStatus(builder.build(), false);
    }

    /**
     * Counterpart for full function panels: it hides the main keys and menu toolbar and shows the
     * full function container, while the keyboard function container reverts to its base
     * visibility. It does nothing before initUiStatus has set a base.
     */
    void hideKeyboardFunctionLayer() {
        final UiStatus curStatus = getCurrentUiStatus();
        if (curStatus != null) {
            UiStatus.Builder builder = curStatus.toBuilder();
            builder.setMainKeyboardViewVisibility(View.INVISIBLE);
            builder.setFullFunctionContainerVisibility(View.VISIBLE);
            builder.setMenuToolbarVisibility(View.INVISIBLE);
            setUiStatus(builder.build(), false);
        }
    }

    /**
     * Snapshots the ten views' visibilities in UiStatus constructor order, where keyboardContainer
     * comes before mainKeyboardView. Every view must already be found, which is why it is called
     * at the end of onCreateInputView.
     */
    UiStatus createUiStatus() {
        return new UiStatus(mainKeyboardFrame.getVisibility(),
                topToolbar.getVisibility(),
                menuToolbar.getVisibility(),
                clipboardToolbar.getVisibility(),
                editTextToolbar.getVisibility(),
                keyboardFunctionContainer.getVisibility(),
                fullFunctionContainer.getVisibility(),
                keyboardContainer.getVisibility(),
                mainKeyboardView.getVisibility(),
                emojiPalettesView.getVisibility()
        );
    }

    /* package */ void applyUiStatus(UiStatus status) {
        // Applies each visibility in a fixed order: frame and toolbars first, then containers,
        // then keyboard views. A function container whose visibility changes to anything but
        // VISIBLE loses its fragment. A container whose visibility stays the same keeps its
        // fragment, even while hidden. A null status is ignored.
        if (status == null) {
            return;
        }
        changeVisibility(mainKeyboardFrame, status.mainKeyboardFrameVisibility);
        changeVisibility(topToolbar, status.topToolbarContainerVisibility);
        changeVisibility(menuToolbar, status.menuToolbarVisibility);
        changeVisibility(clipboardToolbar, status.clipboardToolbarVisibility);
        changeVisibility(editTextToolbar, status.editTextToolbarVisibility);
        if (changeVisibility(keyboardFunctionContainer, status.keyboardFunctionContainerVisibility)) {
            if (status.keyboardFunctionContainerVisibility != View.VISIBLE)
                removeKeyboardFunctionFragment();
        }
        if (changeVisibility(fullFunctionContainer, status.fullFunctionContainerVisibility)) {
            if (status.fullFunctionContainerVisibility != View.VISIBLE)
                removeFullFunctionFragment();
        }
        changeVisibility(keyboardContainer, status.keyboardContainerVisibility);
        changeVisibility(mainKeyboardView, status.mainKeyboardViewVisibility);
        changeVisibility(emojiPalettesView, status.emojiPalettesViewVisibility);
    }

    /**
     * With replaceLast the whole history is cleared, not just the last entry, leaving only the new
     * status; otherwise the status is appended. For example, history [A, B] becomes [C] with
     * replaceLast and [A, B, C] without it.
     */
    void setUiStatus(UiStatus status, boolean replaceLast) {
        if (replaceLast) {
            uiStatusHistory.clear();
        }
        uiStatusHistory.add(status);
        applyUiStatus(status);
    }

    /**
     * Applies the second-to-last entry and drops the last one. For example, [A, B, C] applies B
     * and leaves [A, B]. With a single entry nothing happens, and the base status is left
     * unchanged.
     */
    void popUiStatus() {
        if (uiStatusHistory.size() < 2) {
            return;
        }
        UiStatus previousUIStatus = uiStatusHistory.get(uiStatusHistory.size() - 2);
        uiStatusHistory.remove(uiStatusHistory.size() - 1);
        applyUiStatus(previousUIStatus);
    }

    /**
     * Returns null only when history is empty, which can happen only before the first
     * initUiStatus, because every clear is followed by an add.
     */
    UiStatus getTopUiStatus() {
        return (uiStatusHistory.size() <= 0) ? null : uiStatusHistory.get(uiStatusHistory.size() - 1);
    }

    /**
     * Matches the exact class, so an instance of a subclass does not count; the two isXxxFragment
     * checks below match the same way.
     */
    boolean isTopFragment(Class<? extends ImeFragmentBase> fragmentClass) {
        return topContainerFragment != null && topContainerFragment.getClass() == fragmentClass;
    }

    /**
     * Adds the view as a full-screen translucent panel window attached to the input view's window
     * token. FLAG_NOT_FOCUSABLE keeps the window from taking key focus, and FLAG_LAYOUT_NO_LIMITS
     * lets it extend past the screen bounds. The token comes from inputView, so the input view
     * must be attached to a window. Any exception from addView is dropped.
     */
    void addWindowView(View view) {
        if (view == null)
            return;
        try {
            WindowManager wm = (WindowManager) inputView.getContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.gravity = Gravity.START | Gravity.TOP;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            windowParams.token = inputView.getWindowToken();
            windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
            wm.addView(view, windowParams);
        } catch (Exception e) {

        }
    }

    /**
     * Exceptions from removeView, such as for a view that was never added, are dropped.
     */
    void removeWindowView(View view) {
        if (view != null) {
            try {
                WindowManager wm = (WindowManager) inputView.getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(view);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A request for the class already on top is ignored. Otherwise the old window and fragment are
     * torn down. A new instance is then made by reflection, so each fragment class needs an
     * accessible no-argument constructor. It is bound to the IME and this switcher, and its view
     * is added as a window. If no view is created or an exception occurs, the top slot stays empty
     * and any exception is logged.
     */
    void replaceTopFragment(Class<? extends ImeFragmentBase> fragmentClass) {
        if (topContainerFragment != null && topContainerFragment.getClass() == fragmentClass) {
            return;
        }
        removeWindowView(topContainerView);
        if (topContainerFragment != null) {
            topContainerFragment.onDestroyView();
            topContainerFragment = null;
        }
        topContainerView = null;
        try {
            ImeFragmentBase f = fragmentClass.newInstance();
            f.bind(ime, ime, ime, this, menuToolbar);
            Bundle args = new Bundle();
            View fragmentView = f.onCreateView(LayoutInflater.from(ime), inputView, args);
            if (fragmentView != null) {
                addWindowView(fragmentView);
                topContainerFragment = f;
                topContainerView = fragmentView;
            }
        } catch (Exception e) {
            log.warn("replaceTopContainerKeyboardFragment: ", e);
        }
    }

    /**
     * Same lifecycle as replaceTopFragment, but the fragment's view goes inside
     * keyboardFunctionContainer, which is first resized to the keys. The container's views are
     * removed before the old fragment's onDestroyView. Visibility is not touched here; the toggle
     * callers make the container visible first.
     */
    void replaceKeyboardFunctionFragment(Class<? extends ImeFragmentBase> fragmentClass) {
        if (keyboardFunctionFragment != null && keyboardFunctionFragment.getClass() == fragmentClass) {
            return;
        }
        keyboardFunctionContainer.removeAllViews();
        if (keyboardFunctionFragment != null) {
            keyboardFunctionFragment.onDestroyView();
            keyboardFunctionFragment = null;
        }

        adjustKeyboardFunctionHeight();
        try {
            ImeFragmentBase f = fragmentClass.newInstance();
            f.bind(ime, ime, ime, this, menuToolbar);
            Bundle args = new Bundle();
            View fragmentView = f.onCreateView(LayoutInflater.from(ime), keyboardFunctionContainer, args);
            if (fragmentView != null) {
                keyboardFunctionContainer.addView(fragmentView);
                keyboardFunctionFragment = f;
                log.info("replaceKeyboardFunctionContainerFragment: " + fragmentClass.getSimpleName());
            }
        } catch (Exception e) {
            log.warn("replaceKeyboardFunctionContainerFragment: ", e);
        }
    }

    /**
     * Like the keyboard function variant, but sized by adjustFullFunctionHeight, so both ad
     * containers must exist.
     */
    void replaceFullFunctionFragment(Class<? extends ImeFragmentBase> fragmentClass) {
        if (fullFunctionFragment != null && fullFunctionFragment.getClass() == fragmentClass) {
            return;
        }
        fullFunctionContainer.removeAllViews();
        if (fullFunctionFragment != null) {
            fullFunctionFragment.onDestroyView();
            fullFunctionFragment = null;
        }

        adjustFullFunctionHeight();
        try {
            ImeFragmentBase f = fragmentClass.newInstance();
            f.bind(ime, ime, ime, this, menuToolbar);
            Bundle args = new Bundle();
            View fragmentView = f.onCreateView(LayoutInflater.from(ime), fullFunctionContainer, args);
            if (fragmentView != null) {
                fullFunctionContainer.addView(fragmentView);
                fullFunctionFragment = f;
                log.info("replaceFullFunctionContainerFragment: " + fragmentClass.getSimpleName());
            }
        } catch (Exception e) {
            log.warn("replaceFullFunctionContainerFragment: ", e);
        }
    }

    public boolean isKeyboardFunctionFragment(Class<? extends ImeFragmentBase> fragmentClass) {
        return keyboardFunctionFragment != null && keyboardFunctionFragment.getClass() == fragmentClass;
    }

    public boolean isFullFunctionFragment(Class<? extends ImeFragmentBase> fragmentClass) {
        return fullFunctionFragment != null && fullFunctionFragment.getClass() == fragmentClass;
    }


    /**
     * Tests the view rather than the fragment. A fragment whose onCreateView returned null is
     * never recorded, so the two stay in step.
     */
    public boolean hasTopFragment() {
        return topContainerView != null;
    }

    /**
     * Tolerates nulls, so it can be called before onCreateInputView. It leaves the container's
     * visibility unchanged.
     */
    public void removeKeyboardFunctionFragment() {
        if (keyboardFunctionContainer != null) {
            keyboardFunctionContainer.removeAllViews();
        }
        if (keyboardFunctionFragment != null) {
            keyboardFunctionFragment.onDestroyView();
            keyboardFunctionFragment = null;
        }
    }

    public void removeFullFunctionFragment() {
        if (fullFunctionContainer != null) {
            fullFunctionContainer.removeAllViews();
        }
        if (fullFunctionFragment != null) {
            fullFunctionFragment.onDestroyView();
            fullFunctionFragment = null;
        }
    }

    /**
     * Uses the requested keyboard rather than the screen orientation: landscape means its
     * occupiedWidth equals the larger real screen side. For example, on a 1080 by 2340 screen a
     * keyboard 2340 wide is landscape and one 2000 wide is not. Without a keyboard the result is
     * false.
     */
    public boolean isLandscape() {
        boolean isLandscape = false;
        if (currentKeyboard != null) {
            int deviceHeight = Math.max(ViewUtil.getRealScreenHeight(), ViewUtil.getRealScreenWidth());
            isLandscape = currentKeyboard.occupiedWidth == deviceHeight;
            log.debug("isLandscape isLandscape:" + isLandscape + " mOccupiedWidth:" + currentKeyboard.occupiedWidth + " deviceHeight:" + deviceHeight);
        }

        return isLandscape;
    }

    /**
     * Rebuilds and installs a new input view only when the theme actually changed and a view
     * already exists. The rebuild reuses the acceleration flag from setUpIme.
     */
    public void updateKeyboardTheme() {
        log.debug("updateKeyboardTheme");
        final boolean themeUpdated = updateThemeContext(ime, KeyboardTheme.fromPrefs(prefs));
        if (themeUpdated && mainKeyboardView != null) {
            ime.setInputView(onCreateInputView(hardwareAccelerated));
        }
    }

    /**
     * Inflates a new view tree with the theme context and wires every child. Lookups go from outer
     * to inner containers, and mainKeyboardView is initialised before the toolbar and emoji
     * palette that receive it. Each call replaces every view field. initUiStatus runs last because
     * createUiStatus reads every view's visibility.
     */
    public View onCreateInputView(boolean isHardwareAccelerated) {
        log.debug("onCreateInputView isHardwareAcceleratedDrawingEnabled:" + isHardwareAccelerated);
        updateThemeContext(ime, KeyboardTheme.fromPrefs(prefs));
        inputView = (InputView) LayoutInflater.from(themeContext).inflate(R.layout.db, null);

        inputViewContainer = inputView.findViewById(R.id.uy);
        keyboardAdjustView = inputView.findViewById(R.id.va);
        keyboardAdjustView.setCallbacks(ime, this);
        keyboardLayout2 = inputView.findViewById(R.id.uz);
        mainKeyboardFrame = keyboardLayout2.findViewById(R.id.v5);
        keyboardContainer = mainKeyboardFrame.findViewById(R.id.a78);
        topAdContainer = keyboardLayout2.findViewById(R.id.v1);
        bottomAdContainer = keyboardLayout2.findViewById(R.id.v8);
        topAdView = keyboardLayout2.findViewById(R.id.v_);
        bottomAdView = keyboardLayout2.findViewById(R.id.v9);
        mainKeyboardView = keyboardContainer.findViewById(R.id.a79);
        mainKeyboardView.setHardwareAcceleratedDrawingEnabled(isHardwareAccelerated);
        mainKeyboardView.init(ime);
        topToolbar = mainKeyboardFrame.findViewById(R.id.a73);
        topToolbar.setKeyboardView(mainKeyboardView);
        menuToolbar = topToolbar.findViewById(R.id.a74);
        menuToolbar.setKeyboardActionListener(ime);
        suggestionStrip = topToolbar.findViewById(R.id.a75);
        suggestionStrip.bindKeyboard(ime, inputView);
        clipboardToolbar = mainKeyboardFrame.findViewById(R.id.a76);
        clipboardToolbar.setMenuListener(new ClipboardToolbarView.MenuListener() {
            @Override
            public void onMenuClick() {
                handleMenuClick();
            }
        });
        editTextToolbar = topToolbar.findViewById(R.id.tu);
        editTextToolbar.init(ime);
        keyboardFunctionContainer = mainKeyboardFrame.findViewById(R.id.a77);
        emojiPalettesView = keyboardLayout2.findViewById(R.id.v6);
        emojiPalettesView.setHardwareAcceleratedDrawingEnabled(isHardwareAccelerated);
        emojiPalettesView.init(ime, ime, this, keyboardContainer, mainKeyboardView);
        fullFunctionContainer = keyboardLayout2.findViewById(R.id.v7);
        initUiStatus(createUiStatus());
        return inputView;
    }

    /**
     * Acts only when the clipboard panel is open: it clears the panel's selection, then steps back
     * one status.
     */
    private void handleMenuClick() {
        if (keyboardFunctionFragment instanceof ClipboardFragment) {
            ClipboardFragment cf = (ClipboardFragment) keyboardFunctionFragment;
            cf.resetSelection();
            handleBack();
        }
    }

    public ViewGroup getInputViewContainer() {
        return inputViewContainer;
    }

    public ViewGroup getKeyboardContainer() {
        return keyboardContainer;
    }

    /** A number row can be added only to the alphabetic layouts (the menu's number-row switch). */
    public boolean isNumberRowAvailable() {
        return isAlphabeticKeyboard(currentKeyboard);
    }

    public InputView getInputView() {
        return inputView;
    }

    public SuggestionStripView getSuggestionStrip() {
        return suggestionStrip;
    }

    public MainKeyboardView getMainKeyboardView() {
        return mainKeyboardView;
    }

    public EditTextToolBarView getEditTextToolbar() {
        return editTextToolbar;
    }

    public MenuToolBarView getMenuToolbar() {
        return menuToolbar;
    }

    public TopToolBarView getTopToolbar() {
        return topToolbar;
    }


    /**
     * Immutable snapshot of ten view visibilities, applied as a whole by applyUiStatus. The
     * constructor takes keyboardContainer before mainKeyboardView, while the fields are declared
     * the other way round, so positional calls must follow the constructor.
     */
    public static class UiStatus {
        public final int mainKeyboardFrameVisibility;
        public final int topToolbarContainerVisibility;
        public final int menuToolbarVisibility;
        public final int clipboardToolbarVisibility;
        public final int editTextToolbarVisibility;
        public final int keyboardFunctionContainerVisibility;
        public final int fullFunctionContainerVisibility;
        public final int mainKeyboardViewVisibility;
        public final int keyboardContainerVisibility;
        public final int emojiPalettesViewVisibility;

        public UiStatus(int mainKeyboardFrameVisibility, int topToolbarContainerVisibility,
                        int menuToolbarVisibility, int clipboardToolbarVisibility,
                        int editTextToolbarVisibility,
                        int keyboardFunctionContainerVisibility,
                        int fullFunctionContainerVisibility,
                        int keyboardContainerVisibility,
                        int mainKeyboardViewVisibility,
                        int emojiPalettesViewVisibility) {
            this.mainKeyboardFrameVisibility = mainKeyboardFrameVisibility;
            this.topToolbarContainerVisibility = topToolbarContainerVisibility;
            this.menuToolbarVisibility = menuToolbarVisibility;
            this.clipboardToolbarVisibility = clipboardToolbarVisibility;
            this.editTextToolbarVisibility = editTextToolbarVisibility;
            this.keyboardFunctionContainerVisibility = keyboardFunctionContainerVisibility;
            this.fullFunctionContainerVisibility = fullFunctionContainerVisibility;
            this.mainKeyboardViewVisibility = mainKeyboardViewVisibility;
            this.keyboardContainerVisibility = keyboardContainerVisibility;
            this.emojiPalettesViewVisibility = emojiPalettesViewVisibility;
        }

        /**
         * A new Builder starts with every view GONE, while toBuilder copies an existing status.
         * There are no setters for the top toolbar or keyboard container, so those keep the copied
         * value.
         */
        public static class Builder {
            private int mainKeyboardFrameVisibility = View.GONE;
            private int topToolbarContainerVisibility = View.GONE;
            private int menuToolbarVisibility = View.GONE;
            private int clipboardToolbarVisibility = View.GONE;
            private int editTextToolbarVisibility = View.GONE;
            private int keyboardFunctionContainerVisibility = View.GONE;
            private int fullFunctionContainerVisibility = View.GONE;
            private int mainKeyboardViewVisibility = View.GONE;
            private int keyboardContainerVisibility = View.GONE;
            private int emojiPalettesViewVisibility = View.GONE;

            public Builder() {
            }

            public Builder(UiStatus uiStatus) {
                mainKeyboardFrameVisibility = uiStatus.mainKeyboardFrameVisibility;
                topToolbarContainerVisibility = uiStatus.topToolbarContainerVisibility;
                menuToolbarVisibility = uiStatus.menuToolbarVisibility;
                clipboardToolbarVisibility = uiStatus.clipboardToolbarVisibility;
                editTextToolbarVisibility = uiStatus.editTextToolbarVisibility;
                keyboardFunctionContainerVisibility = uiStatus.keyboardFunctionContainerVisibility;
                fullFunctionContainerVisibility = uiStatus.fullFunctionContainerVisibility;
                mainKeyboardViewVisibility = uiStatus.mainKeyboardViewVisibility;
                keyboardContainerVisibility = uiStatus.keyboardContainerVisibility;
                emojiPalettesViewVisibility = uiStatus.emojiPalettesViewVisibility;
            }

            public Builder setMainKeyboardFrameVisibility(int mainKeyboardFrameVisibility) {
                this.mainKeyboardFrameVisibility = mainKeyboardFrameVisibility;
                return this;
            }

            public Builder setMenuToolbarVisibility(int menuToolbarVisibility) {
                this.menuToolbarVisibility = menuToolbarVisibility;
                return this;
            }

            public Builder setClipboardToolbarVisibility(int clipboardToolbarVisibility) {
                this.clipboardToolbarVisibility = clipboardToolbarVisibility;
                return this;
            }

            public Builder setEditTextToolbarVisibility(int editTextToolbarVisibility) {
                this.editTextToolbarVisibility = editTextToolbarVisibility;
                return this;
            }

            public Builder setKeyboardFunctionContainerVisibility(int keyboardFunctionContainerVisibility) {
                this.keyboardFunctionContainerVisibility = keyboardFunctionContainerVisibility;
                return this;
            }

            public Builder setFullFunctionContainerVisibility(int fullFunctionContainerVisibility) {
                this.fullFunctionContainerVisibility = fullFunctionContainerVisibility;
                return this;
            }

            public Builder setMainKeyboardViewVisibility(int mainKeyboardViewVisibility) {
                this.mainKeyboardViewVisibility = mainKeyboardViewVisibility;
                return this;
            }

            public Builder setEmojiPalettesViewVisibility(int emojiPalettesViewVisibility) {
                this.emojiPalettesViewVisibility = emojiPalettesViewVisibility;
                return this;
            }

            public UiStatus build() {
                return new UiStatus(mainKeyboardFrameVisibility, topToolbarContainerVisibility,
                        menuToolbarVisibility, clipboardToolbarVisibility,
                        editTextToolbarVisibility,
                        keyboardFunctionContainerVisibility,
                        fullFunctionContainerVisibility,
                        keyboardContainerVisibility,
                        mainKeyboardViewVisibility,
                        emojiPalettesViewVisibility);
            }
        }

        /**
         * Values other than the three View constants are shown as UNKNOWN.
         */
        public static String visibilityToString(int visibility) {
            switch (visibility) {
                case View.GONE:
                    return "GONE";
                case View.INVISIBLE:
                    return "INVISIBLE";
                case View.VISIBLE:
                    return "VISIBLE";

            }
            return "UNKNOWN";
        }

        public Builder toBuilder() {
            return new Builder(this);
        }

        @Override
        public String toString() {
            return "UIStatus{" +
                    "mainKeyboardFrameVisibility=" + visibilityToString(mainKeyboardFrameVisibility) +
                    ", topToolbarContainerVisibility=" + visibilityToString(topToolbarContainerVisibility) +
                    ", menuToolbarVisibility=" + visibilityToString(menuToolbarVisibility) +
                    ", clipboardToolbarVisibility=" + visibilityToString(clipboardToolbarVisibility) +
                    ", editTextToolbarVisibility=" + visibilityToString(editTextToolbarVisibility) +
                    ", keyboardFunctionContainerVisibility=" + visibilityToString(keyboardFunctionContainerVisibility) +
                    ", fullFunctionContainerVisibility=" + visibilityToString(fullFunctionContainerVisibility) +
                    ", keyboardContainerVisibility=" + visibilityToString(keyboardContainerVisibility) +
                    ", mainKeyboardViewVisibility=" + visibilityToString(mainKeyboardViewVisibility) +
                    ", emojiPalettesViewVisibility=" + visibilityToString(emojiPalettesViewVisibility) +
                    '}';
        }
    }

    // The keyboard last requested for display, before any modification.
    Keyboard currentKeyboard;
    /**
     * Base status captured by the first initUiStatus. restoreCurrentUiStatus and both hide-layer
     * methods build from it.
     */
    UiStatus currentUiStatus;

    /**
     * Stack of applied statuses, with the last entry on screen. After initUiStatus it always holds
     * at least one entry.
     */
    final ArrayList<UiStatus> uiStatusHistory = new ArrayList<>();
    /**
     * Fragment shown in its own window above the keyboard; its view is held in topContainerView.
     */
    ImeFragmentBase topContainerFragment;
    /**
     * Fragment inside keyboardFunctionContainer. It is cleared when that container turns
     * non-visible through applyUiStatus.
     */
    ImeFragmentBase keyboardFunctionFragment;
    /**
     * Fragment inside fullFunctionContainer. It is cleared when that container turns non-visible
     * through applyUiStatus.
     */
    ImeFragmentBase fullFunctionFragment;
}
