/*
 * Shows one month's spend history in a single-column list that is loaded from the server. onCreate
 * sets up the action bar, then init wires the views and fills the list with placeholder rows, and
 * then GetSpendHistoryList starts. A swipe refresh starts another run. Each run clears the shared
 * list on the UI thread, builds rows from the JSON "SpendList" array in the background, then
 * appends them and switches between the list, the no-record label and an error screen. The month
 * label feeds the request's Month parameter and is what the menu's date picker is given.
 */
package com.dalsarel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SpendTransactionListAdapter;
import com.dalsarel.fragments.DatePickerFragment;
import com.dalsarel.model.SpendHistoryListModel;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpendHistoryListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private final static String tag = "SpendHistoryListActivity";

    /**
     * The adapter is built over this same list object, so rows are changed in place and followed
     * by notifyDataSetChanged; replacing the reference would leave the adapter showing the old
     * list.
     */
    private List<SpendHistoryListModel.HistoryList> mSpendHistoryList = new ArrayList<>();

    private CommonClass common;

    private JSONObject mObject;

    private ProgressBar mProgressBar;
    /**
     * Read by onPreExecute to decide whether the centre spinner shows, cleared by onPostExecute
     * after any load, and set back to true by the delayed runnable in onRefresh.
     */
    private boolean mShowCentreProgress = true;

    private SwipeRefreshLayout mSwipeView;

    private GridLayoutManager mGridLayoutManager;

    private RecyclerView mRecyclerview;

    private SpendTransactionListAdapter mAdapter;

    /**
     * Full month name, a dash and a four-digit year in the device locale, e.g. a date in March
     * 2018 gives "March-2018"; this text goes both into the label and into the Month request
     * parameter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM-yyyy", Locale.getDefault());

    private DatePickerFragment dtPickerFragment;
    /**
     * Today's month, formatted once in init; used to seed the date picker when the label is empty.
     */
    private String mCurrentFormatedDate = "";

    private TextView mTxtNoRecordFound, mTxtMonth;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up views by id.
        setContentView(R.layout.spend_history_list_layout);

        try {

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Spend History");

            if (getIntent() != null && getIntent().getExtras() != null) {
            }

            // init has to run before initListner and the task, because both use mSwipeView,
            // mAdapter, mProgressBar and mTxtMonth, which init assigns.
            init();

            initListner();
            new GetSpendHistoryList().execute();

        } catch (Exception ex) {
            // Any setup failure is only logged, and the activity stays open.
            CommonClass.writelog(tag, "onCreate::60:" + ex.getMessage(), SpendHistoryListActivity.this);
        }
    }

    private void init() {

        common = new CommonClass(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        mTxtMonth = (TextView) findViewById(R.id.txtMonth);
        Calendar currentDate = Calendar.getInstance();
        // The label starts at the current month, so the first request asks for this month's
        // history.
        mCurrentFormatedDate = dateFormat.format(currentDate.getTime());
        mTxtMonth.setText(mCurrentFormatedDate);

        mTxtNoRecordFound = (TextView) findViewById(R.id.txtNoRecordFound);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        mRecyclerview = (RecyclerView) findViewById(R.id.transactionRecyclerview);
        // A GridLayoutManager with span count 1 lays the rows out as one vertical column.
        mRecyclerview.setLayoutManager(mGridLayoutManager = new GridLayoutManager(this, 1));

        mAdapter = new SpendTransactionListAdapter(SpendHistoryListActivity.this, mSpendHistoryList);
        mRecyclerview.setAdapter(mAdapter);

        // Sample rows; the first one is the header row
        for (int i = 0; i < 20; i++) {

            // HistoryList is an inner class, so each row needs its own enclosing
            // SpendHistoryListModel instance.
            SpendHistoryListModel.HistoryList data = new SpendHistoryListModel().new HistoryList();

            // Row 0 holds column titles with isHeader "1"; rows 1 to 19 get text by string
            // concatenation, e.g. i = 5 gives order id "0005" and total amount "1005".
            if (i == 0) {

                data.setDate("Date");
                data.setOrderId("Order Id");
                data.setTotalAmount("Total Amount");
                data.setCategoryAmount("Vegitable & Fruits");
                data.setcTotal("C.V");
                data.setIsHeader("1");
            } else {
                data.setDate("1/1/2018");
                data.setOrderId("000" + i);
                data.setTotalAmount("100" + i);
                data.setCategoryAmount("200" + i);
                data.setcTotal("300" + i);
                data.setIsHeader("0");
            }
            mSpendHistoryList.add(data);

        }

        mAdapter.notifyDataSetChanged();

    }

    private void initListner() {
        // The swipe gesture calls onRefresh on this activity.
        mSwipeView.setOnRefreshListener(SpendHistoryListActivity.this);
    }


    @Override
    public void onRefresh() {
        // execute runs onPreExecute right away on this thread, before the delay below is posted,
        // so it reads the flag as left by the last finished load (false) and keeps the centre
        // spinner hidden while the swipe spinner shows.
        new GetSpendHistoryList().execute();
        // After 1000 ms the flag goes back to true so a later load shows the centre spinner,
        // unless this refresh's task finishes after that point and clears it again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mShowCentreProgress = true;

            }
        }, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.spend_menu, menu);
        } catch (Exception ex) {
            CommonClass.writelog("SpendHistoryList", "onCreateOptionsMenu() 246 From:Ex:" + ex.getMessage(), SpendHistoryListActivity.this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        try {
            int id = item.getItemId();
            // The Up arrow behaves like Back, including the exit animation in onBackPressed.
            if (id == android.R.id.home) {

                onBackPressed();
            }

            if (id == R.id.action_date) {

                // The picker is seeded with the label's current month when the label has text.
                // Otherwise it gets the month set in init.
                if (mTxtMonth.getText() != null && !mTxtMonth.getText().toString().isEmpty()) {
                    // The picker gets the label view along with the month text it should start
                    // from.
                    dtPickerFragment = new DatePickerFragment().newInstance(mTxtMonth, mTxtMonth.getText().toString());
                } else {
                    dtPickerFragment = new DatePickerFragment().newInstance(mTxtMonth, mCurrentFormatedDate);
                }

                dtPickerFragment.show(getSupportFragmentManager(), "");
            }
        } catch (Exception ex) {
            Log.e("SpendHistoryList", "onOptionsItemSelected() Error:285:" + ex.getMessage());
        }

        // Every item, including home and action_date, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation runs after super.onBackPressed has started finishing the activity.
        onBackClickAnimation();
    }

    public class GetSpendHistoryList extends AsyncTask<String, Void, String> {

        /**
         * Ends true only when response is "1" and SpendList has at least one entry; every other
         * outcome sets it false, and onPostExecute then shows the no-record label.
         */
        boolean userfound = false;

        /**
         * Rows are collected here on the background thread and merged into mSpendHistoryList only
         * in onPostExecute, so this task changes the adapter's list only on the main thread.
         */
        private final List<SpendHistoryListModel.HistoryList> mFetchedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread; fetched rows are added back in onPostExecute.
            mSpendHistoryList.clear();
            mAdapter.notifyDataSetChanged();
            if (mShowCentreProgress)
                mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // null means the request and parsing finished; the no-internet constant or an
            // exception message means failure, and onPostExecute routes that to the crash screen.
            String responseString = null;
            if (common.is_internet_connected()) {
                try {
                    //prepare request parameters
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // CustID is the session value stored under COMMON_KEY.
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    // The month the label shows, "MMMM-yyyy".
                    nameValuePairs.add(new BasicNameValuePair("Month", mTxtMonth.getText().toString()));

                    //passed data to class to make request to server
                    JSONParser jsonParser = new JSONParser();
                    // Sent as a GET carrying the three pairs.
                    String json = jsonParser.makeHttpRequest(ConstValue.GET_SPEND_HISTORY,
                            "GET", nameValuePairs);

                    //create object to fetch json data
                    mObject = new JSONObject(json);
                    JSONArray mArray = new JSONArray();

                    // The response field must exist and be non-empty, and only "1" counts as
                    // success.
                    if (mObject.has("response") && (mObject.getString("response") != null)
                            && (!mObject.getString("response").isEmpty())) {
                        if (mObject.getString("response").equalsIgnoreCase("1")) {
                            userfound = true;
                            if (mObject.getJSONArray("SpendList") != null) {

                                //get spend history list array
                                mArray = mObject.getJSONArray("SpendList");

                                if (mArray != null && mArray.length() > 0) {

                                    // Each SpendList object must have all six keys; getString
                                    // throws JSONException on a missing one, which skips the
                                    // remaining rows and returns the message, while the rows
                                    // already added stay in mFetchedList.
                                    for (int i = 0; i < mArray.length(); i++) {

                                        SpendHistoryListModel.HistoryList data = new SpendHistoryListModel().new HistoryList();

                                        data.setDate(mArray.getJSONObject(i).getString("OrderDate"));
                                        data.setOrderId(mArray.getJSONObject(i).getString("OrderNo"));
                                        data.setTotalAmount(mArray.getJSONObject(i).getString("TotalAmt"));
                                        data.setCategoryAmount(mArray.getJSONObject(i).getString("CatAmt"));
                                        data.setcTotal(mArray.getJSONObject(i).getString("CatAmtTotal"));
                                        data.setIsHeader(mArray.getJSONObject(i).getString("IsHeader"));

                                        mFetchedList.add(data);

                                    }
                                } else {
                                    userfound = false;
                                }
                            }
                        } else {
                            userfound = false;
                        }
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "onOptionsItemSelected() 119 :JSONException Error: " + e.getMessage(), SpendHistoryListActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "onOptionsItemSelected() 124 :IOException Error: " + e.getMessage(), SpendHistoryListActivity.this);
                }
            } else {
                // Without a connection no request is made; this constant is also the marker that
                // onPostExecute compares against.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // Rows are appended before the result is checked, so after a parse error the partly
            // built rows still reach the list.
            mSpendHistoryList.addAll(mFetchedList);
            mAdapter.notifyDataSetChanged();

            // From here on the centre spinner stays hidden for later loads until onRefresh's
            // delayed runnable sets the flag again.
            mShowCentreProgress = false;

            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }


            // Stops the swipe indicator whether the load succeeded or failed.
            if (mSwipeView.isRefreshing()) {
                mSwipeView.setRefreshing(false);
            }

            try {

                // There are three outcomes: null shows either the list or the no-record label, the
                // no-internet message calls AppCrashScreen with 1, and any other message calls it
                // with 0.
                if (success == null) {
                    if (userfound) {


                        if (mSpendHistoryList != null && mSpendHistoryList.size() > 0) {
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
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {

                    CommonClass.AppCrashScreen(SpendHistoryListActivity.this, 1, tag, success);

                } else {
                    CommonClass.AppCrashScreen(SpendHistoryListActivity.this, 0, tag, success);

                }

            } catch (Exception ex) {
                // Errors while updating the views are both shown in the Android log and written to
                // the app log.
                common.ShowAndroidLog(SpendHistoryListActivity.this, tag, "GetSpendHistoryList :::: onPostExecute() Error:199:" + ex.getMessage());
                CommonClass.writelog(tag, "GetSpendHistoryList ::: onPostExecute() 200 : Error: " + ex.getMessage(), SpendHistoryListActivity.this);
            }
        }
    }


}
