/*
 * Shows the keyboard's emoji palette: a horizontal strip of category buttons above a ViewPager
 * with one page per category, plus back, delete, add and action buttons. The constructor inflates
 * and wires the views, init hands over the IME collaborators, and onComponentStart sizes the panel
 * from the keyboard height, applies the current skin and calls loadData, which selects the first
 * emotion type through onTabChanged. onTabChanged rebuilds the strip and the pager adapter, and
 * onPageSelected keeps the strip's selection in step with the visible page. Item clicks from the
 * adapters arrive at onClick(View, EmojiItem) and are committed through EmotionManager. Two local
 * broadcast receivers, active only while the view is attached, reapply the skin or refresh usage
 * history; static fields keep the last type and category positions across instances.
 */
package com.fennotix.core.keyboard.emoji;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.core.dict.LatinIME;
import com.fennotix.core.keyboard.KeyboardView;
import com.fennotix.core.keyboard.MainKeyboardView;
import com.fennotix.ui.activity.MainActivity;
import com.fennotix.ui.activity.MyStickerActivity;
import com.fennotix.util.Unobfuscatable;

import emoji.input.freekeyboard.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.selvarel.EmojiCategory;
import net.selvarel.EmojiItem;
import net.selvarel.EmotionTypeInfo;
import net.selvarel.EmotionUtil;
import net.selvarel.KeyItem;
import net.selvarel.Keyboard;
import net.selvarel.KeyboardSettings;
import net.selvarel.LifecycleComponent;
import net.selvarel.KeyboardSwitcher;
import net.selvarel.DeleteKeyOnTouchListener;
import net.selvarel.EmotionManager;
import net.selvarel.CollectionPagerAdapter;
import net.selvarel.EmotionRecyclerPagerAdapter;
import net.selvarel.EmotionSimplePagerAdapter;
import net.selvarel.EmotionEmojiPagerAdapter;
import net.selvarel.ImagePagerAdapter;
import net.selvarel.EmotionBasePagerAdapter;
import net.selvarel.EmojiGridPagerAdapter;
import net.selvarel.EditorInfoUtils;
import net.selvarel.FeedbackManager;
import net.selvarel.GlideManager;
import net.selvarel.SharedPrefs;
import net.selvarel.ResourceManager;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackage;
import net.selvarel.ThemeColorMaps;
import net.selvarel.StatUtil;
import net.selvarel.AndroidUtils;
import net.selvarel.AnimationUtils;
import net.selvarel.ImageCallback;
import net.selvarel.CollectionUtils;
import net.selvarel.StringUtils2;
import net.selvarel.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the pager's page listener, the click target for its own buttons, the tab-change handler
 * and the item-click listener that every pager adapter built here receives.
 */
public final class EmojiPalettesView extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener, TabHost.OnTabChangeListener, Unobfuscatable, LifecycleComponent,
        EmotionBasePagerAdapter.EmotionClickListener {
    private static final Logger log = LoggerFactory.getLogger("EmojiPalettesView");

    private final Context mContext;
    /**
     * Starts as the shared KeyboardSettings.INSTANCE, so key events sent before init goes through
     * that instance until init replaces it.
     */
    private KeyboardSettings mKeyboardActionListener = KeyboardSettings.INSTANCE;

    private DeleteKeyOnTouchListener mDeleteKeyOnTouchListener;

    private LatinIME mLatinIME;
    private KeyboardSwitcher mKeyboardSwitcher;

    /**
     * Weak references to the category buttons currently in the strip, in strip order. onTabChanged
     * rebuilds the list and updateSkin re-skins the entries; entries whose view has been collected
     * are skipped.
     */
    private List<WeakReference<View>> mCategoryViews = new ArrayList<>();
    private ViewGroup mKeyboardContainer;
    private MainKeyboardView mMainKeyboardView;

    private View mRoot;
    private View mSplitterTop, mBackMain, mEmojiLayoutDelete;
    private View mLayoutEmoji, mLayoutEmojiContent, mLayoutEmojiEmpty;
    private TextView mTextEmojiHint;

    private ViewPager mViewPagerEmoji;
    private LinearLayout mContainerEmojiCategory;

    private HorizontalScrollView mScrollViewEmojiCategory;
    private View mLayoutEmojiCategory, mLayoutEmojiAction;
    private ImageView mImgEmojiAction, mImgEmojiAdd;
    private View mMenuSep;

    private List<EmotionTypeInfo> mEmotionTypeInfos;
    /**
     * Holds -1 while no type is selected. onTabChanged ends the previous stat page only when this
     * is 0 or more and differs from the new index.
     */
    private int mEmotionTypeIndex = -1;

    /**
     * Set by showEmptyPanel only for an empty type-5 page and cleared at the start of each
     * onTabChanged. updateSkin reads it to decide whether the empty-page image must be re-resolved
     * for the new skin.
     */
    private boolean needCollectionEmptyIconChange = false;

    /**
     * Registered for the EMOTION_EMOJI_USED action while attached. It reaches the adapter only
     * when it is an EmotionBasePagerAdapter, so it does nothing after onComponentStop has set the
     * adapter to null.
     */
    final BroadcastReceiver mEmotionEmojiHistoryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewPagerEmoji != null && mViewPagerEmoji.getAdapter() instanceof EmotionBasePagerAdapter) {
                ((EmotionBasePagerAdapter) mViewPagerEmoji.getAdapter()).onHistoryChanged();
            }
        }
    };

    /**
     * Delegates with defStyle 0.
     */
    public EmojiPalettesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflate(resource, this) attaches the layout to this view and returns this, so mRoot is the
     * view itself. The delete listener is created here, but its key listener is set later, in
     * init.
     */
    public EmojiPalettesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mDeleteKeyOnTouchListener = new DeleteKeyOnTouchListener(mContext);
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.c8, this);
        initView(mRoot);
    }

    /**
     * Must run before onComponentStart, which reads mKeyboardContainer's height without a null
     * check. Item clicks and the action button also rely on mLatinIME.
     */
    public void init(KeyboardSettings actionListener, LatinIME latinIME, KeyboardSwitcher switcher, ViewGroup keyboardContainer, MainKeyboardView keyboardView) {
        log.debug("init");
        mKeyboardActionListener = actionListener;
        mKeyboardSwitcher = switcher;
        mLatinIME = latinIME;
        mDeleteKeyOnTouchListener.setListener(mKeyboardActionListener);
        mKeyboardContainer = keyboardContainer;
        mMainKeyboardView = keyboardView;
    }

    /**
     * Some lookups go through root and some through this; after the constructor's inflate both
     * search the same tree. The offscreen limit of 1 keeps one page alive on each side of the
     * visible one.
     */
    public void initView(View root) {
        if (root == null) return;
        mSplitterTop = root.findViewById(R.id.qt);
        mBackMain = root.findViewById(R.id.qh);
        mEmojiLayoutDelete = findViewById(R.id.qr);

        mLayoutEmoji = findViewById(R.id.qu);
        mLayoutEmojiContent = findViewById(R.id.qz);
        mViewPagerEmoji = (ViewPager) root.findViewById(R.id.r0);
        mLayoutEmojiEmpty = root.findViewById(R.id.qv);
        mTextEmojiHint = (TextView) root.findViewById(R.id.qx);

        mLayoutEmojiCategory = root.findViewById(R.id.qg);
        mScrollViewEmojiCategory = (HorizontalScrollView) root.findViewById(R.id.qk);
        mContainerEmojiCategory = (LinearLayout) root.findViewById(R.id.qm);
        mLayoutEmojiAction = root.findViewById(R.id.qn);
        mImgEmojiAction = (ImageView) root.findViewById(R.id.qo);
        mImgEmojiAdd = (ImageView) root.findViewById(R.id.qq);
        mMenuSep = root.findViewById(R.id.qj);
        mLayoutEmojiAction.setOnClickListener(this);
        mImgEmojiAdd.setOnClickListener(this);
        mViewPagerEmoji.setOffscreenPageLimit(1);
        mViewPagerEmoji.addOnPageChangeListener(this);
        mEmojiLayoutDelete.setOnTouchListener(mDeleteKeyOnTouchListener);
        mBackMain.setOnClickListener(this);
    }

    /**
     * Frozen state is not tracked: this always returns false and setFrozen ignores its argument.
     */
    public boolean isFrozen() {
        return false;
    }

    public void setFrozen(boolean frozen) {
    }

    /**
     * mEmotionTypeInfos is assigned before initStatEmojiTypes and onTabChanged run, because
     * onTabChanged checks its index against this list. The list holds one entry, and its type
     * number is passed as the tab id, which onTabChanged parses as a list index. Only a value of 0
     * passes that check.
     */
    void loadData() {
        final long time = System.currentTimeMillis();
        EmotionUtil.initEmojiTypeInfo();
        try {
            List<EmotionTypeInfo> tempEmotionTypeInfos = new ArrayList<>();
            tempEmotionTypeInfos.add(EmotionUtil.getEmojiTypeInfo());

            mEmotionTypeInfos = tempEmotionTypeInfos;

            initStatEmojiTypes(tempEmotionTypeInfos);
            onTabChanged(Integer.toString(tempEmotionTypeInfos.get(0).getType()));
        } finally {
            log.info("loadData used:" + (System.currentTimeMillis() - time) + "ms");
        }

    }

    /**
     * Restores mRoot, which onDetachedFromWindow cleared, so createPagerAdapter and
     * updateActionResId work again. The receivers are paired with the unregister calls in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        log.debug("onAttachedToWindow");
        super.onAttachedToWindow();
        mRoot = this;
        AndroidUtils.registerLocalReceiverSafely(getContext(), mSkinBroadcastReceiver, SkinManager.addSkinChangedAction(null));
        AndroidUtils.registerLocalReceiverSafely(getContext(), mEmotionEmojiHistoryBroadcastReceiver,
                new IntentFilter("emoji.input.freekeyboard.EMOTION_EMOJI_USED"));
    }

    /**
     * All three back ids send key code -25 and then refresh the keyboard. The add ids open the
     * sticker screen, and the action ids send the enter key. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.r3:
            case R.id.qh:
            case R.id.r4:
                onClickBack();
                KeyboardSwitcher.getInstance().refreshKeyboard();
                break;
            case R.id.qp:
            case R.id.qq:
                onClickAdd();
                break;
            case R.id.qo:
            case R.id.qn:
                onClickAction();
                break;
        }
    }

    /**
     * Every call plays feedback, even for a null item. Types 0, 1 and 2 are committed as emoji,
     * and types 3 and 5 go through commitGifEmotion. Any other type is neither committed nor
     * recorded.
     */
    @Override
    public void onClick(View view, EmojiItem emojiItem) {
        log.debug("onClick");
        FeedbackManager.getInstance().playFeedbackWithView(-1, 0, 0, this);
        if (emojiItem != null) {
            switch (emojiItem.getItemType()) {
                case 0:
                case 1:
                case 2:
                    EmotionManager.getInstance().commitEmoji(mLatinIME, mLatinIME, emojiItem);
                    break;
                case 5:
                    EmotionManager.getInstance().commitGifEmotion(mLatinIME, mLatinIME, emojiItem);
                    break;
                case 3:
                    // When the "use_stickere" flag is set, it is cleared and one sticker click is
                    // reported, so the report happens once until the flag is set again.
                    if (SharedPrefs.getBoolean2("use_stickere")) {
                        SharedPrefs.putBoolean("use_stickere", false);
                        StatUtil.reportStickerNewIconClick();
                    }
                    EmotionManager.getInstance().commitGifEmotion(mLatinIME, mLatinIME, emojiItem);

                    break;
            }
        }
        // Recording runs after the commit. Only type 0 updates emoji history, keyed by code, and
        // only type 5 updates collection usage, keyed by URI.
        if (emojiItem != null) {
            switch (emojiItem.getItemType()) {
                case 0:
                    EmotionUtil.onEmojiUsed(emojiItem.getCode());
                    break;
                case 5:
                    EmotionUtil.recordCollectionUsed(emojiItem.getUri());
                    break;
            }
        }
    }

    /**
     * Reads the editor's action id before sending key 10 (enter). If that action was
     * IME_ACTION_DONE and this panel is still shown afterwards, key -25 is sent as well.
     */
    void onClickAction() {
        FeedbackManager.getInstance().playFeedbackWithView(-15, 0, 0, this);

        int action = EditorInfoUtils.getActionId(mLatinIME.getCurrentInputEditorInfo());
        mKeyboardActionListener.sendKey(10, -1, -1, false);
        if (action == EditorInfo.IME_ACTION_DONE && isShown()) {
            mKeyboardActionListener.sendKey(-25, -1, -1, false);
        }
    }

    void onClickAdd() {
        openMyStickerUi();
    }

    /**
     * Plays feedback and sends key -25. onClick then refreshes the keyboard.
     */
    void onClickBack() {
        FeedbackManager.getInstance().playFeedbackWithView(-1, 0, 0, this);
        mKeyboardActionListener.sendKey(-25, -1, -1, false);
    }

    /**
     * The panel height is the larger of the container's height and the main keyboard's height,
     * plus the bar dimension and the vertical padding. Example: container 600, keyboard 640, bar
     * 120, padding 0 gives 760. Layout params are set before loadData because createPagerAdapter
     * sizes its pages from mRoot's layout params.
     */
    @Override
    public void onComponentStart() {
        log.debug("onComponentStart");
        StatUtil.reportViewInit(this);
        if (mRoot != null) {
            final Resources res = mContext.getResources();
            int keyboardHeight = Math.max(mKeyboardContainer.getHeight(),
                    mMainKeyboardView != null && mMainKeyboardView.getKeyboard() != null
                            ? mMainKeyboardView.getKeyboard().height : 0);
            int height = keyboardHeight + res.getDimensionPixelSize(R.dimen.u) + getPaddingTop() + getPaddingBottom();
            ViewGroup.LayoutParams lp = mRoot.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = height;
            mRoot.setLayoutParams(lp);
        }
        updateSkin(SkinManager.getInstance().getCurrentSkin());
        loadData();
    }

    /**
     * Removing the adapter drops all pages. Requests are resumed in case a drag paused them and
     * the state never returned to idle.
     */
    @Override
    public void onComponentStop() {
        log.debug("onComponentStop");
        mViewPagerEmoji.setAdapter(null);
        StatUtil.reportView(this);
        EmotionUtil.clearImageCache();
        GlideManager.getInstance().resumeRequests();
    }

    @Override
    protected void onDetachedFromWindow() {
        log.debug("onDetachedFromWindow");
        super.onDetachedFromWindow();
        AndroidUtils.unregisterLocalReceiverSafely(getContext(), mSkinBroadcastReceiver);
        AndroidUtils.unregisterLocalReceiverSafely(getContext(), mEmotionEmojiHistoryBroadcastReceiver);
        // Resumes image requests here too, so a pause left by an unfinished drag does not outlive
        // the view.
        GlideManager.getInstance().resumeRequests();
        // Clearing mRoot makes createPagerAdapter and updateActionResId no-ops until the view is
        // attached again. Resetting the index to -1 stops a later tab change from closing a stale
        // stat page.
        mRoot = null;
        mEmotionTypeInfos = null;
        mEmotionTypeIndex = -1;
    }

    @Override
    public void onLongClick(View view, EmojiItem emojiItem) {
        log.debug("onLongClick");
    }

    /**
     * Image loading is paused while the pager is dragging or settling. It resumes on any other
     * state, which in practice is idle.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            default:
                GlideManager.getInstance().resumeRequests();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
            case ViewPager.SCROLL_STATE_SETTLING:
                GlideManager.getInstance().pauseRequests();
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * select returns null when i has no matching button, and ensureVisibility then does nothing.
     * The adapter is told about the new page, and image requests are resumed in case the scroll
     * state left them paused.
     */
    @Override
    public void onPageSelected(int i) {
        log.info("onPageSelected:" + i);
        View select = select(mContainerEmojiCategory, i);
        ensureVisibility(mScrollViewEmojiCategory, select);
        if (mViewPagerEmoji != null && mViewPagerEmoji.getAdapter() instanceof EmotionBasePagerAdapter) {
            ((EmotionBasePagerAdapter) mViewPagerEmoji.getAdapter()).onPageSelected(i);
        }
        GlideManager.getInstance().resumeRequests();
    }

    @Override
    public void onReleaseClick(View view, EmojiItem emojiItem) {
        log.debug("onReleaseClick");


    }

    /**
     * Refreshes the action icon, because the main keyboard's enter-like key may differ for the new
     * editor.
     */
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        log.debug("onStartInputView");
        updateActionResId(SkinManager.getInstance().getCurrentSkin(), mMainKeyboardView);
    }

    /**
     * Rebuilds the panel for the type at the list index tabId. A non-numeric id makes parseInt
     * throw, and an out-of-range index returns early with the current strip and pager left as they
     * were. The finally block logs the elapsed time on every path.
     */
    @Override
    public void onTabChanged(String tabId) {
        final long time = System.currentTimeMillis();
        try {
            needCollectionEmptyIconChange = false;
            FeedbackManager.getInstance().playFeedbackWithView(-1, 0, 0, this);

            int index = Integer.parseInt(tabId);
            if (!CollectionUtils.isValidIndex(mEmotionTypeInfos, index)) return;
            if (index != mEmotionTypeIndex && mEmotionTypeIndex >= 0) {
                statEmojiPageEnd(mEmotionTypeIndex);
            }
            mEmotionTypeIndex = index;
            // Stored in a static field, so the category position chosen below is looked up by this
            // index, also for other instances.
            sLastEmotionTypeIndex = index;
            StatUtil.reportKbEmoji(getEmojiStatName(index));
            statEmojiPageStart(index);
            // The adapter is cleared before the strip's views are removed, so no page keeps
            // working with the old categories while the strip is rebuilt.
            mViewPagerEmoji.setAdapter(null);
            mContainerEmojiCategory.removeAllViews();
            mCategoryViews.clear();
            EmotionTypeInfo typeInfo = mEmotionTypeInfos.get(index);
            List<EmojiCategory> categories = typeInfo != null ? typeInfo.getCategories() : null;
            boolean hasCategories = CollectionUtils.size(categories) > 0;
            showEmptyPanel(!hasCategories);
            // Type 8 hides the category strip and its splitter. Every other type shows them.
            showCategoryPanel(typeInfo.getType() != 8);
            if (!hasCategories) {
                return;
            }
            // Opens on the stored page for the type, 0 if none is stored, clamped to the last
            // category. Example: the static block stores 1 for index 0, so with 5 categories the
            // pager opens on page 1, and with a single category it is clamped to 0.
            final int mapIndex = Math.min(sLastEmotionCategoryIndexes.get(sLastEmotionTypeIndex, 0), categories.size() - 1);
            // Type 1 gets text buttons from its labels. Every other type gets icon buttons.
            final boolean isImageEmotion = typeInfo.getType() != 1;
            final Resources res = mContext.getResources();
            final SkinPackage skin = SkinManager.getInstance().getCurrentSkin();
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            for (EmojiCategory cat : categories) {
                // Position comes from indexOf, so if two categories are equal, both buttons get
                // the first one's position.
                final int position = categories.indexOf(cat);
                final View catView = inflater.inflate(isImageEmotion ? R.layout.c5 : R.layout.c6, mContainerEmojiCategory, false);
                if (isImageEmotion) {
                    final ImageView icon = (ImageView) catView.findViewById(R.id.icon);
                    cat.loadIcon(new ImageCallback<Drawable>() {

                        @Override
                        public void onResult(Drawable result) {
                            // Icons that resolve to a resource id are shown in the skin's variant
                            // and tagged with that id, so updateSkin can re-resolve them later.
                            // Other drawables are set directly with a null tag, and updateSkin
                            // leaves them alone.
                            int resId = EmotionUtil.getDrawableResId(result);
                            if (resId > 0) {
                                icon.setImageResource(SkinManager.getDrawableResForSkin(skin, resId));
                                icon.setTag(resId);
                            } else {
                                icon.setImageDrawable(result);
                                icon.setTag(null);
                            }
                        }
                    });
                } else {
                    final TextView text = (TextView) catView.findViewById(R.id.text);
                    text.setText(cat.getLabelFor(""));
                    text.setTextColor(res.getColorStateList(SkinManager.getMappedColorRes(skin, R.color.l5)));
                }
                catView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackManager.getInstance().playFeedbackWithView(-1, 0, 0, EmojiPalettesView.this);
                        // Moving the pager fires onPageSelected, which updates the strip's
                        // selection.
                        mViewPagerEmoji.setCurrentItem(position);
                    }
                });
                // Marks the initial button before the adapter exists, so the strip matches the
                // page set on the pager below.
                catView.setSelected(position == mapIndex);
                mContainerEmojiCategory.addView(catView);
                mCategoryViews.add(new WeakReference<>(catView));
                // Starts transparent. updateSkin later gives every listed button the skin's
                // category background.
                catView.setBackgroundColor(Color.TRANSPARENT);
            }
            // createPagerAdapter returns null for types it has no case for, or while mRoot is
            // null. In that case no page is selected and the pager stays empty.
            mViewPagerEmoji.setAdapter(createPagerAdapter(typeInfo.getType(), categories));
            final PagerAdapter pagerAdapter = mViewPagerEmoji.getAdapter();
            if (pagerAdapter != null) {
                mViewPagerEmoji.setCurrentItem(mapIndex);
                // Passes the current skin and content colors to the new adapter, in the same way
                // updateSkin does for later skin changes.
                if (pagerAdapter instanceof EmotionBasePagerAdapter) {
                    ((EmotionBasePagerAdapter) pagerAdapter).onPageScrolled(skin, getContentTextBgColor(skin),
                            getContentTextColor(skin));
                }
            }
        } finally {
            log.info("onTabChanged: " + tabId + " used:" + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * Only switches to a hardware layer. Passing false leaves the current layer type unchanged.
     */
    public void setHardwareAcceleratedDrawingEnabled(boolean enableHardwareAcceleration) {
        if (!enableHardwareAcceleration) return;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Registered while attached. It reapplies whatever skin SkinManager now reports as current.
     */
    final BroadcastReceiver mSkinBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSkin(SkinManager.getInstance().getCurrentSkin());
        }
    };

    /**
     * The last non-null skin given to updateSkin. It stays null until then, and showEmptyPanel
     * uses it for the collection hint image.
     */
    private SkinPackage mCurSkin;

    /**
     * A null skin only logs and returns, keeping the previous mCurSkin. mCurSkin is stored before
     * the view check, so a skin that arrives before the views exist is still remembered.
     */
    public void updateSkin(SkinPackage skin) {
        final long time = System.currentTimeMillis();
        if (skin == null) {
            log.info("updateSkin used:" + (System.currentTimeMillis() - time) + "ms");
            return;
        }
        try {
            mCurSkin = skin;
            if (mLayoutEmojiCategory == null) return;
            Resources res = MainApp.getInstance().getResources();
            updateActionResId(skin, mMainKeyboardView);
            Map<Integer, Integer> colorMap = ThemeColorMaps.getColorMap(skin);
            Map<Integer, Integer> drawableMap = ThemeColorMaps.getDrawableMap(skin);

            boolean isWhiteBg = SkinManager.isWhiteBackground(skin);
            boolean hasCustomBg = (skin.keyboardKeyBk != null);

            // White-background skins, skins with a custom key background and skins that force
            // menuBarBkColor use that color directly. Any other skin maps R.color.c7 through its
            // color map.
            int categoryBackgroundColor = isWhiteBg || hasCustomBg
                    || skin.hasForceUse("menuBarBkColor") ? skin.menuBarBkColor
                    : res.getColor(SkinManager.mapColorRes(colorMap, R.color.c7));
            int typeBackgroundColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.cq));
            int contentBackgroundColor = isWhiteBg || hasCustomBg
                    || skin.hasForceUse("menuBarBkColor") ? skin.menuBarBkColor
                    : res.getColor(SkinManager.mapColorRes(colorMap, R.color.de));

            int splitterColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.d4));
            int dragAreaBgColor = res.getColor(SkinManager.mapColorRes(colorMap, R.color.d7));
            int categoryBtnBgResId = getCategoryBtnBgResId(skin);
            int typeBtnBgResId = getTypeBtnBgResId(skin);
            int backIconRes = SkinManager.resolveColorRes(drawableMap, R.drawable.x4);
            int addIconRes = SkinManager.resolveColorRes(drawableMap, R.drawable.a12);
            int contentTextBgColor = getContentTextBgColor(skin);
            int contentTextColor = getContentTextColor(skin);
            mLayoutEmojiCategory.setBackgroundColor(categoryBackgroundColor);
            mSplitterTop.setBackgroundColor(splitterColor);
            mImgEmojiAdd.setImageResource(addIconRes);
            mTextEmojiHint.setTextColor(contentTextColor);
            mMenuSep.setBackgroundColor(mCurSkin.menuBarSeparatorColor);
            // Re-skins every category button still alive. Icons are recolored only when tagged
            // with a resource id, and text buttons get the mapped text color list.
            for (WeakReference<View> ref : mCategoryViews) {
                View catView = ref.get();
                if (catView != null) {
                    catView.setBackgroundResource(categoryBtnBgResId);
                    ImageView icon = (ImageView) catView.findViewById(R.id.icon);
                    if (icon != null && icon.getTag() instanceof Integer) {
                        icon.setImageResource(SkinManager.resolveColorRes(drawableMap, (Integer) icon.getTag()));
                    }
                    TextView text = (TextView) catView.findViewById(R.id.text);
                    if (text != null) {
                        text.setTextColor(res.getColorStateList(SkinManager.mapColorRes(colorMap, R.color.l5)));
                    }
                }
            }
            final PagerAdapter pagerAdapter = mViewPagerEmoji != null ? mViewPagerEmoji.getAdapter()
                    : null;
            if (pagerAdapter instanceof EmotionBasePagerAdapter) {
                ((EmotionBasePagerAdapter) pagerAdapter).onPageScrolled(skin, contentTextBgColor, contentTextColor);
            }
            // Only the empty collection page needs its image swapped, because showEmptyPanel set
            // it from the previous skin.
            if (needCollectionEmptyIconChange && mImgHint != null) {
                int resId = SkinManager.getDrawableResForSkin(mCurSkin, R.drawable.a_f);
                mImgHint.setImageResource(resId);
            }
        } finally {
            log.info("updateSkin used:" + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * Resolves the category button background drawable for the given skin.
     */
    static int getCategoryBtnBgResId(SkinPackage skin) {
        return SkinManager.getDrawableResForSkin(skin, R.drawable.wy);
    }

    static int getTypeBtnBgResId(SkinPackage skin) {
        return SkinManager.getDrawableResForSkin(skin, R.drawable.x2);
    }

    /**
     * Maps R.color.cu for the skin and reads it from the application's resources.
     */
    static int getContentTextBgColor(final SkinPackage skin) {
        return MainApp.getInstance().getResources().getColor(SkinManager.getMappedColorRes(skin, R.color.cu));
    }

    /**
     * Content text uses the skin's key text color, so page text matches the keys.
     */
    static int getContentTextColor(SkinPackage skin) {
        return skin.keyboardKeyTextColor;
    }

    /**
     * Looks for the key with code 10 and falls back to code -12. Its icon is used only if it has a
     * drawable for the keyboard id and 255 and its code is -12, -1 or 10. In every other case,
     * including a null view or keyboard, R.drawable.am3 is returned.
     */
    private int getActionResId(KeyboardView keyboard) {
        int defResId = R.drawable.am3;
        if (keyboard != null) {
            Keyboard activeKeyboard = keyboard.getKeyboard();
            if (activeKeyboard != null) {
                KeyItem item = activeKeyboard.getKey(10);
                if (item == null) {
                    item = activeKeyboard.getKey(-12);
                }
                if (null != item &&
                        null != item.getIconDrawable(activeKeyboard.keyboardId, 255)) {
                    switch (item.getCode()) {
                        case -12:
                        case -1:
                        case 10:
                            defResId = item.getIconResId(activeKeyboard.keyboardId, 255);
                            break;
                    }
                }
            }
        }
        return defResId;
    }

    /**
     * Does nothing while detached. Without a skin the plain resource is shown; with a skin the
     * drawable is loaded with the skin's key text color.
     */
    private void updateActionResId(SkinPackage skin, KeyboardView keyboard) {
        if (mRoot == null) return;
        final int defResId = getActionResId(keyboard);
        if (defResId > 0) {
            if (skin == null) {
                mImgEmojiAction.setImageResource(defResId);
            } else {
                mImgEmojiAction.setImageDrawable(ResourceManager.getInstance().loadBitmapDrawable(defResId, skin.keyboardKeyTextColor));
            }
        }
    }

    /**
     * Parallel to mEmotionTypeInfos: entry i holds the stat name of type i, and mViewNames holds
     * its page name, so lookups by type index stay aligned.
     */
    final List<String> mStatNames = new ArrayList<>();
    final List<String> mViewNames = new ArrayList<>();


    /**
     * Clears and refills both lists in the order of types. It must run before onTabChanged, which
     * looks up names by index.
     */
    private void initStatEmojiTypes(List<EmotionTypeInfo> types) {
        mStatNames.clear();
        mViewNames.clear();
        for (EmotionTypeInfo typeInfo : types) {
            mStatNames.add(getEmojiTypeStatName(typeInfo.getType()));
            mViewNames.add(getEmojiTypeViewName(typeInfo.getType()));
        }
    }

    /**
     * Maps a type number to its stat label. Types not listed here, such as 8, report "unknown".
     */
    private String getEmojiTypeStatName(int type) {
        String name;
        switch (type) {
            case 0:
                name = "emoji";
                break;
            case 1:
                name = "symbol";
                break;
            case 2:
                name = "combine";
                break;
            case 5:
                name = "collection";
                break;
            case 4:
                name = "gif";
                break;
            case 6:
                name = "custom";
                break;
            case 3:
                name = "image";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    /**
     * Looks up by list index, not type number. An index outside mStatNames gives "unknown".
     */
    private String getEmojiStatName(int i) {
        String name = "unknown";
        if (CollectionUtils.isValidIndex(mStatNames, i)) {
            name = mStatNames.get(i);
        }
        return name;
    }

    /**
     * Prefix for the page names built by getEmojiTypeViewName.
     */
    static final String CLASS_PACKAGE = StringUtils2.getClassName(EmojiPalettesView.class);

    /**
     * Builds the page name for a type from CLASS_PACKAGE and a fixed suffix. Unlisted types give
     * "unknown" with no prefix.
     */
    private String getEmojiTypeViewName(int type) {
        String name;
        switch (type) {
            case 0:
                name = CLASS_PACKAGE + ".EmojiView";
                break;
            case 1:
                name = CLASS_PACKAGE + ".SymbolView";
                break;
            case 2:
                name = CLASS_PACKAGE + ".CombineView";
                break;
            case 5:
                name = CLASS_PACKAGE + ".CollectionView";
                break;
            case 4:
                name = CLASS_PACKAGE + ".GifView";
                break;
            case 6:
                name = CLASS_PACKAGE + ".CustomView";
                break;
            case 3:
                name = CLASS_PACKAGE + ".ImageView";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    /**
     * Looks up by list index. An index outside mViewNames gives "unknown".
     */
    private String getEmojiViewName(int i) {
        String name = "unknown";
        if (CollectionUtils.isValidIndex(mViewNames, i)) {
            name = mViewNames.get(i);
        }
        return name;
    }

    /**
     * Reports the page name for the type index being opened.
     */
    private void statEmojiPageStart(int i) {
        String name = getEmojiViewName(i);
        if (name != null) {
            StatUtil.reportPageInit(name);
        }
    }

    /**
     * Called by onTabChanged for the previously selected index before it moves to a new one.
     */
    private void statEmojiPageEnd(int i) {
        String name = getEmojiViewName(i);
        if (name != null) {
            StatUtil.reportPageInit(name);
        }
    }

    /**
     * Static, so it is shared by every instance. It maps a type index to the category page that
     * onTabChanged opens first; missing keys read as 0.
     */
    static SparseIntArray sLastEmotionCategoryIndexes = new SparseIntArray();

    static {
        // Type index 0 starts on category page 1 instead of 0.
        sLastEmotionCategoryIndexes.put(0, 1);
    }

    /**
     * Last type index passed to onTabChanged, shared across instances. It is also the key used for
     * the lookup in sLastEmotionCategoryIndexes.
     */
    static int sLastEmotionTypeIndex = 0;
    /**
     * Set each time showEmptyPanel runs. updateSkin re-skins it when needCollectionEmptyIconChange
     * is set.
     */
    private ImageView mImgHint;

    /**
     * Page size is derived from mRoot's layout params, so onComponentStart must have set them.
     * Width is the MATCH_PARENT constant (-1) that onComponentStart stores. Height removes the
     * padding, two bar dimensions and twice a third. Example: 760 high, padding 0, u 120, ht 40,
     * hu 10 gives 760 - 160 - 20 = 580. Orientation is always 1, and types 6 and above return
     * null.
     */
    private PagerAdapter createPagerAdapter(int type, List<EmojiCategory> categories) {
        EmotionBasePagerAdapter adapter = null;
        if (mRoot == null) return adapter;

        Resources res = mContext.getResources();
        int width = mRoot.getLayoutParams().width;
        int height = mRoot.getLayoutParams().height - (getPaddingTop() + getPaddingBottom()) -
                (res.getDimensionPixelSize(R.dimen.u) + res.getDimensionPixelSize(R.dimen.ht)) -
                res.getDimensionPixelSize(R.dimen.hu) * 2;
        int orientation = 1;
        log.debug("createPagerAdapter: type:" + type + " width:" + width + " height:" + height + " orientation:" + orientation);

        switch (type) {
            case 0:
                adapter = new EmotionEmojiPagerAdapter(mContext, categories, this, width, height, orientation);
                break;
            case 1:
                adapter = new EmojiGridPagerAdapter(mContext, categories, this, width, height, orientation);
                break;
            case 2:
                adapter = new EmotionRecyclerPagerAdapter(mContext, categories, this, width, height, orientation);
                break;
            case 3:
                adapter = new ImagePagerAdapter(mContext, categories, this, width, height, orientation);
                break;
            case 4:
                adapter = new EmotionSimplePagerAdapter(mContext, categories, this, width, height, orientation);
                break;
            case 5:
                adapter = new CollectionPagerAdapter(mContext, categories, this, width, height, orientation);
                break;
        }

        return adapter;
    }

    /**
     * Returns the index of the first selected child. It also returns 0 when no child is selected
     * or the container is empty, which cannot be told apart from child 0 being selected.
     */
    static int getSelect(ViewGroup container) {
        int i = 0;
        for (; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Selects only the child at index and deselects the rest. An out-of-range index deselects
     * every child and returns null.
     */
    static View select(ViewGroup container, int index) {
        View select = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setSelected(i == index);
            if (i == index) {
                select = child;
            }
        }
        return select;
    }

    /**
     * Compares the child's bounds, in the scrolled content's coordinates, with the visible window
     * shifted by scrollX. An overflow on the right is checked first, so a child wider than the
     * window is aligned by its right edge. Example: window width 300 at scrollX 100 spans 100 to
     * 400; a child at 380 to 460 scrolls by 60, and a child at 40 to 120 scrolls by -60.
     */
    static void ensureVisibility(HorizontalScrollView scrollView, View child) {
        if (scrollView == null || child == null) return;
        Rect rect1 = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        Rect rect2 = new Rect(0, 0, scrollView.getRight() - scrollView.getLeft(), scrollView.getBottom() - scrollView.getTop());
        rect2.offset(scrollView.getScrollX(), 0);
        if (!rect2.contains(rect1)) {
            int xOffset = 0;
            if (rect1.right > rect2.right) {
                xOffset = rect1.right - rect2.right;
            } else {
                xOffset = rect1.left - rect2.left;
            }
            scrollView.smoothScrollBy(xOffset, 0);
        }
    }

    /**
     * Shows or hides the category strip together with its top splitter.
     */
    private void showCategoryPanel(boolean show) {
        log.debug("showCategoryPanel:" + show);
        mLayoutEmojiCategory.setVisibility(show ? VISIBLE : GONE);
        mSplitterTop.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Switches between the empty view and the content view. Type 5 and type 3 also get their own
     * hint text and image, and only type 5 records that the image must follow later skin changes.
     */
    private void showEmptyPanel(boolean empty) {
        log.debug("showEmptyPanel:" + empty);
        mLayoutEmojiEmpty.setVisibility(empty ? VISIBLE : GONE);
        mLayoutEmojiContent.setVisibility(empty ? GONE : VISIBLE);

        ImageView imgHint = (ImageView) mLayoutEmojiEmpty.findViewById(R.id.qw);
        TextView textHint = (TextView) mLayoutEmojiEmpty.findViewById(R.id.qx);
        mImgHint = (ImageView) mLayoutEmojiEmpty.findViewById(R.id.qy);
        if (CollectionUtils.isValidIndex(mEmotionTypeInfos, mEmotionTypeIndex)) {
            switch (mEmotionTypeInfos.get(mEmotionTypeIndex).getType()) {
                case 5:
                    needCollectionEmptyIconChange = empty;
                    textHint.setText(R.string.du);
                    mImgHint.setImageResource(SkinManager.getDrawableResForSkin(mCurSkin, R.drawable.a_f));
                    break;
                case 3:
                    textHint.setText(R.string.dv);
                    mImgHint.setImageResource(R.drawable.a_i);
                    break;
            }
        }
        // A running animator is kept in the image's tag. It is cancelled before a new one may
        // start, so repeated calls do not stack animations.
        if (imgHint != null && imgHint.getTag() instanceof ValueAnimator) {
            AnimationUtils.cancelAnimator((ValueAnimator) imgHint.getTag());
            imgHint.setTag(null);
        }
        if (empty) {
            // Bobs the hint image up by 5 dp and back, three times, over 6000 ms, and keeps the
            // animator in the tag for the next cancel.
            float r = ViewUtil.dpToPx(mContext, 5);
            ValueAnimator a = AnimationUtils.animateTranslationY(6000, new float[]{0.0f, -r, 0.0f, -r
                    , 0.0f, -r, 0.0f}, imgHint);
            a.start();
            imgHint.setTag(a);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, and CLEAR_TOP makes
     * an existing instance come forward with the activities above it cleared. The favourites
     * report is sent after the launch.
     */
    private void openMyStickerUi() {
        Intent intent = new Intent();
        intent.setClass(mContext, MyStickerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        StatUtil.reportKbEmojiFav();
    }

    /**
     * Opens MainActivity with argument 1 and reports the "shop" emoji stat.
     */
    private void openStickerUi() {
        MainActivity.start(mContext, 1);
        StatUtil.reportKbEmoji("shop");
    }
}
