/*
 * Holds the pieces handed over by init so that later lookups can read the shared disk cache; of
 * the four, only diskCache is read here. init and getCachedFile share the instance lock, so a
 * lookup sees all four fields from a single init call.
 */
package net.selvarel;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * Keeps the executor, downloader and caches that ImageLoaderHelper gives Universal-Image-Loader, so
 * code outside UIL (sharing) finds the images UIL has saved.
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager instance = new ImageLoaderManager();

    ExecutorService executor;
    ImageDownloader downloader;
    MemoryCache memoryCache;
    DiskCache diskCache;

    public static ImageLoaderManager getInstance() {
        return instance;
    }

    public synchronized void init(ExecutorService executor, ImageDownloader downloader, MemoryCache memoryCache, DiskCache diskCache) {
        this.executor = executor;
        this.downloader = downloader;
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
    }

    /** The file the disk cache keeps for the image at uri, or null. */
    public synchronized File getCachedFile(String uri) {
        // Before init has run, every lookup returns null.
        return diskCache != null ? diskCache.get(uri) : null;
    }
}
