/*
 * Runs the keyboard's top menu bar. It inflates a fixed layout and sends most button taps to one
 * click handler. Each tap becomes a negative key code for the KeyboardSettings listener, a stat
 * report, or an app or search launch. Button visibility, badges and skin colours are read from
 * singleton managers when the view is built, and again when setToolBarVisibility or a local
 * broadcast asks. Five receivers are registered on attach and removed on detach unless the bar is
 * frozen. A rotating search word list and a copy-paste hint with a 30-second timeout keep their
 * own state in fields.
 */
package com.fennotix.ui.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennotix.MainApp;
import com.fennotix.ui.activity.MainActivity;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;

import net.selvarel.AndroidUtils;
import net.selvarel.AnimationUtils;
import net.selvarel.ConfigUtil;
import net.selvarel.DailyDataManager;
import net.selvarel.EmotionManager;
import net.selvarel.FeedbackManager;
import net.selvarel.KeyboardSettings;
import net.selvarel.LanguageManager;
import net.selvarel.LifecycleComponent;
import net.selvarel.RatingDialog;
import net.selvarel.ResourceManager;
import net.selvarel.SearchManager;
import net.selvarel.SharedPrefs;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackage;
import net.selvarel.StatUtil;
import net.selvarel.UpdateMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements LifecycleComponent only to log start and stop; real refreshing comes from broadcasts
 * and from the host calling the public update methods.
 */
public class MenuToolBarView extends RelativeLayout
        implements View.OnClickListener, LifecycleComponent {

    final static Logger logger = LoggerFactory.getLogger("MenuToolBarView");
    /**
     * Receives the key events sent by button taps; it stays null until setKeyboardActionListener,
     * and the taps that send events use it without a null check.
     */
    private KeyboardSettings keyboardActionListener;

    private View topBackground;
    private View bottomBackground;
    private View stickerBackground;
    private View headerBackground;
    private View rootContainer;

    private View mainButton, settingsButton, menuItemOne, notesButton;
    private View optionView, themeButton, languageButton, shareButton, feedbackView, customEmotionIcon;
    private View helpButton, wallpaperButton, targetButton, searchButton, historyButton;
    private View extraButton;
    private SearchTextView searchText;

    private RelativeLayout rateUsLayout;

    /**
     * Entries added to SkinManager.recentPackages on a search tap: red before the search hint has
     * been dismissed, logo afterwards.
     */
    private final String redIconName = "red";
    private final String logoIconName = "logo";

    private BadgeView toolBadge;
    private BadgeView historyBadge;
    private View copyPasteIcon;
    private View copyPasteLayout;
    private View copyPasteHint;

    private View searchHint;
    /**
     * Bound to the looper of the thread that constructs the view, so the delayed hint-hiding task
     * in mCopyPasteReceiver runs on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Shared by initView and both copy-paste callbacks; each one re-applies the same 30-pixel side
     * margins, so the row layout is reset whenever the hint toggles.
     */
    private LinearLayout.LayoutParams copyPasteParams;

    /**
     * When true at attach or detach time, the broadcast receivers are neither registered nor
     * removed; it starts false.
     */
    private boolean frozen = false;

    public MenuToolBarView(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated into this view first because initView looks up its children by id;
     * the current skin is applied only after those views exist, then the notes button is set from
     * config.
     */
    public MenuToolBarView(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.d9, this);

        initView();

        if (!isFrozen()) {
            setTheme(SkinManager.getInstance().getCurrentSkin());
        }

        updateNotesIcon();
    }

    /**
     * Shows or hides the target button together with the group holding its badge, re-attaching the
     * badge when shown, then recomputes the sticker count so a newly shown badge is current.
     */
    private void refreshSettingsBadge() {
        if (ConfigUtil.isExpressionAllowed()) {
            toolBadge.setTargetView(targetButton);
            if (toolBadge.getParent() != null) {
                ((ViewGroup) toolBadge.getParent()).setVisibility(VISIBLE);
            }
            targetButton.setVisibility(VISIBLE);
        } else {
            if (toolBadge.getParent() != null) {
                ((ViewGroup) toolBadge.getParent()).setVisibility(GONE);
            }
            targetButton.setVisibility(GONE);
        }
        updateBadgeCount();
    }

    private void initView() {
        rootContainer = findViewById(R.id.ty);
        mainButton = findViewById(R.id.u4);
        headerBackground = findViewById(R.id.qj);

        settingsButton = findViewById(R.id.tz);
        notesButton = findViewById(R.id.ug);
        copyPasteIcon = findViewById(R.id.uj);
        topBackground = findViewById(R.id.u0);

        feedbackView = findViewById(R.id.u1);
        logger.debug("MenuToolBar initView");
        // The feedback view is shown only when SkinManager wants the push marker and UpdateMgr
        // says a skin push is due; updateVisibility re-checks the same pair later.
        if (SkinManager.getInstance().shouldShowPushRed() && UpdateMgr.getInstance().isSkinPushDue()) {
            feedbackView.setVisibility(VISIBLE);
        } else {
            feedbackView.setVisibility(GONE);
        }
        menuItemOne = findViewById(R.id.u5);
        optionView = findViewById(R.id.u6);
        themeButton = findViewById(R.id.u7);
        shareButton = findViewById(R.id.u8);
        helpButton = findViewById(R.id.u9);
        wallpaperButton = findViewById(R.id.u_);
        targetButton = findViewById(R.id.ua);
        bottomBackground = findViewById(R.id.ub);
        // Badges are created with the application context rather than the view's, get a 12-unit
        // background in the same colour, and are pinned to the top right of their target.
        toolBadge = new BadgeView(MainApp.getInstance());
        toolBadge.setBackground(12, getResources().getColor(R.color.hy));
        toolBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);

        historyBadge = new BadgeView(MainApp.getInstance());
        historyBadge.setTargetView(historyButton);
        historyBadge.setBackground(12, getResources().getColor(R.color.hy));
        historyBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);

        // Counts are filled in here so the badges are correct on first draw, before any broadcast
        // arrives.
        updateBadgeCount();
        updateHistoryBadge();
        languageButton = findViewById(R.id.uc);
        customEmotionIcon = findViewById(R.id.ud);
        searchButton = findViewById(R.id.uk);
        extraButton = findViewById(R.id.um);
        searchText = (SearchTextView) findViewById(R.id.uo);
        historyButton = findViewById(R.id.ue);
        stickerBackground = findViewById(R.id.uf);
        searchHint = findViewById(R.id.un);
        // The search hint starts visible and the rate-us entry hidden; hideSearchHint and
        // updateRateUsVisibility change them later.
        searchHint.setVisibility(View.VISIBLE);
        rateUsLayout = (RelativeLayout) findViewById(R.id.u3);
        rateUsLayout.setVisibility(GONE);

        copyPasteLayout = findViewById(R.id.uh);
        copyPasteHint = findViewById(R.id.ui);

        mainButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        menuItemOne.setOnClickListener(this);
        themeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        targetButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);

        // Initial word list for the search box; it may be null or empty until searchWordReceiver
        // loads the day's words, and the search tap handles both cases.
        searchWords = DailyDataManager.getInstance().getPendingNames();

        // Badges are attached to their buttons here only when a popup is due; otherwise
        // refreshSettingsBadge and refreshHistoryButton attach them later.
        if (UpdateMgr.getInstance().isPopupDue()) {
            toolBadge.setTargetView(targetButton);
            historyBadge.setTargetView(historyButton);

            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
        }

        historyButton.setVisibility(ConfigUtil.isHistoryButtonShown() ? VISIBLE : GONE);
        targetButton.setVisibility(ConfigUtil.isExpressionAllowed() ? VISIBLE : GONE);

        copyPasteParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        copyPasteParams.setMargins(30, 0, 30, 0);
        copyPasteLayout.setLayoutParams(copyPasteParams);
    }

    /**
     * Same pattern as refreshSettingsBadge for the history button, driven by
     * ConfigUtil.isHistoryButtonShown().
     */
    private void refreshHistoryButton() {

        boolean visible = ConfigUtil.isHistoryButtonShown();
        if (visible) {
            historyBadge.setTargetView(historyButton);
            if (historyBadge.getParent() != null) {
                ((ViewGroup) historyBadge.getParent()).setVisibility(VISIBLE);
            }
            historyButton.setVisibility(VISIBLE);

        } else {
            if (historyBadge.getParent() != null) {
                ((ViewGroup) historyBadge.getParent()).setVisibility(GONE);
            }
            historyButton.setVisibility(GONE);
        }

        // Recounted after toggling so a newly shown badge carries current skin counts.
        updateHistoryBadge();
    }

    /**
     * Number of words already shown from searchWords; the word on screen sits at searchWordIndex -
     * 1, which the search tap relies on.
     */
    private int searchWordIndex = 0;
    private ArrayList<String> searchWords;

    /**
     * Adds the init-words action to the given filter, or to a new one when null, and returns it so
     * calls can be chained; searchWordReceiver is registered with this filter.
     */
    public IntentFilter addInitWordsAction(IntentFilter filter) {
        if (filter == null) filter = new IntentFilter();
        filter.addAction("emoji.input.freekeyboard.INIT_WORDS");
        return filter;
    }

    public void showSearchHint() {
        if (searchHint != null) {
            searchHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The topBackground null check guards every view found in initView. Each area uses the skin's
     * own drawable when it has one. Otherwise it uses a bundled drawable from
     * loadReplacedBitmapDrawable with the skin's menuBarBtnColor. The separator colour and search
     * text colour come straight from the skin.
     */
    void applyTheme(SkinPackage skin) {
        if (topBackground != null) {
            topBackground.setBackgroundDrawable(
                    skin.keyboardBkSetting != null ? skin.keyboardBkSetting :
                            ResourceManager.getInstance().loadReplacedBitmapDrawable(
                                    R.drawable.amc, -1, skin.menuBarBtnColor));
            headerBackground.setBackgroundColor(skin.menuBarSeparatorColor);
            stickerBackground.setBackgroundDrawable(
                    skin.keyboardBkSkin != null ? skin.keyboardBkSkin :
                            ResourceManager.getInstance().loadReplacedBitmapDrawable(
                                    R.drawable.amd, -1, skin.menuBarBtnColor));
            wallpaperButton.setBackgroundDrawable(
                    skin.keyboardBkEmoji != null ? skin.keyboardBkEmoji :
                            ResourceManager.getInstance().loadReplacedBitmapDrawable(
                                    R.drawable.ama, -1, skin.menuBarBtnColor));
            bottomBackground.setBackgroundDrawable(
                    skin.keyboardBkSticker != null ? skin.keyboardBkSticker :
                            ResourceManager.getInstance().loadReplacedBitmapDrawable(
                                    R.drawable.ame, -1, skin.menuBarBtnColor));
            searchText.setTextColor(ResourceManager.extractRgb(skin.keyboardKeyTextColor));
            customEmotionIcon.setBackgroundDrawable(
                    skin.keyboardBkGif != null ? skin.keyboardBkGif :
                            ResourceManager.getInstance().loadReplacedBitmapDrawable(
                                    R.drawable.amb, -1, skin.menuBarBtnColor));
        }
    }

    /**
     * Shows the new sticker count only while EmotionManager reports new stickers and hides the
     * badge otherwise; does nothing before initView creates the badge.
     */
    public void updateBadgeCount() {
        if (toolBadge != null) {
            if (EmotionManager.getInstance().hasNewStickers()) {
                toolBadge.setBadgeCount(EmotionManager.getInstance().getNewStickerCount());
                toolBadge.setVisibility(View.VISIBLE);
            } else {
                toolBadge.setVisibility(View.GONE);
            }
        }
    }

    public KeyboardSettings getKeyboardActionListener() {
        return keyboardActionListener;
    }

    /**
     * Does nothing while this bar is not visible or before its views exist, so changes made while
     * hidden are picked up by the next call, for example from setToolBarVisibility.
     */
    public void updateVisibility() {
        if (getVisibility() == View.VISIBLE &&
                searchButton != null &&
                feedbackView != null) {
            logger.debug("MenuToolBar updateVisibility not null");
            if (UpdateMgr.getInstance().isPopupDue()) {
                searchButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
            }

            if (SkinManager.getInstance().shouldShowPushRed() &&
                    UpdateMgr.getInstance().isSkinPushDue()) {
                feedbackView.setVisibility(VISIBLE);
            } else {
                feedbackView.setVisibility(GONE);
            }
        }
    }


    /**
     * Re-applies the current skin whenever SkinManager broadcasts a skin change.
     */
    final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTheme(SkinManager.getInstance().getCurrentSkin());
        }
    };

    /**
     * On an external hot-change broadcast, rechecks the search and feedback views, reports a view
     * stat when the push marker is wanted, and refreshes the skin-count badge.
     */
    final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateVisibility();
            if (SkinManager.getInstance().shouldShowPushRed()) {
                StatUtil.reportKeyboardLogoRedView();
            }
            updateHistoryBadge();

        }
    };

    /**
     * Keeps the sticker badge count in step with emotion update broadcasts.
     */
    final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBadgeCount();
        }
    };

    final BroadcastReceiver searchWordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the day's words load after the tool bar is made, and each load is a new list
            searchWords = DailyDataManager.getInstance().getPendingNames();
            // Each broadcast advances one word and wraps. With words a, b, c the index goes 0 to 1
            // showing a, then 1 to 2 showing b, then 2 to 3 showing c. Next, 3 fails the bound, so
            // the index resets to 1 and a is shown again. An index left over from a longer list
            // also takes the reset branch.
            if (searchWords != null && !searchWords.isEmpty()) {
                if (searchWordIndex < searchWords.size()) {
                    searchText.setText(searchWords.get(searchWordIndex));
                    searchWordIndex++;
                } else {
                    searchWordIndex = 1;
                    searchText.setText(searchWords.get(searchWordIndex - 1));
                }
            }
        }
    };

    /**
     * Adds the copy-paste action to the given filter, or to a new one when null, and returns it;
     * mCopyPasteReceiver listens on it.
     */
    public IntentFilter addCopyPasteAction(IntentFilter filter) {
        if (filter == null) filter = new IntentFilter();
        filter.addAction("emoji.input.freekeyboard.COPY_PASTE");
        return filter;
    }

    /**
     * Persists search_update as true before hiding, which switches later search taps from adding
     * red to adding logo; nothing is stored if the hint view is missing.
     */
    public void hideSearchHint() {
        if (searchHint != null) {
            SharedPrefs.putBoolean("search_update", true);
            searchHint.setVisibility(android.view.View.GONE);
        }
    }

    public void setKeyboardActionListener(KeyboardSettings listener) {
        this.keyboardActionListener = listener;
    }

    /**
     * Null skins are ignored, so callers may pass SkinManager's current skin unchecked.
     */
    public void setTheme(SkinPackage skin) {
        if (skin != null) {
            applyTheme(skin);
        }
    }

    /**
     * When hidden, portrait uses GONE so the bar takes no space and landscape uses INVISIBLE so it
     * keeps its space; for example can=false, portrait=false gives INVISIBLE. Every config-driven
     * button and badge is refreshed afterwards.
     */
    public void setToolBarVisibility(boolean can, boolean portrait) {
        rootContainer.setVisibility(can ? VISIBLE :
                (portrait ? GONE : INVISIBLE));
        updateVisibility();
        refreshSettingsBadge();
        refreshHistoryButton();
    }

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * While a rating prompt is due, reports a view stat and shows the entry until it is tapped,
     * which sets common.click. Once no prompt is due the flag is cleared, so the entry can
     * reappear when a prompt next becomes due.
     */
    public void updateRateUsVisibility() {
        if (rateUsLayout != null) {
            if (UpdateMgr.getInstance().shouldPromptRating()) {
                StatUtil.reportKeyboardRateButtonView();
                boolean clicked = SharedPrefs.getBoolean2("common.click");
                rateUsLayout.setVisibility(!clicked ? VISIBLE : GONE);
            } else {
                SharedPrefs.putBoolean("common.click", false);
                rateUsLayout.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logger.debug("onAttachedToWindow");
        // Each receiver is paired with the filter for the broadcast it handles;
        // onDetachedFromWindow removes the same five.
        if (!isFrozen()) {
            AndroidUtils.registerLocalReceiverSafely(getContext(), themeReceiver,
                    SkinManager.addSkinChangedAction(null));
            AndroidUtils.registerLocalReceiverSafely(getContext(), updateReceiver,
                    SkinManager.addExternalHotChangeAction(null));
            AndroidUtils.registerLocalReceiverSafely(getContext(), badgeReceiver,
                    EmotionManager.addEmotionUpdateAction(null));

            AndroidUtils.registerLocalReceiverSafely(getContext(), mCopyPasteReceiver,
                    addCopyPasteAction(null));

            AndroidUtils.registerLocalReceiverSafely(getContext(), searchWordReceiver,
                    addInitWordsAction(null));
        }
    }

    @Override
    public void onClick(View view) {
        // Every tap except the help button plays feedback before being handled.
        if (view.getId() != R.id.u9) {
            FeedbackManager.getInstance().playFeedbackWithView(-1,
                    0, 0, null);
        }

        switch (view.getId()) {
            case R.id.tz:
                if (SkinManager.getInstance().shouldShowPushRed()) {
                    StatUtil.reportKeyboardLogoRedClick();
                }
                StatUtil.reportKeyboardLogoClick();
                // Each keyboard action is a negative code sent to keyboardActionListener, so these
                // cases need the listener to have been set.
                keyboardActionListener.sendKeyEvent(
                        -22, -1, -1, false);
                break;
            // Marks the entry as tapped but only makes it INVISIBLE, so it keeps its space until
            // updateRateUsVisibility hides it.
            case R.id.u3:
                StatUtil.reportKeyboardRateButtonClick();
                RatingDialog.maybeShow(MainApp.getInstance(), "keyboard_rate_us");
                SharedPrefs.putBoolean("common.click", true);
                rateUsLayout.setVisibility(INVISIBLE);
                break;
            case R.id.u5:
                keyboardActionListener.sendKeyEvent(
                        -17, -1, -1, false);
                break;
            case R.id.uc:
                StatUtil.reportGifClick(LanguageManager.getInstance().getCurrentSubtype().getLocale());
                keyboardActionListener.sendKeyEvent(
                        -29, -1, -1, false);
                break;
            case R.id.u7:
                keyboardActionListener.sendKeyEvent(
                        -16, -1, -1, false);
                break;
            case R.id.u9:
                StatUtil.reportSmileClick();
                keyboardActionListener.sendKeyEvent(
                        -11, -1, -1, false);
                break;
            case R.id.ua:
                StatUtil.reportKeyboardSticker();
                keyboardActionListener.sendKeyEvent(
                        -33, -1, -1, false);
                break;
            case R.id.ue:
                StatUtil.FeatureStats.reportHistoryOpen();
                MainActivity.start(MainApp.getInstance().getApplicationContext(), 0);
                break;
            case R.id.ug:
                // Reports enable when the hint was showing and disable otherwise; the hint ends
                // hidden either way before the notes key event is sent.
                if (copyPasteHint.getVisibility() == View.VISIBLE) {
                    StatUtil.FeatureStats.reportNotesEnable();
                    copyPasteHint.setVisibility(View.GONE);
                } else {
                    StatUtil.FeatureStats.reportNotesDisable();
                    copyPasteHint.setVisibility(View.GONE);
                }
                keyboardActionListener.sendKeyEvent(
                        -31, -1, -1, false);
                break;
            case R.id.uk:
                // Searches the word currently shown in the box, at searchWordIndex - 1 clamped to
                // 0; for example, after showing a then b the index is 2 and b is searched. With no
                // words the search gets an empty query.
                if (searchWords != null && searchWords.size() > 0) {
                    int index = searchWordIndex - 1 < 0 ? 0 : searchWordIndex - 1;
                    SearchManager.getInstance().goSearch(
                            MainApp.getInstance(), searchWords.get(index));
                } else {
                    SearchManager.getInstance().goSearch(
                            MainApp.getInstance(), "");
                }

                // search_update reads false until hideSearchHint stores true at the end of this
                // case, so red is recorded on taps before the hint is dismissed and logo after.
                if (!SharedPrefs.getBooleanOr("search_update", false)) {
                    SkinManager.getInstance().recentPackages.add(redIconName);
                } else {
                    SkinManager.getInstance().recentPackages.add(logoIconName);
                }

                StatUtil.FeatureStats.reportKeyboardSearchClick();
                hideSearchHint();
                break;
            default:
                break;
        }
    }

    @Override
    public void onComponentStart() {
        logger.debug("onComponentStart");
    }

    @Override
    public void onComponentStop() {
        logger.debug("onComponentStop");
    }

    /**
     * Each broadcast reports a stat, pulses the copy-paste icon and shows its hint; lastTime holds
     * the previous broadcast time and is 0 before the first.
     */
    private BroadcastReceiver mCopyPasteReceiver = new BroadcastReceiver() {
        private long lastTime = 0L;

        @Override
        public void onReceive(Context context, Intent intent) {
            long currentTime = System.currentTimeMillis();
            logger.debug("mCopyPasteReceiver");

            StatUtil.FeatureStats.reportCopyPasteShow();
            AnimationUtils.animatePulse(copyPasteIcon, (float) 0.9, (float) 1.1, 10, 1300);
            copyPasteHint.setVisibility(View.VISIBLE);
            copyPasteParams.setMargins(30, 0, 30, 0);
            copyPasteLayout.setLayoutParams(copyPasteParams);
            logger.debug("inteval  : " + (currentTime - lastTime));

            // first event, or more than 30 s since the previous one: hide the hint again later
            if ((currentTime - lastTime) == currentTime ||
                    (currentTime - lastTime) > 30 * 1000) {
                // Only a first or widely spaced broadcast schedules a hide 30 s later. For
                // example, broadcasts at 0 s and 10 s schedule one hide at 30 s, so the second
                // broadcast's hint lasts 20 s.
                lastTime = currentTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        copyPasteHint.setVisibility(View.GONE);
                        copyPasteParams.setMargins(30, 0, 30, 0);
                        copyPasteLayout.setLayoutParams(copyPasteParams);
                    }
                }, 1000 * 30);
            }
            // Updated on every broadcast, so the 30 s gap is measured from the latest broadcast,
            // not from the last scheduled hide.
            lastTime = currentTime;
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Skipped when frozen, mirroring attach; register and unregister pair up only if frozen
        // has the same value at both times.
        if (!isFrozen()) {
            AndroidUtils.unregisterLocalReceiverSafely(getContext(), themeReceiver);
            AndroidUtils.unregisterLocalReceiverSafely(getContext(), updateReceiver);
            AndroidUtils.unregisterLocalReceiverSafely(getContext(), badgeReceiver);
            AndroidUtils.unregisterLocalReceiverSafely(getContext(), mCopyPasteReceiver);
            AndroidUtils.unregisterLocalReceiverSafely(getContext(), searchWordReceiver);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Visible only when there are new normal skins, and the number then adds new external skins; 2
     * normal and 3 external show 5, while 0 normal and 3 external hide the badge.
     */
    public void updateHistoryBadge() {
        if (historyBadge != null) {
            if (SkinManager.getInstance().getNewNormalSkinCount() > 0) {
                historyBadge.setBadgeCount(SkinManager.getInstance().getNewNormalSkinCount() +
                        SkinManager.getInstance().getNewExternalSkinCount());
                historyBadge.setVisibility(View.VISIBLE);
            } else {
                historyBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The notes button is hidden when ConfigUtil.isNotesButtonHidden() returns true and shown otherwise.
     */
    public void updateNotesIcon() {
        logger.debug("isShowNotesIcon");
        if (ConfigUtil.isNotesButtonHidden()) {
            notesButton.setVisibility(GONE);
        } else {
            notesButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Uses View.setBackground on API 16 and later and setBackgroundDrawable before it; the
     * SuppressLint covers the newer call, which is reached only on those versions.
     */
    @SuppressLint({"NewApi"})
    public void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Stores resId as the view's tag. Any resource other than an9 is used as is. an9 is loaded
     * through loadReplacedBitmapDrawable with the current skin's menuBarBtnColor, like the themed
     * icons in applyTheme. Nothing happens before initView has found the view.
     */
    public void setCustomEmotionIcon(int resId) {
        if (customEmotionIcon != null) {
            customEmotionIcon.setTag(resId);

            if (resId != R.drawable.an9) {
                customEmotionIcon.setBackgroundResource(resId);
            } else {
                customEmotionIcon.setBackgroundDrawable(
                        ResourceManager.getInstance().loadReplacedBitmapDrawable(
                                resId, -1,
                                SkinManager.getInstance().getCurrentSkin().menuBarBtnColor));
            }
        }
    }

    /**
     * Read only at attach and detach, so a change takes effect at the next of those calls.
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

}
