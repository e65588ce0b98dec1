/*
 * WindowDelegate subclass that passes its constructor arguments to the superclass and returns null
 * from createView for every tag name.
 */
package net.selvarel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

class WindowDelegateImpl extends WindowDelegate {

    WindowDelegateImpl(Context context, Window window, WindowCallbackHost callback) {
        super(context, window, callback);
    }

    @Override
    View createView(View parent, final String name, Context context,
                              AttributeSet attrs) {

        return null;

    }
}
