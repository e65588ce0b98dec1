/*
 * Blurs a bitmap with a stack blur. A horizontal pass over every row writes separate red, green
 * and blue arrays, and then a vertical pass over every column writes the result back into the
 * pixel array, keeping each pixel's alpha. Each pass slides a window of 2*radius+1 samples,
 * weighted linearly up to the centre, and updates running sums instead of re-adding the window at
 * each pixel. Where the window extends past the image, the edge pixels are repeated.
 */
package net.selvarel;

import android.graphics.Bitmap;

public class StackBlur {
    public StackBlur() {
    }

    /**
     * Works on sentBitmap itself when canReuseInBitmap is true, otherwise on a mutable copy; a
     * radius below 1 returns null.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        if (radius < 1) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // div is the window size, for example 7 for radius 3.
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmin = new int[Math.max(w, h)];
            // divsum is the total of the window weights, ((div+1)/2) squared; for radius 3 the
            // weights are 1,2,3,4,3,2,1 and sum to 16.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            // dv maps a weighted sum straight to its average, so that no division is needed per
            // channel; the largest possible sum, 255*divsum, stays within its 256*divsum entries.
            int[] dv = new int[256 * divsum];

            int i;
            for(i = 0; i < 256 * divsum; ++i) {
                dv[i] = i / divsum;
            }

            // A ring buffer holding the RGB values of the samples currently in the window.
            int[][] stack = new int[div][3];
            int r1 = radius + 1;

            int x;
            int y;
            int yw = 0;
            int yi = 0;

            // Horizontal pass: blur each row into the r, g, b channel arrays.
            for(y = 0; y < h; ++y) {
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;

                for(i = -radius; i <= radius; ++i) {
                    // Seeds the window around x=0; indices left of the row clamp to the first
                    // pixel, so the left edge is repeated.
                    int p = pix[Math.min(wm, Math.max(i, 0)) + yi];
                    int[] sir = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    // The weight is radius+1-|i|, which is largest at the centre.
                    int rbs = r1 - Math.abs(i);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    // The in sums collect the samples right of centre, and the out sums collect
                    // the centre and the left half; they are what the weighted sum gains or loses
                    // when the window moves one step.
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }
                }

                int stackpointer = radius;

                for(x = 0; x < w; ++x) {
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    // Moving right takes one weight off each left-side sample, and then the oldest
                    // sample leaves the out sum.
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] sir = stack[(stackpointer - radius + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (y == 0) {
                        // Caches the column of the sample entering the window, clamped to the last
                        // column; it is computed on the first row only and reused for every later
                        // row.
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }

                    int p = pix[vmin[x] + yw];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0xff00) >> 8;
                    sir[2] = p & 0xff;
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    // The entering sample joins with weight 1, while each other right-side sample
                    // gains one weight through the in sum.
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer++;
                    stackpointer %= div;
                    // The sample now at the centre moves from the in sum to the out sum.
                    sir = stack[stackpointer % div];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi++;
                }

                yw += w;
            }

            // Vertical pass: blur each column back into the pixel array, keeping alpha.
            for(x = 0; x < w; ++x) {
                int rinsum = 0;
                int ginsum = 0;
                int binsum = 0;
                int routsum = 0;
                int goutsum = 0;
                int boutsum = 0;
                int rsum = 0;
                int gsum = 0;
                int bsum = 0;
                // yp starts radius rows above the top, and Math.max clamps those rows to row 0, so
                // the top edge is repeated.
                int yp = -radius * w;

                for(i = -radius; i <= radius; ++i) {
                    yi = Math.max(0, yp) + x;
                    int[] sir = stack[i + radius];
                    sir[0] = r[yi];
                    sir[1] = g[yi];
                    sir[2] = b[yi];
                    int rbs = r1 - Math.abs(i);
                    rsum += r[yi] * rbs;
                    gsum += g[yi] * rbs;
                    bsum += b[yi] * rbs;
                    if (i > 0) {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    } else {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    }

                    // yp stops advancing once i reaches hm, so seeding never reads past the last
                    // row, even when the radius exceeds the image height.
                    if (i < hm) {
                        yp += w;
                    }
                }

                yi = x;
                int stackpointer = radius;

                for(y = 0; y < h; ++y) {
                    // ~0xffffff keeps the original alpha byte, and the averaged channels fill the
                    // colour bytes.
                    pix[yi] = ~0xffffff & pix[yi] | dv[rsum] << 16 | dv[gsum] << 8 | dv[bsum];
                    rsum -= routsum;
                    gsum -= goutsum;
                    bsum -= boutsum;
                    int[] sir = stack[(stackpointer - radius + div) % div];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    if (x == 0) {
                        // vmin is reused here for rows: it holds the start offset of the entering
                        // row, clamped to the last row, and is computed on the first column only.
                        vmin[y] = Math.min(y + r1, hm) * w;
                    }

                    int p = vmin[y] + x;
                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    rsum += rinsum;
                    gsum += ginsum;
                    bsum += binsum;
                    stackpointer++;
                    stackpointer %= div;
                    sir = stack[stackpointer];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    yi += w;
                }
            }

            // The bitmap only changes when the pixels are written back; with canReuseInBitmap
            // true, the caller's bitmap changes too.
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        }
    }
}
