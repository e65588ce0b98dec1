/*
 * Adds nothing to EmotionSimplePagerAdapter: the constructor passes the context, categories, click
 * listener, size and orientation through unchanged, so all behaviour comes from the superclass.
 */
package net.selvarel;

import android.content.Context;

import java.util.List;

/**
 * Pager for the collection (favourites) tab: one grid of collected images per category.
 */
public class CollectionPagerAdapter extends EmotionSimplePagerAdapter {
    public CollectionPagerAdapter(Context context, List<EmojiCategory> categories, EmotionClickListener listener,
                                  int width, int height, int orientation) {
        super(context, categories, listener, width, height, orientation);
    }
}
