/*
 * Pages image categories as plain grids. Each page gets a grid adapter over its category's items.
 * Cells load their image through the base adapter's bindImage and report clicks through
 * bindListeners, with an extra send stat. Pages differ only in their items.
 */
package net.selvarel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import emoji.input.freekeyboard.R;

import java.util.Collections;
import java.util.List;

public class EmotionSimplePagerAdapter extends EmotionBasePagerAdapter {

    public EmotionSimplePagerAdapter(Context context, List<EmojiCategory> categories, EmotionClickListener clickListener, int columnCount, int rowCount, int itemSize) {
        super(context, categories, clickListener, columnCount, rowCount, itemSize);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        List<EmojiItem> items = getCategory(position).getItems();
        GridView gridView = (GridView) this.inflater.inflate(R.layout.eu, container, false);
        EmotionSimpleGridAdapter gridAdapter = new EmotionSimpleGridAdapter(this.context, items);
        gridView.setAdapter(gridAdapter);

        container.addView(gridView);
        return gridView;
    }

    class EmotionSimpleGridAdapter extends BaseAdapter {
        private final Context context;
        private final List<EmojiItem> emotions;

        public EmotionSimpleGridAdapter(Context context, List<EmojiItem> emotions) {
            this.context = context;
            this.emotions = Collections.unmodifiableList(emotions);
        }

        public int getCount() {
            return CollectionUtils.size(this.emotions);
        }

        public Object getItem(int position) {
            return getEmotion(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleViewHolder holder;
            // Cells are recycled, and the holder caches the icon so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                holder = new SimpleViewHolder();
                convertView = inflater.inflate(R.layout.ca, parent, false);
                holder.icon = ((ImageView) convertView.findViewById(R.id.ra));
                convertView.setTag(holder);
            } else {
                holder = (SimpleViewHolder) convertView.getTag();
            }
            EmojiItem emojiItem = getEmotion(position);
            final SimpleViewHolder viewHolder = holder;
            bindImage(viewHolder.icon, emojiItem);
            // Image and listeners are replaced on every call, so a recycled cell always acts for
            // the item now at its position.
            bindListeners(convertView, emojiItem, clickListener, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs after clickListener.onClick inside the base helper.
                    StatUtil.reportStickerSend();
                }
            });
            return convertView;
        }

        public EmojiItem getEmotion(int position) {
            // Throws IndexOutOfBoundsException for a position at or beyond getCount.
            return this.emotions.get(position);
        }

        /**
         * Holds only the icon and is stored as the cell's tag.
         */
        class SimpleViewHolder {
            public ImageView icon;

            SimpleViewHolder() {
            }
        }
    }
}
