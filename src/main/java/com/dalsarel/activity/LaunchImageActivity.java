/*
 * Shows a launch image before the home screen, or skips straight to it. If the session already
 * holds a launch image URL, Picasso loads it at once and the stored flag decides whether the
 * continue button shows. If not, the LaunchImage task posts the customer key to the server and
 * fills the activity fields Ispublish and imageurl and its own userfound flag from the JSON reply.
 * onPostExecute then uses those fields to show the image and button, or to open the home screen
 * when nothing is published. Request or parse errors go to the crash screen instead.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchImageActivity extends AppCompatActivity {
    static final String tag = "LaunchImageActivity";
    ProgressDialog dialog;
    CommonClass common;
    /**
     * Starts as "false", so a reply without a usable ImageUrl leaves it unchanged and
     * onPostExecute goes straight to the home screen.
     */
    String Ispublish = "false";
    String imageurl;
    int flag1;
    ProgressBar progressBar;
    ImageView displayimage;
    Button displayconti;
    Bitmap img = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_launch_image);
        getSupportActionBar().hide();
        common = new CommonClass(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        displayimage = (ImageView) findViewById(R.id.imglaunch);
        displayconti = (Button) findViewById(R.id.btnconti);
        CommonClass.AnalyticCall(getApplicationContext(), tag, "31");
        // Only an empty stored URL triggers the server request; with a stored URL no network call
        // is made here.
        if (common.getSession(ConstValue.LAUNCHIMAGEURL).equalsIgnoreCase("")) {
            LaunchImage mytask = new LaunchImage();
            mytask.execute();
        } else {
            // Only a stored value equal to "false", ignoring case, hides the button; any other
            // value, including empty, shows it.
            if (common.getSession(ConstValue.LAUNCHIMAGECONTI).equalsIgnoreCase("false")) {
                displayconti.setVisibility(View.GONE);

            } else {
                displayconti.setVisibility(View.VISIBLE);
            }
            Picasso.with(getApplicationContext()).load(common.getSession(ConstValue.LAUNCHIMAGEURL)).into(displayimage);
        }

        displayconti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(LaunchImageActivity.this,
                            home_activity_new.class);
                    startActivity(i);
                    common.onClickAnimation(LaunchImageActivity.this);
                    // Finishing after startActivity takes this screen off the back stack, so Back
                    // from home does not return to the launch image.
                    finish();

                } catch (Exception e) {
                    CommonClass.writelog(tag, "displayconti onClick():Error:60:" + e.getMessage(), LaunchImageActivity.this);
                }

            }
        });

    }

    public class LaunchImage extends AsyncTask<String, Void, String> {
        /**
         * Defaults to false and is set only when the reply passes the ImageUrl and ShowButton
         * check, so a missing or failed reply leaves the button hidden.
         */
        boolean userfound;

        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            } catch (Exception e) {
                CommonClass.writelog(tag, "getResultTask.onPreExecute() 111 :Exception Error: " + e.getMessage(), LaunchImageActivity.this);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null on success; any other value is an exception message, and onPostExecute
            // reads it as an error.
            String responseString = null;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));

            JSONParser jsonParser = new JSONParser();
            try {
                String json_responce = jsonParser.makeHttpRequest(ConstValue.GETLAUNCHIMAGE, "POST", nameValuePairs);
                // Newlines are removed from the raw reply before it is parsed as one JSON object.
                json_responce = json_responce.replace("\n", "");
                JSONObject jObj = new JSONObject(json_responce);
                // Both keys must exist and ImageUrl must be neither empty nor the text "null"; a
                // missing IS_Publish key here makes getString throw JSONException, which ends in
                // the error path.
                if (jObj.has("ImageUrl") && jObj.has("ShowButton") && !jObj.getString("ImageUrl").equalsIgnoreCase("") && !jObj.getString("ImageUrl").equalsIgnoreCase("null")) {
                    Ispublish = jObj.getString("IS_Publish");
                    imageurl = jObj.getString("ImageUrl");
                    // For example, ShowButton "TRUE" sets userfound to true, while "yes" or "1"
                    // sets it to false.
                    if (jObj.getString("ShowButton").equalsIgnoreCase("true")) {
                        userfound = true;

                    } else {
                        userfound = false;


                    }
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    // For example, IS_Publish "True" with ShowButton "false" shows the image with
                    // no continue button; IS_Publish "false" skips to home.
                    if (Ispublish.equalsIgnoreCase("true")) {

                        if (userfound) {
                            displayconti.setVisibility(View.VISIBLE);
                        } else {
                            displayconti.setVisibility(View.GONE);

                        }
                        if (img != null) {
                            displayimage.setImageBitmap(img);
                        } else {
                            Picasso.with(getApplicationContext()).load(imageurl).into(displayimage);
                        }
                    } else {
                        Intent i = new Intent(LaunchImageActivity.this,
                                home_activity_new.class);
                        // These flags clear the current task, so the home screen becomes its root
                        // and Back cannot reach this activity.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(i);
                        finish();
                    }
                } else {
                    // An error message equal to the internet message is passed with code 1; every
                    // other error message is passed with code 0.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, "LaunchImageActivity", success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, "LaunchImageActivity", success);
                    }

                }
            } catch (Exception e) {
                CommonClass.writelog(tag, "LaunchImage::OnpostExcution 144: Error: " + e.getMessage(), LaunchImageActivity.this);

            }
            // Runs after the try block, including when its catch ran, so the progress bar is
            // hidden after every outcome.
            progressBar.setVisibility(View.GONE);
        }
    }


}
