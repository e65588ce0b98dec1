/*
 * Window delegate for API level 24 and up; it only passes its arguments to ApiLevel23Delegate.
 */
package net.selvarel;

import android.content.Context;
import android.view.Window;

/** Delegate for API level 24 and later; it adds nothing to the one below it. */
class ApiLevel24Delegate extends ApiLevel23Delegate {

    ApiLevel24Delegate(Context context, Window window, WindowCallbackHost callback) {
        super(context, window, callback);
    }
}
