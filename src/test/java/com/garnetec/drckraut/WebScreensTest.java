/*
 * Robolectric tests of the five web screens. Online, each loads its own URL, and its WebView
 * client hides the progress bar when a page finishes. Offline, Join and Local show the no-internet
 * string as page data, while Leadership, Manifesto and GetCard load a saved .mht archive from the
 * external files dir. Long-pressing an image in Join or GetCard offers Save - Download Card, which
 * queues a DownloadManager request or, for a string that is not a URL, shows an error toast
 * without queuing anything.
 */
package com.garnetec.drckraut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void onlineEachScreenLoadsItsPageAndHidesTheProgressBarWhenItFinishes() {
        assertOnline(JoinActivity.class, R.id.webViewJoin, R.id.progressBarJoin, "https://portal.example/join");
        assertOnline(LocalActivity.class, R.id.webViewLocal, R.id.progressBarLocal, "https://portal.example/committee/");
        assertOnline(LeadershipActivity.class, R.id.webViewLeadership, R.id.progressBarLeadership, "https://info.example/leadership/");
        assertOnline(ManifestoActivity.class, R.id.webViewManifesto, R.id.progressBarManifesto, "https://info.example/manifesto/");
        assertOnline(GetCardActivity.class, R.id.webViewGetCard, R.id.progressBarGetCard, "https://portal.example/membersarea/");
    }

    /**
     * The bar must be visible right after setup and gone only once onPageFinished is called.
     * Robolectric's WebView loads no page, so the test calls that callback by hand on the client
     * the screen set.
     */
    private void assertOnline(Class<? extends Activity> screen, int webViewId, int progressBarId, String url) {
        Activity activity = Robolectric.setupActivity(screen);
        WebView webView = activity.findViewById(webViewId);
        ProgressBar progressBar = activity.findViewById(progressBarId);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void offlineJoinAndLocalSayNoInternetAndTheOthersLoadTheirSavedArchive() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes isDeviceOnline() false for every screen started in this
        // test.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String noInternet = context.getString(R.string.no_internet_message);
        assertEquals(noInternet, webView(JoinActivity.class, R.id.webViewJoin).getLastLoadDataWithBaseURL().data);
        assertEquals(noInternet, webView(LocalActivity.class, R.id.webViewLocal).getLastLoadDataWithBaseURL().data);

        String folder = "file:///" + context.getExternalFilesDir(null) + File.separator;
        assertEquals(folder + "leadership.mht", webView(LeadershipActivity.class, R.id.webViewLeadership).getLastLoadedUrl());
        assertEquals(folder + "manifesto.mht", webView(ManifestoActivity.class, R.id.webViewManifesto).getLastLoadedUrl());
        assertEquals(folder + "membersarea.mht", webView(GetCardActivity.class, R.id.webViewGetCard).getLastLoadedUrl());
    }

    private ShadowWebView webView(Class<? extends Activity> screen, int webViewId) {
        return shadowOf((WebView) Robolectric.setupActivity(screen).findViewById(webViewId));
    }

    @Test
    public void longPressOnACardImageDownloadsItAndABadUrlSaysSomethingWentWrong() {
        // Both saves go to the one application DownloadManager, so requests are counted across
        // screens.
        DownloadManager downloadManager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        String card = "https://portal.example/cards/123.png";
        assertEquals("Card Downloaded Successfully.", longPressSave(GetCardActivity.class, R.id.webViewGetCard, card));
        assertEquals("Card Downloaded Successfully.", longPressSave(JoinActivity.class, R.id.webViewJoin, card));
        assertEquals(2, shadowOf(downloadManager).getRequestCount());
        // getRequest(1) is the second request, the one made from JoinActivity.
        assertEquals(card, shadowOf(shadowOf(downloadManager).getRequest(1)).getUri().toString());

        // The count stays at 2, which shows that the bad URL queued no request.
        assertEquals("Sorry.. Something Went Wrong.", longPressSave(JoinActivity.class, R.id.webViewJoin, "not a url"));
        assertEquals(2, shadowOf(downloadManager).getRequestCount());
    }

    /**
     * Fakes a long press on an image by setting the WebView's hit test result, builds its context
     * menu, runs item 1 and returns the latest toast.
     */
    private String longPressSave(Class<? extends Activity> screen, int webViewId, String imageUrl) {
        Activity activity = Robolectric.setupActivity(screen);
        WebView webView = activity.findViewById(webViewId);
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        webView.createContextMenu(menu);
        assertEquals("Save - Download Card", menu.findItem(1).getTitle().toString());
        menu.performIdentifierAction(1, 0);
        return ShadowToast.getTextOfLatestToast();
    }
}
