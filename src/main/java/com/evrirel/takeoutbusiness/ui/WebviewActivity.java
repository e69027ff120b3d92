/*
 * Opens the page named by the intent's "url" extra in a WebView, and closes the screen on the back
 * button.
 */
package com.evrirel.takeoutbusiness.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;

/**
 * Shows the page at extra "url" under the title from extra "title".
 */
public class WebviewActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        // With a WebViewClient set, links tapped on the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initActions() {
        super.initActions();
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }
}
