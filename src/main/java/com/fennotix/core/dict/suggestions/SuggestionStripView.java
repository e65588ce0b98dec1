/*
 * Shows a row of suggested words above the keyboard and, on demand, a scrollable panel that holds
 * more of the list. setSuggestions stores the new InputEvent, rebuilds the row through
 * SuggestionStripLayout and keeps its return value in usedCount, which then decides whether the
 * more button shows. The more button or a long press flips showingSuggestions; when the flag turns
 * false, showMoreSuggestions builds a keyboard of the words with MoreSuggestionsBuilder and hands
 * it to MoreSuggestionsPanel. Picks from the row or the panel go to the SuggestionListener given
 * to bindKeyboard, so bindKeyboard must run before any pick and before the panel opens. Tinted
 * icon bitmaps live in a static weak cache that every instance shares and that is cleared on
 * detach.
 */
package com.fennotix.core.dict.suggestions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.fennotix.MainApp;
import com.fennotix.core.keyboard.MainKeyboardView;
import com.fennotix.ui.widget.IMImageView;
import com.fennotix.ui.widget.MenuToolBarView;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.List;

import net.selvarel.AdManager3;
import net.selvarel.AndroidUtils;
import net.selvarel.BitmapUtils;
import net.selvarel.DragTouchListener;
import net.selvarel.FeedbackManager;
import net.selvarel.InputEvent;
import net.selvarel.InputEvent.SuggestedWord;
import net.selvarel.Keyboard;
import net.selvarel.KeyboardModifierArgs;
import net.selvarel.KeyboardSettings;
import net.selvarel.KeyboardSwitcher;
import net.selvarel.LifecycleComponent;
import net.selvarel.MoreSuggestionsLayout.MoreSuggestionsBuilder;
import net.selvarel.PanelCallback;
import net.selvarel.ResourceManager;
import net.selvarel.SearchManager;
import net.selvarel.SharedPrefs;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackage;
import net.selvarel.StatUtil;
import net.selvarel.StringUtils2;
import net.selvarel.SuggestionStripLayout;
import net.selvarel.UpdateMgr;
import net.selvarel.ViewUtil;
import net.selvarel.WordHistory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Strip of suggestion words shown above the keyboard, with a button that opens the full list
 * of suggestions.
 */
public final class SuggestionStripView extends RelativeLayout implements View.OnClickListener,
View.OnLongClickListener, LifecycleComponent {
    static final Logger logger = LoggerFactory.getLogger("SuggestionStripView");
    /**
     * Page tag for StatUtil page reports about the expanded panel, made from the class tag plus a
     * fixed suffix.
     */
    static final String moreSuggestionsTag = StringUtils2.getClassTag(SuggestionStripView.class) + ".MoreSuggestionsView";

    /**
     * Set by each constructor run, so the last strip built sets it for all. It is a quarter of the
     * screen width left of the more button: a 1080 px screen with a 120 px button gives (1080 -
     * 120) / 4 = 240.
     */
    public static int keyWidth;
    /**
     * Shared by every instance and keyed by strings: loadBitmap uses the decimal resource id, and
     * tintBitmap uses the hash code of the source bitmap. Weak entries can vanish at any time, so
     * both readers reload or re-tint on a miss.
     */
    private static WeakMemoryCache bitmapCache = new WeakMemoryCache();

    private SkinPackage currentSkin;
    /**
     * Skin whose text color tintBitmap last applied; tintBitmap compares each new skin against it
     * to decide whether the cached tinted copy is stale.
     */
    private SkinPackage tintSkin;
    /**
     * True while the plain row is the active mode and false while the expanded panel is wanted.
     * toggleMoreMode flips it, and a pick or a list that no longer overflows sets it back to true.
     */
    private boolean showingSuggestions = true;
    /**
     * Both lists get 36 entries in the constructor, and entry i of one is paired with entry i of
     * the other when both are handed to SuggestionStripLayout.
     */
    private final ArrayList<TextView> suggestionViews = new ArrayList<TextView>();
    private final ArrayList<View> suggestionContainers = new ArrayList<View>();
    private final String sourceType = "asso";
    /**
     * Starts as InputEvent.EMPTY rather than null, so the first setSuggestions can call isHint on
     * the old value without a null check.
     */
    private InputEvent suggestions = InputEvent.EMPTY;
    private boolean isHint = false;
    /**
     * Holds the isEmojiTab argument of setSuggestions; while it is true the more button closes the
     * strip instead of opening the panel.
     */
    private boolean isFullMode = false;

    public SuggestionStripView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.k5);
    }

    /**
     * Steps must run in this order: the layout is inflated before any findViewById, the more
     * button is measured before its measured width is read, and the 36 word views exist before
     * they are passed to SuggestionStripLayout.
     */
    public SuggestionStripView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.hr, this);
        suggestionsContainer = (ViewGroup) findViewById(R.id.a8x);
        scrollView = (HorizontalScrollView) findViewById(R.id.a8t);
        addWordButton = findViewById(R.id.a8v);
        if (UpdateMgr.getInstance().isPopupDue()) {
            addWordButton.setVisibility(View.VISIBLE);
        } else {
            addWordButton.setVisibility(View.GONE);
        }
        moreButton = findViewById(R.id.a8u);
        moreIcon = (ImageView) findViewById(R.id.a8z);
        closeIcon = (ImageView) findViewById(R.id.a90);
        this.addWordButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        visibilityPair = new VisibilityPair(this, suggestionsContainer, null, null);
        int totalWidth = ViewUtil.getRealScreenWidth();
        // An UNSPECIFIED measure lets the button report its natural width; before any measure
        // pass, getMeasuredWidth returns 0.
        moreButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int leftWidth = totalWidth - moreButton.getMeasuredWidth();
        // A zero remainder falls back to 100 dp, so the minimum word width never becomes 0.
        keyWidth = leftWidth != 0 ? leftWidth / 4 : ViewUtil.dpToPx(MainApp.getInstance(), 100f);

        SkinPackage skin = SkinManager.getInstance().getCurrentSkin();

        Typeface typeface = ResourceManager.getInstance().getLocalizedTypeface();

        // Each word view sends clicks and long clicks to this strip, and its minimum width is
        // keyWidth. A divider view is inflated alongside each one.
        for (int i = 0; i < 36; i++) {
            final TextView word = new TextView(context, null, R.attr.k6);
            word.setTextColor(skin.keyboardKeyTextColor);
            word.setOnClickListener(this);
            word.setOnLongClickListener(this);
            word.setMinimumWidth(keyWidth);
            suggestionViews.add(word);
            word.setTypeface(typeface);
            View divider = inflater.inflate(R.layout.hq, null);
            suggestionContainers.add(divider);
        }

        suggestionLayout = new SuggestionStripLayout(context, attrs, defStyle, suggestionViews, suggestionContainers, null);

        // The expanded panel is inflated once and reused; the builder stays tied to its
        // suggestions view for every later layout.
        moreSuggestionsMain = (MoreSuggestionsMainView) inflater.inflate(R.layout.h3, null);
        moreSuggestionsView = (MoreSuggestionsView) moreSuggestionsMain.findViewById(R.id.a7e);
        keyboardBuilder = new MoreSuggestionsBuilder(context, moreSuggestionsView);

        setBackgroundColor(SkinManager.getInstance().getCurrentSkin().menuBarBkColor);

        updateMoreIcon(skin);
        closeIcon.setBackgroundDrawable(ResourceManager.getInstance().loadBitmapDrawable(R.drawable.arl, skin.keyboardKeyTextColor));
    }

    /**
     * Loads the arrow bitmap through the shared cache. If loading fails, it uses the plain
     * resource; otherwise it uses a copy tinted with the skin's key text color. Either way the
     * icon is drawn at half alpha.
     */
    private void updateMoreIcon(SkinPackage skin) {
        if (moreIcon != null) {
            Bitmap orig = loadBitmap(getContext(), R.drawable.ang);
            if (orig == null) {
                moreIcon.setBackgroundResource(R.drawable.ang);
            } else {
                Bitmap colorBitmap = tintBitmap(skin, orig);
                BitmapDrawable drawable = new BitmapDrawable(colorBitmap);
                moreIcon.setBackgroundDrawable(drawable);
            }

            moreIcon.setAlpha(RESOURCE_ALPHA);
        }
    }

    /**
     * Does nothing until setSuggestions has stored a host, and also does nothing when the host has
     * no toolbar.
     */
    private void updateToolBar(boolean visibility, boolean isSuggestion) {
        MenuToolBarView toolBar = null;
        if (suggestionHost != null) {
            toolBar = suggestionHost.getMenuToolbar();
        }
        if (toolBar != null) {
            toolBar.setToolBarVisibility(visibility, isSuggestion);
        }
    }

    /**
     * Returns false without opening anything when the main keyboard view has no keyboard, or when
     * usedCount is negative or not below the list size. For example, 3 suggestions with usedCount
     * 3 give nothing to expand. Returns true once the panel keyboard is built, skinned and handed
     * to MoreSuggestionsPanel.
     */
    private boolean showMoreSuggestions() {
        logger.debug("showMoreSuggestions");
        StatUtil.reportPageInit(moreSuggestionsTag);

        final Keyboard parentKeyboard = keyboardView.getKeyboard();
        if (parentKeyboard == null) {
            return false;
        }

        SuggestionStripLayout layout = suggestionLayout;
        if (usedCount < 0 || suggestions.size() <= usedCount) {
            return false;
        }

        // Ends any touch, key preview and held key on the main keyboard before the panel takes
        // over input.
        keyboardView.cancelTouchInput();
        keyboardView.dismissKeyPreview();
        keyboardView.releaseAllKeys();

        final int stripWidth = getWidth();
        final View container = moreSuggestionsMain;
        // Usable panel width. A 1080 px strip with 16 px padding on each side gives 1048.
        final int maxWidth = stripWidth - container.getPaddingLeft() - container.getPaddingRight();
        final MoreSuggestionsBuilder builder = keyboardBuilder;
        final Resources res = getResources();
        final Configuration conf = res.getConfiguration();
        // Runs before layout so that the hidden copy kept while an ad is pending sits at index 3
        // when the builder reads the list.
        adjustSuggestionEntries();
        // The second width is maxWidth times the layout ratio minus 0.5, truncated by the int
        // cast. With maxWidth 1048 and ratio 0.4, 419.2 - 0.5 = 418.7 becomes 418.
        builder.layoutPane(suggestions, usedCount, maxWidth,
                (int) (maxWidth * layout.ratio - 0.5f),
                layout.getSuggestionCount() /* rows: as many as the words need */, parentKeyboard, conf);
        moreSuggestionsView.setKeyboard(builder.build());

        moreSuggestionsView.setIsKeyMore(false);
        moreSuggestionsView.setCallbacks(this, moreSuggestionsCallback, moreSuggestionsListener);

        moreSuggestionsMain.setCallbacks(this, moreSuggestionsCallback, moreSuggestionsListener);

        // Clears the pressed look on the row words that were laid out, so none stays highlighted
        // behind the panel.
        for (int i = 0; i < usedCount; i++)
            suggestionViews.get(i).setPressed(false);

        // The panel wrapper is created on the first opening only, and its container height is set
        // just then, from the main keyboard's row height.
        if (moreSuggestionsPanel == null) {
            moreSuggestionsPanel = new MoreSuggestionsPanel(moreSuggestionsMain, pickListener);
            if (parentKeyboard != null) {
                moreSuggestionsPanel.setContainerHeight(parentKeyboard.args.rowHeight, parentKeyboard.args.dividerHeight);
            }
        }
        moreSuggestionsPanel.setCallbacks(suggestionHost, pickListener, this);
        moreSuggestionsPanel.setKeyboard(moreSuggestionsView.getKeyboard());
        // Keeps the args of the keyboard just built so the last panel layout can be consulted
        // later.
        lastKeyboardInfo = moreSuggestionsView.getKeyboard().args;

        if (moreSuggestionsMain != null) {
            moreSuggestionsMain.setBackgroundColor(SkinManager.getInstance().getCurrentSkin().keyboardKeySpaceBkColor);
        }
        moreSuggestionsView.setBackgroundColor(SkinManager.getInstance().getCurrentSkin().keyboardKeySpaceBkColor);
        return true;
    }

    /**
     * Leaving row mode swaps the icon for a freshly recolored arrow. Returning to row mode
     * restores the cached tinted icon and dismisses the panel through moreSuggestionsCallback,
     * which also sends key code -25 to the listener.
     */
    private void toggleMoreMode() {
        showingSuggestions = !showingSuggestions;
        if (!showingSuggestions) {
            Bitmap hollowArrow = ResourceManager.getInstance().loadReplacedBitmap(R.drawable.ang, -1, SkinManager.getInstance().getCurrentSkin().keyboardKeyTextColor);
            BitmapDrawable img = new BitmapDrawable(hollowArrow);
            moreIcon.setBackgroundDrawable(img);
        } else {
            updateMoreIcon(SkinManager.getInstance().getCurrentSkin());
            moreSuggestionsCallback.dismissPanel();
        }
    }

    /**
     * Returns null for ids of 0 or less. A successful load is cached under the id's decimal
     * string. A failed load is not cached, so the next call tries again.
     */
    public static Bitmap loadBitmap(final Context context, final int id) {
        if (id <= 0)
            return null;
        Bitmap bitmapSource = null;

        bitmapSource = bitmapCache.get(String.valueOf(id));
        if (bitmapSource == null) {
            bitmapSource = BitmapUtils.loadRotatedResource(context.getResources(), id);
            if (bitmapSource != null)
                bitmapCache.put(String.valueOf(id), bitmapSource);
        }
        return bitmapSource;
    }


    /**
     * Returns a cached tinted copy of src, or src itself when tinting fails, because any exception
     * is swallowed. For example, the first call with a skin finds no cache entry, so it copies,
     * recolors and stores the result; a second call with the same skin returns that stored copy. A
     * skin with a different text color recycles and replaces the stored copy.
     */
    private Bitmap tintBitmap(final SkinPackage skin, final Bitmap src) {
        if (src == null || skin == null)
            return null;
        // The last skin used for tinting becomes the reference color; later calls compare against it.
        if (this.tintSkin == null)
            this.tintSkin = skin;
        Bitmap result = null;
        try {
            String key = src.hashCode() + "";
            if (tintSkin.keyboardKeyTextColor != skin.keyboardKeyTextColor || bitmapCache.get(key) == null) {
                Bitmap colorBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
                ResourceManager.replaceColor(colorBitmap, -1, skin.keyboardKeyTextColor);
                if (bitmapCache.get(key) != null) {
                    bitmapCache.get(key).recycle();
                    bitmapCache.remove(key);
                }
                bitmapCache.put(key, colorBitmap);
                tintSkin = skin;
            }
            result = bitmapCache.get(key);
        } catch (Exception err) {
        }

        return result != null ? result : src;
    }

    /**
     * Skipped when the container or the visibility pair is missing. Otherwise it empties the row,
     * shows the strip again and dismisses the expanded view.
     */
    private void clearSuggestions() {
        if (suggestionsContainer == null || visibilityPair == null) {
            return;
        }
        suggestionsContainer.removeAllViews();
        visibilityPair.setVisibility(View.VISIBLE);
        hideMoreSuggestions();
    }

    /**
     * Edits the list inside suggestions in place. An earlier hidden entry at index 3 is removed
     * first, so repeated calls never stack copies. For example, [a,b,c,d,e] with an ad pending
     * becomes [a,b,c,a*,d,e], and a second call removes a* and puts it back. [a,b,c,a*] shrinks to
     * [a,b,c] and, with only three entries left, gets no new copy.
     */
    void adjustSuggestionEntries() {
        final ArrayList<SuggestedWord> entries = suggestions.getSuggestionList();
        if (entries != null && entries.size() > 3 && entries.get(3).isHidden()) {
            entries.remove(3);
        }
        // While an ad is pending, slot 3 holds a hidden copy of the first entry.
        if (AdManager3.getInstance().hasPendingAd()) {
            if (entries != null && entries.size() > 3) {
                final SuggestedWord first = entries.get(0);
                SuggestedWord ap = new SuggestedWord(first.word, first.info, first.score, first.kind, first.flag, first.extra);
                ap.setHidden(true);
                entries.add(3, ap);
            }
        }
    }

    /**
     * Returning true without calling super marks the event as populated, so the child views add no
     * text of their own to accessibility events.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        return true;
    }

    /**
     * Receives both raw key codes and picked words. When the panel closes, it gets key code -25
     * with x and y set to -1.
     */
    public interface SuggestionListener extends KeyboardSettings {
        @Override
        void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

        public void onSuggestionPicked(final SuggestedWord suggestion);
    }

    private SuggestionListener pickListener;
    private final VisibilityPair visibilityPair;
    private final SuggestionStripLayout suggestionLayout;
    private MoreSuggestionsMainView moreSuggestionsMain;
    private MoreSuggestionsView moreSuggestionsView;
    private MoreSuggestionsBuilder keyboardBuilder;
    /**
     * Value returned by layoutSuggestions. The code treats -1 as "no usable layout" and compares
     * any other value with the list size to decide whether the panel has words to show.
     */
    private int usedCount;
    private KeyboardModifierArgs lastKeyboardInfo;
    /**
     * Null until the first setSuggestions call. updateToolBar tolerates that, but
     * moreSuggestionsCallback.setPanel calls it directly.
     */
    private KeyboardSwitcher suggestionHost;
    private MoreSuggestionsPanel moreSuggestionsPanel;
    private MainKeyboardView keyboardView;


    /**
     * Wraps the expanded view with up and down buttons that scroll one page at a time, a drag area
     * and a close button. viewHeight is set only by setKeyboard, and both scroll methods take a
     * remainder by it, so setKeyboard must run first; a viewHeight of 0 would throw
     * ArithmeticException.
     */
    public static class MoreSuggestionsPanel implements android.view.View.OnClickListener {
        private GestureDetector gestureDetector;
        private ScrollView scrollView;
        public int scrollOffset = 0;
        public int contentHeight = 0;
        private View pickTarget;
        private View scrollUpButton;
        private IMImageView scrollUpIcon;
        private View scrollDownButton;
        private IMImageView scrollDownIcon;
        private View dragArea;
        private IMImageView dragIcon;
        private View closeButton;
        private IMImageView closeIcon;
        private List<View> dividers;
        private ViewGroup container;
        private View footer;
        private MoreSuggestionsMainView mainView;
        private Context context;
        private DragTouchListener touchHandler;
        private KeyboardSwitcher host;
        private int viewHeight;
        private View.OnClickListener clickListener;
        final KeyboardSettings listener;

        /**
         * colorSet is filled before applySkin because applySkin reads it, and touchHandler is
         * created before bindListeners attaches it to the drag area.
         */
        public MoreSuggestionsPanel(MoreSuggestionsMainView panel, KeyboardSettings settings) {
            mainView = panel;
            container = (ViewGroup) panel.findViewById(R.id.a7f);
            scrollUpButton = panel.findViewById(R.id.a7i);
            scrollUpIcon = (IMImageView) panel.findViewById(R.id.a7j);
            scrollUpIcon.setSwallowTouchEnvent(true);
            scrollDownButton = panel.findViewById(R.id.a7l);
            scrollDownIcon = (IMImageView) panel.findViewById(R.id.a7m);
            scrollDownIcon.setSwallowTouchEnvent(true);
            dragArea = panel.findViewById(R.id.a7n);
            dragIcon = (IMImageView) panel.findViewById(R.id.a7o);
            dragIcon.setSwallowTouchEnvent(true);
            closeButton = panel.findViewById(R.id.a7g);
            closeIcon = (IMImageView) panel.findViewById(R.id.a7h);
            scrollView = (ScrollView) panel.findViewById(R.id.a7c);
            context = panel.getContext();
            pickTarget = new View(context);
            // Gives the invisible target the strip's more-button id, so close() drives the strip's
            // own more-button click branch.
            pickTarget.setId(R.id.a8u);
            SkinPackage skin = SkinManager.getInstance().getCurrentSkin();

            dividers = new ArrayList<View>();
            dividers.add(panel.findViewById(emoji.input.freekeyboard.R.id.line1));
            dividers.add(panel.findViewById(R.id.a7k));
            dividers.add(panel.findViewById(emoji.input.freekeyboard.R.id.line3));
            footer = panel.findViewById(R.id.a7d);

            // Stores each parsed swatch color with the value 1; applySkin treats any nonzero
            // lookup as a match.
            for (int i = 0; i < swatchColors.length; i++) {
                colorSet.put(SkinPackage.parseColor(swatchColors[i]), 1);
            }

            if (skin != null) {
                applySkin(skin, ViewUtil.dpToPx(context, 1.5f));
            }
            touchHandler = new DragTouchListener(context);
            bindListeners();
            this.listener = settings;
        }

        /**
         * Does nothing when the content fits in one page. Otherwise it dims the up arrow at the
         * top and the down arrow at the bottom. For example, contentHeight 600 and viewHeight 400
         * leave 200 px to scroll: at scrollY 0 only the up arrow is dimmed, and at 200 only the
         * down arrow is. Dimming does not make an icon unclickable.
         */
        private void updateScrollArrows(int scrollY) {
            int scrollHeight = contentHeight - viewHeight;
            if (scrollHeight > 0) {
                if (scrollY <= 0) {
                    scrollUpIcon.setAlpha(0.5f);
                } else {
                    scrollUpIcon.setAlpha(1f);
                    scrollUpIcon.setClickable(true);
                }
                if (scrollY >= scrollHeight) {
                    scrollDownIcon.setAlpha(0.5f);
                } else {
                    scrollDownIcon.setAlpha(1f);
                    scrollDownIcon.setClickable(true);
                }
            }
        }

        private String[] swatchColors = new String[]{"#2fbdd1", "#264774", "#46abf3", "#b6e3fa", "#2e83d3", "#34c2e8", "#736bd2", "#63369b"};
        private SparseIntArray colorSet = new SparseIntArray();

        private void bindListeners() {
            scrollUpButton.setOnClickListener(MoreSuggestionsPanel.this);
            scrollDownButton.setOnClickListener(MoreSuggestionsPanel.this);
            closeButton.setOnClickListener(MoreSuggestionsPanel.this);
            dragArea.setOnTouchListener(touchHandler);
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(gestureListener);
            }

            // Returning false keeps the ScrollView scrolling itself; the gesture detector only
            // watches the same events to refresh the arrows.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }

        private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int scrollY = scrollView.getScrollY();
                updateScrollArrows(scrollY);
                return false;
            }
        };

        /**
         * Moves to the next multiple of viewHeight. With viewHeight 400, scrollY 150 moves by 250
         * to 400, and scrollY 400 moves a full page to 800. ScrollView clamps overshoot at the
         * bottom. The arrows are refreshed right after the scroll.
         */
        public void scrollToNextRow() {
            scrollOffset = scrollView.getScrollY();
            int rest = scrollOffset % viewHeight;
            int off = viewHeight - rest;
            scrollView.scrollBy(0, off);
            gestureListener.onScroll(null, null, 0, off);
        }

        /**
         * Does nothing until setCallbacks has supplied a host. It then clicks the strip's
         * more-button handler with pickTarget and sends key code -25 to the settings listener.
         */
        public void close() {
            if (host != null) {
                if (clickListener != null) {
                    clickListener.onClick(pickTarget);
                }
                listener.onCodeInput(-25, -1, -1, false);
            }
        }

        /**
         * Only the main height is applied; the second argument is not read.
         */
        public void setContainerHeight(int mainHeight, int footerHeight) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = mainHeight;
            container.setLayoutParams(params);
        }

        /**
         * One page is three rows plus one vertical gap: rowHeight 120 and gap 10 give 370. If
         * occupiedHeight is 800, 430 px remain to scroll, so both buttons become clickable and
         * only the up arrow starts dimmed. When the content fits, both arrows are dimmed and both
         * buttons are disabled.
         */
        public void setKeyboard(Keyboard keyboard) {
            contentHeight = keyboard.args.occupiedHeight;
            viewHeight = keyboard.args.rowHeight * 3 + keyboard.args.verticalGap;
            scrollOffset = 0;
            scrollView.smoothScrollTo(scrollOffset, scrollOffset);
            int scrollHeight = contentHeight - viewHeight;
            if (scrollHeight <= 0) {
                scrollUpIcon.setAlpha(0.5f);
                scrollDownIcon.setAlpha(0.5f);
                scrollDownButton.setClickable(false);
                scrollUpButton.setClickable(false);
            } else {
                scrollDownIcon.setAlpha(1f);
                scrollUpIcon.setAlpha(0.5f);
                scrollDownButton.setClickable(true);
                scrollUpButton.setClickable(true);

                SkinPackage skin = SkinManager.getInstance().getCurrentSkin();
                if (skin != null)
                    applySkin(skin, keyboard.args.dividerHeight);
            }
        }

        /**
         * The drag handler reports to the given settings listener, and close() later clicks the
         * given click listener.
         */
        public void setCallbacks(KeyboardSwitcher host, final KeyboardSettings keyboardSettings, final View.OnClickListener keyboardSwitcher) {
            this.host = host;
            this.clickListener = keyboardSwitcher;
            touchHandler.setListener(keyboardSettings);
        }

        /**
         * The down arrow is drawn from a recolored copy, so the bitmap in the shared cache is not
         * altered. The close icon is recolored only when the background color is one of the swatch
         * colors. A dividerHeight of 0 or less, such as View.NO_ID (-1), leaves the footer height
         * as it is. Any exception is logged and skips the rest of the steps.
         */
        public void applySkin(final SkinPackage skin, int dividerHeight) {
            if (skin == null)
                return;
            try {
                Resources res = context.getResources();
                Bitmap arrowBitmap = loadBitmap(context, R.drawable.ang);
                Bitmap downArrowBitmap = arrowBitmap.copy(Bitmap.Config.ARGB_8888, true);
                ResourceManager.replaceColor(downArrowBitmap, -1, skin.keyboardKeyTextColor);
                scrollDownIcon.setBackgroundDrawable(new BitmapDrawable(res, downArrowBitmap));
                scrollUpIcon.setBackgroundDrawable(ResourceManager.getInstance().loadBitmapDrawable(R.drawable.ang, skin.keyboardKeyTextColor));
                dragIcon.setBackgroundDrawable(ResourceManager.getInstance().loadBitmapDrawable(R.drawable.anf, skin.keyboardKeyTextColor));
                container.setBackgroundColor(skin.keyboardKeySpaceBkColor);
                scrollView.setBackgroundColor(skin.keyboardKeySpaceBkColor);
                if (colorSet != null && colorSet.get(skin.keyboardKeySpaceBkColor) != 0) {
                    closeIcon.setBackgroundDrawable(ResourceManager.getInstance().loadBitmapDrawable(R.drawable.ane, 0xffffff));
                } else {
                    closeIcon.setBackgroundResource(R.drawable.ane);
                }

                for (int i = 0; i < dividers.size(); i++) {
                    View divider = dividers.get(i);
                    divider.setBackgroundColor(skin.keyboardGapColor);
                }
                if (dividerHeight > 0) {
                    ViewGroup.LayoutParams divParams = footer.getLayoutParams();
                    divParams.height = dividerHeight;
                    footer.setLayoutParams(divParams);
                }
                footer.setBackgroundColor(skin.keyboardGapColor);

            } catch (Exception e) {
                logger.debug("===update skin=====" + e.toString());
            }
        }

        /**
         * Scrolls up by viewHeight minus the remainder. With viewHeight 400, scrollY 800 moves up
         * to 400; scrollY 150 asks for -250, which ScrollView clamps at 0.
         */
        public void scrollToPreviousRow() {
            scrollOffset = scrollView.getScrollY();
            int rest = scrollOffset % viewHeight;
            int off = viewHeight - rest;
            scrollView.scrollBy(0, -off);
            gestureListener.onScroll(null, null, 0, -off);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.a7g:
                    close();
                    break;
                case R.id.a7i:
                    scrollToPreviousRow();
                    break;
                case R.id.a7l:
                    scrollToNextRow();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies one visibility to both the strip view and its suggestions container. The start and
     * end arguments are not stored.
     */
    static class VisibilityPair {
        private final View view;
        private final View container;

        public VisibilityPair(final View view, final ViewGroup container, final ViewGroup start, final View end) {
            this.view = view;
            this.container = container;
            setVisibility(View.VISIBLE);
        }

        public void setVisibility(final int visibility) {
            container.setVisibility(visibility);
            view.setVisibility(visibility);
        }

        public void setLocked(boolean locked) {

        }
    }

    public void hideMoreSuggestions() {
        moreSuggestionsView.dismiss();
    }


    /**
     * Must run before any suggestion is picked or the panel is opened, since those paths read
     * pickListener and keyboardView. The keyboard view is looked up inside the given view.
     */
    public void bindKeyboard(final SuggestionListener listener, final View view) {
        pickListener = listener;
        final MainKeyboardView parent = (MainKeyboardView) view.findViewById(R.id.a79);
        keyboardView = parent;
    }

    /**
     * Passes View.NO_ID as the divider height, so the panel's footer keeps its current height and
     * only its colors change.
     */
    public void applySkin(SkinPackage skin) {
        if (skin != null) {
            this.currentSkin = skin;
            this.setBackgroundColor(skin.menuBarBkColor);

            if (suggestionViews != null && suggestionViews.size() > 0) {
                for (int i = 0; i < suggestionViews.size(); i++) {
                    TextView t = suggestionViews.get(i);
                    t.setTextColor(skin.keyboardKeyTextColor);
                }
            }

            if (moreSuggestionsPanel != null) {
                moreSuggestionsPanel.applySkin(skin, View.NO_ID);
            }

            if (moreSuggestionsMain != null) {
                moreSuggestionsMain.setBackgroundColor(skin.keyboardKeySpaceBkColor);
            }
            closeIcon.setBackgroundDrawable(ResourceManager.getInstance().loadBitmapDrawable(R.drawable.arl, skin.keyboardKeyTextColor));
        }
    }

    /**
     * A hidden strip becomes GONE when the list is empty and INVISIBLE otherwise, keeping its
     * space. The toolbar gets the opposite visibility. For example, visible false with an empty
     * list gives GONE and a shown toolbar.
     */
    public void setStripVisibility(boolean visible, boolean isSuggestionEmpty) {
        this.setVisibility(visible ? View.VISIBLE : isSuggestionEmpty ? View.GONE : View.INVISIBLE);
        updateToolBar(!visible, isSuggestionEmpty);
        if (visible) {
            if (UpdateMgr.getInstance().isPopupDue()) {
                addWordButton.setVisibility(View.VISIBLE);
            } else {
                addWordButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While true, attach and detach skip the broadcast receiver. Keep it unchanged between attach
     * and detach so that registering and unregistering pair up.
     */
    private boolean frozen = false;

    public boolean isFrozen() {
        return frozen;
    }

    /**
     * Empties the row, hides the strip and shows the toolbar. If the panel mode is on, it also
     * reports the panel page.
     */
    public void onFinishInput() {
        logger.debug("onFinishInputView");
        final ViewGroup container = suggestionsContainer;
        if (container != null && container.getChildCount() > 0)
            container.removeAllViews();
        this.setVisibility(View.GONE);
        updateToolBar(true, isHint);

        if (isShown()) {
            StatUtil.reportView(this);
        }
        if (!showingSuggestions) {
            StatUtil.reportPage(moreSuggestionsTag);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logger.debug("onAttachedToWindow");
        if (!isFrozen()) {
            AndroidUtils.registerLocalReceiverSafely(getContext(), configReceiver,
                    SkinManager.addSkinChangedAction((IntentFilter) null));
        }
    }

    /**
     * Plays feedback first. The more button closes the strip in full mode and otherwise toggles
     * the mode, opening the panel when the flag turns false. The add-word button searches for the
     * first entry and then falls through to the tag check. A word view's Integer tag selects the
     * entry to pick.
     */
    @Override
    public void onClick(View v) {
        FeedbackManager.getInstance().playFeedbackWithView(-15, 0, 0, this);
        if (R.id.a8u == v.getId()) {
            if (isFullMode) {
                clearSuggestions();
                setVisibility(View.GONE);
                updateToolBar(true, isHint);
            } else {
                toggleMoreMode();
                if (!showingSuggestions) {
                    showMoreSuggestions();
                }
            }
        } else {
            if (R.id.a8v == v.getId()) {
                ArrayList<SuggestedWord> entries = suggestions.getSuggestionList();
                if (entries == null || entries.size() == 0) {
                    return;
                }
                String word = entries.get(0).toString().trim();
                WordHistory history = new WordHistory(getContext());
                // A word already in the history is removed and added again rather than added
                // twice.
                if (history.getWords().contains(word)) {
                    history.removeWord(word);
                    history.addWord(word);
                } else {
                    history.addWord(word);
                }
                SharedPrefs.putBoolean(SearchManager.getInstance().queryKey, true);
                SearchManager.getInstance().goSearch(MainApp.getInstance(), word);
                SkinManager.getInstance().recentPackages.add("asso");
                StatUtil.FeatureStats.reportAssociationSearchClick(entries.get(0).toString());
            }

            final Object tag = v.getTag();
            if (tag != null && tag instanceof Integer) {
                int index = (Integer) tag;
                // Skips the hidden copy at index 3 when mapping view position to list index: a tag
                // of 3 becomes 4, and a tag of 2 stays 2.
                if (index >= 3 && suggestions.isHidden(3)) {
                    index++;
                }
                if (index < suggestions.size()) {
                    SuggestedWord s = suggestions.getSuggestion(index);
                    moreSuggestionsListener.onSuggestionPicked(s);
                    // Picking a suggestion returns the mode flag to strip mode without changing the icon.
                    showingSuggestions = true;
                }
            }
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
     * Clears the static cache shared by all instances and dismisses the expanded view before
     * removing the skin receiver.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        logger.debug("onDetachedFromWindow");
        if (bitmapCache != null)
            bitmapCache.clear();
        hideMoreSuggestions();
        if (!isFrozen())
            AndroidUtils.unregisterLocalReceiverSafely(getContext(), configReceiver);
    }

    /**
     * Opens the panel only from row mode. It always returns true, so no plain click follows the
     * long press.
     */
    @Override
    public boolean onLongClick(View v) {
        FeedbackManager.getInstance().playFeedbackWithView(-1, 0, 0, this);
        if (showingSuggestions) {
            toggleMoreMode();
            if (!showingSuggestions) {
                showMoreSuggestions();
            }
        }

        return true;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * Forwards each pick to pickListener, hides the expanded view and counts the choice. A dismiss
     * only hides the view.
     */
    private final MoreSuggestionsView.Listener moreSuggestionsListener = new MoreSuggestionsView.Listener() {
        @Override
        public void onSuggestionPicked(final SuggestedWord suggestion) {
            pickListener.onSuggestionPicked(suggestion);
            hideMoreSuggestions();
            StatUtil.FeatureStats.reportKeyboardChooseSuggestion();
        }

        @Override
        public void onDismiss() {
            hideMoreSuggestions();
        }
    };

    /**
     * Remembers the panel it is given and asks the host to show it, so suggestionHost must already
     * be set. dismissPanel sends key code -25, closes the panel and forgets it, which makes a
     * second dismiss do nothing.
     */
    private final PanelCallback.Listener moreSuggestionsCallback = new PanelCallback.Listener() {
        private PanelCallback panel;

        @Override
        public void setPanel(PanelCallback panel) {
            this.panel = panel;
            suggestionHost.showKeyboardFunctionPanel(panel);
        }

        @Override
        public void dismissPanel() {
            if (panel != null) {

                if (panel.isShowing()) {
                    logger.debug("hide MoreSuggestionsView");
                    StatUtil.reportPage(moreSuggestionsTag);
                }
                pickListener.onCodeInput(-25, -1, -1, false);
                panel.close();
                panel = null;
            }
        }
    };

    /**
     * Registered on attach for the skin-changed action, and re-applies the current skin to the
     * strip and the panel.
     */
    final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applySkin(SkinManager.getInstance().getCurrentSkin());
        }
    };

    private View addWordButton;
    private final View moreButton;
    private ImageView moreIcon;
    private ImageView closeIcon;
    private final ViewGroup suggestionsContainer;
    private final HorizontalScrollView scrollView;

    /**
     * Reports when the list switches into or out of hint mode, rebuilds the row and stores how
     * many words fit. It then sets the more button and the two icons. If the panel mode is on, the
     * panel is rebuilt for the new list, unless the list no longer overflows; in that case the
     * mode returns to row mode.
     */
    public void setSuggestions(final KeyboardSwitcher host, final InputEvent suggestions, final boolean slotRestrictedVisibility, final boolean suggestion, final boolean isEmojiTab) {
        final InputEvent oldSuggestions = this.suggestions;
        this.suggestions = suggestions;

        if (!oldSuggestions.isHint() && this.suggestions.isHint())
            StatUtil.reportView(this);
        if (oldSuggestions.isHint() && !this.suggestions.isHint())
            StatUtil.reportViewInit(this);
        clearSuggestions();
        this.isHint = suggestion;
        this.isFullMode = isEmojiTab;
        this.suggestionHost = host;
        visibilityPair.setLocked(slotRestrictedVisibility);
        scrollView.smoothScrollTo(0, 0);
        usedCount = suggestionLayout.layoutSuggestions(this.suggestions, suggestionsContainer, this);

        visibilityPair.setVisibility(this.suggestions.isHint() ? View.GONE : View.VISIBLE);
        // The more button is hidden only when not in the emoji tab and either at most one
        // suggestion exists or layout returned -1. For example, one suggestion outside the emoji
        // tab hides it, and the emoji tab always shows it.
        boolean visibility = !isEmojiTab && (this.suggestions.size() <= 1 || usedCount == -1) ? false : true;
        moreButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        moreIcon.setVisibility(isEmojiTab ? View.INVISIBLE : View.VISIBLE);
        closeIcon.setVisibility(!isEmojiTab ? View.INVISIBLE : View.VISIBLE);

        updateToolBar(this.suggestions.isHint(), suggestion);

        if (!showingSuggestions) {
            if (isEmojiTab || this.suggestions.size() <= 1 || usedCount == -1) {
                showingSuggestions = true;
                updateMoreIcon(SkinManager.getInstance().getCurrentSkin());
            } else {
                if (usedCount != -1) {
                    showMoreSuggestions();
                }
            }
        } else {
            updateMoreIcon(SkinManager.getInstance().getCurrentSkin());
        }
    }


    /**
     * Alpha applied to the more icon each time updateMoreIcon redraws it.
     */
    private static final float RESOURCE_ALPHA = 0.5f;

}
