/*
 * Shows a screen where the user picks or types a subscription payment amount and then either goes
 * on to card payment or asks for a cash pickup. onCreate binds the views and click listeners and
 * reads the amounts, texts and flags from the Intent extras. FillDetail then rounds the amounts up
 * to multiples of ten, fills the three preset tiles and shows or hides the two action buttons.
 * Continue checks the typed amount against the minimum and a 10000 cap before it opens
 * CardPaymentDetailActivity. Cash pickup asks for confirmation, then runs
 * GetSubscribePaymentDetail, which stores the server JSON in mObject on the background thread for
 * onPostExecute to pass on.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribePaymentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed as the log tag to every writelog call and as the screen name to the analytics call in
     * onCreate.
     */
    String tag = "SubscribePaymentActivity";
    //Amount picker
    LinearLayout mLLPayone, mLLPayTwo, mLLPayThree;
    TextView mTxtOne, mTxtTwo, mTxtThree;
    EditText mEdtAmount;
    Button mBtnContinue, mBtnRequestCashPickUp;
    /**
     * Filled only from Intent extras; with no extras they stay null, Float.parseFloat in
     * FillDetail then throws, and the layout is never made visible.
     */
    String mMiniAmt, mAmountPay, mBalTxt, mSub_Id;
    /**
     * getStringExtra returns null for a missing key and replaces these "" defaults, which is why
     * FillDetail tests each flag for null.
     */
    String mCashPickupText = "";
    String mIsPayNowDisplay = "";
    String mIsCashPickUpDisplay = "";
    //Header Declaration
    TextView mTxtHeader;
    //Common class for internet connection show Error
    CommonClass common;
    RelativeLayout mainlayout;
    //Progressbar
    private ProgressBar mProgressbar;
    //Java object
    private JSONObject mObject;
    ProgressDialog dialog;
    /**
     * The minimum amount rounded up to a multiple of ten, for example "1234" gives 1240;
     * getpaybutton derives all three preset values from it.
     */
    int mMiniAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_payment);
        // getSupportActionBar returns null when the theme has no action bar; the exception lands
        // in the catch below and skips all remaining setup.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            //enable back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //GA
            CommonClass.AnalyticCall(this, tag, "44");

            // init must run before initListner because the listeners are set on the views it
            // finds, and the extras must be read before FillDetail uses them.
            init();
            initListner();
            //Get Intent string
            if (getIntent() != null && getIntent().getExtras() != null) {
                mMiniAmt = getIntent().getStringExtra("miniamt");
                mAmountPay = getIntent().getStringExtra("amountpay");
                mBalTxt = getIntent().getStringExtra("baltxt");
                mSub_Id = getIntent().getStringExtra("subscriptionid");
                mCashPickupText = getIntent().getStringExtra("CashPickupText");
                mIsPayNowDisplay = getIntent().getStringExtra("IsPayNowDisplay");
                mIsCashPickUpDisplay = getIntent().getStringExtra("IsCashPickUpDisplay");
            }

            FillDetail();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate::60:" + ex.getMessage(), SubscribePaymentActivity.this);
        }
    }

    private void init() {
        // CommonClass is created here, before any click can reach onClick or the payment checks
        // that use it.
        common = new CommonClass(this);
        mProgressbar = (ProgressBar) findViewById(R.id.Progressbar);
        mBtnContinue = (Button) findViewById(R.id.Continuesub);
        mLLPayone = (LinearLayout) findViewById(R.id.llPayone);
        mLLPayTwo = (LinearLayout) findViewById(R.id.llPaytwo);
        mLLPayThree = (LinearLayout) findViewById(R.id.llPaythree);

        mEdtAmount = (EditText) findViewById(R.id.subamount);
        mainlayout = (RelativeLayout) findViewById(R.id.llSubPayMain);
        mTxtHeader = (TextView) findViewById(R.id.headertxt);
        mTxtOne = (TextView) findViewById(R.id.txtpayone);
        mTxtTwo = (TextView) findViewById(R.id.txtpaytwo);
        mTxtThree = (TextView) findViewById(R.id.txtpaythree);
        mBtnRequestCashPickUp = (Button) findViewById(R.id.btnRequestCashPickUp);
    }

    private void initListner() {
        mLLPayone.setOnClickListener(this);
        mLLPayTwo.setOnClickListener(this);
        mLLPayThree.setOnClickListener(this);
        mBtnContinue.setOnClickListener(this);
        mBtnRequestCashPickUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // Each preset tile copies its label into the amount field, so the amount sent is
                // the value getpaybutton wrote there.
                case R.id.llPaytwo:

                    mEdtAmount.setText(mTxtTwo.getText().toString());
                    break;
                case R.id.llPaythree:
                    mEdtAmount.setText(mTxtThree.getText().toString());
                    break;
                case R.id.llPayone:
                    mEdtAmount.setText(mTxtOne.getText().toString());
                    break;
                case R.id.Continuesub:
                    ContinueWithPayment();
                    break;
                case R.id.btnRequestCashPickUp:
                    //Confirmation Alert Box
                    if (common.is_internet_connected()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubscribePaymentActivity.this, R.style.AlertDialogCustom);
                        alertDialog.setIcon(R.mipmap.ic_launcher);
                        alertDialog.setTitle("Message");
                        alertDialog.setMessage(mCashPickupText);
                        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    // A new task object is created for each YES, because an
                                    // AsyncTask instance can be executed only once.
                                    new GetSubscribePaymentDetail().execute();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick::182::" + ex.getMessage(), SubscribePaymentActivity.this);
        }
    }

    /**
     * Runs the same checks as ContinueWithPayment but opens SubscriptionCashPaymentActivity,
     * passing the amount as a String rather than an int and adding no "flag" extra.
     */
    private void ContinueWithPaymentNew() {
        try {
            if (common.is_internet_connected()) {
                if (!mEdtAmount.getText().toString().equalsIgnoreCase("")) {
                    int total = Integer.parseInt(mEdtAmount.getText().toString());
                    int minamt = Integer.parseInt(mMiniAmt);
                    if (total != 0) {
                        // Same as total >= minamt: with a minimum of 250, 250 passes and 249 is
                        // rejected.
                        if (total > minamt - 1) {
                            if (total < 10000) {
                                Intent intent = new Intent(SubscribePaymentActivity.this, SubscriptionCashPaymentActivity.class);
                                intent.putExtra("Ammount", String.valueOf(total));
                                intent.putExtra("sub_id", mSub_Id);
                                startActivity(intent);
                                common.onClickAnimation(this);
                            } else {
                                mEdtAmount.setError(getResources().getString(R.string.lessthnthousand));

                            }
                        } else {
                            // A too-low amount is replaced by the raw minimum extra, not the
                            // rounded mMiniAmount, and the error names that value.
                            mEdtAmount.setText(Html.fromHtml(mMiniAmt));
                            mEdtAmount.setError(getResources().getString(R.string.Paysubscribeone) + " " + mMiniAmt + " " + getResources().getString(R.string.Paysubscribetwo));

                        }
                    } else {
                        mEdtAmount.setError(getResources().getString(R.string.Enteramount));
                    }
                } else {
                    mEdtAmount.setError(getResources().getString(R.string.Enteramount));
                }
            } else {
                CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, " mBtnContinue.setOnClickListener::165:" + ex.getMessage(), SubscribePaymentActivity.this);
        }
    }

    private void ContinueWithPayment() {
        try {
            if (common.is_internet_connected()) {
                if (!mEdtAmount.getText().toString().equalsIgnoreCase("")) {
                    // Text that is not a whole number, such as "12.5", or a value outside int
                    // range throws NumberFormatException. The catch below shows an error on the
                    // field for it.
                    int total = Integer.parseInt(mEdtAmount.getText().toString());
                    // Compared with the raw "miniamt" extra; if it is not a whole number, the
                    // NumberFormatException handler below shows the Enteramount error on the
                    // field.
                    int minamt = Integer.parseInt(mMiniAmt);
                    if (total != 0) {
                        if (total > minamt - 1) {
                            // The cap is exclusive: 9999 goes through, 10000 shows the
                            // lessthnthousand error.
                            if (total < 10000) {
                                Intent i = new Intent(SubscribePaymentActivity.this, CardPaymentDetailActivity.class);
                                // Sent as an int extra, so the receiving activity must read
                                // "Ammount" as an int; "flag" is "2" and "sub_id" goes with it.
                                i.putExtra("Ammount", total);
                                i.putExtra("flag", "2");
                                i.putExtra("sub_id", mSub_Id);
                                startActivity(i);
                                common.onClickAnimation(this);
                            } else {
                                mEdtAmount.setError(getResources().getString(R.string.lessthnthousand));

                            }
                        } else {
                            mEdtAmount.setText(Html.fromHtml(mMiniAmt));
                            mEdtAmount.setError(getResources().getString(R.string.Paysubscribeone) + " " + mMiniAmt + " " + getResources().getString(R.string.Paysubscribetwo));

                        }
                    } else {
                        mEdtAmount.setError(getResources().getString(R.string.Enteramount));
                    }
                } else {
                    mEdtAmount.setError(getResources().getString(R.string.Enteramount));
                }
            } else {
                CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
            }
        } catch (NumberFormatException ex) {
            // The error appears on the field so the user sees why nothing happened, rather than
            // the failure only going to the log.
            mEdtAmount.setError(getResources().getString(R.string.Enteramount));
            CommonClass.writelog(tag, " mBtnContinue.setOnClickListener::165:" + ex.getMessage(), SubscribePaymentActivity.this);
        } catch (Exception ex) {
            CommonClass.writelog(tag, " mBtnContinue.setOnClickListener::165:" + ex.getMessage(), SubscribePaymentActivity.this);
        }
    }

    //Assign the minimum subscription amount and two higher steps of 500 to the three buttons

    private void getpaybutton() {

        try {
            // With mMiniAmount 1240 the tiles read 1240, 1740 and 2240.
            int i1 = mMiniAmount + 500;
            int i2 = i1 + 500;

            mTxtOne.setText(String.valueOf(mMiniAmount));
            mTxtTwo.setText(String.valueOf(i1));
            mTxtThree.setText(String.valueOf(i2));
        } catch (Exception ex) {
            CommonClass.writelog(tag, "getpaybutton:Error::256:" + ex.getMessage(), SubscribePaymentActivity.this);
        }
    }

    public void FillDetail() {
        try {
            // Rounds the due amount up to the next multiple of ten: "1234.5" / 10 = 123.45, ceil
            // gives 124, times 10 gives 1240; an exact multiple such as 1230 stays 1230.
            float value = Float.parseFloat(mAmountPay);
            double totalamout = Math.ceil(value / 10.0F);
            int amountpay = (int) (totalamout * 10);
            mEdtAmount.setText(String.valueOf(amountpay));

            // The minimum gets the same round-up, so the first tile never shows less than the
            // minimum.
            float value1 = Float.parseFloat(mMiniAmt);
            double sugamout = Math.ceil(value1 / 10.0F);
            mMiniAmount = (int) (sugamout * 10);
            // Needs mMiniAmount set on the line above, so this call must follow it.
            getpaybutton();
            mEdtAmount.requestFocus();
            // The balance text from the extras is rendered as HTML in the header.
            mTxtHeader.setText(Html.fromHtml(mBalTxt));

            // Only the text "True", in any letter case, shows Continue; null, empty or any other
            // value hides it.
            if (mIsPayNowDisplay != null && !mIsPayNowDisplay.isEmpty() && mIsPayNowDisplay.equalsIgnoreCase("True")) {
                mBtnContinue.setVisibility(View.VISIBLE);
            } else {
                mBtnContinue.setVisibility(View.GONE);
            }

            if (mIsCashPickUpDisplay != null && !mIsCashPickUpDisplay.isEmpty() && mIsCashPickUpDisplay.equalsIgnoreCase("True")) {
                mBtnRequestCashPickUp.setVisibility(View.VISIBLE);
            } else {
                mBtnRequestCashPickUp.setVisibility(View.GONE);
            }

            // Reached only if every step above succeeded; an earlier exception leaves the main
            // layout in its initial visibility.
            mainlayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CommonClass.writelog(tag, "updateUI::Error:354:" + e.getMessage(), SubscribePaymentActivity.this);
            e.printStackTrace();
        }
    }

    //Action Bar Item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar home arrow acts like the back key and plays the same back animation.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(SubscribePaymentActivity.this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:285:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }

    /*Async Task to request a cash pickup for the subscription*/
    class GetSubscribePaymentDetail extends AsyncTask<String, Void, String> {
        /**
         * Set true only when the server's "response" field is "1"; onPostExecute opens the cash
         * payment screen only in that case.
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the progress bar is shown before the network
            // call starts.
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Staying null means the request completed; any non-null value carries an error text
            // that onPostExecute branches on.
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = null;
                    nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSub_Id));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));

                    JSONParser jParser = new JSONParser();
                    // The customer id from the session, the subscription id and the app version
                    // code are sent as GET parameters.
                    String json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIPTION_CASH_PICKUP,
                            "GET", nameValuePairs);
                    //Object of Json
                    mObject = new JSONObject(json);
                    //Getting Error Code from Json String Object.
                    if (mObject.getString("response").equalsIgnoreCase("1")) {
                        userfound = true;

                    } else {
                        userfound = false;
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 285 : Error: " + e.getMessage(), SubscribePaymentActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure is reported as the internet message, so onPostExecute shows
                // the connection screen for it.
                responseString = ConstValue.COMMON_INTERNETMSG;
                CommonClass.writelog(tag, "doInBackground() IOException 288 : Error: " + e.getMessage(), SubscribePaymentActivity.this);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                mProgressbar.setVisibility(View.GONE);
                // A null result with userfound false shows nothing to the user; only the progress
                // bar is hidden.
                if (result == null) {
                    if (userfound) {
                        Intent intent = new Intent(SubscribePaymentActivity.this, SubscriptionCashPaymentActivity.class);
                        // The whole server response is passed on as a JSON string under "Data" for
                        // the next screen to parse.
                        intent.putExtra("Data", mObject.toString());
                        startActivity(intent);
                        common.onClickAnimation(SubscribePaymentActivity.this);
                    }
                } else {
                    // The connection error is recognised by comparing text with
                    // COMMON_INTERNETMSG; other error texts are only logged.
                    if (result.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(SubscribePaymentActivity.this, 1, tag, result);
                    } else {
                        CommonClass.writelog(tag, "onPostExecute() Exception 310 : Error: " + result, SubscribePaymentActivity.this);
                    }
                }
            } catch (Exception e) {
                // The progress bar is hidden here too, so it does not stay visible if the try
                // block threw before reaching its first line.
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "onPostExecute() Exception 316 : Error: " + result, SubscribePaymentActivity.this);
            }
        }
    }
}
