/*
 * URL span that keeps URLSpan's link styling and click behaviour but draws its text without an
 * underline.
 */
package com.fennotix.ui.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoLineURLSpan extends URLSpan {

    public NoLineURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
