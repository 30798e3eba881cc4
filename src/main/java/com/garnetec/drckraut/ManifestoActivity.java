/*
 * Shows the manifesto page when online and saves each finished page as manifesto.mht in the app's
 * external files directory. When offline it loads that archive from a file URL instead, so the
 * offline copy is only as current as the last online visit to this screen.
 */
package com.garnetec.drckraut;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

public class ManifestoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifesto);
        progressBar=findViewById(R.id.progressBarManifesto);
        WebView webView=findViewById(R.id.webViewManifesto);

        if (isDeviceOnline()) {
            Toast.makeText(ManifestoActivity.this, "ONLINE...", Toast.LENGTH_SHORT).show();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    // Each finished page replaces the archive, so the offline copy is always the
                    // last page loaded.
                    view.saveWebArchive(getExternalFilesDir(null) + File.separator + "manifesto.mht");
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.loadUrl("https://info.example/manifesto/");
        } else {
            Toast.makeText(ManifestoActivity.this, "OFFLINE...", Toast.LENGTH_SHORT).show();
            // No network load follows in this branch, so the progress bar is hidden right away.
            progressBar.setVisibility(View.GONE);
            webView.loadUrl("file:///" + getExternalFilesDir(null) + File.separator + "manifesto.mht");
        }
    }
}
