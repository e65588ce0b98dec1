/*
 * Entry point that routes to the splash screen when the keyboard is both enabled and the default
 * input method, and to the setup guide otherwise, logging the time each stage of onCreate takes.
 * The static startTime, set at the start of onCreate, is read again in onResume to log how long
 * the screen took to show. The instance registers with MainApp on create and unregisters on
 * destroy.
 */
package com.fennotix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.fennotix.MainApp;

import net.selvarel.StatUtil;
import net.selvarel.BaseActivity;
import net.selvarel.LottieLoader;
import net.selvarel.InputMethodUtil;

public final class SetupActivity extends BaseActivity {
    /**
     * Static, so it outlives instances; onResume measures from the latest onCreate of any
     * instance.
     */
    private static long startTime = 0L;

    private void goToSplash(){
        Intent i = new Intent(this,SplashScreenActivity.class);
        startActivity(i);
    }

    private void goToSetupGuide (){
        Intent intent = new Intent();
        intent.setClass(this, SetupGuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis();
        long start = startTime;
        MainApp.getInstance().addActivity(this);
        onVisibilityChanged(false);
        Log.i("SetupActivity", "MainApp set act used : " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean isEnable = InputMethodUtil.isInputMethodEnabled(this,inputMethodManager);
        boolean isDefault = InputMethodUtil.isDefaultInputMethod(this,inputMethodManager);
        Log.i("SetupActivity", "enable charge used : " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        StatUtil.FeatureStats.reportSetupActivityCreate();
        // Preloads the animation for the step the user still needs. The enable animation is loaded
        // when the keyboard is disabled, the activation one when it is enabled but not default,
        // and none when both hold.
        if (!isEnable) {
            LottieLoader.loadAnimation(MainApp.getInstance().getApplicationContext(), "enable_enter.json");
        } else if (!isDefault) {
            LottieLoader.loadAnimation(MainApp.getInstance().getApplicationContext(), "active_circle.json");
        }
        Log.i("SetupActivity", "lottie preload used : " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        if (isEnable && isDefault) {
            goToSplash();
        } else {
            StatUtil.reportGuideSetupShow();
            goToSetupGuide();
        }
        Log.i("SetupActivity", "go activity used : " + (System.currentTimeMillis() - start));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so MainApp does not keep this instance after it is
        // destroyed.
        MainApp.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("SetupActivity", "setup show used : " + (System.currentTimeMillis() - startTime));
        Log.i("SetupActivity", "total show used : " + (System.currentTimeMillis() - MainApp.appStartTime));
    }
}
