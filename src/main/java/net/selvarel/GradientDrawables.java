/*
 * Builds a rectangular PaintDrawable filled with a linear gradient of one colour whose alpha rises
 * from zero to the colour's own alpha along a power curve. The colour stops are computed once. The
 * gravity bits choose the direction, and the shader factory scales the fractional endpoints to the
 * real size whenever the shape is resized. The three-argument form uses an exponent of 3.
 */
package net.selvarel;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

/**
 * Utilities for drawables.
 */
public class GradientDrawables {

    private static final String TAG = GradientDrawables.class.getSimpleName();


    private GradientDrawables() {
    }


    public static Drawable createGradientDrawable(final int colour, final int steps, final int gravity) {
        final float exponent = 3.0f;
        return createGradientDrawable(colour, steps, gravity, exponent);
    }

    public static Drawable createGradientDrawable(final int colour, final int steps, final int gravity,
                                                  final float exponent) {
        // At least two stops are needed, which also keeps the divisor stepCount - 1 above zero.
        final int stepCount = Math.max(steps, 2);
        final PaintDrawable drawable = new PaintDrawable();

        drawable.setShape(new RectShape());

        final int steps2[] = new int[stepCount];

        final int red = Color.red(colour);
        final int green = Color.green(colour);
        final int blue = Color.blue(colour);
        final int alpha = Color.alpha(colour);

        for (int index = 0; index < stepCount; index++) {
            // Stops are spaced evenly from 0 to 1. With 4 steps and exponent 3 the positions 0,
            // 1/3, 2/3 and 1 give alpha fractions 0, 0.037, 0.296 and 1, so a colour alpha of 255
            // yields stop alphas 0, 9, 75 and 255.
            final float position = index * 1.0f / (stepCount - 1);
            final float stepAlpha = (float) Math.pow(position, exponent);

            steps2[index] = Color.argb((int) (MathUtil.clamp(0.0f, 1.0f, stepAlpha) * alpha), red, green, blue);
        }


        final float startX, startY, endX, endY;

        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {

            // Stop 0 is transparent, so the start point is the faded end. LEFT puts the opaque end
            // at the left edge and RIGHT at the right edge, and TOP and BOTTOM do the same on the
            // vertical axis.
            case Gravity.LEFT:
                endX = 0.0f;
                startX = 1.0f;
                break;

            case Gravity.RIGHT:
                startX = 0.0f;
                endX = 1.0f;
                break;


            default:
                startX = 0.0f;
                endX = 0.0f;
        }


        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {


            case Gravity.TOP:
                startY = 1.0f;
                endY = 0.0f;
                break;

            case Gravity.BOTTOM:
                startY = 0.0f;
                endY = 1.0f;
                break;

            default:
                startY = 0.0f;
                endY = 0.0f;
        }


        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {

            @Override
            public Shader resize(final int width, final int height) {
                // Positions are null, so the stops are spread evenly, and CLAMP holds the end
                // colours beyond the two endpoints.
                return new LinearGradient(startX * width, startY * height,
                        endX * width, endY * height,
                        steps2, null, Shader.TileMode.CLAMP);
            }
        });

        return drawable;
    }

}
