/*
 * Sends the cart to the server as soon as the screen opens, either as a new order or merged into
 * an existing one, then records the items locally and opens the thank-you screen. onCreate reads
 * the delivery details from the intent and starts sendOrderTask when online. The task picks its
 * endpoint from the stored existing-order status and keeps any JSON reply that has a non-empty Id.
 * onPostExecute hands that reply to finishOrder, which folds the cart into the stored placed-order
 * list, resets the cart and order session keys, and starts ThankyouActivity. Failures show either
 * the crash screen or the error layout.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.home_activity_new;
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

public class OrderHoldActivity extends BaseActivity {
    CommonClass common;
    MyCart myCart;
    CardView mGoHome;
    Button mGoHomeBtn;
    ProgressDialog progressDialog;
    /**
     * Reference to the running task; set to null once the task finishes or is cancelled.
     */
    private sendOrderTask mAuthTask = null;
    String tag = "OrderHoldActivity";
    /**
     * Delivery date, time slot and order GUID, read from the intent extras "date", "time" and
     * "orderGID". Only the new-order request sends them.
     */
    String Date = "";
    String TimeSlot = "";
    String mOrderGUID = "";
    /**
     * onPostExecute hides the message layout and shows the error layout when the reply has no Id
     * or cannot be parsed.
     */
    RelativeLayout mMsgLayout;
    RelativeLayout mErrorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_hold);
        try {
            common = new CommonClass(this);
            myCart = new MyCart(this);
            mGoHome = (CardView) findViewById(R.id.gohome);
            mGoHomeBtn = (Button) findViewById(R.id.button2);
            mMsgLayout = (RelativeLayout) findViewById(R.id.Msglayout);
            mErrorLayout = (RelativeLayout) findViewById(R.id.ErrorLayout);
            Date = getIntent().getStringExtra("date");
            TimeSlot = getIntent().getStringExtra("time");
            mOrderGUID = getIntent().getStringExtra("orderGID");
            // The order request starts right away. Offline, the crash screen is shown with the
            // internet message instead.
            if (common.is_internet_connected()) {
                mAuthTask = new sendOrderTask();
                mAuthTask.execute();
            } else {
                CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
            }


            // Returns to home_activity_new and clears the activities above it, whether or not the
            // order went through.
            mGoHomeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderHoldActivity.this, home_activity_new.class);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    common.onBackClickAnimation(OrderHoldActivity.this);
                }
            });

        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:53:" + ex.getMessage(), this);
        }
    }


    /**
     * Called from onPostExecute with the server's order JSON. It merges each cart item into the
     * placed-order session string, then resets the cart and order state and opens the thank-you
     * screen. Any exception is only logged, and the screen stays open.
     */
    public void finishOrder(JSONObject orderDetails) {
        try {
            String myString = "";
            ArrayList<HashMap<String, String>> myAdd_Cart = myCart.get_items();
            // Stored placed-order list has the form "Id,qty@Id,qty..."; merge the cart items into it
            String data = common.getSession(ConstValue.COMMON_PLACEORDER);
            // For each cart item the stored list is scanned and rebuilt. Example: stored "7,2@9,1"
            // and cart item Id 9, qty 3 give "7,2@9,4". A cart item Id 5, qty 1 is instead
            // appended, giving "7,2@9,1@5,1".
            if (!data.equals("")) {
                for (int k = 0; k < myAdd_Cart.size(); k++) {
                    HashMap<String, String> singleRow = myAdd_Cart.get(k);
                    myString = "";
                    String[] myStringArray = data.split("@");
                    Boolean found = false;
                    for (int i = 0; i < myStringArray.length; i++) {
                        // After a match, the remaining entries are copied unchanged, so only the
                        // first entry with the same Id gets the added quantity.
                        if (!found) {
                            String[] newData = myStringArray[i].split(",");
                            if (newData[0].equals(singleRow.get("Id"))) {
                                // Quantities are parsed as integers. A non-numeric stored or cart
                                // quantity throws, and the catch ends finishOrder before anything
                                // is saved.
                                newData[1] = String.valueOf(Integer.parseInt(newData[1]) + Integer.parseInt(singleRow.get("qty")));
                                found = true;
                            } else {
                                found = false;
                            }
                            if (i == 0) {
                                myString += newData[0] + "," + newData[1];
                            } else {
                                myString += "@" + newData[0] + "," + newData[1];
                            }
                        } else {
                            myString += "@" + myStringArray[i];
                        }
                    }
                    if (!found) {
                        myString += "@" + singleRow.get("Id") + "," + singleRow.get("qty");
                    }
                    // The rebuilt string becomes the input for the next cart item, so several
                    // items build up into one list.
                    data = myString;
                }
            } else {
                // With no stored list, the cart items are written as "Id,qty" pairs joined by "@".
                for (int k = 0; k < myAdd_Cart.size(); k++) {
                    HashMap<String, String> singleRow = myAdd_Cart.get(k);
                    myString += singleRow.get("Id") + "," + singleRow.get("qty");
                    if (k < (myAdd_Cart.size() - 1)) {
                        myString += "@";
                    }
                }

            }
            // Saves the merged list. The cart, the local product JSON and the existing-order keys
            // are then cleared, so the next checkout starts as a new order.
            common.setSession(ConstValue.COMMON_PLACEORDER, myString);
            myCart.empty_cart();
            common.CleanLocalProductJson(1, this);
            common.setSession(ConstValue.COMMON_MYORDER, "");
            common.setSession(ConstValue.COMMON_EXISTINGORDERID, "");
            common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, "");

            Intent intent = new Intent(this, ThankyouActivity.class);
            // The reply JSON goes to the next screen as the string extra "order_details". The
            // flags clear the task so Back does not return to the cart.
            intent.putExtra("order_details", orderDetails.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            common.onClickAnimation(this);
            finish();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "finishOrder() 89: Order Details:" + orderDetails.toString() + ": Error:" + ex.getMessage(), OrderHoldActivity.this);
        }
    }

    /**
     * Sends the cart in the background. orderResponce is set only for a reply with a non-empty Id,
     * and the returned string is null only in that case.
     */
    public class sendOrderTask extends AsyncTask<String, Void, String> {
        JSONObject orderResponce = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OrderHoldActivity.this, R.style.MyTheme);
            // The user cannot dismiss the spinner; it closes only in onPostExecute or onCancelled.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            String OrderStatus = common.getSession(ConstValue.COMMON_EXISTINGORDERSTATUS);
            // An empty or "false" status means there is no existing order to add to. Any other
            // value takes the merge branch, using the stored existing-order id.
            if (OrderStatus.equalsIgnoreCase("") || OrderStatus.equalsIgnoreCase("false")) {
                // No existing order: place a new one
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                try {
                    ArrayList<HashMap<String, String>> myAdd_Cart = myCart.get_items();
                    String variantqty = "";
                    // Builds "Id,qty" pairs joined by "$": items 12 x 2 and 15 x 1 give
                    // "12,2$15,1".
                    for (int i = 0; i < myAdd_Cart.size(); i++) {
                        HashMap<String, String> singleRow = myAdd_Cart.get(i);
                        variantqty += singleRow.get("Id") + "," + singleRow.get("qty");
                        if (i < (myAdd_Cart.size() - 1)) {
                            variantqty += "$";
                        }
                    }
                    nameValuePairs.add(new BasicNameValuePair("DeliveryDate1", Date));
                    nameValuePairs.add(new BasicNameValuePair("TimeSlot", TimeSlot));
                    nameValuePairs.add(new BasicNameValuePair("orderGUID", mOrderGUID));
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", variantqty));
                    nameValuePairs.add(new BasicNameValuePair("versioncode", ConstValue.COMMON_AppVERSIONCODE));
                    nameValuePairs.add(new BasicNameValuePair("couponCode", getCouponCode()));
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "sendOrderTask: doInBackground() 131 : JSONException Error: " + e.getMessage(), OrderHoldActivity.this);
                }
                JSONParser jsonParser = new JSONParser();
                if (common.is_internet_connected()) {
                    try {
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.SENDORDER_URL, "GET", nameValuePairs);
                        JSONObject jObj = new JSONObject(json_responce);
                        // A reply counts as success only when it has a non-empty Id. Anything else
                        // becomes the generic something-went-wrong text, which leads to the error
                        // layout.
                        if (jObj.has("Id") && !(jObj.getString("Id").equalsIgnoreCase(""))){
                            orderResponce = jObj;
                        } else {
                            responseString = getResources().getString(R.string.smthngwrng);
                        }
                    } catch (JSONException e) {
                        responseString = e.getMessage();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 151 : JSONException Error: " + e.getMessage(), OrderHoldActivity.this);
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 156 : IOException Error: " + e.getMessage(), OrderHoldActivity.this);
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
                return responseString;
            } else {
                // Existing order: merge the cart into it
                String ExistingOrderId = common.getSession(ConstValue.COMMON_EXISTINGORDERID);
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                try {
                    ArrayList<HashMap<String, String>> myAdd_Cart = myCart.get_items();
                    String variantqty = "";
                    for (int i = 0; i < myAdd_Cart.size(); i++) {
                        HashMap<String, String> singleRow = myAdd_Cart.get(i);
                        variantqty += singleRow.get("Id") + "," + singleRow.get("qty");
                        if (i < (myAdd_Cart.size() - 1)) {
                            variantqty += "$";
                        }
                    }
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", variantqty));
                    nameValuePairs.add(new BasicNameValuePair("OrderId", ExistingOrderId));
                    nameValuePairs.add(new BasicNameValuePair("couponCode", getCouponCode()));

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "sendOrderTask: doInBackground() 131 : JSONException Error: " + e.getMessage(), OrderHoldActivity.this);
                }
                JSONParser jsonParser = new JSONParser();
                if (common.is_internet_connected()) {
                    try {
                        // Same success rule as the new-order request; the merged order's reply is
                        // passed on to finishOrder in the same way.
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.GETMERGEORDER, "GET", nameValuePairs);
                        JSONObject jObj = new JSONObject(json_responce);
                        if (jObj.has("Id") && !(jObj.getString("Id").equalsIgnoreCase(""))) {
                            orderResponce = jObj;
                        } else {
                            responseString = getResources().getString(R.string.smthngwrng);
                        }
                    } catch (JSONException e) {
                        responseString = e.getMessage();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 151 : JSONException Error: " + e.getMessage(), OrderHoldActivity.this);
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                        CommonClass.writelog(tag, "sendOrderTask: doInBackground() 156 : IOException Error: " + e.getMessage(), OrderHoldActivity.this);
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }

                return responseString;
            }
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                mAuthTask = null;
                progressDialog.dismiss();
                // A null result with a stored reply finishes the order. The internet message opens
                // the crash screen, and any other text shows the error layout.
                if (success == null) {
                    if (orderResponce != null) {
                        finishOrder(orderResponce);
                    }
                } else {
                    if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    } else {
                        mMsgLayout.setVisibility(View.GONE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {

                CommonClass.writelog(tag, "sendOrderTask: onPostExecute() 185 : IOException Error: " + ex.getMessage(), OrderHoldActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after cancellation, so the task reference is cleared and
            // the spinner closed here.
            mAuthTask = null;
            progressDialog.dismiss();
        }
    }

}
