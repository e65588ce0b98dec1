/*
 * Hosts a single WebView whose first page comes from resolveUrl, which subclasses override.
 * onCreate asks resolveUrl for the address and finishes when it is null or empty. Back steps
 * through the page history before leaving, and onDestroy destroys the view.
 */
package com.fennotix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import net.selvarel.AndroidUtils;
import net.selvarel.BaseActivity;
import net.selvarel.SearchEngines;
import net.selvarel.StatUtil;

/**
 * In-app web view. "web_type" 1 shows a web search for "search_content" (a URL is opened as it
 * is) on the country's Google site; 0 opens the pushed article at "news_url".
 */
public class CommonWebActivity extends BaseActivity {

    protected WebView webView;

    /**
     * The page to open, or null to close at once.
     */
    protected String resolveUrl(Intent intent) {
        final String country = AndroidUtils.getCountryCode(this);
        // Any web_type other than 1, including a missing extra, is treated as news; a missing
        // news_url returns null and closes the activity.
        if (intent.getIntExtra("web_type", 0) != 1) {
            final String newsUrl = intent.getStringExtra("news_url");
            StatUtil.FeatureStats.reportNewsPageView(newsUrl, country);
            return newsUrl;
        }
        final String content = intent.getStringExtra("search_content");
        StatUtil.FeatureStats.reportSearchPageView(content, country);
        // The page view is reported before this check, so searches for both URLs and words are
        // counted.
        if (content != null && URLUtil.isNetworkUrl(content)) {
            return content;
        }
        // Upper-casing with Locale.US keeps the lookup key the same whatever the device language,
        // for example with Turkish casing rules; a country missing from the map falls back to
        // google.com.
        String home = SearchEngines.getGoogleUrls().get(country.toUpperCase(Locale.US));
        home = home != null ? home : "https://www.google.com/";
        home = home.endsWith("/") ? home : home + "/";
        return TextUtils.isEmpty(content) ? home : home + "search?q=" + Uri.encode(content.trim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = resolveUrl(getIntent());
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside this view instead of the browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

}
