/*
 * Robolectric tests of the main menu and of Reader. The first presses each of the ten buttons in
 * order and checks the activity each one starts. The second checks that Reader hands a PDF view
 * intent to a chooser and finishes, using the document's URL until a file of the same name exists
 * in the external files dir.
 */
package com.garnetec.drckraut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonStartsItsScreenAndDownloadAndFbOpen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        LinearLayout menu = main.findViewById(R.id.linearLayoutMain);
        assertEquals(10, menu.getChildCount());
        String[] screens = {"DocumentActivity", "EmailActivity", "GenerateCard", "GetCardActivity", "JoinActivity",
                "LeadershipActivity", "LocalActivity", "ManifestoActivity", "DownloadActivity", "FBActivity"};
        for (int i = 0; i < screens.length; i++) {
            Button button = (Button) menu.getChildAt(i);
            button.performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(button.getText().toString(), "com.garnetec.drckraut." + screens[i], started.getComponent().getClassName());
            // The last two, Download and FB, are also launched with the started intent, and they
            // must not finish at once.
            if (i >= 8) {
                Activity screen = Robolectric.buildActivity(main.screens[i].asSubclass(Activity.class), started).setup().get();
                assertFalse(screen.isFinishing());
            }
        }
    }

    @Test
    public void readerViewsTheDownloadedCopyElseTheDocumentUrl() throws IOException {
        String url = "https://party-docs.example/documents/manifesto.pdf";
        Intent viewed = read(url);
        assertEquals(Uri.parse(url), viewed.getData());
        assertEquals("application/pdf", viewed.getType());

        // This activity is used only for its external files dir, the same one Reader looks in.
        Activity context = Robolectric.setupActivity(MainActivity.class);
        File copy = new File(context.getExternalFilesDir(null), "manifesto.pdf");
        // An empty file is enough, because Reader checks only that the name exists.
        new FileOutputStream(copy).close();
        viewed = read(url);
        assertEquals(Uri.fromFile(copy), viewed.getData());
        assertEquals("application/pdf", viewed.getType());
    }

    /**
     * Starts Reader with the url extra, asserts that it finished in onCreate, and returns the
     * ACTION_VIEW intent wrapped in its chooser.
     */
    private Intent read(String documentUrl) {
        Intent intent = new Intent().putExtra("documentUrl", documentUrl);
        Reader reader = Robolectric.buildActivity(Reader.class, intent).setup().get();
        assertTrue(reader.isFinishing());
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent viewed = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        return viewed;
    }
}
