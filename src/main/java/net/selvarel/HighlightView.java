/*
 * Draws and edits a crop selection laid over an image shown in a View. The selection is kept in
 * image coordinates (cropRect) and mapped through a Matrix to screen pixels (displayRect). setup
 * must run first, because it creates the matrix, the bounds and the handle drawables that the
 * other methods read. A touch handler calls getHitMode to turn a touch point into a bit mask, then
 * calls handleMotion with screen deltas. handleMotion converts those deltas to image units and
 * passes them to moveBy or resizeBy, which clamp the box into imageBounds, recompute displayRect
 * and invalidate the view.
 */
package net.selvarel;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

public class HighlightView {
    /**
     * Of the modes, only Grow is checked, by draw, and only to decide whether to paint growHandle
     * on a circle.
     */
    private HighlightMode mode = HighlightMode.None;
    View view;
    private boolean hidden;
    private Drawable sideHandle;
    private Drawable topHandle;
    private Drawable growHandle;
    /**
     * Screen-pixel copy of cropRect, rounded to whole pixels. It is refreshed by setup, moveBy and
     * resizeBy, but not by updateMatrix or translate until updateDisplayRect is called.
     */
    private Rect displayRect;
    /**
     * Selection in image coordinates. setup stores the caller's RectF itself, so moves and resizes
     * also change the caller's object.
     */
    private RectF cropRect;
    private final Paint focusFillPaint = new Paint();
    private final Paint unfocusedFillPaint = new Paint();
    private final Paint strokePaint = new Paint();
    /**
     * Image-to-screen matrix; it stays null until setup, so updateMatrix and translate do nothing
     * before then.
     */
    private Matrix transform;
    private boolean focused;
    /**
     * When true, resizeBy keeps width divided by height equal to aspectRatio; setup forces it on
     * for circles.
     */
    private boolean fixedAspect = false;
    private RectF imageBounds;
    /**
     * Width over height of the rectangle passed to setup; for example, 200 by 100 gives 2.
     */
    private float aspectRatio;
    private boolean circle = false;

    public HighlightView(View mContext) {
        super();
        this.view = mContext;
    }

    /**
     * Works on a copy because Matrix.mapRect(RectF) overwrites its argument; mapping cropRect
     * directly would move the selection into screen space. The edges are then rounded, so 10.4
     * becomes 10 and 10.5 becomes 11.
     */
    private Rect computeDisplayRect() {
        final RectF r = new RectF(
                this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);

        this.transform.mapRect(r);
        return new Rect(
                Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }


    /**
     * Side handles mark the left and right edges, and top handles mark the top and bottom; called
     * at the end of setup, before any draw.
     */
    private void loadHandles() {
        final Resources res = this.view.getResources();
        this.sideHandle = res.getDrawable(R.drawable.aei);
        this.topHandle = res.getDrawable(R.drawable.aem);
    }

    public Rect getDisplayRect() {
        return this.displayRect;
    }

    /**
     * left and top are amounts in image units added to each side, so the width changes by twice
     * left. The method caps growth at the image size, enforces a minimum size, shifts the box back
     * inside imageBounds, and then stores the result and redraws.
     */
    public void resizeBy(float left, float top) {
        if (this.fixedAspect) {
            // With a fixed aspect, the x change wins when both are nonzero; at aspect 2, left 10
            // gives top 5.
            if (left != 0) {
                top = left / this.aspectRatio;
            } else if (top != 0) {
                left = top * this.aspectRatio;
            }
        }

        RectF tmpRect = new RectF(this.cropRect);

        // Caps growth so the new width is at most the image width; with an image 500 wide and a
        // box 480 wide, left 20 would give 520, so left becomes 10.
        if (left > 0 && tmpRect.width() + 2 * left > this.imageBounds.width()) {
            left = (this.imageBounds.width() - tmpRect.width()) / 2;
            if (this.fixedAspect) {
                top = left / this.aspectRatio;
            }
        }
        if (top > 0 && tmpRect.height() + 2 * top > this.imageBounds.height()) {
            top = (this.imageBounds.height() - tmpRect.height()) / 2;
            if (this.fixedAspect) {
                left = top * this.aspectRatio;
            }
        }

        // A negative inset grows the box outward on both sides; negative arguments shrink it
        // instead.
        tmpRect.inset(-left, -top);
        // The minimum width is 25 image units, restored evenly on both sides; a width of 15 is
        // inset by -5 per side.
        if (tmpRect.width() < 25) {
            tmpRect.inset(-(25 - tmpRect.width()) / 2, 0);
        }

        // The minimum height follows the aspect ratio so a fixed-aspect box keeps its shape; at
        // aspect 2 it is 12.5.
        final float tooSmallHeight = (this.fixedAspect ? 25 / this.aspectRatio
                : 25);

        if (tmpRect.height() < tooSmallHeight) {
            tmpRect.inset(0, -(tooSmallHeight - tmpRect.height()) / 2);
        }

        // Shifts the box back inside the image rather than clipping it, so its size is kept.
        if (tmpRect.left < this.imageBounds.left) {
            tmpRect.offset(this.imageBounds.left - tmpRect.left, 0);
        } else if (tmpRect.right > this.imageBounds.right) {
            tmpRect.offset(-(tmpRect.right - this.imageBounds.right), 0);
        }

        if (tmpRect.top < this.imageBounds.top) {
            tmpRect.offset(0, this.imageBounds.top - tmpRect.top);
        } else if (tmpRect.bottom > this.imageBounds.bottom) {
            tmpRect.offset(0, -(tmpRect.bottom - this.imageBounds.bottom));
        }

        // Copies into the existing cropRect so the reference shared with the caller stays current.
        this.cropRect.set(tmpRect);
        this.displayRect = computeDisplayRect();
        this.view.invalidate();
    }

    /**
     * hx and hy are screen pixels, compared against the mapped rectangle with a 20-pixel
     * tolerance. The bits are 2 for left, 4 for right, 8 for top and 16 for bottom.
     */
    public int getHitMode(final float hx, final float hy) {
        // 1: outside, 32: inside (move), other bits: edges
        int localhit = 1;

        final Rect r = computeDisplayRect();

        // For a circle, a touch within 20 pixels of the ring yields exactly one edge bit, chosen
        // by the larger offset. For example, dx 5 and dy -30 give top (8).
        if (this.circle) {
            final float dx = hx - r.centerX();
            final float dy = hy - r.centerY();
            final int dist = (int) Math.sqrt(dx * dx + dy * dy);
            final int radius = this.displayRect.width() / 2;
            final int delta = Math.abs(dist - radius);
            if (delta <= 20) {
                if (Math.abs(dy) > Math.abs(dx)) {
                    if (dy < 0) {
                        localhit = 1 << 3;
                    } else {
                        localhit = 1 << 4;
                    }
                } else {
                    if (dx < 0) {
                        localhit = 1 << 1;
                    } else {
                        localhit = 1 << 2;
                    }
                }
            } else if (dist < radius) {
                localhit = 1 << 5;
            }

        } else {
            // Edge bands reach 20 pixels past the box, so a corner sets two bits. These are ORed
            // onto 1; near the top-left corner the result is 1|2|8 = 11.
            final boolean verticalCheck = (hy >= r.top - 20 && hy < r.bottom + 20);
            final boolean horizCheck = (hx >= r.left - 20 && hx < r.right + 20);

            if (Math.abs(r.left - hx) < 20 && verticalCheck) {
                localhit |= 1 << 1;
            }

            if (Math.abs(r.right - hx) < 20 && verticalCheck) {
                localhit |= 1 << 2;
            }

            if (Math.abs(r.top - hy) < 20 && horizCheck) {
                localhit |= 1 << 3;
            }

            if (Math.abs(r.bottom - hy) < 20 && horizCheck) {
                localhit |= 1 << 4;
            }
            // Only a touch that set no edge bit can become a move, so the edge bands take priority
            // over the interior.
            if ((localhit == 1 << 0) && r.contains((int) hx, (int) hy)) {
                localhit = 1 << 5;
            }
        }

        return localhit;
    }

    public enum HighlightMode {None, Move, Grow}

    /**
     * Truncates through int casts rather than rounding, so 10.9 becomes 10.
     */
    public Rect getCropRect() {
        return new Rect((int) this.cropRect.left, (int) this.cropRect.top,
                (int) this.cropRect.right, (int) this.cropRect.bottom);

    }

    /**
     * Needed after updateMatrix or translate, since neither refreshes displayRect.
     */
    public void updateDisplayRect() {
        this.displayRect = computeDisplayRect();
    }

    /**
     * dx and dy are in image units. The first clamp pushes the box right or down, the second left
     * or up. With bounds 0..500, a box at 450..490 moved by +30 becomes 480..520 and is then
     * shifted by -20 to 460..500.
     */
    public void moveBy(final float dx, final float dy) {
        // The old screen box is kept so the invalidated area, with a 10-pixel margin, covers both
        // the old and the new position.
        final Rect invalRect = new Rect(this.displayRect);

        this.cropRect.offset(dx, dy);
        this.cropRect.offset(
                Math.max(0, this.imageBounds.left - this.cropRect.left),
                Math.max(0, this.imageBounds.top - this.cropRect.top));

        this.cropRect.offset(
                Math.min(0, this.imageBounds.right - this.cropRect.right),
                Math.min(0, this.imageBounds.bottom - this.cropRect.bottom));

        this.displayRect = computeDisplayRect();
        invalRect.union(this.displayRect);
        invalRect.inset(-10, -10);
        this.view.invalidate(invalRect);

    }

    /**
     * edge is a mask from getHitMode, and dx and dy are screen deltas. Each delta is scaled by
     * image size over screen size; a box 400 units wide shown 200 pixels wide gives a factor of 2.
     */
    public void handleMotion(final int edge, final float dx, final float dy) {
        final Rect r = computeDisplayRect();

        if (edge == 1) {
            return;
        }

        if (edge == 0x20) {
            moveBy(dx * (this.cropRect.width() / r.width()),
                    dy * (this.cropRect.height() / r.height()));
        } else {
            // An axis with no edge bit gets no change, so dragging the top edge alters only the
            // height.
            final float xDelta = (edge & (2 | 4)) == 0 ? 0 : dx;
            final float yDelta = (edge & (8 | 16)) == 0 ? 0 : dy;

            // Left and top drags are negated so that pulling outward grows the box. Because
            // resizeBy changes both sides, a -10 drag on the left edge at scale 1 widens the box
            // by 20.
            final float change = xDelta
                    * (this.cropRect.width() / r.width())
                    * ((edge & 2) != 0 ? -1 : 1);

            final float change2 = yDelta
                    * (this.cropRect.height() / r.height())
                    * ((edge & 8) != 0 ? -1 : 1);

            resizeBy(change, change2);
        }
    }

    /**
     * When unfocused, only an outline is stroked. When focused, the selection shape is clipped
     * out, the rest of the view is shaded, the clip is restored, and then a dashed outline and
     * four mid-edge handles are drawn.
     */
    @SuppressLint("NewApi")
    public void draw(final Canvas canvas) {
        if (this.hidden) {
            return;
        }
        canvas.save();
        Path path = new Path();
        if (!isFocused()) {
            this.strokePaint.setColor(Color.BLACK);

            canvas.drawRect(this.displayRect, this.strokePaint);
        } else {
            final Rect viewDrawingRect = new Rect();

            this.view.getDrawingRect(viewDrawingRect);

            if (this.circle) {
                final float width = this.displayRect.width();
                final float height = this.displayRect.height();
                path.addCircle(this.displayRect.left + (width / 2),
                        (height / 2) + this.displayRect.top, width / 2,
                        Path.Direction.CW);
                this.strokePaint.setColor(0xFFEF04D6);
            } else {
                path.addRect(new RectF(this.displayRect), Path.Direction.CW);
                this.strokePaint.setColor(MainApp.getInstance().getResources().getColor(R.color.bl));
            }

            try {
                // Clipping with DIFFERENCE can throw UnsupportedOperationException on a hardware
                // canvas. The view is then switched to a software layer and the call retried; if
                // it still fails, the shading below also covers the selection.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= 11) {
                    this.view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    try {
                        canvas.clipPath(path, Region.Op.DIFFERENCE);
                    } catch (UnsupportedOperationException e1) {
                        e1.printStackTrace();
                        Log.e("HighlightView", "Device not supported");
                    }
                }
            }

            canvas.drawRect(viewDrawingRect, isFocused() ? this.focusFillPaint
                    : this.unfocusedFillPaint);

            canvas.restore();

            // Dashes are 15 on and 5 off with phase 1. The effect stays on strokePaint, so later
            // unfocused outlines are dashed too.
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{15, 5, 15, 5}, 1);
            this.strokePaint.setPathEffect(dashPathEffect);
            canvas.drawPath(path, this.strokePaint);

            // 画边界
            final int left = this.displayRect.left + 1;
            final int right = this.displayRect.right + 1;
            final int top = this.displayRect.top + 4;
            final int bottom = this.displayRect.bottom + 3;

            // Half the intrinsic sizes, so each handle is centred on its anchor point.
            final int widthWidth = this.sideHandle.getIntrinsicWidth() / 2;
            final int widthHeight = this.sideHandle.getIntrinsicHeight() / 2;
            final int heightHeight = this.topHandle.getIntrinsicHeight() / 2;
            final int heightWidth = this.topHandle.getIntrinsicWidth() / 2;

            final int yMiddle = this.displayRect.top
                    + (this.displayRect.bottom - this.displayRect.top) / 2;
            final int xMiddle = this.displayRect.left
                    + (this.displayRect.right - this.displayRect.left) / 2;

            this.sideHandle.setBounds(left - widthWidth, yMiddle - widthHeight,
                    left + widthWidth, yMiddle + widthHeight);
            this.sideHandle.draw(canvas);

            this.sideHandle.setBounds(right - widthWidth, yMiddle - widthHeight,
                    right + widthWidth, yMiddle + widthHeight);
            this.sideHandle.draw(canvas);

            this.topHandle.setBounds(xMiddle - heightWidth,
                    top - heightHeight, xMiddle + heightWidth,
                    top + heightHeight);
            this.topHandle.draw(canvas);

            this.topHandle.setBounds(xMiddle - heightWidth, bottom
                    - heightHeight, xMiddle + heightWidth, bottom
                    + heightHeight);
            this.topHandle.draw(canvas);

            if (this.mode == HighlightMode.Grow && this.circle && this.growHandle != null) {
                // Places the grow handle at 45 degrees on the upper right of the circle; a width
                // of 200 gives a radius of 100 and an offset of 71 pixels right and up.
                final int growMid = (int) Math.round(Math.cos(Math.PI / 4) * (this.displayRect
                        .width() / 2.0));
                final int midX = this.displayRect.left
                        + this.displayRect.width() / 2;
                final int midY = this.displayRect.top
                        + this.displayRect.height() / 2;

                final int growWidth = this.growHandle.getIntrinsicWidth();
                final int growHeight = this.growHandle.getIntrinsicHeight();
                final int growLeft = midX + growMid - growWidth / 2;
                final int growTop = midY - growMid - growHeight / 2;

                this.growHandle.setBounds(growLeft, growTop,
                        growLeft + this.growHandle.getIntrinsicWidth(),
                        growTop + this.growHandle.getIntrinsicHeight());
                this.growHandle.draw(canvas);

            }

        }
    }

    /**
     * Copies values into the existing matrix; it is ignored before setup.
     */
    public void updateMatrix(final Matrix matrix) {
        if (this.transform != null) {
            this.transform.set(matrix);
        }
    }

    public void setup(final Matrix m, final Rect imageRect,
                      final RectF cropRect, final boolean circle, boolean fixAspect) {
        // A circle always gets a fixed aspect.
        fixAspect = circle || fixAspect;
        this.transform = new Matrix(m);
        this.cropRect = cropRect;
        this.imageBounds = new RectF(imageRect);
        this.fixedAspect = fixAspect;
        this.circle = circle;
        // A zero-height rectangle makes this Infinity or NaN through float division.
        this.aspectRatio = this.cropRect.width() / this.cropRect.height();
        this.displayRect = computeDisplayRect();
        // Both fills are the same dark gray at alpha 125 of 255.
        this.focusFillPaint.setARGB(125, 50, 50, 50);
        this.unfocusedFillPaint.setARGB(125, 50, 50, 50);
        this.strokePaint.setStrokeWidth(3);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.mode = HighlightMode.None;
        loadHandles();
    }

    /**
     * Redraws only when the mode actually changes.
     */
    public void setMode(final HighlightMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            this.view.invalidate();
        }
    }

    /**
     * Does not invalidate; the caller must trigger a redraw.
     */
    public void setFocused(final boolean f) {
        this.focused = f;
    }

    public boolean isFocused() {
        return this.focused;
    }

    /**
     * Adds a screen-space shift after the existing transform; returns false before setup.
     */
    public boolean translate(final float x, final float y) {
        if (this.transform != null) {
            return this.transform.postTranslate(x, y);
        }
        return false;
    }
}
