// Stand-in for the device: Robolectric hosts the app here. It starts the stand-in PartyServers, launches MainActivity
// and prints what its screen shows; with -Dpress=LABEL[,LABEL...] it presses those buttons in turn, as if going back to
// the menu each time, and prints each screen that opens.
// Surefire runs it only when asked by name (see README.md).
package com.garnetec.drckraut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        PartyServers servers = new PartyServers();
        try {
            Activity activity = Robolectric.setupActivity(MainActivity.class);
            print(activity);
            String press = System.getProperty("press", "");
            for (String label : press.isEmpty() ? new String[0] : press.split(",")) {
                for (View button : activity.findViewById(R.id.linearLayoutMain).getTouchables()) {
                    if (label.equals(((TextView) button).getText().toString())) {
                        button.performClick();
                    }
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    throw new IllegalArgumentException("No button \"" + label + "\" on the menu");
                }
                // the controller holds the screen that shows, also after the activity recreates itself
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                // Unlike on a device, the main looper runs only when idled. This gives each screen
                // about two seconds (100 × 20 ms) of queued work.
                for (int i = 0; i < 100; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                print(screen.get());
            }
        } finally {
            servers.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String data = shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL().data;
            System.out.println("[web page] " + (data != null ? data : String.valueOf(shadowOf(webView).getLastLoadedUrl())));
        } else if (view instanceof AdapterView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((AdapterView<?>) view).getSelectedItem());
        } else if (view instanceof TextView) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
