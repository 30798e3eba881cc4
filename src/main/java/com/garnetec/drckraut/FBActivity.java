/*
 * Runs only the base activity's setup and sets no layout.
 */
package com.garnetec.drckraut;

import android.os.Bundle;

public class FBActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
