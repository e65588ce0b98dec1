/*
 * Defines the contract for per-window delegates that take an activity's or dialog's lifecycle,
 * content, menu and action-bar calls, and picks a concrete subclass from the running platform
 * version. Callers get an instance through one of the two public create methods, which both hand a
 * Context and a Window to the private factory. Two static values, the SDK version and an
 * initialized flag, are exposed through getters.
 */
package net.selvarel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class ActivityDelegate {

    /**
     * Starts at -1, and getSdkVersion returns whatever value it holds at the time of the call.
     */
    private static int sdkVersion = -1;
    private static boolean initialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Package-private, so only classes in this package can subclass it; other code goes through
     * create.
     */
    ActivityDelegate() {
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    public static ActivityDelegate create(Activity activity, WindowCallbackHost callback) {
        // The activity itself serves as the Context and is paired with its own window.
        return create(activity, activity.getWindow(), callback);
    }

    public static ActivityDelegate create(Dialog dialog, WindowCallbackHost callback) {
        // A dialog is not a Context, so its own context and window are passed instead.
        return create(dialog.getContext(), dialog.getWindow(), callback);
    }

    // Picks the implementation matching the running platform version.
    private static ActivityDelegate create(Context context, Window window,
                                                   WindowCallbackHost callback) {
        // Checks run from the highest level down, so the first match wins: on level 26 the
        // level-24 delegate is used, on level 22 the level-14 one, and anything below 11 gets
        // WindowDelegate.
        if (Build.VERSION.SDK_INT >= 24) {
            return new ApiLevel24Delegate(context, window, callback);
        } else if (Build.VERSION.SDK_INT >= 23) {
            return new ApiLevel23Delegate(context, window, callback);
        } else if (Build.VERSION.SDK_INT >= 14) {
            return new ApiLevel14Delegate(context, window, callback);
        } else if (Build.VERSION.SDK_INT >= 11) {
            return new WindowDelegateImpl(context, window, callback);
        } else {
            return new WindowDelegate(context, window, callback);
        }
    }

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void destroy();

    public abstract void onPostCreate(Bundle savedInstanceState);

    public abstract void setContentView(View v);

    public abstract void setContentView(View v, ViewGroup.LayoutParams lp);

    public abstract boolean onBackPressed();

    public abstract void addContentView(View v, ViewGroup.LayoutParams lp);

    public abstract void setTitle(CharSequence title);

    public abstract void onPostResume();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onResume();

    public abstract void invalidateOptionsMenu();

    public abstract ActionBar getSupportActionBar();

    public abstract boolean hasFeature(int featureId);

    public abstract void requestWindowFeature(int featureId);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract <T extends View> T findViewById(int id);

    public abstract MenuInflater getMenuInflater();

    public abstract void onConfigurationChanged (Configuration newConfig);
}
