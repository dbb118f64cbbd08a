/*
 * Shows a customer's transactions, or with flag 1 their monthly spend history, in a list under a
 * pending-balance figure. onCreate reads the intent extras and the session customer ID, starts
 * ClosingBalanceTask and attaches the adapter that matches flag1. Swipe-to-refresh and every
 * resume after the first repeat that load. The task writes the balance into pending and Total, and
 * the popup menu passes Total on to a new TransactionAdapter.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.Hstryadapter;
import com.dalsarel.adapters.TransactionAdapter;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends AppCompatActivity {

    /**
     * Tag used for every log, analytics and crash-screen call made from this activity.
     */
    static final String tag = "TransactionActivity";
    /**
     * pending is written by the background task; Total is copied from it on the UI thread;
     * textdata carries Total into whichever adapter is built next.
     */
    String custID, status, cid, Total,pending,textdata;
    ListView listViewTrans;
    TransactionAdapter transAdapter;
    Hstryadapter historyAdapter;
    ImageView transcationmenu;
    /**
     * A new task is created for each load, because an AsyncTask instance can only be executed
     * once; the field is cleared when the task finishes or is cancelled.
     */
    private ClosingBalanceTask mAuthTask = null;
    ProgressDialog dialog;
    TextView txtpending;
    CommonClass common;
    TextView txtit;
    /**
     * Chooses the screen mode: 0 shows the transaction list with its filter menu, 1 shows monthly
     * spend history with the menu hidden.
     */
    int flag1;
    /**
     * -1 means back and up navigation go to the home screen; every other value is normalised to 0.
     */
    int backflag = 0;
    /**
     * Filter code handed to TransactionAdapter: Spend 0, Payment 1, Refund 2, Cashback 3,
     * Subscription 4, any other title -1.
     */
    int type;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Compared case-insensitively against the titles of the popup menu items.
     */
    String Spend = "Spend";
    String Cashback = "Cashback";
    String Refund = "Refund";
    String Payment = "Payment";
    String Subscription = "Subscription";

    /**
     * Lets onResume tell the first call, which follows onCreate, apart from later returns to the
     * screen.
     */
    private boolean resumeHasRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        common = new CommonClass(this);
        // Bundle.getInt returns 0 when the key is absent, so a missing "flag" selects the
        // transaction list.
        flag1 = getIntent().getExtras().getInt("flag");

        try {
            // A missing "back" also reads as 0; if reading fails, the error is logged and backflag
            // keeps its default of 0.
            backflag = getIntent().getExtras().getInt("back");
            if (backflag != -1)
                backflag = 0;
        } catch (Exception e) {
            CommonClass.writelog(tag, "backflag:65:" + e.getMessage(), TransactionActivity.this);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The customer ID comes from the shared session and is sent to the balance request and to
        // both adapters.
        custID = common.getSession(ConstValue.COMMON_KEY).toString();

        txtpending = (TextView) findViewById(R.id.txtclosebal);
        listViewTrans = (ListView) findViewById(R.id.lvtransaction);
        transcationmenu = (ImageView) findViewById(R.id.transcationmenu);
        txtit = (TextView) findViewById(R.id.textView6);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layouttrans);

        CommonClass.AnalyticCall(TransactionActivity.this, tag, "34");
        if (flag1 == 1) {
            transcationmenu.setVisibility(View.GONE);
            txtit.setText(getResources().getString(R.string.mnthspend));
        }
        // The balance task runs asynchronously, so Total is still unset while the adapters below
        // are created on first load.
        mAuthTask = new ClosingBalanceTask();
        mAuthTask.execute(custID);

        transcationmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu transacationhistory = new PopupMenu(TransactionActivity.this, transcationmenu);
                transacationhistory.getMenuInflater().inflate(R.menu.transaction, transacationhistory.getMenu());
                transacationhistory.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The clicked item's title selects the filter, so these checks depend on
                        // the menu's titles matching the five strings above.
                        status = (String) item.getTitle();
                        if (status.equalsIgnoreCase(Spend)) {
                            type = 0;
                            textdata = Total;
                        } else if (status.equalsIgnoreCase(Payment)) {
                            type = 1;
                            textdata = Total;
                        } else if (status.equalsIgnoreCase(Cashback)) {
                            type = 3;
                            textdata = Total;
                        } else if (status.equalsIgnoreCase(Refund)) {
                            type = 2;
                            textdata = Total;
                        } else if (status.equalsIgnoreCase(Subscription)) {
                            type = 4;
                            textdata = Total;
                        } else {
                            type = -1;
                            textdata = Total;
                        }
                        // Each selection builds a new adapter with the chosen type and the Total
                        // known at that moment.
                        transAdapter = new TransactionAdapter(TransactionActivity.this, type, custID, textdata);
                        listViewTrans.setAdapter(transAdapter);
                        return true;
                    }
                });
                transacationhistory.show();

            }
        });
        // Only flag values 0 and 1 attach an adapter; any other value leaves the list without one.
        if (flag1 == 0) {
            transAdapter = new TransactionAdapter(TransactionActivity.this, custID, textdata);
            listViewTrans.setAdapter(transAdapter);

            // The listener is registered but does nothing when the adapter's data changes.
            transAdapter.setOnDataChangeListener(new TransactionAdapter.OnDataChangeListener() {
                @Override
                public void onDataChanged() {

                }
            });
        } else if (flag1 == 1) {

            historyAdapter = new Hstryadapter(TransactionActivity.this, custID);
            listViewTrans.setAdapter(historyAdapter);
            historyAdapter.setOnDataChangeListener(new Hstryadapter.OnDataChangeListener() {
                @Override
                public void onDataChanged() {

                }
            });
        }
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);
        // Pulling down repeats the balance request and rebuilds the adapter for the current mode.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                mAuthTask = new ClosingBalanceTask();
                mAuthTask.execute(custID);
                if (flag1 == 0) {
                    // The three-argument constructor takes no type, so a filter picked from the
                    // menu is not carried into the refreshed list.
                    transAdapter = new TransactionAdapter(TransactionActivity.this, custID, textdata);
                    listViewTrans.setAdapter(transAdapter);

                    transAdapter.setOnDataChangeListener(new TransactionAdapter.OnDataChangeListener() {
                        @Override
                        public void onDataChanged() {

                        }
                    });
                    // The spinner is stopped as soon as the adapter is attached, not when the
                    // balance request returns.
                    mSwipeRefreshLayout.setRefreshing(false);
                } else if (flag1 == 1) {
                    transcationmenu.setVisibility(View.GONE);
                    txtit.setText(getResources().getString(R.string.mnthspend));
                    historyAdapter = new Hstryadapter(TransactionActivity.this, custID);
                    listViewTrans.setAdapter(historyAdapter);
                    historyAdapter.setOnDataChangeListener(new Hstryadapter.OnDataChangeListener() {
                        @Override
                        public void onDataChanged() {

                        }
                    });
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        });


    }
    /**
     * Runs after onCreate and on every return to the screen.
     */
    public void onResume() {
        CommonClass.AnalyticCall(TransactionActivity.this, tag, "34");
        // When offline, the crash screen is shown with mode 1, but the method still goes on to
        // reload.
        if (!common.is_internet_connected()) {
            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
       // Reload only on resumes after the first one; onCreate already loaded the data
       if (resumeHasRun) {
           mAuthTask = new ClosingBalanceTask();
           mAuthTask.execute(custID);
           if (flag1 == 1) {
               transcationmenu.setVisibility(View.GONE);
               txtit.setText(getResources().getString(R.string.mnthspend));
           }
           if (flag1 == 0) {
               transAdapter = new TransactionAdapter(TransactionActivity.this, custID, textdata);
               listViewTrans.setAdapter(transAdapter);
               transAdapter.setOnDataChangeListener(new TransactionAdapter.OnDataChangeListener() {
                   @Override
                   public void onDataChanged() {

                   }
               });
           } else if (flag1 == 1) {
               historyAdapter = new Hstryadapter(TransactionActivity.this, custID);
               listViewTrans.setAdapter(historyAdapter);
               historyAdapter.setOnDataChangeListener(new Hstryadapter.OnDataChangeListener() {
                   @Override
                   public void onDataChanged() {

                   }
               });
           }
       }else {
        // The first resume only sets the flag, so the data loaded in onCreate is not requested
        // twice.
        resumeHasRun = true;
        common.ShowAndroidLog(TransactionActivity.this, tag, "Call onResume Method.. Flag Change:" + resumeHasRun);
      }
        // The superclass is called last, after this class's reload logic has run.
        super.onResume();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Handles the action-bar up button the same way as onBackPressed.
            if (item.getItemId() == android.R.id.home) {
                // Starts the home activity with clear-top, single-top and new-task flags, then
                // finishes this screen.
                if (backflag == -1) {
                    Intent i = new Intent(TransactionActivity.this, home_activity_new.class);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                } else {
                    super.onBackPressed();
                    common.onBackClickAnimation(TransactionActivity.this);
                }

            }
        } catch (Exception e) {
            common.ShowAndroidLog(TransactionActivity.this,tag,"onOptionsItemSelected() Error:195:"+ e.getMessage());
            CommonClass.writelog(tag, "onOptionsItemSelected() 86 : Error: " + e.getMessage(), TransactionActivity.this);
        }
        // The superclass result is returned for every item, including after the up button has been
        // handled.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // When opened with back set to -1, the home activity is started first; super.onBackPressed
        // and the back animation run in both cases.
        if (backflag == -1) {
            Intent i = new Intent(TransactionActivity.this, home_activity_new.class);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        super.onBackPressed();
        common.onBackClickAnimation(TransactionActivity.this);
    }
    /**
     * Fetches the pending balance for the customer ID given as the first parameter. It returns
     * null when the request and parsing succeed, an exception message when they fail, and the
     * common internet message when offline.
     */
    public class ClosingBalanceTask extends AsyncTask<String, Void, String> {
        /**
         * Written on the background thread and read in onPostExecute to choose between showing the
         * balance and showing a not-found toast.
         */
        boolean userfound;

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;

            if (common.is_internet_connected()) {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustomerID", params[0]));
                    JSONParser jsParser = new JSONParser();

                    // POSTs CustomerID to the closing-balance endpoint and strips newlines from
                    // the body before parsing it as JSON.
                    String json_responce = (jsParser.makeHttpRequest(ConstValue.GETCLOSINGBAL, "POST", nameValuePairs)).replace("\n", "");
                    JSONObject jObj = new JSONObject(json_responce);
                    // A response of {"PendingAmount":"false"}, in any case, or one without the
                    // key, counts as not found and leaves pending unchanged.
                    if (jObj.has("PendingAmount") && !jObj.getString("PendingAmount").equalsIgnoreCase("false")) {
                        userfound = true;
                        pending = jObj.getString("PendingAmount").toString();
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    // A non-null result makes onPostExecute show the crash screen with mode 0 and
                    // this message.
                    responseString=e.getMessage();
                    CommonClass.writelog(tag, "onOptionsItemSelected() 119 :JSONException Error: " + e.getMessage(), TransactionActivity.this);
                } catch (IOException e) {
                    responseString=e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "onOptionsItemSelected() 124 :IOException Error: " + e.getMessage(), TransactionActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // Cleared first so that later loads always see no task in progress.
            mAuthTask = null;
            try {

                // Null means the request completed; userfound then decides what is displayed.
                if (success == null) {
                    if (userfound) {
                        // From here on, menu selections pass this balance to the adapter as its
                        // text.
                        Total = pending;
                        txtpending.setText(pending);
                    } else{
                        common.setToastMessage(getResources().getString(R.string.clsbalnotfnd));
                    }
                } else {
                    // Mode 1 is used for the offline message and mode 0 for any other error text.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(TransactionActivity.this, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(TransactionActivity.this, 0, tag, success);
                    }
                }
            }
            catch (Exception e) {
                common.ShowAndroidLog(TransactionActivity.this,tag,"ClosingBalanceTask :::: onPostExecute() Error:275:"+ e.getMessage());
                CommonClass.writelog(tag, "ClosingBalanceTask ::: onPostExecute() 146 : Error: " + e.getMessage(), TransactionActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference when the task is cancelled, matching what onPostExecute does.
            mAuthTask = null;

        }
    }


}
