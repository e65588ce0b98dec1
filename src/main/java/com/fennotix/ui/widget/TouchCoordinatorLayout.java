/*
 * A CoordinatorLayout that asks for the soft keyboard to be hidden whenever a nested scrolling
 * child flings or pre-scrolls, then leaves nested-scroll handling to the superclass.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import net.selvarel.SoftInputUtil;

public class TouchCoordinatorLayout extends CoordinatorLayout {

    public TouchCoordinatorLayout(Context context) {
        super(context);
    }

    public TouchCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Hides first, then returns the superclass result, so whether the fling was consumed is
        // reported unchanged.
        SoftInputUtil.hideSoftInput();
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(target, dx, dy, consumed);
        // Pre-scroll arrives for every movement step of a drag, so the hide request repeats
        // throughout the scroll.
        SoftInputUtil.hideSoftInput();
    }
}
