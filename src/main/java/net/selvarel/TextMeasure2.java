/*
 * Sizes and measures text with a Paint. fitTextSize searches for a text size that fits a width,
 * and measureTextWidth sums per-character widths using a typeface chosen from the text's first
 * StyleSpan. Both change the Paint: measureTextWidth restores the typeface afterwards, while
 * fitTextSize leaves the last size it tried set.
 */
package net.selvarel;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

public class TextMeasure2 {

    public TextMeasure2() {
    }

    /**
     * Returns originSize unchanged for a non-positive width, or for null or empty text.
     */
    public static float fitTextSize(String text, int allowWidth, float originSize, float minSize, Paint paint) {
        if (allowWidth > 0 && text != null && text.length() != 0) {
            float textSize = originSize;
            float maxSize = originSize;
            float minSize2 = minSize;

            float midSize;
            // Binary search for the largest size below allowWidth. If originSize and minSize are
            // within 0.5, minSize is returned without measuring.
            for(float tolerance = 0.5F; maxSize - minSize2 > tolerance; ) {
                midSize = (maxSize + minSize2) / 2.0F;
                paint.setTextSize(midSize);
                // A width equal to allowWidth counts as too wide, so the result is either minSize
                // or a size that measured strictly narrower. With sizes 40 and 10 the first try is
                // 25, and if that is too wide the range becomes 10 to 25.
                boolean tooWide = paint.measureText(text) >= (float)allowWidth;
                if (tooWide) {
                    maxSize = midSize;
                } else {
                    minSize2 = midSize;
                }
            }

            textSize = minSize2;
            return textSize;
        } else {
            return originSize;
        }
    }

    public static int measureTextWidth(CharSequence text, Paint paint) {
        int measuredWidth = 0;
        if (!TextUtils.isEmpty(text)) {
            int charsWidthsLen = text.length();
            float[] charWidths = new float[charsWidthsLen];
            Typeface originTypeface = paint.getTypeface();
            Typeface measureTypeface = getTypefaceFor(text);
            paint.setTypeface(measureTypeface);
            // The loop sums as many widths as getTextWidths reports, which can be fewer than the
            // array length.
            int charsWidth = paint.getTextWidths(text, 0, charsWidthsLen, charWidths);

            int i;
            for(i = 0; i < charsWidth; ++i) {
                // Adding 0.5 before rounding makes 7.2 count as 8, and 7.0 count as 8 as well.
                measuredWidth += Math.round(charWidths[i] + 0.5F);
            }

            paint.setTypeface(originTypeface);
        }

        return measuredWidth;
    }

    /**
     * Bold is chosen only when the first StyleSpan's style equals 1, Typeface.BOLD. Bold-italic
     * spans, other styles, unstyled text and text that is not a SpannableString all use the
     * default typeface.
     */
    private static Typeface getTypefaceFor(CharSequence text) {
        Typeface measureTypeface;
        if (!(text instanceof SpannableString)) {
            measureTypeface = Typeface.DEFAULT;
        } else {
            StyleSpan[] textStyles = (StyleSpan[])((SpannableString)text).getSpans(0, text.length(), StyleSpan.class);
            if (textStyles.length == 0) {
                measureTypeface = Typeface.DEFAULT;
            } else {
                int style = textStyles[0].getStyle();
                if (style == 1) {
                    measureTypeface = Typeface.DEFAULT_BOLD;
                } else {
                    measureTypeface = Typeface.DEFAULT;
                }
            }
        }

        return measureTypeface;
    }
}
