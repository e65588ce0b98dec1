/*
 * Reuses CommonWebActivity's page loading and replaces only how the page address is chosen.
 */
package com.fennotix.ui.activity;

import android.content.Intent;

/**
 * Shows a page from the settings (privacy policy, join us) under the "title" extra. A "url"
 * starting with "/" is a page shipped in the app's assets.
 */
public class CommonProblemActivity extends CommonWebActivity {

    @Override
    protected String resolveUrl(Intent intent) {
        final String title = intent.getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        final String url = intent.getStringExtra("url");
        return url != null && url.startsWith("/") ? "file:///android_asset" + url : url;
    }

}
