/*
 * Shows the cart's item count and total and lets the user pick a payment mode, then places the
 * order and, for the "PAYTM" choice, runs an online payment before leaving for the thank-you
 * screen. A press on the continue button starts sendOrderTask, which either merges the cart into
 * an existing order or creates a new one and keeps the server's reply in orderResponce. Card-free
 * modes go straight to finishOrder; "PAYTM" runs getPaytmDetail to fetch transaction fields, then
 * TRANSACTIONDETAIL to launch the gateway. Every gateway callback stores its result in the
 * session, calls finishOrder and starts UpdatepaytmTransDetail, which sends that result to the
 * server and clears it. The tasks and callbacks share this activity's fields, so each step depends
 * on the fields the step before it filled.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written on background threads by the tasks' doInBackground methods and read later on
 * the UI thread in onPostExecute or in gateway callbacks. The order in which the tasks run is what
 * keeps these reads meaningful.
 */
public class PrePaymentScreen extends BaseActivity {
    RadioGroup Paymentgroup;
    RadioButton paymentmod;
    TextView pricetxt, actualpricetxt, amtpayble, Deliverycharges;
    Button placeorder;
    String tag = "PrePaymentScreen";
    CommonClass common;
    MyCart myCart;
    /**
     * Non-null while a sendOrderTask is running. The click handler starts a task only when this is
     * null, so repeated presses during a request are ignored. onPostExecute and onCancelled reset
     * it.
     */
    private PrePaymentScreen.sendOrderTask mAuthTask = null;
    /**
     * progressDialog belongs to sendOrderTask alone. dialog is replaced by whichever of
     * getPaytmDetail or UpdatepaytmTransDetail last ran onPreExecute.
     */
    ProgressDialog progressDialog;
    ProgressDialog dialog;
    /**
     * Date and TimeSlot come from the launching intent and are sent only with a new order.
     * paymenttype is "1" on the PAYTM path and "0" otherwise. othercheck decides whether ordering
     * may go ahead at all.
     */
    String Date = "", TimeSlot = "", paymenttype = "0", othercheck;
    /**
     * orderResponce is set only once the server returns a non-empty "Id", and from then on it is
     * the order handed to finishOrder. obj is reused by getPaytmDetail and UpdatepaytmTransDetail
     * for their parsed replies.
     */
    JSONObject orderResponce = null, obj;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_payment_screen);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Payments");
        myCart = new MyCart(this);
        common = new CommonClass(getApplicationContext());
        Paymentgroup = (RadioGroup) findViewById(R.id.paymentgroup);
        placeorder = (Button) findViewById(R.id.buttonContinue);
        pricetxt = (TextView) findViewById(R.id.price);
        actualpricetxt = (TextView) findViewById(R.id.pricetxt);
        amtpayble = (TextView) findViewById(R.id.payamounttxt);
        Deliverycharges = (TextView) findViewById(R.id.Deliverytxt);


        // getStringExtra gives null when an extra is absent, and these values are then sent as
        // they stand in the new-order request.
        Date = getIntent().getStringExtra("date");
        TimeSlot = getIntent().getStringExtra("time");

        // Only "0" lets an order be placed; "1" and any other value just show a message when the
        // button is pressed.
        othercheck = getIntent().getStringExtra("otherchk");

        // The count picks singular or plural: 1 gives "Price (1 item)", 3 gives "Price (3 items)",
        // and an empty cart gives "Price (0 items)".
        if (myCart.get_total_items() == 1) {
            pricetxt.setText("Price (" + String.valueOf(myCart.get_total_items()) + " item)");
        } else {
            pricetxt.setText("Price (" + String.valueOf(myCart.get_total_items()) + " items)");
        }
        actualpricetxt.setText(String.valueOf(myCart.get_order_total()));

        amtpayble.setText(String.valueOf(myCart.get_order_total()));
        // Appends ".000" to the text of the cart total, so a total shown as "250" becomes
        // "250.000". This string is used only in the result strings built by the gateway callbacks
        // that receive no bundle.
        totalAmount= String.valueOf(myCart.get_order_total())+".000";

        placeorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RadioGroup returns -1 when no option is checked, which leads to the "Please
                // select Payment" toast.
                int selectId = Paymentgroup.getCheckedRadioButtonId();
                if (selectId != -1) {
                    // Kept in a field because sendOrderTask.onPostExecute and TRANSACTIONDETAIL
                    // later compare its label with "PAYTM".
                    paymentmod = (RadioButton) findViewById(selectId);
                    try {
                        // If the "otherchk" extra was missing, this call throws on null, and the
                        // catch below only logs it, so the press does nothing.
                        if (othercheck.equalsIgnoreCase("0")) {
                            if (mAuthTask == null) {
                                // An empty cart never reaches the server; the user gets a toast
                                // instead.
                                if (myCart.get_total_items() > 0) {
                                    CommonClass.writelog(tag, "placeorder.setOnClickListener() 109: Others:False", PrePaymentScreen.this);
                                    mAuthTask = new PrePaymentScreen.sendOrderTask();
                                    mAuthTask.execute();
                                } else {
                                    common.setToastMessage("No item in cart");
                                }
                            }
                        } else if (othercheck.equalsIgnoreCase("1")) {
                            CommonClass.writelog(tag, "placeorder.setOnClickListener() 117: Others:True: Mobile No:" + common.getSession(ConstValue.COMMON_MOBILEKEY), PrePaymentScreen.this);
                            common.setToastMessage("Service not available at your society.");
                        } else {
                            CommonClass.writelog(tag, "placeorder.setOnClickListener() 120: MobileNumber not available in system: Mobile No:" + common.getSession(ConstValue.COMMON_MOBILEKEY), PrePaymentScreen.this);
                            common.setToastMessage("Your Mobile number is not available in the System.");
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "AlertDialog::124" + ex.getMessage(), PrePaymentScreen.this);
                    }
                } else {
                    common.setToastMessage("Please select Payment");
                }
            }
        });

    }

    /**
     * keyvalue and key are rebuilt by each gateway callback and stored in the session for
     * UpdatepaytmTransDetail to send.
     */
    String keyvalue;
    String key;

    /**
     * Filled from the gateway's response bundle. Only the success and cancel callbacks write them;
     * the other callbacks build their strings from transactionId, totalAmount and statusother
     * instead.
     */
    String status, orderid, txtamt, mid, txnid, rescode, paymode, banktxnid, currency, gateway, chcksmvalid, resmsg, txndate, bankname;
    /**
     * Runs on the UI thread from getPaytmDetail.onPostExecute after the server has returned
     * transaction fields. It opens the gateway only when every field is non-blank and the chosen
     * mode's label is exactly "PAYTM".
     */
    private void TRANSACTIONDETAIL() {
        try {
            // Each field starts as "" and is filled by getPaytmDetail, so any field the server did
            // not return blocks the launch. A value of only spaces also fails, because each test
            // is made both raw and trimmed.
            if (!transactionId.equalsIgnoreCase("") && !transactionId.toString().trim().equalsIgnoreCase("") && transactionId != null &&!MerchantId.equalsIgnoreCase("") && !MerchantId.toString().trim().equalsIgnoreCase("") && !loginId.equalsIgnoreCase("") && !loginId.toString().trim().equalsIgnoreCase("") && !pwd.equalsIgnoreCase("") && !pwd.toString().trim().equalsIgnoreCase("") && !ProductId.equalsIgnoreCase("") && !ProductId.toString().trim().equalsIgnoreCase("") && !ClientCode.equalsIgnoreCase("") && !ClientCode.toString().trim().equalsIgnoreCase("") && !CustAcc.equalsIgnoreCase("") && !CustAcc.toString().trim().equalsIgnoreCase("") && !ChannelId.equalsIgnoreCase("") && !ChannelId.toString().trim().equalsIgnoreCase("")) {

                if (paymentmod.getText().toString().equals("PAYTM")) {
                    // Uses the gateway's production service, so the transaction fields fetched
                    // from the server must be valid for live payments.
                    PaytmPGService Service = PaytmPGService.getProductionService();
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("ORDER_ID", transactionId);
                    paramMap.put("MID",  MerchantId);
                    // CUST_ID and MOBILE_NO are read from the session at launch time. TXN_AMOUNT
                    // is the cart total re-read now rather than the amount sent earlier to
                    // getPaytmDetail.
                    paramMap.put("CUST_ID", common.getSession(ConstValue.COMMON_KEY));
                    paramMap.put("CHANNEL_ID", "WAP");
                    paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
                    paramMap.put("WEBSITE", "TaazaFWAP");
                    paramMap.put("TXN_AMOUNT", String.valueOf(myCart.get_order_total()));
                    paramMap.put("EMAIL", "youremail@gmail.com");
                    paramMap.put("MOBILE_NO",common.getSession(ConstValue.COMMON_MOBILEKEY));
                    paramMap.put("CHECKSUMHASH",CHECKSUMHASH);
                    paramMap.put("CALLBACK_URL",CALLBACK_URL);

                    // The order must be built from the complete map and initialized on the service
                    // before startPaymentTransaction; the service reads the request from it.
                    PaytmOrder Order = new PaytmOrder(paramMap);


                    Service.initialize(Order, null);

                    // Every callback below ends the same way: it stores a STATUS value and
                    // key/value strings in the session, sets paymenttype, calls finishOrder and
                    // then starts UpdatepaytmTransDetail. Because finishOrder runs first, the
                    // screen is already finishing when the update task starts.
                    Service.startPaymentTransaction(this, true, true,
                            new PaytmPaymentTransactionCallback() {
                                @Override
                                public void onTransactionResponse(Bundle bundle) {
                                    // Reads all fourteen response fields. A field missing from the
                                    // bundle comes back null and appears as the text "null" in
                                    // keyvalue through string concatenation.
                                    status= bundle.getString("STATUS");
                                    bankname=bundle.getString("BANKNAME");
                                    orderid=bundle.getString("ORDERID");
                                    txtamt=bundle.getString("TXNAMOUNT");
                                    txndate=bundle.getString("TXNDATE");
                                    mid=bundle.getString("MID");
                                    txnid=bundle.getString("TXNID");
                                    rescode=bundle.getString("RESPCODE");
                                    paymode=bundle.getString("PAYMENTMODE");
                                    banktxnid=bundle.getString("BANKTXNID");
                                    currency=bundle.getString("CURRENCY");
                                    gateway=bundle.getString("GATEWAYNAME");
                                    chcksmvalid=bundle.getString("IS_CHECKSUM_VALID");
                                    resmsg=bundle.getString("RESPMSG");
                                     // key names the fields and keyvalue lists their values in the
                                     // same order, comma-joined inside braces. For example, a
                                     // status of TXN_SUCCESS and a bank name of X make keyvalue
                                     // begin "{TXN_SUCCESS,X,".
                                     key= "{STATUS,BANKNAME,ORDERID,TXNAMOUNT,TXNDATE,MID,TXNID,RESPCODE,PAYMENTMODE,BANKTXNID,CURRENCY,GATEWAYNAME,IS_CHECKSUM_VALID,RESPMSG}";
                                     keyvalue="{"+status+","+bankname+","+orderid+","+txtamt+","+txndate+","+mid+","+txnid+","+rescode+","+paymode+","+banktxnid+","+currency+","+gateway+","+chcksmvalid+","+resmsg+"}";
                                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE,status);
                                    common.setSession(ConstValue.COMMON_PAYTMKEY,key);
                                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE,keyvalue);
                                    // Set before finishOrder, since finishOrder closes the screen.
                                    paymenttype= "1";
                                    finishOrder(orderResponce);
                                    UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                                    mytask.execute();
                                }

                                @Override
                                public void onTransactionCancel(String s, Bundle bundle) {
                                    // A cancellation carries fewer fields, so key and keyvalue
                                    // here have eight entries in matching order.
                                    status= bundle.getString("STATUS");
                                    orderid=bundle.getString("ORDERID");
                                    txtamt=bundle.getString("TXNAMOUNT");
                                    mid=bundle.getString("MID");
                                    txnid=bundle.getString("TXNID");
                                    rescode=bundle.getString("RESPCODE");
                                    chcksmvalid=bundle.getString("IS_CHECKSUM_VALID");
                                    resmsg=bundle.getString("RESPMSG");

                                    key= "{STATUS,ORDERID,TXNAMOUNT,MID,TXNID,RESPCODE,IS_CHECKSUM_VALID,RESPMSG}";
                                    keyvalue="{"+status+","+orderid+","+txtamt+","+mid+","+txnid+","+rescode+","+chcksmvalid+","+resmsg+"}";
                                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE,status);
                                    common.setSession(ConstValue.COMMON_PAYTMKEY,key);
                                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE,keyvalue);
                                    paymenttype= "0";
                                    finishOrder(orderResponce);
                                    UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                                    mytask.execute();

                                }

                                @Override
                                public void networkNotAvailable() {
                                    // No bundle arrives here, so the values come from local state:
                                    // statusother ("TXN_FAILURE"), transactionId and totalAmount.
                                    // With transactionId "T1" and total text "250", keyvalue
                                    // begins "{TXN_FAILURE,T1,250.000," and ends
                                    // ",Y,networkNotAvailable}".
                                    key= "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                                    keyvalue="{"+statusother+","+transactionId+","+totalAmount+",MERCHANT_ID_PLACEHOLDER,Y,networkNotAvailable}";
                                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE,statusother);
                                    common.setSession(ConstValue.COMMON_PAYTMKEY,key);
                                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE,keyvalue);
                                    paymenttype= "0";
                                    finishOrder(orderResponce);
                                    UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                                    mytask.execute();

                                }

                                @Override
                                public void clientAuthenticationFailed(String s) {
                                    key= "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                                    // The gateway's message s is placed in the RESPMSG position,
                                    // after the fixed "Y" for IS_CHECKSUM_VALID.
                                    keyvalue="{"+statusother+","+transactionId+","+totalAmount+",MERCHANT_ID_PLACEHOLDER,Y,"+s+"}";
                                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE,statusother);
                                    common.setSession(ConstValue.COMMON_PAYTMKEY,key);
                                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE,keyvalue);
                                    paymenttype= "0";
                                    finishOrder(orderResponce);
                                    UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                                    mytask.execute();
                                }

                                @Override
                                public void someUIErrorOccurred(String s) {
                                    key= "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                                    // Same layout as the authentication failure; the UI error text
                                    // s becomes RESPMSG.
                                    keyvalue="{"+statusother+","+transactionId+","+totalAmount+",MERCHANT_ID_PLACEHOLDER,Y,"+s+"}";
                                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE,statusother);
                                    common.setSession(ConstValue.COMMON_PAYTMKEY,key);
                                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE,keyvalue);
                                    paymenttype= "0";
                                    finishOrder(orderResponce);
                                    UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                                    mytask.execute();
                                }

                                @Override
                                public void onErrorLoadingWebPage(int i, String s, String s1) {
                                    key= "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                                    // Only the second argument, s, is recorded as RESPMSG; the
                                    // error code i and the third string are not stored.
                                    keyvalue="{"+statusother+","+transactionId+","+totalAmount+",MERCHANT_ID_PLACEHOLDER,Y,"+s+"}";
                                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE,statusother);
                                    common.setSession(ConstValue.COMMON_PAYTMKEY,key);
                                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE,keyvalue);
                                    paymenttype= "0";
                                    finishOrder(orderResponce);
                                    UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                                    mytask.execute();
                                }

                                @Override
                                public void onBackPressedCancelTransaction() {
                                    key= "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                                    // The user backing out of the gateway screen is reported as a
                                    // failed transaction, with the fixed text
                                    // onBackPressedCancelTransaction as RESPMSG.
                                    keyvalue="{"+statusother+","+transactionId+","+totalAmount+",MERCHANT_ID_PLACEHOLDER,Y,onBackPressedCancelTransaction}";
                                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE,statusother);
                                    common.setSession(ConstValue.COMMON_PAYTMKEY,key);
                                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE,keyvalue);
                                    paymenttype= "0";
                                    finishOrder(orderResponce);
                                    UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                                    mytask.execute();
                                }


                            });

                }
            }
            else
            {
                // When any fetched field is blank, the button is made clickable again so the user
                // can retry.
                placeorder.setClickable(true);
            }
        }catch (Exception ex)
        {
            // Exceptions from building or launching the gateway request are logged only, and no
            // order is finished in that case.
            CommonClass.writelog(tag, "TRANSACTIONDETAIL:payment Gateway::" + ex.getMessage(), this);
        }
    }


    /**
     * Places or merges the order on a background thread. It returns null when orderResponce holds
     * a valid order; otherwise it returns an error text, which onPostExecute shows.
     */
    public class sendOrderTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate, blocking "Loading..." dialog; it is closed in onPostExecute or
            // onCancelled.
            progressDialog = ProgressDialog.show(PrePaymentScreen.this, "", "Loading...", true);
        }

        @Override
        protected String doInBackground(String... param) {

            String responseString = null;

            // The order an earlier press placed is not sent again: pressing after the payment
            // could not start goes on with that order.
            if (orderResponce != null) {
                return null;
            }

            //Check Any Existing Order Available Or Not
            String OrderStatus = common.getSession(ConstValue.COMMON_EXISTINGORDERSTATUS);

            // A session value that is non-empty and not "false" in any case means an earlier order
            // exists, so the cart is merged into it through GETMERGEORDER. Empty or "false"
            // creates a new order through SENDORDER_URL.
            if (!OrderStatus.equalsIgnoreCase("") && !OrderStatus.equalsIgnoreCase("false")) {
                // This is the order id sent as OrderId in the merge request.
                String ExistingOrder = common.getSession(ConstValue.COMMON_EXISTINGORDERID);


                // The 2 is only the initial capacity; the list grows to hold four pairs.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                try {
                    ArrayList<HashMap<String, String>> items = myCart.get_items();
                    HashMap<String, String> values;
                    String VariantIdComaQty = "";
                    // Builds "Id,qty" entries joined by "$" with no trailing separator. Items A
                    // with qty 2 and B with qty 1 give "A,2$B,1"; an empty cart gives "".
                    for (int i = 0; i < items.size(); i++) {
                        values = items.get(i);
                        VariantIdComaQty = VariantIdComaQty + values.get("Id") + "," + values.get("qty");



                        if (i < items.size() - 1) {
                            VariantIdComaQty = VariantIdComaQty + "$";

                        }
                    }

                    // A merge request sends no delivery date, time slot or version code; the
                    // existing order keeps its own.
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", VariantIdComaQty));
                    nameValuePairs.add(new BasicNameValuePair("OrderId", ExistingOrder));
                    nameValuePairs.add(new BasicNameValuePair("couponCode", getCouponCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "sendOrderTask: doInBackground() 131 : JSONException Error: " + e.getMessage(), PrePaymentScreen.this);
                }

                JSONParser jsonParser = new JSONParser();

                if (common.is_internet_connected()) {

                    try {
                        // The parameters go out with the GET method, and a reply that is not a
                        // JSON object throws JSONException below.
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.GETMERGEORDER, "GET",
                                nameValuePairs);

                        JSONObject jObj = new JSONObject(json_responce);

                        // Success requires an "Id" key with a non-empty value; any other reply
                        // becomes the generic "Something wrong in send order" message.
                        if (jObj.has("Id") && !jObj.getString("Id").equalsIgnoreCase("")) {
                            orderResponce = jObj;
                        } else {
                            responseString = "Something wrong in send order";
                        }

                    } catch (JSONException e) {
                        // The exception message becomes the return value, so the user sees it as a
                        // toast and it is passed to AppCrashScreen.
                        responseString = e.getMessage();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 151 : JSONException Error: " + e.getMessage(), PrePaymentScreen.this);
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 156 : IOException Error: " + e.getMessage(), PrePaymentScreen.this);
                    }

                } else {
                    // Returning this exact constant lets onPostExecute choose mode 1 of
                    // AppCrashScreen for a lost connection.
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }


            } else {

                // New-order branch. It differs from the merge branch only in its URL and in
                // sending DeliveryDate1, TimeSlot and versioncode instead of OrderId.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);


                try {
                ArrayList<HashMap<String, String>> items = myCart.get_items();
                HashMap<String, String> values;
                String VariantIdComaQty = "";
                    // Same "Id,qty" and "$" encoding as in the merge branch.
                    for (int i = 0; i < items.size(); i++) {
                        values = items.get(i);
                        VariantIdComaQty = VariantIdComaQty + values.get("Id") + "," + values.get("qty");



                    if (i < items.size() - 1) {
                        VariantIdComaQty = VariantIdComaQty + "$";

                    }
                }

                        nameValuePairs.add(new BasicNameValuePair("DeliveryDate1", Date));
                        nameValuePairs.add(new BasicNameValuePair("TimeSlot", TimeSlot));
                        nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                        nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", VariantIdComaQty));
                        nameValuePairs.add(new BasicNameValuePair("versioncode", ConstValue.COMMON_AppVERSIONCODE));
                        nameValuePairs.add(new BasicNameValuePair("couponCode", getCouponCode()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 131 : JSONException Error: " + e.getMessage(), PrePaymentScreen.this);
                    }

                JSONParser jsonParser = new JSONParser();

                if (common.is_internet_connected()) {

                    try {
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.SENDORDER_URL, "GET",
                                nameValuePairs);

                        JSONObject jObj = new JSONObject(json_responce);

                        // Same success rule as the merge: a non-empty "Id" is required before the
                        // reply is kept as the order.
                        if (jObj.has("Id") && !jObj.getString("Id").equalsIgnoreCase("")) {
                            orderResponce = jObj;
                        } else {
                            responseString = "Something wrong in send order";
                        }

                    } catch (JSONException e) {
                        responseString = e.getMessage();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 151 : JSONException Error: " + e.getMessage(), PrePaymentScreen.this);
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 156 : IOException Error: " + e.getMessage(), PrePaymentScreen.this);
                    }

                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }

            }

            // null means an order is ready in orderResponce, either just created or kept from an
            // earlier press.
            return responseString;

        }

        @Override
        protected void onPostExecute(final String success) {
            try {
                // Cleared first so that a later press can start a new task, even if the code below
                // throws.
                mAuthTask = null;
                progressDialog.dismiss();
                if (success == null) {
                    if (orderResponce != null) {

                       // Only the exact label "PAYTM" takes the online route. The button is made
                       // unclickable until getPaytmDetail.onPostExecute makes it clickable again.
                       if (paymentmod.getText().toString().equals("PAYTM")) {
                            paymenttype = "1";
                            placeorder.setClickable(false);
                            PrePaymentScreen.getPaytmDetail mytask = new PrePaymentScreen.getPaytmDetail();
                            // The cart total is passed as args[0] (sent as Amount) and "PAYTM" as
                            // args[1] (sent as CardType).
                            mytask.execute(String.valueOf(myCart.get_order_total()), "PAYTM");
                        } else {
                            // Any other mode finishes the order at once, with no payment step.
                            paymenttype = "0";
                            finishOrder(orderResponce);
                        }

                    }
                } else {
                    // Mode 1 is used for the no-internet constant and mode 0 for every other
                    // error, and the toast shows the same text either way.
                    if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                    }
                    common.setToastMessage(success);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "sendOrderTask: onPostExecute() 185 : IOException Error: " + ex.getMessage(), PrePaymentScreen.this);
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the same state as onPostExecute so the button can start a new task.
            mAuthTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the gateway result that the callbacks stored in the session to the server, together
     * with the transaction id that getPaytmDetail saved. It then clears those session entries.
     */
    public class UpdatepaytmTransDetail extends AsyncTask<String, Void, String> {
        String responseString = "";
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(PrePaymentScreen.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // finishOrder has already closed this screen when a payment callback starts the
            // update, and a dialog on a closed screen cannot be dismissed later.
            if (!isFinishing()) {
                dialog.show();
            }

            common.ShowAndroidLog(getApplicationContext(), tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... args) {
            // null signals success to onPostExecute; an error path replaces it with a message.
            responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            // All values are read from the session rather than from fields, since the callbacks
            // wrote them there before this task was started.
            nameValuePairs.add(new BasicNameValuePair("CustomerId",common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("message",common.getSession(ConstValue.COMMON_PAYTMMESSAGE)));
            nameValuePairs.add(new BasicNameValuePair("key", common.getSession(ConstValue.COMMON_PAYTMKEY)));
            nameValuePairs.add(new BasicNameValuePair("keyValue", common.getSession(ConstValue.COMMON_PAYTMKEYVALUE)));
            nameValuePairs.add(new BasicNameValuePair("appVersionCode", ConstValue.COMMON_AppVERSIONCODE));
            nameValuePairs.add(new BasicNameValuePair("transactionId",common.getSession(ConstValue.COMMON_PAYTMID)));

            JSONParser jsonParser = new JSONParser();

            if (common.is_internet_connected()) {

                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.UPDATEPAYTMDETAIL, "GET",
                            nameValuePairs);

                    CommonClass.writelog(tag, "Server Response UpdatePayment::" + json_responce, PrePaymentScreen.this);

                    obj = new JSONObject(json_responce);

                    // The update counts as accepted when "Message" is present and is not "false"
                    // in any case.
                    if (obj.has("Message") && !obj.getString("Message").equalsIgnoreCase("false")) {
                        userfound = true;
                    } else {
                        userfound = false;
                    }

                } catch (JSONException e) {

                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "UpdatepaytmTransDetail:doInBackground() 217 :JSONException Error: "+e.getMessage(), PrePaymentScreen.this);
                } catch (IOException e) {
                    responseString =  e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "UpdatepaytmTransDetail:doInBackground() 222 :IOException Error: "+e.getMessage(), PrePaymentScreen.this);
                }

            } else {
                responseString =   ConstValue.COMMON_INTERNETMSG;

            }

            common.ShowAndroidLog(getApplicationContext(), tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            if (success == null) {
                try {
                    common.ShowAndroidLog(getApplicationContext(), tag, "onPostExecute");
                    if (userfound == true) {
                        // The gateway's stored STATUS (e.g. "TXN_FAILURE"), not the session key's name, tells a failure.
                        String paytmStatus = common.getSession(ConstValue.COMMON_PAYTMMESSAGE).toLowerCase();
                        // The status is compared in lower case, so "TXN_FAILURE" gives paymenttype
                        // "0" and "TXN_SUCCESS" gives "1".
                        if (paytmStatus.contains("fail") || paytmStatus.contains("failure")) {
                            paymenttype = "0";

                        } else {
                            paymenttype = "1";
                        }
                    } else {
                        paymenttype = "0";
                    }

                    // The stored gateway result is cleared only on this success path; after an
                    // error return the session entries stay as they were.
                    common.setSession(ConstValue.COMMON_PAYTMID, "");
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, "");
                    common.setSession(ConstValue.COMMON_PAYTMKEY, "");
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                    dialog.dismiss();
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "UpdatepaytmTransDetail:onPostExecute() 315 : Error: " + ex.getMessage(), PrePaymentScreen.this);
                }
            } else {
                // Errors here are passed to AppCrashScreen with this activity as context; mode 1
                // is used for the no-internet constant.
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(PrePaymentScreen.this, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(PrePaymentScreen.this, 0, tag, success);
                }
            }
            // Covers the error paths and a throw in the try above. When the dialog was never shown
            // because the screen was finishing, isShowing is false and nothing happens.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Transaction fields filled by getPaytmDetail from the server. All of them except doc must be
     * non-blank before TRANSACTIONDETAIL opens the gateway.
     */
    String loginId = "", transactionId = "", doc = "", MerchantId = "", pwd = "", ClientCode = "", CustAcc = "", ProductId = "", ChannelId = "",totalAmount="";
    /**
     * statusother is the STATUS stored for the callbacks that receive no bundle, so those cases
     * are always sent as a failure.
     */
    String CHECKSUMHASH = "", CALLBACK_URL = "", statusother = "TXN_FAILURE", flag = "";

    /**
     * Asks the server for a transaction id and the gateway parameters for this order. On success
     * it hands over to TRANSACTIONDETAIL.
     */
    public class getPaytmDetail extends AsyncTask<String, Void, String> {
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(PrePaymentScreen.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog is shown without a finishing check; this task starts only from
            // sendOrderTask on the PAYTM path, where the screen has not been closed.
            dialog.show();

            super.onPreExecute();
            common.ShowAndroidLog(PrePaymentScreen.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... args) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("Mobile", common.getSession(ConstValue.COMMON_MOBILEKEY)));
            // args must hold the amount at index 0 and the card type at index 1, as
            // sendOrderTask.onPostExecute supplies them.
            nameValuePairs.add(new BasicNameValuePair("Amount", args[0]));
            nameValuePairs.add(new BasicNameValuePair("CardType", args[1]));
            nameValuePairs.add(new BasicNameValuePair("AppName", ConstValue.APP_NAME));

            JSONParser jsonParser = new JSONParser();

            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETPAYTMTRANSACTION, "GET", nameValuePairs);
                    obj = new JSONObject(json_responce);

                    // A TransactionId of "0" or "" means no transaction was created. Each
                    // getString below throws JSONException when its key is missing, which turns
                    // the whole result into an error even though earlier fields are already
                    // assigned.
                    if (obj.has("TransactionId") && !obj.getString("TransactionId").equalsIgnoreCase("0") && !obj.getString("TransactionId").equalsIgnoreCase("")) {
                        transactionId = obj.getString("TransactionId");
                        // Saved in the session so that UpdatepaytmTransDetail can send it as
                        // transactionId after the gateway returns.
                        common.setSession(ConstValue.COMMON_PAYTMID,transactionId);
                        doc = obj.getString("Doc");
                        MerchantId = obj.getString("MerchantId");
                        loginId = obj.getString("LoginId");
                        pwd = obj.getString("pwd");
                        ClientCode = obj.getString("ClientCode");
                        CustAcc = obj.getString("CustAcc");
                        ProductId = obj.getString("ProductId");
                        ChannelId = obj.getString("ChannelId");
                        CHECKSUMHASH=obj.getString("CHECKSUMHASH");
                        CALLBACK_URL=obj.getString("CALLBACK_URL");
                        userfound = true;

                    } else {
                        userfound = false;
                    }

                } catch (JSONException e) {

                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() 326 :JSONException Error: " + e.getMessage(), PrePaymentScreen.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() 331 :IOException Error: " + e.getMessage(), PrePaymentScreen.this);
                }

            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            common.ShowAndroidLog(getApplicationContext(), tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {

            try {
                if (success == null) {
                    common.ShowAndroidLog(getApplicationContext(), tag, "onPostExecute");
                    // userfound is false when no usable TransactionId came back; that case goes to
                    // AppCrashScreen with a fixed message.
                    if (userfound == true) {
                        TRANSACTIONDETAIL();
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, "TransactionId not found");
                    }
                } else {
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                    }
                }
                // Runs on every path that does not throw, so the button becomes clickable again
                // whatever the outcome.
                dialog.dismiss();
                placeorder.setClickable(true);
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getCardDetail:onPostExecute() 360 : Error: " + ex.getMessage(), PrePaymentScreen.this);
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Ends the checkout: it empties the cart, clears local product data and the MYORDER session
     * entry, then opens ThankyouActivity with the order JSON. Payment callbacks pass
     * orderResponce, which is set before getPaytmDetail can start.
     */
    public void finishOrder(JSONObject orderDetails) {
        try {


            myCart.empty_cart();
            common.CleanLocalProductJson(1, this);
            common.setSession(ConstValue.COMMON_MYORDER, "");

            Intent intent = new Intent(this, ThankyouActivity.class);
            // The order is passed as its JSON text under "order_details".
            intent.putExtra("order_details", orderDetails.toString());
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from
            // the thank-you screen cannot return to this payment screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // finish() ends this screen; any task started after this point sees isFinishing()
            // return true.
            finish();


        } catch (Exception ex) {
            CommonClass.writelog(tag, "finishOrder() 89: Order Details:" + orderDetails.toString() + ": Error:" + ex.getMessage(), PrePaymentScreen.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);


        // The home menu is reused with its cart, notification, share, bell and search items
        // hidden, since none of them apply during payment.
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

            // The action bar's up arrow acts like the back button and plays the same back
            // animation; the event then still goes to super.onOptionsItemSelected.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }

        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The back animation is played after the default back handling closes the screen.
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }
}
