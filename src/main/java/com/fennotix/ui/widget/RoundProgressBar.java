/*
 * Draws a circular progress ring: a full circle in one colour, overlaid by an arc in another
 * colour. The arc starts at the top and sweeps clockwise in proportion to a 0 to 100 progress
 * value. Colours and stroke width come from styled attributes. setProgress clamps the value and
 * requests a redraw through postInvalidate, which may be called off the UI thread.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.selvarel.Styleables;

/**
 * 自定义圆形进度条控件
 */
public class RoundProgressBar extends View
{
    private Paint paint;
    private int roundColor; // 圆环的颜色
    private int progressColor; // 圆环进度的颜色
    private float strokeWidth; // 圆环的宽度
    private int progress; // 当前进度

    public RoundProgressBar(Context context)
    {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, Styleables.Styleable.RoundProgressBar);
        // 获取自定义属性和默认值
        roundColor = mTypedArray.getColor(0, Color.RED);
        progressColor = mTypedArray.getColor(1, Color.GREEN);
        // Falls back to 5 pixels when the attribute is absent; getDimension returns the size in
        // pixels as a float.
        strokeWidth = mTypedArray.getDimension(2, 5);

        mTypedArray.recycle();
    }

    public synchronized int getProgress()
    {
        return progress;
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The width is halved by integer division before conversion, so a width of 101 gives 50.
        // The same value serves as the y centre, so the ring is placed by width alone.
        float centre = getWidth() / 2; // 获取圆心的x坐标
        // Insets by half the stroke so the stroke's outer edge meets the view edge. Example:
        // centre 50 and stroke 5 give 47.5, truncated to 47.
        float radius = (int) (centre - strokeWidth / 2); // 圆环的半径
        // 画出圆环
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

        // 画进度
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        paint.setStyle(Paint.Style.STROKE);
        // The sweep uses integer arithmetic, so progress 33 gives 360 * 33 / 100 = 118 degrees.
        // The start angle of -90 puts the arc's start at the top.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint); // 根据进度画圆弧
    }

    /**
     * Negative input throws. Anything above 100 is stored as 100.
     */
    public synchronized void setProgress(int progress)
    {
        if (progress < 0)
        {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > 100)
        {
            progress = 100;
        }
        if (progress <= 100)
        {
            this.progress = progress;
            postInvalidate();
        }

    }

}
