/*
 * Shows the order history of one subscription as a single-column list. onCreate reads the
 * subscription id from the launching intent, sets up the views and the swipe listener, then starts
 * GetSubscribeOrderHistory if a connection is present; otherwise it opens the error screen. The
 * task clears the shared list on the UI thread, fetches and parses rows into its own list on a
 * background thread, and copies them into the adapter's list only in onPostExecute. It then shows
 * either the list or the "no record" text. A swipe refresh runs the same task again after a
 * one-second delay, without the centre progress bar.
 */
package com.dalsarel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SubscriptionHistoryListAdapter;
import com.dalsarel.model.SubscriptionHistoryListModel;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionHistoryListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private CommonClass common;
    private TextView mTxtNoRecordFound;
    /**
     * The adapter is built over this same list instance, so rows are added and cleared in place
     * and each change is followed by notifyDataSetChanged instead of replacing the list.
     */
    private List<SubscriptionHistoryListModel.HistoryList> mSubscriptionHistoryList = new ArrayList<>();
    private SubscriptionHistoryListAdapter mAdapter;
    private JSONObject mObject;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeView;
    /**
     * Stays empty when the activity starts without extras, and is then sent as an empty
     * SubscriptionId.
     */
    private String mSub_Id= "";
    private RecyclerView mSubscriptionHistoryRecycleView;
    /**
     * True only for the first load. It is set to false once any load finishes or a refresh starts,
     * so later loads rely on the swipe indicator instead of the centre progress bar.
     */
    private boolean mShowCentreProgress = true;
    private String tag = "SubscriptionHistoryListActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_history_list_activity);

        // getStringExtra returns null when extras exist but have no "subscriptionid", and that
        // null replaces the empty default.
        if(getIntent()!=null && getIntent().getExtras()!=null){
            mSub_Id = getIntent().getStringExtra("subscriptionid");
        }

        // init must run before the task starts, because the task's callbacks use common, the
        // adapter and the views that init assigns.
        init();
        initListner();
        if (common.is_internet_connected()) {
            new GetSubscribeOrderHistory().execute();
        } else {
            CommonClass.AppCrashScreen(getApplicationContext(),1,tag,ConstValue.COMMON_INTERNETMSG);
        }
    }

    public void init() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Subscription History");
        }

        common = new CommonClass(this);
        mProgressBar = findViewById(R.id.progressbar);
        mSwipeView = findViewById(R.id.swiperefresh);
        mTxtNoRecordFound = findViewById(R.id.txtNoRecordFound);
        mSubscriptionHistoryRecycleView = findViewById(R.id.StudentRecycleView);
        // A GridLayoutManager with a span count of 1 lays the rows out in one vertical column.
        mSubscriptionHistoryRecycleView.setLayoutManager(new GridLayoutManager(this, 1));
        mAdapter = new SubscriptionHistoryListAdapter(SubscriptionHistoryListActivity.this, mSubscriptionHistoryList);
        mSubscriptionHistoryRecycleView.setAdapter(mAdapter);

    }

    private void initListner() {
        mSwipeView.setOnRefreshListener(this);
    }


    @Override
    public void onRefresh() {


        // The Handler is created on the UI thread, so run executes there and may change the list
        // and adapter directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowCentreProgress = false;
                // Clearing and notifying here empties the screen at once, before the delayed task
                // starts; onPreExecute does the same again.
                mSubscriptionHistoryList.clear();
                mAdapter.notifyDataSetChanged();
                new GetSubscribeOrderHistory().execute();
            }
        }, 1000);
    }


    class GetSubscribeOrderHistory extends AsyncTask<String, Void, String> {
        /**
         * Set only when the server returns response "1" together with at least one entry.
         * onPostExecute uses it to choose between the rows and the "no record" text.
         */
        boolean userfound = false;
        /**
         * Rows are collected here off the UI thread and are moved to the shared list only in
         * onPostExecute, so the background thread never changes the adapter's list.
         */
        private List<SubscriptionHistoryListModel.HistoryList> mLoadedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSubscriptionHistoryList.clear();
            mAdapter.notifyDataSetChanged();
            if (mShowCentreProgress) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stays null on success. A non-null value carries either the offline message or a JSON
            // error text to onPostExecute.
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSub_Id));
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIPTION_ORDER_HISTORY, "GET", nameValuePairs);
                    // A response that is not a JSON object throws JSONException here.
                    mObject = new JSONObject(json);

                    // Starts as an empty array, so a response without SubscriptionOrderDetails
                    // leads to userfound being false instead of an exception.
                    JSONArray mArray = new JSONArray();
                    if(mObject.has("SubscriptionOrderDetails")){
                        if(mObject.getJSONArray("SubscriptionOrderDetails")!=null){
                            mArray = mObject.getJSONArray("SubscriptionOrderDetails");
                        }
                    }

                    // getString throws JSONException when "response" is missing. Any value other
                    // than "1", compared case-insensitively, counts as no data.
                    if (mObject.getString("response").equalsIgnoreCase("1")) {

                        if (mArray != null && mArray.length() > 0) {
                            userfound = true;
                            for (int i = 0; i < mArray.length(); i++) {
                                // HistoryList is an inner class, so each row needs a new
                                // SubscriptionHistoryListModel instance to create it.
                                SubscriptionHistoryListModel.HistoryList data = new SubscriptionHistoryListModel().new HistoryList();
                                // Every key read here must exist in each entry. A missing key
                                // stops the loop with JSONException, and the rows read before it
                                // are not shown.
                                data.setDeliveredDate((mArray.getJSONObject(i).getString("OrderDate")));
                                data.setDeliveredTime((mArray.getJSONObject(i).getString("DeliverySlot")));
                                data.setQty((mArray.getJSONObject(i).getString("TotalQuantity")));
                                data.setAmount((mArray.getJSONObject(i).getString("ActualPrice")));
                                data.setOrderId((mArray.getJSONObject(i).getString("OrderId")));
                                data.setStatus((mArray.getJSONObject(i).getString("Status")));
                                data.setStatusId((mArray.getJSONObject(i).getString("StatusId")));
                                mLoadedList.add(data);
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
                // A non-null message here makes onPostExecute log it and show "no record".
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 285 : Error: " + e.getMessage(), SubscriptionHistoryListActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 288 : Error: " + e.getMessage(), SubscriptionHistoryListActivity.this);
            }
            return responseString;
        }


        @Override
        protected void onPostExecute(String result) {
            // Cleared after every load, so later refreshes never show the centre progress bar.
            mShowCentreProgress = false;

            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mSwipeView.isRefreshing()) {
                mSwipeView.setRefreshing(false);
            }
            try {
                if (result == null) {
                    // Example: three parsed entries add three rows here and set userfound to true,
                    // so the list is shown and the "no record" text is hidden.
                    mSubscriptionHistoryList.addAll(mLoadedList);
                    mAdapter.notifyDataSetChanged();
                    if (userfound) {
                        if (mSubscriptionHistoryList != null && mSubscriptionHistoryList.size()>0) {
                            mAdapter.notifyDataSetChanged();
                            mTxtNoRecordFound.setVisibility(View.GONE);
                            mSubscriptionHistoryRecycleView.setVisibility(View.VISIBLE);
                        } else {
                            mTxtNoRecordFound.setVisibility(View.VISIBLE);
                            mSubscriptionHistoryRecycleView.setVisibility(View.GONE);
                        }
                    } else {
                        mTxtNoRecordFound.setVisibility(View.VISIBLE);
                        mSubscriptionHistoryRecycleView.setVisibility(View.GONE);
                    }
                } else {
                    // The offline case opens the error screen. Any other message is logged and
                    // the "no record" text is shown.
                    if (result.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(SubscriptionHistoryListActivity.this,1,tag,result);
                    } else {
                        CommonClass.writelog(tag, "onPostExecute() Exception 170 : Error: " + result, SubscriptionHistoryListActivity.this);
                        mAdapter.notifyDataSetChanged();
                        mTxtNoRecordFound.setVisibility(View.VISIBLE);
                        mSubscriptionHistoryRecycleView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Failures while updating the views are only logged; the screen keeps whatever
                // state it reached.
                CommonClass.writelog(tag, "onPostExecute() Exception 175 : Error: " + result, SubscriptionHistoryListActivity.this);
            }
        }
    }


    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the up button; every other item is reported as not handled.
        boolean check = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                common.onBackClickAnimation(this);
                check = true;
                break;
        }
        return check;
    }


    @Override
    public void onBackPressed() {
        // The back transition animation is applied after the activity has been finished.
        super.onBackPressed();
        finish();
        common.onBackClickAnimation(this);
    }
}
