/*
 * Pager adapter that shows each emoji category as a page of text tiles in a two-column staggered
 * grid. instantiateItem builds a RecyclerView with a TitleAdapter over the category's items and a
 * SpacingDecoration, and remembers the container. onPageScrolled stores new background and text
 * colours and refreshes every page's adapter; TitleAdapter reads those colours from the outer
 * adapter each time it binds a tile. Each tile shows the item's path key as its title and, on
 * click, uses the shared click listener plus a statistics report.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.util.List;

public class TitlePagerAdapter extends EmotionBasePagerAdapter {
    /**
     * Read by bindTitle on every bind; both colours are zero until onPageScrolled first sets them.
     */
    private int backgroundColor;
    private int textColor;

    /**
     * Set by instantiateItem; it stays null until the first page exists, which onPageScrolled
     * checks for.
     */
    private ViewGroup pagerContainer;

    public TitlePagerAdapter(Context ctx, List<EmojiCategory> emotions, EmotionClickListener listener,
                             int emotionHeightDpi, int iconRowCount, int iconColumnCount) {
        super(ctx, emotions, listener, emotionHeightDpi, iconRowCount, iconColumnCount);
    }

    @Override
    public void onPageScrolled(SkinPackage theme, int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        if (pagerContainer != null) {
            // Each child is cast to RecyclerView, so this relies on every view in the container
            // being a page made by instantiateItem.
            for (int i = 0; i < pagerContainer.getChildCount(); i++) {
                RecyclerView rvPage = (RecyclerView) pagerContainer.getChildAt(i);
                // A full refresh makes every tile bind again and pick up the new colours.
                rvPage.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pagerContainer = container;
        List<EmojiItem> emotions = getCategory(position).getItems();

        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.ea, container, false);
        // Two spans stacked vertically, so adapter positions 0 and 1 form the top row that
        // SpacingDecoration pads.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        view.setLayoutManager(layoutManager);
        // The adapter gets the application context, so tiles are inflated from it rather than from
        // the pager's context.
        view.setAdapter(new TitleAdapter(MainApp.getInstance(), emotions));
        // The spacing is 10 dp converted to pixels.
        view.addItemDecoration(new SpacingDecoration(ViewUtil.dpToPx(10.0F)));
        container.addView(view);

        return view;
    }


    class TitleAdapter extends RecyclerAdapter {

        private Context context;
        private List<EmojiItem> emojis;

        public TitleAdapter(Context context, List<EmojiItem> emojis) {
            this.context = context;
            this.emojis = emojis;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, though getItem still needs a real list.
            return emojis == null ? 0 : emojis.size();
        }

        @Override
        public EmojiItem getItem(int position) {
            return emojis.get(position);
        }

        class TitleHolder extends ClickableViewHolder {
            public View background;
            public TextView titleView;
            public View rootView;

            public TitleHolder(View itemView) {
                super(itemView);
                // The root view is kept so bindTitle can attach click handling to the whole tile.
                rootView = itemView;
            }
        }

        @Override
        public TitleHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.ay, parent, false);
            TitleHolder holder = new TitleHolder(view);
            holder.background = view.findViewById(R.id.my);
            holder.titleView = (TextView) view.findViewById(R.id.mz);
            return holder;
        }

        public void bindTitle(TitleHolder holder, int position) {
            EmojiItem emoji = getItem(position);
            // The item's path key is the text shown on the tile.
            String title = emoji.getPathKey();
            holder.background.setBackgroundColor(backgroundColor);
            holder.titleView.setText(title);
            holder.titleView.setTextColor(textColor);
            // Besides the shared click listener, an extra listener reports a send statistic when
            // the tile is clicked.
            bindListeners(holder.rootView, emoji, clickListener,  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatUtil.reportEzSend();
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTitle((TitleHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Every item gets the spacing on its left, right and bottom, and only positions 0 and
            // 1, the first row of the two columns, also get it on top, so the gap above the first
            // row equals the gap between rows.
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                outRect.top = spacing;
            }

        }
    }
}
