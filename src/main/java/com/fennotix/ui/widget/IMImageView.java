/*
 * An ImageView whose touch and hover dispatch can be switched off. While swallowTouchEvent is set,
 * both dispatch methods return false without passing the event on, so the view neither handles nor
 * consumes it.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class IMImageView extends ImageView {

    private boolean swallowTouchEvent = false;

    public IMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        return swallowTouchEvent ? false : super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return swallowTouchEvent ? false : super.dispatchTouchEvent(event);
    }

    public void setSwallowTouchEnvent(boolean swallowTouchEvent) {
        this.swallowTouchEvent = swallowTouchEvent;
    }
}
