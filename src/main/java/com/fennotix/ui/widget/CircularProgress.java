/*
 * A view that draws one 90-degree arc with a round-capped stroke, centred in a square fitted to
 * the view. The angle is read from the clock on every draw, and while the view is shown each draw
 * schedules the next frame.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate loading spinner: a quarter arc turning once a second while the view is shown.
 */
public class CircularProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke inside the view; e.g. a 100x60 px
        // view with a 6 px stroke gives a 48 px square at left 26, top 6.
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        // The start angle follows wall-clock time at one turn per 1000 ms, so 250 ms past a second
        // puts the arc's start at 90 degrees.
        float start = (System.currentTimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(oval, start, 90, false, paint);
        if (isShown()) {
            // Redrawing stops once the view is not shown, so a hidden spinner requests no frames.
            postInvalidateOnAnimation();
        }
    }
}
