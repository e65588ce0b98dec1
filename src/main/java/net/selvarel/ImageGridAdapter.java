/*
 * Grid adapter that binds each DownloadItem to a cell. A cell gets a fixed placeholder drawable, a
 * thumbnail loaded through GlideManager from the item's local file, the size as plain text and the
 * file name without a leading slash. A click hands the item to the listener.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fennotix.MainApp;

import java.util.List;

import emoji.input.freekeyboard.R;

public class ImageGridAdapter extends BaseItemAdapter<DownloadItem> {
    private OnImageClickListener listener;

    public ImageGridAdapter(Context context, List<DownloadItem> images, int layoutResId, OnImageClickListener listener) {
        super(context, images, layoutResId);
        this.listener = listener;
    }

    @Override
    public void bindHolder(final ViewHolder holder, final DownloadItem image, int position) {
        holder.setImageResource2(R.id.p7, R.drawable.ad_);
        final ImageView imageView = (ImageView) holder.findView(R.id.p6);
        final String path = "file://" + image.getLocalPath();
        // The view is tagged with the path it now shows. Cells are reused, so a bitmap that
        // arrives for an older item finds a different tag and is discarded; item A's image never
        // lands on a cell rebound to item B.
        imageView.setTag(R.id.p6, path);
        GlideManager.getInstance().loadBitmap(MainApp.getInstance(), path, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                if (!path.equals(imageView.getTag(R.id.p6))) {
                    return;
                }
                Bitmap rotated = ImageUtil.rotateIfNeeded(bitmap, path);
                imageView.setImageBitmap(rotated);
            }
        });

        holder.setText2(R.id.p9, "" + image.getSize());
        // indexOf("/") == 0 means the name starts with a slash: "/a.png" shows as "a.png". Only
        // one slash is removed, so "//a.png" shows as "/a.png".
        if(image.getFileName().indexOf("/") == 0) {
            holder.setText2(R.id.p_, image.getFileName().substring(1));
        } else {
            holder.setText2(R.id.p_, image.getFileName());
        }

        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, a tap does nothing.
                if(listener != null) {
                    listener.onImageClick(image);
                }
            }
        });
    }

    public static interface OnImageClickListener {
        void onImageClick(DownloadItem image);
    }
}
