/*
 * Shows the confirmation screen after a cash subscription payment, built from a JSON object passed
 * in the Data string extra. init stores its Id in mSub_Id and renders its Titel and Text fields as
 * HTML. The view-subscription button, the home button and the back key all start home_activity_new
 * as a fresh task; only the first passes the subscription id along, as SubscribeId.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionCashPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mBtnViewSubscription, mBtnHome;
    private TextView mTxtSubDetail, mSubstatustitle;
    private CommonClass common;
    /**
     * Parsed Data extra; null when the extra is missing or cannot be parsed.
     */
    private JSONObject mObject;
    private String tag = "SubscriptionCashPaymentActivity";
    /**
     * Subscription id read from the Data extra; stays empty unless init finds an Id field.
     */
    private String mSub_Id = "";
    private String mAmount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_cash_payment_responce);

        try {
            // Without extras, or without a readable "Data" extra, mObject stays null. The labels
            // then keep their layout text and the view-subscription button does nothing.
            if (getIntent() != null && getIntent().getExtras() != null) {
                mObject = new JSONObject(getIntent().getStringExtra("Data"));
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:36:" + ex.getMessage(), SubscriptionCashPaymentActivity.this);
        }
        // init must run after mObject is parsed, because it reads mObject to fill the labels.
        init();
        initListner();
    }

    private void init() {
        common = new CommonClass(SubscriptionCashPaymentActivity.this);
        mBtnViewSubscription = (Button) findViewById(R.id.btnViewSubscription);
        mBtnHome = (Button) findViewById(R.id.btnHome);
        mTxtSubDetail = (TextView) findViewById(R.id.txtdetail);
        mSubstatustitle = (TextView) findViewById(R.id.substatustitle);
        // A missing field throws JSONException, which is logged, and fields read before it keep
        // their values; e.g. a missing Titel still leaves the Id and the Text set.
        try {
            if (mObject != null) {
                mSub_Id = mObject.getString("Id");
                mTxtSubDetail.setText(Html.fromHtml(mObject.getString("Text")));
                mSubstatustitle.setText(Html.fromHtml(mObject.getString("Titel")));
            }
        } catch (JSONException ex) {
            CommonClass.writelog(tag, "onCreate:58:" + ex.getMessage(), SubscriptionCashPaymentActivity.this);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:60:" + ex.getMessage(), SubscriptionCashPaymentActivity.this);
        }
    }

    private void initListner() {
        mBtnViewSubscription.setOnClickListener(this);
        mBtnHome.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.btnViewSubscription:
                    if (mSub_Id != null && !mSub_Id.isEmpty()) {
                        // This screen is not finished explicitly here; the clear-task flags
                        // replace the whole task with home.
                        Intent i = new Intent(SubscriptionCashPaymentActivity.this, home_activity_new.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("SubscribeId", mSub_Id);
                        startActivity(i);
                        common.onClickAnimation(SubscriptionCashPaymentActivity.this);
                    }
                    break;

                case R.id.btnHome:
                    Intent i = new Intent(SubscriptionCashPaymentActivity.this, home_activity_new.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    common.onBackClickAnimation(SubscriptionCashPaymentActivity.this);
                    break;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick:89:" + ex.getMessage(), SubscriptionCashPaymentActivity.this);

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; home then starts as a fresh task, so
        // back does not lead to the earlier payment screens.
        super.onBackPressed();
        Intent i = new Intent(SubscriptionCashPaymentActivity.this, home_activity_new.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        common.onBackClickAnimation(SubscriptionCashPaymentActivity.this);
    }
}
