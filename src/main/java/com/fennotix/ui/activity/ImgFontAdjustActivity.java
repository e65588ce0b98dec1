/*
 * Builds its whole screen in code: a preview of the decoded picture with sample text on it, a row
 * of colour swatches and a save button. Each swatch click stores its colour in textColor and
 * repaints the sample. save then turns the skin created from the picture into one with that text
 * colour plus a shadow derived from it, records it as a hand-made skin and applies it. The
 * activity returns RESULT_OK only when applying succeeds. It closes at once if the picture cannot
 * be decoded or turned into a skin.
 */
package com.fennotix.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import emoji.input.freekeyboard.R;

import net.selvarel.BaseActivity;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackage;
import net.selvarel.SkinPackageHandMakeRecord;
import net.selvarel.StatUtil;

/**
 * Last step of the photo skin: shows the cropped picture ("filePath") with sample key text, lets
 * the user pick the text colour (the first choice is the one of the built-in skin closest to the
 * picture), then saves the hand-made skin and applies it.
 */
public class ImgFontAdjustActivity extends BaseActivity {

    /**
     * Fixed swatch choices offered after the first one; a colour equal to the first is skipped.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFFF4081, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0};

    Bitmap background;
    SkinPackage baseSkin;
    /**
     * The currently chosen text colour, shared by the swatches, the sample and save.
     */
    int textColor;
    TextView sample;

    static int shadowFor(int color) {
        // Perceived brightness with weights of 299, 587 and 114 per thousand, in the range 0..255.
        // White gives 255 and black gives 0. Yellow 0xFFFFEB3B gives (255*299 + 235*587 + 59*114)
        // / 1000 = 220.
        final int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        // Light text gets a half-transparent black shadow and dark text a half-transparent white
        // one; a luminance of exactly 128 counts as dark.
        return luminance > 128 ? 0x80000000 : 0x80FFFFFF;
    }

    void addSwatch(LinearLayout row, final int color) {
        final View swatch = new View(this);
        swatch.setBackgroundColor(color);
        swatch.setTag(color);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.reportSkinFontsSelect();
                textColor = color;
                sample.setTextColor(color);
            }
        });
        // 40 dp in pixels, truncated; at density 2.0 this is 80 px, with size / 8 = 10 px margins
        // on every side.
        final int size = (int) (40 * getResources().getDisplayMetrics().density);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        row.addView(swatch, params);
    }

    void save() {
        StatUtil.reportSkinBackgroundSaveClick();
        final SkinManager manager = SkinManager.getInstance();
        // The shadow is derived from the chosen colour only at save time, so textColor is the only
        // state the swatches need to update.
        final SkinPackage skin = manager.withSkinColor(baseSkin, textColor, shadowFor(textColor));
        // Passes null as the first argument. A null record or a failed apply keeps the screen open
        // with a toast, so the user can try again.
        final SkinPackageHandMakeRecord record = manager.applyHandMakeSkinRecord(null, skin);
        if (record != null && manager.applyHandMakeSkin(record)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.photo_skin_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("filePath");
        // decodeFile returns null when the file is missing or not an image, which leads to the
        // early finish below.
        background = path != null ? BitmapFactory.decodeFile(path) : null;
        baseSkin = background != null ? SkinManager.getInstance().createSkinFromBitmap(background) : null;
        if (baseSkin == null) {
            finish();
            return;
        }
        textColor = SkinManager.getInstance().findClosestSkinId(background);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout preview = new FrameLayout(this);
        final ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(background);
        preview.addView(image);
        sample = new TextView(this);
        sample.setText(R.string.photo_skin_sample);
        sample.setTextSize(28);
        sample.setTextColor(textColor);
        preview.addView(sample, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 with weight 1 gives the preview all the space left over by the swatches and the
        // button.
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        final LinearLayout swatches = new LinearLayout(this);
        swatches.setGravity(Gravity.CENTER);
        // The starting colour always comes first; the loop then skips it among COLORS, so no
        // swatch appears twice.
        addSwatch(swatches, textColor);
        for (int color : COLORS) {
            if (color != textColor) {
                addSwatch(swatches, color);
            }
        }
        root.addView(swatches);

        final Button saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setTag("save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton);
        setContentView(root);
    }

}
