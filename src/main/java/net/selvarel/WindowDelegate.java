package net.selvarel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The plain delegate: content and features go straight to the window. It has no action bar, so
 * the lifecycle calls have nothing to do.
 */
class WindowDelegate extends ActivityDelegate {
    final Context context;
    final Window window;
    final WindowCallbackHost callback;
    private MenuInflater menuInflater;

    WindowDelegate(Context context, Window window, WindowCallbackHost callback) {
        this.context = context;
        this.window = window;
        this.callback = callback;
    }

    /** Hook for a custom widget per layout tag; null lets the inflater create the view. */
    View createView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void destroy() {
        menuInflater = null;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(View v) {
        window.setContentView(v);
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams lp) {
        window.setContentView(v, lp);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams lp) {
        window.addContentView(v, lp);
    }

    @Override
    public void setTitle(CharSequence title) {
        window.setTitle(title);
    }

    @Override
    public void onPostResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void invalidateOptionsMenu() {
        window.invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return null;
    }

    @Override
    public boolean hasFeature(int featureId) {
        return window.hasFeature(featureId);
    }

    @Override
    public void requestWindowFeature(int featureId) {
        window.requestFeature(featureId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        return (T) window.findViewById(id);
    }

    @Override
    public MenuInflater getMenuInflater() {
        if (menuInflater == null) {
            menuInflater = new MenuInflater(context);
        }
        return menuInflater;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
