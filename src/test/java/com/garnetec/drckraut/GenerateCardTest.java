package com.garnetec.drckraut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenerateCardTest {
    PartyServers servers;
    GenerateCard activity;
    TextView message;
    ImageView card;

    @Before
    public void start() throws Exception {
        servers = new PartyServers();
        activity = Robolectric.setupActivity(GenerateCard.class);
        message = activity.findViewById(R.id.textViewMessage);
        card = activity.findViewById(R.id.imageViewGenCard);
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    /**
     * The wait is checked straight after the click, so it relies on the waiting text being set
     * during the click itself. Without that, it would return before the answer arrives.
     */
    private void generate(String phone, String pin) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editTextPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.editTextPIN)).setText(pin);
        activity.findViewById(R.id.buttonGenerate).performClick();
        Await.until(() -> !message.getText().toString().equals("...please wait"));
    }

    @Test
    public void shortPhoneOrPinAsksNothingAndAWrongPinShowsTheServersMessageAndNoCard() throws Exception {
        // A 7-digit phone, and then a 3-digit PIN, are each refused; 10 digits with 4 digits get
        // through to the server below.
        generate("9841234", "4321");
        assertEquals("Please enter phone number and PIN properly.", message.getText().toString());
        generate("9841234567", "432");
        assertEquals("Please enter phone number and PIN properly.", message.getText().toString());

        generate("9841234567", "1234");
        assertEquals("The mobile number or PIN is wrong.", message.getText().toString());
        assertNull(card.getDrawable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonSaveCard).getVisibility());
    }

    @Test
    public void aMembersPhoneAndPinGiveTheCardWhichSharesAndSavesAsTheProfileForSendMessage() throws Exception {
        generate("9841234567", "4321");
        assertEquals("Please save your card by long pressing on it.", message.getText().toString());
        assertNotNull(card.getDrawable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSaveCard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonShareCard).getVisibility());
        WebView details = activity.findViewById(R.id.webViewDetails);
        // The details reach the WebView as HTML data, not as a URL.
        assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("<td>M-2026-00017</td>"));

        activity.findViewById(R.id.buttonShareCard).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Sharing writes the card to temp.jpg in the external files dir and passes that file's URI
        // as the stream.
        File sharedCard = new File(activity.getExternalFilesDir(null), "temp.jpg");
        assertEquals(Uri.fromFile(sharedCard), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sharedCard.length() > 0);

        activity.findViewById(R.id.buttonSaveCard).performClick();
        assertTrue(new File(activity.getExternalFilesDir(null), "userprofile.jpg").length() > 0);
        // With district 0, the municipality and ward spinners each hold a single item.
        String subject = EmailActivityTest.sendMessage(0, 0, 0, 0, 1, 1).getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.endsWith("|Sita Sharma|9841234567"));

        generate("9807654321", "1111");
        // A second member is generated, and Set as Profile (menu item 2) is run from the card's
        // context menu instead of the save button; it replaces the earlier profile.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        card.createContextMenu(menu);
        assertEquals("Set as Profile", menu.findItem(2).getTitle().toString());
        menu.performIdentifierAction(2, 0);
        subject = EmailActivityTest.sendMessage(0, 0, 0, 0, 1, 1).getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.endsWith("|Ram Bahadur Thapa|9807654321"));
    }
}
