/*
 * Shared base for the app's screens: it reports whether the device has a connected active network,
 * and it supplies a WebView client that hides the screen's progress bar when a page finishes.
 */
package com.garnetec.drckraut;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class BaseActivity extends Activity {
    ProgressBar progressBar;

    boolean isDeviceOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // progressBar is never assigned here, so it stays null until a subclass sets it; a
            // page can still finish without one.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
