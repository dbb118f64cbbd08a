/*
 * Places a held farm order with the server and then hands off to a thank-you screen. The creating
 * intent supplies the delivery date, time slot and order id, and init starts a background task
 * only when a connection is available. The task sends the cart as Id,qty pairs in a GET request
 * and treats a response carrying a non-empty "Id" as success. On success finishOrder merges the
 * cart quantities into the placed-order session string, clears the cart and the existing-order
 * session keys, and starts ThankyouActivity with the server's JSON. Failures switch the screen to
 * its error layout or to the internet-message screen.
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
import com.dalsarel.util.MyFarmCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmOrderHoldActivity extends BaseActivity {

    CardView mGoHome;
    Button mGoHomeBtn;
    RelativeLayout mMsgLayout, mErrorLayout;
    /**
     * Holds the running task so that onPostExecute and onCancelled can reset it to null when the
     * request ends.
     */
    private sendOrderTask mAuthTask = null;
    CommonClass common;
    MyFarmCart myCart;
    String tag = "FarmOrderHoldActivity";
    ProgressDialog progressDialog;
    /**
     * Filled from the "date", "time" and "orderGID" extras; each stays empty when the intent has
     * no extras, and all three are sent unchanged as request parameters.
     */
    String Date = "", TimeSlot = "", mOrderGUID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_hold);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Date = getIntent().getExtras().getString("date", "");
            TimeSlot = getIntent().getExtras().getString("time", "");
            mOrderGUID = getIntent().getExtras().getString("orderGID", "");
        }
        init();
    }

    public void init() {
        try {
            common = new CommonClass(this);
            myCart = new MyFarmCart(this);
            mGoHome = (CardView) findViewById(R.id.gohome);
            mGoHomeBtn = (Button) findViewById(R.id.button2);
            mMsgLayout = (RelativeLayout) findViewById(R.id.Msglayout);
            mErrorLayout = (RelativeLayout) findViewById(R.id.ErrorLayout);
            // The order request starts only when connected; otherwise the internet-message screen
            // is shown and no request is sent.
            if (common.is_internet_connected()) {
                mAuthTask = new sendOrderTask();
                mAuthTask.execute();
            } else {
                CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
            }
            mGoHomeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(FarmOrderHoldActivity.this, home_activity_new.class);
                    mainIntent.addCategory(Intent.CATEGORY_HOME);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing home activity and drops the
                    // screens above it, so Back does not return to this screen.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    finish();
                    common.onBackClickAnimation(FarmOrderHoldActivity.this);
                }
            });
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:53:" + ex.getMessage(), this);
        }
    }

    public class sendOrderTask extends AsyncTask<String, Void, String> {
        /**
         * Set only when the server reply has a non-empty "Id"; onPostExecute reads it after a null
         * result to decide whether to call finishOrder.
         */
        JSONObject orderResponce = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FarmOrderHoldActivity.this, R.style.MyTheme);
            // Not cancelable, so the user cannot dismiss the spinner while the order request is in
            // flight.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            common.getSession(ConstValue.COMMON_EXISTINGORDERSTATUS);
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            try {
                // items
                ArrayList<HashMap<String, String>> items = myCart.get_items();
                // Builds "Id,qty" pairs joined by "$" with no trailing separator; for example,
                // cart items (12, 2) and (7, 1) give "12,2$7,1", and an empty cart gives "".
                String VariantIdComaQty = "";
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> map = items.get(i);
                    VariantIdComaQty = VariantIdComaQty + map.get("Id") + "," + map.get("qty");
                    if (i < items.size() - 1) {
                        VariantIdComaQty = VariantIdComaQty + "$";
                    }
                }
                nameValuePairs.add(new BasicNameValuePair("DeliveryDate1", Date));
                nameValuePairs.add(new BasicNameValuePair("TimeSlot", TimeSlot));
                nameValuePairs.add(new BasicNameValuePair("orderGUID", mOrderGUID));
                nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", VariantIdComaQty));
                nameValuePairs.add(new BasicNameValuePair("versioncode", ConstValue.COMMON_AppVERSIONCODE));
                nameValuePairs.add(new BasicNameValuePair("couponCode", getCouponCode()));
                nameValuePairs.add(new BasicNameValuePair("forHome", ConstValue.ISFROMFARMHOUSE));
            } catch (Exception e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "sendOrderTask: doInBackground() 131 : JSONException Error: " + e.getMessage(), FarmOrderHoldActivity.this);
            }
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    JSONObject jObj;
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_FARM_ORDER_PLACE, "GET", nameValuePairs);
                    jObj = new JSONObject(json_responce);
                    // A missing or empty "Id" counts as failure and yields the generic error text,
                    // which makes onPostExecute show the error layout.
                    if (jObj.has("Id") && !jObj.getString("Id").equalsIgnoreCase("")) {
                        orderResponce = jObj;
                    } else {
                        responseString = getResources().getString(R.string.smthngwrng);
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "sendOrderTask: doInBackground() 151 : JSONException Error: " + e.getMessage(), FarmOrderHoldActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "sendOrderTask: doInBackground() 156 : IOException Error: " + e.getMessage(), FarmOrderHoldActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            // Null means success. Otherwise it carries the internet message, the generic error
            // text or an exception message, and onPostExecute branches on that value.
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            try {
                mAuthTask = null;
                progressDialog.dismiss();
                // A null result with no stored response does nothing, and the spinner is already
                // dismissed at that point.
                if (success == null) {
                    if (orderResponce != null) {
                        finishOrder(orderResponce);
                    }
                } else if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                } else {
                    mMsgLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "sendOrderTask: onPostExecute() 185 : IOException Error: " + ex.getMessage(), FarmOrderHoldActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * Called on the UI thread after a successful reply. The session string under COMMON_PLACEORDER
     * holds "Id,qty" pairs joined by "@", and this method adds the cart quantities to it before
     * the cart is emptied.
     */
    public void finishOrder(JSONObject obj) {
        try {
            ArrayList<HashMap<String, String>> items = myCart.get_items();
            String VariantIdComaQty = "";
            String placeorder = common.getSession(ConstValue.COMMON_PLACEORDER);
            if (!placeorder.equals("")) {
                // Each cart item rescans the current merged string. For example, stored "12,2@7,1"
                // with item (7, 3) becomes "12,2@7,4", and a further item (9, 1) with no match is
                // appended to give "12,2@7,4@9,1".
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> map = items.get(i);
                    VariantIdComaQty = "";
                    String[] parts = placeorder.split("@");
                    Boolean found = false;
                    for (int j = 0; j < parts.length; j++) {
                        // Before a match each part is split and rebuilt; once a match is found,
                        // the remaining parts are copied unchanged, so only the first part with
                        // the same Id is increased.
                        if (found == false) {
                            String[] subpart = parts[j].split(",");
                            if (subpart[0].equals((map.get("Id")))) {
                                // A non-numeric quantity throws NumberFormatException here; the
                                // catch below only logs it, so the session, cart and navigation
                                // steps are skipped.
                                subpart[1] = String.valueOf(Integer.parseInt(subpart[1]) + Integer.parseInt(map.get("qty")));
                                found = true;
                            } else {
                                found = false;
                            }
                            if (j == 0) {
                                VariantIdComaQty = VariantIdComaQty + subpart[0] + "," + subpart[1];
                            } else {
                                VariantIdComaQty = VariantIdComaQty + "@" + subpart[0] + "," + subpart[1];
                            }
                        } else {
                            VariantIdComaQty = VariantIdComaQty + "@" + parts[j];
                        }
                    }
                    if (found == false) {
                        VariantIdComaQty = VariantIdComaQty + "@" + map.get("Id") + "," + map.get("qty");
                    }
                    // The merged result becomes the input for the next cart item, so every item
                    // updates the same accumulated string.
                    placeorder = VariantIdComaQty;
                }
            } else {
                // With no stored orders the cart is written fresh using "@" separators, not the
                // "$" used in the request, to match the merge format above.
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> map = items.get(i);
                    VariantIdComaQty = VariantIdComaQty + map.get("Id") + "," + map.get("qty");
                    if (i < items.size() - 1) {
                        VariantIdComaQty = VariantIdComaQty + "@";
                    }
                }
            }
            // The merged string is saved before the cart is emptied, because both branches above
            // read the cart items.
            common.setSession(ConstValue.COMMON_PLACEORDER, VariantIdComaQty);
            myCart.empty_cart();
            common.CleanLocalProductJson(1, this);
            common.setSession(ConstValue.COMMON_MYORDER, "");
            common.setSession(ConstValue.COMMON_EXISTINGORDERID, "");
            common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, "");
            Intent intent = new Intent(FarmOrderHoldActivity.this, ThankyouActivity.class);
            intent.putExtra("order_details", obj.toString());
            // CLEAR_TASK with NEW_TASK makes the thank-you screen the root of a new task, so Back
            // cannot return to this screen or to the emptied cart.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            common.onClickAnimation(FarmOrderHoldActivity.this);
            finish();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "finishOrder() 89: Order Details:" + obj.toString() + ": Error:" + ex.getMessage(), this);
        }
    }
}
