/*
 * Draws a horizontal progress bar as a line up to the current progress, the percentage as text
 * right after it, and a second line for the rest. Sizes and colors start from dp and sp defaults
 * and are then overridden by styled attributes read once in the constructor. onMeasure must run
 * before onDraw, because it sets barWidth, the width between the paddings that progress is scaled
 * against.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import net.selvarel.KeyboardStyleables;

public class HorizontalProgressBarWithNumber extends ProgressBar {
    protected static final int DEFAULT_TEXT_SIZE = 10;

    protected static final int DEFAULT_TEXT_COLOR = 0xFFfc00d1;
    protected static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xFFd3d6da;
    protected static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 2;

    protected static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 2;
    protected static final int DEFAULT_SIZE_TEXT_OFFSET = 10;

    protected static final int SHOW_PROGRESS = 0;

    protected Paint paint = new Paint();
    protected int textColor = DEFAULT_TEXT_COLOR;
    /**
     * These initializers run after the ProgressBar constructor returns, so getResources is already
     * usable for the unit conversions.
     */
    protected int textSize = spToPx(DEFAULT_TEXT_SIZE);
    protected int textMargin = dpToPx(DEFAULT_SIZE_TEXT_OFFSET);

    protected int reachedBarHeight = dpToPx(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
    protected int reachedBarColor = DEFAULT_TEXT_COLOR;
    protected int unreachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;
    protected int unreachedBarHeight = dpToPx(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
    protected boolean showText = true;
    protected int barWidth;

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes load before the size and color go into the paint, since measureHeight reads
        // the text height from the paint.
        loadAttributes(attrs);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    private void loadAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, KeyboardStyleables.Styleable.HorizontalProgressBarWithNumber);

        textColor = a.getColor(5, DEFAULT_TEXT_COLOR);
        textSize = (int) a.getDimension(4, textSize);

        // Read after textColor, so with no reached color set the reached bar takes the resolved
        // text color.
        reachedBarColor = a.getColor(1, textColor);
        unreachedBarColor = a.getColor(0, DEFAULT_COLOR_UNREACHED_COLOR);

        reachedBarHeight = (int) a.getDimension(2, reachedBarHeight);
        unreachedBarHeight = (int) a.getDimension(3, unreachedBarHeight);

        textMargin = (int) a.getDimension(6, textMargin);
        // Any value other than SHOW_PROGRESS hides the text; both bars are still drawn.
        int textVisible = a.getInt(7, SHOW_PROGRESS);
        if (textVisible != SHOW_PROGRESS) {
            showText = false;
        }
        a.recycle();
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        int result = size;
        // Without an exact size, height is the padding plus the tallest of the two bars and the
        // text. For example, paddings 4 and 4 with bars of 6 and text of 14 give 22, and AT_MOST
        // with a size of 20 caps it at 20.
        if (mode != MeasureSpec.EXACTLY) {
            float textHeight = paint.descent() - paint.ascent();
            result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(textHeight)));
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // The origin moves to the left padding and the vertical middle, so every piece is drawn on
        // y = 0.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        boolean noNeedUnreachedBar = false;

        float reachDistance = (int) (getProgress() * 1.0f / getMax() * barWidth);
        String text = getProgress() + "%";
        float textWidth = paint.measureText(text);
        float textY = (paint.descent() + paint.ascent()) / 2;
        // Near the end the text would overflow, so it is pushed left to end at barWidth and the
        // unreached line is skipped. For example, progress 95 of 100 on a 400 px bar with text 40
        // px wide gives 380 + 40 > 400, so the text starts at 360.
        if (reachDistance + textWidth > barWidth) {
            reachDistance = barWidth - textWidth;
            noNeedUnreachedBar = true;
        }
        // Half the margin, truncated by integer division, separates the line from the text; the
        // reached line is drawn only when it ends right of the origin.
        float endX = reachDistance - textMargin / 2;
        if (endX > 0) {
            paint.setColor(reachedBarColor);
            paint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, endX, 0, paint);
        }
        if (showText) {
            paint.setColor(textColor);
            // Drawing at minus the midpoint of ascent and descent centers the text on the bar's
            // line.
            canvas.drawText(text, reachDistance, -textY, paint);
        }
        if (!noNeedUnreachedBar) {
            float start = reachDistance + textMargin / 2 + textWidth;
            paint.setColor(unreachedBarColor);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawLine(start, 0, barWidth, 0, paint);
        }
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The measured width is the spec size whatever its mode.
        barWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }
}
