/*
 * Shows an order summary made of the delivery slots picked on the previous screen, the cart totals
 * and a collection address fetched from the server, then routes the order button to the next step.
 * onCreate parses the slot extra into display HTML and into '#'-joined date and slot-id strings,
 * fills the price footer, starts a 15-minute countdown and launches getPaymentInfo. That task
 * posts the customer id and stores othercheck, showPayScreen and mOrderGUID, which the click
 * handler later reads to choose PrePaymentScreen, OrderHoldActivity or a refusal message. When the
 * countdown ends the button is disabled and the user is sent home to pick a time again.
 * finishOrder empties the cart and the session order keys before opening ThankyouActivity.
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
import android.view.Gravity;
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
import com.dalsarel.util.MyCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailsActivity extends CommonAppCompatActivity {
    static final String tag = "PaymentDetailsActivity";

    /**
     * Holds the slot object parsed last; in the multi-slot loop each iteration replaces it.
     */
    JSONObject timeSlot;
    TextView _totalItems, _totalPrice, _timeselected,amtpayble,addheadtxt ,addtxtmessage,textMessage;
    TextView pricetxt,actualpricetxt,mShippingcharges,mDiscountcharges;
    Button btnorder;
    CommonClass common;
    ProgressDialog progressDialog;
    MyCart myCart;
    RelativeLayout mainlayout;
    /**
     * Timing doubles as a first-entry flag: while it is empty no slot has been added, which
     * decides whether separators are prepended. text is the HTML shown in _timeselected, while
     * Date and TimeSlot are '#'-joined and passed on as extras.
     */
    String Timing = "";
    String text = "";
    String Date = "";
    String TimeSlot = "";
    /**
     * Holds the server "Id": "0" allows ordering, "1" gives the service-not-available message, and
     * any other value gives the unknown-mobile-number message.
     */
    String othercheck;
    String mOrderGUID = "";
    boolean showPayScreen = false;
    /**
     * Started by coudownstart and cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getResources().getString(R.string.ordersummary));

        _totalItems = (TextView) findViewById(R.id.textItems);
        _totalPrice = (TextView) findViewById(R.id.textPrice);
        _timeselected = (TextView) findViewById(R.id.textTimeSlot);
        btnorder = (Button) findViewById(R.id.buttonContinue);
        pricetxt=findViewById(R.id.price);
        actualpricetxt=findViewById(R.id.pricetxt);
        amtpayble=findViewById(R.id.payamounttxt);
        mShippingcharges=findViewById(R.id.shippingtxt);
        mDiscountcharges=findViewById(R.id.discounttxt);
        addheadtxt =findViewById(R.id.collectionaddressheading);
        addtxtmessage=findViewById(R.id.collectionaddress);
        textMessage =findViewById(R.id.acollection);
        mainlayout=findViewById(R.id.main);

        common = new CommonClass(this);
        myCart = new MyCart(this);
        CommonClass.AnalyticCall(this, "Payment Details", "5");

        // The countdown starts before the slots are parsed, so the 15-minute limit counts from
        // screen creation, and its onTick makes the button clickable every second.
        coudownstart();
        btnorder.setClickable(true);
        try {
            // Each '#'-separated part of the extra is one JSON slot with date, time and Id, plus
            // CategName when there are several slots.
            String[] temp1 = getIntent().getExtras().getString("selected_time").split("#");
            if (temp1.length == 1) {
                timeSlot = new JSONObject(temp1[0].toString());
                if (Timing.equals("")) {
                    // The date is split on '-' and pieces 1 to 4 are shown, so it needs at least
                    // five pieces; e.g. date "p-q-r-s-t" with time "T" renders as "q - r/s/t - T",
                    // and piece 0 is never displayed.
                    String[] str = timeSlot.getString("date").split("-");


                    text = text + "<br/>" + str[1] + " - " + str[2] + "/" + str[3] + "/" + str[4] + " - " + timeSlot.getString("time") + "<br/>";
                    Timing = Timing + timeSlot.getString("date") + " " + timeSlot.getString("time");
                    Date = Date + timeSlot.getString("date");
                    TimeSlot = TimeSlot + timeSlot.getString("Id");
                }
            } else {
                // With several slots each gets a bold CategName heading; the first entry differs
                // only in having no leading line break and no '#' separator, chosen because Timing
                // is still empty.
                for (int i = 0; i < temp1.length; i++) {
                    timeSlot = new JSONObject(temp1[i].toString());
                    if (Timing.equals("")) {
                        String[] str = timeSlot.getString("date").split("-");

                        text = text + "<b>" + String.valueOf(timeSlot.getString("CategName")) + "</b><br/>" + str[1] + " - " + str[2] + "/" + str[3] + "/" + str[4] + " - " + timeSlot.getString("time") + "<br/>";
                        Timing = Timing + timeSlot.getString("date") + " " + timeSlot.getString("time");
                        Date = Date + timeSlot.getString("date");
                        TimeSlot = TimeSlot + timeSlot.getString("Id");
                    } else {
                        String[] str = timeSlot.getString("date").split("-");
                        text = text + "<br/><b>" + timeSlot.getString("CategName") + "</b><br/>"+ str[1] + " - " + str[2] + "/" + str[3] + "/" + str[4] + " - " + timeSlot.getString("time") + "<br/>";
                        Timing = Timing + "<br/>" + timeSlot.getString("date") + " " + timeSlot.getString("time");
                        // Date and TimeSlot stay parallel, e.g. "d1#d2" and "id1#id2", so the nth
                        // date matches the nth slot id.
                        Date = Date + "#" + timeSlot.getString("date");
                        TimeSlot = TimeSlot + "#" + timeSlot.getString("Id");
                    }
                }
            }
            // Reached only if every slot parsed; a JSONException skips the footer update and
            // leaves it unfilled.
            updateValueFooter();
        } catch (JSONException e) {
            e.printStackTrace();
            CommonClass.writelog(tag, "onCreate() 56: Error:" + e.getMessage(), PaymentDetailsActivity.this);
        }

        btnorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (common.is_internet_connected()) {
                    CommonClass.googleAnalyticEvent(getApplicationContext(), "PlaceOrder");
                    // Disabled before routing, but the countdown's next onTick sets it clickable
                    // again within about a second.
                    btnorder.setClickable(false);

                    // showPayScreen, othercheck and mOrderGUID are set only by getPaymentInfo.
                    // Until that task succeeds, showPayScreen stays false and othercheck stays
                    // null, which counts as an unknown mobile number.
                    if(showPayScreen){
                        // This path keeps this activity on the back stack, while the order-hold
                        // path below calls finish().
                        Intent i = new Intent(getApplicationContext(), PrePaymentScreen.class);
                        i.putExtra("date", Date);
                        i.putExtra("time", TimeSlot);
                        i.putExtra("otherchk", othercheck);
                        startActivity(i);
                        common.onClickAnimation(PaymentDetailsActivity.this);
                    }
                    else {
                        if (common.is_internet_connected()) {
                            // Compared with "0" first so that a null othercheck falls through to
                            // the last branch without a NullPointerException.
                            if("0".equalsIgnoreCase(othercheck)) {
                                // The cart is rechecked at click time because it can change after
                                // the screen opened.
                                if (myCart.get_total_items() > 0) {
                                    Intent i = new Intent(getApplicationContext(), OrderHoldActivity.class);
                                    i.putExtra("date", Date);
                                    i.putExtra("time", TimeSlot);
                                    i.putExtra("orderGID", mOrderGUID);
                                    startActivity(i);
                                    finish();
                                    common.onClickAnimation(PaymentDetailsActivity.this);
                                } else {
                                    common.setToastMessage(getResources().getString(R.string.noItemInCart));
                                }
                            }
                            else if("1".equalsIgnoreCase(othercheck)){
                                CommonClass.writelog(tag, "btnorder.setOnClickListener() 65: Others:True: Mobile No:"+common.getSession(ConstValue.COMMON_MOBILEKEY), PaymentDetailsActivity.this);
                                common.setToastMessage("Service not available at your society.");
                            }
                            else{
                                CommonClass.writelog(tag, "btnorder.setOnClickListener() 65: MobileNumber not available in system: Mobile No:"+common.getSession(ConstValue.COMMON_MOBILEKEY), PaymentDetailsActivity.this);
                                common.setToastMessage("Your Mobile number is not available in the System.");
                            }
                        } else {
                            // Reached only if the connection drops between this check and the one
                            // at the top of the handler.
                            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
                        }
                    }
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            }
        });

        // Started after the listener is attached, so a press before the task finishes takes the
        // default route described in the click handler.
        new getPaymentInfo().execute();
    }

    /**
     * Handles clears the values of all cartarray data and finish the activity
     */
    public void finishOrder(JSONObject object) {
        // Clears the cart, the local product JSON and three session order keys before starting
        // ThankyouActivity with the order JSON; the task-clearing flags leave ThankyouActivity
        // alone in a new task. On any exception the error and order JSON are logged and this
        // activity stays open.
        try {
            myCart.empty_cart();
            common.CleanLocalProductJson(1, PaymentDetailsActivity.this);
            common.setSession(ConstValue.COMMON_MYORDER, "");
            common.setSession(ConstValue.COMMON_EXISTINGORDERID, "");
            common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, "");
            Intent intent = new Intent(this, ThankyouActivity.class);
            intent.putExtra("order_details", object.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "finishOrder() 89: Order Details:" + object.toString() + ": Error:" + ex.getMessage(), PaymentDetailsActivity.this);
        }
    }


    // AsyncTask<Params, Progress, Result>
    public class getPaymentInfo extends AsyncTask<String, Void, String> {
        /**
         * Holds the server "Name" text and stays empty unless the response has a non-empty Name,
         * which doInBackground treats as success. The task writes othercheck, showPayScreen and
         * mOrderGUID on the background thread; onPostExecute then reads message and showPayScreen
         * on the UI thread.
         */
        String message="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen is blocked until onPostExecute, onCancelled or
            // onDestroy dismisses it.
            progressDialog = new ProgressDialog(PaymentDetailsActivity.this, R.style.MyTheme);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null on success. An empty response or one without a "Name" is an error too. A
            // non-null value is an error text shown to the user.
            String responseString = null;
            JSONObject jObj;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            if (common.is_internet_connected()) {
                try {
                    nameValuePairs.add(new BasicNameValuePair("customerid", common.getSession(ConstValue.COMMON_KEY)));
                    JSONParser jsonParser = new JSONParser();
                    // Only customerid is posted, taken from the session key.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GetPaymentInfo, "POST", nameValuePairs);
                    if (!json_responce.equalsIgnoreCase("")) {
                        jObj = new JSONObject(json_responce);
                        // All four fields are read only when Name is non-empty; a missing Id,
                        // ShowPaymentscreen or OrderGUID throws JSONException, which becomes the
                        // error text. parseBoolean yields true only for "true", ignoring case.
                        if (jObj.has("Name") && !jObj.getString("Name").equalsIgnoreCase("")) {
                            message=jObj.getString("Name");
                            othercheck = jObj.getString("Id");
                            showPayScreen=Boolean.parseBoolean(jObj.getString("ShowPaymentscreen"));
                            mOrderGUID=jObj.getString("OrderGUID");
                        }
                    }
                    // Covers both an empty response and a response without a usable Name.
                    if (message.equalsIgnoreCase("")) {
                        responseString = "Payment details not found";
                    }
                }
                catch (JSONException e) {
                    // The exception message itself is returned, so it is what the user sees in the
                    // toast.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getPaymentInfo: doInBackground() 242 : JSONException Error: " + e.getMessage(), PaymentDetailsActivity.this);
                }
                catch (IOException e) {
                    responseString=e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getPaymentInfo: doInBackground() 247 : IOException Error: " + e.getMessage(), PaymentDetailsActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // Any exception here, including the index errors below, is only logged, so the layout
            // is not made visible.
            try {
                progressDialog.dismiss();
                if (success == null) {
                    // Expects message shaped as intro<b>heading:address; e.g. "Collect at<b>Gate
                    // 2: Main road" gives "Collect at", "Gate 2" and " Main road". Text after a
                    // second "<b>" or a second ':' is dropped.
                    String[] data=message.split("<b>");
                    textMessage.setText(Html.fromHtml(data[0]));
                    String[]data1=data[1].split(":");
                    addheadtxt.setText(Html.fromHtml(data1[0]));
                    addtxtmessage.setText(Html.fromHtml(data1[1]));

                    // The pay-screen style is a full-width button with its drawables removed,
                    // pinned to the bottom and centered.
                    if(showPayScreen){
                        btnorder.setText(getResources().getString(R.string.main_continue));
                        btnorder.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                        btnorder.setCompoundDrawables(null, null, null, null);
                        RelativeLayout.LayoutParams pram = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        pram.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        pram.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        btnorder.setGravity(Gravity.CENTER);
                        btnorder.setLayoutParams(pram);
                    }
                    else{
                        btnorder.setText(getResources().getString(R.string.ordernow));
                        btnorder.setBackgroundColor(getResources().getColor(R.color.ordernow));
                    }
                    mainlayout.setVisibility(View.VISIBLE);
                    CommonClass.writelog(tag, "getPaymentInfo: onPostExecute() 263 :Payment Details: "+textMessage.getText().toString(), PaymentDetailsActivity.this);
                } else {
                    // Flag 1 is passed for the connectivity message and 0 for every other error;
                    // the toast follows in both cases.
                    if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                    }
                    common.setToastMessage(success);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getPaymentInfo: onPostExecute() 268 :Error: " + ex.getMessage(), PaymentDetailsActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets the slot HTML and the item label, singular only for exactly one item. Payable is order
     * total plus shipping minus discount from the session: 200 + 30 - 10 shows 220.0. Both session
     * values must parse as numbers for Float.valueOf.
     */
    public void updateValueFooter() throws JSONException {
        _timeselected.setText(Html.fromHtml(text));
        if(myCart.get_total_items()==1){
            pricetxt.setText(getResources().getString(R.string.price)+String.valueOf(myCart.get_total_items())+" "+getResources().getString(R.string.singleitem));
        }else{
            pricetxt.setText(getResources().getString(R.string.price)+String.valueOf(myCart.get_total_items())+" "+getResources().getString(R.string.multiitem));
        }
        actualpricetxt.setText(String.valueOf(myCart.get_order_total()));
        mShippingcharges.setText(common.getSession(ConstValue.COMMON_SHIPPINGAMOUNT));
        mDiscountcharges.setText(common.getSession(ConstValue.COMMON_DISCOUNTAMOUNT));
        Float i=Float.valueOf(common.getSession(ConstValue.COMMON_SHIPPINGAMOUNT));
        Float i1=Float.valueOf(common.getSession(ConstValue.COMMON_DISCOUNTAMOUNT));
        String total=String.valueOf(myCart.get_order_total()+i-i1);
        amtpayble.setText(Html.fromHtml(total));
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog and cancelling the timer here stops onFinish from building an
        // alert after destruction.
        super.onDestroy();
        if(progressDialog!=null)
            progressDialog.dismiss();
        if(countDownTimer!=null)
            countDownTimer.cancel();
    }

    public void coudownstart() {
        try {
            // 900000 ms is 15 minutes, ticking once per 1000 ms.
            countDownTimer = new CountDownTimer(900000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnorder.setClickable(true);
                }

                @Override
                public void onFinish() {
                    // After expiry the button stays disabled, and the dialog can't be cancelled,
                    // so its only exit is OK, which restarts the home screen in a fresh task with
                    // ordernow "2".
                    btnorder.setClickable(false);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaymentDetailsActivity.this, R.style.AlertDialogCustom);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string.selectordrtimeagain));
                    alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                Intent Intent1 = new Intent(PaymentDetailsActivity.this, home_activity_new.class);
                                Intent1.putExtra("ordernow", "2");
                                Intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(Intent1);
                                common.onClickAnimation(PaymentDetailsActivity.this);
                                finish();
                            } catch (Exception ex) {
                                Log.e("DeliveredOrderActivity", "alertDialog onClick():YES: Error:96:" + ex.getMessage());
                                CommonClass.writelog(tag, "alertDialog.setPositiveButton():YES: 97 : Error: " + ex.getMessage(), PaymentDetailsActivity.this);
                            }
                        }
                    });
                    // Skips the alert while the activity is closing, so no dialog is shown on a
                    // window that is going away.
                    if (!isFinishing())
                        alertDialog.show();
                }
            }.start();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "coudownstart() 106 : Error: " + ex.getMessage(), PaymentDetailsActivity.this);
        }

    }

    /*On Resume*/

    @Override
    protected void onResume() {
        /**
         * This is for Google Analitics
         */

        CommonClass.AnalyticCall(this, "Payment Details", "5");

        // Also runs right after onCreate, so an empty cart sends the user home at once, as does
        // coming back after the cart was emptied elsewhere.
        if(myCart.get_total_items() < 1){
            Intent intent = new Intent(this, home_activity_new.class);
            startActivity(intent);
            finish();
        }
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reuses the home menu but hides all five of its actions on this screen.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow behaves like back with the back animation; super.onOptionsItemSelected
            // is still called for every item.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(PaymentDetailsActivity.this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Adds the back transition animation after the default back handling.
        super.onBackPressed();
        common.onBackClickAnimation(PaymentDetailsActivity.this);
    }

}
