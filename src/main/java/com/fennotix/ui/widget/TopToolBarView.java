/*
 * A FrameLayout that swallows all touch and hover input while the linked keyboard view has a
 * finger down or a popup showing; otherwise input reaches its children as usual. The lifecycle
 * callbacks only log.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fennotix.core.keyboard.MainKeyboardView;

import net.selvarel.LifecycleComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TopToolBarView extends FrameLayout implements LifecycleComponent
{
    static final Logger logger = LoggerFactory.getLogger("TopToolBarView");

    private MainKeyboardView keyboardView;

    public TopToolBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event)
    {
        // Returning true without dispatching consumes the event, so children see nothing while the
        // keyboard is busy. keyboardView is dereferenced unconditionally, so setKeyboardView must
        // be called before the first event.
        return keyboardView.isFingerDown() || keyboardView.isPopupShowing() || super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        // Same gate as for hover. Short-circuit evaluation dispatches to children only when both
        // keyboard checks are false.
        return keyboardView.isFingerDown() || keyboardView.isPopupShowing() || super.dispatchTouchEvent(motionevent);
    }

    public void setKeyboardView(MainKeyboardView view)
    {
        keyboardView = view;
    }

    @Override
    public void onComponentStart()
    {
        logger.debug("onComponentStart");
    }

    @Override
    public void onComponentStop()
    {
        logger.debug("onComponentStop");
    }

}
