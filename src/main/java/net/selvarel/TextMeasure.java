/*
 * Measures glyph bounds under a given Paint and caches single-character width and height in shared
 * static maps, keyed by character, text size and typeface. Each cache and the text-bounds path has
 * its own reused Rect, which is touched only inside the lock on its matching object.
 */
package net.selvarel;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseArray;

public final class TextMeasure {
	private static final char[] sampleM = { 'M' };
	private static final char[] sampleDigit = { '8' };
	private static final SparseArray<Float> heightCache = new SparseArray<Float>();
	private static final Rect heightBounds = new Rect();
	private static final SparseArray<Float> widthCache = new SparseArray<Float>();
	private static final Rect widthBounds = new Rect();
	private static final Rect textBounds = new Rect();

	public static float getDigitWidth(Paint paint) {
		return getCharWidth(sampleDigit, paint);
	}

	public static float getCapitalWidth(Paint paint) {
		return getCharWidth(sampleM, paint);
	}

	public static float getCapitalHeight(Paint paint) {
		return getCharHeight(sampleM, paint);
	}

	public static float measureTextWidth(String text, Paint paint) {
		synchronized (textBounds) {
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// This is the width of the ink bounds, which can be smaller than the advance width
			// given by Paint.measureText.
			return textBounds.width();
		}
	}
	
	private static float getCharHeight(char[] ch, Paint paint) {
		int key = buildCacheKey(ch[0], paint);
		synchronized (heightCache) {
			Float value = heightCache.get(key);
			if (value != null)
				return value;

			paint.getTextBounds(ch, 0, 1, heightBounds);
			float result = heightBounds.height();
			heightCache.put(key, result);
			return result;
		}
	}

	private static float getCharWidth(char[] ch, Paint paint) {
		int key = buildCacheKey(ch[0], paint);
		synchronized (widthCache) {
			Float value = widthCache.get(key);
			if (value != null)
				return value;

			paint.getTextBounds(ch, 0, 1, widthBounds);
			float result = widthBounds.width();
			widthCache.put(key, result);
			return result;
		}
	}
	
	private static int buildCacheKey(char ch, Paint paint) {
		// The key is the truncated text size plus the character shifted left 15 bits, plus an
		// offset for three stock typefaces. For example, '8' (56) at size 24.0 in DEFAULT_BOLD
		// gives 24 + 1835008 + 4096 = 1839128. Any other typeface adds nothing.
		int result = (int) paint.getTextSize();
		Typeface font = paint.getTypeface();
		result += ch << 15;
		if (font == Typeface.DEFAULT) {
			result += 0;
		} else if (font == Typeface.DEFAULT_BOLD) {
			result += 4096;
		} else if (font == Typeface.MONOSPACE) {
			result += 8192;
		}
		return result;
	}
}
