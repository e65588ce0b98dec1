/*
 * Wraps one Glide request manager, created from the context given to init, and sends every image
 * load through load(), which rewrites the address before the request is built. The loaders differ
 * only in target and options. Targets are an ImageView, the background of any other view, a
 * caller's target, or a blocking bitmap future. Options are center crop, no animation, a
 * placeholder, and rounded corners. pauseRequests, resumeRequests and the scroll listener stop and
 * start that one shared manager, so they affect every load made through it. requestManager stays
 * null until init runs.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fennotix.MainApp;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlideManager implements ComponentModule {

    private static final Logger logger = LoggerFactory.getLogger("GlideMgr");

    /**
     * Set by init. Pause, resume and the scroll listener do nothing while it is null.
     */
    private RequestManager requestManager;

    // Previews named at the packages' fixed host load from its configured address, as downloads do.
    private DrawableTypeRequest<String> load(String url) {
        return requestManager.load(DownloadManager.DownloadTask.packageUrl(url));
    }

    public static GlideManager getInstance() {
        return MainApp.getInstance().getComponent(GlideManager.class);
    }

    /**
     * The placeholder resource is shown until the image arrives.
     */
    private void loadImageWithPlaceholder(Context context, String url, int placeholder, ImageView imageView) {
        load(url).centerCrop().dontAnimate().placeholder(placeholder).into(imageView);
    }

    /**
     * Both loadImage overloads use the manager from init; the context or fragment argument does
     * not select it.
     */
    public void loadImage(Context context, String url, ImageView imageView) {
        load(url).centerCrop().dontAnimate().into(imageView);
    }

    public void loadImage(Fragment fragment, String url, ImageView imageView) {
        load(url).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * Stops the shared manager, which holds back its requests until resumeRequests.
     */
    public void pauseRequests() {
        if (requestManager != null) {
            requestManager.onStop();
        }
    }

    public void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        load(url).asBitmap().centerCrop().dontAnimate().into(target);
    }

    /**
     * Blocks until Glide delivers a center-cropped bitmap of size w by h. It returns null if the
     * wait is interrupted or the load fails. Glide only allows this wait off the main thread.
     */
    public Bitmap loadBitmapSync(Context context, String url, int w, int h) {
        FutureTarget<Bitmap> futureTarget = null;
        try {
            futureTarget = load(url).asBitmap().centerCrop().into(w, h);
            return futureTarget.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getName() {
        return "GlideMgr";
    }

    public void resumeRequests() {
        if (requestManager != null) {
            requestManager.onStart();
        }
    }

    @Override
    public void init(Context context) {
        requestManager = Glide.with(context);
    }

    // Views that are not ImageViews get the image as their background.
    public void loadImageInto(Context context, String str, final int placeholder, final View view) {
        if (view instanceof ImageView) {
            loadImageWithPlaceholder(context, str, placeholder, (ImageView) view);
        } else {
            loadImageTarget(context, str, placeholder, new SimpleTarget<GlideDrawable>() {
                public void setDrawable(GlideDrawable resource, GlideAnimation anim) {
                    view.setBackgroundDrawable(resource);
                }

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                    setDrawable(resource, anim);
                }
            });
        }
    }

    public void loadImageTarget(Context context, String url, int placeholder, SimpleTarget<GlideDrawable> target) {
        load(url).centerCrop().dontAnimate().placeholder(placeholder).into(target);
    }

    /**
     * Uses a rounded-corner transformation with the given radius, built on the application
     * context, in place of center crop.
     */
    public void loadTransformedImage(Context context, String url, int placeholder, SimpleTarget<GlideDrawable> target, int cornerRadius) {
        load(url).placeholder(placeholder)
                .transform(new BitmapTransformation[]{new RoundedCornerTransformation(MainApp.getInstance(), cornerRadius)}).dontAnimate().placeholder(placeholder).into(target);
    }

    /**
     * Same as the placeholder variant, except nothing is shown before the image arrives.
     */
    public void loadImageInto(Context context, String str, final View view) {
        if (view instanceof ImageView) {
            loadImage(context, str, (ImageView) view);
        } else {
            loadImageTarget(context, str, new SimpleTarget<GlideDrawable>() {
                public void setDrawable(GlideDrawable glideDrawable, GlideAnimation anim) {
                    view.setBackgroundDrawable(glideDrawable);
                }

                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> anim) {
                    setDrawable(glideDrawable, anim);
                }
            });
        }
    }

    public void loadImageTarget(Context context, String str, SimpleTarget<GlideDrawable> target) {
        load(str).centerCrop().dontAnimate().into(target);
    }

    /**
     * Fragment counterpart of the overloads above; it uses the same shared manager.
     */
    public void loadImageInto(Fragment f, String str, final View view) {
        if (view instanceof ImageView) {
            loadImage(f, str, (ImageView) view);
        } else {
            loadImageTarget(f, str, new SimpleTarget<GlideDrawable>() {
                public void setDrawable(GlideDrawable glideDrawable, GlideAnimation anim) {
                    view.setBackgroundDrawable(glideDrawable);
                }

                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> anim) {
                    setDrawable(glideDrawable, anim);
                }
            });
        }
    }

    public void loadImageTarget(Fragment f, String str, SimpleTarget<GlideDrawable> target) {
        load(str).centerCrop().dontAnimate().into(target);
    }

    // Pauses loading while the list is flinging and resumes it otherwise.
    public void bindScrollListener(AbsListView listView) {
        // Replaces any scroll listener already set on the list. Nothing is bound if init has not
        // run.
        if (listView != null && requestManager != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        // State 0 is idle and 1 is touch scrolling, and both resume loading; 2 is
                        // a fling, which stops it.
                        case 0:
                        case 1:
                            if (requestManager != null) {
                                requestManager.onStart();
                                return;
                            }
                            return;
                        case 2:
                            if (requestManager != null) {
                                requestManager.onStop();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }
}
