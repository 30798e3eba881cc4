/*
 * Builds the main menu at run time, adding one button per entry of labels to linearLayoutMain;
 * each button opens the activity at the same index in screens. The two arrays are parallel, so
 * they must keep the same length and order, or a button opens the wrong screen or runs past the
 * end of screens.
 */
package com.garnetec.drckraut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainActivity extends BaseActivity {
    String[] labels = {"Documents", "Send message", "Generate card", "Get card", "Join",
            "Leadership", "Local committee", "Manifesto", "Download", "FB"};
    Class<?>[] screens = {DocumentActivity.class, EmailActivity.class, GenerateCard.class, GetCardActivity.class, JoinActivity.class,
            LeadershipActivity.class, LocalActivity.class, ManifestoActivity.class, DownloadActivity.class, FBActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout linearLayoutMain = findViewById(R.id.linearLayoutMain);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // Each button's id is its array index, so v.getId() picks the screen: the third
                // button has id 2 and starts GenerateCard.
                startActivity(new Intent(MainActivity.this, screens[v.getId()]));
            }
        };
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setId(i);
            button.setOnClickListener(listener);
            linearLayoutMain.addView(button);
        }
    }
}
