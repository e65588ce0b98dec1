/*
 * Renders an ImageView with its top two corners rounded off. On each draw pass the normal image is
 * drawn into an offscreen ARGB bitmap. The corner regions are then erased there with a DST_OUT
 * paint so those pixels become transparent, and the result is copied onto the real canvas. Corner
 * radii come from layout attributes when inflated, or from a density-scaled default when built in
 * code.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.selvarel.Styleables;

public class RoundImageView extends ImageView {
    /**
     * Starts at 2. Only the no-attributes path scales it by density; the attribute path uses it
     * unscaled as the fallback pixel size.
     */
    private int cornerWidth = 2;
    private int cornerHeight = 2;

    private Paint cornerPaint;
    private Paint bitmapPaint;

    public RoundImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.Styleable.RoundImageView);
            // Indices 0 and 1 are the first two entries of the styleable array, read as the
            // horizontal and vertical corner radius in pixels.
            cornerWidth = typedArray.getDimensionPixelSize(0, cornerWidth);
            cornerHeight = typedArray.getDimensionPixelSize(1, cornerHeight);
        } else {
            float screenDensity = context.getResources().getDisplayMetrics().density;
            // Example: density 3.0 gives 2 * 3 = 6 px. The cast truncates, so density 1.5 gives 3.
            cornerWidth = (int) (cornerWidth * screenDensity);
            cornerHeight = (int) (cornerHeight * screenDensity);
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT keeps the destination only where this paint does not cover it, so filling a
        // shape erases it. The white colour matters only for its opaque alpha.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        // A null xfermode gives normal source-over composition when the finished offscreen bitmap
        // is copied.
        bitmapPaint.setXfermode(null);
    }

    /**
     * Outlines the area between the square corner and a quarter ellipse. It starts on the left
     * edge, goes up to the corner and along the top, then arcs counter-clockwise from the oval's
     * top to its left side. Closing the path therefore encloses only the area outside the curve.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerHeight);
        path.lineTo(0, 0);
        path.lineTo(cornerWidth, 0);
        RectF arcRect = new RectF(0, 0, cornerWidth * 2, cornerHeight * 2);
        path.arcTo(arcRect, -90f, -90f);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    /**
     * Mirror of the top-left shape: the arc runs clockwise from the oval's top at (width -
     * cornerWidth, 0) to its right side at (width, cornerHeight).
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), cornerHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerWidth, 0);
        RectF arcRect = new RectF(getWidth() - cornerWidth * 2, 0, getWidth(), 0 + cornerHeight * 2);
        path.arcTo(arcRect, -90f, 90f);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing offscreen first lets DST_OUT erase pixels of this image alone, rather than what
        // the parent already painted on the real canvas.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        super.draw(bitmapCanvas);

        drawTopLeftCorner(bitmapCanvas);
        drawTopRightCorner(bitmapCanvas);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // The bitmap serves only this frame, so it is released right after being copied.
        bitmap.recycle();
    }
}
