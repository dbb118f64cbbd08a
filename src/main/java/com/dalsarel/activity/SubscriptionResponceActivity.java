/*
 * Shows the outcome of a subscription payment, either from values the caller already put in the
 * intent (Flag "0") or by asking the server after a gateway payment (Flag "1"). On the server
 * path, getResponcefrompaymentgatway picks one of three AsyncTasks from the PAYGATEWAY extra. Each
 * task sends that gateway's stored session values to a gateway-specific update endpoint and, if
 * the reply's Message is not "false", asks GETSUBSCRIPTIONPAYMENTRESPONCE whether the subscription
 * went through. The background step keeps both replies in the shared fields obj and jsonObject,
 * and onPostExecute reads them on the UI thread to fill the title, detail, status icon and action
 * cards, then clears that gateway's session keys. The buttons lead home, back to the subscription
 * list, or to the card payment screen to pay again, and each one starts its target as the root of
 * a cleared task.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.SmoothCheckBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the four views wired in initListner; the three task
 * classes below are non-static inner classes, so they read and write this activity's fields
 * directly.
 */
public class SubscriptionResponceActivity extends AppCompatActivity implements View.OnClickListener {

    CardView mCardSub, mCardhome, mCardpaytm, mCardGoProduct;
    /**
     * Replaced in onCreate by the "Flag" extra: "0" means the result came with the intent, "1"
     * means it must be fetched from the server, and any other value leaves the layout as inflated
     * with only the listeners attached.
     */
    String Flag = "0";
    Button mBtnViewSub, mBtnTryAgain, mBtnHome;
    /**
     * obj holds the reply of the gateway update request and jsonObject the reply of the
     * subscription status request; both are set in doInBackground and read in onPostExecute, which
     * AsyncTask runs on the UI thread after doInBackground returns.
     */
    JSONObject obj, jsonObject;
    /**
     * One spinner shared by all three tasks: each task creates it in onPreExecute and dismisses it
     * in onPostExecute. It is not cancelable, so it covers the screen until the result is shown.
     */
    ProgressDialog dialog;
    TextView mTxtSubTitle, mTxtSubDetail, mTxtPaytm;
    ImageView mImgSubfail;
    SmoothCheckBox mImgSubSuccess;
    String tag = "SubscriptionResponceActivity";
    CommonClass common;
    /**
     * mSub_Id comes from "subscriptionid" on the Flag "0" path or from "sub_id" on the gateway
     * path. mAmount is set only on the gateway path, as the decimal text of the int amount, and is
     * parsed back to an int when paying again.
     */
    String mSub_Id, mAmount, Paymentgateway = "";
    RelativeLayout mLLSubResponce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_responce);
        try {
            // init must run before initListner, because initListner dereferences the buttons that
            // init looks up.
            init();
            initListner();
            // getStringExtra returns null when the extra is absent; equalsIgnoreCase on the next
            // line then throws, and the catch at the end of onCreate only logs it, so the screen
            // stays as inflated.
            Flag = getIntent().getStringExtra("Flag");
            // Flag "0": the caller already knows the result and passes the title, the detail text
            // and a "responce" value in which "1" means success.
            if (Flag.equalsIgnoreCase("0")) {
                mSub_Id = getIntent().getStringExtra("subscriptionid");
                String detailtxt = getIntent().getStringExtra("detailtxt");
                String titletxt = getIntent().getStringExtra("title");
                if (getIntent().getStringExtra("responce").equalsIgnoreCase("1")) {
                    // Success: the title and detail are rendered from HTML, the product and retry
                    // cards are hidden, and the animated check replaces the failure image;
                    // mCardSub keeps its layout visibility.
                    mTxtSubTitle.setText(Html.fromHtml(titletxt));
                    mTxtSubDetail.setText(Html.fromHtml(detailtxt));
                    mCardGoProduct.setVisibility(View.GONE);
                    mCardpaytm.setVisibility(View.GONE);
                    mImgSubfail.setVisibility(View.GONE);
                    mImgSubSuccess.setVisibility(View.VISIBLE);
                    mImgSubSuccess.setChecked(true);
                    mLLSubResponce.setVisibility(View.VISIBLE);
                } else {
                    // Failure: the title turns red, the subscription and retry cards are hidden,
                    // and only the failure image shows; mCardGoProduct keeps its layout
                    // visibility.
                    mTxtSubTitle.setText(Html.fromHtml(titletxt));
                    mTxtSubTitle.setTextColor(getResources().getColor(R.color.paymentred));
                    mTxtSubDetail.setText(Html.fromHtml(detailtxt));
                    mCardSub.setVisibility(View.GONE);
                    mCardpaytm.setVisibility(View.GONE);
                    mImgSubSuccess.setVisibility(View.GONE);
                    mImgSubfail.setVisibility(View.VISIBLE);
                    mLLSubResponce.setVisibility(View.VISIBLE);
                }
            } else if (Flag.equalsIgnoreCase("1")) {
                getResponcefrompaymentgatway();
            }
        } catch (Exception ex) {
            // Catches any exception from the setup above, including a missing extra, and only
            // writes it to the log.
            CommonClass.writelog(tag, "onCreate:19:" + ex.getMessage(), SubscriptionResponceActivity.this);
        }
    }

    /**
     * Binds every view field and creates the CommonClass helper that the listeners and tasks use
     * for sessions, logging and transition animations.
     */
    private void init() {
        common = new CommonClass(SubscriptionResponceActivity.this);
        mLLSubResponce = (RelativeLayout) findViewById(R.id.subresponcelayout);
        mCardSub = (CardView) findViewById(R.id.subCarb);
        mBtnViewSub = (Button) findViewById(R.id.viewSub);
        mCardGoProduct = (CardView) findViewById(R.id.productcard);
        mBtnTryAgain = (Button) findViewById(R.id.tryagain);
        mCardhome = (CardView) findViewById(R.id.gohomesub);
        mBtnHome = (Button) findViewById(R.id.buttonhome);
        mTxtPaytm = (TextView) findViewById(R.id.paytmtxt);
        mCardpaytm = (CardView) findViewById(R.id.paytmcardview);
        mTxtSubTitle = (TextView) findViewById(R.id.substatustitle);
        mTxtSubDetail = (TextView) findViewById(R.id.txtdetail);
        mImgSubfail = (ImageView) findViewById(R.id.subsstatusimage);
        mImgSubSuccess = (SmoothCheckBox) findViewById(R.id.scb);

    }

    /**
     * Registers this activity for the view-subscription, try-again and home buttons and for the
     * retry text; onClick tells them apart by view id.
     */
    private void initListner() {
        mBtnViewSub.setOnClickListener(this);
        mBtnTryAgain.setOnClickListener(this);
        mBtnHome.setOnClickListener(this);
        mTxtPaytm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // Opens home carrying mSub_Id as "SubscribeId"; the same three flags used in every
                // case here start the target as the root of a cleared task.
                case R.id.viewSub:
                    Intent i = new Intent(SubscriptionResponceActivity.this, home_activity_new.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("SubscribeId", mSub_Id);
                    startActivity(i);
                    common.onClickAnimation(SubscriptionResponceActivity.this);
                    break;
                // Returns to the subscription list so the user can choose a subscription and pay
                // again.
                case R.id.tryagain:
                    Intent intent = new Intent(SubscriptionResponceActivity.this, SubscriptionsListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    common.onBackClickAnimation(SubscriptionResponceActivity.this);
                    break;
                // Retries through the card payment screen. mAmount is set only on the gateway
                // path, so reaching here after Flag "0" gives Integer.parseInt a null, and the
                // resulting NumberFormatException is caught and logged below. On the gateway path,
                // for example, "499" becomes the int 499.
                case R.id.paytmtxt:
                    Intent paytm = new Intent(SubscriptionResponceActivity.this, CardPaymentDetailActivity.class);
                    // Flag "3", the amount (an int, as the card payment screen reads it) and the
                    // subscription id let the card payment screen retry this same subscription payment.
                    paytm.putExtra("flag", "3");
                    paytm.putExtra("amount", Integer.parseInt(mAmount));
                    paytm.putExtra("sub_id", mSub_Id);
                    paytm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(paytm);
                    finish();
                    common.onBackClickAnimation(SubscriptionResponceActivity.this);
                    break;
                // Plain route home with no extras, using the same flags as the other cases.
                case R.id.buttonhome:
                    Intent home = new Intent(SubscriptionResponceActivity.this, home_activity_new.class);
                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(home);
                    finish();
                    common.onBackClickAnimation(SubscriptionResponceActivity.this);
                    break;
            }
        } catch (Exception ex) {
            // A failure while building or starting any of these intents is only logged, and the
            // screen stays open.
            CommonClass.writelog(tag, "onClick:54:" + ex.getMessage(), SubscriptionResponceActivity.this);
        }
    }

    /**
     * Reads which gateway was used, the subscription id and the amount, shows the card that suits
     * that gateway, and starts the matching task. Because the amount comes from an int extra with
     * default 0, a missing extra yields "0" and 499 yields "499".
     */
    private void getResponcefrompaymentgatway() {
        // A null gateway makes the first comparison below throw; since this method runs inside
        // onCreate's try, the exception is logged and no task starts.
        Paymentgateway = getIntent().getStringExtra("PAYGATEWAY");
        mSub_Id = getIntent().getStringExtra("sub_id");
        // CardPaymentDetailActivity puts the amount as an int.
        mAmount = String.valueOf(getIntent().getIntExtra("PAYGATEAMOUNT", 0));
        // ATOM and PHONEPE show the retry card and hide the product card before their task runs.
        // Their failure branches leave it that way, so the user can retry from it.
        if (Paymentgateway.equalsIgnoreCase("ATOM")) {
            mCardpaytm.setVisibility(View.VISIBLE);
            mCardGoProduct.setVisibility(View.GONE);
            new Transcationresopnceatom().execute();
        } else if (Paymentgateway.equalsIgnoreCase("PHONEPE")) {
            mCardpaytm.setVisibility(View.VISIBLE);
            mCardGoProduct.setVisibility(View.GONE);
            new TranscationresopncePhonePe().execute();
        } else if (Paymentgateway.equalsIgnoreCase("PAYTM")) {
            mCardpaytm.setVisibility(View.GONE);
            mCardGoProduct.setVisibility(View.VISIBLE);
            new Transcationresopncepaytm().execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent home = new Intent(SubscriptionResponceActivity.this, home_activity_new.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        finish();
        common.onBackClickAnimation(SubscriptionResponceActivity.this);
    }

    /**
     * Confirms a Paytm payment with two GET requests in the background, then shows the result on
     * the UI thread. A null result string means both requests finished without exception; any
     * other value is an exception message or the no-internet message.
     */
    public class Transcationresopncepaytm extends AsyncTask<String, Void, String> {
        /**
         * Stays null unless an exception occurs or there is no connection; onPostExecute uses this
         * to tell successful requests from failed ones.
         */
        String responseString = null;
        /**
         * True only when the status reply has "response" equal to "1", ignoring case; it stays
         * false when the update reply does not allow the status check.
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created anew for each task on the UI thread, before doInBackground starts.
            dialog = new ProgressDialog(SubscriptionResponceActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            // Every Paytm value here is read from session, so those values must be stored before
            // this activity is started with Flag "1"; onPostExecute clears them afterwards.
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("message", common.getSession(ConstValue.COMMON_PAYTMMESSAGE)));
            nameValuePairs.add(new BasicNameValuePair("key", common.getSession(ConstValue.COMMON_PAYTMKEY)));
            nameValuePairs.add(new BasicNameValuePair("keyValue", common.getSession(ConstValue.COMMON_PAYTMKEYVALUE)));
            nameValuePairs.add(new BasicNameValuePair("appVersionCode", ConstValue.COMMON_AppVERSIONCODE));
            nameValuePairs.add(new BasicNameValuePair("transactionId", common.getSession(ConstValue.COMMON_PAYTMID)));


            JSONParser jsonParser = new JSONParser();
            // Without a connection no request is made, and the no-internet message becomes the
            // result.
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.UPDATEPAYTMDETAIL, "GET", nameValuePairs);
                    CommonClass.writelog(tag, "Server Response UpdatePayment::" + json_responce, SubscriptionResponceActivity.this);
                    // Kept in a field because onPostExecute reads ErrorTitle and ShowMessage from
                    // it when the payment is not confirmed.
                    obj = new JSONObject(json_responce);
                    // The status request runs only when the update reply has a Message that is not
                    // "false" (ignoring case); a missing Message counts as failure.
                    if (obj.has("Message") && !obj.getString("Message").equalsIgnoreCase("false")) {
                        List<NameValuePair> nameValuePairs2 = new ArrayList<>(2);
                        nameValuePairs2.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                        // The same transaction id sent to the update endpoint ties the status
                        // check to this payment; mSub_Id was set in getResponcefrompaymentgatway
                        // before the task started.
                        nameValuePairs2.add(new BasicNameValuePair("SubscriptionId", mSub_Id));
                        nameValuePairs2.add(new BasicNameValuePair("TransactionId", common.getSession(ConstValue.COMMON_PAYTMID)));
                        nameValuePairs2.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                        JSONParser jParser2 = new JSONParser();
                        String jsonBal = jParser2.makeHttpRequest(ConstValue.GETSUBSCRIPTIONPAYMENTRESPONCE, "GET", nameValuePairs2);
                        jsonObject = new JSONObject(jsonBal);
                        // getString throws JSONException if "response" is absent; that lands in
                        // the catch below and turns the error text into the result.
                        if (jsonObject.getString("response").equalsIgnoreCase("1")) {
                            userfound = true;
                        } else {
                            userfound = false;
                        }
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    // A non-null result sends onPostExecute to the error branch, which clears the
                    // session keys and shows the crash screen.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "Transcationresopncepaytm:doInBackground() 217 :JSONException Error: " + e.getMessage(), SubscriptionResponceActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "Transcationresopncepaytm:doInBackground() 222 :IOException Error: " + e.getMessage(), SubscriptionResponceActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // Null means both requests completed; userfound then decides which reply supplies the
            // text.
            if (success == null) {
                try {
                    common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "onPostExecute");
                    if (userfound) {
                        // Confirmed: Titel and Text come from the status reply in jsonObject, the
                        // subscription card and animated check are shown, and the retry and
                        // product cards are hidden.
                        mTxtSubTitle.setText(Html.fromHtml(jsonObject.getString("Titel")));
                        mTxtSubDetail.setText(Html.fromHtml(jsonObject.getString("Text")));
                        mCardSub.setVisibility(View.VISIBLE);
                        mCardGoProduct.setVisibility(View.GONE);
                        mCardpaytm.setVisibility(View.GONE);
                        mImgSubfail.setVisibility(View.GONE);
                        mImgSubSuccess.setVisibility(View.VISIBLE);
                        mImgSubSuccess.setChecked(true);
                        mLLSubResponce.setVisibility(View.VISIBLE);
                    } else {
                        // Not confirmed: ErrorTitle and ShowMessage come from the update reply in
                        // obj. That reply was assigned during this run, because a null result
                        // means no exception occurred after the update request.
                        mTxtSubTitle.setTextColor(getResources().getColor(R.color.paymentred));
                        mTxtSubDetail.setText(Html.fromHtml(obj.getString("ShowMessage")));
                        mTxtSubTitle.setText(Html.fromHtml(obj.getString("ErrorTitle")));
                        mCardSub.setVisibility(View.GONE);
                        mCardpaytm.setVisibility(View.GONE);
                        mCardGoProduct.setVisibility(View.VISIBLE);
                        mImgSubSuccess.setVisibility(View.GONE);
                        mImgSubfail.setVisibility(View.VISIBLE);
                        mLLSubResponce.setVisibility(View.VISIBLE);
                    }
                    // Clears the four Paytm session values after the result is shown, so the next
                    // Paytm payment must store fresh ones.
                    common.setSession(ConstValue.COMMON_PAYTMID, "");
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, "");
                    common.setSession(ConstValue.COMMON_PAYTMKEY, "");
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                    dialog.dismiss();
                } catch (Exception ex) {
                    // A missing field in either reply lands here. The session is still cleared,
                    // and the spinner is dismissed by the check after this block.
                    common.setSession(ConstValue.COMMON_PAYTMID, "");
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, "");
                    common.setSession(ConstValue.COMMON_PAYTMKEY, "");
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                    CommonClass.writelog(tag, "Transcationresopncepaytm:onPostExecute() 315 : Error: " + ex.getMessage(), SubscriptionResponceActivity.this);
                }
            } else {
                // Request error or no connection: the session is cleared, then the crash screen is
                // shown with 1 for the no-internet message and 0 for any other error text.
                common.setSession(ConstValue.COMMON_PAYTMID, "");
                common.setSession(ConstValue.COMMON_PAYTMMESSAGE, "");
                common.setSession(ConstValue.COMMON_PAYTMKEY, "");
                common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                if (success.equals(ConstValue.COMMON_INTERNETMSG))
                    CommonClass.AppCrashScreen(SubscriptionResponceActivity.this, 1, tag, success);
                else
                    CommonClass.AppCrashScreen(SubscriptionResponceActivity.this, 0, tag, success);
            }
            // Reached after both branches, so the spinner goes away even when filling in the
            // result screen threw.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Confirms a PhonePe payment with the same two-request sequence as the Paytm task. Its update
     * request also sends the amount, mobile number, a fixed card type and the app name, and it
     * uses only two session keys.
     */
    public class TranscationresopncePhonePe extends AsyncTask<String, Void, String> {
        String responseString = null;
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(SubscriptionResponceActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            // mAmount and mSub_Id are fields set before execute and read here off the UI thread;
            // the PhonePe transaction id and status code come from session.
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("Mobile", common.getSession(ConstValue.COMMON_MOBILEKEY)));
            nameValuePairs.add(new BasicNameValuePair("Amount", mAmount));
            nameValuePairs.add(new BasicNameValuePair("CardType", "PHONE PE"));
            nameValuePairs.add(new BasicNameValuePair("AppName", ConstValue.APP_NAME));
            nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSub_Id));
            nameValuePairs.add(new BasicNameValuePair("TransactionId", common.getSession(ConstValue.COMMON_PHONEPEID)));
            nameValuePairs.add(new BasicNameValuePair("statusCode", common.getSession(ConstValue.COMMON_PHONEPEMESSAGE)));
            nameValuePairs.add(new BasicNameValuePair("versionCode", ConstValue.COMMON_AppVERSIONCODE));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    // Differs from the other tasks only in its endpoint and parameters; the reply
                    // handling follows the same rules as the Paytm task.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.UPDATEPHONEPEDETAIL, "GET", nameValuePairs);
                    CommonClass.writelog(tag, "Server Response UpdatePayment::" + json_responce, SubscriptionResponceActivity.this);
                    obj = new JSONObject(json_responce);
                    if (obj.has("Message") && !obj.getString("Message").equalsIgnoreCase("false")) {
                        List<NameValuePair> nameValuePairs2 = new ArrayList<>(2);
                        nameValuePairs2.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                        nameValuePairs2.add(new BasicNameValuePair("SubscriptionId", mSub_Id));
                        nameValuePairs2.add(new BasicNameValuePair("TransactionId", common.getSession(ConstValue.COMMON_PHONEPEID)));
                        nameValuePairs2.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                        JSONParser jParser2 = new JSONParser();
                        String jsonBal = jParser2.makeHttpRequest(ConstValue.GETSUBSCRIPTIONPAYMENTRESPONCE, "GET", nameValuePairs2);
                        jsonObject = new JSONObject(jsonBal);
                        if (jsonObject.getString("response").equalsIgnoreCase("1")) {
                            userfound = true;
                        } else {
                            userfound = false;
                        }
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "Transcationresopncepaytm:doInBackground() 217 :JSONException Error: " + e.getMessage(), SubscriptionResponceActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "Transcationresopncepaytm:doInBackground() 222 :IOException Error: " + e.getMessage(), SubscriptionResponceActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // The outer try also covers the error branch and the final dismiss; any failure there
            // clears the two PhonePe keys and is logged.
            try {
                if (success == null) {
                    try {
                        common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "onPostExecute");
                        // A confirmed result hides the retry card. Neither branch touches
                        // mCardGoProduct, so it stays hidden as set before execute.
                        if (userfound) {
                            mTxtSubTitle.setText(Html.fromHtml(jsonObject.getString("Titel")));
                            mTxtSubDetail.setText(Html.fromHtml(jsonObject.getString("Text")));
                            mCardSub.setVisibility(View.VISIBLE);
                            mCardpaytm.setVisibility(View.GONE);
                            mImgSubfail.setVisibility(View.GONE);
                            mImgSubSuccess.setVisibility(View.VISIBLE);
                            mImgSubSuccess.setChecked(true);
                            mLLSubResponce.setVisibility(View.VISIBLE);
                        } else {
                            // An unconfirmed result leaves the retry card visible from
                            // getResponcefrompaymentgatway, so the user can pay again by card.
                            mTxtSubTitle.setTextColor(getResources().getColor(R.color.paymentred));
                            mTxtSubDetail.setText(Html.fromHtml(obj.getString("ShowMessage")));
                            mTxtSubTitle.setText(Html.fromHtml(obj.getString("ErrorTitle")));
                            mCardSub.setVisibility(View.GONE);
                            mImgSubSuccess.setVisibility(View.GONE);
                            mImgSubfail.setVisibility(View.VISIBLE);
                            mLLSubResponce.setVisibility(View.VISIBLE);
                        }
                        // The PhonePe transaction id and status code are cleared on this path and
                        // on every error path below.
                        common.setSession(ConstValue.COMMON_PHONEPEID, "");
                        common.setSession(ConstValue.COMMON_PHONEPEMESSAGE, "");
                        dialog.dismiss();
                    } catch (Exception ex) {
                        common.setSession(ConstValue.COMMON_PHONEPEID, "");
                        common.setSession(ConstValue.COMMON_PHONEPEMESSAGE, "");
                        CommonClass.writelog(tag, "Transcationresopncepaytm:onPostExecute() 315 : Error: " + ex.getMessage(), SubscriptionResponceActivity.this);
                    }
                } else {
                    common.setSession(ConstValue.COMMON_PHONEPEID, "");
                    common.setSession(ConstValue.COMMON_PHONEPEMESSAGE, "");
                    // Same crash screen choice as the Paytm task: 1 only for the no-internet
                    // message, 0 otherwise.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG))
                        CommonClass.AppCrashScreen(SubscriptionResponceActivity.this, 1, tag, success);
                    else
                        CommonClass.AppCrashScreen(SubscriptionResponceActivity.this, 0, tag, success);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                common.setSession(ConstValue.COMMON_PHONEPEID, "");
                common.setSession(ConstValue.COMMON_PHONEPEMESSAGE, "");
                CommonClass.writelog(tag, "TranscationresopncePhonePe:onPostExecute() 437 : Error: " + ex.getMessage(), SubscriptionResponceActivity.this);
            }
        }
    }

    /**
     * Confirms an ATOM payment with the same sequence, sending the values stored under the
     * COMMON_PAYMENT session keys to UPDATETRANSDETAIL.
     */
    public class Transcationresopnceatom extends AsyncTask<String, Void, String> {
        String responseString = null;
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(SubscriptionResponceActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            // All ATOM values are read from session, so they must be stored before this activity
            // is started with the ATOM gateway.
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("message", common.getSession(ConstValue.COMMON_PAYMENTMESSAGE)));
            nameValuePairs.add(new BasicNameValuePair("key", common.getSession(ConstValue.COMMON_PAYMENTKEY)));
            nameValuePairs.add(new BasicNameValuePair("keyValue", common.getSession(ConstValue.COMMON_PAYMENTKEYVALUE)));
            nameValuePairs.add(new BasicNameValuePair("appVersionCode", ConstValue.COMMON_AppVERSIONCODE));
            nameValuePairs.add(new BasicNameValuePair("transactionId", common.getSession(ConstValue.COMMON_PAYMENTID)));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.UPDATETRANSDETAIL, "GET", nameValuePairs);
                    CommonClass.writelog(tag, "Server Response UpdatePayment::" + json_responce, SubscriptionResponceActivity.this);
                    obj = new JSONObject(json_responce);
                    // Same gate as the other tasks: the status check runs only when Message exists
                    // and is not "false".
                    if (obj.has("Message") && !obj.getString("Message").equalsIgnoreCase("false")) {
                        List<NameValuePair> nameValuePairs2 = new ArrayList<>(2);
                        nameValuePairs2.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                        nameValuePairs2.add(new BasicNameValuePair("SubscriptionId", mSub_Id));
                        nameValuePairs2.add(new BasicNameValuePair("TransactionId", common.getSession(ConstValue.COMMON_PAYMENTID)));
                        nameValuePairs2.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                        JSONParser jParser2 = new JSONParser();
                        String jsonBal = jParser2.makeHttpRequest(ConstValue.GETSUBSCRIPTIONPAYMENTRESPONCE, "GET", nameValuePairs2);
                        jsonObject = new JSONObject(jsonBal);
                        if (jsonObject.getString("response").equalsIgnoreCase("1")) {
                            userfound = true;
                        } else {
                            userfound = false;
                        }
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "Transcationresopncepaytm:doInBackground() 217 :JSONException Error: " + e.getMessage(), SubscriptionResponceActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "Transcationresopncepaytm:doInBackground() 222 :IOException Error: " + e.getMessage(), SubscriptionResponceActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "doInBackground");
            return responseString;

        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    try {
                        common.ShowAndroidLog(SubscriptionResponceActivity.this, tag, "onPostExecute");
                        // As in the PhonePe task, success hides the retry card, failure keeps it
                        // visible, and the product card stays hidden.
                        if (userfound) {
                            mTxtSubTitle.setText(Html.fromHtml(jsonObject.getString("Titel")));
                            mTxtSubDetail.setText(Html.fromHtml(jsonObject.getString("Text")));
                            mCardSub.setVisibility(View.VISIBLE);
                            mCardpaytm.setVisibility(View.GONE);
                            mImgSubfail.setVisibility(View.GONE);
                            mImgSubSuccess.setVisibility(View.VISIBLE);
                            mImgSubSuccess.setChecked(true);
                            mLLSubResponce.setVisibility(View.VISIBLE);
                        } else {
                            mTxtSubTitle.setTextColor(getResources().getColor(R.color.paymentred));
                            mTxtSubDetail.setText(Html.fromHtml(obj.getString("ShowMessage")));
                            mTxtSubTitle.setText(Html.fromHtml(obj.getString("ErrorTitle")));
                            mCardSub.setVisibility(View.GONE);
                            mImgSubSuccess.setVisibility(View.GONE);
                            mImgSubfail.setVisibility(View.VISIBLE);
                            mLLSubResponce.setVisibility(View.VISIBLE);
                        }
                        // The same keys are cleared in each catch below, so the cleanup happens
                        // whether or not showing the result succeeded.
                        common.setSession(ConstValue.COMMON_PAYMENTID, "");
                        common.setSession(ConstValue.COMMON_PAYMENTMESSAGE, "");
                        common.setSession(ConstValue.COMMON_PAYMENTKEY, "");
                        common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                        dialog.dismiss();
                    } catch (Exception ex) {
                        common.setSession(ConstValue.COMMON_PAYMENTID, "");
                        common.setSession(ConstValue.COMMON_PAYMENTMESSAGE, "");
                        common.setSession(ConstValue.COMMON_PAYMENTKEY, "");
                        common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                        CommonClass.writelog(tag, "Transcationresopncepaytm:onPostExecute() 315 : Error: " + ex.getMessage(), SubscriptionResponceActivity.this);
                    }
                } else {
                    common.setSession(ConstValue.COMMON_PAYMENTID, "");
                    common.setSession(ConstValue.COMMON_PAYMENTMESSAGE, "");
                    common.setSession(ConstValue.COMMON_PAYMENTKEY, "");
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                    // 1 for the no-internet message, 0 for an exception message.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG))
                        CommonClass.AppCrashScreen(SubscriptionResponceActivity.this, 1, tag, success);
                    else
                        CommonClass.AppCrashScreen(SubscriptionResponceActivity.this, 0, tag, success);
                }
                // Dismisses the spinner after either branch; a failure before this point is caught
                // below instead.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
                common.setSession(ConstValue.COMMON_PAYMENTID, "");
                common.setSession(ConstValue.COMMON_PAYMENTMESSAGE, "");
                common.setSession(ConstValue.COMMON_PAYMENTKEY, "");
                common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                CommonClass.writelog(tag, "Transcationresopncepaytm:onPostExecute() 303 : Error: " + ex.getMessage(), SubscriptionResponceActivity.this);
            }
        }
    }
}
