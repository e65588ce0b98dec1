/*
 * Portrait activity that hosts one fragment at a time in a single container. showFragment replaces
 * the container's content and records it on the fragment back stack. fragmentStack tracks the
 * BaseFragments so that onBackPressed can let the top one consume the press before anything is
 * popped.
 */
package net.selvarel;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Stack;

import emoji.input.freekeyboard.R;

public class SingleFragmentActivity extends BaseFragmentActivity {

    private FragmentManager fragmentManager;
    private Stack<BaseFragment> fragmentStack = new Stack<>();

    protected void showFragment(BaseFragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.y, R.anim.z);
        ft.replace(getContainerId(), fragment);
        ft.addToBackStack(fragment.getClass().getSimpleName());

        // A fragment already tracked is taken out of fragmentStack instead of being pushed twice;
        // the transaction still adds a back-stack entry.
        if (fragmentStack.contains(fragment)) {
            fragmentStack.remove(fragment);
        } else {
            fragmentStack.add(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    @Override public void onBackPressed() {
        if (!fragmentStack.isEmpty()) {
            BaseFragment topFragment = fragmentStack.peek();
            if (topFragment.consumesBackPress()) {
                return;
            }
            fragmentStack.pop();
        }

        // With one entry left, popping would undo the first replace and leave the container empty,
        // so the activity finishes instead.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
        super.onCreate(savedInstanceState);
        // showFragment uses this manager, so fragments can only be shown once onCreate has run.
        fragmentManager = getSupportFragmentManager();
        setContentView(getLayoutId());
    }

    // subclasses supply the content layout
    protected int getLayoutId() {
        return 0;
    }

    public int getContainerId() {
        return R.id.ll;
    }

    @Override protected void onDestroy() {
        if (!fragmentStack.isEmpty()){
            fragmentStack.clear();
        }
        super.onDestroy();
    }
}
