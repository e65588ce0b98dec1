/*
 * Window delegate for API level 14 and up; it only passes its arguments to WindowDelegateImpl.
 */
package net.selvarel;

import android.content.Context;
import android.view.Window;

/** Delegate for API level 14 and later; it adds nothing to the one below it. */
class ApiLevel14Delegate extends WindowDelegateImpl {

    ApiLevel14Delegate(Context context, Window window, WindowCallbackHost callback) {
        super(context, window, callback);
    }
}
