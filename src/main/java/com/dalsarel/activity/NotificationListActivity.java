/*
 * Shows the customer's notifications in a paged list fetched from the server as JSON, and tells
 * the server they have been read. onCreate sets up the views, then starts one getNotificationList
 * task for the first page and one getReadNotification task. Each list task sends mLastRecordId as
 * its paging cursor, collects the returned items in the background, and appends them to mPostItems
 * (the list the adapter shows) in onPostExecute. The scroll listener starts the next page only
 * when the server's IsNextScroll says "true", no load is running and the list is near its end.
 * Pull-to-refresh clears the list, resets the cursor and raises mRequestGeneration so older tasks
 * drop their results.
 */
package com.dalsarel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.NotificationListAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends BaseActivity {

    //----------------------------------------------- Variables ---------------------------------
    private String tag = "NotificationListActivity";
    /**
     * Helper used for the connectivity check before each request, for the session value sent as
     * CustomerId, and for toasts and logging.
     */
    private CommonClass common;
    private RecyclerView mNotificationRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public int mTotalDy = 0;
    private LinearLayoutManager mGridLayoutManager;
    /**
     * The same list object is handed to the adapter in init(), so the list view changes by
     * clearing or appending here and then calling notifyDataSetChanged; only UI-thread code in
     * this class modifies it.
     */
    private ArrayList<JSONObject> mPostItems = new ArrayList<>();
    /**
     * Paging cursor sent as lastRecordId: "0" asks for the first page, otherwise it holds the
     * NotificationId of the last loaded item, set by the scroll listener just before a next-page
     * request.
     */
    private String mLastRecordId = "0";
    private ProgressBar mProgressbar;
    private NotificationListAdapter mNotificationAdapter;
    private TextView mErrorMessage;
    /**
     * True from a list request's onPreExecute until a current-generation request finishes, so
     * onScrolled cannot start a second page request while one is running.
     */
    private boolean mIsLoading = false;
    /**
     * Raised on each pull-to-refresh, so results of requests started earlier are discarded.
     */
    private int mRequestGeneration = 0;
    private int mTotalCount = 0;
    /**
     * Server's IsNextScroll value kept as a string; paging continues only while it equals "true"
     * ignoring case. It starts as "false", so no next page is requested before a response sets it.
     */
    private String mIsScrollContinue = "false";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        // init() must run first, because initListner() uses the recycler view and layout manager
        // that init() creates.
        init();
        initListner();
        // The first page uses the starting cursor "0"; the read-status request runs alongside it
        // and does not touch the list.
        new getNotificationList().execute();

        new getReadNotification().execute();
    }

    //-----------------------------------------Initialization----------------------------------------
    private void init() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                setTitle("Notification List");
            }
            common = new CommonClass(this);
            CommonClass.AnalyticCall(getApplicationContext(), tag, "38");
            mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
            mErrorMessage = (TextView) findViewById(R.id.errortxtdetail);

            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            mNotificationRecyclerView = (RecyclerView) findViewById(R.id.offerlist);

            mGridLayoutManager = new LinearLayoutManager(this);
            mNotificationRecyclerView.setLayoutManager(mGridLayoutManager);

            // The adapter receives mPostItems itself, not a copy, which is why later changes to
            // that list only need a notifyDataSetChanged call.
            mNotificationAdapter = new NotificationListAdapter(this, mPostItems);
            mNotificationRecyclerView.setAdapter(mNotificationAdapter);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    if (common.is_internet_connected()) {
                        mPostItems.clear();
                        mLastRecordId = "0";
                        // Raising the generation makes any page request still in flight discard
                        // its result in onPostExecute, so a stale page cannot be appended to the
                        // freshly cleared list.
                        mRequestGeneration++;
                        mNotificationAdapter.notifyDataSetChanged();
                        // The swipe spinner is hidden at once; the progress bar shown by the new
                        // task's onPreExecute signals the load instead.
                        mSwipeRefreshLayout.setRefreshing(false);
                        new getNotificationList().execute();
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }

                }
            });

        } catch (Exception ex) {
            CommonClass.printStackTrace(ex);
        }
    }

    //---------------------------------------Event Listener------------------------------------------

    private void initListner() {
        mNotificationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // The check uses <= 0 because the layout manager reports -1 when no item is fully
            // visible, as with an empty list, which keeps refresh enabled then.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pull-to-refresh only when the list is scrolled to the top
                if (mGridLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int visibleItemCount = mGridLayoutManager.getChildCount();
                    int totalItemCount = mGridLayoutManager.getItemCount();
                    int pastVisiblesItems = mGridLayoutManager.findFirstVisibleItemPosition();
                    if (common.is_internet_connected()) {
                        if (mIsScrollContinue != null &&
                                !mIsScrollContinue.isEmpty() &&
                                mIsScrollContinue.equalsIgnoreCase("True") &&
                                !mIsLoading) {

                            // Load the next page when near the end of the list
                            if ((totalItemCount - visibleItemCount) <= (pastVisiblesItems + 2)) {

                                // Example: with 20 items loaded, 6 on screen and the first visible
                                // at position 12, 20 - 6 = 14 <= 12 + 2 = 14, so the next page is
                                // requested from the NotificationId of the last loaded item.
                                mLastRecordId = mPostItems.get(mPostItems.size() - 1).getString("NotificationId");
                                new getNotificationList().execute();
                                mIsLoading = true;

                            }
                        }
                    } else {
                        // This toast is raised on every scroll callback while offline, not once
                        // per gesture.
                        CommonClass.showToast(NotificationListActivity.this, getResources().getString(R.string.msg_connection));
                    }
                } catch (Exception ex) {
                    CommonClass.printStackTrace(ex);
                }
            }
        });

    }

    //-----------------------------------------Actionbar Code--------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            int id = item.getItemId();
            // The up button goes through onBackPressed so it closes the screen with the same back
            // animation.
            if (id == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception ex) {

            Log.e(tag, "onOptionsItemSelected() Error:146:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        onBackClickAnimation();
    }


    /*******************************************************************************************************************
     * Class Name   :getNotificationList
     * For          :Set Notification List
     *****************************************************************************************************************/


    public class getNotificationList extends AsyncTask<String, Void, String> {
        /**
         * Server Message shown in place of the list when a response yields no items and nothing
         * has been loaded yet.
         */
        String norecordmsg = "";
        /**
         * This request's page, filled off the UI thread so the shared mPostItems is touched only
         * in onPostExecute.
         */
        ArrayList<JSONObject> mNewItems = new ArrayList<>();
        /**
         * Captured when the task is constructed on the UI thread, then compared with the current
         * generation in onPostExecute.
         */
        int mGeneration = mRequestGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
            mIsLoading = true;
        }

        @Override
        protected String doInBackground(String... params) {
            // Null means the response was handled without an exception; any non-null value, either
            // an exception message or the no-connection text, makes onPostExecute leave the list
            // unchanged.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("lastRecordId", mLastRecordId));
            nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_NOTIFICATION_LIST_DATA, "GET", nameValuePairs);
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONObject jObj = new JSONObject(json_responce);
                        // Success is a response field equal to "1" ignoring case; the items come
                        // from NotificationList, parsed from its string form, and an empty or
                        // absent array takes the server's Message instead.
                        if (jObj != null && jObj.has("response") && !jObj.getString("response").isEmpty() && jObj.getString("response").equalsIgnoreCase("1")) {
                            if (jObj.has("IsNextScroll") && !jObj.getString("IsNextScroll").isEmpty()) {
                                mIsScrollContinue = jObj.getString("IsNextScroll");
                            }

                            if (jObj.has("NotificationList")) {
                                JSONArray postItems = new JSONArray(jObj.getString("NotificationList"));
                                if (postItems != null && postItems.length() > 0) {
                                    norecordmsg = "";
                                    for (int i = 0; i < postItems.length(); i++) {
                                        // Items are collected here and appended to the list in
                                        // onPostExecute, where the adapter is notified.
                                        mNewItems.add(postItems.getJSONObject(i));
                                    }
                                } else {
                                    // If Message is absent, getString throws, the JSONException
                                    // branch sets a non-null result, and onPostExecute leaves the
                                    // views as they are.
                                    norecordmsg = jObj.getString("Message");
                                }
                            } else {
                                norecordmsg = jObj.getString("Message");
                            }


                        } else {

                            // On an unsuccessful response only the message and IsNextScroll are
                            // taken, so no items are added and the message is shown only if the
                            // list is still empty.
                            if (jObj != null && jObj.has("Message") && !jObj.getString("Message").isEmpty()) {
                                norecordmsg = jObj.getString("Message");
                            }
                            if (jObj.has("IsNextScroll") && !jObj.getString("IsNextScroll").isEmpty()) {
                                mIsScrollContinue = jObj.getString("IsNextScroll");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The exception message becomes the task result, which blocks the list update
                    // in onPostExecute; the progress bar is still hidden there.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getPreviousoffer.doInBackground() " + 246 + " :JSONException Error: " + e.getMessage(), NotificationListActivity.this);
                } catch (Exception e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getPreviousoffer.doInBackground() " + 251 + " :IOException Error: " + e.getMessage(), NotificationListActivity.this);
                }
            } else {
                // When the connection drops before the background step runs, no request is made
                // and the non-null result leaves the list as it was.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {

                // A request started before the latest refresh is discarded; the newer one
                // updates the views.
                if (mGeneration != mRequestGeneration) {
                    return;
                }
                // Only a current request hides the progress bar; a discarded older one leaves the
                // bar that the newer request showed.
                mProgressbar.setVisibility(View.GONE);
                // Cleared on every outcome of a current request, so a later scroll can retry after a failure.
                mIsLoading = false;
                // A failed request appends nothing and changes no views apart from the progress
                // bar and the loading flag.
                if (success == null) {
                    mPostItems.addAll(mNewItems);

                    // Example: a refresh that returns no items leaves the list empty, so the list
                    // is hidden and Message is shown as HTML; a later empty page with items
                    // already loaded keeps the list visible.
                    if (mPostItems == null || mPostItems.size() == 0) {
                        mNotificationRecyclerView.setVisibility(View.GONE);
                        mErrorMessage.setVisibility(View.VISIBLE);
                        mErrorMessage.setText(Html.fromHtml(norecordmsg));

                    } else {
                        mNotificationAdapter.notifyDataSetChanged();
                        mNotificationRecyclerView.setVisibility(View.VISIBLE);
                        mErrorMessage.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                // Any failure while updating views is only logged; the loading flag has already
                // been cleared above.
                CommonClass.writelog(tag, "getNotificationList.onPostExecute() " + 208 + " :Exception Error: " + ex.getMessage(), NotificationListActivity.this);
            }
        }
    }

    /*******************************************************************************************************************
     * Class Name   :getReadNotification
     * For          :Update notification status
     *****************************************************************************************************************/


    public class getReadNotification extends AsyncTask<String, Void, String> {
        String norecordmsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The returned value is not read, because onPostExecute does nothing, so failures of
            // this request reach only the log.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    // Calls the read-status endpoint with the customer id and version code; the
                    // stored count is reset only on a response of "1" and otherwise left as it
                    // was.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_NOTIFICATION_READ_DATA, "GET", nameValuePairs);
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONObject jObj = new JSONObject(json_responce);
                        if (jObj != null && jObj.has("response") && !jObj.getString("response").isEmpty() && jObj.getString("response").equalsIgnoreCase("1")) {
                            // Reset the stored unread notification count
                            ConstValue.setNotificationCount(NotificationListActivity.this, "");

                        }
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getReadNotification.doInBackground() " + 324 + " :JSONException Error: " + e.getMessage(), NotificationListActivity.this);
                } catch (Exception e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getReadNotification.doInBackground() " + 329 + " :IOException Error: " + e.getMessage(), NotificationListActivity.this);
                }
            } else {
                // Offline at this point means no request is sent and the stored count keeps its
                // value.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
        }
    }

}
