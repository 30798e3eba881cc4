/*
 * Loads the committee page in a web view with JavaScript enabled when online. When offline it
 * renders the no-internet string as HTML, and nothing is archived for later.
 */
package com.garnetec.drckraut;

import android.os.Bundle;
import android.webkit.WebView;

public class LocalActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        progressBar=findViewById(R.id.progressBarLocal);
        WebView webView=findViewById(R.id.webViewLocal);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Connectivity is checked once, at creation only.
        if (isDeviceOnline())
        {
            webView.loadUrl("https://portal.example/committee/");
        }
        else
        {
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.loadDataWithBaseURL(null, getString(R.string.no_internet_message), "text/html", "utf-8", null);
        }
    }
}
