/*
 * Lets the user pick district, municipality, ward and message type from linked spinners, then
 * opens an email chooser with a subject built from those choices. Picking a district loads that
 * district's municipalities, and picking a municipality builds the ward numbers for it. Each
 * listener stores its position in an index field, and sendEmail reads all four indices to build
 * the subject.
 */
package com.garnetec.drckraut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EmailActivity extends BaseActivity implements GlobalConstants {
    /**
     * Used as the adapter context inside the listeners, where this would refer to the listener
     * object.
     */
    private static Context context;
    private Spinner spinnerDistrict, spinnerMun, spinnerWard, spinnerMessageType;
    /**
     * These start at 0 and are updated only by the spinner listeners, and they index districts,
     * mun, wards and messagetypes.
     */
    int distIndex, munIndex, wardIndex, messageTypeIndex;

    /**
     * The order matters because messageTypeIndex indexes this array directly when the subject is
     * built.
     */
    String[] messagetypes ={"Formed Committee Data", "Meeting Data", "Inquiry", "Information", "Complaints", "Other"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        context = this;

        spinnerDistrict = findViewById(R.id.spinnerDistrict);
        spinnerMun = findViewById(R.id.spinnerMun);
        spinnerWard = findViewById(R.id.spinnerWard);
        spinnerMessageType = findViewById(R.id.spinnerMessageType);
        Button btnSendEmail = findViewById(R.id.buttonCallEmail);
        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendEmail();
            }
        });

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,   districts);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDistrict.setAdapter(dataAdapter);


        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                distIndex = pos;
                // Replacing the municipality adapter resets that spinner's choices to the chosen
                // district's list.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, mun[pos]);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerMun.setAdapter(dataAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        spinnerMun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                munIndex = pos;
                // The ward count for the chosen district and municipality, so a value of 5 gives
                // the choices "1" to "5".
                short maxWard = wards[distIndex][munIndex];
                String[] str_wards = new String[maxWard];
                int i;
                for(i=0;i<maxWard;i++) {
                    str_wards[i] = String.valueOf(i + 1);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, str_wards);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerWard.setAdapter(dataAdapter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerWard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stored zero-based and shown one-based, so the subject adds 1 back.
                wardIndex = pos;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,  messagetypes);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMessageType.setAdapter(dataAdapter1);
        spinnerMessageType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                messageTypeIndex = pos;
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    void sendEmail() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Placeholder values are used when the user's name or number has not been saved in
        // preferences.
        String name=sharedPref.getString("name", "xxxxxxxxxx");
        String mobileNumber=sharedPref.getString("mobilenumber", "*********");

        String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());

        // Fields are joined with "|" after a "JAPP" tag, so ward position 2 with type Inquiry
        // gives "JAPP|<time>|Inquiry|<district>|<municipality>|3|<name>|<mobile>".
        String subject = "JAPP|"+timeStamp + "|"+ messagetypes[messageTypeIndex] +"|"+districts[distIndex] +"|"+ mun[distIndex][munIndex] +"|"+ (wardIndex + 1) +"|"+ name +"|" + mobileNumber;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@party-docs.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));
        // This MIME type limits the chooser to apps that handle email-style messages.
        intent.setType("message/rfc822");

        startActivity(Intent.createChooser(intent, "Choose an Email client :"));


    }
}
