package com.fennotix.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class IMEAutoScaleTextView extends TextView {

    /**
     * These two fields are narrowed in place and kept. Each later call searches only within the
     * range left by earlier calls.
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
        // Binary search until the bounds are within 0.5 px. minTextSize ends as a size whose
        // measured width is below the available width.
        while (maxTextSize - minTextSize > 0.5f) {
            float mid = (maxTextSize + minTextSize) / 2;
            paint.setTextSize(mid);
            if (paint.measureText(text) >= realWidth) {
                maxTextSize = mid;
            } else {
                minTextSize = mid;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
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
