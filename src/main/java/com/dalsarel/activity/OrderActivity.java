/*
 * Shows the customer's orders in a list, in one of two modes chosen by the "calltype" intent
 * extra. With "0", placed orders are fetched from MYORDERSPLACE on every resume; any other value
 * works from the MYORDERS response cached in the COMMON_MYORDER session entry. In the cached mode,
 * onResume shows the cache at once and refreshes it with getResultTask. When the cache is empty,
 * onResume loads it through getLocalOrder, which then starts getResultTask as well. A status
 * picked from the popup menu is stored in the COMMON_ORDERSTATUS session entry and filters the
 * cached list; later resumes reapply that filter without fetching until a swipe refresh, back
 * navigation, onCreate or onDestroy clears it. Each task fills its own fetched list in the
 * background and hands it to showOrders on the UI thread, and tapping a row opens a detail screen
 * chosen from fields of that row's JSON.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.OrderAdapter;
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

public class OrderActivity extends AppCompatActivity {

    ListView listView;
    OrderAdapter orderAdapter;
    /**
     * mPostItems is the list given to the adapter, which is edited in place and followed by
     * notifyDataSetChanged. Every clear and add in this class is applied to mPostMainItems too, so
     * the two always hold the same rows.
     */
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    CommonClass common;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar progressBar;
    private boolean resumeHasRun = false;
    ImageView ordermenu;
    String tag = "OrderActivity";
    /**
     * callplace is true only when the "calltype" extra equals "0" ignoring case. It selects the
     * placed-orders task in onResume and onRefresh, and it hides the status menu.
     */
    boolean callplace = false;
    String calltype = "1";
    /**
     * Shared by getResultPlaceTask and getLocalOrder, this field holds the last progress dialog
     * either of them created.
     */
    ProgressDialog dialog;
    TextView txtHeader;
    /**
     * Holds the last popup title; onResume reads the stored session value instead of this field.
     */
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtHeader = (TextView) findViewById(R.id.textView6);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        common = new CommonClass(this);

        // Clearing the stored status here keeps a filter chosen in an earlier instance from being
        // reapplied by the first onResume, which would filter the cache instead of refreshing it.
        common.setSession(ConstValue.COMMON_ORDERSTATUS, "");

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimary,
                R.color.colorAccent);
        CommonClass.AnalyticCall(OrderActivity.this, "MyOrder", "16");

        progressBar.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listViewOrder);
        try {
            // getStringExtra returns null when the extra is absent, so equalsIgnoreCase throws a
            // NullPointerException that the catch below swallows. In that case callplace stays
            // false, and the header text and menu visibility are left as the layout sets them.
            calltype = getIntent().getStringExtra("calltype");
            if (calltype.equalsIgnoreCase("0")) {
                callplace = true;
                txtHeader.setText(R.string.forder_order_place);
                findViewById(R.id.ordermenu).setVisibility(View.GONE);
            } else {
                callplace = false;
                txtHeader.setText(R.string.forder_order);

                findViewById(R.id.ordermenu).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();
        progressBar.setVisibility(View.GONE);
        orderAdapter = new OrderAdapter(OrderActivity.this, mPostItems);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row opens only while a connection is reported; otherwise only the internet
                // toast is shown.
                if (common.is_internet_connected()) {
                    passorderId(position);

                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            }
        });
        /*popup menu*/
        ordermenu = (ImageView) findViewById(R.id.ordermenu);
        ordermenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(OrderActivity.this, ordermenu);

                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The menu item's title is the status string itself. It is compared with
                        // each order's trimmed OrderStatus using exact, case-sensitive equals, so
                        // a title of "Delivered" keeps an order whose OrderStatus is "Delivered "
                        // but not one whose OrderStatus is "delivered".
                        status = (String) item.getTitle();
                        try {

                            String json_responce = common.getSession(ConstValue.COMMON_MYORDER);
                            // With no cached response, the lists and the stored status stay as
                            // they were and only the adapter is notified.
                            if (!json_responce.equalsIgnoreCase("")) {
                                JSONArray postItems = new JSONArray(json_responce);
                                mPostItems.clear();
                                mPostMainItems.clear();
                                // Storing the status makes the next onResume rebuild this filtered
                                // view from the cache instead of requesting the orders again.
                                common.setSession(ConstValue.COMMON_ORDERSTATUS, status);
                                for (int i = 0; i < postItems.length(); i++) {
                                    // getString throws a JSONException for an entry without
                                    // OrderStatus. The catch below logs it, and the lists keep
                                    // only the matches found before that entry.
                                    String serviceStatus = postItems.getJSONObject(i).getString("OrderStatus").toString().trim();

                                    // An empty title matches nothing, so the list ends up empty.
                                    if (!status.equals("")) {
                                        if (serviceStatus.equals(status)) {

                                            mPostItems.add(postItems.getJSONObject(i));
                                            mPostMainItems.add(postItems.getJSONObject(i));

                                        }
                                    }
                                }
                            }
                            orderAdapter.notifyDataSetChanged();
                        } catch (
                                JSONException e)

                        {
                            CommonClass.writelog(tag, "JSONException.ordermenu()" +
                                            " 252 :Exception Error: " + e.getMessage()

                                    , OrderActivity.this);
                        }

                        return true;
                    }
                });

                popup.show();

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (common.is_internet_connected()) {
                    // In place mode the rows are cleared before the request, so the old list
                    // disappears while the fetch runs.
                    if (callplace) {
                        mSwipeRefreshLayout.setRefreshing(true);
                        mPostItems.clear();
                        mPostMainItems.clear();
                        orderAdapter.notifyDataSetChanged();
                        new getResultPlaceTask().execute();
                    } else {
                        // Clearing the stored status first makes the refreshed list unfiltered,
                        // and later resumes refresh again instead of re-filtering the cache.
                        common.setSession(ConstValue.COMMON_ORDERSTATUS, "");

                        mSwipeRefreshLayout.setRefreshing(true);
                        mPostItems.clear();
                        mPostMainItems.clear();
                        orderAdapter.notifyDataSetChanged();
                        new getResultTask().execute();

                    }
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            }
        });
    }

    /**
     * Opens the detail screen for the row at position. A row whose IsSubscriptionOrder is "True"
     * in any case and whose SubscriptionId is non-empty opens SubscriptionDetailActivity with that
     * id as "SubscribeId". Every other row opens DeliveredOrderActivity with the whole row
     * serialized under "select_order"; for example,
     * {"IsSubscriptionOrder":"true","SubscriptionId":""} fails the id check and opens the order
     * detail. Any exception, including a null row reaching jObj.toString(), is logged and no
     * screen opens.
     */
    public void passorderId(int position) {
        try {
            JSONObject jObj = orderAdapter.getItem(position);

            // The has() checks come before each getString, because getString throws for a missing
            // key.
            if (jObj != null && jObj.has("IsSubscriptionOrder") && jObj.getString("IsSubscriptionOrder") != null &&
                    !jObj.getString("IsSubscriptionOrder").isEmpty() && jObj.getString("IsSubscriptionOrder").equalsIgnoreCase("True") && jObj.has("SubscriptionId")
                    && jObj.getString("SubscriptionId") != null &&
                    !jObj.getString("SubscriptionId").isEmpty()) {
                Intent i = new Intent(OrderActivity.this, SubscriptionDetailActivity.class);
                i.putExtra("SubscribeId", jObj.getString("SubscriptionId"));
                startActivity(i);
                common.onClickAnimation(this);
            } else {
                Intent delivered = new Intent(OrderActivity.this, DeliveredOrderActivity.class);
                delivered.putExtra("select_order", jObj.toString());
                startActivity(delivered);
                common.onClickAnimation(this);
            }

        } catch (Exception ex) {
            CommonClass.writelog(tag, "passprderid 123: Error: " + ex.getMessage(), this);
        }
    }
    /**
     * Replaces the contents of both lists with items and redraws the list; an empty items list
     * clears the screen.
     */
    private void showOrders(List<JSONObject> items) {
        mPostItems.clear();
        mPostMainItems.clear();
        mPostItems.addAll(items);
        mPostMainItems.addAll(items);
        orderAdapter.notifyDataSetChanged();
    }
/*************************************async call****************************************/

    /**
     * getResultTask asyncTask call.
     */
    public class getResultTask extends AsyncTask<String, Void, String> {
        /**
         * Set by doInBackground only when the response is non-empty. After an empty response it
         * stays null, and onPostExecute then leaves the current rows in place.
         */
        ArrayList<JSONObject> fetched;
        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultTask.onPreExecute()" +
                                " 137 :Exception Error: " + ex.getMessage()

                        , OrderActivity.this);
            }
        }

        /**
         * Fetches all orders, caches the raw response and parses it for onPostExecute to refill both lists. Returns null on
         * success, otherwise the exception message or COMMON_INTERNETMSG; onPostExecute branches
         * on exactly that split.
         */
        @Override
        protected String doInBackground(final String... args) {
            String responseString = null;
            // CustomerID comes from the COMMON_KEY session entry and versioncode from ConstValue;
            // every request in this class sends these same two parameters.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    2);
            nameValuePairs.add(new BasicNameValuePair("CustomerID", common
                    .getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("versioncode",
                    ConstValue.COMMON_AppVERSIONCODE));
            String json_responce = "";
            JSONParser jsonParser = new JSONParser();
            // The connection is checked in the background; when offline, no request is made and
            // COMMON_INTERNETMSG is returned.
            if (common.is_internet_connected()) {
                try {
                    json_responce = jsonParser.makeHttpRequest(ConstValue.MYORDERS, "GET", nameValuePairs);
                    // The raw response is stored before it is parsed, so an empty or unparsable
                    // body also replaces the cache. An empty one sends the next onResume to
                    // getLocalOrder. An unparsable one makes the next onResume's parse fail, which
                    // starts a new fetch.
                    common.setSession(ConstValue.COMMON_MYORDER, json_responce);
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONArray postItems = new JSONArray(json_responce);
                        fetched = new ArrayList<JSONObject>();
                        // getJSONObject throws a JSONException when an element is not an object,
                        // which ends the loop through the catch below.
                        for (int i = 0; i < postItems.length(); i++) {
                            postItems.getJSONObject(i);
                            fetched.add(postItems.getJSONObject(i));
                        }
                    }

                } catch (JSONException e) {
                    // A non-null return skips the list update in onPostExecute, so a partly filled
                    // fetched list is never shown.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getResultTask.doInBackground()" +
                                    " 166 :JSONException Error: " + e.getMessage()

                            , OrderActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getResultTask.doInBackground()" +
                                    " 171 :IOException Error: " + e.getMessage()

                            , OrderActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // Null means success. If fetched is null after an empty response, the old rows
                // stay; if those rows are empty too, or the parsed array had no elements, the
                // NoOrder toast appears.
                if (success == null) {
                    if (fetched != null) {
                        showOrders(fetched);
                    }
                    if (mPostItems != null && mPostItems.size() != 0) {
                        orderAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        common.setToastMessage(getResources()
                                .getString(R.string.NoOrder));
                    }
                } else {
                    // The second argument to AppCrashScreen is 1 when doInBackground found no
                    // connection and 0 when it returned an exception message.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(OrderActivity.this, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(OrderActivity.this, 0, tag, success);
                    }
                }
                // These run on every path, including the NoOrder and error paths, so the progress
                // bar and swipe indicator are always reset.
                progressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);


            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getResultTask.onPostExecute()" +
                                " 203 :Exception Error: " + ex.getMessage()

                        , OrderActivity.this);
            }
        }

    }

    /*  Place Order */
    public class getResultPlaceTask extends AsyncTask<String, Void, String> {
        /**
         * Plays the same role as in getResultTask. This task never writes the COMMON_MYORDER
         * cache, so the popup filter and cached-mode resumes never see this response.
         */
        ArrayList<JSONObject> fetched;
        @Override
        protected void onPreExecute() {
            try {
                // A dialog is created only when the swipe indicator is not showing. In a
                // swipe-started run, the dialog field still refers to the one made by an earlier
                // run, and only that one is checked and dismissed later.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    dialog = new ProgressDialog(OrderActivity.this, R.style.MyTheme);
                    dialog.setCancelable(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.show();
                }
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultPlaceTask.onPreExecute()" +
                                " 137 :Exception Error: " + ex.getMessage()

                        , OrderActivity.this);
            }
        }

        @Override
        protected String doInBackground(final String... args) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    2);
            nameValuePairs.add(new BasicNameValuePair("CustomerID", common
                    .getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("versioncode",
                    ConstValue.COMMON_AppVERSIONCODE));
            String json_responce = "";
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    // Unlike in getResultTask, the response is parsed but not stored in the
                    // session.
                    json_responce = jsonParser.makeHttpRequest(ConstValue.MYORDERSPLACE, "GET", nameValuePairs);
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONArray postItems = new JSONArray(json_responce);
                        fetched = new ArrayList<JSONObject>();
                        for (int i = 0; i < postItems.length(); i++) {
                            postItems.getJSONObject(i);
                            fetched.add(postItems.getJSONObject(i));
                        }
                    }

                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getResultPlaceTask.doInBackground()" +
                                    " 166 :JSONException Error: " + e.getMessage()

                            , OrderActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getResultPlaceTask.doInBackground()" +
                                    " 171 :IOException Error: " + e.getMessage()

                            , OrderActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    if (fetched != null) {
                        showOrders(fetched);
                    }
                    if (mPostItems != null && mPostItems.size() != 0) {
                        orderAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Because of the isShowing check, the second dismiss below has no effect
                        // after this one.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        common.setToastMessage(getResources()
                                .getString(R.string.NoOrder));
                    }
                } else {
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(OrderActivity.this, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(OrderActivity.this, 0, tag, success);
                    }
                }
                // The swipe indicator and dialog are reset on every path.
                mSwipeRefreshLayout.setRefreshing(false);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultPlaceTask.onPostExecute()" +
                                " 203 :Exception Error: " + ex.getMessage()

                        , OrderActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    @Override
    public void onResume() {
        // onCreate makes the same analytics call, so the first display makes it twice.
        CommonClass.AnalyticCall(OrderActivity.this, "MyOrder", "16");
        super.onResume();
        try {
            // Place mode clears and reloads the list on every resume, so returning from a detail
            // screen fetches the orders again.
            if (callplace) {
                mPostItems.clear();
                mPostMainItems.clear();
                orderAdapter.notifyDataSetChanged();
                new getResultPlaceTask().execute();
            } else {


                String json_responce = common.getSession(ConstValue.COMMON_MYORDER);
                if (!json_responce.equalsIgnoreCase("")) {
                    // This local status shadows the field. The session value is used so that a
                    // filter set before opening a detail screen is applied again on return.
                    String status = common.getSession(ConstValue.COMMON_ORDERSTATUS);
                    // With no filter, the cached rows appear at once; getResultTask then replaces
                    // both them and the cache when its request finishes.
                    if (status.equals("")) {
                        JSONArray postItems = new JSONArray(json_responce);
                        mPostItems.clear();
                        mPostMainItems.clear();
                        for (int i = 0; i < postItems.length(); i++) {
                            postItems.getJSONObject(i);
                            mPostItems.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }
                        orderAdapter.notifyDataSetChanged();

                        new getResultTask().execute();
                    } else {


                        // With a filter set, the cache is filtered the same way the popup does it
                        // and no request is made. A JSONException is logged here and does not
                        // reach the outer catch, so no fetch starts.
                        try {

                            if (!json_responce.equalsIgnoreCase("")) {
                                JSONArray postItems = new JSONArray(json_responce);
                                mPostItems.clear();
                                mPostMainItems.clear();
                                for (int i = 0; i < postItems.length(); i++) {
                                    String serviceStatus = postItems.getJSONObject(i).getString("OrderStatus").toString().trim();

                                    if (!status.equals("")) {
                                        if (serviceStatus.equals(status)) {

                                            mPostItems.add(postItems.getJSONObject(i));
                                            mPostMainItems.add(postItems.getJSONObject(i));

                                        }
                                    }
                                }
                            }
                            orderAdapter.notifyDataSetChanged();
                        } catch (
                                JSONException e)

                        {
                            CommonClass.writelog(tag, "JSONException.ordermenu()" +
                                            " 252 :Exception Error: " + e.getMessage()

                                    , OrderActivity.this);
                        }
                    }
                } else {
                    // When the cache is empty, the stored filter is cleared so the loaded list is
                    // unfiltered, and getLocalOrder loads the orders while the progress bar shows.
                    common.setSession(ConstValue.COMMON_ORDERSTATUS, "");

                    progressBar.setVisibility(View.VISIBLE);
                    mPostItems.clear();
                    mPostMainItems.clear();
                    orderAdapter.notifyDataSetChanged();
                    new getLocalOrder().execute();
                }
            }
        } catch (Exception ex) {
            // Any exception from the cached-mode branches, such as the cache failing to parse with
            // no filter set, starts a full fetch. In place mode it is only printed.
            ex.printStackTrace();
            if (!callplace) {
                new getResultTask().execute();
            }
        }
        Log.e("Order_fragment", "Call onResume Method..");

    }

    public class getLocalOrder extends AsyncTask<String, Void, String> {
        /**
         * Has the same meaning as in getResultTask: it stays null when neither the cache nor the
         * response held any data.
         */
        ArrayList<JSONObject> fetched;
        @Override
        protected void onPreExecute() {
            try {
                // A new dialog that cannot be cancelled is created on every run and replaces the
                // shared dialog field.
                dialog = new ProgressDialog(OrderActivity.this, R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultTask.onPreExecute()" +
                                " 137 :Exception Error: " + ex.getMessage()

                        , OrderActivity.this);
            }
        }

        @Override
        protected String doInBackground(final String... args) {
            String responseString = null;
            String json_responce;
            // Even the cache read is skipped when offline, so this task returns COMMON_INTERNETMSG
            // whether or not a cache exists.
            if (common.is_internet_connected()) {
                try {

                    // The cache is read again in the background. If it was filled after onResume
                    // found it empty, the stored rows are used and no request is made.
                    json_responce = common.getSession(ConstValue.COMMON_MYORDER);
                    if (!json_responce.equalsIgnoreCase("")) {

                        JSONArray postItems = new JSONArray(json_responce);

                        fetched = new ArrayList<JSONObject>();
                        for (int i = 0; i < postItems.length(); i++) {

                            postItems.getJSONObject(i);
                            fetched.add(postItems.getJSONObject(i));
                        }
                    } else {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                                2);
                        nameValuePairs.add(new BasicNameValuePair("CustomerID", common
                                .getSession(ConstValue.COMMON_KEY)));
                        nameValuePairs.add(new BasicNameValuePair("versioncode",
                                ConstValue.COMMON_AppVERSIONCODE));
                        JSONParser jsonParser = new JSONParser();
                        try {
                            json_responce = jsonParser.makeHttpRequest(ConstValue.MYORDERS, "GET", nameValuePairs);
                            // The response is stored before it is parsed; the catch below resets
                            // the cache to empty if parsing fails.
                            common.setSession(ConstValue.COMMON_MYORDER, json_responce);
                            if (!json_responce.equalsIgnoreCase("")) {
                                JSONArray postItems = new JSONArray(json_responce);
                                fetched = new ArrayList<JSONObject>();
                                for (int i = 0; i < postItems.length(); i++) {
                                    postItems.getJSONObject(i);
                                    fetched.add(postItems.getJSONObject(i));
                                }
                            }
                        } catch (JSONException e) {
                            // an unparsable server response is reported and not kept
                            common.setSession(ConstValue.COMMON_MYORDER, "");
                            responseString = e.getMessage();
                        }

                    }

                } catch (JSONException e) {
                    // Only the cache parse can reach this handler. A bad network response is
                    // handled by the inner catch.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getResultTask.doInBackground()" +
                                    " 166 :JSONException Error: " + e.getMessage()

                            , OrderActivity.this);
                } catch (Exception e) {
                    // An IOException from the request, or any other exception, ends here and is
                    // logged with the same text getResultTask uses for an IOException.
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getResultTask.doInBackground()" +
                                    " 171 :IOException Error: " + e.getMessage()

                            , OrderActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    if (fetched != null) {
                        showOrders(fetched);
                    }
                    if (mPostItems != null && mPostItems.size() != 0) {
                        orderAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // After rows are shown, getResultTask also runs, so MYORDERS is requested
                        // again and both lists and the cache are replaced when it finishes, even
                        // when the rows just came from the cache.
                        new getResultTask().execute();

                    } else {

                        // With no rows, the NoOrder toast appears and no follow-up fetch starts.
                        common.setToastMessage(getResources()
                                .getString(R.string.NoOrder));
                        progressBar.setVisibility(View.GONE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // The same 1 or 0 argument rule as in getResultTask applies here.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(OrderActivity.this, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(OrderActivity.this, 0, tag, success);
                    }
                }
                // The swipe indicator and dialog are reset on every path; the progress bar is
                // hidden only on the success paths and in the catch.
                mSwipeRefreshLayout.setRefreshing(false);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultTask.onPostExecute()" +
                                " 203 :Exception Error: " + ex.getMessage()

                        , OrderActivity.this);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the stored filter when this screen is destroyed, so it does not carry over to the
        // next instance.
        common.setSession(ConstValue.COMMON_ORDERSTATUS, "");
    }

    /*************************************Menu set****************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu)

    {

        // Inflates the shared home menu and hides five of its items. findItem returns null for an
        // id the menu lacks, so each of these ids must exist in R.menu.home.
        getMenuInflater().inflate(R.menu.home, menu);

        MenuItem cart = menu.findItem(R.id.nav_cart);

        cart.setVisible(false);

        MenuItem inr = menu.findItem(R.id.nav_nfti);
        inr.setVisible(false);

        MenuItem inrs = menu.findItem(R.id.nav_share);
        inrs.setVisible(false);

        MenuItem ibell = menu.findItem(R.id.nav_bell);
        ibell.setVisible(false);

        MenuItem isearch = menu.findItem(R.id.nav_search);
        isearch.setVisible(false);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // super.onBackPressed calls the inherited version, so this class's onBackPressed
                // does not run. That is why the filter reset and back animation are repeated here.
                super.onBackPressed();
                common.setSession(ConstValue.COMMON_ORDERSTATUS, "");
                common.onBackClickAnimation(this);

            }
        } catch (Exception ex) {
            Log.e("OrderActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The stored filter is cleared after the screen finishes so the next visit starts
        // unfiltered, and the back animation plays after that.
        common.setSession(ConstValue.COMMON_ORDERSTATUS, "");
        common.onBackClickAnimation(this);

    }
}
