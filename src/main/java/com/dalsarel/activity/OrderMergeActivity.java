/*
 * Lets the user either merge the current cart into an existing order or start a new order, then
 * sends them on to checkout. The existing order arrives as JSON in the "ejson" extra. onCreate
 * shows that order's number, amount, delivery day and time slot, and builds the Select slot string
 * from it. Continue sets mOrderType and mOrderId and starts getResultTask, which sends the cart to
 * the server and updates or removes cart lines from the returned prices. Its onPostExecute stores
 * the server's message, discount, shipping charge and page type in the session, then opens
 * PaymentDetailsActivity for a merge or DeliveryTimeSlotListActivity for a new order.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMergeActivity extends BaseActivity {
    TextView existingTitel, orderPrice, shiftName, finalPrice, deliveryTime,
            shippingCharge;
    Button Continue;
    RadioButton rbMerge, rbNew;
    String tag = "OrderMergeActivity";
    RadioButton rbtime;
    ProgressDialog ringProgressDialog;
    ProgressBar mProgressbar;
    JSONObject jObj;
    JSONObject obj;
    /**
     * Set in onPostExecute to the cart's items after a successful price refresh; cleared in the
     * background step before the cart is rewritten.
     */
    private ArrayList<HashMap<String, String>> postItems;
    CommonClass common;
    String ExistingOrderID = "";
    /**
     * Order id and type default to "0", which is what Continue sends for a new order; a merge
     * replaces both.
     */
    String mOrderId = "0";
    String mOrderType = "0";
    MyCart myCart;
    /**
     * Time-slot selection string built in onCreate from the existing order and handed to the
     * payment screen on a merge; it stays null if any order field is missing.
     */
    String Select;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_merge);
        setTitle(getResources().getString(R.string.mergeorder));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            common = new CommonClass(this);
            myCart = new MyCart(this);
            existingTitel = (TextView) findViewById(R.id.txtorderid);
            orderPrice = (TextView) findViewById(R.id.pricetxt);
            shiftName = (TextView) findViewById(R.id.txtshift);
            finalPrice = (TextView) findViewById(R.id.payamounttxt);
            deliveryTime = (TextView) findViewById(R.id.txtolddate);
            Continue = (Button) findViewById(R.id.btnContinue);
            rbMerge = (RadioButton) findViewById(R.id.rbexist);
            rbNew = (RadioButton) findViewById(R.id.rbneworder);
            rbtime = (RadioButton) findViewById(R.id.rbtime);
            mProgressbar = (ProgressBar) findViewById(R.id.progressbar);

            try {
                //select current order date and time
                common.setSession(ConstValue.COMMON_EXISTINGORDERID, "");
                common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, "");

                ExistingOrderID = getIntent().getStringExtra("eorder");
                // Any missing key in the order JSON throws here and skips the rest of this block,
                // leaving later labels and Select unset; the error is only logged.
                jObj = new JSONObject(getIntent().getStringExtra("ejson"));
                existingTitel.setText(getResources().getString(R.string.orderno) + " " + jObj.getString("Id"));
                orderPrice.setText(jObj.getString("TotalAmount"));
                finalPrice.setText(jObj.getString("TotalAmount"));
                deliveryTime.setText(getResources().getString(R.string.delivery) + " " + jObj.getString("DeliveryDayName") + " - " + jObj.getString("DeliveryDate"));
                rbtime.setText(jObj.getString("DeleveryFromTime") + " - " + jObj.getString("DeleveryToTime"));
                shiftName.setText(jObj.getString("DeleveryShift"));

                // time slot selection of the existing order, passed on when merging
                Select="{\"type\":\"0\",\"date\":\"0@" + " -" + jObj.getString("DeliveryDayName") + " - " + jObj.getString("DeliveryDate") +"\",\"Id\":\"" + jObj.getString("DeleveryTimeSlotId") +  "\",\"time\":\"" + jObj.getString("DeleveryFromTime") + " - " + jObj.getString("DeleveryToTime") + "\",\"CategName\":\"VegetablesFruits\",\"CategPosition\":0}";
            } catch (JSONException e) {
                CommonClass.writelog(tag, "Error::84::" + e.getMessage(), OrderMergeActivity.this);
            }

            rbMerge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Keeps the two options mutually exclusive: if the clicked button ends up
                    // checked the other is unchecked, otherwise the other is checked, so exactly
                    // one stays selected after the click.
                    if (rbMerge.isChecked()) {
                        rbMerge.setChecked(true);
                        rbNew.setChecked(false);

                    } else {
                        rbMerge.setChecked(false);
                        rbNew.setChecked(true);
                    }
                }
            });


            // Mirror of the merge listener with the roles swapped.
            rbNew.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (rbNew.isChecked()) {
                        rbMerge.setChecked(false);
                        rbNew.setChecked(true);
                    } else {
                        rbMerge.setChecked(true);
                        rbNew.setChecked(false);
                    }

                }
            });

            Continue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {


                        // Merge sends flag "1" with the existing order's Id; a new order sends
                        // flag "0" and id "0". The task reads these fields on its background
                        // thread, so they must be set before execute.
                        if (rbMerge.isChecked()) {
                            mOrderType = "1";
                            mOrderId = jObj.getString("Id");
                            new getResultTask().execute();

                        } else if (rbNew.isChecked()) {
                            mOrderType = "0";
                            mOrderId = "0";
                            new getResultTask().execute();

                        } else {
                            // Neither option is checked, so no request is made and the user is
                            // asked to choose one.
                            common.setToastMessage(getResources().getString(R.string.selectanyone));
                        }

                    } catch (Exception e) {
                        Log.e(tag, "Continue.setOnClickListener() Error:62:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            CommonClass.writelog(tag, "OnCreate:Error:135:" + e.getMessage(), OrderMergeActivity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        try {
            // The toolbar home arrow behaves like the back key, including the exit animation.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }
        } catch (Exception e) {
            Log.e(tag, "onOptionsItemSelected() Error:71:" + e.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }

    /**
     * Background request that reprices the cart for the chosen order type. It returns null on
     * success or an error message otherwise.
     */
    public class getResultTask extends AsyncTask<String, Void, String> {

        /**
         * Cart encoded as comma-separated "Id$qty" pairs, built on the UI thread before the
         * request.
         */
        String varientsIds = "";

        @Override
        protected void onPreExecute() {
            // Raised for the duration of the request and lowered at the start of onPostExecute.
            ViewCartActivity.isAcyncCall=true;
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
            ArrayList<HashMap<String, String>> array = myCart.get_items();
            // Example: cart lines Id 5 qty 2 and Id 9 qty 1 give "5$2,9$1". An empty cart gives an
            // empty string.
            for (int i = 0; i < array.size(); i++) {
                HashMap<String, String> map = array.get(i);
                varientsIds = varientsIds + map.get("Id") + "$" + map.get("qty");
                if (i < (array.size() - 1))
                    varientsIds = varientsIds + ",";
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Staying null means success. Every failure path below replaces it with a message.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            try {
                // Errors while building the parameters are only printed, so the request still goes
                // out with whatever pairs were added.
                nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Flag", mOrderType));
                nameValuePairs.add(new BasicNameValuePair("OrderId", mOrderId));
                nameValuePairs.add(new BasicNameValuePair("ComaSepratedIdsString", varientsIds));
                nameValuePairs.add(new BasicNameValuePair("couponCode", getCouponCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    // Sent as a GET to the variants endpoint. The response must hold an "items"
                    // array plus the Message, Discount, ShippingCharge and PageType read later
                    // from obj.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_VARIANTS_BYIDS, "GET", nameValuePairs);

                    obj = new JSONObject(json_responce);
                    JSONArray postItemsJArray = new JSONArray(obj.getString("items"));
                    if (postItems != null)
                        postItems.clear();
                    for (int i = 0; i < postItemsJArray.length(); i++) {
                        // A returned Price of "-1" removes that item from the cart; any other
                        // value overwrites the cart price for that Id.
                        if (!postItemsJArray.getJSONObject(i).getString("Price").equals("-1"))
                            myCart.update_item_price_cart(postItemsJArray.getJSONObject(i).getString("Id"), postItemsJArray.getJSONObject(i).getString("Price"));
                        else
                            myCart.remove_item_by_id(postItemsJArray.getJSONObject(i).getString("Id"));
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();

                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();

                }
            } else {
                // Offline, no request is made, and the connectivity message goes to
                // onPostExecute's error branch.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {

            ViewCartActivity.isAcyncCall=false;
            try {
                // A null result means the request and cart update succeeded, so obj holds the
                // parsed response.
                if (success == null) {
                    postItems = myCart.get_items();
                    if (postItems != null) {
                        try {
                            common.setSession(ConstValue.COMMON_CARTORDERTEXT, obj.getString("Message"));
                            common.setSession(ConstValue.COMMON_DISCOUNTAMOUNT, obj.getString("Discount"));
                            // Stores the server's shipping charge for both options; a merge
                            // overwrites it with "0" just below, so this order of writes matters.
                            common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, obj.getString("ShippingCharge"));
                            common.setSession(ConstValue.COMMON_PAGETYPE, obj.getString("PageType"));


                            if (rbMerge.isChecked()) {
                                common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, "0");
                                // The existing order's id and status are stored only on a merge,
                                // for the screens that follow.
                                common.setSession(ConstValue.COMMON_EXISTINGORDERID, jObj.getString("Id"));
                                common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, jObj.getString("OrderStatus"));
                                Intent intent = new Intent(OrderMergeActivity.this, PaymentDetailsActivity.class);
                                // Passes the existing order's slot directly, so a merge skips the
                                // time-slot screen.
                                intent.putExtra("selected_time", Select);
                                startActivity(intent);
                                common.onClickAnimation(OrderMergeActivity.this);
                            } else if (rbNew.isChecked()) {
                                // A new order clears the merge markers and sends the user to pick
                                // a delivery slot.
                                common.setSession(ConstValue.COMMON_EXISTINGORDERID, "");
                                common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, "");
                                Intent intent = new Intent(OrderMergeActivity.this, DeliveryTimeSlotListActivity.class);
                                startActivity(intent);
                                common.onClickAnimation(OrderMergeActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    // Any non-null result, including the offline message, goes to the app's crash
                    // screen with that text.
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);


                }
                // The progress bar is hidden on both the success and error paths, and again if an
                // exception is thrown.
                mProgressbar.setVisibility(View.GONE);
            } catch (Exception e) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getResultTask:onPostExecute:424:" + e.getMessage(), OrderMergeActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            ringProgressDialog.dismiss();
        }
    }
}
