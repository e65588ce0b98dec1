/*
 * Generic cell holder for list adapters. obtain either inflates a new root view tagged with a
 * fresh holder, or takes the holder from a recycled view's tag and updates its position. Child
 * views found by id are cached, and the chained setters fill images and text through that cache.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fennotix.MainApp;

public class ViewHolder{
    private int position;
    private final SparseArray<View> views;
    /**
     * Keyed by view id, like views; each put replaces the earlier request for that view.
     */
    private final SparseArray<String> imageUrls = new SparseArray<>();
    private View rootView;

    /**
     * Private, so instances come only from obtain.
     */
    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<>();
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        rootView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // Assumes convertView came from obtain, whose tag is a ViewHolder; any other tag fails
            // the cast.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.position = position;
        }
        return viewHolder;
    }

    public ViewHolder setImageUrl(final int viewId, final String url) {
        // Loading is asynchronous. If the view is recycled before the load completes, a result
        // for a url no longer requested for this view is dropped.
        imageUrls.put(viewId, url);
        GlideManager.getInstance().loadBitmap(MainApp.getInstance(), url, new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                if (!TextUtils.equals(url, imageUrls.get(viewId))) {
                    return;
                }
                Bitmap bitmap = (Bitmap) resource;
                final Bitmap rotated = ImageUtil.rotateIfNeeded(bitmap, url);
                ImageView imageView = findView(viewId);
                imageView.setImageBitmap(rotated);
            }
        });
        return this;
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A null result is stored too, but SparseArray.get still returns null for it, so a
            // missing id is looked up again on each call.
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so the caller's expected type must match the actual view.
        return (T) view;
    }

    public ViewHolder setImageResource2(int viewId, int resId) {
        ImageView img = findView(viewId);
        img.setImageResource(resId);
        return this;
    }

    public ViewHolder setText2(int viewId, String text) {
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }

}
