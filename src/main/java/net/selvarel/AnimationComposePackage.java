/*
 * Reads an animation package out of a zip archive, either a file on disk opened as a ZipFile or an
 * app asset streamed through a ZipInputStream, and renders it. The constructors load meta.json
 * through readMeta into a tree of Size, Frame, Layer and Transform objects. preloadBitmaps then
 * decodes the named layer images into the shared bitmapCache, keyed by the layer src string.
 * composeFrame draws one frame's layers onto any Canvas, and three paths call it: the per-frame
 * Drawables of createAnimationDrawable, exportGif and exportMp4, each of which calls
 * preloadBitmaps first. A layer src made only of digits is not read from the archive; it indexes
 * the Bitmap varargs the caller passes at render time.
 */
package net.selvarel;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动画合成包：从zip（文件或assets）读取meta.json和图层图片，
 * 按帧合成为AnimationDrawable，或导出为GIF/MP4
 */
public class AnimationComposePackage {

    /**
     * Pixel size read from JSON; a missing key leaves -1, which later code treats as "unknown" and
     * falls back to the bitmap or skips drawing.
     */
    public static class Size {

        final int width;

        final int height;

        public Size(JSONObject json) {
            super();
            width = json.optInt("width", -1);
            height = json.optInt("height", -1);
        }

    }

    /**
     * The nine entries of a 3x3 Android Matrix in setValues order (row by row), read from JSON
     * with identity defaults, so an empty object gives no transformation.
     */
    public static class Transform {

        public final float scaleX;

        public final float skewX;

        public final float transX;

        public final float skewY;

        public final float scaleY;

        public final float transY;

        public final float perspective0;

        public final float perspective1;

        public final float perspective2;

        /**
         * Built lazily by toMatrix and then reused; callers receive this same instance, so they
         * must only read it (composeFrame only passes it to postConcat).
         */
        Matrix cachedMatrix;

        public Transform(JSONObject json) {
            super();
            scaleX = (float) json.optDouble("scaleX", 1);
            skewX = (float) json.optDouble("skewX", 0);
            transX = (float) json.optDouble("transX", 0);
            skewY = (float) json.optDouble("skewY", 0);
            scaleY = (float) json.optDouble("scaleY", 1);
            transY = (float) json.optDouble("transY", 0);

            perspective0 = (float) json.optDouble("persp0", 0);
            perspective1 = (float) json.optDouble("persp1", 0);
            perspective2 = (float) json.optDouble("persp2", 1);
        }

        public Transform(float scaleX, float skewX, float transX, float skewY, float scaleY, float transY,
                         float persp0, float persp1, float persp2) {
            super();
            this.scaleX = scaleX;
            this.skewX = skewX;
            this.transX = transX;
            this.skewY = skewY;
            this.scaleY = scaleY;
            this.transY = transY;
            this.perspective0 = persp0;
            this.perspective1 = persp1;
            this.perspective2 = persp2;

        }

        /**
         * The identity matrix: unit scale, no skew or translation, and persp2 = 1.
         */
        public Transform() {
            this(1, 0, 0, 0, 1, 0, 0, 0, 1);
        }

        /**
         * Returns the cached matrix when present, so the float array is turned into a Matrix at
         * most once per Transform under single-threaded use.
         */
        public Matrix toMatrix() {

            if (cachedMatrix != null) {

                return cachedMatrix;
            }

            Matrix matrix = new Matrix();
            matrix.setValues(new float[]{scaleX, skewX, transX, skewY, scaleY, transY, perspective0, perspective1,

                    perspective2});
            cachedMatrix = matrix;

            return cachedMatrix;

        }

    }

    /**
     * One image drawn within a frame: src names the image (or a caller bitmap index when all
     * digits), size the drawn size in package pixels, transform an optional extra matrix, and
     * alpha its opacity.
     */
    public static class Layer {

        public final String src;

        public final Size size;

        public final Transform transform;

        public final float alpha;

        public Layer(JSONObject json) {
            super();
            src = json.optString("src", null);

            JSONObject sizeJson = json.optJSONObject("size");
            size = sizeJson != null ? new Size(sizeJson) : null;

            JSONObject transformJson = json.optJSONObject("transform");
            // Clamped to 0..1, so a JSON alpha of 1.7 becomes 1 and -0.2 becomes 0; a missing
            // value means fully opaque.
            alpha = Math.min(1, Math.max(0, (float) json.optDouble("alpha", 1d)));
            transform = transformJson != null ? new Transform(transformJson) : null;

        }

    }

    /**
     * A frame is an ordered list of layers painted back to front; layers is null when the JSON has
     * no "layers" array.
     */
    public static class Frame {

        final List<Layer> layers;

        /**
         * Entries that are not JSON objects are dropped, so list indices close up: with [obj, 5,
         * obj] the second object becomes frame 1, not 2.
         */
        public static List<Frame> parseFrames(JSONArray json) {
            List<Frame> frames = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject frameDesc = json.optJSONObject(i);
                if (frameDesc == null) {

                    continue;
                }
                frames.add(new Frame(frameDesc));
            }
            return frames;

        }

        public Frame(JSONObject json) {
            super();

            JSONArray layersArr = json.optJSONArray("layers");

            // Frames without a layers array keep null rather than an empty list; every reader
            // checks for null or uses CollectionUtils.size.
            if (layersArr == null) {

                layers = null;

                return;

            }

            List<Layer> layers = new ArrayList<>();
            for (int j = 0; j < layersArr.length(); j++) {
                JSONObject layerJson = layersArr.optJSONObject(j);
                if (layerJson == null) {
                    continue;
                }

                layers.add(new Layer(layerJson));

            }

            // Non-object entries in the layers array are skipped, and the resulting list cannot be
            // modified.
            this.layers = Collections.unmodifiableList(layers);

        }
    }

    /**
     * An AnimationDrawable that does not start itself on becoming visible: setVisible(true, true)
     * on the base class may start playback, and this override stops it again unless it was already
     * running before the call.
     */
    public static class AutoStopAnimationDrawable extends AnimationDrawable {

        @Override
        public boolean setVisible(boolean visible, boolean restart) {

            boolean isRunning = isRunning();
            boolean result = super.setVisible(visible, restart);
            if (visible && restart) {
                if (!isRunning) {

                    stop();
                }
            }
            return result;
        }
    }

    static final Logger logger = LoggerFactory.getLogger("AnimationComposePackage");

    public final int animId;

    public final int version;

    public final String id;

    public final String name;

    public final String demo;

    public final Size size;

    public final int interval;

    public final List<Frame> frames;

    /**
     * Location of the zip archive; readMeta and preloadBitmaps use PathUtils.isAssetUri on it to
     * choose between the asset stream and the file path.
     */
    final Uri uri;

    /**
     * Folder inside the archive that holds meta.json and the images; null or empty means the
     * archive root (see resolvePath).
     */
    final String dir;

    /**
     * Reads meta.json from the archive and delegates to the JSON constructor; it throws when the
     * archive or meta cannot be read.
     */
    public AnimationComposePackage(int animId, String id, Uri uri, String dir)
            throws IOException, JSONException {
        this(animId, id, readMeta(uri, dir), uri, dir);
    }

    public AnimationComposePackage(int animId, String id, JSONObject json, Uri uri, String dir)
            throws JSONException {
        super();
        this.animId = animId;
        version = json.optInt("version", 0);
        this.id = id;
        name = json.optString("name", null);
        demo = json.optString("demo", null);
        // getJSONObject throws when "size" is missing, so a meta without size fails construction;
        // this also covers readMetaFromAssets returning an empty object.
        size = new Size(json.getJSONObject("size"));

        // Frame duration in milliseconds; a missing, zero or negative value becomes 200, so
        // interval is always positive afterwards.
        int interval = json.optInt("interval", 200);
        if (interval <= 0) {
            interval = 200;
        }

        this.interval = (interval);

        JSONArray framesJson = json.optJSONArray("frames");

        // frames stays null when meta has no "frames" array; the render and export methods then
        // produce nothing.
        List<Frame> frames = framesJson != null ? Frame.parseFrames(framesJson) : null;
        this.frames = frames != null ? Collections.unmodifiableList(frames) : null;

        this.uri = uri;
        this.dir = dir;

    }

    /**
     * Opens the archive on disk and reads the meta entry as UTF-8 text. The buffer size matches
     * the entry size when the zip header records it; otherwise getSize returns -1 and 16 KB is
     * used. Both the stream and the ZipFile are closed in finally, even when parsing throws.
     */
    static JSONObject readMetaFromZip(Uri uri, String dir) throws IOException, JSONException {

        InputStream in = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(PathUtils.getPath(uri));
            ZipEntry metaEntry = zipFile.getEntry(resolvePath("meta.json", dir));
            in = new BufferedInputStream(zipFile.getInputStream(metaEntry),
                    metaEntry.getSize() > 0 ? (int) metaEntry.getSize() : 1024 * 16);
            String metaString = StringUtils2.readString(in, "utf-8");
            return new JSONObject(metaString);

        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(zipFile);
        }

    }

    /**
     * Assets only offer an InputStream, so entries are scanned in order until the name equals the
     * resolved meta path. While positioned on an entry, the ZipInputStream yields only that
     * entry's bytes, so readString reads just meta.json. When no entry matches, an empty
     * JSONObject is returned and the JSON constructor then fails on the missing "size".
     */
    static JSONObject readMetaFromAssets(Uri uri, String dir) throws IOException, JSONException {

        InputStream in = null;

        try {

            AssetManager assertManager = MainApp.getInstance().getAssets();

            String assetFileName = PathUtils.getPath(uri);

            String metaFileName = resolvePath("meta.json", dir);

            in = new ZipInputStream(new BufferedInputStream(assertManager.open(assetFileName)));
            JSONObject metaJson = null;
            ZipEntry entryItem = null;

            while ((entryItem = ((ZipInputStream) in).getNextEntry()) != null) {

                if (metaFileName.equals(entryItem.getName())) {

                    String metaString = StringUtils2.readString(in, "utf-8");
                    metaJson = new JSONObject(metaString);
                    break;
                }
            }

            return metaJson != null ? metaJson : new JSONObject();

        } finally {

            IoUtils.closeQuietly(in);

        }

    }

    /**
     * Selects the reader by URI kind: asset URIs are streamed, anything else is opened as a zip
     * file path.
     */
    static JSONObject readMeta(Uri uri, String dir) throws IOException, JSONException {

        if (!PathUtils.isAssetUri(uri)) {

            return readMetaFromZip(uri, dir);
        }
        return readMetaFromAssets(uri, dir);

    }

    public Uri getUri() {

        return uri;
    }

    /**
     * Joins dir and path with exactly one slash added: ("meta.json", "anim") and ("meta.json",
     * "anim/") both give "anim/meta.json", and a null or empty dir returns path unchanged. With
     * path "" and dir "anim" it yields the prefix "anim/".
     */
    static String resolvePath(String path, String dir) {

        if (dir == null || dir.length() <= 0) {
            return path;
        }

        String fullPath = null;
        if (dir.endsWith("/")) {
            fullPath = dir + path;
        } else {
            fullPath = dir + "/" + path;
        }

        return fullPath;

    }

    /**
     * Returns null instead of throwing when the archive, the meta JSON or the required size cannot
     * be read, because every Throwable is swallowed.
     */
    public static AnimationComposePackage tryCreate(int animId, String id, Uri uri, String dir) {

        AnimationComposePackage animationPackage = null;

        try {

            animationPackage = new AnimationComposePackage(animId, id, uri, dir);

        } catch (Throwable e) {

        }

        return animationPackage;
    }

    /**
     * Draws the mark in the bottom-right corner with a height of 8% of the canvas height and a
     * width scaled to keep its aspect ratio. Example: canvas 300x300, mark 100x50 gives th = 24,
     * tw = 24*100/50 = 48, dst = (252, 276, 300, 300).
     */
    private static void drawCornerMark(Canvas canvas, Bitmap corderMark, Paint paint) {

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        int w1 = corderMark.getWidth();
        int h1 = corderMark.getHeight();

        Rect src = new Rect(0, 0, w1, h1);

        int th = (int) (h * 0.08f);
        int tw = th * w1 / h1;
        Rect dst = new Rect(w - tw, h - th, w, h);

        canvas.drawBitmap(corderMark, src, dst, paint);

    }

    /**
     * An all-digit src selects a caller-supplied bitmap by position, e.g. "1" gives bitmaps[1]. An
     * out-of-range index such as "3" with two bitmaps falls through to a cache lookup under the
     * key "3"; other names are looked up in the cache only.
     */
    private static Bitmap findBitmap(String src, Map<String, Bitmap> bitmapCache, Bitmap... bitmaps) {

        if (StringUtils2.isDigits(src)) {
            int index = (int) Long.parseLong(src);
            if (bitmaps != null && index >= 0 && index < bitmaps.length) {
                return bitmaps[index];
            }
        }

        return bitmapCache != null ? bitmapCache.get(src) : null;

    }

    /**
     * Paints every drawable layer of one frame onto the canvas in list order. Any Throwable is
     * logged and not rethrown, so layers already drawn stay on the canvas. tmpMatrix and paint are
     * reused across calls and modified here.
     */
    private void composeFrame(Canvas canvas, Paint paint, Matrix tmpMatrix, int frameIndex,
                              Map<String, Bitmap> bitmapCache, Bitmap... bitmaps) {

        try {
            if (!CollectionUtils.isValidIndex(frames, frameIndex)) {
                return;
            }

            Frame frame = frames.get(frameIndex);

            if (frame == null) {

                return;

            }

            if (CollectionUtils.size(frame.layers) <= 0) {

                return;
            }

            float bitmapWidth, bitmapHeight, frameWidth, frameHeight;
            for (Layer layer : frame.layers) {

                // A layer without src or without a resolvable bitmap is silently skipped, so a
                // frame with no images draws nothing.
                if (layer == null || layer.src == null) {

                    continue;
                }

                Bitmap bitmap = findBitmap(layer.src, bitmapCache, bitmaps);

                if (bitmap == null) {

                    continue;
                }

                // The matrix is reused per layer, so it must be cleared before the next layer's
                // scale and transform are built up.
                tmpMatrix.reset();

                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                // A negative or missing layer size keeps the bitmap's own dimension, so no scaling
                // happens on that axis.
                frameWidth = layer.size != null && layer.size.width >= 0 ? layer.size.width : bitmapWidth;

                frameHeight = layer.size != null && layer.size.height >= 0 ? layer.size.height : bitmapHeight;

                if (bitmapWidth != frameWidth || bitmapHeight != frameHeight) {

                    // Stretches the bitmap to the layer size first, e.g. a 50x40 bitmap in a
                    // 100x100 layer scales by 2 and 2.5.
                    tmpMatrix.postScale(frameWidth / bitmapWidth, frameHeight / bitmapHeight);

                }

                if (layer.transform != null) {

                    // postConcat applies the layer transform after the scale, so its translation
                    // and skew act in layer-size coordinates.
                    tmpMatrix.postConcat(layer.transform.toMatrix());
                }

                // Maps alpha 0..1 to 0..255, e.g. 0.5 gives 127. This alpha stays on the paint
                // after the loop, which is why the exporters reset it before drawing the corner
                // mark.
                paint.setAlpha(Math.min((int) (layer.alpha * 0xFF), 0xff));

                canvas.drawBitmap(bitmap, tmpMatrix, paint);

            }

        } catch (Throwable e) {

            logger.warn("innerCompose: ", e);
        }

    }

    /**
     * With no frames this returns an empty, non-auto-stopping AnimationDrawable. Otherwise it
     * loads the images, then adds one looping frame Drawable per frame, each shown for interval
     * milliseconds. Every frame Drawable reads the live bitmapCache and the given bitmaps when
     * drawn, not a copy taken at creation.
     */
    public AnimationDrawable createAnimationDrawable(Bitmap... bitmaps) {

        final AnimationDrawable animationDrawable;

        if (CollectionUtils.size(frames) <= 0) {

            animationDrawable = new AnimationDrawable();

        } else {

            preloadBitmaps();

            animationDrawable = new AutoStopAnimationDrawable();
            animationDrawable.setOneShot(false);

            for (int i = 0; i < frames.size(); i++) {

                Drawable drawable = createFrameDrawable(i, bitmapCache, bitmaps);

                if (drawable == null) {

                    continue;

                }

                animationDrawable.addFrame(drawable, interval);

            }

        }

        return animationDrawable;

    }

    /**
     * Decoded layer images keyed by layer src, shared by all frame Drawables and both exporters;
     * putIfAbsent keeps the first bitmap stored under a key.
     */
    final ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();

    /**
     * Streams the asset archive once and decodes each image entry straight from the zip stream.
     * Entries are keyed by the part of the name after the last '/', so only layers whose src is a
     * bare file name match them. A negative targetFrameIndex loads images for every frame.
     */
    void loadBitmapsFromAssets(int targetFrameIndex) throws IOException {

        if (CollectionUtils.size(frames) <= 0) {

            return;
        }

        InputStream in;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;

        try {
            AssetManager assertManager = MainApp.getInstance().getAssets();

            String assetFileName = PathUtils.getPath(uri);

            String prefix = resolvePath("", dir);

            in = new ZipInputStream(new BufferedInputStream(assertManager.open(assetFileName)));
            zipInputStream = (ZipInputStream) in;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {

                    continue;
                }

                String filePath = zipEntry.getName();

                if (StringUtils2.isEmpty(filePath)) {

                    continue;
                }

                // Every entry whose name ends with meta.json is skipped, including meta files of
                // other folders in the same archive.
                if (filePath.endsWith("meta.json")) {

                    continue;
                }

                // When a dir is set, only entries under the "dir/" prefix from resolvePath are
                // considered, so several packages can share one archive.
                if (!StringUtils2.isEmpty(dir) && !filePath.startsWith(prefix)) {

                    continue;

                }

                int nameIndex = filePath.lastIndexOf("/");

                if (nameIndex >= 0) {
                    filePath = filePath.substring(nameIndex + 1, filePath.length());
                }

                if (targetFrameIndex >= 0 && !frameContains(filePath, targetFrameIndex)) {

                    continue;
                }

                // Already-cached names are not decoded again, which makes repeated preloads cheap
                // after the first successful one.
                if (bitmapCache.containsKey(filePath)) {

                    continue;

                }

                try {

                    // A decode failure for one entry is logged or yields null, and scanning
                    // continues with the next entry.
                    Bitmap bitmap = BitmapFactory.decodeStream(zipInputStream);

                    if (bitmap == null) {

                        continue;
                    }
                    bitmapCache.putIfAbsent(filePath, bitmap);

                } catch (Throwable e) {

                    logger.warn("loadBitmapsInAssets: ", e);

                }

            }

        } finally {

            IoUtils.closeQuietly(zipInputStream);

        }

    }

    /**
     * Opens the zip file on disk and decodes only the entries that layers actually reference,
     * resolving each src under dir and keying the cache by the src as written. A negative
     * targetFrameIndex covers all frames; otherwise only the frame at that list index is loaded.
     */
    void loadBitmapsFromFile(int targetFrameIndex) throws IOException {

        if (CollectionUtils.size(frames) <= 0 || uri == null) {

            return;
        }

        File zipFile = new File(PathUtils.getPath(uri));
        ZipFile zip = null;

        try {

            String pathName;
            Bitmap bitmap;

            for (int i = 0; i < frames.size(); i++) {

                if (targetFrameIndex >= 0 && targetFrameIndex != i) {

                    continue;
                }

                Frame frame = frames.get(i);

                if (frame == null) {

                    continue;

                }

                List<Layer> layers = frame.layers;
                if (CollectionUtils.size(layers) <= 0) {
                    continue;
                }

                for (Layer layer : layers) {

                    if (layer == null) {

                        continue;
                    }

                    String src = layer.src;

                    if (StringUtils2.isEmpty(src) || bitmapCache.containsKey(src)) {

                        continue;
                    }

                    // All-digit src values refer to bitmaps passed by the caller at render time,
                    // so there is nothing in the archive to load for them.
                    if (StringUtils2.isDigits(src)) {

                        continue;
                    }

                    // The archive is opened lazily on the first image that needs loading, so a
                    // fully cached package never touches the file; a missing file ends loading
                    // with nothing added.
                    if (zip == null) {

                        if (!zipFile.exists() || !zipFile.isFile()) {

                            return;
                        }
                        zip = new ZipFile(zipFile);

                    }

                    InputStream input = null;

                    pathName = resolvePath(src, dir);
                    ZipEntry entryItem = zip.getEntry(pathName);

                    // A src with no matching entry is skipped rather than failing the whole load;
                    // that layer is then not drawn.
                    if (entryItem == null) {

                        continue;
                    }

                    try {

                        // Buffer sized to the entry when its size is known, otherwise 128 KB,
                        // since getSize returns -1 when unknown.
                        input = new BufferedInputStream(zip.getInputStream(entryItem),
                                entryItem.getSize() > 0 ? (int) entryItem.getSize() : 128 * 1024);

                        bitmap = BitmapFactory.decodeStream(input);

                        if (bitmap == null) {

                            continue;
                        }

                        bitmapCache.putIfAbsent(src, bitmap);

                    } catch (Throwable e) {

                        logger.warn("loadBitmapsInFile: ", e);
                    } finally {

                        IoUtils.closeQuietly(input);

                    }

                }

            }

        } finally {
            IoUtils.closeQuietly(zip);
        }

    }

    /**
     * Checks one frame's layers for a src equal to imageName.
     */
    boolean frameContains(String imageName, int targetFrameIndex) {

        if (imageName == null || CollectionUtils.isValidIndex(frames, targetFrameIndex)) {

            return false;
        }

        Frame frame = frames.get(targetFrameIndex);

        if (frame == null || frame.layers == null) {

            return false;
        }

        // The comparison is exact against layer.src, so the name passed in must match the src
        // string as written in meta.json.
        for (Layer layer : frame.layers) {

            if (layer == null) {

                continue;
            }

            if (imageName.equals(layer.src)) {

                return true;
            }

        }

        return false;

    }

    /**
     * Returns true when there are no frames, or when every non-digit src across all frames has a
     * cache entry; digit sources are ignored because the caller supplies them.
     */
    boolean allBitmapsLoaded() {

        if (frames == null || frames.size() <= 0) {

            return true;
        }

        for (Frame frame : frames) {

            if (frame == null || frame.layers == null) {

                continue;

            }

            for (Layer layer : frame.layers) {

                if (layer == null || layer.src == null) {

                    continue;
                }

                if (StringUtils2.isDigits(layer.src)) {

                    continue;
                }

                if (!bitmapCache.containsKey(layer.src)) {

                    return false;
                }

            }

        }

        return true;

    }

    /**
     * Loads all missing layer images from the archive kind that uri points to. Errors are logged,
     * not thrown, so callers go on rendering with whatever the cache already holds.
     */
    public void preloadBitmaps() {

        try {

            if (allBitmapsLoaded()) {

                return;
            }

            if (!PathUtils.isAssetUri(uri)) {

                loadBitmapsFromFile(-1);

            } else {

                loadBitmapsFromAssets(-1);
            }

        } catch (Throwable e) {

            logger.warn("preloadBitmaps:", e);

        }

    }

    /**
     * Builds the Drawable for one frame: draw maps the package's size.width x size.height
     * coordinate space onto the drawable bounds and then calls composeFrame.
     */
    private Drawable createFrameDrawable(final int frameIndex, final Map<String, Bitmap> bitmapCache,
                                         final Bitmap... bitmaps) {

        return new Drawable() {

            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Matrix matrix = new Matrix();
            int gravity = Gravity.FILL;
            boolean boundsChanged = true;
            private final Rect drawRect = new Rect();

            @Override
            public void draw(Canvas canvas) {
                // Package size is the coordinate space of the layers; without a positive width and
                // height there is no scale to compute, so nothing is drawn.
                final int originWidth = size != null ? size.width : -1;
                final int originHeight = size != null ? size.height : -1;

                if (originWidth <= 0 || originHeight <= 0) {
                    return;
                }

                canvas.save();

                try {

                    // Gravity.FILL stretches the package size to the full bounds. drawRect is
                    // recomputed only after onBoundsChange, so repeated draws at the same bounds
                    // reuse it.
                    if (boundsChanged) {
                        Gravity.apply(gravity, originWidth, originHeight, getBounds(), drawRect);
                        boundsChanged = false;
                    }
                    canvas.translate(drawRect.left, drawRect.top);
                    // Example: package 200x100 drawn into 400x400 bounds gives a scale of 2
                    // horizontally and 4 vertically.
                    canvas.scale((float) drawRect.width() / originWidth, (float) drawRect.height() / originHeight);

                    composeFrame(canvas, paint, matrix, frameIndex, bitmapCache, bitmaps);

                } finally {
                    // restore undoes the translate and scale even if composeFrame throws, so the
                    // host canvas keeps its state.
                    canvas.restore();
                }

            }

            @Override
            protected void onBoundsChange(Rect bounds) {
                super.onBoundsChange(bounds);
                boundsChanged = true;
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }

            @Override
            public int getIntrinsicWidth() {
                return size != null ? size.width : -1;
            }

            @Override
            public int getIntrinsicHeight() {
                return size != null ? size.height : -1;
            }

        };

    }

    /**
     * Renders every frame over a white background with the corner mark and encodes the result as a
     * GIF that loops forever. Output goes to destPath + ".tmp" and is renamed to destPath only
     * after finish, so destPath never holds a partial file. The finally block removes the temp
     * file after a failure; after a successful rename it no longer exists. Returns false when
     * there are no frames or any step throws.
     */
    public boolean exportGif(String destPath, Bitmap... blocks) {

        if (CollectionUtils.size(frames) <= 0) {

            return false;
        }

        preloadBitmaps();

        File file = new File(destPath);

        File destFile = new File(destPath + ".tmp");

        OutputStream output = null;

        try {
            file.getParentFile().mkdirs();
            // Frame rate is frames per second from the millisecond interval, e.g. 200 ms gives 5
            // fps.
            int interval = this.interval > 0 ? this.interval : 200;
            output = new BufferedOutputStream(new FileOutputStream(destFile), 1024 * 256);
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.start(output);
            encoder.setQuality(10);
            encoder.setRepeat(0);
            encoder.setFrameRate(1000f / interval);
            // RGB_565 has no alpha channel, so each frame is first filled with white and
            // transparent layer areas come out white.
            Bitmap bufferBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bufferBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            Matrix matrix = new Matrix();

            Bitmap cornerMark = BitmapFactory.decodeResource(MainApp.getInstance().getResources(),
                    R.drawable.asr);

            for (int i = 0; i < frames.size(); i++) {

                canvas.drawColor(Color.WHITE);

                composeFrame(canvas, paint, matrix, i, this.bitmapCache, blocks);
                // composeFrame leaves the last layer's alpha on the paint, so it is reset to
                // opaque before the mark is drawn.
                paint.setAlpha(0xFF);
                drawCornerMark(canvas, cornerMark, paint);
                encoder.addFrame(bufferBitmap);
            }

            encoder.finish();

            return destFile.renameTo(file);

        } catch (Throwable e) {

            logger.warn("encodeToGif: ", e);

        } finally {
            IoUtils.closeQuietly(output);
            FileHelper.deleteFile(destFile);
        }

        return false;
    }

    /**
     * Offsets tried around the truncated frame rate when looking for the closest match.
     */
    static final int[] frameRateDeltas = new int[]{-1, 1};

    /**
     * Picks the integer frames per second whose frame period is closest to frameInterval, which
     * must be positive. Truncation gives a period at or above the interval, and the neighbours are
     * checked. Example: 105 ms gives 1000/105 = 9 (period 111.1, diff 6.1); 10 gives 100 (diff 5)
     * and 8 gives 125 (diff 20), so 10 is chosen. A rate of 1 is returned at once so that 0 is
     * never tried.
     */
    static int calcFrameRate(int frameInterval) {

        int frameRate = 1000 / frameInterval;

        if (frameRate == 1) {
            return frameRate;
        }

        int bestRate = frameRate;

        float frameIntervalF = frameInterval;

        float rateF = 1000f / bestRate;

        float bestDiff = Math.abs(frameIntervalF - rateF);

        for (int i = 0; i < frameRateDeltas.length; i++) {

            int tmpRate = frameRate + frameRateDeltas[i];
            rateF = 1000 / ((float) tmpRate);
            float diff = Math.abs(frameIntervalF - rateF);
            if (diff < bestDiff) {

                bestDiff = diff;
                bestRate = tmpRate;

            }

        }

        if (logger.isDebugEnabled()) {

            logger.debug("calcMp4FrameRate animInterval:" + frameInterval + " rate:" + bestRate + " diff:" + bestDiff);
        }

        return bestRate;
    }

    /**
     * Encodes the frame sequence to MP4 at the rate from calcFrameRate and writes it to a temp
     * file that is renamed on success, as exportGif does. Whole passes over all frames repeat
     * until the accumulated time reaches 2000 ms. Example: 3 frames at 200 ms give 5 fps and 200
     * ms per frame, so passes end at 600, 1200, 1800 and 2400 ms: 12 frames in total.
     */
    public boolean exportMp4(String destPath, Bitmap... blocks) {

        if (CollectionUtils.size(frames) <= 0) {

            return false;
        }

        preloadBitmaps();

        File file = new File(destPath);

        File destFile = new File(destPath + ".tmp");

        try {
            file.getParentFile().mkdirs();
            int interval = this.interval > 0 ? this.interval : 200;

            int frameRate = calcFrameRate(interval);

            // Time per encoded frame follows the rounded rate, not the package interval, so the
            // loop's duration count matches the encoded video.
            float encodingInterval = 1000f / frameRate;

            Mp4Encoder mp4Encoder = new Mp4Encoder(destFile, size.width, size.height, frameRate, 4096 * 1024);
            // Unlike the GIF path this buffer keeps alpha, but each frame is still cleared to
            // white before compositing.
            Bitmap bufferBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bufferBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Matrix matrix = new Matrix();

            float current = 0;

            Bitmap cornerMark = BitmapFactory.decodeResource(MainApp.getInstance().getResources(),
                    R.drawable.asr);

            // 总时长（毫秒）至少为2000，不足时循环全部帧
            int loops = 2000;

            // The check runs only between passes, so the last pass always completes and the video
            // can run past 2000 ms.
            while (current < loops) {
                for (int i = 0; i < frames.size(); i++) {

                    canvas.drawColor(Color.WHITE);

                    composeFrame(canvas, paint, matrix, i, this.bitmapCache, blocks);
                    paint.setAlpha(0xFF);
                    drawCornerMark(canvas, cornerMark, paint);
                    mp4Encoder.encodeFrame(bufferBitmap);

                    current += encodingInterval;

                }

            }

            mp4Encoder.finish();

            return destFile.renameTo(file);

        } catch (Throwable e) {

            logger.warn("encodeToMp4: ", e);

        } finally {
            FileHelper.deleteFile(destFile);
        }

        return false;
    }

}
