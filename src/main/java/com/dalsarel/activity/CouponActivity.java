/*
 * Lets the user enter a coupon code or skip straight to the home screen. onCreate starts
 * CouponCodeTextTask, which fetches the screen's title, terms and button text; the code entry area
 * is made visible only when that fetch succeeds. Apply checks the code locally, then
 * CouponCodeTask verifies it on the server. Both tasks share ringProgressDialog, each replacing it
 * in onPreExecute and dismissing it on completion or cancellation. Skip and a verified code both
 * open the home screen, clear the task stack and finish this activity.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class CouponActivity extends AppCompatActivity {
    Button btnApply;
    EditText txtCouponCode;
    TextView txtSkip, txtTitel, txtTC;
    CommonClass common;
    /**
     * Holds the latest verification task; each valid Apply press creates and starts a new one.
     */
    CouponCodeTask mAuthTask;
    RelativeLayout CodeLayout;
    /**
     * Shared by both tasks; the later onPreExecute overwrites the reference, so only the newest
     * dialog can be dismissed through it.
     */
    ProgressDialog ringProgressDialog;
    String tag = "CouponActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setTitle(getResources().getString(R.string.couponActivityTitel));
        common = new CommonClass(this);
        btnApply = (Button) findViewById(R.id.btnApply);
        txtSkip = findViewById(R.id.skipcoupn);
        txtTitel = (TextView) findViewById(R.id.paymentamont);
        txtTC = (TextView) findViewById(R.id.paymentnotetxt);
        txtCouponCode = (EditText) findViewById(R.id.txtCouponCode);
        CodeLayout = (RelativeLayout) findViewById(R.id.CodeLayout);
        // Runs once per creation; its result decides whether CodeLayout is shown at all.
        CouponCodeTextTask codetask = new CouponCodeTextTask();
        codetask.execute();
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent iblog = new Intent(CouponActivity.this, home_activity_new.class);
                    // NEW_TASK with CLEAR_TASK removes this activity and everything beneath it, so
                    // back from home cannot return here.
                    iblog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iblog);
                    common.onClickAnimation(CouponActivity.this);
                    finish();
                } catch (Exception ex) {
                }
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String code = txtCouponCode.getText().toString().trim();
                    // Trimming first means an entry of only spaces also gets the empty-code toast.
                    if (code.isEmpty() || code.equalsIgnoreCase("")) {
                        common.setToastMessage("Please Enter Code.");
                    } else if (code.length() < 6) {
                        common.setToastMessage("Please Enter Valid Code.");
                    } else {
                        mAuthTask = new CouponCodeTask();
                        mAuthTask.execute(code);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so any open one
        // is dismissed before super runs.
        if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
            ringProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public class CouponCodeTextTask extends AsyncTask<String, Void, String> {
        /**
         * Set true only after all three text fields are read; offline or any exception leaves it
         * false, so onPostExecute shows the returned string instead.
         */
        boolean userfound;
        String Titel, BtnText, CodeTC;

        @Override
        protected void onPreExecute() {
            ringProgressDialog = ProgressDialog.show(CouponActivity.this, "", getResources().getString(R.string.loading), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            if (common.is_internet_connected()) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                JSONParser jsonParser = new JSONParser();
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.COUPONCODETEXT, "GET", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_responce);
                    // A response of "1" means the text is available; a missing Titel, BtnText or
                    // CodeTC throws JSONException before userfound is set.
                    if (jObj.has("response") && jObj.getString("response").equalsIgnoreCase("1")) {
                        Titel = jObj.getString("Titel");
                        BtnText = jObj.getString("BtnText");
                        CodeTC =  jObj.getString("CodeTC");
                        userfound = true;
                    } else {
                        userfound = false;
                        // The server's Message becomes the toast text shown in onPostExecute.
                        responseString = jObj.getString("Message");
                    }
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "CouponCodeTextTask: doInBackground() 179 :IOException Error: " + e.getMessage(), CouponActivity.this);
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "CouponCodeTextTask: doInBackground() 179 :JSONException Error: " + e.getMessage(), CouponActivity.this);
                }
            } else
                responseString = "Please connect mobile with working Internet";
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                ringProgressDialog.dismiss();
                if (userfound) {
                    // Parsed as HTML, so the server can send markup for these labels.
                    txtTitel.setText(Html.fromHtml(Titel));
                    txtTC.setText(Html.fromHtml(CodeTC));
                    btnApply.setText(Html.fromHtml(BtnText));
                    CodeLayout.setVisibility(View.VISIBLE);
                } else
                    common.setToastMessage(success);
            } catch (Exception ex) {
                CommonClass.writelog(tag, "CouponCodeTextTask: onPostExecute() 207 : Error: " + ex.getMessage(), CouponActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            // onPostExecute is skipped after cancellation, so the dialog is dismissed here as
            // well.
            ringProgressDialog.dismiss();
        }
    }

    public class CouponCodeTask extends AsyncTask<String, Void, String> {
        /**
         * True only when the server answers with response "1" and CodeFlag "true".
         */
        boolean userfound;
        String mobile;

        @Override
        protected void onPreExecute() {
            ringProgressDialog = ProgressDialog.show(CouponActivity.this, "", getResources().getString(R.string.loading), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString;
            if (common.is_internet_connected()) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                // params[0] is the trimmed code passed from the Apply handler.
                nameValuePairs.add(new BasicNameValuePair("CouponCode", params[0]));
                nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                String s = params[0];
                JSONParser jsonParser = new JSONParser();
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.VERIFYCOUPONCODE, "GET", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_responce);
                    // Three outcomes share the Message field: response "1" with CodeFlag "true"
                    // accepts the code; response "1" with any other or missing CodeFlag, such as
                    // "false", rejects it; any other response is a failure. Only the first leaves
                    // this screen.
                    if (jObj.has("response") && jObj.getString("response").equalsIgnoreCase("1")) {
                        if (jObj.has("CodeFlag") && jObj.getString("CodeFlag").equalsIgnoreCase("true")) {
                            userfound = true;
                            responseString = jObj.getString("Message");
                        } else {
                            userfound = false;
                            responseString = jObj.getString("Message");
                        }
                    } else {
                        userfound = false;
                        responseString = jObj.getString("Message");
                    }
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "CouponCodeTask: doInBackground() 179 :IOException Error: " + e.getMessage(), CouponActivity.this);
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "CouponCodeTask: doInBackground() 179 :JSONException Error: " + e.getMessage(), CouponActivity.this);
                }
            } else
                responseString = "Please connect mobile with working Internet";
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                ringProgressDialog.dismiss();
                // An accepted code shows the server's message, then opens home with the task
                // cleared, like Skip does.
                if (userfound) {
                    common.setToastMessage(success);
                    Intent intent = new Intent(CouponActivity.this, home_activity_new.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    common.onClickAnimation(CouponActivity.this);
                    finish();
                } else
                    common.setToastMessage(success);
            } catch (Exception ex) {
                // A failure here is logged, and the activity stays on the coupon screen.
                CommonClass.writelog(tag, "OtpTask: onPostExecute() 207 : Error: " + ex.getMessage(), CouponActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            ringProgressDialog.dismiss();
        }
    }
}
