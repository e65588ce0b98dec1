/*
 * Adds nothing to EmotionSimplePagerAdapter: the categories, click listener, page size and
 * orientation go straight to it.
 */
package net.selvarel;

import android.content.Context;

import java.util.List;

/**
 * Pager for the image-pack tab: one grid of pack images per category.
 */
public class ImagePagerAdapter extends EmotionSimplePagerAdapter {
    public ImagePagerAdapter(Context context, List<EmojiCategory> categories, EmotionClickListener listener,
                             int width, int height, int orientation) {
        super(context, categories, listener, width, height, orientation);
    }
}
