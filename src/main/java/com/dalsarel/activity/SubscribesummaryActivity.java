/*
 * Shows a subscription order summary built from intent extras and, when the user continues, asks
 * the server whether the subscription may go ahead, then opens either a payment screen or a result
 * screen. onCreate binds the views, reads a summary JSON plus product and time-slot extras, and
 * FillDetail renders them, also extracting the time-slot id that the later request sends. Pressing
 * continue disables the button and runs GetSummaryDetail, whose background step stores the server
 * reply in the shared jobj field and signals success by returning null. onPostExecute then
 * combines jobj with the summary object obj to fill the next screen's extras. Up and back
 * navigation both play a back animation.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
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

public class SubscribesummaryActivity extends AppCompatActivity implements View.OnClickListener {

    TextView mTxtName,mTxtPrdDes,mTxtVarient,mTxtVarientprice,mTxtStartDate,mTxtTimeSlot,mTxtDays,mTxtPrice,
            mTxtShipping,mTxtDiscount,mTxtTotalSub,mTxtBalance,mTxtPayAmount,mTxtAddress,mTxtBalanceHeader,mTxtBalanceTitle;

    Button mBtnContinue;
    ProgressBar mProgressbar;

    ImageView prodImage;
    /**
     * Summary JSON parsed from the "Jsonobject" extra; FillDetail reads its display fields and
     * onPostExecute reads its payment fields.
     */
    JSONObject obj;

    CommonClass common;
    String tag = "SubscribesummaryActivity";

    /**
     * The empty defaults are replaced in onCreate by getStringExtra, which yields null for any
     * extra that is absent.
     */
    String mProdId="",mProdUrl="",mProdName="",mProdAltText="",mProdValue="",mProdPrice="",mStartDate="",mTimeslotId="",VarientQty="",StartEnd="";
    String mTimeSlot;
    /**
     * Written by the background thread in doInBackground and read on the UI thread in
     * onPostExecute, after the task has finished.
     */
    JSONObject jobj;

    RelativeLayout mLLMainsummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribesummery);
        try{
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getResources().getString(R.string.summary));
            init();
            initListner();

           // Parsed before the other extras, so a missing or malformed summary skips every later
           // assignment and FillDetail; the catch only logs it.
           obj = new JSONObject(getIntent().getStringExtra("Jsonobject"));

            mProdId = getIntent().getStringExtra("prod_id");
            mProdUrl = getIntent().getStringExtra("prod_url");
            mProdName = getIntent().getStringExtra("prod_name");
            mProdAltText = getIntent().getStringExtra("prod_altText");
            mProdValue = getIntent().getStringExtra("prod_value");
            mProdPrice = getIntent().getStringExtra("prod_price");
            mStartDate = getIntent().getStringExtra("Stratdate");
            mTimeSlot = getIntent().getStringExtra("timeslot");
            VarientQty  = getIntent().getStringExtra("varientqty");
            StartEnd  = getIntent().getStringExtra("stratend");

            FillDetail();

        }catch (Exception ex){
            CommonClass.writelog(tag, "onCreate:19:" + ex.getMessage(), this);
        }
    }

    private void init() {
        common = new CommonClass(this);
        mProgressbar = (ProgressBar)findViewById(R.id.summaryprogressbar);
        prodImage = (ImageView)findViewById(R.id.imgProduct);
        mTxtName = (TextView)findViewById(R.id.txtName);
        mTxtPrdDes = (TextView)findViewById(R.id.txtPrdDes);
        mTxtVarient = (TextView)findViewById(R.id.varienttxt);
        mTxtVarientprice = (TextView)findViewById(R.id.varienprice);
        mTxtStartDate = (TextView)findViewById(R.id.txtstartdate);
        mTxtTimeSlot = (TextView)findViewById(R.id.textTimeSlot);
        mTxtDays = (TextView)findViewById(R.id.textdays);
        mTxtPrice = (TextView)findViewById(R.id.pricetxt);
        mTxtShipping = (TextView)findViewById(R.id.shippingtxt);
        mTxtDiscount = (TextView)findViewById(R.id.discounttxt);
        mTxtTotalSub = (TextView)findViewById(R.id.totalsubtxt);
        mTxtBalanceHeader = (TextView)findViewById(R.id.baltxt1);
        mTxtBalance = (TextView)findViewById(R.id.baltxt);
        mTxtPayAmount = (TextView)findViewById(R.id.payamounttxt);
        mTxtAddress = (TextView)findViewById(R.id.txtaddress);
        mBtnContinue = (Button)findViewById(R.id.buttonContinue);
        mLLMainsummary = (RelativeLayout)findViewById(R.id.mainsummaryll);
        // The button starts clickable and is toggled off and on around each request.
        mBtnContinue.setClickable(true);
    }
    private void initListner() {
        mBtnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.buttonContinue:
                    // Disabled before the task starts so repeated taps cannot launch a second
                    // request; every path through onPostExecute sets it clickable again.
                    mBtnContinue.setClickable(false);
                    new GetSummaryDetail().execute();
                    break;
                default:
                    break;
            }
        }catch (Exception ex){
            CommonClass.writelog(tag, "onClick:66:" + ex.getMessage(), this);
        }
    }

    private void FillDetail() {
        try{

            Picasso.with(getApplicationContext()).load(mProdUrl).into(prodImage);
            mTxtName.setText(Html.fromHtml(mProdName));
            // A null alt text would throw here, and the catch would leave all later rows unset; an
            // empty one hides the description row.
            if(!mProdAltText.equalsIgnoreCase("")) {
                mTxtPrdDes.setText(Html.fromHtml(mProdAltText));
                mTxtPrdDes.setVisibility(View.VISIBLE);
            } else {
                mTxtPrdDes.setVisibility(View.GONE);
            }
            mTxtVarient.setText(Html.fromHtml(mProdValue));
            mTxtVarientprice.setText(Html.fromHtml(getResources().getString(R.string.rs) + " " + mProdPrice));
            mTxtStartDate.setText(Html.fromHtml(mStartDate));
            // The time slot arrives as JSON whose "date" value holds an id and a label joined by
            // "@".
            JSONObject jsonObj = new JSONObject(mTimeSlot);
            // Example: "7@Morning 6-8" splits into {"7", "Morning 6-8"}, so the label is shown and
            // "7" becomes the Deliverytime id. Without an "@" there is one element, mdate[1]
            // throws, and mTimeslotId stays "".
            String[] mdate =jsonObj.getString("date").split("@");
            mTxtTimeSlot.setText(Html.fromHtml(mdate[1]));
            mTimeslotId = mdate[0];
            // Keys must match exactly as spelled, including "Discout"; org.json getString throws
            // on a missing key, which stops filling the remaining rows.
            mTxtDays.setText(Html.fromHtml(obj.getString("TotalDays")));
            mTxtPrice.setText(Html.fromHtml(obj.getString("Price")));
            mTxtShipping.setText(Html.fromHtml(obj.getString("Shippingcharge")));
            mTxtDiscount.setText(Html.fromHtml(obj.getString("Discout")));
            mTxtBalanceHeader.setText(Html.fromHtml(obj.getString("BalanceText")));
            mTxtBalance.setText(Html.fromHtml(obj.getString("Balance")));
            mTxtTotalSub.setText(Html.fromHtml(obj.getString("TotalSubscriAmount")));
            mTxtPayAmount.setText(Html.fromHtml(obj.getString("Amountpay")));
            mTxtAddress.setText(Html.fromHtml(obj.getString("Address")));
            // Reached only when every field above was set without an exception.
            mLLMainsummary.setVisibility(View.VISIBLE);
        }catch (Exception ex){
            CommonClass.writelog(tag, "onClick:140:" + ex.getMessage(), this);
        }
    }

    class GetSummaryDetail extends AsyncTask<String, Void, String> {
        /**
         * True only when the reply's "response" equals "1", ignoring case.
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stays null when the request completes and the reply parses, whether or not the user
            // was found; any non-null value marks an error for onPostExecute.
            String response = null;
            try {

                if (common.is_internet_connected()) {

                    // Five parameters are added, which the list grows to hold, and they are passed
                    // with method "GET" to makeHttpRequest.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    nameValuePairs.add(new BasicNameValuePair("CustID",common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("ProductQty",VarientQty));
                    nameValuePairs.add(new BasicNameValuePair("StartEnd",StartEnd));
                    // Comes from FillDetail; it is "" if the time slot could not be split.
                    nameValuePairs.add(new BasicNameValuePair("Deliverytime",mTimeslotId));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode",ConstValue.COMMON_AppVERSIONCODE));

                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIPTIONSUMMERYALLOW,"GET", nameValuePairs);
                    jobj = new JSONObject(json);
                    // A reply without "response" throws JSONException and lands in the first
                    // catch.
                    if ((jobj.getString("response")).equalsIgnoreCase("1")) {
                        userfound = true;
                    } else
                        userfound = false;
                } else {
                    response = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                // A JSON error's message becomes the result, so onPostExecute only logs it; every
                // other exception returns the internet message, which shows the crash screen
                // instead.
                response = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), SubscribesummaryActivity.this);
            } catch (Exception e) {
                response = ConstValue.COMMON_INTERNETMSG;
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 156 : Error: " + e.getMessage(), SubscribesummaryActivity.this);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Null means the reply was parsed into jobj; both userfound branches below read
                // keys from it.
                if (result == null) {



                    if (userfound) {

                        // The stored subscription value is cleared on every successful reply,
                        // before the AllowPay branch is chosen.
                        common.setSession(ConstValue.COMMON_MYSUBSCRIPTION,"");

                        // AllowPay is compared as text, so only "true" in any letter case opens
                        // payment.
                        if(jobj.getString("AllowPay").equalsIgnoreCase("true")){

                            Intent i = new Intent(SubscribesummaryActivity.this, SubscribePaymentActivity.class);
                            // MinimumPay, Amountpay, CashPickupText, IsPayOnline and IsCashPickup
                            // come from the original summary obj, while Id and Text come from the
                            // server reply.
                            i.putExtra("miniamt",obj.getString("MinimumPay"));
                            i.putExtra("amountpay",obj.getString("Amountpay"));
                            i.putExtra("subscriptionid",jobj.getString("Id"));
                            i.putExtra("baltxt",jobj.getString("Text"));
                            i.putExtra("CashPickupText",obj.getString("CashPickupText"));
                            i.putExtra("IsPayNowDisplay",obj.getString("IsPayOnline"));
                            i.putExtra("IsCashPickUpDisplay",obj.getString("IsCashPickup"));
                            // This activity is not finished here, so going back from payment
                            // returns to the summary with the button clickable again.
                            startActivity(i);
                            common.onClickAnimation(SubscribesummaryActivity.this);

                        } else {

                            // Carries the same extras as the not-found branch below; this activity
                            // is finished so back does not return to the summary.
                            Intent i = new Intent(SubscribesummaryActivity.this, SubscriptionResponceActivity.class);
                            i.putExtra("Flag","0");
                            i.putExtra("responce",jobj.getString("response"));
                            i.putExtra("subscriptionid",jobj.getString("Id"));
                            i.putExtra("title",jobj.getString("Titel"));
                            i.putExtra("detailtxt",jobj.getString("Text"));
                            startActivity(i);
                            // First Finish Main Page From Activity Stack
                            finish();
                            common.onClickAnimation(SubscribesummaryActivity.this);
                        }
                        mProgressbar.setVisibility(View.GONE);

                    } else {

                        // Reads Id and Titel even when response is not "1"; if either key is
                        // missing, the outer catch logs, re-enables the button and stays on this
                        // screen.
                        Intent i = new Intent(SubscribesummaryActivity.this, SubscriptionResponceActivity.class);
                        i.putExtra("Flag","0");
                        i.putExtra("responce",jobj.getString("response"));
                        i.putExtra("subscriptionid",jobj.getString("Id"));
                        i.putExtra("title",jobj.getString("Titel"));
                        i.putExtra("detailtxt",jobj.getString("Text"));
                        startActivity(i);
                        // First Finish Main Page From Activity Stack
                        finish();
                        common.onClickAnimation(SubscribesummaryActivity.this);
                        mProgressbar.setVisibility(View.GONE);
                    }
                    mBtnContinue.setClickable(true);
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    mBtnContinue.setClickable(true);
                    // Only the internet marker opens the crash screen; a JSON error message is
                    // just logged.
                    if (result.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(SubscribesummaryActivity.this, 1, tag, result);
                    } else {
                        CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscribesummaryActivity.this);
                    }
                }
            } catch (Exception ex) {
                // Restores the progress bar and button when reading jobj or obj throws while
                // building an intent.
                mProgressbar.setVisibility(View.GONE);
                mBtnContinue.setClickable(true);
                CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscribesummaryActivity.this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Calls the superclass back handling directly rather than this class's
                    // onBackPressed, so the back animation plays once rather than twice.
                    super.onBackPressed();
                    common.onBackClickAnimation(SubscribesummaryActivity.this);
                    break;
            }
        }
        catch (Exception ex) {
            CommonClass.writelog(tag, "onOptionsItemSelected() Error:436:" + ex.getMessage(), SubscribesummaryActivity.this);
        }
        // Reached for every item, including home after the back navigation above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key also plays the back animation after the default handling.
        super.onBackPressed();
        common.onBackClickAnimation(SubscribesummaryActivity.this);
    }
}
