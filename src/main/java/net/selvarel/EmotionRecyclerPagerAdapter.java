/*
 * Builds each page as a RecyclerView in a four-column grid of text labels that show each item's
 * path key. How many single-column cells come before the two-column ones depends on the page
 * index. onPageScrolled stores the text colour and rebinds every page currently in the container,
 * so existing labels take the new colour. Clicks go through the base adapter's bindListeners and
 * also record a stat.
 */
package net.selvarel;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.util.List;

/**
 * Pager of RecyclerView text grids. The last colour handed over is applied as the text colour of every
 * label.
 */
public class EmotionRecyclerPagerAdapter extends EmotionBasePagerAdapter {
    /**
     * Zero is fully transparent in ARGB, so labels bound before the first onPageScrolled get that
     * colour.
     */
    private int labelColor = 0;
    /**
     * Captured in instantiateItem; onPageScrolled casts each child to RecyclerView, so the
     * container must hold only pages from this adapter.
     */
    private ViewGroup pageContainer;
    /**
     * Only the adapter of the page built last; onPageScrolled reaches the other pages through the
     * container instead.
     */
    private EmotionRecyclerAdapter recyclerAdapter;

    public EmotionRecyclerPagerAdapter(Context context,
                                       List<EmojiCategory> categories, EmotionClickListener clickListener, int columnCount, int rowCount, int itemSize) {
        super(context, categories, clickListener, columnCount, rowCount, itemSize);
    }

    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void onPageScrolled(SkinPackage skinPackage, final int backgroundColor, final int textColor) {
        labelColor = textColor;
        if (null!=pageContainer) {
            for (int i=0; i< pageContainer.getChildCount();i++) {
                RecyclerView view = (RecyclerView) pageContainer.getChildAt(i);
                view.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public Object instantiateItem(ViewGroup container, int position) {
        pageContainer = container;
        List<EmojiItem> items = getCategory(position).getItems();
        RecyclerView view = (RecyclerView) this.inflater.inflate(R.layout.ed, container, false);

        // Spans are counted out of 4, so a cell with span 2 takes half a row.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 4);
        // items past the first rows span two columns
        switch (position) {
            // Cases 0 and 1 fall through to case 2, and case 4 to case 5. Pages 0-2 widen after
            // item 15 (four rows of 4), page 3 after item 23 (six rows), and pages 4-5 after item
            // 11 (three rows). Any other page keeps the default span of 1.
            case 0: {
            }
            case 1: {
            }
            case 2: {
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // This parameter shadows the page position; it is the item's adapter
                        // position.
                        if (position > 15) {
                            return 2;
                        }
                        return 1;
                    }
                });
                break;
            }
            case 3: {
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position > 23) {
                            return 2;
                        }
                        return 1;
                    }
                });
                break;
            }
            case 4: {
            }
            case 5: {
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position > 11) {
                            return 2;
                        }
                        return 1;
                    }
                });
                break;
            }
        }

        view.setLayoutManager(layoutManager);

        // Cells inflate from the application context, not from the page's context.
        recyclerAdapter = new EmotionRecyclerAdapter(MainApp.getInstance(), items);
        view.setAdapter(recyclerAdapter);

        container.addView(view);
        return view;
    }


    class EmotionRecyclerAdapter extends RecyclerAdapter {
        private List<EmojiItem> emotions;
        private Context context;

        public EmotionRecyclerAdapter(Context context, List<EmojiItem> emotions) {
            this.context = context;
            this.emotions = emotions;

        }

        @Override
        public int getItemCount() {
            // A null list gives an empty page.
            return emotions == null ? 0 : emotions.size();
        }

        @Override
        public EmojiItem getItem(int position) {
            return emotions.get(position);
        }

        class ItemViewHolder extends ClickableViewHolder {
            public View rootView;
            public View dot;
            public TextView label;

            public ItemViewHolder(View view) {
                super(view);
                this.rootView = view;
            }
        }

        @Override
        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.ee, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            itemViewHolder.dot = view.findViewById(R.id.zp);
            itemViewHolder.label = (TextView) view.findViewById(R.id.zq);

            return itemViewHolder;
        }

        public void bindViewHolder(ItemViewHolder holder, int position) {
            EmojiItem emojiItem = getItem(position);
            // The label shows the item's path key as text.
            String tag = emojiItem.getPathKey();
            holder.label.setText(tag);
            // Colour is read from the shared label colour at bind time; notifyDataSetChanged
            // rebinds to apply changes.
            holder.label.setTextColor(labelColor);

            bindListeners(holder.rootView, emojiItem, clickListener, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.reportYanSend();
                }
            });
        }

        /**
         * RecyclerView calls these two methods, and they forward to the typed ones; the cast
         * relies on every holder coming from createHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }
}
