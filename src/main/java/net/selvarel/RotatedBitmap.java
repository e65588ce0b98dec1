/*
 * Pairs a Bitmap with a rotation in degrees and derives the size and Matrix for drawing it
 * rotated; a sideways rotation swaps width and height.
 */
package net.selvarel;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap imageBitmap) {
        this.bitmap = imageBitmap;
        this.rotation = 0;
    }

    public int getRotatedHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getRotation() {
        return this.rotation;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Moves the bitmap centre to the origin, rotates, then moves it to the centre of the rotated
     * size. For 400 by 300 at 90 degrees, it translates by -200,-150, rotates, then translates by
     * 150,200. At 0 degrees the matrix stays identity.
     */
    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if (this.rotation != 0) {
            matrix.preTranslate(-(this.bitmap.getWidth() / 2), -(this.bitmap.getHeight() / 2));
            matrix.postRotate(this.rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 90, 270 and -90 count as sideways, since -1 % 2 is -1. 45 counts as upright because 45 / 90
     * truncates to 0.
     */
    public boolean isSideways() {
        return this.rotation / 90 % 2 != 0;
    }

    public int getRotatedWidth() {
        return isSideways() ? this.bitmap.getHeight() : this.bitmap.getWidth();
    }
}
