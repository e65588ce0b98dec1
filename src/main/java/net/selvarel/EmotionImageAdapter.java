package net.selvarel;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

/**
 * Pager of sticker grids. Each page's clicks report statistics using the page position and
 * category.
 */
public class EmotionImageAdapter extends PagerAdapter {
    private static final Logger LOG = LoggerFactory.getLogger("EmotionImageAdapter");

    protected final List<EmojiCategory> categories;

    protected final Context context;

    protected final LayoutInflater inflater;

    protected final EmotionBasePagerAdapter.EmotionItemListener listener;

    public EmotionImageAdapter(Context paramContext, List<EmojiCategory> paramList, EmotionBasePagerAdapter.EmotionItemListener paramEmotionItemListener) {
        this.context = paramContext;
        this.categories = paramList;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = paramEmotionItemListener;
    }

    protected static void bindItemListeners(final View paramView, final EmojiItem paramEmojiItem, final EmotionBasePagerAdapter.EmotionItemListener paramEmotionItemListener, final String paramString1, final int position, final String paramString2, final int paramInt, final View.OnClickListener paramOnClickListener) {
        if ((paramView != null) && (paramEmotionItemListener != null)) {
            paramView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    // Page 0 is reported as "late" with the item's stat key; any other page is
                    // reported as "cat" with the category name.
                    if (paramInt == 0) {
                        StatUtil.reportStickerClick("late", paramEmojiItem.getItemId());
                    } else {
                        StatUtil.reportStickerClick("cat", paramString2);
                    }
                    // The external listener runs before the extra click callback, so the send
                    // statistic follows the item click.
                    paramEmotionItemListener.onItemClick(paramView, paramEmojiItem, paramString1, paramEmojiItem.getItemPath(), paramString2
                            ,paramEmojiItem.getDisplayName(Locale.getDefault().getLanguage()));
                    if (paramOnClickListener != null) {
                        paramOnClickListener.onClick(paramView);
                    }
                }
            });
            paramView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View paramView) {
                    paramEmotionItemListener.onItemLongClick(paramView, paramEmojiItem);
                    // Returning true consumes the long press, so no click is delivered afterwards.
                    return true;
                }
            });
            paramView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View paramView, MotionEvent paramAnonymousMotionEvent) {
                    switch (paramAnonymousMotionEvent.getActionMasked()) {
                        default:
                            break;
                        // Both ACTION_CANCEL (3) and ACTION_UP (1) end a press. Cancel is included
                        // so that release fires even when the gesture is stolen, for example by a
                        // pager swipe.
                        case 3:
                        case 1:
                            paramEmotionItemListener.onItemRelease(paramView, paramEmojiItem);
                    }
                    // Returning false leaves the event unconsumed, so click and long-click
                    // handling still happen.
                    return false;
                }
            });
        }
    }

    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
        if ((paramObject instanceof View)) {
            paramViewGroup.removeView((View) paramObject);
        }
    }

    public int getCount() {
        return CollectionUtils.size(this.categories);
    }

    public EmojiCategory getCategory(int paramInt) {
        return this.categories.get(paramInt);
    }

    /**
     * Left empty intentionally; subclasses may override it.
     */
    public void onDataChanged() {
    }

    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
        EmojiCategory localEmojiCategory = getCategory(paramInt);
        List<EmojiItem> localList = localEmojiCategory.getItems();
        GridView view = (GridView) this.inflater.inflate(R.layout.eu, paramViewGroup, false);
        // The page position is passed through so that clicks can tell page 0 apart for statistics.
        EmotionImageGridAdapter gridAdapter = new EmotionImageGridAdapter(this.context, localList, localEmojiCategory.getKey(), localEmojiCategory.getSourceId(), paramInt);
        view.setAdapter(gridAdapter);
        paramViewGroup.addView(view);
        return view;
    }

    public boolean isViewFromObject(View paramView, Object paramObject) {
        return paramView == paramObject;
    }

    class EmotionImageGridAdapter extends BaseAdapter {
        private final Context context;
        private final List<EmojiItem> emotions;
        private final String categoryId;
        private final String categoryName;
        private final int position;

        public EmotionImageGridAdapter(Context context, List<EmojiItem> paramList, String categoryId, String categoryName, int position) {
            this.context = context;
            this.emotions = Collections.unmodifiableList(paramList);
            this.categoryId = categoryId;
            this.categoryName = categoryName;
            this.position = position;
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

        public View getView(final int index, View paramView, ViewGroup paramViewGroup) {
            final ImageViewHolder holder;
            if (paramView == null) {
                holder = new ImageViewHolder();
                paramView = EmotionImageAdapter.this.inflater.inflate(R.layout.ca, paramViewGroup, false);
                holder.icon = ((ImageView) paramView.findViewById(R.id.ra));
                paramView.setTag(holder);
            } else {
                holder = (ImageViewHolder) paramView.getTag();
            }
            final EmojiItem emojiItem = getEmotion(index);
            final EmotionImageAdapter.EmotionImageGridAdapter.ImageViewHolder imageViewHolder = holder;
            // The icon is set only when a drawable arrives. On a recycled view the previous icon
            // is cleared first, and results for an item no longer bound to the view are ignored.
            imageViewHolder.icon.setImageDrawable(null);
            imageViewHolder.icon.setTag(emojiItem);
            emojiItem.loadDrawable(new ImageCallback<Drawable>() {
                public void onResult(Drawable paramAnonymousDrawable) {
                    if (paramAnonymousDrawable != null && imageViewHolder.icon.getTag() == emojiItem) {
                        imageViewHolder.icon.setImageDrawable(paramAnonymousDrawable);
                    }
                }
            });
            bindItemListeners(paramView, emojiItem, EmotionImageAdapter.this.listener, this.categoryId, index,  this.categoryName,
                    this.position, new View.OnClickListener() {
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

        class ImageViewHolder {
            public ImageView icon;

            ImageViewHolder() {
            }
        }
    }


}
