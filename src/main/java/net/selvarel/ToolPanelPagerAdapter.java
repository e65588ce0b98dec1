/*
 * Pager adapter with a single page that hosts a panel switcher instead of emoji grids.
 * instantiateItem inflates the page layout, adds it, and builds a PanelSwitcher wired to the
 * LatinIME and KeyboardSwitcher singletons, then shows CustomEmotionKeyboardFragment in it.
 * PanelSwitcher drives a fragment class by hand: it creates the instance, binds it, calls
 * onCreateView and adds the returned view, and tears the previous panel down with onDestroyView.
 */
package net.selvarel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennotix.core.dict.LatinIME;
import com.fennotix.ui.widget.MenuToolBarView;

import emoji.input.freekeyboard.R;

import java.util.List;

public class ToolPanelPagerAdapter extends EmotionBasePagerAdapter {

    private ViewGroup container;
    private PanelSwitcher switcher;

    public ToolPanelPagerAdapter(Context ctx, List<EmojiCategory> emotions, EmotionClickListener listener,
                                 int emotionHeightDpi, int iconRowCount, int iconColumnCount) {

        super(ctx, emotions, listener, emotionHeightDpi, iconRowCount, iconColumnCount);

    }


    @Override
    public int getCount() {
        // The count is fixed at one, whatever categories are passed to the constructor.
        return 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The field holds the inflated page, while the parameter of the same name is the pager;
        // below, this.container and container refer to different views.
        this.container = (ViewGroup) inflater.inflate(R.layout.en, container, false);
        container.addView(this.container);
        // The switcher takes its context from the pager, while the LatinIME instance serves as
        // both the ime and the settings callback.
        switcher = new PanelSwitcher(container.getContext(), this.container,
                LatinIME.getInstance(), LatinIME.getInstance(),
                KeyboardSwitcher.getInstance(), KeyboardSwitcher.getInstance().getMenuToolbar());

        switcher.showPanel(CustomEmotionKeyboardFragment.class);

        return this.container;
    }

    public static class PanelSwitcher {

        final Context context;
        final KeyboardSwitcher config;
        final LatinIME ime;
        final ViewGroup container;
        final KeyboardSettings callback;
        CustomEmotionKeyboardFragment currentPanel;
        final MenuToolBarView toolBar;

        public PanelSwitcher(Context context, ViewGroup container, LatinIME ime,
                             KeyboardSettings callback, KeyboardSwitcher config, MenuToolBarView toolBar) {
            this.context = context;
            this.container = container;
            this.ime = ime;
            this.callback = callback;
            this.config = config;
            this.toolBar = toolBar;
        }

        void showPanel(Class<? extends CustomEmotionKeyboardFragment> clz) {
            // Asking for the panel already shown does nothing, so repeated calls do not rebuild
            // it.
            if (this.currentPanel != null && this.currentPanel.getClass() == clz) {
                return;
            }
            // Old views are removed and the old panel destroyed before the new one is created, so
            // at most one panel is attached at a time.
            this.container.removeAllViews();
            if (this.currentPanel != null) {
                this.currentPanel.onDestroyView();
                this.currentPanel = null;
            }
            // If creating the panel or its view throws, the exception is logged and the container
            // stays empty with no current panel.
            try {
                CustomEmotionKeyboardFragment panel = clz.newInstance();
                panel.bind(this.ime, this.ime, this.ime, this.config, this.toolBar);
                Bundle state = new Bundle();
                // The view is inflated with the LatinIME instance as context and given a new empty
                // Bundle.
                View view = panel.onCreateView(LayoutInflater.from(this.ime), this.container, (Bundle) state);
                // A null view leaves currentPanel unset, so the next showPanel call for the same
                // class tries again.
                if (view != null) {
                    this.container.addView(view);
                    this.currentPanel = panel;
                    AppLog.LOGGER.info("replace: " + clz.getSimpleName());
                }
            } catch (Exception e) {
                AppLog.LOGGER.warn("replace: ", e);
            }
        }

    }
}
