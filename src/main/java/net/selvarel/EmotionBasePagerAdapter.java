/*
 * Shared base for the emotion pager adapters, with one page per category. It keeps an unmodifiable
 * view of the category list, the click listener and the grid sizes. Subclasses call its static
 * helpers from grid cells to load an image and to wire click, long-click and release callbacks.
 * Subclasses add each page to the container in instantiateItem, and destroyItem here removes it.
 * Each page object is its own view, which isViewFromObject relies on. The hooks onHistoryChanged,
 * onPageSelected and onPageScrolled do nothing here and are overridden where a subclass reacts.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public abstract class EmotionBasePagerAdapter extends PagerAdapter {
    protected final List<EmojiCategory> categories;

    protected final EmotionClickListener clickListener;

    protected final int columnCount;

    protected final Context context;

    protected final LayoutInflater inflater;

    protected final int itemSize;

    protected final int rowCount;

    public EmotionBasePagerAdapter(Context context,
                                   List<EmojiCategory> categories, EmotionClickListener clickListener, int columnCount, int rowCount, int itemSize) {
        this.context = context;
        // The wrapper is a view, so later changes made through the caller's list still show
        // through, but this adapter cannot modify it.
        this.categories = Collections.unmodifiableList(categories);
        this.inflater = LayoutInflater.from(this.context);
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.itemSize = itemSize;
        this.clickListener = clickListener;
    }

    /**
     * Loads the item's image into a possibly recycled view: the old drawable is cleared first, and
     * a result for an item no longer bound to the view is ignored.
     */
    protected static void bindImage(final ImageView imageView, final EmojiItem item) {
        imageView.setImageDrawable(null);
        imageView.setTag(item);
        item.loadDrawable(new ImageCallback<Drawable>() {
            public void onResult(Drawable drawable) {
                if (drawable != null && imageView.getTag() == item) {
                    imageView.setImageDrawable(drawable);
                }
            }
        });
    }

    protected static void bindListeners(final View view, final EmojiItem item, final EmotionClickListener clickListener) {
        bindListeners(view, item, clickListener, null);
    }

    protected static void bindListeners(final View view,
                                        final EmojiItem item, final EmotionClickListener clickListener, final View.OnClickListener onClickListener) {
        // If the view or the listener is null, nothing is attached, and any listeners already on a
        // recycled view stay in place.
        if ((view != null) && (clickListener != null)) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The listener is told first, then the extra click action runs.
                    clickListener.onClick(view, item);

                    if (onClickListener != null) {
                        onClickListener.onClick(view);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    clickListener.onLongClick(view, item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        default:
                            break;
                        // A cancelled gesture counts as a release too, so a press the pager takes
                        // over for scrolling still ends with onReleaseClick.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            clickListener.onReleaseClick(view, item);
                    }
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // handlers still fire.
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

    public void onHistoryChanged() {
    }

    public void onPageSelected(int position) {
    }

    public void onPageScrolled(SkinPackage skinPackage, int backgroundColor, int textColor) {
    }

    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns each page's root view as the page object, so identity is the
        // whole test.
        return view == object;
    }

    public static abstract interface EmotionItemListener {
        public abstract void onItemRelease(View view, EmojiItem item);

        public abstract void onItemLongClick(View view, EmojiItem item);

        public abstract void onItemClick(View view, EmojiItem item, String categoryId, String itemPath, String categoryName, String displayName);
    }

    public static abstract interface EmotionClickListener {
        public abstract void onClick(View view, EmojiItem item);

        public abstract void onLongClick(View view, EmojiItem item);

        public abstract void onReleaseClick(View view, EmojiItem item);
    }
}
