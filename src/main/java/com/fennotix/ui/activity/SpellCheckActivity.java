/*
 * Hosts SpellCheckFragment as the whole content of the screen.
 */
package com.fennotix.ui.activity;

import android.os.Bundle;

import net.selvarel.BaseActivity;
import net.selvarel.SpellCheckFragment;

/**
 * The spell checker's settings (the "use contacts" option), opened from the system's spell
 * checker settings.
 */
public class SpellCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SpellCheckFragment()).commit();
        }
    }
}
