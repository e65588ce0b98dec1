/*
 * Trampoline activity. A static target class must be set before launch; onCreate forwards the
 * launch intent's extras to a new intent for that class and then finishes.
 */
package net.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry. It starts the activity that MainApp set at start-up (SetupActivity), passing
 * on the launch extras, and finishes, so it never stays in the back stack.
 */
public class LaunchRedirectActivity extends Activity {

    /**
     * Static and process-wide. While it is null the activity only finishes and nothing is shown.
     */
    private static Class<? extends Activity> targetActivity;

    public static void setTargetActivity(Class<? extends Activity> target) {
        targetActivity = target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (targetActivity != null) {
            final Intent intent = new Intent(this, targetActivity);
            // Extras are copied only when the launch intent has some.
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
        // Runs whether or not a target was started.
        finish();
    }

}
