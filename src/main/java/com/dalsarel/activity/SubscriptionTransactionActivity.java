/*
 * Shows a customer's transaction history for one subscription in a single-column list, with the
 * closing balance above it. onCreate reads the subscription id from the launching intent, init
 * wires the views and starts the first load, and a swipe starts another load after a one-second
 * delay. Each load runs TranscationHistoryTask: its background step fetches and parses the JSON
 * into a private row list, and its UI step moves those rows into mSubscriptionHistoryList, the
 * list the adapter was built on, then shows the list, a no-records message or an error screen. The
 * task's result string, the shared mObject and the userfound flag carry the outcome from the
 * background step to the UI step.
 */
package com.dalsarel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SubscriptionTransactionListAdapter;
import com.dalsarel.model.SubscriptionTransHistoryListModel;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionTransactionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag passed with every log line and error-screen call made by this activity and its task.
     */
    private static final String tag = "TransactionActivity";

    private RecyclerView mRecyclerview;
    private GridLayoutManager mGridLayoutManager;
    private SubscriptionTransactionListAdapter mAdapter;
    private CommonClass common;

    private ProgressBar mProgressBar;
    private TextView mTxtNoRecordFound;
    /**
     * Last parsed server response, written on the background thread and read again in
     * onPostExecute for the balance, so it holds the response of the latest task that got as far
     * as parsing one.
     */
    private JSONObject mObject;
    /**
     * Customer id read from the session under ConstValue.COMMON_KEY in init and sent as CustID
     * with every request.
     */
    private String custID;

    /**
     * The adapter holds this same list, so it is only changed on the UI thread and each change is
     * followed by notifyDataSetChanged.
     */
    private List<SubscriptionTransHistoryListModel.HistoryList> mSubscriptionHistoryList = new ArrayList<>();
    private TextView txtclosebal;
    private SwipeRefreshLayout mSwipeView;
    /**
     * True only until the first load finishes; onPostExecute and onRefresh set it false, so later
     * loads rely on the swipe indicator instead of the centre progress bar.
     */
    private boolean mShowCentreProgress = true;
    /**
     * Stays empty when the activity starts without extras or without a subscriptionid extra, and
     * is then sent unchanged as the SubscriptionId parameter.
     */
    private String mSubscriptionid = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_history_list_layout);

        if (getIntent() != null && getIntent().getExtras() != null) {
            mSubscriptionid = getIntent().getExtras().getString("subscriptionid", "");

        }

        // init must run before initListner because it assigns mSwipeView, which initListner
        // registers on.
        init();
        initListner();
    }


    public void init() {
        common = new CommonClass(this);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Subscription Transaction History");

        custID = common.getSession(ConstValue.COMMON_KEY).toString();
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        txtclosebal = (TextView) findViewById(R.id.txtBalanceAmount);

        mTxtNoRecordFound = (TextView) findViewById(R.id.txtNoRecordFound);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerview = (RecyclerView) findViewById(R.id.transactionRecyclerview);
        mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerview.setLayoutManager(mGridLayoutManager);
        mAdapter = new SubscriptionTransactionListAdapter(this, mSubscriptionHistoryList);
        mRecyclerview.setAdapter(mAdapter);

        // The first load starts while mShowCentreProgress is still true, so it is the one load
        // that shows the centre progress bar.
        new TranscationHistoryTask().execute(mSubscriptionid);

    }

    private void initListner() {
        mSwipeView.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow is handled; returning false for other items lets the default
        // menu handling go on.
        switch (item.getItemId()) {


            case android.R.id.home:

                finish();
                common.onBackClickAnimation(SubscriptionTransactionActivity.this);
                return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; the back animation from BaseActivity then
        // plays.
        super.onBackPressed();
        finish();
        onBackClickAnimation();


    }


    @Override
    public void onRefresh() {

        // Reload the history after a short delay, without the centre progress bar
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                mShowCentreProgress = false;
                // Emptying the list here blanks the screen for the second of delay before the new
                // task starts; onPreExecute clears it again anyway.
                mSubscriptionHistoryList.clear();
                mAdapter.notifyDataSetChanged();

                new TranscationHistoryTask().execute(mSubscriptionid);
            }
        }, 1000);


    }


    /**
     * Each load creates a new instance because an AsyncTask runs only once. The result is null on
     * success, the exception message on a JSON or I/O failure, or ConstValue.COMMON_INTERNETMSG
     * when offline.
     */
    public class TranscationHistoryTask extends AsyncTask<String, Void, String> {
        /**
         * Set true only when the server answers "1" with at least one row; it stays false when the
         * "response" key is missing or empty.
         */
        boolean userfound;
        /**
         * Rows parsed in the background. They are handed to the adapter's list on the UI thread.
         */
        private final List<SubscriptionTransHistoryListModel.HistoryList> mRows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the fetch keeps rows from an earlier load from showing twice once
            // this task's rows are appended.
            mSubscriptionHistoryList.clear();
            mAdapter.notifyDataSetChanged();
            if (mShowCentreProgress) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(String... _data) {
            String response_body = null;

            // When offline no request is made and the internet message becomes the result, which
            // onPostExecute routes to the error screen with mode 1.
            if (common.is_internet_connected()) {

                try {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("SubscriptionId", _data[0]));
                    nameValuePairs.add(new BasicNameValuePair("CustID", custID));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));

                    JSONParser jsonParser = new JSONParser();
                    // The three parameters go out as a GET request; the body must be a JSON object
                    // or the constructor below throws JSONException.
                    String response = jsonParser.makeHttpRequest(ConstValue.GETTRANSDETAILS_HISTORY, "GET", nameValuePairs);
                    mObject = new JSONObject(response);
                    JSONArray mArray = new JSONArray();

                    // A "response" of "1" means data came back; any other non-empty value leaves
                    // userfound false and leads to the no-records view.
                    if (mObject.has("response") && mObject.getString("response") != null && !mObject.getString("response").isEmpty()) {

                        if (mObject.getString("response").equalsIgnoreCase("1")) {
                            userfound = true;
                            if (mObject.getJSONArray("TransactionDetails") != null) {
                                mArray = mObject.getJSONArray("TransactionDetails");

                                if (mArray != null && mArray.length() > 0) {
                                    for (int i = 0; i < mArray.length(); i++) {
                                        // HistoryList is an inner class, so each row needs a fresh
                                        // outer SubscriptionTransHistoryListModel. All nine keys
                                        // must be present in each element; a missing key throws
                                        // JSONException and ends the loop, and the rows parsed so
                                        // far are still appended in onPostExecute before the error
                                        // screen opens.
                                        SubscriptionTransHistoryListModel.HistoryList data = new SubscriptionTransHistoryListModel().new HistoryList();
                                        data.setId(mArray.getJSONObject(i).getString("Id"));
                                        data.setDate(mArray.getJSONObject(i).getString("date"));
                                        data.setAmount(mArray.getJSONObject(i).getString("Amount"));
                                        data.setBalance(mArray.getJSONObject(i).getString("Bal"));
                                        data.setIdname(mArray.getJSONObject(i).getString("Idname"));
                                        data.setType(mArray.getJSONObject(i).getString("Type"));
                                        data.setColors(mArray.getJSONObject(i).getString("Color"));

                                        data.setBalName(mArray.getJSONObject(i).getString("BalName"));
                                        data.setAmtName(mArray.getJSONObject(i).getString("AmtName"));


                                        // Rows collect in the task's own list rather than the
                                        // adapter's, since the adapter's list may only change on
                                        // the UI thread.
                                        mRows.add(data);
                                    }
                                } else {
                                    userfound = false;
                                }
                            }

                        } else {
                            userfound = false;
                        }
                    }

                } catch (JSONException e) {
                    response_body = e.getMessage();
                    CommonClass.writelog(tag, "onOptionsItemSelected() 119 :JSONException Error: " + e.getMessage(), SubscriptionTransactionActivity.this);
                } catch (IOException e) {
                    response_body = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "onOptionsItemSelected() 124 :IOException Error: " + e.getMessage(), SubscriptionTransactionActivity.this);
                }

            } else {
                response_body = ConstValue.COMMON_INTERNETMSG;
            }
            return response_body;
        }


        @Override
        protected void onPostExecute(String success) {
            // These steps run whatever the result, so rows, progress bar and swipe indicator are
            // settled even when an error screen follows.
            mShowCentreProgress = false;
            mSubscriptionHistoryList.addAll(mRows);
            mAdapter.notifyDataSetChanged();
            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mSwipeView.isRefreshing()) {
                mSwipeView.setRefreshing(false);
            }

            try {
                // Example: an offline load returns COMMON_INTERNETMSG, so this branch is skipped
                // and AppCrashScreen is called with 1; a JSON error returns its message and gets
                // 0.
                if (success == null) {

                    if (userfound) {

                        // The balance label changes only when the key holds a non-empty value;
                        // otherwise it keeps its earlier text.
                        if (mObject.has("Balance") && mObject.getString("Balance") != null && !mObject.getString("Balance").isEmpty()) {
                            txtclosebal.setText("Balance amount is Rs. " + mObject.getString("Balance"));
                        }


                        // After a "1" response with rows the list is non-empty, so this test
                        // mainly guards the case where rows were appended but none came back.
                        if (mSubscriptionHistoryList != null && mSubscriptionHistoryList.size() > 0) {
                            mAdapter.notifyDataSetChanged();

                            mTxtNoRecordFound.setVisibility(View.GONE);
                            mRecyclerview.setVisibility(View.VISIBLE);
                        } else {
                            mTxtNoRecordFound.setVisibility(View.VISIBLE);
                            mRecyclerview.setVisibility(View.GONE);
                        }
                    } else {
                        mTxtNoRecordFound.setVisibility(View.VISIBLE);
                        mRecyclerview.setVisibility(View.GONE);

                    }

                } else {

                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {

                        CommonClass.AppCrashScreen(SubscriptionTransactionActivity.this, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(SubscriptionTransactionActivity.this, 0, tag, success);
                    }
                }

            } catch (Exception ex) {
                // Any exception in this block, such as from reading mObject, is only logged; the
                // views already updated above keep their state.
                common.ShowAndroidLog(SubscriptionTransactionActivity.this, tag, "TranscationHistoryTask :::: onPostExecute() Error:275:" + ex.getMessage());
                CommonClass.writelog(tag, "TranscationHistoryTask ::: onPostExecute() 146 : Error: " + ex.getMessage(), SubscriptionTransactionActivity.this);
            }
        }

    }

}
