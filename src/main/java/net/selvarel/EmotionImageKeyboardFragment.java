/*
 * Shows a keyboard panel of image emotions: a horizontal category strip above a ViewPager of image
 * pages, a manage button with a count badge, and an empty-state panel. onCreateView inflates the
 * layout, wires the views in initViews, applies the current skin, and runs loadData, which builds
 * both adapters from EmotionUtil data and picks the starting category. It then registers
 * badgeReceiver, and onDestroyView unregisters it. The strip and the pager follow each other: a
 * tap on a category posts a delayed message that moves the pager, and onPageSelected moves the
 * strip's highlight and scroll. Image requests are paused while a page is dragged or settling, and
 * a tapped image is committed through EmotionManager and recorded as used.
 */
package net.selvarel;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotix.MainApp;
import com.fennotix.ui.widget.BadgeView;

import emoji.input.freekeyboard.R;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmotionImageKeyboardFragment extends BaseSkinFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, EmotionBasePagerAdapter.EmotionItemListener {
    static final Logger logger = LoggerFactory.getLogger("EmotionImageKeyboardFragment");

    private ViewGroup rootView;
    private View toolbar;
    private ImageView logoView;
    private View backButton;
    private View headerPanel;
    private View categoryPanel;
    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    private View emptyPanel;
    private TextView emptyText;

    private EmotionTypeInfo emotionData;
    private ViewPager viewPager;
    private EmotionImageAdapter pagerAdapter;

    private View manageButton;
    private View skinHeader;
    private BadgeView badgeView;
    private View categoryContainer;

    /**
     * Receives the delayed messages posted by category taps in bindItem; the target page index
     * travels in the "cur_position" Bundle key. A message that arrives without a bundle, or after
     * viewPager is unset, is dropped.
     */
    private Handler positionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            if (bundle == null || viewPager == null) {
                return;
            }
            viewPager.setCurrentItem(bundle.getInt("cur_position"));
        }
    };

    @Override
    protected void onThemeChanged(SkinPackage skinPackage) {
        System.out.println("onUpdateSkin emotion keyboar");
        Resources resources = MainApp.getInstance().getResources();
        Map<Integer, Integer> colorMap = SkinManager.getColorMapForSkin(skinPackage);
        boolean isWhiteColor = SkinManager.isWhiteBackground(skinPackage);
        boolean hasBgImage = skinPackage.keyboardKeyBk != null;
        if (!isWhiteColor && !hasBgImage) {
            resources.getColor(SkinManager.mapColorRes(colorMap, R.color.c7));
        } else {
            int menuBarColor = skinPackage.menuBarBkColor;
        }

        if (skinPackage.keyboardSettingPanelMaskColor != 0) {
            int maskColor = skinPackage.keyboardSettingPanelMaskColor;
        } else {
            resources.getColor(SkinManager.mapColorRes(colorMap, R.color.cq));
        }
        // The menu bar separator color fills the header and the menu bar background color fills
        // the category strip, so both follow the skin passed in here.
        skinHeader.setBackgroundColor(skinPackage.menuBarSeparatorColor);
        categoryPanel.setBackgroundColor(skinPackage.menuBarBkColor);

    }

    /**
     * Must run before loadData in onCreateView, because loadData and the listeners use viewPager,
     * categoryList, emptyPanel and categoryPanel, which are assigned only here.
     */
    private void initViews(View view) {
        toolbar = view.findViewById(R.id.qu);
        viewPager = (ViewPager) view.findViewById(R.id.r0);
        manageButton = view.findViewById(R.id.qp);
        // The badge is attached to manageButton, and refreshBadge is called at once so the count
        // is right before any update broadcast arrives.
        badgeView = new BadgeView(MainApp.getInstance());
        badgeView.setTargetView(manageButton);
        badgeView.setBackground(12, MainApp.getInstance().getResources().getColor(R.color.hy));
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        refreshBadge();
        emptyPanel = view.findViewById(R.id.qv);
        emptyText = (TextView) view.findViewById(R.id.qx);

        categoryContainer = view.findViewById(R.id.qt);
        headerPanel = view.findViewById(R.id.qn);
        logoView = (ImageView) view.findViewById(R.id.qo);
        categoryPanel = view.findViewById(R.id.qg);

        categoryList = (RecyclerView) view.findViewById(R.id.vp);

        // The strip scrolls horizontally, and onPageSelected casts this manager back to
        // LinearLayoutManager, so a manager of another type would break that cast.
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryList.setLayoutManager(lm);

        backButton = view.findViewById(R.id.qh);
        skinHeader = view.findViewById(R.id.qj);
        viewPager.addOnPageChangeListener(this);
        manageButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void showCategoryPanel() {
        logger.debug("showCategoryPanel");
        categoryPanel.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTheme(SkinManager.getInstance().getCurrentSkin());
    }

    /**
     * Background color for the pager adapter, read from the skin-mapped form of the cu color
     * resource.
     */
    private int getSkinBackgroundColor(SkinPackage skinPackage) {
        return MainApp.getInstance().getResources().getColor(SkinManager.getMappedColorRes(skinPackage, R.color.cu));
    }

    private int getSkinAccent(SkinPackage skinPackage) {
        return skinPackage.keyboardKeyTextColor;
    }

    /**
     * The empty panel and the pager are never visible together: showing one hides the other.
     */
    private void showEmptyPanel(boolean isShow) {
        logger.debug("showEmptyPanel:" + isShow);
        emptyPanel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(isShow ? View.GONE : View.VISIBLE);
        ImageView emptyImage = (ImageView) emptyPanel.findViewById(R.id.qw);
        TextView emptyText = (TextView) emptyPanel.findViewById(R.id.qx);
        ImageView emptySearch = (ImageView) emptyPanel.findViewById(R.id.qy);
        emptyText.setTextColor(Color.BLACK);
        // The running bounce animator is kept in the image's tag, so any earlier one is cancelled
        // and cleared before a new one may start, and repeated calls do not stack animators.
        if (emptyImage != null && emptyImage.getTag() instanceof ValueAnimator) {
            AnimationUtils.cancelAnimator((ValueAnimator) emptyImage.getTag());
            emptyImage.setTag(null);
        }

        if (isShow) {
            // The offset is 5 dp in pixels; at a density of 2 that is 10 px. The seven keyframes
            // move the image up three times and back to rest over the 6000 ms run.
            float dist = ViewUtil.dpToPx(context, 5.0F);
            final ValueAnimator animator = AnimationUtils.animateTranslationY(6000L, new float[]{0, -dist, 0, -dist, 0, -dist, 0}, emptyImage);
            animator.start();
            emptyImage.setTag(animator);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView and uses the same final receiver instance.
        AndroidUtils.unregisterLocalReceiverSafely(getContext(), badgeReceiver);
    }

    /**
     * Any exception is caught and logged, which leaves the views as they were when it was thrown.
     * The finally block logs the elapsed milliseconds whether loading succeeded or not.
     */
    public void loadData() {
        long begin = System.currentTimeMillis();
        try {
            emotionData = EmotionUtil.loadImageTypeInfo();
            List<EmojiCategory>catData = null;
            if (emotionData != null) {
                catData = emotionData.getCategories();
            }
            boolean hasData = CollectionUtils.sizeOf(catData) > 0;

            // The category panel is shown even when there is no data; only the pager is swapped
            // for the empty panel, and the method returns before either adapter is created.
            showEmptyPanel(!hasData);
            showCategoryPanel();
            if (!hasData) {
                return;
            }
            int defaultIndex = 0;
            if (catData.get(0).getItems() == null || catData.get(0).getItems().size() <= 0) {
                //第一个分类没有表情时，默认选择第二个
                defaultIndex = 1;
            }
            // A pending source path is read and cleared at once, so it affects only this load.
            // When it equals a category key, the first matching index replaces the default.
            String sourcePath = EmotionManager.getInstance().getSourcePath();
            EmotionManager.getInstance().clearSourcePath();
            if (!StringUtils2.isEmptyString(sourcePath)) {
                for (int i = 0; i < catData.size(); i++) {
                    if (sourcePath.equals(catData.get(i).getKey())) {
                        defaultIndex = i;
                        break;
                    }
                }
            }

            // Keeps the index inside the list. For example, with a single category that has no
            // items, the default of 1 becomes 0.
            defaultIndex = Math.min(defaultIndex, catData.size() - 1);
            Resources resources = this.context.getResources();
            SkinPackage skinPackage = SkinManager.getInstance().getCurrentSkin();
            categoryAdapter = new CategoryAdapter(context, catData, defaultIndex);
            categoryList.setAdapter(categoryAdapter);
            pagerAdapter = new EmotionImageAdapter(context, emotionData.getCategories(), this);
            viewPager.setAdapter(pagerAdapter);

            // The page is selected right after the adapter is set. The skin, its background color
            // and the key text color are then handed to the pager adapter once through its
            // onPageScrolled method.
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                viewPager.setCurrentItem(defaultIndex);
                if (adapter instanceof EmotionBasePagerAdapter) {
                    EmotionBasePagerAdapter emotionPagerAdapter = (EmotionBasePagerAdapter) adapter;
                    emotionPagerAdapter.onPageScrolled(skinPackage, getSkinBackgroundColor(skinPackage), getSkinAccent(skinPackage));
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
            logger.debug("error : " + error.getMessage());
        } finally {
            logger.info("loadData used:" + (System.currentTimeMillis() - begin) + "ms");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Moves the strip highlight to the selected page, then scrolls the strip when needed and tells
     * the pager adapter which page is selected.
     */
    @Override
    public void onPageSelected(int position) {
        categoryAdapter.setSelectedIndex(position);
        categoryAdapter.notifyDataSetChanged();
        LinearLayoutManager mlayoutManager = (LinearLayoutManager) categoryList.getLayoutManager();
        // The last visible index minus one marks the edge. With items 0 to 5 visible, lastPosition
        // is 4: selecting 5 scrolls the strip so 5 is at the left edge, while selecting 3 with
        // firstPosition 0 does not scroll. Once the strip has scrolled away from the start
        // (firstPosition > 0), every selection scrolls the chosen item to the left edge.
        int lastPosition = mlayoutManager.findLastVisibleItemPosition() - 1;
        int firstPosition = mlayoutManager.findFirstVisibleItemPosition();
        if ((lastPosition > 0 && position > lastPosition) || firstPosition > 0 || position <= firstPosition) {
            mlayoutManager.scrollToPositionWithOffset(position, 0);
        }

        if (viewPager != null && viewPager.getAdapter() instanceof EmotionBasePagerAdapter) {
            EmotionBasePagerAdapter emojiPageradapter = (EmotionBasePagerAdapter) viewPager.getAdapter();
            emojiPageradapter.onPageSelected(position);
        }
        // Requests may still be paused from the drag, so they are resumed once a page is chosen.
        GlideManager.getInstance().resumeRequests();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling pause image requests; only the idle state resumes them.
        if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
            GlideManager.getInstance().pauseRequests();
        } else {
            GlideManager.getInstance().resumeRequests();
        }
    }

    @Override
    public void onItemClick(View view, EmojiItem item, String author, String title, String url, String name) {
        if (item != null) {
            // The download report is sent only while the use_stickere preference is true, using
            // the stored download_sticker_id.
            if(SharedPrefs.getBoolean2("use_stickere")) {
                StatUtil.FeatureStats.reportNewStickerDownload(SharedPrefs.getString2("download_sticker_id"));
            }
            // With a null item nothing is committed, but the adapter refresh and the usage record
            // below still run.
            EmotionManager.getInstance().commitGifEmotion(imeService, imeService, item);
        }
        // The cast relies on loadData having set an EmotionImageAdapter on the pager.
        EmotionImageAdapter emotionPagerAdapter = (EmotionImageAdapter) viewPager.getAdapter();
        emotionPagerAdapter.onDataChanged();
        EmotionUtil.onImageUsed(author, title, url, name);
    }

    @Override
    public void onItemLongClick(View view, EmojiItem item) {

    }

    @Override
    public void onItemRelease(View view, EmojiItem item) {

    }

    /**
     * Holds the category list and the selected index. Only the row whose position equals
     * selectedIndex shows its indicator, and onPageSelected updates the index and rebinds the
     * rows.
     */
    class CategoryAdapter extends RecyclerAdapter {
        private List<EmojiCategory> items;
        private Context context;
        private int selectedIndex;

        private CategoryAdapter(Context context, List<EmojiCategory> items, int selectedIndex) {
            this.context = context;
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public EmojiCategory getItem(int position) {
            // No bounds check is made; RecyclerView only asks for positions below getItemCount.
            return items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CategoryViewHolder) holder, position);
        }

        @Override
        public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.c0, parent, false));
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * Shrinks the icon to 0.6 and back over 200 ms, the same delay the tap handler uses before
         * switching the page.
         */
        public void playBounce(View view) {
            AnimationUtils.animateScale(200L, new float[]{1.0F, 0.6F, 1.0F}, new View[]{view}).start();
        }

        public void bindItem(final CategoryViewHolder holder, final int position) {
            EmojiCategory cat = getItem(position);
            // A drawable that maps to a resource id is set by id and tagged with it. Otherwise the
            // drawable is set directly and the tag is cleared, so a recycled holder keeps no stale
            // id.
            cat.loadIcon(new ImageCallback<Drawable>() {
                @Override
                public void onResult(Drawable drawable) {
                    int resId = EmotionUtil.getDrawableResId(drawable);
                    if (resId > 0) {
                        holder.iconView.setImageResource(resId);
                        holder.iconView.setTag(resId);
                    } else {
                        holder.iconView.setImageDrawable(drawable);
                        holder.iconView.setTag(null);
                    }
                }
            });

            if (position == selectedIndex) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }
            // The position is captured at bind time and sent to positionHandler with a 200 ms
            // delay, so the pager changes after the bounce.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.reportStickerActionClick();
                    playBounce(holder.iconView);
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("cur_position", position);
                    message.setData(bundle);
                    positionHandler.sendMessageDelayed(message, 200);
                }
            });
        }

        /**
         * Looks up the row's container, icon and selection indicator once, so bindItem does not
         * search the view tree on each bind.
         */
        class CategoryViewHolder extends ClickableViewHolder {
            private View itemContainer;
            private ImageView iconView;
            private ImageView selectedIndicator;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                this.itemContainer = itemView.findViewById(R.id.q7);
                this.iconView = (ImageView) itemView.findViewById(emoji.input.freekeyboard.R.id.icon);
                this.selectedIndicator = (ImageView) itemView.findViewById(R.id.q8);
            }
        }
    }

    /**
     * The order matters: views are wired before the skin is applied and data is loaded, and the
     * badge receiver is registered last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dh, container, false);
        addAttachListener(rootView);
        initViews(rootView);

        setTheme(SkinManager.getInstance().getCurrentSkin());
        loadData();
        // The filter holds EmotionManager's update action, so each update broadcast refreshes the
        // badge count.
        IntentFilter filter = EmotionManager.addEmotionUpdateAction((IntentFilter) null);
        AndroidUtils.registerLocalReceiverSafely(getContext(), badgeReceiver, filter);
        return rootView;
    }

    /**
     * Kept in a final field so onDestroyView unregisters the same instance that onCreateView
     * registered.
     */
    final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBadge();
        }
    };

    /**
     * Resets the new count to zero and sets the clicked flag before refreshBadge, so the badge
     * reflects those values, then sends code -34 to keyboardConfig.
     */
    void onManageClick() {

        StatUtil.reportStickerNewIconClick();
        EmotionManager.getInstance().updateNewStickerCount(0);
        EmotionManager.getInstance().setImageRedClicked(true);
        refreshBadge();
        keyboardConfig.onCodeInput(-34, -1, -1, false);
    }

    public void refreshBadge() {
        // Returns quietly when initViews has not yet created the badge.
        if (badgeView == null) {
            return;
        }
        if (EmotionManager.getInstance().hasNewStickers()) {
            // The badge shows the current new count while there are new stickers and is hidden
            // otherwise.
            badgeView.setBadgeCount(EmotionManager.getInstance().getNewStickerCount());
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    void onBackClick() {
        // Sends code -25 to keyboardConfig with the same trailing arguments used by onManageClick.
        keyboardConfig.onCodeInput(-25, -1, -1, false);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        System.out.println("Emotion Image onViewAttachedToWindow");
    }

    @Override
    public void onClick(View v) {
        // The two cases match the views that initViews gave this listener: manageButton and
        // backButton.
        int id = v.getId();
        switch (id) {
            case R.id.qp:
                onManageClick();
                break;
            case R.id.qh:
                onBackClick();
                break;
        }
    }

}
