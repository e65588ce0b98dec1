/*
 * Draws its own text centred in the view using the TextView's paint, coloured with the current
 * skin's keyboard key text colour. super.onDraw is never called, so this is the only text drawn.
 * Text longer than ten characters fades across the view width from that colour to fully
 * transparent; shorter text is solid.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import net.selvarel.SkinManager;

public class SearchTextView extends TextView
{
    private LinearGradient linearGradient;
    private Paint paint;
    private int viewWidth = 0;
    private Rect rect = new Rect();

    public SearchTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        viewWidth = this.getMeasuredWidth();
        paint = this.getPaint();
        String textString = this.getText().toString();
        int skinColor = SkinManager.getInstance().getCurrentSkin().keyboardKeyTextColor;
        paint.getTextBounds(textString, 0, textString.length(), rect);
        if(textString.length() > 10)
        {
            linearGradient = new LinearGradient(0, 0, viewWidth, 0, new int[] { skinColor, 0x00000000 }, null, Shader.TileMode.REPEAT);
        }
        else
        {
            linearGradient = new LinearGradient(0, 0, viewWidth, 0, new int[] { skinColor, skinColor }, null, Shader.TileMode.REPEAT);
        }

        // getPaint() is the TextView's own paint, so the shader stays set on it after this draw.
        paint.setShader(linearGradient);
        // x is half the view width minus half the text-bounds width. The baseline y is half the
        // view height plus half the text-bounds height.
        canvas.drawText(textString, this.getMeasuredWidth() / 2 - rect.width() / 2, this.getMeasuredHeight() / 2 + rect.height() / 2, paint);
    }

}
