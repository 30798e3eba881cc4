/*
 * Lets a member enter a phone number and PIN, posts them to the members-area endpoint, and turns
 * the returned user record into a card image and an HTML details table. The generate button checks
 * the input and calls getData. A successful reply fills the shared User object and runs
 * preparecard, which calls genCard to draw the card into cardImage and then loads the details into
 * the web view. Sharing, saving and the image's context menu all read cardImage. Saving writes
 * files to the app's external files directory and stores the name and mobile number in the default
 * preferences.
 */
package com.garnetec.drckraut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateCard extends BaseActivity {
    EditText editTextPhone,editTextPIN;
    TextView textViewMessage,textViewDetails;
    Button buttonGenerate,buttonShareCard,buttonSaveCard;
    Context context;
    /**
     * Holds the drawn card. It is null until genCard runs and is reset to null on every generate
     * tap, so until a new card exists the context menu stays empty and sharing shows an error.
     */
    Bitmap cardImage=null;
    ImageView imageViewGenCard;
    WebView webView;
    /**
     * A single record reused across requests; each successful reply overwrites its fields.
     */
    User user=new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_card);
        context=this;

        // Empty VM policy so file:// URIs can be handed to the share intent
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());    // Impact this app only

        editTextPhone=findViewById(R.id.editTextPhone);
        editTextPIN=findViewById(R.id.editTextPIN);
        buttonGenerate=findViewById(R.id.buttonGenerate);
        textViewMessage=findViewById(R.id.textViewMessage);
        imageViewGenCard= findViewById(R.id.imageViewGenCard);
        textViewDetails=findViewById(R.id.textViewDetails);
        webView=findViewById(R.id.webViewDetails);

        buttonShareCard=findViewById(R.id.buttonShareCard);
        buttonSaveCard=findViewById(R.id.buttonSaveCard);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Connectivity is checked only once, at creation, so if the device starts offline the
        // generate button stays disabled for this screen instance.
        if (isDeviceOnline())
        {
            textViewMessage.setText("Please type your phone number and PIN.");
            buttonGenerate.setEnabled(true);
        }
        else
        {
            textViewMessage.setText(getString(R.string.no_internet_message));
            buttonGenerate.setEnabled(false);
        }

        textViewDetails.setVisibility(View.INVISIBLE);
        // Long-pressing the card image opens the menu built in onCreateContextMenu.
        registerForContextMenu(imageViewGenCard);
        buttonShareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharecard();
            }
        });
        buttonSaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes the current card as PNG data into userprofile.jpg in the app's external
                // files directory. It then records the member in preferences and archives the
                // details page as userprofile.mht beside it.
                saveToExternalStorage("userprofile.jpg");
                setcardasprofile();
                webView.saveWebArchive(getExternalFilesDir(null)+ File.separator+"userprofile.mht");
                Toast.makeText(GenerateCard.this, "Set as profile successfully.", Toast.LENGTH_LONG).show();
            }
        });
        buttonGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the buttons and clearing cardImage first stops a stale card from being
                // shared or saved while a new request is pending or after it fails.
                buttonSaveCard.setVisibility(View.INVISIBLE);
                buttonShareCard.setVisibility(View.INVISIBLE);
                cardImage=null;
                // This is only a length check. A phone entry of at least 8 characters with a PIN
                // of at least 4 passes, so "98410000" with "1234" is sent, while "9841" is
                // rejected without any request.
                if (editTextPhone.getText().toString().length()>=8 && editTextPIN.getText().toString().length()>=4)
                {
                    textViewMessage.setText("...please wait");
                    getData();
                }
                else
                {
                    textViewMessage.setText("Please enter phone number and PIN properly.");
                }
            }
        });



    }

    /**
     * Sends the phone number and PIN as a form POST through Volley. The JSON reply is handled in
     * listeners that Volley runs on the main thread, and they update the views directly.
     */
    void getData()
    {
        StringRequest stringRequest=new StringRequest(Request.Method.POST,"https://portal.example/membersarea/showapp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jobject=null;
                JSONObject jsonObject=null;
                try {
                    jobject=new JSONObject(response);
                    // Every field is read with getString, so a reply that lacks the user object or
                    // any one of these keys throws JSONException and ends in the generic error
                    // message below.
                    jsonObject=jobject.getJSONObject("user");

                    user.membershipno=jsonObject.getString("membershipno");
                    user.name=jsonObject.getString("name");
                    user.mobilenumber=jsonObject.getString("mobilenumber");
                    user.pinnumber=jsonObject.getString("pinnumber");
                    user.district=jsonObject.getString("district");
                    user.mun=jsonObject.getString("mun");
                    user.ward=jsonObject.getString("ward");
                    user.tole=jsonObject.getString("tole");
                    user.address=jsonObject.getString("address");
                    user.country=jsonObject.getString("country");
                    user.expiry=jsonObject.getString("expiry");

                    user.codestr=jsonObject.getString("codestr");
                    user.errormsg=jsonObject.getString("errormsg");

                    // A code string longer than 10 characters counts as a valid member. An empty
                    // or three-character codestr instead shows the server's errormsg and clears
                    // both the card image and the details page.
                    if (user.codestr.length()>10){
                        preparecard();
                    }
                    else
                    {
                        textViewMessage.setText(user.errormsg);
                        imageViewGenCard.setImageDrawable(null);
                        webView.clearView();
                        webView.loadUrl("about:blank");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    textViewMessage.setText("Sorry.. Something Went Wrong.");
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                textViewMessage.setText("Could not reach the server. Please try again.");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params=new HashMap<>();
                params.put("mobileno",editTextPhone.getText().toString());
                params.put("pinnumber",editTextPIN.getText().toString());
                return params;
            }
        };
        // A retry count below zero means a failed attempt is not repeated, so the first failure
        // goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,-1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(context).add(stringRequest);
    }


    /**
     * Builds the details table with every value escaped by htmlEncode, so a character such as < or
     * & in server data shows as text rather than as markup.
     */
    void preparecard()
    {
        String htmltext="<h2>DETAILS</h2>" +
                "<table>" +
                "<tr><td>Membership No.:</td><td>"+ TextUtils.htmlEncode(user.membershipno) +"</td></tr> "+
                "<tr><td>Name:</td><td>"+ TextUtils.htmlEncode(user.name) +"</td></tr> "+
                "<tr><td>Mobile No:</td><td>"+ TextUtils.htmlEncode(user.mobilenumber) +"</td></tr> "+
                "<tr><td>PIN:</td><td>"+ TextUtils.htmlEncode(user.pinnumber) +"</td></tr> "+
                "<tr><td>District:</td><td>"+ TextUtils.htmlEncode(user.district) +"</td></tr> "+
                "<tr><td>Muncipality:</td><td>"+ TextUtils.htmlEncode(user.mun) +"</td></tr> "+
                "<tr><td>Ward:</td><td>"+ TextUtils.htmlEncode(user.ward) +"</td></tr> "+
                "<tr><td>Tole:</td><td>"+ TextUtils.htmlEncode(user.tole) +"</td></tr> "+
                "<tr><td>Card Expiry:</td><td>"+ TextUtils.htmlEncode(user.expiry) +"</td></tr> "+
                "</table>";

        // The card is drawn before the page loads; genCard also reveals the save and share
        // buttons.
        genCard();
        textViewMessage.setText("Please save your card by long pressing on it.");
        textViewDetails.setVisibility(View.GONE);

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A null base URL loads the string as an inline document. UTF-8 is set both as the default
        // and for this load, so non-ASCII text is decoded as UTF-8.
        webView.loadDataWithBaseURL(null, htmltext, "text/html", "utf-8", null);
    }
    /**
     * Draws the card: a 256-pixel QR code of codestr over the front artwork, plus labels and
     * member values at fixed positions. If encoding fails, the exception text is shown and the
     * card is drawn without the QR code.
     */
    void genCard()
    {
        QRGEncoder qrgEncoder = new QRGEncoder(user.codestr, null, QRGContents.Type.TEXT, 256);
        Bitmap qrBitmap=null;
        try {
            qrBitmap=qrgEncoder.encodeAsBitmap();
        } catch (WriterException e) {
            textViewMessage.setText(e.toString());
            qrBitmap=null;
        }
        Bitmap frontcard= BitmapFactory.decodeResource(getResources(),R.drawable.front);
        // Scaling to a fixed 660x1020 keeps the hard-coded text and QR coordinates below valid
        // whatever the drawable's source size or density.
        frontcard = Bitmap.createScaledBitmap(frontcard,660,1020,false);


        Bitmap.Config bitmapConfig = frontcard.getConfig();
        // A new bitmap with the same size and config gives the Canvas a mutable target, and the
        // scaled artwork is then copied in as the background.
        cardImage = Bitmap.createBitmap(frontcard.getWidth(),frontcard.getHeight(),bitmapConfig);
        Canvas canvas = new Canvas(cardImage);
        canvas.drawBitmap(frontcard,0,0,null);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        String name1="";
        String name2="";
        // Trimming here changes user.name itself, and that trimmed value is what setcardasprofile
        // later stores.
        user.name=user.name.trim();
        if (user.name.lastIndexOf(' ') >=0)
        {
            name1=user.name.substring(0,user.name.lastIndexOf(' '));
            name2=user.name.substring(user.name.lastIndexOf(' '));
        }
        else
        {
            name1=user.name;
        }
        // Each label is drawn at size 30, with its value below it or beside it at a larger size.
        // The y values of drawText are baselines, so the name label sits at 480 and the name
        // itself at 550.
        paint.setTextSize(30);
        canvas.drawText("Name",50,480,paint);
        paint.setTextSize(60);
        canvas.drawText(user.name,50,550,paint);

        paint.setTextSize(30);
        canvas.drawText("District",50,600,paint);
        paint.setTextSize(45);
        canvas.drawText(user.district,50,660,paint);

        paint.setTextSize(30);
        canvas.drawText("Address",50,720,paint);
        paint.setTextSize(45);
        canvas.drawText(user.mun,50,770,paint);

        paint.setTextSize(30);
        canvas.drawText("Ward No.",50,820,paint);
        paint.setTextSize(45);
        canvas.drawText(user.ward,300,820,paint);



        paint.setTextSize(30);
        canvas.drawText(user.membershipno,230,900,paint);

        paint.setTextSize(30);
        canvas.drawText(user.expiry,230,960,paint);

        if (qrBitmap != null)
        {
            // At 256 pixels placed from (180,180), the code covers 180 to 436 on both axes, ending
            // above the Name label's baseline at 480.
            canvas.drawBitmap(qrBitmap,180,180,paint);
        }

        if (cardImage !=null)
        {
            imageViewGenCard.setImageBitmap(cardImage);
            buttonSaveCard.setVisibility(View.VISIBLE);
            buttonShareCard.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu stays empty until a card has been drawn.
        if (cardImage!=null) {
            menu.setHeaderTitle("Card Options");
            menu.add(Menu.NONE, 1, Menu.NONE, "Share/Send Card").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    sharecard();
                    // Returning false leaves the click unconsumed, so the activity's own
                    // context-item handling can still run afterwards.
                    return false;
                }
            });
            menu.add(Menu.NONE, 2, Menu.NONE, "Set as Profile").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Unlike the save button, this path does not archive the details page as
                    // userprofile.mht.
                    saveToExternalStorage("userprofile.jpg");
                    setcardasprofile();
                    Toast.makeText(GenerateCard.this, "Set as profile successfully.", Toast.LENGTH_LONG).show();
                    return false;
                }
            });
        }
    }

    private void sharecard() {

        if (cardImage != null) {
            // The card is written to temp.jpg, replacing any earlier shared copy, and that file
            // path is handed to the chooser.
            getDefaultShareIntent(saveToExternalStorage("temp.jpg"));//using the path of the saved image
        } else {
            Toast.makeText(this, "Sorry.. Something Went Wrong.", Toast.LENGTH_LONG).show();
        }
    }

    private void setcardasprofile() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // apply() commits asynchronously; only the name and mobile number are kept.
        sharedPref.edit().putString("name", user.name).putString("mobilenumber", user.mobilenumber).apply();
    }

    /**
     * Writes cardImage as PNG into the app's external files directory under the given name and
     * returns the full path. Write errors are only printed, and the path is returned even when the
     * file was not written.
     */
    private String saveToExternalStorage(String filename) {
        File sd = getExternalFilesDir(null);
        File dest = new File(sd, filename);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            cardImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dest.toString();
    }

    private Intent getDefaultShareIntent(String filename) {
        final Intent intent;
        Uri bmpUri=Uri.fromFile(new File(filename));

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(intent, "Send Card using"));
        return intent;
    }


    /**
     * Plain holder for one member's fields, named as in the server's JSON user object.
     */
    class User
    {
        String membershipno;
        String name;
        String mobilenumber;
        String pinnumber;
        String district;
        String mun;
        String ward;
        String tole;
        String address;
        String country;
        String expiry;
        String codestr;
        String errormsg;
    }
}
