/*
 * Shows the user's composed emotion files in a paged grid of four columns and eight cells per
 * page, with an empty view when there are none. loadEmotions reads the files through
 * EmotionEntry.loadCustomEmotions, builds an EmotionPagerAdapter that slices the list into
 * EmotionGridAdapter pages, and sets up a send guide. Tapping a file cell commits that file
 * through EmotionManager for the current editor's package, while the leading resource entry is
 * shown but sends nothing. The skin in theme drives icons and colours, and onThemeChanged asks the
 * pager to rebuild through its refresh counter.
 */
package net.selvarel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.core.dict.InputView;
import com.fennotix.core.keyboard.emoji.ExpCategoryPageIndicatorView;

import emoji.input.freekeyboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomEmotionKeyboardFragment extends ImeFragmentBase {
    static final Logger LOGGER = LoggerFactory.getLogger("CustomEmotionKeyboardFragment");
    private View contentView;
    private EmotionPagerAdapter pagerAdapter;
    private ViewPager pager;
    private ExpCategoryPageIndicatorView pageIndicator;
    private ImageView iconView;
    private TextView titleView;
    private View emptyView;
    private ViewGroup rootLayout;
    /**
     * Current skin. It is set by loadEmotions or onThemeChanged and read by the icon helpers,
     * which need it before any grid cell is drawn.
     */
    private SkinPackage theme;

    /**
     * Skin-specific variant of the resource entry's icon, used in grid cells.
     */
    private int getNormalIconRes() {
        return SkinManager.getDrawableResForSkin(theme, R.drawable.an3);
    }

    /**
     * Skin-specific variant used for iconView.
     */
    private int getSelectedIconRes() {
        return SkinManager.getDrawableResForSkin(theme, R.drawable.amm);
    }

    private void bindViews(ViewGroup viewGroup) {
        emptyView = viewGroup.findViewById(R.id.yi);
        titleView = (TextView) viewGroup.findViewById(R.id.yk);
        iconView = (ImageView) viewGroup.findViewById(R.id.yj);
        contentView = viewGroup.findViewById(R.id.ym);
        pageIndicator = (ExpCategoryPageIndicatorView) viewGroup.findViewById(R.id.yo);
        pager = (ViewPager) viewGroup.findViewById(R.id.yn);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator is given the page count each time, so it stays correct after the
                // adapter is replaced.
                pageIndicator.setCategoryPageId(pagerAdapter.getCount(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewGroup.findViewById(R.id.yl).setVisibility(View.GONE);
    }

    /**
     * Only file entries (type 0) are committed; null and the resource entry are ignored, so
     * tapping that cell does nothing. The target is the package of the editor the IME is serving.
     */
    private void sendEmotion(EmotionEntry emotionEntry) {
        if (emotionEntry != null && emotionEntry.type == 0) {
            EmotionManager.getInstance().commitComposed(imeService.getCurrentInputEditorInfo().packageName, keyboardConfig,
                    new EmotionManager.CommitParams(emotionEntry.file));
        }
    }

    public void loadEmotions() {
        // Does nothing until onCreateView has set rootLayout, since the views are bound only then.
        if (rootLayout != null) {
            theme = SkinManager.getInstance().getCurrentSkin();
            if (titleView != null) {
                titleView.setTextColor(theme.keyboardKeyTextColor);
            }
            if (iconView != null) {
                iconView.setImageResource(getSelectedIconRes());
            }
            List<EmotionEntry> emotions = EmotionEntry.loadCustomEmotions();
            // With no entries, any earlier pagerAdapter stays attached but is hidden behind the
            // empty view.
            if (CollectionUtils.isEmpty(emotions)) {
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new adapter is built on each call, replacing the pages from the previous list.
            pagerAdapter = new EmotionPagerAdapter(appContext, emotions);
            pager.setAdapter(pagerAdapter);
            pageIndicator.setCategoryPageId(pagerAdapter.getCount(), 0);

            // Index 0 is the add icon, so the first real emotion sits at index 1
            GuideMgr.getInstance().showSendGuide(ViewUtil.findAncestorOfType(toolBar, InputView.class), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs at least two entries so that index 1 exists. loadCustomEmotions
                    // returns either nothing or a resource entry plus at least one file, so any
                    // non-empty list qualifies.
                    if (pagerAdapter != null && emotions.size() >= 2) {
                        EmotionEntry entry = emotions.get(1);
                        if (entry != null && entry.type == 0) {
                            GuideMgr.getInstance().setPendingShare(entry);
                            // The entry is sent straight to the editor only when shareToFacebook
                            // returns false.
                            if (!GuideMgr.getInstance().shareToFacebook()) {
                                sendEmotion(entry);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the skin, recolours the bound views and notifies the pager so that cells can pick up
     * the new icon resource.
     */
    @Override
    protected void onThemeChanged(SkinPackage theme) {
        this.theme = theme;
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(appContext.getResources().getColor(SkinManager.getMappedColorRes(theme, R.color.cq)));
        }
        if (titleView != null) {
            titleView.setTextColor(theme.keyboardKeyTextColor);
        }
        if (iconView != null) {
            iconView.setImageResource(getSelectedIconRes());
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LOGGER.info("onCreateView");
        rootLayout = (ViewGroup) layoutInflater.inflate(R.layout.e7, viewGroup, false);
        addAttachListener(rootLayout);
        bindViews(rootLayout);
        rootLayout.setBackgroundColor(appContext.getResources().getColor(SkinManager.getMappedColorRes(SkinManager.getInstance().getCurrentSkin(), R.color.cq)));
        loadEmotions();
        return rootLayout;
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        LOGGER.info("onDestroyView");
        // Empties the adapter's list and notifies the pager, so the page count drops to 0 as the
        // view goes away.
        if (pagerAdapter != null) {
            pagerAdapter.clearEntries();
        }
        toolBar.setCustomEmotionIcon(R.drawable.an9);
    }

    /**
     * Adapter for one page's grid. items holds that page's slice, and each cell's size depends on
     * its entry type.
     */
    class EmotionGridAdapter extends BaseAdapter {
        private final int addIconSize;
        private final int itemHeight;
        private final int itemWidth;
        private final List<EmotionEntry> items;
        private final int rowHeight;
        private final Context context;

        public EmotionGridAdapter(Context context, List<EmotionEntry> list, int itemWidth, int itemHeight, int rowHeight) {
            this.context = context;
            this.items = CollectionUtils.copyOf(list);
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.rowHeight = rowHeight;
            // Fixed 30 dp size for the resource entry's icon, converted to pixels for this
            // context.
            this.addIconSize = ViewUtil.dpToPx(this.context, 30.0f);
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return CollectionUtils.size(items);
        }

        @Override // android.widget.Adapter
        public Object getItem(int i) {
            return getEntry(i);
        }

        @Override // android.widget.Adapter
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles views through a GridViewHolder kept in the view's tag. The click listener,
         * guide tag, icon size, image and icon tag are reset on every call, because a recycled
         * view may still carry another entry's state.
         */
        @Override // android.widget.Adapter
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final EmotionEntry entry = getEntry(position);
            GridViewHolder gridViewHolder;
            if (view == null) {
                gridViewHolder = new GridViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.e6, null);
                gridViewHolder.iconView = (ImageView) view.findViewById(R.id.ye);
                gridViewHolder.container = (RelativeLayout) view.findViewById(R.id.yh);
                // The layout was inflated with a null parent, so the container gets explicit
                // params: match parent wide, rowHeight tall, and rule 13, which is
                // RelativeLayout.CENTER_IN_PARENT.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, this.rowHeight);
                layoutParams.addRule(13);
                gridViewHolder.container.setLayoutParams(layoutParams);
                view.setTag(gridViewHolder);
            } else {
                gridViewHolder = (GridViewHolder) view.getTag();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View clickedView) {
                    sendEmotion(entry);
                }
            });
            final ImageView iconImage = gridViewHolder.iconView;
            ViewGroup.LayoutParams iconParams = iconImage.getLayoutParams();
            iconImage.setVisibility(View.VISIBLE);
            // Position counts within this page, so the second cell of each page gets
            // GuideMgr.iconTagId when it holds a file entry. Other cells get null, which clears a
            // recycled tag.
            gridViewHolder.container.setTag(entry.type != 1 && position == 1 ? Integer.valueOf(GuideMgr.iconTagId) : null);
            // Type 1 cells show the skin's icon at addIconSize. Type 0 cells take the full cell
            // size and load the file as an animation that starts once it has loaded.
            if (entry.type == 1) {
                iconParams.width = this.addIconSize;
                iconParams.height = this.addIconSize;
                iconImage.setLayoutParams(iconParams);
                iconImage.setImageResource(getNormalIconRes());
            }
            if (entry.type == 0) {
                iconParams.width = this.itemWidth;
                iconParams.height = this.itemHeight;
                iconImage.setLayoutParams(iconParams);
                AnimationPackageLoader.loadImage(1, "", Uri.fromFile(entry.file), "", null, new AnimationPackageLoader.Callback<AnimationDrawable>() {
                    @Override
                    public void onLoaded(AnimationDrawable animationDrawable) {
                        iconImage.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                    }
                });
            }
            // The entry itself is kept in the icon view's tag.
            iconImage.setTag(entry);
            return view;
        }

        public EmotionEntry getEntry(int i) {
            return this.items.get(i);
        }

        class GridViewHolder {
            public RelativeLayout container;
            public ImageView iconView;
        }
    }

    public final class EmotionPagerAdapter extends PagerAdapter {
        private final int cellWidth;
        /**
         * Set to the page count by notifyDataSetChanged. While it is above zero, the next
         * getItemPosition reports POSITION_NONE and resets it.
         */
        private int pendingRefresh = 0;
        private final Context context;
        private final List<EmotionEntry> entries;
        private final int pageHeight;

        /**
         * Sizes cells to fit a 4 × 2 grid: cellWidth is the smaller of a quarter of the screen
         * width after three 12 dp gaps and half the keyboard height after one 12 dp gap. Example
         * at 3 px per dp with width 1080 and height 600: (1080 − 108) / 4 = 243 and (600 − 36) / 2
         * = 282, so cellWidth is 243. pageHeight is (600 − 90) / 2 = 255 and becomes each cell
         * container's height.
         */
        public EmotionPagerAdapter(Context context, List<EmotionEntry> list) {
            this.context = context;
            this.entries = CollectionUtils.copyOf(list);
            Resources resources = this.context.getResources();
            int keyboardWidth = DisplayUtils.getScreenWidthPixels(resources);
            int keyboardHeight = DisplayUtils.getKeyboardHeight(resources);
            this.cellWidth = Math.min(
                    (keyboardWidth - (ViewUtil.dpToPx(this.context, 12.0f) * 3)) / 4,
                    (keyboardHeight - (ViewUtil.dpToPx(this.context, 12.0f) * 1)) / 2);
            this.pageHeight = (keyboardHeight - ViewUtil.dpToPx(this.context, 30.0f)) / 2;
        }

        @Override // android.support.v4.view.PagerAdapter
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            if (obj instanceof View) {
                viewGroup.removeView((View) obj);
            }
        }

        @Override // android.support.v4.view.PagerAdapter
        public int getCount() {
            // Ceiling division by eight: 0 entries give 0 pages, 8 give 1, and 9 give 2.
            return (CollectionUtils.size(this.entries) + 8 - 1) / 8;
        }

        @Override // android.support.v4.view.PagerAdapter
        public int getItemPosition(Object obj) {
            // Only the first query after a notify returns POSITION_NONE, because the counter is
            // cleared here; later queries fall back to the default. When the count is 0, notify
            // leaves the counter at 0 and no page is flagged.
            if (this.pendingRefresh > 0) {
                this.pendingRefresh = 0;
                return PagerAdapter.POSITION_NONE;
            }
            return super.getItemPosition(obj);
        }

        public void clearEntries() {
            if (this.entries != null) {
                this.entries.clear();
            }
            notifyDataSetChanged();
        }

        /**
         * Builds one page: a transparent four-column grid with 10 dp spacing, stretch mode 2
         * (stretch column width), gravity 17 (centre) and no scroll bars, vertically centred in a
         * RelativeLayout by rule 15. Page i gets entries from i × 8 up to (i + 1) × 8 or the end
         * of the list, so 10 entries give page 1 entries 8 and 9.
         */
        @Override // android.support.v4.view.PagerAdapter
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            RelativeLayout relativeLayout = new RelativeLayout(this.context);
            GridView gridView = new GridView(this.context);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(0);
            gridView.setStretchMode(2);
            gridView.setCacheColorHint(0);
            gridView.setHorizontalSpacing(ViewUtil.dpToPx(this.context, 10.0f));
            gridView.setVerticalSpacing(ViewUtil.dpToPx(this.context, 10.0f));
            gridView.setSelector(new ColorDrawable(0));
            gridView.setGravity(17);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setHorizontalScrollBarEnabled(false);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            layoutParams.addRule(15);
            relativeLayout.addView(gridView, layoutParams);

            // Eight emotions per page
            gridView.setAdapter(new EmotionGridAdapter(this.context, this.entries.subList(i * 8, Math.min((i + 1) * 8, this.entries.size())),
                    this.cellWidth, this.cellWidth, this.pageHeight));
            viewGroup.addView(relativeLayout);
            return relativeLayout;
        }

        @Override // android.support.v4.view.PagerAdapter
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are matched by identity because instantiateItem returns the page view itself.
            return view == obj;
        }

        @Override // android.support.v4.view.PagerAdapter
        public void notifyDataSetChanged() {
            // The counter is set before the framework's notify, which then queries
            // getItemPosition.
            this.pendingRefresh = getCount();
            super.notifyDataSetChanged();
        }
    }

    /**
     * One grid cell: either a file entry (type 0, file set, resId 0) or a resource entry (type 1,
     * file null, resId set).
     */
    public static class EmotionEntry {
        public final File file;
        public final int resId;
        public final int type;

        public EmotionEntry(int i) {
            this.type = 1;
            this.file = null;
            this.resId = i;
        }

        public EmotionEntry(File file) {
            this.type = 0;
            this.file = file;
            this.resId = 0;
        }

        /**
         * Builds the cell list from EmotionManager's composed files, skipping nulls and keeping
         * their order, then puts one resource entry in front. That entry is added only when at
         * least one file was kept, so the result is either empty or has two or more entries.
         */
        public static List<EmotionEntry> loadCustomEmotions() {
            List<File> composedFiles = EmotionManager.getInstance().getComposedFiles();
            List<EmotionEntry> arrayList = new ArrayList<>();
            if (CollectionUtils.size(composedFiles) > 0) {
                if (composedFiles != null) {
                    for (File file : composedFiles) {
                        if (file != null) {
                            arrayList.add(new EmotionEntry(file));
                        }
                    }
                }
                if (arrayList.size() > 0) {
                    arrayList.add(0, new EmotionEntry(R.drawable.an3));
                }
            }
            return arrayList;
        }
    }
}
