/*
 * Shows the order summary for a farm cart and allows the order to be placed only after a server
 * check and within a fifteen-minute window. onCreate reads the time slot, date, message, discount
 * and shipping charge from the intent extras. init then wires the views, starts the countdown,
 * fills the price footer from MyFarmCart and launches getPaymentInfo. That task posts the customer
 * id, stores the returned Id in othercheck and the OrderGUID, and fills the collection-address
 * block from the Name text. The order button reaches FarmOrderHoldActivity only once the task has
 * set othercheck to "0"; when the timer runs out, the user is sent back home.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.CommonAppCompatActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyFarmCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmOrderSummaryActivity extends CommonAppCompatActivity {
    static final String tag = "FarmOrderSummaryActivity";
    TextView amtpayble, pricetxt, actualpricetxt;
    TextView addheadtxt, addtxtmessage, textMessage;
    Button btnorder;
    TextView mDiscountcharges, mShippingcharges;
    ProgressDialog progressDialog;
    String Timing = "";
    String text = "";
    String Date = "";
    /**
     * Filled from the payment-info Id and null until that request succeeds, so an early click
     * falls to the mobile-number branch; "0" allows ordering, "1" means the society is not served.
     */
    String othercheck;
    String TimeSlot = "";
    TextView _totalItems, _totalPrice, _timeselected;
    JSONObject timeSlot;
    CommonClass common;
    /**
     * Order id from the payment-info response, passed on as orderGID; stays empty if the response
     * had no non-empty Name.
     */
    String mOrderGUID = "";
    /**
     * Discount and shipping charge arrive as text and are parsed with Float.valueOf in
     * updateValueFooter, so they need to hold numeric text.
     */
    String mDiscount = "";
    String mShippingCharges = "";
    MyFarmCart myCart;
    boolean showPayScreen = false;
    RelativeLayout mainlayout;
    /**
     * Kept in a field so onDestroy can cancel it before onFinish fires on a destroyed activity.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        // Without extras the five fields keep their empty defaults.
        if (getIntent() != null && getIntent().getExtras() != null) {
            TimeSlot = getIntent().getExtras().getString("TimeSlot", "");
            Date = getIntent().getExtras().getString("Date", "");
            text = getIntent().getExtras().getString("Message", "");
            mDiscount = getIntent().getExtras().getString("Discount", "");
            mShippingCharges = getIntent().getExtras().getString("ShippingCharge", "");
        }
        init();
    }

    //Init
    public void init() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.setTitle(getResources().getString(R.string.ordersummary));

        _totalItems = (TextView) findViewById(R.id.textItems);
        _totalPrice = (TextView) findViewById(R.id.textPrice);
        _timeselected = (TextView) findViewById(R.id.textTimeSlot);

        btnorder = (Button) findViewById(R.id.buttonContinue);
        pricetxt = (TextView) findViewById(R.id.price);
        actualpricetxt = (TextView) findViewById(R.id.pricetxt);
        amtpayble = (TextView) findViewById(R.id.payamounttxt);
        mShippingcharges = (TextView) findViewById(R.id.shippingtxt);
        mDiscountcharges = (TextView) findViewById(R.id.discounttxt);

        addheadtxt = (TextView) findViewById(R.id.collectionaddressheading);
        addtxtmessage = (TextView) findViewById(R.id.collectionaddress);
        textMessage = (TextView) findViewById(R.id.acollection);
        mainlayout = (RelativeLayout) findViewById(R.id.main);

        // common and myCart have to exist before coudownstart, updateValueFooter and the click
        // handler use them.
        common = new CommonClass(this);
        myCart = new MyFarmCart(this);
        CommonClass.AnalyticCall(this, "Farm Order Summary", "1004");
        // The timer's onTick sets the button clickable every second, so it also undoes the
        // setClickable(false) done on click within about a second.
        coudownstart();
        btnorder.setClickable(true);
        try {
            updateValueFooter();
        } catch (JSONException e) {
            e.printStackTrace();
            CommonClass.writelog(tag, "onCreate() 56: Error:" + e.getMessage(), FarmOrderSummaryActivity.this);
        }

        btnorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (common.is_internet_connected()) {
                    CommonClass.googleAnalyticEvent(getApplicationContext(), "PlaceOrder");
                    // Blocks a double tap only until the countdown's next tick re-enables the
                    // button.
                    btnorder.setClickable(false);
                    if (common.is_internet_connected()) {
                        // othercheck comes from getPaymentInfo: "0" continues with date, time slot
                        // and order id, "1" means the society is not served, and anything else,
                        // including null, means the mobile number is unknown.
                        if ("0".equalsIgnoreCase(othercheck)) {
                            if (myCart.get_total_items() > 0) {
                                Intent i = new Intent(getApplicationContext(), FarmOrderHoldActivity.class);
                                i.putExtra("date", Date);
                                i.putExtra("time", TimeSlot);
                                i.putExtra("orderGID", mOrderGUID);
                                startActivity(i);
                                finish();
                                common.onClickAnimation(FarmOrderSummaryActivity.this);

                            } else {
                                common.setToastMessage(getResources().getString(R.string.noItemInCart));
                            }
                        } else if ("1".equalsIgnoreCase(othercheck)) {
                            CommonClass.writelog(tag, "btnorder.setOnClickListener() 65: Others:True: Mobile No:" + common.getSession(ConstValue.COMMON_MOBILEKEY), FarmOrderSummaryActivity.this);
                            common.setToastMessage("Service not available at your society.");
                        } else {
                            CommonClass.writelog(tag, "btnorder.setOnClickListener() 65: MobileNumber not available in system: Mobile No:" + common.getSession(ConstValue.COMMON_MOBILEKEY), FarmOrderSummaryActivity.this);
                            common.setToastMessage("Your Mobile number is not available in the System.");
                        }

                    } else {
                        // Reached only if connectivity drops between the two checks; code 1 marks
                        // the no-internet case, as in getPaymentInfo.
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, "FarmOrderSummaryActivity", ConstValue.COMMON_INTERNETMSG);
                    }
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            }
        });

        // Started last because its callbacks write into the views and fields set up above.
        new getPaymentInfo().execute();
    }


    /**
     * Computes payable = cart total + shipping - discount. For a cart total of 250, ShippingCharge
     * "20" and Discount "10", this shows 260.0.
     */
    public void updateValueFooter() throws JSONException {
        _timeselected.setText(Html.fromHtml(text));

        // Picks the singular label for exactly one item and the plural one for zero or several.
        if (myCart.get_total_items() == 1) {
            pricetxt.setText(getResources().getString(R.string.price) + String.valueOf(myCart.get_total_items()) + " " + getResources().getString(R.string.singleitem));
        } else {
            pricetxt.setText(getResources().getString(R.string.price) + String.valueOf(myCart.get_total_items()) + " " + getResources().getString(R.string.multiitem));
        }
        actualpricetxt.setText(String.valueOf(myCart.get_order_total()));

        mShippingcharges.setText(mShippingCharges);
        mDiscountcharges.setText(mDiscount);
        Float shippingCharge = Float.valueOf(mShippingCharges);
        Float discountAmount = Float.valueOf(mDiscount);
        String total = String.valueOf((myCart.get_order_total() + shippingCharge) - discountAmount);

        amtpayble.setText(Html.fromHtml(total));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the spinner and cancelling the timer keeps a visible dialog or a late
        // onFinish from touching a destroyed window.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    public void coudownstart() {
        try {
            // 900000 ms gives a fifteen-minute limit, with a tick every 1000 ms.
            countDownTimer = new CountDownTimer(900000, 1000) {
                public void onTick(long millisUntilFinished) {
                    btnorder.setClickable(true);
                }

                public void onFinish() {
                    btnorder.setClickable(false);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FarmOrderSummaryActivity.this, R.style.AlertDialogCustom);
                    // Not cancelable, so the only way out is OK, which restarts ordering from the
                    // home screen.
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string.selectordrtimeagain));
                    alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent Intent1 = new Intent(FarmOrderSummaryActivity.this, home_activity_new.class);
                                        // NEW_TASK with CLEAR_TASK empties the back stack, so the
                                        // user cannot go back to this expired summary.
                                        Intent1.putExtra("ordernow", "2");
                                        Intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(Intent1);
                                        common.onClickAnimation(FarmOrderSummaryActivity.this);
                                        finish();
                                    } catch (Exception ex) {
                                        Log.e("DeliveredOrderActivity", "alertDialog onClick():YES: Error:96:" + ex.getMessage());
                                        CommonClass.writelog(tag, "alertDialog.setPositiveButton():YES: 97 : Error: " + ex.getMessage(), FarmOrderSummaryActivity.this);
                                    }
                                }
                            });

                    // Skips the dialog while the activity is finishing, because a dialog shown on
                    // a finishing activity can fail with a window error.
                    if (!isFinishing())
                        alertDialog.show();
                }
            }.start();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "coudownstart() 106 : Error: " + ex.getMessage(), FarmOrderSummaryActivity.this);
        }
    }

    protected void onResume() {
        CommonClass.AnalyticCall(this, "Farm Order Summary", "1004");

        // An empty cart sends the user home on every resume, so the summary never shows without
        // items.
        if (myCart.get_total_items() < 1) {
            Intent intent = new Intent(this, home_activity_new.class);

            startActivity(intent);
            finish();

        }
        super.onResume();
    }

    /**
     * Reuses the home menu but hides its cart, nfti, share, bell and search items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.setVisible(false);

        MenuItem inr = menu.findItem(R.id.nav_nfti);
        inr.setVisible(false);

        MenuItem inrs = menu.findItem(R.id.nav_share);
        inrs.setVisible(false);

        MenuItem ibell = menu.findItem(R.id.nav_bell);
        ibell.setVisible(false);

        MenuItem search = menu.findItem(R.id.nav_search);
        search.setVisible(false);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Treats the Up arrow like back and plays the same back animation.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(FarmOrderSummaryActivity.this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(FarmOrderSummaryActivity.this);
    }

    //Get Payment Info
    public class getPaymentInfo extends AsyncTask<String, Void, String> {
        /**
         * Name text from the response; it stays empty when Name is missing, and the split in
         * onPostExecute then fails.
         */
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FarmOrderSummaryActivity.this, R.style.MyTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // null means success and any other value is the error text shown later. A response
            // with no non-empty Name still returns null.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            if (common.is_internet_connected()) {
                try {
                    nameValuePairs.add(new BasicNameValuePair("customerid", common.getSession(ConstValue.COMMON_KEY)));

                    JSONParser jsonParser = new JSONParser();
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GetPaymentInfo, "POST", nameValuePairs);
                    // An empty response leaves every field unchanged.
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONObject jObj = new JSONObject(json_responce);
                        if (jObj.has("Name") && !jObj.getString("Name").equalsIgnoreCase("")) {
                            message = jObj.getString("Name");
                            othercheck = jObj.getString("Id");
                            showPayScreen = Boolean.parseBoolean(jObj.getString("ShowPaymentscreen"));
                            mOrderGUID = jObj.getString("OrderGUID");
                        }
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getPaymentInfo: doInBackground() 242 : JSONException Error: " + e.getMessage(), FarmOrderSummaryActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getPaymentInfo: doInBackground() 247 : IOException Error: " + e.getMessage(), FarmOrderSummaryActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                progressDialog.dismiss();
                if (success == null) {

                    // Expects Name as intro<b>heading:address. For "Pay at gate<b>Collection
                    // point:Gate 2" this gives intro "Pay at gate", heading "Collection point" and
                    // address "Gate 2". Without "<b>" or ":", the index access throws, the catch
                    // logs it and mainlayout is not made visible.
                    String data[] = message.split("<b>");
                    textMessage.setText(Html.fromHtml(data[0]));
                    String data1[] = data[1].split(":");
                    addheadtxt.setText(Html.fromHtml(data1[0]));
                    addtxtmessage.setText(Html.fromHtml(data1[1]));
                    btnorder.setText(getResources().getString(R.string.ordernow));
                    btnorder.setBackgroundColor(getResources().getColor(R.color.ordernow));
                    mainlayout.setVisibility(View.VISIBLE);
                    CommonClass.writelog(tag, "getPaymentInfo: onPostExecute() 263 :Payment Details: " + textMessage.getText().toString(), FarmOrderSummaryActivity.this);
                } else if (success != null) {
                    // Code 1 marks the no-internet case and 0 any other error, such as an
                    // exception message.
                    if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, "FarmOrderSummaryActivity", success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, "FarmOrderSummaryActivity", success);
                    }
                    common.setToastMessage(success);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getPaymentInfo: onPostExecute() 268 :Error: " + ex.getMessage(), FarmOrderSummaryActivity.this);
            }
        }


        @Override
        protected void onCancelled() {
            // Also dismisses on cancel so the non-cancelable spinner does not stay on screen.
            progressDialog.dismiss();
        }
    }


}
