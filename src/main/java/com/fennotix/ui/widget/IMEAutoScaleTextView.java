package com.fennotix.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class IMEAutoScaleTextView extends TextView {

    /**
     * These two fields bound the search. Each call starts again from the full range between
     * them.
     */
    private float minTextSize = 10f;

    private Paint paint = new Paint();

    /**
     * Field initializers run after the super constructor, so this picks up the XML text size.
     */
    private float maxTextSize = getTextSize();

    public IMEAutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void autoScaleText(String text, int width) {
        // A zero width leaves the text size unchanged.
        if (width <= 0 || text == null || text.length() == 0)
            return;
        int realWidth = width - getPaddingLeft() - getPaddingRight();
        paint.set(getPaint());
        // Binary search until the bounds are within 0.5 px. lo ends as a size whose
        // measured width is below the available width.
        float lo = minTextSize;
        float hi = maxTextSize;
        while (hi - lo > 0.5f) {
            float mid = (hi + lo) / 2;
            paint.setTextSize(mid);
            if (paint.measureText(text) >= realWidth) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            autoScaleText(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, final int start,
            final int before, final int after) {
        autoScaleText(text.toString(), getWidth());
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }
}
