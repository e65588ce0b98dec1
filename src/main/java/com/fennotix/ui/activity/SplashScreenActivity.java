/*
 * Shows the app icon centred and posts openHome to run after SPLASH_MILLIS; openHome starts
 * MainActivity with 0 and then finishes this screen.
 */
package com.fennotix.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import net.selvarel.BaseActivity;

/**
 * Shows the app icon for a moment once the keyboard is set up, then opens the home screen on its
 * first tab. Leaving before then cancels the home screen.
 */
public class SplashScreenActivity extends BaseActivity {

    static final long SPLASH_MILLIS = 1000;

    private final Handler handler = new Handler();

    private final Runnable openHome = new Runnable() {
        @Override
        public void run() {
            // A splash that is already finishing, e.g. after back, must not start the home screen.
            if (!isFinishing()) {
                MainActivity.start(SplashScreenActivity.this, 0);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView logo = new ImageView(this);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        logo.setImageResource(getApplicationInfo().icon);
        setContentView(logo);
        handler.postDelayed(openHome, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops a destroyed splash from opening the home screen later and
        // drops the handler's reference to this activity.
        handler.removeCallbacks(openHome);
        super.onDestroy();
    }

}
