/*
 * Draws a filled triangle whose apex touches the top edge at indicatorX and whose base spans 15 dp
 * to either side along the bottom edge. One setter takes a raw x position. The other maps a page
 * index to the left end, right end or middle of the view. Both request a redraw.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fennotix.MainApp;

import emoji.input.freekeyboard.R;

import net.selvarel.ViewUtil;

/**
 * Custom view drawing a triangular indicator under the current setup step.
 */
public final class SetupStepIndicatorView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint();
    private float indicatorX;
    private int indicatorHalfWidth;

    public SetupStepIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.ie));
        paint.setStyle(Paint.Style.FILL);
        indicatorHalfWidth = ViewUtil.dpToPx(MainApp.getInstance(), 15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Truncates the position to whole pixels before building the outline.
        int x = (int) indicatorX;
        int height = getHeight();
        // Clears the reused path while keeping its storage, so each frame starts from an empty
        // outline.
        path.rewind();
        path.moveTo(x, 0);
        path.lineTo(x + indicatorHalfWidth, height);
        path.lineTo(x - indicatorHalfWidth, height);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setIndicatorPosition(int position) {
        indicatorX = position;
        invalidate();
    }

    /**
     * Page 0 puts the apex 15 dp from the left, page count-1 puts it 15 dp from the right, and any
     * other page puts it in the middle. With count 1, page 0 takes the first branch. The last two
     * cases read getWidth(), so they need the view to be laid out.
     */
    public void setIndicatorPosition(int page, int count) {
        if (page == 0) {
            indicatorX = ViewUtil.dpToPx(MainApp.getInstance(), 15);
        } else if (page == count-1) {
            indicatorX = getWidth() - ViewUtil.dpToPx(MainApp.getInstance(), 15);
        } else {
            indicatorX = getWidth() / 2;
        }
        invalidate();
    }
}
