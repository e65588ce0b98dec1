/*
 * Pages emoji categories in a ViewPager, building one of three page kinds: an ad page, a settings
 * page of emotion packages, or a normal emoji grid. Each non-ad page gets its own
 * EmotionGridAdapter. The one for page 0 is kept through a weak reference, so that after
 * onHistoryChanged sets a flag, the next selection of page 0 reloads its items once.
 * setPrimaryItem records the current page view, which getItemPosition reads to force a rebuild
 * while the settings page is shown. Settings cells either remove the external package through
 * EmotionManager or open a plugin, falling back to its URL or
 * AndroidUtils.openPlayStoreForPackage.
 */
package net.selvarel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmotionEmojiPagerAdapter extends EmotionBasePagerAdapter {
    static final Logger LOG = LoggerFactory.getLogger("EmotionEmojiPagerAdapter");
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so a destroyed page can be collected; onPageSelected handles both a missing
     * reference and a cleared one.
     */
    WeakReference<EmotionGridAdapter> firstPageAdapter;
    /**
     * Set by onHistoryChanged and cleared only when page 0 is selected, so the refresh waits until
     * the user returns to that page.
     */
    boolean historyChanged = false;
    //displayed page index
    private int selectedPage;
    /**
     * Entries of the settings grid after its first cell, read by index - 1 in getView.
     */
    private final List<EmotionEmojiPackageExternalRecord> plugins;
    private EmojiCategory currentCategory;
    private View currentView;

    public EmotionEmojiPagerAdapter(Context context, List<EmojiCategory> categories, EmotionClickListener clickListener, int columnCount, int rowCount, int itemSize) {
        super(context, categories, clickListener, columnCount, rowCount, itemSize);
        plugins = EmotionManager.getInstance().getComposedEmotions();
        // Collections.reverse works in place on the list EmotionManager returned, so the settings
        // cells show the packages in the reverse of that order.
        Collections.reverse(plugins);
    }

    // the settings page returns POSITION_NONE so that it is recreated on every data change
    public int getItemPosition(Object object) {
        // This compares the tag of the current primary page, not object, so while the
        // settings page is primary every page reports -2 (POSITION_NONE). getCurrentView is null
        // until setPrimaryItem has run.
        return StringUtils2.isEqual((String) getCurrentView().getTag(), "emotion_setting")
                ? POSITION_NONE : super.getItemPosition(object);
    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    public void onHistoryChanged() {
        LOG.debug("onEmotionEmojiHistoryChanged");
        historyChanged = true;
    }

    @Override
    public void onPageSelected(int position) {
        selectedPage = position;
        LOG.debug("onPageSelected:" + position);
        EmojiCategory categoryAtPosition = getCategory(position);
        // Only the fourth page (index 3) reports this stat: 1 when it is an ad page, 0 otherwise,
        // together with an id from IdProvider.
        if (position == 3) {
            if (categoryAtPosition.isAd()) {
                StatUtil.EmojiStats.reportEmojiThree(1L, IdProvider.getInstance().requestId());
            } else {
                StatUtil.EmojiStats.reportEmojiThree(0L, IdProvider.getInstance().requestId());
            }
        }
        // The flag is cleared even if page 0's adapter is gone, because a page 0 built again later
        // gets a new adapter that reads the category's items afresh.
        if ((position == 0) && (historyChanged)) {
            EmotionGridAdapter gridAdapter = null;
            if (firstPageAdapter != null) {
                gridAdapter = firstPageAdapter.get();
            }
            if (null != gridAdapter) {
                gridAdapter.refresh();
            }
            historyChanged = false;
        }
    }

    public Object instantiateItem(ViewGroup container, int position) {
        LOG.debug("instantiateItem:" + position);
        EmojiCategory categoryAtPosition = getCategory(position);
        // Holds the page built last, not the one on screen, since the pager builds neighbouring
        // pages ahead of time.
        currentCategory = categoryAtPosition;
        View view;
        GridView gridView;
        if (categoryAtPosition.isAd()) {
            // Ad pages get no grid adapter; only their tag is set.
            view = this.inflater.inflate(R.layout.e_, container, false);
            view.setTag("ad");
            container.addView(view);
        } else {
            if (categoryAtPosition.isSetting()) {
                view = this.inflater.inflate(R.layout.eb, container, false);
                view.setTag("emotion_setting");
                gridView = (GridView) view.findViewById(R.id.zn);
            } else {
                view = this.inflater.inflate(R.layout.et, container, false);
                view.setTag("normal");
                gridView = (GridView) view.findViewById(R.id.zn);
            }
            EmotionGridAdapter gridAdapter = new EmotionGridAdapter(context, categoryAtPosition);
            gridView.setAdapter(gridAdapter);
            container.addView(view);
            // Only page 0's adapter is remembered, and a rebuilt page 0 replaces the reference; an
            // ad page at 0 leaves it unset.
            if (position == 0) {
                firstPageAdapter = new WeakReference<>(gridAdapter);
            }
        }
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.currentView = ((View) object);
    }


    /**
     * Grid for one page. For a normal category it shows the category's items as emoji cells. For
     * the settings category it shows the built-in cell followed by one cell per plugin, and
     * getEmotion returns null.
     */
    public class EmotionGridAdapter extends BaseAdapter {
        private final Context context;
        private final EmojiCategory category;
        private List<EmojiItem> emotions;

        public EmotionGridAdapter(Context context, EmojiCategory category) {
            this.context = context;
            this.category = category;
            // refresh replaces this with the category's current item list.
            this.emotions = Collections.unmodifiableList(this.category.getItems());
        }

        public int getCount() {
            // first cell is the built-in entry, followed by the plugins
            return this.category.isSetting() ? 1+CollectionUtils.size(plugins) : CollectionUtils.size(this.emotions);
        }

        public Object getItem(int position) {
            return getEmotion(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int index, View convertView, ViewGroup parent) {
            final GridViewHolder holder;
            // The layout depends only on the category, which is fixed per adapter, so a recycled
            // view always carries the matching holder fields.
            if (convertView == null) {
                holder =new GridViewHolder();
                if (!this.category.isSetting()) {
                    convertView = EmotionEmojiPagerAdapter.this.inflater.inflate(R.layout.c3, parent, false);
                    holder.icon = ((ImageView) convertView.findViewById(R.id.qc));
                } else {
                    convertView = EmotionEmojiPagerAdapter.this.inflater.inflate(R.layout.ec, parent, false);
                    holder.container = ((RelativeLayout) convertView.findViewById(R.id.qb));
                    holder.badge = ((ImageView) convertView.findViewById(R.id.zo));
                    holder.icon = ((ImageView) convertView.findViewById(R.id.qc));
                }
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            if (!this.category.isSetting()) {
                EmojiItem emojiItem = getEmotion(index);
                emojiItem.bindTo(holder.icon);
                EmotionBasePagerAdapter.bindListeners(convertView, emojiItem, clickListener, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selectedPage is read when the click happens, so the extra stat depends
                        // on the page selected at that moment.
                        if (selectedPage == 0) {
                            StatUtil.reportEmojiCClick();
                        }
                        StatUtil.reportEmojiClick();
                        AnimationUtils.animateScale(200L, new float[]{1.0F, 1.2F, 0.8F, 1.0F}, new View[]{holder.icon}).start();
                    }
                });
            } else {
                // Cell 0 is the built-in entry with a fixed icon; its badge shows when
                // EmotionManager reports it as current.
                if (index == 0) {
                    holder.badge.setVisibility(EmotionManager.getInstance().isCurrentExternalEmotion("") ? View.VISIBLE : View.INVISIBLE);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ad4);
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both adapters are notified. The grid redraws its badges, and the
                            // pager queries getItemPosition again, which returns POSITION_NONE
                            // while the settings page is primary, so every page is rebuilt.
                            EmotionManager.getInstance().removeExternalEmotionZip();
                            notifyDataSetChanged();
                            EmotionEmojiPagerAdapter.this.notifyDataSetChanged();
                        }
                    });
                } else {
                        // Because cell 0 is the built-in entry, index runs from 1 to the plugin
                        // count. With 3 plugins, getCount is 4 and index 3 reads plugins.get(2).
                        final EmotionEmojiPackageExternalRecord record = plugins.get(index - 1);
                        final String packageName = record.getDeserialized().getPackageName();
                        // Install state is checked when the cell is bound, not when it is clicked,
                        // so a package installed later is treated as missing until the grid is
                        // redrawn.
                        final boolean installed = AndroidUtils.isPackageInstalled(MainApp.getInstance(), packageName);
                        holder.badge.setVisibility(EmotionManager.getInstance().isCurrentExternalEmotion(packageName) ? View.VISIBLE : View.INVISIBLE);
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (installed) {
                                    try {
                                        LOG.debug("startActivity;" + packageName);
                                        Intent intent = new Intent();
                                        intent.setAction("emoji.input.freekeyboard.plugin.MAIN");
                                        // FLAG_ACTIVITY_NEW_TASK is needed: without it
                                        // startActivity fails when called from a non-Activity
                                        // context.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setPackage(packageName);
                                        EmotionEmojiPagerAdapter.EmotionGridAdapter.this.context.startActivity(intent);
                                    } catch (Exception e) {
                                        LOG.warn("startActivity ", e);
                                    }
                                } else {
                                    try {
                                        // Only packages that are not installed reach here. Any
                                        // exception, including a failed cast to UrlPlugin or no
                                        // activity for the URL, falls through to
                                        // AndroidUtils.openPlayStoreForPackage.
                                        final String url = ((UrlPlugin) record.getDeserialized()).getUrl();
                                        LOG.debug("onItemClick url:" + url);
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(Uri.parse(url));
                                        MainApp.getInstance().startActivity(intent);
                                    } catch (Exception e) {
                                        AndroidUtils.openPlayStoreForPackage(MainApp.getInstance(), packageName);
                                        LOG.warn("onItemClick():" + e.toString());
                                    }
                                }
                            }
                        });
                        GlideManager.getInstance().loadImage(MainApp.getInstance(), record.getDescImgUrl(), holder.icon);
                    }
                }
            return convertView;
        }

        public EmojiItem getEmotion(int position) {
            return !this.category.isSetting() ? this.emotions.get(position) : null;
        }

        public void refresh() {
            LOG.debug("update");
            if (!category.isSetting()) {
                // Settings pages keep no item list; for them only notifyDataSetChanged runs, which
                // redraws badges and re-reads the plugin count.
                emotions = Collections.unmodifiableList(category.getItems());
            }
            notifyDataSetChanged();
        }

        /**
         * Settings cells set all three fields; normal cells set only icon and leave the other two
         * null.
         */
        class GridViewHolder {
            public ImageView badge;
            public ImageView icon;
            public RelativeLayout container;
        }
    }
}
