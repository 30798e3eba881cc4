/*
 * Hosts the online join form in a web view with JavaScript enabled, or renders the no-internet
 * string as HTML when offline. As in GetCardActivity, long-pressing an image in the page offers to
 * download it through the system DownloadManager.
 */
package com.garnetec.drckraut;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class JoinActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        progressBar=findViewById(R.id.progressBarJoin);
        webView=findViewById(R.id.webViewJoin);
        // Registering the web view lets long presses on the page reach onCreateContextMenu.
        registerForContextMenu(webView);

        webView.setWebViewClient(new WebViewClient());
        // A WebChromeClient must be set for JavaScript alert() calls to produce a dialog; this
        // override only passes the call to the default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });


        // this will enable the javascript settings, it can also allow xss vulnerabilities
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Connectivity is checked once at creation, and the page is not reloaded if the connection
        // returns later.
        if (isDeviceOnline())
        {
            webView.loadUrl("https://portal.example/join");
        }
        else
        {
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // The string resource is loaded as HTML, so any markup in it is rendered.
            webView.loadDataWithBaseURL(null, getString(R.string.no_internet_message), "text/html", "utf-8", null);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final WebView.HitTestResult webViewHitTestResult = webView.getHitTestResult();

        // Only image and linked-image hits get the download item; any other long press leaves the
        // menu empty.
        if (webViewHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                webViewHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle("Download");

            menu.add(Menu.NONE, 1, Menu.NONE, "Save - Download Card").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The extra on the hit result carries the image URL. An invalid URL shows the
                    // error toast instead of being queued.
                    String DownloadImageURL = webViewHitTestResult.getExtra();

                    if (URLUtil.isValidUrl(DownloadImageURL))
                    {
                        DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(DownloadImageURL));
                        mRequest.allowScanningByMediaScanner();
                        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        DownloadManager manager= (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                        // Success is reported as soon as the download is queued, before it
                        // actually finishes.
                        manager.enqueue(mRequest);
                        Toast.makeText(JoinActivity.this, "Card Downloaded Successfully.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(JoinActivity.this, "Sorry.. Something Went Wrong.", Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });

        }

    }
}
