/*
 * Shows a share screen whose explanatory text is fetched from a server, with two tappable layouts
 * that open separate sharing screens. When connected, onCreate starts the Settext background task.
 * Settext posts the customer key stored in the session and reads the "Message" field of the JSON
 * reply. Its return value drives onPostExecute: null means the request completed, and userfound
 * then decides whether the HTML text is shown; a non-null value is an error text sent to the crash
 * screen. The comment and userfound fields are written in the background and read only after the
 * task completes.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDetailActivity extends AppCompatActivity {
    /**
     * Log tag passed to the writelog, crash-screen and Log calls in this class.
     */
    String tag = "ShareDetailActivity";
    CommonClass common;
    TextView textcomment;
    ProgressBar progressBar;
    /**
     * Stays empty until Settext stores the server's Message in it; it is displayed only when
     * userfound is true.
     */
    String comment = "";
    RelativeLayout mContactLayout, mNeighbourLayout, mShareMainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        // Any exception during setup is logged instead of crashing, but views and listeners after
        // the failing step are then left unset.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setTitle("Share");
            common = new CommonClass(this);
            textcomment = (TextView) findViewById(R.id.txtcmt);
            mContactLayout = (RelativeLayout) findViewById(R.id.ll_contact);
            mNeighbourLayout = (RelativeLayout) findViewById(R.id.ll_neighbour);
            mShareMainLayout = (RelativeLayout) findViewById(R.id.sharelayout);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            // The crash screen gets mode 1 with the internet message, the same mode onPostExecute
            // uses for that message.
            if (common.is_internet_connected()) {
                Settext mytask = new Settext();
                mytask.execute();
            } else {
                CommonClass.AppCrashScreen(this, 1, tag, ConstValue.COMMON_INTERNETMSG);
            }
            mContactLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Connectivity is rechecked on each tap because it can change after onCreate;
                    // an offline tap only shows a toast.
                    if (common.is_internet_connected()) {
                        Intent ishare = new Intent(ShareDetailActivity.this, shareapp.class);
                        startActivity(ishare);
                        common.onClickAnimation(ShareDetailActivity.this);
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }


            });

            mNeighbourLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (common.is_internet_connected()) {
                        Intent ishare = new Intent(ShareDetailActivity.this, ShareWithNeighbour.class);
                        startActivity(ishare);
                        common.onClickAnimation(ShareDetailActivity.this);
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }


            });

        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate::90::" + ex.getMessage(), this);
        }
    }

    /**
     * doInBackground returns null when the request completed and an error text otherwise, so
     * userfound matters only when the result is null.
     */
    private class Settext extends AsyncTask<String, Void, String> {
        /**
         * Defaults to false, so a reply without a usable Message leaves the text hidden.
         */
        boolean userfound;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;

            // Making a request to url and getting response
            try {
                // Rechecked because connectivity may have changed between execute and this
                // background run.
                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    // CustId is the only parameter sent, read from the session under COMMON_KEY.
                    nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));//key
                    // Making a request to url and getting response
                    JSONParser jsonParser = new JSONParser();
                    String json = jsonParser.makeHttpRequest(
                            ConstValue.SETTEXT, "POST",
                            nameValuePairs);
                    // Newlines are stripped from the raw reply before it is parsed as JSON.
                    String json_responce = json.replace("\n", "");
                    JSONObject jObj = new JSONObject(json_responce);
                    // A Message present and not equal to "false" in any case counts as found:
                    // {"Message":"FALSE"} sets userfound false, while {"Message":"<b>Hi</b>"}
                    // stores that markup in comment.
                    if (jObj.has("Message") && !jObj.getString("Message").equalsIgnoreCase("false")) {
                        comment = jObj.getString("Message");
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }

            } catch (JSONException jEx) {
                // The exception text becomes the result so that onPostExecute takes its error
                // branch.
                responseString = jEx.getMessage();
                CommonClass.writelog(tag, "Settext:doInBackground() 437 :JSONException Error: " + jEx.getMessage(), ShareDetailActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "Settext:doInBackground() 442 :IOException Error: " + e.getMessage(), ShareDetailActivity.this);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // A null result means the request finished without the internet or parsing errors
                // caught above.
                if (success != null) {
                    // a non-null result is an error message
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        // Mode 1 is used only for the no-internet message; every other error text
                        // uses mode 0.
                        CommonClass.AppCrashScreen(ShareDetailActivity.this.getApplicationContext(), 1,tag, success);
                    } else {
                        CommonClass.AppCrashScreen(ShareDetailActivity.this.getApplicationContext(), 0,tag, success);
                    }
                } else {
                    if (userfound) {

                        // Html.fromHtml renders any markup the server put in Message, such as bold
                        // tags.
                        textcomment.setText(Html.fromHtml(comment));
                        textcomment.setVisibility(View.VISIBLE);
                    } else {
                        textcomment.setVisibility(View.GONE);
                        common.setToastMessage(getResources().getString(R.string.errorgettingtxt));
                    }
                }
                // Reached for both a null and an error result, so the main layout is revealed and
                // the spinner hidden in either case.
                mShareMainLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {
                // On an unexpected failure the spinner is hidden, but the main layout's visibility
                // is not changed.
                progressBar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "Settext:onPostExecute() 187 :Exception Error: " + ex.getMessage(), ShareDetailActivity.this);
                CommonClass.AppCrashScreen(ShareDetailActivity.this.getApplicationContext(), 0,tag, ex.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The up button acts as back; calling super skips this class's onBackPressed,
                    // so the animation is played on the next line instead.
                    super.onBackPressed();
                    common.onBackClickAnimation(ShareDetailActivity.this);
                    break;
            }
        } catch (Exception ex) {
            Log.e(tag, "onOptionsItemSelected() Error:107" + ex.getMessage());
        }
        // The superclass result is returned even after the home case has been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first, then the back transition animation is applied.
        super.onBackPressed();
        common.onBackClickAnimation(ShareDetailActivity.this);
    }
}
