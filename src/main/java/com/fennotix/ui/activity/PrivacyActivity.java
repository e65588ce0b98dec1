/*
 * Shows a web page in a WebView. onCreate sets the layout, reads the "url" string extra from the
 * launching intent, then loads it. readUrl must run before initWebView, because the loaded address
 * comes from the url field.
 */
package com.fennotix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import emoji.input.freekeyboard.R;

import net.selvarel.BaseActivity;

public class PrivacyActivity extends BaseActivity {
    private String url;

    private void readUrl() {
        final Intent it = getIntent();
        url = it.getStringExtra("url");
    }

    private WebView webView;

    private void initWebView() {
        webView = (WebView) findViewById(R.id.ky);

        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ah);

        readUrl();

        initWebView();
    }
}
