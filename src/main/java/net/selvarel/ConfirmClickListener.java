/*
 * Subclasses implement onConfirmed and may override onBeforeClick, which is empty here. Because
 * onBeforeClick runs before the network check, it sees every click, including clicks that end in
 * the no-network toast.
 */
package net.selvarel;

import android.content.Context;
import android.view.View;

import emoji.input.freekeyboard.R;

/**
 * Click listener of the download buttons: onBeforeClick always runs (for statistics), and the
 * download itself (onConfirmed) only when there is a network; otherwise the user is told there is
 * none.
 */
public abstract class ConfirmClickListener implements View.OnClickListener {
    /**
     * Used both for the network check and for showing the toast.
     */
    protected final Context context;

    public ConfirmClickListener(Context context) {
        this.context = context;
    }

    public abstract void onConfirmed(View v);

    public void onBeforeClick(View v) {
    }

    @Override
    public void onClick(View v) {
        onBeforeClick(v);
        if (NetworkUtil.isNetworkConnected(context)) {
            onConfirmed(v);
        } else {
            ErrorReporter.showToast(context, R.string.ly);
        }
    }
}
