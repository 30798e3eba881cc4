/*
 * Robolectric test of the send-message screen. It drives the cascading spinners, where the
 * district fills the municipalities and the municipality fills the wards, then presses send and
 * checks the subject of the email handed to the chooser. GenerateCardTest reuses sendMessage to
 * read the profile part of the subject.
 */
package com.garnetec.drckraut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {

    /**
     * Selects each spinner by position and idles the main looper after each selection so that its
     * listener can refill the next spinner. It asserts the refilled counts before choosing from
     * them and returns the ACTION_SEND intent found inside the chooser.
     */
    static Intent sendMessage(int messageType, int district, int municipality, int ward, int expectedMunicipalities, int expectedWards) {
        EmailActivity activity = Robolectric.setupActivity(EmailActivity.class);
        Spinner spinnerMun = activity.findViewById(R.id.spinnerMun);
        Spinner spinnerWard = activity.findViewById(R.id.spinnerWard);
        ((Spinner) activity.findViewById(R.id.spinnerMessageType)).setSelection(messageType);
        ((Spinner) activity.findViewById(R.id.spinnerDistrict)).setSelection(district);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedMunicipalities, spinnerMun.getCount());
        spinnerMun.setSelection(municipality);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedWards, spinnerWard.getCount());
        spinnerWard.setSelection(ward);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.buttonCallEmail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        return email;
    }

    @Test
    public void choosingDistrictAndMunicipalityFillsTheNextSpinnerAndSendCarriesThemInTheSubject() {
        // district 12 lists 7 municipalities after the empty slot; its 4th has 29 wards, numbered from 1
        String subject = sendMessage(2, 12, 4, 5, 8, 29).getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.startsWith("JAPP|"));
        // Ward position 5 appears as 6 because wards are numbered from 1, while the district and
        // municipality positions appear unchanged.
        assertTrue(subject, subject.endsWith("|Inquiry|12:चितवन|12-4:भरतपुर महानगरपालिका|6|xxxxxxxxxx|*********"));
        // the last ward can be chosen: district 15's 4th municipality has 10
        subject = sendMessage(0, 15, 4, 9, 11, 10).getStringExtra(Intent.EXTRA_SUBJECT);
        // Ward position 9 is the tenth and last of 10 wards, so it appears as 10.
        assertTrue(subject, subject.endsWith("|15:कपिलवस्तु|15-4:बुद्धभूमी नगरपालिका|10|xxxxxxxxxx|*********"));
    }
}
