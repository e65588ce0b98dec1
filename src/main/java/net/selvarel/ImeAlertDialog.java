/*
 * Wraps one AlertDialog created at construction; the text setters change that dialog directly,
 * while the button listeners are only stored. show() first gives a dialog opened outside an
 * activity the keyboard window's token, then shows it, then installs the stored View listeners on
 * the real buttons. A button listener set after show() is stored but is not installed until show()
 * runs again.
 */
package net.selvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.fennotix.core.dict.LatinIME;

/**
 * A title / message / two-button alert usable from an activity and from the keyboard panels. The
 * buttons call the given listeners and do not close the dialog by themselves (the listeners call
 * dismiss). Shown from a non-activity context, it is attached to the keyboard's window.
 */
public class ImeAlertDialog {
    private final Context context;
    private final AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ImeAlertDialog(Context context) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(context).create();
    }

    public void setTitle(CharSequence title) {
        dialog.setTitle(title);
    }

    public void setTitleResource(int resId) {
        dialog.setTitle(resId);
    }

    public void setMessage(CharSequence message) {
        dialog.setMessage(message);
    }

    public void setMessageResource(int resId) {
        dialog.setMessage(context.getText(resId));
    }

    public void setPositiveButtonWithText(CharSequence text, View.OnClickListener listener) {
        // A null dialog listener still makes the dialog create the button with this text; the
        // handler that actually runs is positiveListener, installed in show().
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        positiveListener = listener;
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        setPositiveButtonWithText(context.getText(textRes), listener);
    }

    public void setNegativeButtonWithText(CharSequence text, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        negativeListener = listener;
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        setNegativeButtonWithText(context.getText(textRes), listener);
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        // A dialog from a service or application context has no window token of its own; borrowing
        // the keyboard's decor view token and the attached-dialog type lets it appear over the
        // keyboard. If the keyboard has no window, the dialog is shown unchanged.
        if (!(context instanceof Activity)) {
            Dialog imeWindow = LatinIME.getInstance() != null ? LatinIME.getInstance().getWindow() : null;
            if (imeWindow != null && imeWindow.getWindow() != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.token = imeWindow.getWindow().getDecorView().getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                dialog.getWindow().setAttributes(lp);
            }
        }
        dialog.show();
        // Set after show, when the buttons exist; this also stops the default close-on-click.
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        if (negativeListener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
    }

    /**
     * Guarded so that a listener calling dismiss after the dialog is already gone has no effect.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
