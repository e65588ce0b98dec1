package net.selvarel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import emoji.input.freekeyboard.R;

import java.util.Collections;
import java.util.List;

/**
 * Pager in which every category is a plain grid of emoji icons.
 */
public class EmotionSimplePagerAdapter extends EmotionBasePagerAdapter {

    public EmotionSimplePagerAdapter(Context paramContext, List<EmojiCategory> paramList, EmotionClickListener paramEmotionClickListener, int paramInt1, int paramInt2, int paramInt3) {
        super(paramContext, paramList, paramEmotionClickListener, paramInt1, paramInt2, paramInt3);
    }

    /**
     * Each call builds a new grid adapter. Pages are not reused, and destroyItem in the base class
     * removes them.
     */
    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
        List<EmojiItem> localList = getCategory(paramInt).getItems();
        GridView gridView = (GridView) this.inflater.inflate(R.layout.eu, paramViewGroup, false);
        EmotionSimpleGridAdapter gridAdapter = new EmotionSimpleGridAdapter(this.context, localList);
        gridView.setAdapter(gridAdapter);

        paramViewGroup.addView(gridView);
        return gridView;
    }

    class EmotionSimpleGridAdapter extends BaseAdapter {
        private final Context context;
        private final List<EmojiItem> emotions;

        public EmotionSimpleGridAdapter(Context paramContext, List<EmojiItem> paramList) {
            this.context = paramContext;
            this.emotions = Collections.unmodifiableList(paramList);
        }

        public int getCount() {
            return CollectionUtils.size(this.emotions);
        }

        public Object getItem(int paramInt) {
            return getEmotion(paramInt);
        }

        public long getItemId(int paramInt) {
            return paramInt;
        }

        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            SimpleViewHolder holder;
            if (paramView == null) {
                holder = new SimpleViewHolder();
                paramView = inflater.inflate(R.layout.ca, paramViewGroup, false);
                holder.icon = ((ImageView) paramView.findViewById(R.id.ra));
                paramView.setTag(holder);
            } else {
                holder = (SimpleViewHolder) paramView.getTag();
            }
            final EmojiItem emojiItem = getEmotion(paramInt);
            final SimpleViewHolder viewHolder = holder;
            // On a recycled view the previous icon is cleared first, and results for an item no
            // longer bound to the view are ignored.
            viewHolder.icon.setImageDrawable(null);
            viewHolder.icon.setTag(emojiItem);
            emojiItem.loadDrawable(new ImageCallback<Drawable>() {
                public void onResult(Drawable paramAnonymousDrawable) {
                    if (paramAnonymousDrawable != null && viewHolder.icon.getTag() == emojiItem) {
                        viewHolder.icon.setImageDrawable(paramAnonymousDrawable);
                    }
                }
            });
            // The extra callback reports a sticker send after the shared click handler runs.
            bindListeners(paramView, emojiItem, clickListener, new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    StatUtil.reportStickerSend();
                }
            });
            return paramView;
        }

        public EmojiItem getEmotion(int paramInt) {
            return this.emotions.get(paramInt);
        }

        class SimpleViewHolder {
            public ImageView icon;

            SimpleViewHolder() {
            }
        }
    }
}
