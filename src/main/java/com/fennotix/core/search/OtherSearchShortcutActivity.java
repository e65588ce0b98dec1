/*
 * Runs once per shortcut tap: reads the url, logs its host, starts a view intent for it and
 * finishes at once.
 */
package com.fennotix.core.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennotix.ui.activity.CommonWebActivity;

import net.selvarel.StatUtil;

/**
 * Target of a home-screen search shortcut: opens the shortcut's "search_url" in the browser, or in
 * the in-app web view when no browser is there, and closes.
 */
public class OtherSearchShortcutActivity extends Activity {

    protected Intent buildBrowserIntent(String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("search_url");
        // A missing or empty search_url falls back to the Google home page.
        if (TextUtils.isEmpty(url)) {
            url = "https://www.google.com";
        }
        StatUtil.FeatureStats.reportIconShortcutClick(Uri.parse(url).getHost());
        // Any failure to start the browser, e.g. no app handling the url, opens the url in
        // CommonWebActivity instead.
        try {
            startActivity(buildBrowserIntent(url));
        } catch (Exception e) {
            final Intent intent = new Intent(this, CommonWebActivity.class);
            intent.putExtra("web_type", 0);
            intent.putExtra("news_url", url);
            startActivity(intent);
        }
        // Finishes in every case, so the activity never stays on screen.
        finish();
    }

}
