/*
 * Draws a row of filled dots, one per page, centred both ways in the view, with the dot at the
 * current page index in the active colour and the rest in the inactive colour. setCategoryPageId
 * stores the page count and index, works out the total width of the row and asks for a redraw.
 * onDraw then uses that cached width to find where the row starts.
 */
package com.fennotix.core.keyboard.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.selvarel.ViewUtil;

public final class ExpCategoryPageIndicatorView extends View {

	private final Paint inactivePaint = new Paint();
	private final Paint activePaint = new Paint();

	private int pageCount = 0;
	private int currentPage = 0;

	private int contentWidth = 0;

	private int activeColor = Color.argb(0xFF, 0x6d, 0xa7, 0xe7);
	private int inactiveColor = Color.argb(0xFF, 0x82, 0x83, 0x85);

	/**
	 * Field initialisers run after the super constructor returns, so getContext() is already set
	 * when these dp values are turned into pixels.
	 */
	private int dotRadius = ViewUtil.dpToPx(getContext(), 2.0f);
	private int dotSpacing = ViewUtil.dpToPx(getContext(), 4.0f);

	public ExpCategoryPageIndicatorView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpCategoryPageIndicatorView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		inactivePaint.setAntiAlias(true);
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(inactiveColor);

		activePaint.setAntiAlias(true);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(activeColor);

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// With zero or one page no dots are drawn and the view is filled with a fully transparent
		// colour.
		if (pageCount <= 1) {
			canvas.drawColor(0x00000000);
		} else {
			final float heightDiv2 = getHeight() / 2.0f;
			// Left edge of the row. For example, with a radius of 4px, spacing of 8px, 3 pages and
			// a width of 100: contentWidth is 40, X_1 starts at 30, and the dot centres fall at
			// 34, 50 and 66.
			int X_1 = ((int) (getWidth() - (float) contentWidth)) >> 1;
			for (int i = 0; i < pageCount; i++) {
				if (i != currentPage) {
					canvas.drawCircle(X_1 + dotRadius, heightDiv2, dotRadius, inactivePaint);
				} else {
					canvas.drawCircle(X_1 + dotRadius, heightDiv2, dotRadius, activePaint);
				}
				X_1 += (dotRadius << 1) + dotSpacing;
			}
		}
	}

	public void setCategoryPageId(final int count, final int id) {
		pageCount = count;
		currentPage = id;

		// Sums every dot diameter plus the gaps between them. The count is stored as given, so a
		// count of 1 or less only reaches the early branch in onDraw.
		contentWidth = pageCount * (dotRadius << 1) + (pageCount - 1) * dotSpacing;

		invalidate();
	}

}
