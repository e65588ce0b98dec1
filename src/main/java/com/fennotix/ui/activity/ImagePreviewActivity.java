/*
 * Displays one image, named by the "image_path" intent extra, scaled to the screen and rotated
 * where needed. A touch or a back press closes it.
 */
package com.fennotix.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import emoji.input.freekeyboard.R;

import net.selvarel.BaseActivity;
import net.selvarel.ImageUtil;
import net.selvarel.IntentUtil;
import net.selvarel.ViewUtil;
import net.selvarel.PathUtils;

public class ImagePreviewActivity extends BaseActivity {
    private ImageView imageView;
    private String imagePath;

    /**
     * Resolves the real file path, decodes a thumbnail bounded by the screen width and height,
     * then applies rotateIfNeeded to that same path. Any Throwable, including OutOfMemoryError, is
     * caught and printed, and the view is left empty.
     */
    private void loadImage() {
        try {
            Bitmap bitmap;
            String path = PathUtils.getRealPath(imagePath);
            bitmap = ImageUtil.createThumbnail(path, ViewUtil.getScreenWidth(this),
                    ViewUtil.getScreenHeight(this));
            bitmap = ImageUtil.rotateIfNeeded(bitmap, path);
            imageView.setImageBitmap(bitmap);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onVisibilityChanged(false);
        setContentView(R.layout.bd);

        imageView = findViewById(R.id.pa);

        Intent intent = getIntent();
        if (intent != null) {
            imagePath = IntentUtil.getStringExtraSafe(intent, "image_path");
        }
        // A missing intent or an empty path closes the activity at once, before any decoding.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
        } else {
            loadImage();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        finish();
        return super.onTouchEvent(ev);
    }
}
