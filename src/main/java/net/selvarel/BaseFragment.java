/*
 * Base fragment that keeps the host activity from onAttach until onDestroy, and keeps the
 * application context from onCreate, which getContext returns in place of the framework context.
 */
package net.selvarel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment extends Fragment {

    protected FragmentActivity activity;
    protected Context appContext;

    @Override
    public Context getContext() {
        return appContext;
    }

    public boolean consumesBackPress() {
        return false;
    }

    @Override // android.support.v4.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }

    @Override // android.support.v4.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Relies on onAttach having stored activity first, since the fragment lifecycle calls
        // onAttach before onCreate.
        appContext = activity.getApplicationContext();
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        activity = null;
    }
}
