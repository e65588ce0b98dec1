/*
 * Builds its children in code: a title that takes all free width and a close icon at the right
 * end. A click on the icon is passed to the listener set through setMenuListener.
 */
package com.fennotix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import emoji.input.freekeyboard.R;

/**
 * Bar shown above the keys while the clipboard panel is open: a title and a close button that
 * reports to the MenuListener.
 */
public class ClipboardToolbarView extends LinearLayout {
    public interface MenuListener {
        void onMenuClick();
    }

    private MenuListener menuListener;

    public ClipboardToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels, truncated, used as padding for both children.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(context);
        title.setText(R.string.panel_clipboard_title);
        title.setPadding(pad, 0, pad, 0);
        // Width 0 with weight 1 lets the title take the space the close icon leaves.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a listener is set, or after it is set to null, clicks do nothing.
                if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }
}
