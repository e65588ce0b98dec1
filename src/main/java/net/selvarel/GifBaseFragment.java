/*
 * Base for GIF panel fragments: init hands the keyboard objects to bind and keeps the listener
 * that subclasses notify of selections and closing.
 */
package net.selvarel;

import android.content.Context;

import com.fennotix.core.dict.LatinIME;
import com.fennotix.ui.widget.MenuToolBarView;

public abstract class GifBaseFragment extends BaseSkinFragment {
    GifSelectionListener listener;

    public void init(Context context, LatinIME latinIME, KeyboardSettings inputType, KeyboardSwitcher switcher, MenuToolBarView menuToolBarView, GifSelectionListener listener) {
        super.bind(context,latinIME,inputType,switcher,menuToolBarView);
        this.listener = listener;
    }
}
