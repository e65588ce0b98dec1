/*
 * Lazily builds one instance around a stored context and its Glide request manager. Both load
 * methods first make sure a manager exists, then start a centre-cropped load without animation.
 * loadImage lets Glide fill an ImageView directly, while loadBitmap receives the decoded bitmap
 * and places it on any kind of view.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Process-wide singleton that wraps one Glide RequestManager.
 */
public class GlideImageLoader {
    private static GlideImageLoader instance;
    private Context context;
    private RequestManager requestManager;

    private GlideImageLoader(Context context) {
        this.context = context;
        requestManager = Glide.with(this.context);
    }

    /**
     * The first caller's context is kept for the life of the process. Later context arguments are
     * ignored.
     */
    public static GlideImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new GlideImageLoader(context);
        }
        return instance;
    }

    /**
     * Throws only when both the context and the manager are missing. Otherwise it rebuilds the
     * manager from the stored context.
     */
    private void ensureRequestManager() {
        if (context == null && requestManager == null) {
            throw new IllegalArgumentException();
        }
        // The manager is rebuilt only when it is missing; with a context present, a null manager
        // is recreated rather than causing a failure.
        if (requestManager == null)
            requestManager = Glide.with(context);
    }

    /**
     * ImageViews get the bitmap as their content. Any other view gets it as its background
     * drawable.
     */
    private void setBitmap(final View view, final Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            // Views that are not ImageViews get the bitmap wrapped in a BitmapDrawable and set as
            // their background.
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * Loads the image as a Bitmap into a custom target, so it also works for views that are not
     * ImageViews.
     */
    public void loadBitmap( String url, final View view) {
        ensureRequestManager();
        // asBitmap hands a decoded Bitmap to the SimpleTarget instead of filling a view, so the
        // view type does not matter. dontAnimate skips the transition when the image appears.
        requestManager.load(url).asBitmap().centerCrop().dontAnimate().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                showBitmap(bitmap, glideAnimation);
            }

            private void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // A null bitmap or null view makes the callback do nothing.
                if (bitmap != null && view != null) {
                    setBitmap(view, bitmap);
                }
            }
        });
    }

    /**
     * Glide binds this request to the ImageView directly.
     */
    public void loadImage(String url, ImageView imageView) {
        ensureRequestManager();
        // Glide manages the ImageView target itself, so a new load into the same view replaces the
        // earlier request.
        requestManager.load(url).centerCrop().dontAnimate().into(imageView);
    }
}
