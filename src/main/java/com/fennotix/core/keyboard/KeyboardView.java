/*
 * Renders a keyboard's keys into an Android view, choosing each key's background and drawing its
 * label, hint, secondary label or icon from the current skin's colors and drawables. On software
 * canvases onDraw paints into a cached offscreen bitmap and repaints only keys queued by
 * invalidateKey unless the whole board is marked dirty; hardware canvases get a full repaint on
 * every pass. Most of setKeyboardTheme's work reaches the keyboard's style, so a skin only fully
 * applies once setKeyboard has stored a keyboard; setKeyboard applies the current skin itself
 * unless the view is frozen. While attached and not frozen, a local broadcast receiver re-applies
 * the current skin and invalidates every key. Row fills and separator lines come from the row list
 * in the keyboard's layout parameters.
 */
package com.fennotix.core.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fennotix.MainApp;
import com.fennotix.core.dict.InputView;
import com.fennotix.core.dict.suggestions.MoreSuggestionsView;

import emoji.input.freekeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.selvarel.EmotionManager;
import net.keyboard.FlagIcons;
import net.selvarel.GlideManager;
import net.keyboard.Key;
import net.selvarel.KeyDrawParams;
import net.selvarel.KeyVisualAttributes;
import net.selvarel.Keyboard;
import net.keyboard.KeyboardLayoutParams;
import net.keyboard.KeyboardResources;
import net.selvarel.LanguagePackageRecord;
import net.selvarel.AndroidUtils;
import net.selvarel.ResourceManager;
import net.keyboard.RowParams;
import net.selvarel.SkinManager;
import net.selvarel.SkinPackage;
import net.selvarel.StringUtils2;
import net.selvarel.LanguageManager;
import net.selvarel.TextMeasure;
import net.selvarel.TextMeasure2;
import net.selvarel.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A view that renders a virtual {@link Keyboard}.
 */
public class KeyboardView extends View
{
	private static final Logger logger = LoggerFactory.getLogger("KeyboardView");

	/**
	 * The keyboard bitmap for faster updates. Drawn on in {@link #onDraw(Canvas)}.
	 */
	private Bitmap offscreenBitmap;

	/**
	 * Null until setKeyboard; while null, drawKeyboard returns at once and onMeasure falls back to
	 * the default View measuring.
	 */
	private Keyboard keyboard;

	/**
	 * The dirty region in the keyboard bitmap.
	 */
	private final HashSet<Key> invalidKeys = new HashSet<Key>();
	/**
	 * Scratch rectangle reused to build invalidRegion from each queued key, so no rectangle is
	 * allocated per key per draw.
	 */
	private final Rect invalidRect = new Rect();
	/**
	 * Area to repaint on this pass; on software canvases its bounding rectangle becomes the clip
	 * for erasing and redrawing.
	 */
	private final Region invalidRegion = new Region();

	/**
	 * The keyboard bitmap's canvas.
	 */
	private final Canvas bitmapCanvas = new Canvas();

	private int keyBorderWidth = 0;
	private int keyRadius = 0;
	/**
	 * Holds the skin's shift-icon color, passed as the tint when the cached icon for code -1 is
	 * built.
	 */
	private int accentColorIndex = 0;
	/**
	 * Holds the skin's enter-icon color, passed as the tint when the cached icon for code -12 is
	 * built.
	 */
	private int iconPadding = 0;

	/**
	 * Single paint passed to every drawKey call; each text step sets typeface, size, alignment and
	 * color before drawing and clears shadow and horizontal scale afterwards.
	 */
	private final Paint keyPaint = new Paint();
    /**
     * Recomputed at the start of every onDraw from the current locale; when true, drawKeyContent
     * prefixes each main label with a space.
     */
    private boolean isRtl;


    /**
     * Reused by the hint step to read the font's top metric without allocating.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	/**
	 * Padding of the default key background; drawKeyBackground enlarges each background by it and
	 * shifts it up and left so the padding falls outside the key. A skin zeroes it.
	 */
	private final Rect backgroundPadding = new Rect();
	private final Rect rowRect = new Rect();
	private final Rect gapRect = new Rect();
	/**
	 * Scratch list holding the keys of the row currently getting separator lines; cleared before
	 * and after each row.
	 */
	private final List<Key> rowKeys = new ArrayList<Key>();
	private final Paint gapPaint = new Paint();
	/**
	 * When true, vertical separators are drawn between keys in every row, not only rows whose
	 * parameters ask for a separator.
	 */
	private boolean showAllRowVerticalGap = false;

	/**
	 * Checked separately at attach and at detach, so it should not change while attached or the
	 * receiver may be registered without being unregistered; a frozen view also ignores the
	 * current skin in setKeyboard.
	 */
	public boolean frozen = false;

	/**
	 * Taken from the skin manager when the view is built and replaced by setKeyboardTheme;
	 * drawKeyboard reads its colors without a null check, so it must be set before the first draw.
	 */
	protected SkinPackage keyboardTheme = SkinManager.getInstance().getCurrentSkin();

	/**
	 * Multiplier applied to the main label's size just before drawing; each skin change resets it
	 * to 1.
	 */
	protected float textScale = 1.0f;

    private Context context;

	/**
	 * Fallback background for keys that match no special case; read from the style at construction
	 * and replaced on every skin change.
	 */
	private Drawable defaultKeyBackground;

	/**
	 * Background for keys with a functional background that match none of the specific codes
	 * checked earlier in drawKey.
	 */
	private Drawable shiftedBackground;

	private Drawable modifierBackground;

	private Drawable enterBackground;

	/**
	 * Background for every action key, checked before all other cases; assigned only by
	 * setKeyboardTheme.
	 */
	private Drawable placeholderBackground;

	private Drawable spaceBackground;

	private Drawable deleteBackground;

	private Drawable hideBackground;

	private Drawable languageBackground;

	private Drawable commaBackground;
    private Drawable actionBackground;
    /**
     * Drawn on the language key when more than two languages are available.
     */
    private static final String ellipsisText = "...";

	/**
	 * Fraction of the key width a nine-patch space icon is scaled to; zero or a negative value
	 * means the full key width.
	 */
	private final float ninePatchScale;
	/**
	 * Right-edge inset used to place the default hint label.
	 */
	private final float keyLabelPadding;
    /**
     * Inset of the secondary label from the key's right and top edges.
     */
    private final float secondaryLabelPadding;
    /**
     * Distance of a bottom hint's baseline above the key's bottom edge.
     */
    private final float bottomLabelOffset;
	/**
	 * Base drawing parameters: reset from the style and keyboard attributes in setKeyboard,
	 * recolored by each skin, and used by drawKey to derive each key's own parameters.
	 */
	protected final KeyDrawParams drawParams = new KeyDrawParams();
	private final String typefaceName;
	private final float keyHorizontalGap;
	/**
	 * Right inset used when placing the hint of a key in the isLabelAlignLeft branch.
	 */
	private final float iconRightMargin;
	/**
	 * Glow radius for label text when the skin defines no text shadow color; the style default of
	 * -1 leaves the shadow off.
	 */
	private final float shadowRadius;
	private final float verticalCorrection;
	/**
	 * Style flags passed to key.isFlagSet to decide whether a right-aligned hint keeps the main
	 * label's baseline.
	 */
	private final int labelOptionFlags;
	private final KeyVisualAttributes keyVisualAttribute;

	/**
	 * Set by each drawKey to the most common key height minus the vertical gap, the same value
	 * used as the text-size basis.
	 */
	protected int baseKeyWidth;

	/**
	 * Uses the keyboardViewStyle theme attribute as the default style.
	 */
	public KeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.keyboardViewStyle);
	}

	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		// Values are read by index into the styleable array, so each index below refers to the
		// matching position in KeyboardResources.Styleable.KeyboardView.
		TypedArray a = context.obtainStyledAttributes(attrs, KeyboardResources.Styleable.KeyboardView, defStyle, R.style.KeyboardViewDefault);
		defaultKeyBackground = a.getDrawable(0);
        // Index 0 must yield a drawable: getPadding is called on it with no null check.
        defaultKeyBackground.getPadding(backgroundPadding);
        // Get the drawables for the keyboard/keys and the text parameters
        Drawable shifted = a.getDrawable(1);
        // A style without its own shifted or space drawable reuses the default key background.
        shiftedBackground = (shifted == null) ? defaultKeyBackground : shifted;
        Drawable space = a.getDrawable(2);
        spaceBackground = (space == null) ? defaultKeyBackground : space;
		ninePatchScale = a.getFloat(3, 1.0F);
        keyLabelPadding = a.getDimension(4, 0.0F);
        secondaryLabelPadding = a.getDimension(9, 0.0F);
        bottomLabelOffset = a.getDimension(10, 0.0F);
		typefaceName = a.getString(5);
		keyHorizontalGap = a.getDimension(6, 0.0F);
		iconRightMargin = a.getDimension(7, 0.0F);
		// The -1 default keeps applyShadow from adding a glow unless the style sets a positive
		// radius.
		shadowRadius = a.getFloat(8, -1.0F);
        verticalCorrection = a.getDimension(14, 0.0F);
		// Recycled before the variable is reused for the second attribute set.
		a.recycle();

		// Key-level attributes come from a second styleable array with the same defaults.
		a = context.obtainStyledAttributes(attrs, KeyboardResources.Styleable.Keyboard_Key, defStyle, R.style.KeyboardViewDefault);
		labelOptionFlags = a.getInt(11, 0);
		keyVisualAttribute = KeyVisualAttributes.fromTypedArray(a);
		a.recycle();

		keyPaint.setAntiAlias(true);

	}

	/**
	 * Returns a new ARGB bitmap grown by the absolute offsets, with shadow drawn first at (dx, dy)
	 * and src on top at the origin; a 40x40 icon with dx = dy = 2 yields a 42x42 bitmap.
	 */
	public static Bitmap createShadowedBitmap(Bitmap src, Bitmap shadow, int dx, int dy) {

		int width = src.getWidth() + Math.abs(dx);
		int height = src.getHeight() + Math.abs(dy);

		Bitmap shadowedBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		final Canvas c = new Canvas(shadowedBmp);
		final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		c.drawBitmap(shadow, dx, dy, p);
		c.drawBitmap(src, 0, 0, p);

		return shadowedBmp;

	}

	/**
	 * Loads the resource tinted with defaultTint; when the skin sets a text shadow color, a second
	 * copy tinted with that color is placed 2 pixels right and down behind it.
	 */
	private BitmapDrawable createKeyDrawable(int resId, int defaultTint) {
		BitmapDrawable keyDrawable = ResourceManager.getInstance().loadBitmapDrawable(resId, defaultTint);
		if (keyboardTheme != null && keyboardTheme.keyboardKeyTextShadowColor != 0) {
			//prepare key drawable shadow
			BitmapDrawable shadowDrawable = ResourceManager.getInstance().loadBitmapDrawable(resId, keyboardTheme.keyboardKeyTextShadowColor);
			return new BitmapDrawable(createShadowedBitmap(keyDrawable.getBitmap(), shadowDrawable.getBitmap(), 2, 2));
		} else {
			return keyDrawable;
		}
	}

	/**
	 * Detaches the bitmap from the canvas before recycling so the canvas never holds a recycled
	 * bitmap; the next software onDraw finds null and allocates a fresh one.
	 */
	private void releaseOffscreenBuffer() {
		bitmapCanvas.setBitmap(null);
		bitmapCanvas.setMatrix(null);
		if (null != offscreenBitmap) {
			offscreenBitmap.recycle();
			offscreenBitmap = null;
		}
	}

	/**
	 * Draws the keyboard on the given canvas.
	 *
	 * @param canvas the canvas to draw the view on.
	 */
	private void drawKeyboard(Canvas canvas) {
		// Nothing can be drawn before setKeyboard; dirty and the queued keys stay as they are for
		// a later pass.
		if (null == keyboard) {
			return;
		}

		final int width = getWidth();
		final int height = getHeight();
		final Paint paint = keyPaint;

		final SkinPackage theme = keyboardTheme;
		final int defaultColor = theme.keyboardBkColor;
		final int oddRowColor = theme.keyboardBkColor;
		final int evenRowColor = theme.keyboardBkColor;
		final int verticalGapColor = theme.keyboardGapColor;
		final int verticalGap = keyboard.verticalGap;
		// A full repaint is needed when the whole board was invalidated or nothing was queued, as
		// after a plain system invalidate.
		final boolean drawAllKeys = dirty || invalidKeys.isEmpty();
		final boolean isHardware = canvas.isHardwareAccelerated();
		// Hardware canvases keep no offscreen copy, so they repaint every key on every pass.
		if ((drawAllKeys || isHardware)) {
			invalidRegion.set(0, 0, width, height);
		} else {
			invalidRegion.setEmpty();
			// Each queued visible key adds its rectangle shifted by the view padding: a 50x60 key
			// at (10, 20) with 5 pixels of left and top padding adds (15, 25)-(65, 85).
			for (Key key : invalidKeys) {
				if (keyboard.isKeyVisible(key)) {
					int x = key.getX() + getPaddingLeft();
					int y = key.getY() + getPaddingTop();
					invalidRect.set(x, y, x + key.getDrawWidth(), y + key.getKeyHeight());
					invalidRegion.union(invalidRect);
				}
			}
		}

		if (!isHardware) {
			// Only the dirty region is redrawn; the clip is undone at the end of the pass.
			canvas.save();
			// The clip is the region's bounding box, so two distant keys clip to the rectangle
			// spanning both.
			canvas.clipRect(invalidRegion.getBounds());
			// Clearing to transparent first keeps earlier pixels inside the clip from showing
			// through.
			canvas.drawColor(0xff000000, PorterDuff.Mode.CLEAR);      // erase background
			Drawable background = getBackground();                  // draw background
			if (background != null) {
				background.draw(canvas);
			}
		}

		// More-keys popups in their popup style skip the fill; every other view fills with the
		// skin's background color.
		if (!(this instanceof MoreKeysKeyboardView) || !((MoreKeysKeyboardView) this).isMoreKeysStyle()) {
			canvas.drawColor(defaultColor);
		}

        if (keyboard.modifierArgs != null && ((KeyboardLayoutParams) keyboard.modifierArgs).rows != null) {
            List<RowParams> rows = ((KeyboardLayoutParams) keyboard.modifierArgs).rows;
            // topRowY accumulates row heights; each row fill except the last stops verticalGap
            // short to leave room for the gap strip, so heights 60 and 60 with a gap of 4 give
            // fills 0-56 and 60-120.
            for (int i = 0, topRowY = 0; i < rows.size(); topRowY += rows.get(i).getHeight(), i++) {
                final RowParams kba = rows.get(i);
                boolean last = i == rows.size() - 1;

                rowRect.set(0, topRowY, width, (topRowY + kba.getHeight()) + (last ? 0 : -verticalGap));

                int rowBackgroundColor = i % 2 == 0 ? oddRowColor : evenRowColor;
                gapPaint.setColor(rowBackgroundColor);
                canvas.drawRect(rowRect, gapPaint);
            }
        }


        // Draw keys that need to be redrawn
		if (drawAllKeys || isHardware) {
			// Keys are drawn after the row fills so they sit on top, and separators after the keys
			// so they cover key edges.
			for (final Key key : keyboard.getKeys()) {
				drawKey(key, canvas, paint);
			}
		} else {
			for (final Key key : invalidKeys) {
				if (keyboard.isKeyVisible(key))
					drawKey(key, canvas, paint);
			}
		}

		// draw gap

        if (keyboard.modifierArgs != null && ((KeyboardLayoutParams) keyboard.modifierArgs).rows != null) {
            List<RowParams> rows = ((KeyboardLayoutParams) keyboard.modifierArgs).rows;
            for (int i = 0, topRowY = 0; i < rows.size(); topRowY += rows.get(i).getHeight(), i++) {
                final RowParams kba = rows.get(i);
                boolean last = i == rows.size() - 1;
                if (!last) {
                    // row bottom line
                    gapRect.set(0, topRowY + kba.getHeight() - verticalGap, width, topRowY + kba.getHeight());
                    gapPaint.setColor(verticalGapColor);
                    canvas.drawRect(gapRect, gapPaint);
                }

                rowKeys.clear();
                // Rows without a separator, when not forced by showAllRowVerticalGap, get no
                // vertical lines.
                boolean rowSeparator = kba.hasSeparator() || showAllRowVerticalGap;
                if (!rowSeparator) {
                    continue;
                }
                // Collects the row's keys by row id in keyboard order; the line logic compares
                // each key with the one before it in this list.
                for (Key key : keyboard.getKeys()) {
                    if (key.getRowId() == kba.getRowId()) {
                        rowKeys.add(key);
                    }
                }

                int leftRightGapSize = verticalGap;
                // Splits the gap width around the key boundary with the extra pixel on the left: a
                // gap of 5 gives leftGap 3 and rightGap 2.
                int leftGap = leftRightGapSize - leftRightGapSize / 2;
                int rightGap = leftRightGapSize / 2;

                for (int k = 0; k < rowKeys.size(); k++) {
                    Key prevKey = null;
                    if (k > 0) {
                        prevKey = rowKeys.get(k - 1);
                    }
                    Key key = rowKeys.get(k);
                    boolean keyLast = k == rowKeys.size() - 1;
                    // Every key but the row's last gets a line centered on its right edge.
                    if (!keyLast) {
                        //key right vertical line
                        gapRect.set(key.getX() + key.getDrawWidth() - leftGap,
                                topRowY,
                                key.getX() + key.getDrawWidth() + rightGap,
                                (topRowY + kba.getHeight()) + (last ? 0 : -verticalGap));
                        gapPaint.setColor(verticalGapColor);
                        canvas.drawRect(gapRect, gapPaint);

                    }
                    //key left vertical line
                    if (prevKey != null && Math.abs(key.getX() - (prevKey.getX() + prevKey.getDrawWidth())) > verticalGap) {
                        //the previous key does not end where this key starts
                        gapRect.set(key.getX() - leftGap,
                                topRowY,
                                key.getX() + rightGap,
                                (topRowY + kba.getHeight()) + (last ? 0 : -verticalGap));
                        gapPaint.setColor(verticalGapColor);
                        canvas.drawRect(gapRect, gapPaint);

                    }

                }
                rowKeys.clear();
            }
        }


		// Emptying the queue here lets later invalidateKey calls queue keys afresh.
		invalidKeys.clear();
		dirty = false;
		// Pairs with the save done only on software canvases.
		if (!isHardware) {
			canvas.restore();
		}
	}


	/**
	 * Translates instead of offsetting the bounds so the drawable keeps origin-based bounds, then
	 * translates back to leave the caller's canvas as it was.
	 */
	protected static void drawDrawableAt(Canvas canvas, Drawable drawable, int x, int y, int w, int h) {
		canvas.translate(x, y);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		canvas.translate(-x, -y);
	}

	/**
	 * Scales the paint's alpha by the given opacity.
	 *
	 * @param paint
	 * @param alpha opacity
	 */
	private static void applyAlpha(Paint paint, int alpha) {
		// Multiplies the current alpha by alpha/255 in integer math: paint alpha 200 with alpha
		// 128 gives 200 * 128 / 255 = 100.
		int color = paint.getColor();
		paint.setARGB((paint.getAlpha() * alpha) / 255,
				Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Draws a key.
	 *
	 * @param key    drawing key
	 * @param canvas canvas associated
	 * @param paint  paint for text and background drawing
	 */
	private void drawKey(final Key key, Canvas canvas, Paint paint) {
		// Everything after this translation draws in key-local coordinates; view padding is added
		// because key positions are relative to the keyboard.
		final int keyX = key.getDrawX() + getPaddingLeft();
		final int keyY = key.getY() + getPaddingTop();
		canvas.translate(keyX, keyY);
		// Text-size basis for this key, e.g. a most common key height of 60 with a gap of 4 gives
		// 56.
		final int variant = keyboard.mostCommonKeyHeight - keyboard.verticalGap;
		baseKeyWidth = variant;
		final KeyVisualAttributes attribute = key.getVisualAttributes();
		final KeyDrawParams params = drawParams.forKey(variant, attribute);
		// Keys always start fully opaque; applyAlpha later scales each color by this value.
		params.alpha = 255;
        Drawable keyBackground = null;
        // The first matching case wins: action keys, space-styled keys and modifiers come before
        // the code checks, so a modifier key with code 10 gets modifierBackground rather than
        // enterBackground.
        if (key instanceof Key.ActionKey) {
            keyBackground = key.resolveDrawable(placeholderBackground);
        } else if (key.hasSpaceBackground()) {
            keyBackground = key.resolveDrawable(spaceBackground);
        } else if (key.isModifierKey()) {
            keyBackground = key.resolveDrawable(modifierBackground);
        }
        else if(key.getCode() == 10){
            keyBackground = key.resolveDrawable(enterBackground);
        }
        else if(key.getCode() == -5){
            keyBackground = key.resolveDrawable(deleteBackground);
        }
        else if(key.getCode() == -3){
            keyBackground = key.resolveDrawable(hideBackground);
        }
        else if(key.getCode() == -10){
            keyBackground = key.resolveDrawable(languageBackground);
        }
        else if(key.getCode() == 44){
            keyBackground = key.resolveDrawable(commaBackground);
        }
        else if(key.getCode() == 46){
            keyBackground = key.resolveDrawable(actionBackground);
        }
        else if (key.hasFunctionalBackground()) {
            keyBackground = key.resolveDrawable(shiftedBackground);
        } else {
            keyBackground = key.resolveDrawable(defaultKeyBackground);
        }
        // The background goes down before the content so labels and icons sit on top.
        drawKeyBackground(key, canvas, keyBackground);
		drawKeyContent(key, canvas, paint, params);
		canvas.translate(-keyX, -keyY);
	}

	/**
	 * Returns true only when a new bitmap was allocated, the caller's signal to mark everything
	 * dirty and rebind the canvas; a zero width or height leaves any existing bitmap untouched and
	 * returns false.
	 */
	private boolean ensureOffscreenBitmap() {
		final int width = getWidth();
		final int height = getHeight();
		boolean isCreateNew = false;
		// Check if we have an offscreen bitmap yet (or if it's the wrong size because
		// the size of this view changed) and make one if needed.
		if (0 == width || 0 == height) {
			// Not measured yet.
		} else if (null == offscreenBitmap
				|| offscreenBitmap.getWidth() != width
				|| offscreenBitmap.getHeight() != height) {
			releaseOffscreenBuffer();
			offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			isCreateNew = true;
		}
		return isCreateNew;
	}

	/**
	 * A skin text shadow color wins with a fixed 2-pixel offset; otherwise a positive style radius
	 * gives an unoffset glow in params.shadowColor. Returns false only when the shadow is cleared.
	 */
	private boolean applyShadow(Paint paint, KeyDrawParams params) {
        boolean applyAlpha = true;
        if (keyboardTheme != null && keyboardTheme.keyboardKeyTextShadowColor != 0) {
            paint.setShadowLayer(2.0F, 2.0F, 2.0F, keyboardTheme.keyboardKeyTextShadowColor);
        } else if (shadowRadius > 0.0F) {
			paint.setShadowLayer(shadowRadius, 0.0F, 0.0F, params.shadowColor);
		} else {
			paint.clearShadowLayer();
			applyAlpha = false;
		}
		return applyAlpha;
	}

	/**
	 * Draws a square icon two thirds of the smaller key side, preferring the external image for
	 * the key's code when one is found and loads. A 90x60 key gives size min(60, 40) = 40, placed
	 * 25 pixels from the left and 10 from the top unless bottom-aligned.
	 */
	public void drawKeyIcon(Key key, Canvas canvas, int iconRes) {
        final int keyWidth = key.getKeyWidth();
        final int keyHeight = key.getKeyHeight();
        String iconUrl = EmotionManager.getInstance().getExternalEmojiUrl(key.getCode(), iconRes);
        int size = Math.min(keyWidth * 2 / 3, keyHeight * 2 / 3);
        Drawable d;
        if (StringUtils2.isNullOrEmpty(iconUrl)) {
            d = MainApp.getInstance().getResources().getDrawable(iconRes);
        } else {
            Bitmap b = GlideManager.getInstance().loadBitmapSync(MainApp.getInstance(), iconUrl, size, size);
            if (b != null) {
                d = new BitmapDrawable(b);
            } else {
                d = MainApp.getInstance().getResources().getDrawable(iconRes);
            }
        }
        int top = key.isBottomAligned() ? keyHeight - size: (keyHeight - size) / 2;
        final int iconX = (keyWidth - size) / 2;
        drawDrawableAt(canvas, d, iconX, top, size, size);
    }

	/**
	 * Draws the given code point centered on the key.
	 */
	public void drawCodePoint(Key key, Canvas canvas, int codePoint, Paint paint, KeyDrawParams params) {
        final int keyWidth = key.getKeyWidth();
        final int keyHeight = key.getKeyHeight();

        final float centerX = keyWidth * 0.5f;

        // toChars yields two chars for supplementary code points, so such characters are drawn
        // whole.
        String text = String.valueOf(Character.toChars(codePoint));
        if (text != null) {
            paint.setTypeface(key.getTypeface(params));
            if (!key.autoSize) {
                paint.setTextSize(key.getTextSize(params));
            } else {
                paint.setTextSize(TextMeasure2.fitTextSize(text, key.getDrawWidth(), key.getTextSize(params), 9f, paint));
            }

            final float capHeight = TextMeasure.getCapitalHeight(paint);
            TextMeasure.getCapitalWidth(paint);
            // Centers capital letters vertically: key height 60 and cap height 20 give a baseline
            // of 30 + 10 = 40.
            final float baseline = keyHeight / 2.0f + capHeight / 2;
            paint.setTextAlign(Paint.Align.CENTER);

            // Text wider than 90% of the key is shrunk: a 100-wide key with 120-wide text gives
            // scale 0.75, applied either as a smaller size or as a horizontal squeeze.
            if (key.shouldScaleText()) {
                final float textWidth = TextMeasure.measureTextWidth(text, paint);
                final float scaleX = Math.min(1.0f, (keyWidth * 0.9f) / textWidth);
                if (key.useSizeScaling()) {
                    paint.setTextSize(paint.getTextSize() * scaleX);
                } else {
                    paint.setTextScaleX(scaleX);
                }
            }

            if (key.hasVisibleLabel()) {
                paint.setColor(key.getTextColor(params));
                applyShadow(paint, params);
            } else {
                // Hidden labels are drawn with a fully transparent color instead of being skipped.
                paint.setColor(0);
                paint.clearShadowLayer();
            }
            // The size before textScale is saved and restored at the end so the shared paint does
            // not carry the scaled size to the next key.
            float scaleSize = paint.getTextSize();
            paint.setTextSize(scaleSize * textScale);
            applyAlpha(paint, params.alpha);
            try {
                canvas.drawText(text, 0, text.length(), centerX, baseline, paint);
            } catch (NumberFormatException e) {
                canvas.drawText(text, 0, text.length(), centerX, baseline, paint);
            }
            paint.clearShadowLayer();
            paint.setTextScaleX(1.0f);
            paint.setTextSize(scaleSize);
        }
    }

    /**
     * Handles only code -10. With exactly two languages it draws both codes split by a diagonal
     * line, the one matching the current subtype's locale in full color; otherwise it draws the
     * current locale's code and, for more than two languages, an ellipsis below and to the right.
     */
    protected void drawLanguageKey(final Key key, Canvas canvas, final Paint paint, final KeyDrawParams params) {

        if (key == null || key.getCode() != -10) {
            return;
        }

        final int keyWidth = key.getKeyWidth();
        final int keyHeight = key.getKeyHeight();

        final float centerX = keyWidth * 0.5f;
        final float centerY = keyHeight * 0.5f;

        String label = key.getLabel();

        List<LanguagePackageRecord> languages = LanguageManager.getInstance().getAvailableLanguages();
        if (languages == null) {
            return;
        }
        if (languages.size() == 2) {
            paint.setTypeface(key.getTypeface(params));
            // Size is 80% of the key's text size but at most half the key width: text size 40 on a
            // 60-wide key gives min(32, 30) = 30.
            final int fontSize = (int) Math.min(key.getTextSize(params) * 0.8, keyWidth / 2.0);
            paint.setTextSize(fontSize);

            final float capHeight = TextMeasure.getCapitalHeight(paint);
            final float capWidth = TextMeasure.getCapitalWidth(paint);
            final float baseline = centerY + capHeight / 2;
            float x = centerX;

            if (key.isLeftAligned()) {
                x = x + params.leftPaddingScale * capWidth;
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }

            if (key.shouldScaleText()) {
                final float textWidth = TextMeasure.measureTextWidth(label, paint);
                final float scaleX = Math.min(1.0f, (keyWidth * 0.9f) / textWidth);
                if (key.useSizeScaling()) {
                    paint.setTextSize(paint.getTextSize() * scaleX);
                } else {
                    paint.setTextScaleX(scaleX);
                }
            }

            if (key.hasVisibleLabel()) {
                paint.setColor(params.textColor != 0 ? params.textColor : key.getTextColor(params));
                applyShadow(paint, params);
            } else {
                paint.setColor(0);
                paint.clearShadowLayer();
            }
            applyAlpha(paint, params.alpha);

            String text1 = LanguageManager.getInstance().getLanguageCode(languages.get(0).getLang());
            String text2 = LanguageManager.getInstance().getLanguageCode(languages.get(1).getLang());
            int colorVal = paint.getColor();
            // The inactive language gets 30% of the alpha, divided first: alpha 255 gives 255 / 10
            // * 3 = 75.
            int inactiveColor = Color.argb(Color.alpha(colorVal) / 10 * 3, Color.red(colorVal), Color.green(colorVal), Color.blue(colorVal));
            if (languages.get(0).getLang().equalsIgnoreCase(LanguageManager.getInstance().getCurrentSubtype().getLocale())) {
                paint.setColor(colorVal);
                // The first code sits left of center and raised by half of centerY; the second
                // mirrors it to the right and lowered.
                canvas.drawText(text1, 0, text1.length(), x - centerX / 4, baseline - 3 * centerY / 6, paint);
            } else {
                paint.setColor(inactiveColor);
                canvas.drawText(text1, 0, text1.length(), x - centerX / 4, baseline - 3 * centerY / 6, paint);
            }

            // The divider is drawn at half alpha from lower left to upper right across the middle
            // of the key.
            paint.setColor(Color.argb(Color.alpha(colorVal) / 2, Color.red(colorVal), Color.green(colorVal), Color.blue(colorVal)));
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            canvas.drawLine(x - centerX / 2, centerY + centerY / 6, x + centerX / 2, centerY - centerY / 6, paint);

            if (languages.get(1).getLang().equalsIgnoreCase(LanguageManager.getInstance().getCurrentSubtype().getLocale())) {
                paint.setColor(colorVal);
                canvas.drawText(text2, 0, text2.length(), x + centerX / 4, baseline + 3 * centerY / 6, paint);
            } else {
                paint.setColor(inactiveColor);
                canvas.drawText(text2, 0, text2.length(), x + centerX / 4, baseline + 3 * centerY / 6, paint);
            }
            // Restores the full label color before the shared paint goes to the next key.
            paint.setColor(colorVal);
            paint.clearShadowLayer();
            paint.setTextScaleX(1.0f);

        } else {
            // With fewer or more than two languages the label is the current locale's code.
            String UpText = LanguageManager.getInstance().getLanguageCode(LanguageManager.getInstance().getCurrentSubtype().getLocale());

            paint.setTypeface(key.getTypeface(params));
            paint.setTextSize(key.getTextSize(params));

            final float capHeight = TextMeasure.getCapitalHeight(paint);
            final float capWidth = TextMeasure.getCapitalWidth(paint);
            final float baseline = centerY + capHeight / 2;
            float x = centerX;

            if (key.isLeftAligned()) {
                x = x + params.leftPaddingScale * capWidth;
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }

            if (key.shouldScaleText()) {
                final float textWidth = TextMeasure.measureTextWidth(UpText, paint);
                final float scaleX = Math.min(1.0f, (keyWidth * 0.9f) / textWidth);
                if (key.useSizeScaling()) {
                    paint.setTextSize(paint.getTextSize() * scaleX);
                } else {
                    paint.setTextScaleX(scaleX);
                }
            }

            if (key.hasVisibleLabel()) {
                paint.setColor(params.textColor != 0 ? params.textColor : key.getTextColor(params));
                applyShadow(paint, params);
            } else {
                paint.setColor(0);
                paint.clearShadowLayer();
            }
            applyAlpha(paint, params.alpha);
            canvas.drawText(UpText, 0, UpText.length(), x, baseline, paint);
            paint.clearShadowLayer();
            paint.setTextScaleX(1.0f);

            if (languages.size() > 2) {
                paint.setTypeface(Typeface.DEFAULT);
                // The ellipsis uses the default typeface at 10 units below the key's text size.
                paint.setTextSize(key.getTextSize(params)-10);
                float ell_baseline = 3 * centerY / 2 + capHeight / 4;
                float ell_x = centerX + capWidth / 3;
                paint.setTextAlign(Paint.Align.LEFT);
                if (key.hasVisibleLabel()) {
                    paint.setColor(params.textColor != 0 ? params.textColor : key.getTextColor(params));
                    applyShadow(paint, params);
                } else {
                    paint.setColor(0);
                    paint.clearShadowLayer();
                }
                applyAlpha(paint, params.alpha);
                canvas.drawText(ellipsisText, 0, ellipsisText.length(), ell_x, ell_baseline, paint);
                paint.clearShadowLayer();
                paint.setTextScaleX(1.0f);
            }
        }
    }

	/**
	 * Draws, in key-local coordinates, the main label or a flag icon for numeric labels, then the
	 * hint label, the secondary label, an icon when there is no label, and finally any corner
	 * extra. Language keys are handed off as a whole.
	 */
	protected void drawKeyContent(final Key key, Canvas canvas, final Paint paint, final KeyDrawParams params){
        if (key != null && key.getCode() == -10) {
            drawLanguageKey(key, canvas, paint, params);
            return;
        }

		final int keyWidth = key.getKeyWidth();
		final int keyHeight = key.getKeyHeight();

		float centerX = keyWidth * 0.5f;
		final float centerY = keyHeight * 0.5f;

        String label = key.getLabel();
        // The hint step starts from this baseline and overrides it only in some placements.
        float baseline = centerY;

        if (label != null) {
            // Draw key label
            if(isRtl){
                // The added space is trimmed again before the numeric flag check below.
                label = " "+label;
            }
            paint.setTypeface(key.getTypeface(params));
            if (!key.autoSize) {
                paint.setTextSize(key.getTextSize(params));
            } else {
                paint.setTextSize(TextMeasure2.fitTextSize(label, key.getDrawWidth(), key.getTextSize(params), 9f, paint));
            }

            final float capHeight = TextMeasure.getCapitalHeight(paint);
            final float capWidth = TextMeasure.getCapitalWidth(paint);
            baseline = centerY + capHeight / 2;
            if (key.isLeftAligned()) {
                // Left-aligned labels start leftPaddingScale cap widths right of center.
                centerX += params.leftPaddingScale * capWidth;
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (key.isCentered()) {
                paint.setTextAlign(Paint.Align.CENTER);
                // Centered keys put the baseline at the exact middle rather than lowering it by
                // half the cap height.
                baseline = centerY;
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }

            if (key.shouldScaleText()) {
                final float textWidth = TextMeasure.measureTextWidth(label, paint);
                final float scaleX = Math.min(1.0f, (keyWidth * 0.9f) / textWidth);
                if (key.useSizeScaling()) {
                    paint.setTextSize(paint.getTextSize() * scaleX);
                } else {
                    paint.setTextScaleX(scaleX);
                }
            }

            if (key.hasVisibleLabel()) {
                paint.setColor(key.getTextColor(params));
                // Codes 44 and 46 prefer the skin's functional text color when it is set.
                if(key.getCode() == 44 || key.getCode() == 46){
                    paint.setColor(params.textColor != 0 ? params.textColor : key.getTextColor(params));
                }
                applyShadow(paint, params);
            } else {
                paint.setColor(0);
                paint.clearShadowLayer();
            }
            float scaleSize = paint.getTextSize();
            paint.setTextSize(scaleSize * textScale);
            applyAlpha(paint, params.alpha);
            // Numeric labels may map to a flag icon
            try {
            	// Trimmed of the space added for right-to-left locales. A positive resource id
            	// replaces the text with that icon; a non-numeric label ends up in the catch and is
            	// drawn as text.
            	int flagResId = FlagIcons.getCodeFlag(Integer.valueOf(label.trim()));
            	if (flagResId > 0) {
            		drawKeyIcon(key, canvas, flagResId);
            	} else {
            		canvas.drawText(label, 0, label.length(), centerX, baseline, paint);
            	}
            } catch (NumberFormatException e) {
            	canvas.drawText(label, 0, label.length(), centerX, baseline, paint);
            }
            paint.clearShadowLayer();
            paint.setTextScaleX(1.0f);
            paint.setTextSize(scaleSize);
        }

        String hint = key.getHintLabel();
        // Hint size and color are set here, but typeface and alignment carry over from the main
        // label step until a branch below resets alignment.
        if (hint != null) {
            // Draw hint label
            paint.setTextSize(key.getHintTextSize(params));
            paint.setColor(key.getHintTextColor(params));
            applyAlpha(paint, params.alpha);

            final float capHeight = TextMeasure.getCapitalHeight(paint);
            final float capWidth = TextMeasure.getCapitalWidth(paint);
            float x;
            if (key.isLabelAlignRight()) {
                x = centerX + capWidth * params.secondaryScale;
                // The baseline is recomputed from the hint's own cap height unless the key carries
                // the style's label option flags, in which case the main label's baseline is kept.
                if (!key.isFlagSet(labelOptionFlags)) {
                    baseline = centerY + capHeight / 2;
                }
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (key.isLabelAlignLeft()) {
                x = keyWidth - iconRightMargin - capWidth / 2;
                paint.getFontMetrics(fontMetrics);
                // Using the negated font top places the tallest glyph's top at the key's top edge.
                baseline = -fontMetrics.top;
                paint.setTextAlign(Paint.Align.CENTER);
            } else {
                x = keyWidth - keyLabelPadding;
                final float width = TextMeasure.getDigitWidth(paint);
                final float textWidth = TextMeasure.measureTextWidth(hint, paint);
                // Centers the hint in a slot at least one digit wide ending keyLabelPadding from
                // the right: key width 80, padding 6 and a 12-wide slot give x = 74 - 6 = 68.
                x -= Math.max(width, textWidth) / 2;
                if (key.isHintAtBottom()) {
                    baseline = keyHeight - bottomLabelOffset;
                } else {
                    baseline = -paint.ascent();
                }
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // Every placement is shifted down by baselineScale cap heights.
            final float vShift = params.baselineScale * capHeight;
            canvas.drawText(hint, 0, hint.length(), x, baseline + vShift, paint);
        }



        String secondLabel = key.getSecondaryLabel();
        if (secondLabel != null) {
            // Draw secondary label
            paint.setTypeface(key.getTypeface(params));
            paint.setTextSize(key.getSecondaryTextSize(params));
            float capHeight = TextMeasure.getCapitalHeight(paint);

            paint.setColor(key.getHintTextColor(params));

            final float width = TextMeasure.getDigitWidth(paint);
            final float labelWidth = TextMeasure.measureTextWidth(secondLabel, paint);

            // Centered in a slot at least one digit wide, inset secondaryLabelPadding from the
            // right edge.
            float secondLabelX = keyWidth - secondaryLabelPadding - Math.max(width, labelWidth) / 2;
            // Hangs below the top edge by the font ascent plus the padding and half a cap height.
            float secondLabelY = -paint.ascent() + secondaryLabelPadding + capHeight / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            if (key.hasVisibleLabel()) {
                paint.setColor(params.hintColor != 0 ? params.hintColor : key.getTextColor(params));
                applyShadow(paint, params);
            } else {
                paint.setColor(0);
                paint.clearShadowLayer();
            }
            final float vShift = params.baselineScale * capHeight;
            applyAlpha(paint, params.alpha);
            canvas.drawText(secondLabel, 0, secondLabel.length(), secondLabelX, secondLabelY + vShift, paint);
        }

        // Draw key icon
        Drawable iconDrawable = key.getDrawable(keyboard.keyboardStyle, params.alpha);
        // Icons only stand in for missing labels; a key with both shows only its label.
        if (label == null && iconDrawable != null && keyWidth > 0) {
            int iconWidth;
            if (key.getCode() == ' ' && iconDrawable instanceof NinePatchDrawable) {
                // NinePatch space key icons are scaled to the key width
                iconWidth = ninePatchScale > 0 ? (int) (keyWidth * ninePatchScale) : keyWidth;
            } else {
                // Other icons use their intrinsic width capped at the key width, or the full key
                // width when the drawable reports none.
                iconWidth = iconDrawable.getIntrinsicWidth() > 0 ? Math.min(iconDrawable.getIntrinsicWidth(), keyWidth) : keyWidth;
            }

            // Width is capped at two thirds of the key and height scaled to keep the aspect: a
            // 48x36 icon on a 60-wide key gives drawWidth 40 and height 36 * 40 / 48 = 30.
            int drawWidth = Math.min(iconWidth, keyWidth * 2 / 3);
            int iconHeight = iconDrawable.getIntrinsicHeight() * drawWidth / iconWidth;
            int iconY = key.isBottomAligned() ? keyHeight - iconHeight: (keyHeight - iconHeight) / 2;
            // Non-centered icons sit flush against the key's right edge.
            int iconX = key.isCentered() ? (keyWidth - drawWidth) / 2 : keyWidth - drawWidth;
            // For codes -12, -1 and 10 a cached drawable keyed by resource id replaces the icon;
            // size and position were already computed from the original.
            switch (key.getCode()) {
                case -12:
                    iconDrawable = getCachedKeyDrawable(key.getIconRes(keyboard.keyboardStyle, params.alpha), iconPadding, null);
                    break;
                case -1:
                    // Codes -1 and 10 cache the key's own drawable, which must be a BitmapDrawable
                    // for the cast in getCachedKeyDrawable.
                    iconDrawable = getCachedKeyDrawable(key.getIconRes(keyboard.keyboardStyle, params.alpha), accentColorIndex, key.getDrawable(keyboard.keyboardStyle, params.alpha));
                    break;
                case 10:
                    iconDrawable = getCachedKeyDrawable(key.getIconRes(keyboard.keyboardStyle, params.alpha), iconPadding, key.getDrawable(keyboard.keyboardStyle, params.alpha));
                    break;
                default:
                    break;
            }

            drawDrawableAt(canvas, iconDrawable, iconX, iconY, drawWidth, iconHeight);
        }

        // Corner extras are drawn only when the key has a corner and a corner label.
        if (key.hasCorner() && key.getCornerLabel() != null){
            drawKeyExtra(key, canvas, paint, params);
        }
    }

	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void drawKeyExtra(Key key, Canvas canvas, Paint paint, KeyDrawParams params) {
	}

	/**
	 * Keyed by resource id alone, so the first drawable stored for an id is reused until the cache
	 * is cleared, which each non-null skin in setKeyboardTheme does.
	 */
	final Map<Integer, BitmapDrawable> drawableCache = new HashMap<Integer, BitmapDrawable>();

	/**
	 * A non-null keyBackground is cached as is instead of being built from the resource; a
	 * non-bitmap drawable fails the cast with ClassCastException.
	 */
	BitmapDrawable getCachedKeyDrawable(int resId, int defaultTint, Drawable keyBackground) {
		BitmapDrawable keyDrawable;
		if (!drawableCache.containsKey(resId)) {
			keyDrawable = (BitmapDrawable) (keyBackground == null ? createKeyDrawable(resId, defaultTint) : keyBackground);
			drawableCache.put(resId, keyDrawable);
		} else {
			keyDrawable = drawableCache.get(resId);
		}

		return keyDrawable;
	}


	/**
	 * Sizes the background to the key plus background padding and draws it shifted up and left:
	 * padding 4 on every side turns a 50x60 key into a 58x68 background drawn from (-4, -4).
	 */
	protected void drawKeyBackground(final Key key, Canvas canvas, Drawable background) {
		final int bgWidth = key.getKeyWidth() + backgroundPadding.left + backgroundPadding.right;
		final int bgHeight = key.getKeyHeight() + backgroundPadding.top + backgroundPadding.bottom;
		final int keyOffsetX = -backgroundPadding.left;
		final int keyOffsetY = -backgroundPadding.top;
		final Rect padding = background.getBounds();
		// Checking right and bottom is enough because this method sets bounds starting at 0, 0;
		// unchanged sizes skip setBounds.
		if (bgWidth != padding.right || bgHeight != padding.bottom) {
			background.setBounds(0, 0, bgWidth, bgHeight);
		}

		canvas.translate(keyOffsetX, keyOffsetY);
		background.draw(canvas);
		canvas.translate(-keyOffsetX, -keyOffsetY);

	}

	/**
	 * Applies the given skin to the keyboard style, draw parameters and key backgrounds.
	 * Does nothing if the skin is null.
	 */
	public void setKeyboardTheme(SkinPackage newTheme) {
		if (newTheme == null) {
			return;
		}
		// Any exception, such as a null keyboard, stops the remaining steps and is only printed;
		// fields assigned before it keep their new values.
		try {
			keyboardTheme = newTheme;
			// Cached icons carry this skin's tints, so they are dropped before the new skin is
			// applied.
			clearDrawableCache();

            keyboard.keyboardStyle.applyStyle(newTheme);

			if (newTheme != null) {
				drawParams.defaultColor = newTheme.keyboardKeyTextColor;
				int highlightColor = ResourceManager.extractRgb(newTheme.functionalTextColor);
				// Hint color is the functional text RGB at alpha 0x66, about 40% opacity.
				drawParams.hintColor = Color.argb(0x66, Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor));
				drawParams.altHintColor = drawParams.hintColor;
				drawParams.textColor = newTheme.functionalTextColor != 0 ? newTheme.functionalTextColor : newTheme.keyboardKeyTextColor;
			}

			// More-keys popups in popup style, other than suggestion views, use the skin's popup
			// key background or else a pressed/normal color list.
			if (this instanceof MoreKeysKeyboardView && ((MoreKeysKeyboardView) this).isMoreKeysStyle() && !(this instanceof MoreSuggestionsView)) {
				StateListDrawable stateLists = null;
				if (newTheme.keyboardMoreKeysKeyBk != null) {
					stateLists = newTheme.keyboardMoreKeysKeyBk.toStateDrawable(getContext());
				}
				if (stateLists == null) {
					stateLists = new StateListDrawable();
					Drawable pressedDrawable = new ColorDrawable(newTheme.keyboardKeyPressedColor);
					// A StateListDrawable uses the first entry whose states match, so the pressed
					// entry comes first and the empty-state entry last as the fallback.
					stateLists.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
					Drawable normalDrawable = new ColorDrawable(newTheme.keyboardMoreKeysBkColor);
					stateLists.addState(new int[]{}, normalDrawable);
				}

				defaultKeyBackground = stateLists;
                if (newTheme.keyboardPreviewTextColor == 0) {
                    drawParams.defaultColor = ResourceManager.findClosestColor(newTheme.keyboardMoreKeysBkColor, newTheme.keyboardKeyPressedColor, 100, 150, drawParams.defaultColor, Color.WHITE, Color.BLACK);
                } else {
                    drawParams.defaultColor = newTheme.keyboardPreviewTextColor;
                }
			} else {
				Drawable stateLists = null;
				if (newTheme.keyboardKeyBk != null) {
					stateLists =  newTheme.keyboardKeyBk.toStateDrawable(getContext());
				}

				defaultKeyBackground = stateLists;
			}

			// Falls back to a flat color when the skin supplies no key background.
			if (defaultKeyBackground == null) {
				defaultKeyBackground = new ColorDrawable(newTheme.keyboardKeySpaceBkColor);
			}
			Drawable funcal = null;
			if (newTheme.keyboardKeyFunctionalBk != null){
				funcal =  newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
			}
			// The functional background has no further fallback than the flat color.
			shiftedBackground = funcal == null ? new ColorDrawable(newTheme.keyboardKeySpaceBkColor) : funcal;
			// Each special background below tries its own skin entry, then the functional entry,
			// then a flat color built from the space key color.
			Drawable shift = null;
			if (newTheme.keyboardKeyShiftBk != null){
				shift = newTheme.keyboardKeyShiftBk.toStateDrawable(getContext());
			}
			if (shift == null && newTheme.keyboardKeyFunctionalBk != null){
				shift = newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
			}
			modifierBackground = shift == null ? new ColorDrawable(newTheme.keyboardKeySpaceBkColor) : shift;

			StateListDrawable enter = null;
			if (newTheme.keyboardKeyEnterBk != null){
				enter = newTheme.keyboardKeyEnterBk.toStateDrawable(getContext());
			}
			if (enter == null && newTheme.keyboardKeyFunctionalBk != null){
				enter = newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
			}
            // Unlike the others, a missing enter background falls back to a two-color state
            // drawable rather than a plain color.
            enterBackground = enter == null ? ViewUtil.createColorStateDrawable(newTheme.keyboardKeySpaceBkColor, newTheme.keyboardMoreKeysBkColor) : enter;

			// Action keys always get the gap color as background.
			placeholderBackground = new ColorDrawable(newTheme.keyboardGapColor);
			Drawable space = null;
			if (newTheme.keyboardKeySpaceBk != null){
				space = newTheme.keyboardKeySpaceBk.toStateDrawable(getContext());
			}
			if (space == null && newTheme.keyboardKeyFunctionalBk != null){
				space = newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
			}
			spaceBackground = space == null ? new ColorDrawable(newTheme.keyboardKeySpaceBkColor) : space;


			Drawable del = null;
			if (newTheme.keyboardKeyDeleteBk != null){
				del = newTheme.keyboardKeyDeleteBk.toStateDrawable(getContext());
			}
			if (del == null && newTheme.keyboardKeyFunctionalBk != null){
				del = newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
			}
			deleteBackground = del == null ? new ColorDrawable(newTheme.keyboardKeySpaceBkColor) : del;

			Drawable hide = null;
			if (newTheme.keyboardMoreBk!= null){
				hide = newTheme.keyboardMoreBk.toStateDrawable(getContext());
			}
			if (hide == null && newTheme.keyboardKeyFunctionalBk != null){
				hide = newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
			}
			hideBackground = hide == null ? new ColorDrawable(newTheme.keyboardKeySpaceBkColor) : hide;

			Drawable lang = null;
			if (newTheme.keyboardLanswitchBk!= null){
				lang = newTheme.keyboardLanswitchBk.toStateDrawable(getContext());
			}
			if (lang == null && newTheme.keyboardKeyFunctionalBk != null){
				lang = newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
			}
			languageBackground = lang == null ? new ColorDrawable(newTheme.keyboardKeySpaceBkColor) : lang;

			Drawable comma = null;
			if (newTheme.keyboardCommaBk != null){
				comma = newTheme.keyboardCommaBk.toStateDrawable(getContext());
			}
			if (comma == null && newTheme.keyboardKeyFunctionalBk != null){
				comma = newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
			}
			commaBackground = comma == null ? new ColorDrawable(newTheme.keyboardKeySpaceBkColor) : comma;
            Drawable action = null;
            if (newTheme.keyboardPeriodBk != null){
                action = newTheme.keyboardPeriodBk.toStateDrawable(getContext());
            }
            if (action == null && newTheme.keyboardKeyFunctionalBk != null){
                action = newTheme.keyboardKeyFunctionalBk.toStateDrawable(getContext());
            }
            actionBackground = action == null ? new ColorDrawable(newTheme.keyboardKeySpaceBkColor) : action;

            // Zeroed so key backgrounds are drawn exactly at key size under a skin.
            backgroundPadding.set(0, 0, 0, 0);
			// Skin packages carry no key border or corner radius.
			keyBorderWidth = 0;
			keyRadius = 0;
			// These colors become tints for cached icons in drawKeyContent.
			accentColorIndex = newTheme.keyboardKeyShiftIconColor;
			iconPadding = newTheme.keyboardKeyEnterIconColor;

			// Updates the shared background image of the enclosing input view, if any, with the
			// skin's bitmap or else its background color.
			InputView inputView = ViewUtil.findAncestorOfType(this, InputView.class);
			if (inputView != null) {
				ImageView imageView = (ImageView) inputView.findViewById(R.id.keyboard_background);
				if (imageView != null) {
					if (newTheme.keyboardBkImageBitmap != null) {
						imageView.setImageBitmap(newTheme.keyboardBkImageBitmap);
					} else {
						imageView.setImageDrawable(new ColorDrawable(newTheme.keyboardBkColor));
					}
				}
			}

			if (newTheme != null && newTheme.keyboardKeyBk != null) {
			}

			// Each skin starts with unscaled label text.
			textScale = 1.0f;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run whenever tints change, since cached entries never expire on their own.
	 */
	void clearDrawableCache() {
		drawableCache.clear();
	}

	public boolean isFrozen() {
		return frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/**
	 * Frees the offscreen bitmap; a later software draw allocates a new one.
	 */
	public void releaseBuffers() {
		releaseOffscreenBuffer();
	}

	public KeyVisualAttributes getKeyVisualAttribute() {
		return keyVisualAttribute;
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}

	protected float getVerticalCorrection() {
		return verticalCorrection;
	}

	/**
	 * Returns a new paint so callers can change it freely; a null key gets the base typeface and
	 * size with the paint's default color.
	 */
	public Paint createKeyPaint(Key key) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if (key == null) {
			paint.setTypeface(drawParams.typeface);
			paint.setTextSize(drawParams.textSize);
		} else {
			paint.setColor(key.getTextColor(drawParams));
			paint.setTypeface(key.getTypeface(drawParams));
			paint.setTextSize(key.getTextSize(drawParams));
		}

		return paint;
	}

	public void invalidateKey(Key key) {
		// Skipped while a full redraw is pending, since that pass draws every key anyway.
		if (dirty || key == null) {
			return;
		}

		invalidKeys.add(key);
		// We later redraw only needed keys so we must invalidate those the user may see.
		final int x = key.getX() + getPaddingLeft();
		final int y = key.getY() + getPaddingTop();
		invalidate(x, y, x + key.getDrawWidth(), y + key.getKeyHeight());
	}

	/**
	 * True when the next draw must repaint everything; set by invalidateAllKeys and by a newly
	 * allocated bitmap, cleared at the end of drawKeyboard.
	 */
	private boolean dirty;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listens for the skin manager's skin-change action so a new skin repaints this view.
		if (!isFrozen()) {
			AndroidUtils.registerLocalReceiverSafely(getContext(), refreshReceiver, SkinManager.addSkinChangedAction((IntentFilter) null));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!isFrozen()) {
			AndroidUtils.unregisterLocalReceiverSafely(getContext(), refreshReceiver);
		}
		// The bitmap is freed on detach; the first software draw after reattaching allocates a new
		// one.
		releaseOffscreenBuffer();
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		String currentLocale = LanguageManager.getCurrentLocale();
        isRtl = "fa".equalsIgnoreCase(currentLocale) || "ur".equalsIgnoreCase(currentLocale);
		if (canvas.isHardwareAccelerated()) {
			drawKeyboard(canvas);
		} else {
			// The software path redraws into the bitmap only when something changed or no bitmap
			// exists; otherwise the cached bitmap is copied unchanged.
			if (dirty || !invalidKeys.isEmpty() || null == offscreenBitmap) {
				if (ensureOffscreenBitmap()) {
					// A new bitmap starts blank, so everything must be drawn and the canvas
					// pointed at it.
					dirty = true;
					bitmapCanvas.setBitmap(offscreenBitmap);
				}
				drawKeyboard(bitmapCanvas);
			}
			canvas.drawBitmap(offscreenBitmap, 0, 0, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (null == keyboard) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
            // Measures to the keyboard's occupied size plus padding, without consulting the
            // measure specs.
            int width = keyboard.occupiedWidth + getPaddingLeft() + getPaddingRight();
            int height = keyboard.height + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(width, height);
		}
	}

	/**
	 * Invalidates all the keys.
	 */
	public void invalidateAllKeys() {
		// Queued keys are dropped because the full redraw covers them.
		invalidKeys.clear();
		dirty = true;
		invalidate();
	}

	/**
	 * Switches this view to a hardware layer when enabled; does nothing otherwise.
	 *
	 * @param enabled True to enable hardware acceleration
	 */
	public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
		// Passing false leaves any earlier layer type unchanged.
		if (enabled) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * Initialize the view from a keyboard and invalidates all keys.
	 *
	 * @param keyboard the keyboard layout to use.
	 */
	public void setKeyboard(Keyboard keyboard) {
		this.keyboard = keyboard;
		// Draw parameters are reset from the view's style attributes and then from the keyboard's
		// attributes, using this key-height basis.
		final int variant = keyboard.mostCommonKeyHeight - keyboard.verticalGap;
		drawParams.reset(variant, keyVisualAttribute);
		drawParams.reset(variant, keyboard.attributes);
		if (!isFrozen()) {
			setKeyboardTheme(SkinManager.getInstance().getCurrentSkin());
		}

		// A new keyboard needs a full repaint, and a new layout because onMeasure depends on its
		// size.
		invalidateAllKeys();
		requestLayout();
	}

	/**
	 * On a skin-change broadcast, re-applies the current skin and forces a full repaint.
	 */
	final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setKeyboardTheme(SkinManager.getInstance().getCurrentSkin());
			invalidateAllKeys();
		}
	};

	/**
	 * Takes effect on the next draw; callers must invalidate to see it.
	 */
	public void setShowAllRowVerticalGap(boolean showAllRowVerticalGap) {
		this.showAllRowVerticalGap = showAllRowVerticalGap;
	}
}
