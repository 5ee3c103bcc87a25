/*
 * Loads the page from the "URL" extra into the WebView of webview_act, with the "title" extra
 * shown on the bar.
 */
package com.dalsabex.laundry.client.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsabex.laundry.client.R;

/**
 * Shows the page of the "URL" extra, with the "title" extra on the bar.
 */
public class WebViewActivity extends ToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_act);
        // Runs after setContentView, so toolbar_title exists. A missing extra gives a null title.
        setToolbarTitle(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
