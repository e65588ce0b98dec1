package net.selvarel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawables for skin key images. A bitmap with a compiled nine-patch chunk, or a raw ".9.png" with
 * its one-pixel guide border (black on the top/left edges marks the stretch areas, on the
 * bottom/right edges the content area), becomes a NinePatchDrawable; any other bitmap is drawn
 * stretched as it is.
 */
public class NinePatchUtil {

    static final int NO_COLOR = 0x00000001;

    public static Drawable createNinePatch(Resources res, Bitmap bitmap) {
        final byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        if (w < 3 || h < 3 || !hasGuideBorder(bitmap)) {
            return new BitmapDrawable(res, bitmap);
        }
        final int[] xDivs = marks(bitmap, true, 0);
        final int[] yDivs = marks(bitmap, false, 0);
        if (xDivs.length == 0 || yDivs.length == 0) {
            return new BitmapDrawable(res, bitmap);
        }
        final int[] xPad = marks(bitmap, true, h - 1);
        final int[] yPad = marks(bitmap, false, w - 1);
        final Rect padding = new Rect(
                xPad.length > 0 ? xPad[0] : 0, yPad.length > 0 ? yPad[0] : 0,
                xPad.length > 0 ? w - 2 - xPad[xPad.length - 1] : 0, yPad.length > 0 ? h - 2 - yPad[yPad.length - 1] : 0);
        final Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        return new NinePatchDrawable(res, content, buildChunk(xDivs, yDivs, padding), padding, null);
    }

    static boolean isGuide(int pixel) {
        return pixel == Color.BLACK;
    }

    /**
     * Every border pixel is either fully transparent or opaque black.
     */
    static boolean hasGuideBorder(Bitmap b) {
        final int w = b.getWidth();
        final int h = b.getHeight();
        for (int x = 0; x < w; x++) {
            if (!isBorderPixel(b.getPixel(x, 0)) || !isBorderPixel(b.getPixel(x, h - 1))) {
                return false;
            }
        }
        for (int y = 0; y < h; y++) {
            if (!isBorderPixel(b.getPixel(0, y)) || !isBorderPixel(b.getPixel(w - 1, y))) {
                return false;
            }
        }
        return true;
    }

    static boolean isBorderPixel(int pixel) {
        return Color.alpha(pixel) == 0 || isGuide(pixel);
    }

    /**
     * The start/end pairs (end excluded, in content coordinates) of the black runs along one border
     * line: a row (at) when horizontal, otherwise a column.
     */
    static int[] marks(Bitmap b, boolean horizontal, int at) {
        final int length = (horizontal ? b.getWidth() : b.getHeight()) - 2;
        final List<Integer> divs = new ArrayList<Integer>();
        boolean inRun = false;
        for (int i = 0; i <= length; i++) {
            final boolean guide = i < length && isGuide(horizontal ? b.getPixel(i + 1, at) : b.getPixel(at, i + 1));
            if (guide != inRun) {
                divs.add(i);
                inRun = guide;
            }
        }
        final int[] result = new int[divs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = divs.get(i);
        }
        return result;
    }

    /**
     * The serialized Res_png_9patch chunk that NinePatch reads.
     */
    static byte[] buildChunk(int[] xDivs, int[] yDivs, Rect padding) {
        final int colors = (xDivs.length + 1) * (yDivs.length + 1);
        final ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) colors);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }

}
