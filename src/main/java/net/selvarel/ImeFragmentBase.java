/*
 * Holds what every keyboard panel shares: the two contexts, the input method service, settings,
 * switcher and toolbar given by bind(), plus the root view it watches. isLocked reads appContext,
 * so it needs bind() to have run first. Each attach of the root view to a window calls onResume,
 * which reapplies the current skin, and onDestroyView stops the watching.
 */
package net.selvarel;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennotix.core.dict.LatinIME;
import com.fennotix.ui.widget.MenuToolBarView;

/**
 * Base of the keyboard panels. KeyboardSwitcher creates a panel by reflection, binds it, calls
 * onCreateView and adds the view to one of its containers, and calls onDestroyView when the panel
 * goes. Attaching the root view to the window counts as a resume.
 */
public abstract class ImeFragmentBase implements View.OnAttachStateChangeListener {
    protected Context context;
    protected Context appContext;
    protected LatinIME imeService;
    protected KeyboardSettings keyboardConfig;
    protected KeyboardSwitcher inputHandler;
    protected MenuToolBarView toolBar;
    protected View rootView;

    public void bind(Context context, LatinIME imeService, KeyboardSettings keyboardConfig,
                     KeyboardSwitcher inputHandler, MenuToolBarView toolBar) {
        this.context = context;
        // Falls back to the given context when it has no application context, so appContext is
        // non-null after bind with a non-null context.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.imeService = imeService;
        this.keyboardConfig = keyboardConfig;
        this.inputHandler = inputHandler;
        this.toolBar = toolBar;
    }

    public Context getContext() {
        return context;
    }

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Applies a skin to the panel's views. */
    protected abstract void onThemeChanged(SkinPackage theme);

    protected void setTheme(SkinPackage theme) {
        if (theme != null) {
            // A null skin skips onThemeChanged, so subclasses never receive null through this
            // path.
            onThemeChanged(theme);
        }
    }

    /** Keeps the root view and follows its window attachment. */
    protected void addAttachListener(View root) {
        rootView = root;
        // Without this call, attaching the view never triggers onResume, so the current skin is
        // not reapplied.
        root.addOnAttachStateChangeListener(this);
    }

    /** True while the screen is locked; panels then leave their broadcast receivers alone. */
    protected boolean isLocked() {
        KeyguardManager km = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /** Called each time the panel's view is shown in the window. */
    public void onResume() {
        setTheme(SkinManager.getInstance().getCurrentSkin());
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        onResume();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // nothing held by the base; panels unregister their receivers here
    }

    public void onDestroyView() {
        if (rootView != null) {
            // Removing the listener and dropping the view means the detached view no longer calls
            // back into this panel.
            rootView.removeOnAttachStateChangeListener(this);
            rootView = null;
        }
    }
}
