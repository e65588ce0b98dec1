/*
 * Supplies the three pages of a GIF pager, each a three-column grid of GIF URLs backed by
 * GifGridAdapter. Page 0 shows recent history from RecentGifHistory, page 1 the hot list and page
 * 2 the category list from GifCategories. Each page's root view is also the key object the pager
 * tracks, so destroyItem and isViewFromObject work by identity on that view.
 */
package net.selvarel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;

public class GifPagerAdapter extends PagerAdapter {
    /**
     * Shared buffer for page 0, cleared each time that page is built and then filled with at most
     * ten records.
     */
    private ArrayList<String> history = new ArrayList<String>();
    private Context context;
    private GifSelectionListener listener;

    public GifPagerAdapter(Context context, GifSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 3; // showing three tabs
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflate the page view
        View pageView = LayoutInflater.from(context)
                .inflate(R.layout.er, container, false);
        container.addView(pageView);
        RecyclerView list = (RecyclerView) pageView;
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        list.setLayoutManager(manager);

        // With 14 records, the first 10 are copied into history and the logo URL appended, giving
        // 11 cells; with 4 records, the logo is appended to the fetched list itself, giving 5.
        if (position == 0) {
            history.clear();
            ArrayList<String> temp = new RecentGifHistory(context).getRecords();
            for (String aTemp : temp) {
                Log.d("GifViewPageAdapter", aTemp);
            }
            if (temp.size() >= 10) {
                for (int i = 0; i < 10; i++)
                    history.add(temp.get(i));
                history.add("file:///android_asset/api_giphy_logo.png");
                list.setAdapter(new GifGridAdapter(context, history,
                        listener, "history", position));
            } else {
                temp.add("file:///android_asset/api_giphy_logo.png");
                list.setAdapter(new GifGridAdapter(context, temp,
                        listener, "history", position));
            }

        }

        if (position == 1) {
            // The hot list passes -1 as the position, unlike the other two pages, which pass their
            // own page index.
            list.setAdapter(new GifGridAdapter(context, GifCategories.hotGifUrls, listener,
                    GifCategories.hotKey, -1));
        }

        if (position == 2) {
            list.setAdapter(new GifGridAdapter(context, GifCategories.gifUrls, listener,
                    GifCategories.categoryKey, position));
        }
        // The RecyclerView is the inflated page itself, so the returned object is the same view
        // that was added to the container.
        return list;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
