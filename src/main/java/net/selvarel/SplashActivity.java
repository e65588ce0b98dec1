/*
 * Launch screen that starts SetupActivity and finishes at once, so Back from setup does not return
 * here.
 */
package net.selvarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennotix.ui.activity.SetupActivity;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SetupActivity.class));
        finish();
    }
}
