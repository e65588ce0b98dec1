/*
 * Pages sticker categories; each page is a grid whose cells load their image with
 * EmotionBasePagerAdapter.bindImage and report clicks to an EmotionItemListener. Unlike the base
 * adapter's helpers, a click here carries the category key, source id, item path and localized
 * display name. Each click also records a stat that depends on whether the cell is on page 0. A
 * page's grid adapter is built from the category's items when the page is instantiated and does
 * not change afterwards.
 */
package net.selvarel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import emoji.input.freekeyboard.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmotionImageAdapter extends PagerAdapter {
    private static final Logger LOG = LoggerFactory.getLogger("EmotionImageAdapter");

    protected final List<EmojiCategory> categories;

    protected final Context context;

    protected final LayoutInflater inflater;

    protected final EmotionBasePagerAdapter.EmotionItemListener listener;

    public EmotionImageAdapter(Context context, List<EmojiCategory> categories, EmotionBasePagerAdapter.EmotionItemListener listener) {
        this.context = context;
        // Unlike the base adapter, the list is stored as passed, without an unmodifiable wrapper.
        this.categories = categories;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    /**
     * pagePosition decides the stat: on page 0 the item id is reported under "late", elsewhere
     * categoryName under "cat". Here categoryName receives category.getSourceId(), as
     * instantiateItem passes it. On click the stat runs first, then the listener, then
     * clickListener.
     */
    protected static void bindItemListeners(final View view, final EmojiItem item, final EmotionBasePagerAdapter.EmotionItemListener listener, final String categoryId, final int position, final String categoryName, final int pagePosition, final View.OnClickListener clickListener) {
        if ((view != null) && (listener != null)) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (pagePosition == 0) {
                        StatUtil.reportStickerClick("late", item.getItemId());
                    } else {
                        StatUtil.reportStickerClick("cat", categoryName);
                    }
                    // The display name uses the default locale's language code, such as "en", read
                    // when the click happens.
                    listener.onItemClick(view, item, categoryId, item.getItemPath(), categoryName
                            ,item.getDisplayName(Locale.getDefault().getLanguage()));
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(view, item);
                    // True consumes the long press, so no click follows it.
                    return true;
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        default:
                            break;
                        // Lifting or cancelling both count as a release, for example when the
                        // pager takes over the gesture.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            listener.onItemRelease(view, item);
                    }
                    // False keeps the click and long-click handling working.
                    return false;
                }
            });
        }
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        if ((object instanceof View)) {
            container.removeView((View) object);
        }
    }

    public int getCount() {
        return CollectionUtils.size(this.categories);
    }

    public EmojiCategory getCategory(int position) {
        return this.categories.get(position);
    }

    public void onDataChanged() {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        EmojiCategory category = getCategory(position);
        List<EmojiItem> items = category.getItems();
        GridView view = (GridView) this.inflater.inflate(R.layout.eu, container, false);
        // The grid receives category.getKey() as categoryId, category.getSourceId() as
        // categoryName, and the page position that drives the click stat.
        EmotionImageGridAdapter gridAdapter = new EmotionImageGridAdapter(this.context, items, category.getKey(), category.getSourceId(), position);
        view.setAdapter(gridAdapter);
        container.addView(view);
        return view;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Grid for one page, with its item list fixed at construction.
     */
    class EmotionImageGridAdapter extends BaseAdapter {
        private final Context context;
        private final List<EmojiItem> emotions;
        private final String categoryId;
        private final String categoryName;
        private final int position;

        public EmotionImageGridAdapter(Context context, List<EmojiItem> emotions, String categoryId, String categoryName, int position) {
            this.context = context;
            this.emotions = Collections.unmodifiableList(emotions);
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.position = position;
        }

        public int getCount() {
            return CollectionUtils.size(this.emotions);
        }

        public Object getItem(int index) {
            return getEmotion(index);
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(final int index, View convertView, ViewGroup parent) {
            final ImageViewHolder holder;
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = EmotionImageAdapter.this.inflater.inflate(R.layout.ca, parent, false);
                holder.icon = ((ImageView) convertView.findViewById(R.id.ra));
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            EmojiItem emojiItem = getEmotion(index);
            EmotionBasePagerAdapter.bindImage(holder.icon, emojiItem);
            // Listeners are attached again on every bind, so a recycled cell reports the item now
            // at its index.
            bindItemListeners(convertView, emojiItem, EmotionImageAdapter.this.listener, this.categoryId, index,  this.categoryName,
                    this.position, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs after the listener has handled the click.
                            StatUtil.reportStickerSend();
                        }
            });
            return convertView;
        }

        public EmojiItem getEmotion(int index) {
            return this.emotions.get(index);
        }

        class ImageViewHolder {
            public ImageView icon;

            ImageViewHolder() {
            }
        }
    }


}
