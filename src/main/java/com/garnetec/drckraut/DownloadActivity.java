/*
 * Shows the activity_download layout and adds no behaviour of its own.
 */
package com.garnetec.drckraut;

import android.os.Bundle;

public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
    }
}
