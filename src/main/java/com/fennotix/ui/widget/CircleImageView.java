/*
 * Draws the view's image clipped to a circle, with an optional filled background circle and border
 * ring. Whenever the image changes, updateBitmap turns the drawable into a Bitmap; setupShader
 * then wraps it in a BitmapShader, fits the largest square inside the padding, works out the
 * border and image radii, and updateShaderMatrix scales and centres the bitmap to fill the image
 * circle. setupShader runs again after every change to the image, size, padding, border width or
 * overlay, and onDraw paints the fill, the image and the border using those saved values. The
 * scale type is fixed to CENTER_CROP and adjustViewBounds(true) is rejected.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.selvarel.KeyboardStyleables;

public class CircleImageView extends ImageView {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private Bitmap bitmap;
    private int bitmapHeight;
    private final Paint bitmapPaint ;
    private BitmapShader shader ;
    private int bitmapWidth;
    private final RectF borderRect ;
    private final RectF drawableRect ;
    private float radius;
    private float circleRadius;
    private int borderColor ;
    private int borderWidth ;
    private int fillColor ;
    private ColorFilter colorFilter;
    /**
     * ready is set by init; setupShader calls made while it is false only set pendingSetup, and
     * init replays them once.
     */
    private boolean ready;
    private boolean pendingSetup;
    private final Paint borderPaint;
    private final Paint fillPaint;
    private boolean borderOverlay;
    private boolean disableCircularTransformation;
    private final Matrix shaderMatrix;

    public CircleImageView(Context context) {
        super(context);
        this.drawableRect = new RectF();
        this.borderRect = new RectF();
        this.shaderMatrix = new Matrix();
        this.bitmapPaint = new Paint();
        this.borderPaint = new Paint();
        this.fillPaint = new Paint();
        // -16777216 is 0xFF000000, opaque black, the default border color.
        this.borderColor = -16777216;
        this.borderWidth = 0;
        this.fillColor = 0;
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.drawableRect = new RectF();
        this.borderRect = new RectF();
         this.shaderMatrix = new Matrix();
        this.bitmapPaint = new Paint();
        this.borderPaint = new Paint();
         this.fillPaint = new Paint();
        this.borderColor = -16777216;
        this.borderWidth = 0;
        this.fillColor = 0;
         // Styled attribute indices 0 to 3 hold border width, border color, border overlay and
         // fill color, in that order.
         TypedArray a = context.obtainStyledAttributes(attrs, KeyboardStyleables.Styleable.CircleImageView, defStyle, 0);
         this.borderWidth = a.getDimensionPixelSize(0, 0);
        this.borderColor = a.getColor(1, -16777216);
        this.borderOverlay = a.getBoolean(2, false);
        this.fillColor = a.getColor(3, 0);
         a.recycle();
        init();
    }

    private void init() {
        super.setScaleType(SCALE_TYPE);
         this.ready = true;
        if (this.pendingSetup) {
            setupShader();
             this.pendingSetup = false;
        }
    }

    /**
     * With the transformation disabled the plain ImageView drawing is used; with no bitmap nothing
     * is drawn.
     */
    protected void onDraw(Canvas canvas) {
        if (this.disableCircularTransformation) {
            super.onDraw(canvas);
        } else if (this.bitmap != null) {
            // A fill color of 0 is fully transparent, so the fill circle is skipped.
            if (this.fillColor != 0) {
                canvas.drawCircle(this.drawableRect.centerX(), this.drawableRect.centerY(), this.circleRadius, this.fillPaint);
            }
             canvas.drawCircle(this.drawableRect.centerX(), this.drawableRect.centerY(), this.circleRadius, this.bitmapPaint);
            if (this.borderWidth > 0) {
                // The border is a stroke centred on radius, drawn last so it lies over the image
                // edge.
                canvas.drawCircle(this.borderRect.centerX(), this.borderRect.centerY(), this.radius, this.borderPaint);
            }
        }
    }

    /**
     * Geometry depends on the view size, so each resize rebuilds the shader and radii.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
         setupShader();
    }

    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderWidth(int borderWidth) {
        // Width changes the radii and the image inset, so a full setupShader is needed.
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
             setupShader();
        }
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public void setBorderColor(int borderColor) {
        // Color alone does not change geometry, so updating the paint and redrawing is enough.
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
             this.borderPaint.setColor(this.borderColor);
            invalidate();
        }
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay != this.borderOverlay) {
            this.borderOverlay = borderOverlay;
             setupShader();
        }
    }

    

    /**
     * Turning the transformation on drops the bitmap; turning it off rebuilds it from the current
     * drawable.
     */
    public void setDisableCircularTransformation(boolean disableCircularTransformation) {
        if (this.disableCircularTransformation != disableCircularTransformation) {
            this.disableCircularTransformation = disableCircularTransformation;
             updateBitmap();
        }
    }

    @Deprecated
    public void setFillColor(int fillColor) {
        if (fillColor != this.fillColor) {
            this.fillColor = fillColor;
             this.fillPaint.setColor(fillColor);
            invalidate();
        }
    }

    @Deprecated
    public int getFillColor() {
        return this.fillColor;
    }

    @Deprecated
    public void setFillColorResource(int fillColorRes) {
        setFillColor(getContext().getResources().getColor(fillColorRes));
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmap();
    }

    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmap();
    }

    public ColorFilter getColorFilter() {
        return this.colorFilter;
    }

    /**
     * The filter is kept in this class and applied to bitmapPaint, not handed to ImageView.
     */
    public void setColorFilter(ColorFilter cf) {
        if (cf != this.colorFilter) {
            this.colorFilter = cf;
             updateColorFilter();
            invalidate();
        }
    }

    private void updateColorFilter() {
        // The null check covers calls made before the constructor body has assigned bitmapPaint.
        if (this.bitmapPaint != null) {
            this.bitmapPaint.setColorFilter(this.colorFilter);
        }
    }

    /**
     * Returns the drawable's own bitmap when it has one; otherwise renders the drawable into a new
     * ARGB_8888 bitmap, or returns null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Canvas canvas;
                    if (drawable instanceof ColorDrawable) {
                        // A color has no intrinsic size, and one flat color needs only a tiny
                        // bitmap, here 2x2.
                        bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                    } else {
                        // Drawables without an intrinsic size report -1, and createBitmap throws
                        // for such sizes; the catch below then yields null.
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }
                     canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                     drawable.draw(canvas);
                } catch (Exception e) {
                     e.printStackTrace();
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Must run after every image change, because onDraw draws the cached bitmap rather than the
     * drawable.
     */
    private void updateBitmap() {
        if (this.disableCircularTransformation) {
            this.bitmap = null;
        } else {
            this.bitmap = toBitmap(getDrawable());
        }
        setupShader();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
         setupShader();
    }

    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
         setupShader();
    }

    private void setupShader() {
        if (this.ready) {
            // While both width and height are 0 nothing is computed; onSizeChanged calls back here
            // once the view has a size.
            if (getWidth() != 0 || getHeight() != 0) {
                // With no bitmap there is nothing to shade, so only a redraw is requested and
                // onDraw draws nothing.
                if (this.bitmap == null) {
                    invalidate();
                    return;
                }
                 this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                this.bitmapPaint.setAntiAlias(true);
                this.bitmapPaint.setShader(this.shader);
                this.borderPaint.setStyle(Paint.Style.STROKE);
                this.borderPaint.setAntiAlias(true);
                this.borderPaint.setColor(this.borderColor);
                this.borderPaint.setStrokeWidth((float) this.borderWidth);
                this.fillPaint.setStyle(Paint.Style.FILL);
                this.fillPaint.setAntiAlias(true);
                this.fillPaint.setColor(this.fillColor);
                this.bitmapHeight = this.bitmap.getHeight();
                this.bitmapWidth = this.bitmap.getWidth();
                this.borderRect.set(calculateBounds());
                // The stroke is centred on the circle, so half the border width is taken off; e.g.
                // a 100 px square with border 4 gives radius 48, and the stroke ends exactly at
                // the square's edge.
                this.radius = Math.min((this.borderRect.height() - ((float) this.borderWidth)) / 2.0f, (this.borderRect.width() - ((float) this.borderWidth)) / 2.0f);
                this.drawableRect.set(this.borderRect);
                // Unless the border overlays the image, the image circle shrinks by borderWidth -
                // 1 per side; in the same example the rect becomes 94 px wide and circleRadius 47,
                // 1 px under the ring's inner edge at 46.
                if (!this.borderOverlay && this.borderWidth > 0) {
                    this.drawableRect.inset(((float) this.borderWidth) - 1.0f, ((float) this.borderWidth) - 1.0f);
                }
                this.circleRadius = Math.min(this.drawableRect.height() / 2.0f, this.drawableRect.width() / 2.0f);
                updateColorFilter();
                updateShaderMatrix();
                invalidate();
                return;
            }
            return;
        }
        this.pendingSetup = true;
    }

    /**
     * Returns the largest square centred inside the padded area; e.g. a 200x120 view with padding
     * 10 gives available 180x100, side 100 and rect (50, 10, 150, 110).
     */
    private RectF calculateBounds() {
        int availableWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
        int availableHeight = (getHeight() - getPaddingTop()) - getPaddingBottom();
        int sideLength = Math.min(availableWidth, availableHeight);
        float left = ((float) getPaddingLeft()) + ((availableWidth - sideLength) / 2.0f);
        float top = ((float) getPaddingTop()) + ((availableHeight - sideLength) / 2.0f);
        return new RectF(left, top, left + ((float) sideLength), ((float) sideLength) + top);
    }

    /**
     * Centre-crop mapping: the bitmap is scaled so its shorter side fills drawableRect and the
     * overflow on the longer side is split evenly.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0.0f;
        float dy = 0.0f;
        this.shaderMatrix.set(null);
        // Cross-multiplied aspect check; e.g. a 200x100 bitmap in a 100x100 rect is wider, so
        // scale = 1 and dx = (100 - 200) * 0.5 = -50.
        if (((float) this.bitmapWidth) * this.drawableRect.height() > this.drawableRect.width() * ((float) this.bitmapHeight)) {
            scale = this.drawableRect.height() / ((float) this.bitmapHeight);
             dx = (this.drawableRect.width() - (((float) this.bitmapWidth) * scale)) * 0.5f;
        } else {
            scale = this.drawableRect.width() / ((float) this.bitmapWidth);
             dy = (this.drawableRect.height() - (((float) this.bitmapHeight) * scale)) * 0.5f;
        }
        this.shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating toward zero, so dx -50 becomes -49,
        // then shifted to the rect's top-left.
        this.shaderMatrix.postTranslate(((float) ((int) (dx + 0.5f))) + this.drawableRect.left, ((float) ((int) (dy + 0.5f))) + this.drawableRect.top);
        this.shader.setLocalMatrix(this.shaderMatrix);
    }

    /**
     * Only CENTER_CROP is accepted, matching the mapping in updateShaderMatrix; any other type
     * throws.
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[]{scaleType}));
        }
    }

    @Deprecated
    public void setBorderColorResource(int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }
}
