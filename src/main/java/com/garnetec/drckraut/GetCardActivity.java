/*
 * Shows the members-area web page when online and archives each finished page as membersarea.mht
 * in the app's external files directory. When offline it loads that archive instead, so the
 * offline view shows whichever page finished loading last. Long-pressing an image in the page
 * offers to download it through the system DownloadManager.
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
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

public class GetCardActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_card);
        progressBar=findViewById(R.id.progressBarGetCard);
        webView=findViewById(R.id.webViewGetCard);
        // Registering the web view lets long presses on it reach onCreateContextMenu.
        registerForContextMenu(webView);
        if (isDeviceOnline()) {
            Toast.makeText(GetCardActivity.this, "ONLINE...", Toast.LENGTH_SHORT).show();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    // This runs on every finished page, so each navigation overwrites the archive.
                    view.saveWebArchive(getExternalFilesDir(null) + File.separator + "membersarea.mht");
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            webView.loadUrl("https://portal.example/membersarea/");
        } else {
            Toast.makeText(GetCardActivity.this, "OFFLINE...", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            // If no archive has ever been saved, this URL points at a file that does not exist.
            webView.loadUrl("file:///" + getExternalFilesDir(null) + File.separator + "membersarea.mht");
        }



    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The hit test reflects the element last pressed. Only image hits add the download item,
        // and any other long press gets an empty menu.
        final WebView.HitTestResult webViewHitTestResult = webView.getHitTestResult();

        if (webViewHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                webViewHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle("Download");

            menu.add(Menu.NONE, 1, Menu.NONE, "Save - Download Card").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // For image hits, the extra holds the image's URL, which is validated before
                    // anything is queued.
                    String DownloadImageURL = webViewHitTestResult.getExtra();

                    if (URLUtil.isValidUrl(DownloadImageURL))
                    {
                        DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(DownloadImageURL));
                        mRequest.allowScanningByMediaScanner();
                        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        DownloadManager manager= (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                        // The toast appears once the download is queued; the system notification
                        // reports when it completes.
                        manager.enqueue(mRequest);
                        Toast.makeText(GetCardActivity.this, "Card Downloaded Successfully.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(GetCardActivity.this, "Sorry.. Something Went Wrong.", Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });

        }
    }
}
