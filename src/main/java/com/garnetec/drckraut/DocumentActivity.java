/*
 * Shows one button per document listed in janamatdocuments.json in the app's external files
 * folder, and tapping a button opens Reader with that document's URL. The janamatDocuments array
 * is refilled by each readJSON call and indexed by button ids and the UPDATE handler. If the JSON
 * file is absent, it is downloaded in the background, parsed, and the activity is recreated so
 * onCreate runs again with the file present. UPDATE is enabled only once the file exists, and then
 * downloads every listed document. downloadPdfContent does the byte transfer for both the list and
 * the documents.
 */
package com.garnetec.drckraut;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentActivity extends BaseActivity {
    Context context;
    Button btnUpdate;
    TextView tvMessage;
    /**
     * Filled by readJSON and stays null until a file has been parsed, and each button's id is its
     * index into this array.
     */
    JanamatDocuments[] janamatDocuments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        context = this;
        LinearLayout horizontalLayout;
        LayoutParams layoutParamsMM;
        LinearLayout linearLayoutDocument = findViewById(R.id.linearLayoutDocument);
        linearLayoutDocument.setOrientation(LinearLayout.VERTICAL);
        int nMaxButtonsInRow=1;
        Button button;
        //read it from janamatdocuments.json
        int i,j;
        // Returns -1 when the file is missing, so on first run the loop below adds no buttons.
        int nLenDoc = readJSON("janamatdocuments.json");
        for(i=0;i<nLenDoc;i++) {
            horizontalLayout = new LinearLayout(this);
            layoutParamsMM = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            horizontalLayout.setLayoutParams(layoutParamsMM);
                // With nMaxButtonsInRow at 1, each row holds one button, and because label and id
                // both use i, a larger value would repeat the same entry in a row.
                for (j = 0; j < nMaxButtonsInRow; j++) {
                    button = new Button(this);
                    LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    button.setLayoutParams(layoutParamsWW);
                    button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.booksicon), null, null);
                    button.setText(janamatDocuments[i].description);
                    // The id doubles as the array index read back in onClick, so the third button
                    // gets id 2 and opens janamatDocuments[2].url.
                    button.setId(i);
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            tvMessage.setText("");
                            Intent intent = new Intent(DocumentActivity.this, Reader.class);
                            intent.putExtra("documentUrl", janamatDocuments[v.getId()].url);
                            DocumentActivity.this.startActivity(intent);
                        }
                    });
                    horizontalLayout.addView(button);
                }
        linearLayoutDocument.addView(horizontalLayout);
        }

        horizontalLayout = new LinearLayout(this);
        LayoutParams layoutParamsWW = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        horizontalLayout.setLayoutParams(layoutParamsWW);

        btnUpdate = new Button(this);
        layoutParamsWW = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnUpdate.setLayoutParams(layoutParamsWW);
        btnUpdate.setText("UPDATE");
        horizontalLayout.addView(btnUpdate);
        // Starts disabled and is enabled below only when the list file already exists.
        btnUpdate.setEnabled(false);
        linearLayoutDocument.addView(horizontalLayout);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDeviceOnline()) {
                    int i;
                    // Starts one download task per listed document, and each task reports into
                    // tvMessage, so the text left showing is from the last task to finish.
                    for(i=0;i<janamatDocuments.length;i++) {
                        new AsyncTaskRunnerPDF().execute(janamatDocuments[i].url);
                    }
                } else {
                    Toast.makeText(context,"Please turn on your net connection.", Toast.LENGTH_LONG).show();
                }
            }
        });


        horizontalLayout = new LinearLayout(this);
        layoutParamsMM = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsMM.setMargins(10,  10,  10,  10);
        horizontalLayout.setLayoutParams(layoutParamsMM);
        tvMessage = new TextView(this);

        layoutParamsWW = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tvMessage.setLayoutParams(layoutParamsWW);
        tvMessage.setText("");
        horizontalLayout.addView(tvMessage);
        linearLayoutDocument.addView(horizontalLayout);

        File file;
        file = new File(getExternalFilesDir(null),"janamatdocuments.json");
        // On first run the list is fetched, and AsyncTaskRunner then recreates the activity so
        // this check passes and UPDATE becomes enabled.
        if(!file.exists()) {
            if(isDeviceOnline()) {
                new AsyncTaskRunner().execute("https://party-docs.example/documents/janamatdocuments.json");
            } else {
                Toast.makeText(DocumentActivity.this,"Please turn on your net connection.", Toast.LENGTH_LONG).show();
            }
        } else {
            btnUpdate.setEnabled(true);
        }
    }


    /**
     * Fetches the document list off the UI thread, then parses it on the UI thread.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... url) {

            downloadPdfContent(url[0]);//downloading janamatdocuments.json
            // Keeps the text after the last slash as the local file name, so "a/b/list.json" gives
            // "list.json", the same name downloadPdfContent saved under.
            String name = url[0].substring(url[0].lastIndexOf("/") + 1);
            return name;
        }


        @Override
        protected void onPostExecute(String name) {
            // readJSON returns -1 only when the file is absent, and a file that fails to parse
            // still gives 0 and leads to a recreate with no document buttons.
            if (readJSON(name) >= 0) {
                recreate();
            } else {
                tvMessage.setText("Download failed: "+name);
                btnUpdate.setEnabled(false);
            }
        }


        @Override
        protected void onPreExecute() {
        }


        @Override
        protected void onProgressUpdate(String... text) {
        }

    }

    /**
     * Downloads one document and turns the outcome into a status line for tvMessage.
     */
    private class AsyncTaskRunnerPDF extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... url) {

            boolean downloaded = downloadPdfContent(url[0]);
            String name = url[0].substring(url[0].lastIndexOf("/") + 1);
            // For "a/b/x.pdf" this yields "Downloaded: x.pdf" or "Download failed: x.pdf".
            return (downloaded ? "Downloaded: " : "Download failed: ")+name;
        }


        @Override
        protected void onPostExecute(String message) {
            tvMessage.setText(message);
        }


        @Override
        protected void onPreExecute() {
            tvMessage.setText("Downloading... ");
        }


        @Override
        protected void onProgressUpdate(String... text) {
        }

    }

    /**
     * Holds one entry of the JSON "items" array, with fields matching its keys.
     */
    class JanamatDocuments {
        String name;
        String description;
        String image;
        String url;
    }
    /**
     * Returns -1 if the file is absent, otherwise the number of entries parsed, which is 0 when
     * the JSON cannot be parsed.
     */
    private int readJSON(String fileName) {
        File file;
        file = new File(getExternalFilesDir(null), fileName);
        if(!file.exists())
            return -1;

        FileReader fileReader = null;
        try   {
            fileReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            // Lines are joined without separators, which is enough for the JSON parser because
            // newlines between tokens are only whitespace.
            while((line = bufferedReader.readLine()) != null ) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonContent = stringBuilder.toString();
        try {
            fileReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jObject = new JSONObject(jsonContent);
            JSONArray jArray = jObject.getJSONArray("items");

            janamatDocuments = new JanamatDocuments[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                janamatDocuments[i] = new JanamatDocuments();
                JSONObject oneObject = jArray.getJSONObject(i);
                // getString throws if any of the four keys is missing, which drops to the catch
                // and empties the whole list, not just this entry.
                janamatDocuments[i].name = oneObject.getString("name");
                janamatDocuments[i].description = oneObject.getString("description");
                janamatDocuments[i].image = oneObject.getString("image");
                janamatDocuments[i].url = oneObject.getString("url");

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Resets to an empty array so callers can still read length and get 0.
            janamatDocuments = new JanamatDocuments[0];
        }
        return janamatDocuments.length;
    }
    /**
     * Downloads any URL into the external files folder under the name after the last slash and
     * returns whether it ended up there. It runs from doInBackground because it does network and
     * file work.
     */
    public boolean downloadPdfContent(String fileUrl) {
        File part = null;
        try {
            String name = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
            HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);

            connection.connect();
            File file = new File(getExternalFilesDir(null),name);
            // Bytes go to a ".part" file first, so the final name only appears after the whole
            // body has been written.
            part = new File(getExternalFilesDir(null),name+".part");
            FileOutputStream fileOutput = new FileOutputStream(part);
            InputStream inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, bufferLength);
            }

            fileOutput.close();
            inputStream.close();
            // The result of the rename is the method's result, so a failed rename also reports
            // false.
            return part.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the partial file so no ".part" file is left behind.
            if (part != null) {
                part.delete();
            }
            return false;
        }
    }

}
