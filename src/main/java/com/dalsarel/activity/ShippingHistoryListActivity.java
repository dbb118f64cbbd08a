/*
 * Shows a subscription's shipping history in a single-column RecyclerView, with a block of summary
 * messages above it. onCreate reads the subscription id, binds the views, and fills the list and
 * messages with fixed sample rows. If a connection is available it then starts
 * GetOrderShippingHistory; otherwise it shows the CommonClass crash screen with the internet
 * message. That task clears the shared list before running and parses the server history off the
 * UI thread into its own buffer. On completion it appends the buffer to the adapter's list and
 * switches between the list and the no-records text.
 */
package com.dalsarel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.ShippingHistoryListAdapter;
import com.dalsarel.model.ShippingHistoryListModel;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingHistoryListActivity extends BaseActivity {
    private JSONObject mObject;
    private RecyclerView mShippingRecycleView;
    private ProgressBar mProgressBar;
    private CommonClass common;
    private TextView mTxtNoRecordFound, mTxtMessage, mTxtMessageOne, mTxtMessageTwo, mTxtMessageThree;
    /**
     * The adapter holds this same list object, so every change is made in place and followed by
     * notifyDataSetChanged. Assigning a new list would detach it from the adapter.
     */
    private List<ShippingHistoryListModel.HistoryList> mShippingHistoryList = new ArrayList<>();
    private ShippingHistoryListAdapter mAdapter;
    /**
     * Sent to the server as SubscriptionId. It stays empty when the activity is started without
     * any extras.
     */
    private String mSub_Id = "";
    private String tag = "ShippingHistoryListActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_history_list_activity);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mSub_Id = getIntent().getStringExtra("subscriptionid");
        }
        // init must run before settestData and the task, because both use the adapter, views and
        // CommonClass instance it creates.
        init();
        // The sample rows stay on screen only until the task's onPreExecute clears the list.
        // Without a connection the task never starts, so they remain.
        settestData();
        if (common.is_internet_connected()) {
            new GetOrderShippingHistory().execute();
        } else {
            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
    }


    public void init() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Shipping History");
        }

        common = new CommonClass(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mTxtMessage = findViewById(R.id.txtMessage);
        mTxtMessageOne = findViewById(R.id.txtMessage1);
        mTxtMessageTwo = findViewById(R.id.txtMessage2);
        mTxtMessageThree = findViewById(R.id.txtMessage3);
        mTxtNoRecordFound = (TextView) findViewById(R.id.txtNoRecordFound);
        mShippingRecycleView = (RecyclerView) findViewById(R.id.ShippingRecycleView);
        // A span count of 1 lays the grid out as a plain vertical list.
        mShippingRecycleView.setLayoutManager(new GridLayoutManager(this, 1));
        mAdapter = new ShippingHistoryListAdapter(this, mShippingHistoryList);
        mShippingRecycleView.setAdapter(mAdapter);

    }

    public void settestData()
    {
        // Fills the summary area with fixed sample messages and keeps the fourth message row
        // hidden.
        mTxtMessage.setText(Html.fromHtml("Summary Start from 01-03-2019 to 31-03-2019"));
        findViewById(R.id.rlMessage).setVisibility(View.VISIBLE);
        mTxtMessageOne.setText(Html.fromHtml("Total purchase of Vegetable and Fruit Rs.1205 this is greater than Rs.1000."));
        findViewById(R.id.rlMessageOne).setVisibility(View.VISIBLE);
        mTxtMessageTwo.setText(Html.fromHtml("You are eligible for the Milk shipping charge back."));
        findViewById(R.id.rlMessageTwo).setVisibility(View.VISIBLE);
        mTxtMessageThree.setText(Html.fromHtml(""));
        findViewById(R.id.rlMessageThree).setVisibility(View.GONE);

        mShippingHistoryList.clear();
        // Builds 30 placeholder rows. The index is appended as text rather than added, so i = 5
        // gives an order amount of "2005" and a vegetable amount of "105".
        for (int i = 0; i < 30; i++) {
            ShippingHistoryListModel shippingHistoryListModel = new ShippingHistoryListModel();
            ShippingHistoryListModel.HistoryList data = shippingHistoryListModel.new HistoryList();
            data.setOrderdDate(i + "/03/2019");
            data.setOrderAmount("200"+i);
            data.setVagAndFruitAmt("10"+i);
            mShippingHistoryList.add(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no menu items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is consumed. Any other item returns false so it can be handled
        // elsewhere.
        boolean return_val = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                common.onBackClickAnimation(this);
                return_val = true;
                break;

            default:
                break;
        }
        return return_val;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays the back transition through CommonClass after the activity is finished.
        common.onBackClickAnimation(this);
    }

    /**
     * The String result acts as a status. Null means the request ran and was parsed, or failed
     * with a non-JSON exception. The internet message means there was no connection. Any other
     * text is a JSON error message.
     */
    class GetOrderShippingHistory extends AsyncTask<String, Void, String> {
        /**
         * Set to true only when the server answers "1" and returns a non-empty HistoryList.
         * onPostExecute uses it to choose between the list and the no-records text.
         */
        boolean userfound = false;
        /**
         * Rows are collected here off the UI thread and handed to the adapter's list only in
         * onPostExecute, so the adapter's data is changed on the main thread only.
         */
        private final List<ShippingHistoryListModel.HistoryList> mRows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empties the list, including the sample rows, so stale entries are not shown while
            // the request runs.
            mShippingHistoryList.clear();
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                // Connectivity is checked again because it can change between onCreate and the
                // background run.
                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = new ArrayList<>(
                            2);

                    nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSub_Id));
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));

                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETSHIPPING_ORDER_HISTORY,
                            "GET", nameValuePairs);
                    mObject = new JSONObject(json);
                    JSONArray mArray = new JSONArray();
                    // If HistoryList is absent, mArray stays empty, so even a "1" response ends
                    // with userfound false.
                    if (mObject.has("HistoryList")) {
                        if (mObject.getJSONArray("HistoryList") != null)
                            mArray = mObject.getJSONArray("HistoryList");
                    }
                    // A missing "response" key makes getString throw a JSONException. Its message
                    // becomes the result, so the error is logged and the no-records text is not
                    // shown.
                    if (mObject.getString("response").equalsIgnoreCase("1")) {
                        if (mArray != null && mArray.length() > 0) {
                            userfound = true;
                            for (int i = 0; i < mArray.length(); i++) {
                                ShippingHistoryListModel shippingHistoryListModel = new ShippingHistoryListModel();
                                ShippingHistoryListModel.HistoryList data = shippingHistoryListModel.new HistoryList();
                                data.setOrderdDate(mArray.getJSONObject(i).getString("OrderDate"));
                                // The model's amount fields are filled from the DeliverySlot and
                                // TotalQuantity fields of each history object.
                                data.setOrderAmount(mArray.getJSONObject(i).getString("DeliverySlot"));
                                data.setVagAndFruitAmt(mArray.getJSONObject(i).getString("TotalQuantity"));
                                mRows.add(data);
                            }
                        } else {
                            userfound = false;
                        }
                    } else {
                        userfound = false;
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 159 : Error: " + e.getMessage(), ShippingHistoryListActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 163 : Error: " + e.getMessage(), ShippingHistoryListActivity.this);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }
            try {
                if (result == null) {
                    if (userfound) {
                        // Rows are added to the list the adapter shares, and only now, on the main
                        // thread.
                        mShippingHistoryList.addAll(mRows);
                        if (mShippingHistoryList != null && mShippingHistoryList.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            mTxtNoRecordFound.setVisibility(View.GONE);
                            mShippingRecycleView.setVisibility(View.VISIBLE);
                        } else {
                            mTxtNoRecordFound.setVisibility(View.VISIBLE);
                            mShippingRecycleView.setVisibility(View.GONE);
                        }
                    } else {
                        mTxtNoRecordFound.setVisibility(View.VISIBLE);
                        mShippingRecycleView.setVisibility(View.GONE);
                    }
                } else {
                    // The no-connection status goes to the crash screen. Any other error text is
                    // only logged.
                    if (result.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(ShippingHistoryListActivity.this, 1, tag, result);
                    } else {
                        CommonClass.writelog(tag, "onPostExecute() Exception 193 : Error: " + result, ShippingHistoryListActivity.this);
                    }
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onPostExecute() Exception 198 : Error: " + result, ShippingHistoryListActivity.this);
            }
        }
    }
}
