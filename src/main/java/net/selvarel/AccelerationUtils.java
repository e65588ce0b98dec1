/*
 * Sets the hardware-acceleration window flag on an input method's own window. It reports false
 * when the context is not an input method or the window is missing.
 */
package net.selvarel;

import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.Window;
import android.view.WindowManager;

/** Hardware accelerated drawing for the keyboard window. */
public final class AccelerationUtils {
    /** Turns hardware acceleration on for the window of an input method; true if it could. */
    public static boolean enableHardwareAcceleration(Context context) {
        // Only an InputMethodService owns a window that can be changed here.
        if (!(context instanceof InputMethodService)) {
            return false;
        }
        Dialog dialog = ((InputMethodService) context).getWindow();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return false;
        }
        // The flag is given as both value and mask, so only this bit is set and the other flags
        // stay unchanged.
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        return true;
    }
}
