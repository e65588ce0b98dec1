/*
 * Hosts the GIF keyboard area and swaps its content between GifViewFragment and the GifSearchState
 * fragment through a FragmentSwitcher. The pending query held in GifSearchState is the shared
 * state: onCreateView opens search when it is non-empty, onGifSelected stores a keyword before
 * switching to search, and onClose clears it before switching back. This fragment is itself the
 * GifSelectionListener handed to each child it creates.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GifViewKeyboardFragment extends GifBaseFragment implements GifSelectionListener {
    static final Logger logger = LoggerFactory.getLogger("GifViewKeyboardFragment");

    FragmentSwitcher switcher;
    ViewGroup contentView;

    @Override
    public void onClose() {
        GifSearchState.setPendingQuery(null);
        switcher.switchTo(GifViewFragment.class, this);
    }

    @Override
    public void onGifSelected(String keyword) {
        GifSearchState.setPendingQuery(keyword);
        switcher.switchTo(GifSearchState.class, this);
    }


    @Override
    protected void onThemeChanged(SkinPackage skin) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.en, container, false);

        // The LatinIME instance is passed both as the IME and as the KeyboardSettings.
        switcher = new FragmentSwitcher(container.getContext(), contentView,
                LatinIME.getInstance(), LatinIME.getInstance(),
                KeyboardSwitcher.getInstance(), KeyboardSwitcher.getInstance().getMenuToolbar());

        //default show gif view
        if (StringUtils2.isEmpty(GifSearchState.getPendingQuery())) {
            switcher.switchTo(GifViewFragment.class, this);
        } else {
            switcher.switchTo(GifSearchState.class, this);
        }
        return contentView;
    }

    /**
     * Keeps at most one live GifBaseFragment and mounts its view into container.
     */
    public static class FragmentSwitcher {
        final LatinIME ime;
        final KeyboardSettings settings;
        final KeyboardSwitcher keyboardController;
        final MenuToolBarView toolBar;
        final ViewGroup container;
        final Context context;
        GifBaseFragment currentFragment;

        public FragmentSwitcher(Context context, ViewGroup container,
                                LatinIME ime, KeyboardSettings settings,
                                KeyboardSwitcher keyboardController,
                                MenuToolBarView toolBar) {
            this.context = context;
            this.container = container;
            this.ime = ime;
            this.settings = settings;
            this.keyboardController = keyboardController;
            this.toolBar = toolBar;
        }

        void switchTo(final Class<? extends GifBaseFragment> fragmentClass, GifSelectionListener listener) {
            // Asking for the class already shown does nothing, so repeated requests don't rebuild
            // the view.
            if (currentFragment != null &&
                    currentFragment.getClass() == fragmentClass) {
                return;
            }
            container.removeAllViews();

            if (currentFragment != null) {
                currentFragment.onDestroyView();
                currentFragment = null;
            }
            try {
                // Created reflectively, so each target class needs an accessible no-argument
                // constructor; the ime is passed for three of init's parameters.
                GifBaseFragment fragnmet = fragmentClass.newInstance();
                fragnmet.init(ime, ime, ime, keyboardController, toolBar, listener);
                Bundle args = new Bundle();
                View view = fragnmet.onCreateView(LayoutInflater.from(ime), container, args);
                // The new fragment becomes current only if it produced a view; on a null view or
                // any exception the container stays empty and currentFragment stays null, so the
                // next switchTo call to any class, including the same one, builds again.
                if (view != null) {
                    container.addView(view);
                    currentFragment = fragnmet;
                    logger.info("replace: " + fragmentClass.getSimpleName());
                }
            } catch (Exception e) {
                logger.warn("replace: ", e);
            }
        }
    }

}
