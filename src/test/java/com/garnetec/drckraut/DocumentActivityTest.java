package com.garnetec.drckraut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
    PartyServers servers;

    @Before
    public void startServers() throws Exception {
        servers = new PartyServers();
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    @Test
    public void fetchesTheIndexThenShowsAButtonPerDocumentThatOpensReaderAndUpdateDownloadsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The controller is kept because the activity it holds changes when the screen is rebuilt,
        // while first keeps the one from setup.
        ActivityController<DocumentActivity> controller = Robolectric.buildActivity(DocumentActivity.class).setup();
        DocumentActivity first = controller.get();
        // once the index has arrived, the screen is built again from it
        Await.until(() -> controller.get() != first);

        DocumentActivity activity = controller.get();
        LinearLayout layout = activity.findViewById(R.id.linearLayoutDocument);
        // two documents, then UPDATE and the message line
        assertEquals(4, layout.getChildCount());
        // Rows are LinearLayouts that hold their control as the first child; rows 0 and 1 are the
        // two documents, so row 1 is the second one listed.
        Button manifesto = (Button) ((LinearLayout) layout.getChildAt(1)).getChildAt(0);
        assertEquals("Election manifesto", manifesto.getText().toString());
        manifesto.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(Reader.class.getName(), reader.getComponent().getClassName());
        assertEquals("https://party-docs.example/documents/manifesto.pdf", reader.getStringExtra("documentUrl"));

        Button update = (Button) ((LinearLayout) layout.getChildAt(2)).getChildAt(0);
        assertTrue(update.isEnabled());
        update.performClick();
        TextView message = (TextView) ((LinearLayout) layout.getChildAt(3)).getChildAt(0);
        // The message is polled through Await because the download only reaches the screen once
        // the main looper is run.
        Await.until(() -> message.getText().toString().equals("Downloaded: manifesto.pdf"));
        File pdf = new File(context.getExternalFilesDir(null), "manifesto.pdf");
        assertEquals(Files.readAllLines(PartyServers.DATA.resolve("documents/manifesto.pdf")), Files.readAllLines(pdf.toPath()));
        // The document that was not opened is saved too.
        assertTrue(new File(context.getExternalFilesDir(null), "constitution.pdf").exists());
    }

    @Test
    public void aDocumentTheServerLacksFailsAndKeepsTheOldCopyAndAnIndexThatIsNotValidListsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File index = new File(context.getExternalFilesDir(null), "janamatdocuments.json");
        Files.writeString(index.toPath(), "{\"items\": [{\"name\":\"manifesto\",\"description\":\"Election manifesto\",\"image\":\"booksicon\","
                + "\"url\":\"https://party-docs.example/removed/manifesto.pdf\"}]}");
        File pdf = new File(context.getExternalFilesDir(null), "manifesto.pdf");
        Files.writeString(pdf.toPath(), "old copy");
        DocumentActivity activity = Robolectric.setupActivity(DocumentActivity.class);
        LinearLayout layout = activity.findViewById(R.id.linearLayoutDocument);
        ((LinearLayout) layout.getChildAt(1)).getChildAt(0).performClick();
        TextView message = (TextView) ((LinearLayout) layout.getChildAt(2)).getChildAt(0);
        Await.until(() -> message.getText().toString().equals("Download failed: manifesto.pdf"));
        assertEquals("old copy", Files.readString(pdf.toPath()));

        // A truncated JSON array, which cannot be parsed.
        Files.writeString(index.toPath(), "{\"items\": [");
        layout = Robolectric.setupActivity(DocumentActivity.class).findViewById(R.id.linearLayoutDocument);
        // UPDATE and the message line only
        assertEquals(2, layout.getChildCount());
    }

    @Test
    public void offlineWithNoIndexAsksForTheNetConnection() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes isDeviceOnline() false, and this test writes no index into
        // the files dir.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(DocumentActivity.class);
        assertEquals("Please turn on your net connection.", ShadowToast.getTextOfLatestToast());
    }
}
