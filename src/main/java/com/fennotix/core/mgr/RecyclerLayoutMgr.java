/*
 * A LinearLayoutManager that sizes the RecyclerView to its content. It measures every adapter
 * item, adds up their sizes along the scroll direction and takes the cross-axis size from the
 * first item. An EXACTLY spec from the parent overrides the computed size on that axis. Each item
 * view is only borrowed from the recycler for measuring and is then handed back.
 */
package com.fennotix.core.mgr;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerLayoutMgr extends LinearLayoutManager {

	/**
	 * Scratch array reused by every measureChild call: index 0 holds the width and index 1 the
	 * height, both including margins.
	 */
	private int[] childSize = new int[2];

    /**
     <p>Creates a vertical LinearLayoutManager</p>
     */
    public RecyclerLayoutMgr(Context context) {
        super(context, VERTICAL, false);
    }

    public RecyclerLayoutMgr(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

	/**
	 * Measures the child at the given position and stores its size including margins.
	 */
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
		View child = recycler.getViewForPosition(position);
        if (child != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each child spec is derived from the given spec with this manager's padding removed,
            // combined with the child's own layout width or height.
            child.measure(ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width),
					ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height));
			dimensions[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
			dimensions[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;

			// This isn't the resting place for this item: it's just measuring it.
			recycler.recycleView(child);
		}
	}

    @Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);
		int width = 0;
		int height = 0;
		// Every adapter item is measured on each pass, so the cost grows with the item count. With
		// no items, the size stays 0 by 0 unless a mode is EXACTLY.
		for (int i = 0; i < getItemCount(); i++) {
			int wSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
			int hSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
			// If the recycler gives no view, childSize keeps the previous item's values and they
			// are added again.
			measureChild(recycler, i, wSpec, hSpec, childSize);

			// Horizontal example: items 40, 60 and 50 wide and 30, 20 and 25 tall give a width of
			// 150 and a height of 30, taken from the first item only.
			if (getOrientation() == HORIZONTAL) {
				width = width + childSize[0];
				if (i == 0) height = childSize[1];
			} else {
				height = height + childSize[1];
				if (i == 0) width = childSize[0];
			}
		}
		switch (widthMode) {
			case View.MeasureSpec.EXACTLY:
				width = widthSize;
				break;
			// AT_MOST does not clamp to the given size; the summed value is used as is.
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
				break;
		}
		switch (heightMode) {
			case View.MeasureSpec.EXACTLY:
				height = heightSize;
				break;
			case View.MeasureSpec.AT_MOST:
			case View.MeasureSpec.UNSPECIFIED:
				break;
		}
		setMeasuredDimension(width, height);
    }
}
