/*
 * Opens the shortcut's url the same way as its parent, but aimed at Chrome when Chrome is
 * installed.
 */
package com.fennotix.core.search;

import android.content.Intent;

import net.selvarel.AndroidUtils;

/**
 * The Google search shortcut: like the other search shortcuts, but opened in Chrome when it is
 * installed.
 */
public class GoogleSearchShortcutActivity extends OtherSearchShortcutActivity {

    static final String CHROME_PACKAGE = "com.android.chrome";

    @Override
    protected Intent buildBrowserIntent(String url) {
        final Intent intent = super.buildBrowserIntent(url);
        // Without Chrome the intent names no package, so any browser can take it.
        if (AndroidUtils.isPackageInstalled(this, CHROME_PACKAGE)) {
            intent.setPackage(CHROME_PACKAGE);
        }
        return intent;
    }

}
