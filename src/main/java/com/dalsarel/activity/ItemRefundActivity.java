/*
 * Lets the customer ask for a refund or a replacement of one delivered item and posts the request
 * to the server. onCreate reads the order id and the item's JSON from the intent and fills in the
 * product row. The submit button runs submitRequest, which validates the radio choice and the
 * reason and then starts submitRequestTask with both. The task posts six fields and records
 * whether the server accepted the request and what message it sent. onPostExecute shows the result
 * and returns to the order screen through goBackToOrder only when the request was accepted.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refund / replacement request form for one delivered item. Extras: "Flag" ("0" = new request),
 * "orderid" and "itemjson" (the delivered item's JSON). Every exit goes back to
 * DeliveredOrderActivity with the same OrderId and flag "0", since the caller finished it.
 */
public class ItemRefundActivity extends AppCompatActivity implements View.OnClickListener {

    String tag = "ItemRefundActivity";
    CommonClass common;
    ProgressDialog dialog;
    ImageView mImgProd;
    TextView mTxtProdName, mTxtQty;
    RadioGroup mRgReqType;
    EditText mEdtReason;
    Button mBtnSubmit;
    /**
     * Defaults used when an extra or a JSON field is absent; an empty mOrderItemId or mQty is
     * still posted as it is.
     */
    String mFlag = "0", mOrderId = "", mOrderItemId = "", mQty = "";
    JSONObject mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_refund);
        common = new CommonClass(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            dialog = new ProgressDialog(this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            mImgProd = (ImageView) findViewById(R.id.refundprodimage);
            mTxtProdName = (TextView) findViewById(R.id.refundprodname);
            mTxtQty = (TextView) findViewById(R.id.refundqtytxt);
            mRgReqType = (RadioGroup) findViewById(R.id.refundreqtype);
            mEdtReason = (EditText) findViewById(R.id.refundreason);
            mBtnSubmit = (Button) findViewById(R.id.refundsubmitbtn);
            mBtnSubmit.setOnClickListener(this);

            if (getIntent().getStringExtra("Flag") != null)
                mFlag = getIntent().getStringExtra("Flag");
            if (getIntent().getStringExtra("orderid") != null)
                mOrderId = getIntent().getStringExtra("orderid");
            String itemJson = getIntent().getStringExtra("itemjson");
            // A missing "itemjson" extra becomes an empty object, so the optString lookups below
            // return their "" defaults instead of throwing. Malformed JSON throws here and is
            // logged, which leaves mItem null and the ids at their defaults.
            mItem = new JSONObject(itemJson == null ? "{}" : itemJson);
            mOrderItemId = mItem.optString("OrderItemId", "");
            mQty = mItem.optString("Qty", "");

            mTxtProdName.setText(Html.fromHtml(mItem.optString("ProductName", "")));
            mTxtQty.setText(mQty);
            String imageUrl = mItem.optString("ImageUrl", "");
            // optString turns a JSON null into the text "null", which is why the second check is
            // needed; either an empty value or "null" shows the fallback image.
            if (!imageUrl.trim().isEmpty() && !imageUrl.equalsIgnoreCase("null")) {
                Picasso.with(this).load(imageUrl.trim())
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.no_image)
                        .into(mImgProd);
            } else {
                mImgProd.setImageResource(R.drawable.no_image);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate():95:" + ex.getMessage(), this);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.refundsubmitbtn) {
                submitRequest();
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick():105:" + ex.getMessage(), this);
        }
    }

    /**
     * Checks the form and sends it. Nothing is sent without a request type and a reason.
     */
    private void submitRequest() {
        String reqType;
        // getCheckedRadioButtonId returns -1 when nothing is chosen; that falls to the else
        // branch, which stops with a toast.
        int checked = mRgReqType.getCheckedRadioButtonId();
        if (checked == R.id.refundtyperefund) {
            reqType = "1";
        } else if (checked == R.id.refundtypereplace) {
            reqType = "2";
        } else {
            common.setToastMessage(getString(R.string.selectanyone));
            return;
        }
        String reason = mEdtReason.getText().toString().trim();
        if (reason.isEmpty()) {
            common.setToastMessage("Please enter a reason");
            mEdtReason.requestFocus();
            return;
        }
        // Checked here so the user is warned before the dialog appears; doInBackground checks
        // again because the connection can drop in between.
        if (!common.is_internet_connected()) {
            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            return;
        }
        // Argument order matters: the task reads params[0] as ReqType and params[1] as Reason.
        new submitRequestTask().execute(reqType, reason);
    }

    private void goBackToOrder() {
        // The extra names "OrderId" and "flag" differ in case from this screen's own "orderid" and
        // "Flag". Intent extras are case-sensitive, so these are separate keys.
        Intent i = new Intent(this, DeliveredOrderActivity.class);
        i.putExtra("OrderId", mOrderId);
        i.putExtra("flag", "0");
        startActivity(i);
        finish();
        common.onBackClickAnimation(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                goBackToOrder();
                return true;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onOptionsItemSelected():150:" + ex.getMessage(), this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goBackToOrder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing when the activity is destroyed avoids a
        // leaked-window error; this covers leaving the screen while the task is still running.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * params: [0] ReqType ("1" refund, "2" replacement), [1] Reason. Returns null when the server
     * answered, else an error text.
     */
    public class submitRequestTask extends AsyncTask<String, Void, String> {
        /**
         * Written on the worker thread in doInBackground and read afterwards in onPostExecute;
         * each new task object starts with false and an empty message.
         */
        boolean submitted = false;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button stops a second tap from starting a second task; onPostExecute
            // re-enables it on every outcome.
            mBtnSubmit.setEnabled(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("OrderId", mOrderId));
            nameValuePairs.add(new BasicNameValuePair("OrderItemId", mOrderItemId));
            nameValuePairs.add(new BasicNameValuePair("ReqType", params[0]));
            nameValuePairs.add(new BasicNameValuePair("Reason", params[1]));
            nameValuePairs.add(new BasicNameValuePair("Qty", mQty));

            if (common.is_internet_connected()) {
                try {
                    JSONParser jsonParser = new JSONParser();
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETIREQUESTSUBMIT, "POST", nameValuePairs);
                    JSONObject obj = new JSONObject(json_responce);
                    // The request counts as accepted only when the reply has "response" equal to
                    // "1", ignoring case; a missing field or any other value leaves submitted
                    // false.
                    submitted = obj.has("response") && obj.getString("response").equalsIgnoreCase("1");
                    message = obj.optString("Message", "");
                } catch (JSONException e) {
                    // On a parse or network failure, the exception text becomes the return value,
                    // and onPostExecute reports it with the generic try-again message.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "submitRequestTask:doInBackground() 203 :JSONException Error: " + e.getMessage(), ItemRefundActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "submitRequestTask:doInBackground() 206 :IOException Error: " + e.getMessage(), ItemRefundActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
                mBtnSubmit.setEnabled(true);
                // null means a reply arrived. For example, {"response":"1","Message":"Request
                // saved"} shows that message and returns to the order, while {"response":"0"} with
                // no Message shows the try-again text and keeps the form open.
                if (success == null) {
                    if (!message.isEmpty())
                        common.setToastMessage(message);
                    else if (!submitted)
                        common.setToastMessage(getString(R.string.plztryagain));
                    // Navigation depends only on submitted, so an accepted request that came with
                    // a message shows the message and then leaves.
                    if (submitted)
                        goBackToOrder();
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    // The form stays filled so the user can send it again.
                    common.setToastMessage(success);
                } else {
                    common.setToastMessage(getString(R.string.plztryagain));
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "submitRequestTask:onPostExecute() 230 : Error: " + ex.getMessage(), ItemRefundActivity.this);
            }
        }
    }
}
