/*
 * Supplies shared drawing resources: bitmaps decoded from resources and then tinted or recolored
 * pixel by pixel, lazily loaded typefaces, string lookups by resource name, and a small cache of
 * open zip files. Instances come from MainApp's component registry and receive their Context
 * through init, which every resource-loading method depends on. The static helpers work on packed
 * ARGB ints. The loaders decode a mutable bitmap, or copy one, and pass it to tintBitmap or
 * replaceColor while holding bitmapLock, so these loads and copies run one at a time. The Drawable
 * wrappers return null instead of throwing.
 */
package net.selvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.util.LruCache;
import android.util.SparseArray;

import com.fennotix.MainApp;

import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager implements ComponentModule {

    static final Logger log = LoggerFactory.getLogger("ResMgr");
    Context context;

    /**
     * Serves only as the monitor for the bitmap load and copy methods.
     */
    final SparseArray<Object> bitmapLock = new SparseArray<Object>();
    /**
     * Caches up to 10 open zip files, and each entry counts as 1 toward that limit. Entries are
     * logged when removed, and evicted entries are closed.
     */
    final LruCache<String, ZipFile> zipFileCache = new SizedLruCache<String, ZipFile>(10) {

        @Override
        protected void entryRemoved(boolean evicted, String key, ZipFile oldValue, ZipFile newValue) {
            logRemoval(evicted, key, oldValue, newValue);
            if (evicted) {
                IoUtils.closeQuietly(oldValue);
            }
        }

        protected int entrySize(String key, ZipFile value) {
            return 1;
        }

        @Override
        protected ZipFile create(String key) {
            return openZip(key);
        }

        // Any Throwable while opening is swallowed and null is returned; LruCache stores nothing
        // when create returns null, so a failed path is tried again on the next get.
        protected ZipFile openZip(String key) {
            ZipFile zipFile = null;
            try {
                String path = PathUtils.getFilePath(key);
                log.debug("ZipFileCache create: " + key + " filePath:" + path);
                zipFile = new ZipFile(path);
            } catch (Throwable e) {
            }
            return zipFile;
        }

        protected void logRemoval(boolean evicted, String key, ZipFile oldValue, ZipFile newValue) {
            log.debug("ZipFileCache entryRemoved: " + key);
        }

        @Override
        protected int sizeOf(String key, ZipFile value) {
            return entrySize(key, value);
        }
    };

    /**
     * Keeps the alpha byte in place (0x80FF0000 gives 0x80000000), so it can be ORed directly with
     * an RGB value from extractRgb.
     */
    public static int extractAlpha(int color) {
        return (color & 0xFF000000);
    }

    /**
     * Draws color2 over color1: the output alpha is a2 + (1 - a2) * a1, and each channel is a
     * weighted average divided by that alpha, with both weights 0 when it is 0. For example,
     * opaque red under blue with alpha 128 gives weights of about 0.498 and 0.502, so roughly
     * alpha 255, red 127, blue 128.
     */
    public static int blendColors(int color1, int color2) {
        int a1 = Color.alpha(color1);
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);

        int a2 = Color.alpha(color2);
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        // alpha compositing
        float percent1 = a1 / 255f;
        float percent2 = a2 / 255f;
        float percent3 = percent2 + (1f - percent2) * percent1;

        float weight1 = percent3 > 0 ? (percent1 * (1f - percent2)) / percent3 : 0;
        float weight2 = percent3 > 0 ? percent2 / percent3 : 0;

        int alpha = (int)(255f * percent3) & 0xFF;
        int red = (int)(weight1 * r1 + weight2 * r2) & 0xFF;
        int green = (int)(weight1 * g1 + weight2 * g2) & 0xFF;
        int blue = (int)(weight1 * b1 + weight2 * b2) & 0xFF;
        return Color.argb(alpha, red, green, blue);
    }

    public static int extractRgb(int color) {
        return (color & 0x00FFFFFF);
    }

    /**
     * Sum of absolute channel differences, from 0 for identical colors up to 1020; opaque white
     * against opaque black gives 765.
     */
    public static int colorDistance(int c1, int c2) {
        int a1 = Color.alpha(c1), a2 = Color.alpha(c2);
        int r1 = Color.red(c1), r2 = Color.red(c2);
        int g1 = Color.green(c1), g2 = Color.green(c2);
        int b1 = Color.blue(c1), b2 = Color.blue(c2);
        return Math.abs(a2 - a1) + Math.abs(r2 - r1) + Math.abs(g2 - g1) + Math.abs(b2 - b1);
    }

    /**
     * The first pass returns the first ref that is at least max(distance1, distance2) away from
     * both color and its blend. Failing that, the second pass returns the ref with the largest
     * summed distance to the two, keeping the earlier ref on ties. With no refs, color comes back
     * unchanged.
     */
    public static int findClosestColor(int color, int bgcolor, int distance1, int distance2, int... refs) {
        // The argument order puts color on top of bgcolor, giving the shade color shows when drawn
        // over that background.
        int blendColor = blendColors(bgcolor, color);
        for (int ref : refs) {
            if (colorDistance(color, ref) >= distance1 && colorDistance(blendColor, ref) >= distance1 &&
                    colorDistance(color, ref) >= distance2 && colorDistance(blendColor, ref) >= distance2) {
                return ref;
            }
        }
        Integer maxRef = null;
        for (int ref : refs) {
            if (maxRef == null || colorDistance(color, maxRef) + colorDistance(blendColor, maxRef) <
                    colorDistance(color, ref) + colorDistance(blendColor, ref)) {
                maxRef = ref;
            }
        }
        if (maxRef != null) {
            return maxRef;
        }
        return color;
    }

    public static ResourceManager getInstance() {
        return MainApp.getInstance().getComponent(ResourceManager.class);
    }

    /**
     * Gives every pixel whose RGB is not 0 the tint's RGB and keeps that pixel's alpha, so black
     * and transparent-black pixels stay as they are; tint 0xFF00FF00 turns 0x80FF0000 into
     * 0x8000FF00. Immutable or recycled bitmaps are left alone without an error.
     */
    public static void tintBitmap(Bitmap bitmap, int tint) {
        if (!bitmap.isMutable() || bitmap.isRecycled())
            return;

        int rgb = extractRgb(tint);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int rectRgb = extractRgb(color);
            int alpha = extractAlpha(color);

            if (rectRgb != 0) {
                pixels[i] = rgb | alpha;
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Only exact RGB matches change, and alpha is ignored on both sides; source 0x00FF0000 also
     * matches an opaque red pixel.
     */
    public static void replaceColor(Bitmap bitmap, int source, int target) {
        if (!bitmap.isMutable() || bitmap.isRecycled())
            return;

        int sourceRgb = extractRgb(source);
        int targetRgb = extractRgb(target);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int rectRgb = extractRgb(color);
            int alpha = extractAlpha(color);

            if (rectRgb == sourceRgb) {
                pixels[i] = targetRgb | alpha;
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    Typeface raaviTypeface;

    /**
     * Created lazily under the instance lock. If loading fails, Typeface.DEFAULT is stored, so
     * later calls return it without retrying.
     */
    public synchronized Typeface getRaaviTypeface() {
        if (raaviTypeface != null)
            return raaviTypeface;
        try {
            raaviTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/raavi.ttf");
        }
        catch (Exception e) {
            e.printStackTrace();
            raaviTypeface = Typeface.DEFAULT;
        }
        return raaviTypeface;
    }

    /**
     * getIdentifier yields 0 for an unknown name, and exceptions also map to 0; getStringByName
     * turns 0 into "".
     */
    public int getStringResourceId(String str) {
        try {
            return context.getResources().getIdentifier(str, "string", context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getStringByName(String str) {
        try {
            int resId = getStringResourceId(str);
            return resId > 0 ? context.getString(resId) : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void init(Context context) {
        // context is null until this runs, so every loading method needs init first.
        this.context = context;
    }

    /**
     * Decoded as mutable because tintBitmap and replaceColor skip immutable bitmaps.
     */
    public Bitmap loadBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public Bitmap loadTintedBitmap(int resId, int tint) {
        synchronized (bitmapLock) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            if (bitmap == null)
                return null;
            // Only a tint of exactly 0 means no tint; opaque black 0xFF000000 still applies and
            // turns every non-black pixel black.
            if (tint != 0)
                tintBitmap(bitmap, tint);
            return bitmap;
        }
    }

    public Bitmap loadReplacedBitmap(int resId, int source, int target) {
        synchronized (bitmapLock) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            if (bitmap == null)
                return null;
            // Recoloring is skipped only when both source and target are 0.
            if (source != 0 || target != 0)
                replaceColor(bitmap, source, target);
            return bitmap;
        }
    }

    public Bitmap tintCopy(Bitmap src, int tint) {
        synchronized (bitmapLock) {
            if (src == null)
                return null;
            // The copy is mutable and keeps the source's config, so src is not changed by the
            // recolor.
            Bitmap bitmap = src.copy(src.getConfig(), true);
            if (bitmap == null)
                return null;
            if (bitmap == null)
                return null;
            if (tint != 0)
                tintBitmap(bitmap, tint);
            return bitmap;
        }
    }

    public Bitmap replaceColorCopy(Bitmap src, int source, int target) {
        synchronized (bitmapLock) {
            if (src == null)
                return null;
            Bitmap bitmap = src.copy(src.getConfig(), true);
            if (bitmap == null)
                return null;
            if (source != 0 || target != 0)
                replaceColor(bitmap, source, target);
            return bitmap;
        }
    }

    Typeface shrutiTypeface;

    public synchronized Typeface getShrutiTypeface() {
        if (shrutiTypeface != null)
            return shrutiTypeface;
        try {
            shrutiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");
        }
        catch (Exception e) {
            e.printStackTrace();
            shrutiTypeface = Typeface.DEFAULT;
        }
        return shrutiTypeface;
    }

    Typeface robotoLightTypeface;
    /**
     * A subtype locale of "pa" or "gu", compared ignoring case, picks the Raavi or Shruti asset;
     * any other locale gets Roboto-Light, which is cached the same way. The nested getters take
     * the same monitor, and Java locks are reentrant.
     */
    public synchronized Typeface getLocalizedTypeface() {
        if (LanguageManager.getInstance().getCurrentSubtype().getLocale().equalsIgnoreCase("pa"))
            return getRaaviTypeface();
        else if(LanguageManager.getInstance().getCurrentSubtype().getLocale().equalsIgnoreCase("gu"))
            return getShrutiTypeface();

        if (robotoLightTypeface != null)
            return robotoLightTypeface;
        try {
            robotoLightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
        catch (Exception e) {
            e.printStackTrace();
            robotoLightTypeface = Typeface.DEFAULT;
        }
        return robotoLightTypeface;
    }

    public BitmapDrawable loadBitmapDrawable(int resId, int tint) {
        try {
            return new BitmapDrawable(context.getResources(), loadTintedBitmap(resId, tint));
        } catch (Throwable e) {}
        return null;
    }

    public BitmapDrawable loadReplacedBitmapDrawable(int resId, int source, int target) {
        try {
            return new BitmapDrawable(context.getResources(), loadReplacedBitmap(resId, source, target));
        } catch (Throwable e) {}
        return null;
    }

    public BitmapDrawable replaceColorDrawable(Bitmap src, int source, int target) {
        try {
            return new BitmapDrawable(context.getResources(), replaceColorCopy(src, source, target));
        } catch (Throwable e) {}
        return null;
    }

    /**
     * A bitmap with a valid nine-patch chunk becomes a NinePatchDrawable and the tint is ignored;
     * any other bitmap gets a tinted copy. A failed decode makes getNinePatchChunk throw, so null
     * is returned.
     */
    public Drawable loadNinePatchDrawable(int resId, int tint) {
        try {
            Bitmap bitmap = loadBitmap(resId);
            if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                return new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
            }
            else {
                bitmap = tintCopy(bitmap, tint);
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        catch (Throwable e) {
        }
        return null;
    }

    @Override
    public String getName() {
        return "ResMgr";
    }
}
