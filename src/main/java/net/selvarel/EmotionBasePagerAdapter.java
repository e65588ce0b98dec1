package net.selvarel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Base pager for emoji pages. It owns the category list and binds click, long-click and release
 * callbacks onto item views.
 */
public abstract class EmotionBasePagerAdapter extends PagerAdapter {
    protected final List<EmojiCategory> categories;

    protected final EmotionClickListener clickListener;

    protected final int columnCount;

    protected final Context context;

    protected final LayoutInflater inflater;

    protected final int itemSize;

    protected final int rowCount;

    public EmotionBasePagerAdapter(Context paramContext,
                                   List<EmojiCategory> paramList, EmotionClickListener paramEmotionClickListener, int paramInt1, int paramInt2, int paramInt3) {
        this.context = paramContext;
        // The list is wrapped without copying, so categories cannot be changed through the adapter
        // but do follow changes to the caller's list.
        this.categories = Collections.unmodifiableList(paramList);
        this.inflater = LayoutInflater.from(this.context);
        // The constructor arguments are stored in this order: columns, rows, then item size.
        this.columnCount = paramInt1;
        this.rowCount = paramInt2;
        this.itemSize = paramInt3;
        this.clickListener = paramEmotionClickListener;
    }

    protected static void bindListeners(final View paramView, final EmojiItem paramEmojiItem, final EmotionClickListener clickListener) {
        bindListeners(paramView, paramEmojiItem, clickListener, null);
    }

    protected static void bindListeners(final View paramView,
                                        final EmojiItem paramEmojiItem, final EmotionClickListener paramEmotionClickListener, final View.OnClickListener paramOnClickListener) {
        // With a null view or null listener nothing is bound, so the view keeps any listeners it
        // already had.
        if ((paramView != null) && (paramEmotionClickListener != null)) {
            paramView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    paramEmotionClickListener.onClick(paramView, paramEmojiItem);

                    if (paramOnClickListener != null) {
                        paramOnClickListener.onClick(paramView);
                    }
                }
            });
            paramView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View paramView) {
                    paramEmotionClickListener.onLongClick(paramView, paramEmojiItem);
                    return true;
                }
            });
            paramView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View paramView, MotionEvent paramAnonymousMotionEvent) {
                    switch (paramAnonymousMotionEvent.getActionMasked()) {
                        default:
                            break;
                        // Cancel (3) and up (1) both trigger release, so a press interrupted by
                        // scrolling still ends.
                        case 3:
                        case 1:
                            paramEmotionClickListener.onReleaseClick(paramView, paramEmojiItem);
                    }
                    // The touch stays unconsumed so that the click and long-click listeners above
                    // still fire.
                    return false;
                }
            });
        }
    }

    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
        // Only pages that were returned as Views are removed; any other key object is ignored.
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

    public void onHistoryChanged() {
    }

    public void onPageSelected(int paramInt) {
    }

    public void onPageScrolled(SkinPackage paramSkinPackage, int paramInt1, int paramInt2) {
    }

    public boolean isViewFromObject(View paramView, Object paramObject) {
        return paramView == paramObject;
    }

    public static abstract interface EmotionItemListener {
        public abstract void onItemRelease(View paramView, EmojiItem paramEmojiItem);

        public abstract void onItemLongClick(View paramView, EmojiItem paramEmojiItem);

        public abstract void onItemClick(View paramView, EmojiItem paramEmojiItem, String categoryId, String paramString1, String paramString2, String paramString3);
    }

    public static abstract interface EmotionClickListener {
        public abstract void onClick(View paramView, EmojiItem paramEmojiItem);

        public abstract void onLongClick(View paramView, EmojiItem paramEmojiItem);

        public abstract void onReleaseClick(View paramView, EmojiItem paramEmojiItem);
    }
}
