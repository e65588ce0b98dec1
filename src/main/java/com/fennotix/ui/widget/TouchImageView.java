/*
 * Shows a bitmap through a single display matrix: one finger drags it, two fingers pinch-zoom and
 * rotate it. On the first draw after the flag is cleared, it runs Android's FaceDetector on the
 * bitmap and outlines any faces in red for that frame. It then moves the last detected face to the
 * screen centre, enlarging when its eye distance is under 100 px; with no faces it centres the
 * bitmap. Gestures build a candidate matrix from the one saved at touch-down, and two-finger
 * results are kept only if isMatrixOutOfBounds accepts them.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import net.selvarel.ViewUtil;

public class TouchImageView extends ImageView {

    Bitmap bitmap;

    /**
     * Set from display metrics only by the attribute constructor; isMatrixOutOfBounds measures
     * against these values.
     */
    int screenWidth;
    int screenHeight;

    int centerX = 0;
    int centerY = 0;
    private int bitmapWidth;
    private int bitmapHeight;
    private float offsetX;
    private float offsetY;
    float lastX = 0;
    float lastY = 0;
    PointF midPoint = new PointF();
    /**
     * Finger spacing and angle captured when the second finger lands; move events divide by and
     * subtract from them.
     */
    float oldSpacing = 1f;
    float oldRotation = 0;
    Matrix matrix = new Matrix();
    Matrix workMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * 0 is idle, 1 is a one-finger drag, 2 is a two-finger scale and rotate.
     */
    int touchMode = 0;
    boolean invalidMatrix = false;

    private FaceDetector faceDetector;
    private int maxFaces = 5;
    private FaceDetector.Face[] faces;
    PointF faceMidPoint = new PointF();
    float eyesDistance;

    boolean faceDetectionDone = false;
    int faceCount;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        matrix = new Matrix();
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, in the range -180 to 180 from
     * atan2.
     */
    private float getRotationDegrees(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    // Rejects transforms that make the bitmap too small or too large, or move all its corners to one screen edge
    private boolean isMatrixOutOfBounds() {
        boolean result = false;
        if (bitmap == null) {
            // With no bitmap every transform counts as out of bounds, so two-finger gestures leave
            // the matrix alone.
            return true;
        }
        // Values 0 to 5 are scaleX, skewX, transX, skewY, scaleY and transY. The four bitmap
        // corners are mapped by hand as x' = a*x + b*y + c and y' = d*x + e*y + f.
        float[] values = new float[9];
        workMatrix.getValues(values);

        float a = values[0];
        float b = values[1];
        float c = values[2];
        float d = values[3];
        float e = values[4];
        float f = values[5];

        float x1 = a * 0 + b * 0 + c;
        float y1 = d * 0 + e * 0 + f;

        float x2 = a * bitmap.getWidth() + b * 0 + c;
        float y2 = d * bitmap.getWidth() + e * 0 + f;

        float x3 = a * 0 + b * bitmap.getHeight() + c;
        float y3 = d * 0 + e * bitmap.getHeight() + f;

        float x4 = a * bitmap.getWidth() + b * bitmap.getHeight() + c;
        float y4 = d * bitmap.getWidth() + e * bitmap.getHeight() + f;

        // Length of the mapped top edge, which is the displayed bitmap width at any rotation. With
        // screenWidth 1080, lengths under 360 or over 3240 are rejected. So is any matrix putting
        // all four corner x values under 360, or all over 720; height is checked the same way.
        double flag = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        if (flag < screenWidth / 3 || flag > screenWidth * 3 ||
                x1 < screenWidth / 3 && x2 < screenWidth / 3 && x3 < screenWidth / 3 && x4 < screenWidth / 3 ||
                x1 > screenWidth * 2 / 3 && x2 > screenWidth * 2 / 3 && x3 > screenWidth * 2 / 3 && x4 > screenWidth * 2 / 3 ||
                y1 < screenHeight / 3 && y2 < screenHeight / 3 && y3 < screenHeight / 3 && y4 < screenHeight / 3 ||
                y1 > screenHeight * 2 / 3 && y2 > screenHeight * 2 / 3 && y3 > screenHeight * 2 / 3 && y4 > screenHeight * 2 / 3) {
            result = true;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // After detection, each frame just draws the bitmap with the current matrix.
        if (faceDetectionDone){
            if (bitmap != null){
                canvas.save();
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.restore();
            }
        }
        else {
            // Set before detection, so the invalidate() below, and frames after an exception, skip
            // this branch.
            faceDetectionDone = true;
            if (bitmap != null){
                canvas.save();
                canvas.drawBitmap(bitmap, matrix, null);
                canvas.restore();

                try {
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(3);
                    // The centring target is the screen size from ViewUtil, not this view's size.
                    int displayWidth = ViewUtil.getScreenWidth();
                    int displayHeight = ViewUtil.getScreenHeight();

                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                    // FaceDetector works only on RGB_565 bitmaps; other configs throw. The catch
                    // below absorbs that and leaves the matrix unmoved.
                    faces = new FaceDetector.Face[maxFaces];

                    faceDetector = new FaceDetector(bitmapWidth, bitmapHeight, maxFaces);
                    faceCount = faceDetector.findFaces(bitmap, faces);
                    Log.i("TouchImageView", "mNumberOfFaceDetected is " + faceCount);

                    for (int i = 0; i < faceCount; i++){
                        FaceDetector.Face face = faces[i];
                        faceMidPoint = new PointF();
                        face.getMidPoint(faceMidPoint);
                        // Only the last face sets the offset, so that face alone is moved to the
                        // screen centre.
                        if (faceCount - 1 == i){
                            centerX = displayWidth/2;
                            centerY = displayHeight/2;
                            offsetX = centerX - faceMidPoint.x;
                            offsetY = centerY - faceMidPoint.y;

                        }
                        eyesDistance = face.eyesDistance();
                        // Draws a square of side twice the eye distance around each face midpoint.
                        // It appears on this frame only, since later frames skip this branch.
                        canvas.drawRect(
                                (int) (faceMidPoint.x - eyesDistance),
                                (int) (faceMidPoint.y - eyesDistance),
                                (int) (faceMidPoint.x + eyesDistance),
                                (int) (faceMidPoint.y + eyesDistance),
                                paint
                        );
                    }

                    if (faceCount > 0){

                        matrix.postTranslate(offsetX,offsetY);
                        // eyesDistance holds the last face's value. Example: 50 px gives scale 2,
                        // applied around the screen centre so the face stays centred.
                        if (eyesDistance < 100){
                            float scale = 100/eyesDistance;
                            matrix.postScale(scale, scale, centerX, centerY);
                        }

                        invalidate();
                    }
                    else {

                        // Integer division centres the unscaled bitmap. A 1080x1920 display and a
                        // 600x800 bitmap give a shift of (240, 560).
                        matrix.postTranslate((displayWidth - bitmapWidth)/2, (displayHeight-bitmapHeight)/2);
                        invalidate();
                    }
                }
                catch (Exception e){
                    if (e != null){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:{
                touchMode = 1;

                lastX = event.getX();
                lastY = event.getY();

                // Gestures apply deltas to this snapshot instead of piling them onto the live
                // matrix on every move.
                savedMatrix.set(matrix);
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:{
                touchMode = 2;

                oldSpacing = getSpacing(event);
                oldRotation = getRotationDegrees(event);

                savedMatrix.set(matrix);
                // The pivot is fixed at touch-down, so scaling and rotation stay centred there
                // even if the fingers drift.
                computeMidPoint(midPoint, event);

                 break;
            }

            // Falls through to ACTION_UP, so lifting either finger ends the gesture. The remaining
            // finger does nothing until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:{

            }
            case MotionEvent.ACTION_UP: {
                touchMode = 0;

                break;
            }

            case  MotionEvent.ACTION_MOVE:{
                if (touchMode == 2) {

                    // Scale is the spacing ratio: fingers going from 200 to 300 px apart give 1.5.
                    // Rotation is the angle change since touch-down.
                    workMatrix.set(savedMatrix);

                    float rotation = getRotationDegrees(event) - oldRotation;
                    float spacing = getSpacing(event) / oldSpacing;
                    workMatrix.postScale(spacing, spacing, midPoint.x, midPoint.y);
                    workMatrix.postRotate(rotation, midPoint.x, midPoint.y);

                    // A rejected transform keeps the previous matrix, so the image stops at the
                    // last accepted state.
                    invalidMatrix = isMatrixOutOfBounds();
                    if (!invalidMatrix) {
                        matrix.set(workMatrix);
                        invalidate();
                    }

                } else if (touchMode == 1) {
                    // Drags skip the bounds check, so one finger can move the bitmap anywhere.
                    workMatrix.set(savedMatrix);

                    float transX = event.getX() - lastX;
                    float transY = event.getY() - lastY;
                    workMatrix.postTranslate(transX, transY);

                    matrix.set(workMatrix);
                    invalidate();

                }

                break;
            }
        }

        // Returning true for every event keeps later pointer events coming to this view.
        return true;
    }

    /**
     * Neither redraws nor resets the matrix. A new bitmap is face-detected and centred only if
     * faceDetectionDone is false at the next draw.
     */
    public void setBitmap(Bitmap bitmap){
        this.bitmap  = bitmap;
    }

    /**
     * Also resets the matrix to identity, discarding pan, zoom and rotation. Passing false makes
     * the next draw run detection and recentre.
     */
    public void setFaceDetectionDone(Boolean done){
        faceDetectionDone = done;
        matrix = new Matrix();
    }
}
