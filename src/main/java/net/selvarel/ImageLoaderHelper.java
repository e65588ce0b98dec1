/*
 * Sets up the Universal Image Loader singleton when this module is initialized, and exposes shared
 * default display options. init derives size limits from the screen and sizes an LRU memory cache
 * from the app's memory class. It also installs a downloader that routes drawable, asset and other
 * URIs. After ImageLoader is initialized, its executor, downloader, memory cache and disk cache go
 * to ImageLoaderManager, so both use one pool and one cache pair.
 */
package net.selvarel;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.fennotix.MainApp;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderHelper implements ComponentModule {

    /**
     * Built on first call and then shared; synchronized so concurrent first callers get the same
     * instance. RGB_565 uses two bytes per pixel and drops alpha.
     */
    public static synchronized DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)//
                    .cacheOnDisk(true)//
                    .considerExifParams(false)//
                    .bitmapConfig(Bitmap.Config.RGB_565)//
                    .displayer(new SimpleBitmapDisplayer())//
                    .build();
        }
        return displayOptions;
    }

    private static DisplayImageOptions displayOptions;

    public static ImageLoaderHelper getInstance() {
        // Returns the instance MainApp.getComponent yields for this class; no new helper is built
        // here.
        return MainApp.getInstance().getComponent(ImageLoaderHelper.class);
    }

    public static void destroyImageLoader() {
        try {
            // Any exception from teardown is swallowed.
            ImageLoader.getInstance().destroy();
        } catch (Exception e) {
        }
    }

    @Override
    public String getName() {
        return "ImageLoaderUtil";
    }

    @Override
    public void init(Context context) {
        DisplayImageOptions displayOptions = getDisplayOptions();

        int width = ViewUtil.getRealScreenWidth(context);
        int height = ViewUtil.getRealScreenHeight(context);
        // Caps memory and disk cache decode sizes at the screen size, but no larger than 720x1280:
        // a 1080x1920 screen yields 720x1280, and a 480x800 screen keeps 480x800.
        int maxWidth = Math.min(width, 720);
        int maxHeight = Math.min(height, 1280);
        int maxMemoryCache = calculateMemoryCacheSize(context);
        Log.i("ImageLoaderUtil", "init: maxWidth:" + maxWidth + " maxHeight:"
                + maxHeight + " maxMemoryCache:" + maxMemoryCache);
        ExecutorService exec = Executors.newCachedThreadPool(ThreadFactories.newThreadFactory(
                "ImageLoader", 1));
        BaseImageDownloader downloader = new BaseImageDownloader(context) {
            @Override
            public InputStream getStream(String imageUri, Object extra) throws java.io.IOException {

                InputStream stream;

                // Drawable URIs are served by PathUtils directly and never wrapped. Asset URIs,
                // and every other URI the base downloader opens, are wrapped by
                // PathUtils.wrapStream when the URI's path has a non-blank extension.
                if (PathUtils.isDrawableUri(imageUri)) {
                    stream = PathUtils.getDrawableStream(imageUri, extra);
                } else {
                    if (PathUtils.isAssetUri(imageUri)) {
                        stream = PathUtils.getAssetStream(imageUri, extra);
                    } else {
                        stream = super.getStream(imageUri, extra);
                    }
                    String path = PathUtils.getPath(imageUri);
                    String ext = StringUtils2.getExtension(path);
                    if (!StringUtils2.isBlank(ext)) {
                        stream = PathUtils.wrapStream(stream, ext, extra);
                    }
                }
                return stream;
            }

        };

        // Minimum thread priority and FIFO order on the shared cached pool. Disk cache file names
        // are MD5 hashes of the URI, and images are resized to the same caps before being stored
        // on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(1)
                .taskExecutor(exec).tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(maxMemoryCache))
                .memoryCacheExtraOptions(maxWidth, maxHeight)

                .diskCacheExtraOptions(maxWidth, maxHeight, null)

                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(displayOptions)
                .imageDownloader(downloader)
                .build();
        // Must come before the getters below, which read the caches this init creates.
        ImageLoader.getInstance().init(config);
        // Initialize UniversalImageLoader with configuration

        ImageLoaderManager.getInstance().init(exec, downloader,
                ImageLoader.getInstance().getMemoryCache(),
                ImageLoader.getInstance().getDiskCache());

    }

    /**
     * Uses the large memory class when the app requests a large heap on API 11 or later, and the
     * normal one otherwise. It returns a seventh of that in bytes: 128 gives 134217728 / 7 =
     * 19173961.
     */
    static int calculateMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        int memoryClass = am.getMemoryClass();
        if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            memoryClass = MemoryClassHelper.getLargeMemoryClass(am);
        }
        // Use 1/7th of the available memory for this memory cache.
        return 1024 * 1024 * memoryClass / 7;
    }

    /**
     * The API 11 call sits here and is reached only after the SDK check in
     * calculateMemoryCacheSize.
     */
    @TargetApi(11)
    static class MemoryClassHelper {
        static int getLargeMemoryClass(ActivityManager am) {
            return am.getLargeMemoryClass();
        }
    }

}
