/*
 * A full-size overlay on which registered DrawingPreviewLayer objects draw, each in keyboard-view
 * coordinates. The keyboard view reports where it sits in the overlay through
 * setKeyboardViewGeometry, which also passes the offset and size on to every layer. onDraw shifts
 * the canvas by that offset, then draws the layers in the order they were added.
 */
package com.fennotix.core.keyboard.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import net.selvarel.DrawingPreviewLayer;

import java.util.ArrayList;

/**
 * A transparent view over the whole keyboard window where previews (gesture trail, key preview)
 * are drawn, so they may reach beyond the keyboard view.
 */
public final class DrawingPreviewPlacerView extends View {
    private final ArrayList<DrawingPreviewLayer> previews = new ArrayList<DrawingPreviewLayer>();
    private final int[] keyboardOffset = new int[2];

    public DrawingPreviewPlacerView(Context context) {
        super(context);
        // Clears the will-not-draw flag so onDraw is called.
        setWillNotDraw(false);
    }

    public void addPreview(DrawingPreviewLayer preview) {
        // A layer added twice is kept once, so it is drawn once.
        if (!previews.contains(preview)) {
            previews.add(preview);
        }
    }

    /** The keyboard view lies at x, y in this view and is w by h. */
    public void setKeyboardViewGeometry(int x, int y, int w, int h) {
        keyboardOffset[0] = x;
        keyboardOffset[1] = y;
        for (DrawingPreviewLayer preview : previews) {
            preview.onSizeChanged(keyboardOffset, w, h);
        }
    }

    public void deallocate() {
        for (DrawingPreviewLayer preview : previews) {
            preview.reset();
        }
    }

    /** Covers the input view at the size it is given, without making a wrap-content input view take the whole screen. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact size is taken; under AT_MOST or UNSPECIFIED that side is 0.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : 0,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(keyboardOffset[0], keyboardOffset[1]);
        for (DrawingPreviewLayer preview : previews) {
            preview.draw(canvas);
        }
        // Undoes the shift so the canvas is left as it came.
        canvas.translate(-keyboardOffset[0], -keyboardOffset[1]);
    }
}
