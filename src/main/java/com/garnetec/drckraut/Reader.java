package com.garnetec.drckraut;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;

import java.io.File;

/** Opens a document in the device's PDF viewer: the copy that DocumentActivity's UPDATE saved, else the document's url. */
public class Reader extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty VM policy so a file:// URI can be handed to the viewer
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        String documentUrl = getIntent().getStringExtra("documentUrl");
        // The saved copy is named by the url's last path segment, so ".../documents/manifesto.pdf"
        // looks for manifesto.pdf. A url with no "/" uses the whole string. The documentUrl extra
        // must be present.
        File file = new File(getExternalFilesDir(null), documentUrl.substring(documentUrl.lastIndexOf("/") + 1));
        Uri uri = file.exists() ? Uri.fromFile(file) : Uri.parse(documentUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        startActivity(Intent.createChooser(intent, "Open document using"));
        // Finishes at once, so only the chooser is left showing.
        finish();
    }
}
