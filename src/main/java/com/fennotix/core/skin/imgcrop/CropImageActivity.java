/*
 * Loads the picture from the intent's data and shows it in a CropView with a centred frame. On ok,
 * it cuts the frame out of the loaded bitmap, optionally scales it and writes it as JPEG. The
 * frame lives in the bitmap's coordinates, and HighlightView maps it to the screen through the
 * image matrix, so save can cut straight from bitmap. A picture that can't be read ends the
 * activity at once with RESULT_CANCELED.
 */
package com.fennotix.core.skin.imgcrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

import net.selvarel.BaseActivity;
import net.selvarel.HighlightView;
import net.selvarel.IoUtils;
import net.selvarel.StatUtil;

/**
 * Crops the picture given as data for the photo skin. The frame keeps the aspectX:aspectY ratio
 * and can be moved and resized; "save" writes the cropped part, scaled to outputX x outputY when
 * "scale" is set, as JPEG to the "output" Uri and returns RESULT_OK.
 */
public class CropImageActivity extends BaseActivity {

    /**
     * Largest side allowed at load, reached by sampling in powers of two.
     */
    static final int MAX_SIDE = 2048;

    Bitmap bitmap;
    CropView cropView;

    /**
     * The image with the crop frame (HighlightView) over it; the frame is in image coordinates.
     */
    static class CropView extends ImageView {

        final HighlightView highlight = new HighlightView(this);
        RectF cropRect;
        /**
         * Hit mode from the last down; 1 means no part of the frame was hit, and it goes back to 1
         * when the touch ends.
         */
        int edge = 1;
        /**
         * Position of the previous event, so each move passes only the change since that event.
         */
        float lastX;
        float lastY;

        CropView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (cropRect != null) {
                // The image matrix changes with the view size under FIT_CENTER, so the frame's
                // screen position is recomputed after each layout.
                highlight.updateMatrix(getImageMatrix());
                highlight.updateDisplayRect();
            }
        }

        void setCrop(Bitmap bitmap, float aspect) {
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            // The frame starts at 90% of the width, with its height taken from the aspect. If that
            // is taller than 90% of the height, the height is capped and the width follows. E.g. a
            // 1000 × 800 image with aspect 2 gives 900 × 450 at (50, 175); with aspect 0.5 the
            // height of 1800 is capped to 720 and the width becomes 360.
            float cw = w * 0.9f;
            float ch = aspect > 0 ? cw / aspect : h * 0.9f;
            if (ch > h * 0.9f) {
                ch = h * 0.9f;
                cw = aspect > 0 ? ch * aspect : cw;
            }
            cropRect = new RectF((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
            // The last argument keeps the ratio while resizing only when an aspect was given.
            highlight.setup(getImageMatrix(), new Rect(0, 0, w, h), cropRect, false, aspect > 0);
            highlight.setFocused(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (cropRect != null) {
                highlight.draw(canvas);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (cropRect == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    edge = highlight.getHitMode(event.getX(), event.getY());
                    // A hit of 32 moves the frame, 1 does nothing, and any other hit resizes it.
                    highlight.setMode(edge == 32 ? HighlightView.HighlightMode.Move
                            : edge == 1 ? HighlightView.HighlightMode.None : HighlightView.HighlightMode.Grow);
                    break;
                case MotionEvent.ACTION_MOVE:
                    highlight.handleMotion(edge, event.getX() - lastX, event.getY() - lastY);
                    break;
                // Up, cancel and any other action end the drag.
                default:
                    edge = 1;
                    highlight.setMode(HighlightView.HighlightMode.None);
                    break;
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

    }

    /**
     * The picture at uri, sampled down to at most MAX_SIDE pixels a side and turned upright by its
     * EXIF orientation; null when it can't be read.
     */
    Bitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit: 5000 × 3000 needs 4, giving about 1250
            // × 750.
            while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            final Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);
            int degrees = 0;
            // The ExifInterface constructor that takes a stream exists from API 24, so older
            // devices keep the picture as stored.
            if (Build.VERSION.SDK_INT >= 24) {
                in = getContentResolver().openInputStream(uri);
                final int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                // Only the three rotations are handled; other orientation values leave the picture
                // as it is.
                degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
            if (decoded == null || degrees == 0) {
                return decoded;
            }
            final Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The rotated copy swaps the sides for 90 and 270, e.g. 1250 × 750 at 90° becomes 750
            // × 1250.
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        } catch (Exception e) {
            // Any failure while opening, decoding or reading EXIF ends in null, which onCreate
            // treats as cancelled.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    void save() {
        StatUtil.reportSkinCropImageOkClick();
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final Rect r = cropView.highlight.getCropRect();
        // Clamps the frame to the bitmap so createBitmap gets a region inside it.
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Width and height are at least 1, since createBitmap refuses a zero size.
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        final int outX = extras.getInt("outputX");
        final int outY = extras.getInt("outputY");
        // Scaled only when scale is true and both outputX and outputY are positive; otherwise the
        // crop keeps its own size.
        if (extras.getBoolean("scale") && outX > 0 && outY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
        }
        final Uri output = extras.getParcelable("output");
        // With no output Uri nothing is written, yet RESULT_OK is still returned with null data.
        if (output != null) {
            OutputStream os = null;
            try {
                os = getContentResolver().openOutputStream(output);
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } catch (Exception e) {
                // A failed open or write returns RESULT_CANCELED instead.
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                IoUtils.closeQuietly(os);
            }
        }
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }

    Button addButton(LinearLayout bar, int text, String tag, View.OnClickListener listener) {
        final Button button = new Button(this);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 gives every button an equal share of the bar.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing data Uri is treated the same as an unreadable picture.
        bitmap = getIntent().getData() != null ? loadBitmap(getIntent().getData()) : null;
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final FrameLayout root = new FrameLayout(this);
        final LinearLayout bar = new LinearLayout(this);
        cropView = new CropView(this);
        cropView.setImageBitmap(bitmap);
        final float aspectX = getIntent().getFloatExtra("aspectX", 0);
        final float aspectY = getIntent().getFloatExtra("aspectY", 0);
        // The ratio is used only when both aspectX and aspectY are positive; otherwise 0 gives a
        // free frame.
        cropView.setCrop(bitmap, aspectX > 0 && aspectY > 0 ? aspectX / aspectY : 0);
        final int barHeight = (int) (56 * getResources().getDisplayMetrics().density);
        final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom margin keeps the image clear of the 56 dp button bar.
        imageParams.bottomMargin = barHeight;
        root.addView(cropView, imageParams);
        addButton(bar, android.R.string.cancel, "cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        addButton(bar, android.R.string.ok, "save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
        setContentView(root);
    }

}
