/*
 * Keeps the constructor's context because setDividerResource needs it later to load drawables; the
 * loaded drawable replaces the one the support class draws between items.
 */
package net.selvarel;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * The support library's divider, plus setting the divider from a drawable resource.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    private final Context context;

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        this.context = context;
    }

    public void setDividerResource(int resId) {
        setDrawable(ContextCompat.getDrawable(context, resId));
    }
}
