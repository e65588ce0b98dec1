/*
 * ImageView whose touch handling can be switched off: after setCanTouch(false), onTouchEvent
 * returns false, so no touch is consumed and no click fires until setCanTouch(true).
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AdCloseView extends ImageView {
    
    private boolean touchEnabled = true;
   
    public AdCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AdCloseView(Context context) {
        super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.touchEnabled?super.onTouchEvent(event): false;
    }

    public void setCanTouch(boolean canTouch) {
        this.touchEnabled = canTouch;
    }
}
