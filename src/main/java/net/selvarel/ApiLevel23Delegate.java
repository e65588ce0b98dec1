/*
 * Window delegate for API level 23 and up; it only passes its arguments to ApiLevel14Delegate.
 */
package net.selvarel;

import android.content.Context;
import android.view.Window;

/** Delegate for API level 23 and later; it adds nothing to the one below it. */
class ApiLevel23Delegate extends ApiLevel14Delegate {

    ApiLevel23Delegate(Context context, Window window, WindowCallbackHost callback) {
        super(context, window, callback);
    }
}
