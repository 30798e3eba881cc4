/*
 * Shows the leadership page when online and saves each finished page as leadership.mht in the
 * app's external files directory. When offline it loads that archive from a file URL, so it shows
 * only what an earlier online visit saved.
 */
package com.garnetec.drckraut;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

public class LeadershipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leadership);
        progressBar=findViewById(R.id.progressBarLeadership);
        WebView webView=findViewById(R.id.webViewLeadership);

        if (isDeviceOnline()) {
            Toast.makeText(LeadershipActivity.this, "ONLINE...", Toast.LENGTH_SHORT).show();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    // The archive is overwritten on every finished page, including later
                    // navigations within the view.
                    view.saveWebArchive(getExternalFilesDir(null) + File.separator + "leadership.mht");
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.loadUrl("https://info.example/leadership/");
        } else {
            Toast.makeText(LeadershipActivity.this, "OFFLINE...", Toast.LENGTH_SHORT).show();
            // Nothing is loaded over the network in this branch, so the progress bar is hidden
            // straight away.
            progressBar.setVisibility(View.GONE);
            webView.loadUrl("file:///" + getExternalFilesDir(null) + File.separator + "leadership.mht");
        }
    }
}
