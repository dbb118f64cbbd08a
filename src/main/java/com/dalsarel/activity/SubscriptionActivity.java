/*
 * Lists the signed-in customer's subscriptions, lets the user filter them by status from the
 * action-bar menu, and collects feedback. Each onResume runs GetSubscribeProductList, which
 * fetches the list in the background, caches the raw JSON in the session, fills mPostItems and
 * builds menustring. Its onPostExecute then rebuilds mymenu from that string and attaches a new
 * SubscriptionAdapter, or shows the empty or feedback view. Picking a status item calls GetMenu,
 * which refilters the cached JSON into the same lists without a network call. The feedback button
 * opens a dialog whose send icon runs FeedbackTask, which returns to the home screen on success.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SubscriptionAdapter;
import com.dalsarel.home_activity_new;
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

public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag used with CommonClass.writelog and Log.e throughout this activity.
     */
    String tag = "SubscriptionActivity";
    RecyclerView mRecyclerview;
    SubscriptionAdapter mAdapterSub;
    RelativeLayout mEmptySubLL;
    CardView mFeedbackCard;
    TextView mTxtEmpty;
    FloatingActionButton mFabSub;
    Button mBtnFeedback;
    ImageView send;
    ProgressBar mProgressbar;
    AlertDialog alert;
    /**
     * Last parsed list response, shared between the fetch task's two halves: onPostExecute reads
     * its response and message fields again when no subscriptions were found.
     */
    JSONObject obj;
    /**
     * Rows handed to the adapter; GetMenu empties and refills this list in place when filtering.
     */
    ArrayList<JSONObject> mPostItems = new ArrayList<>();
    /**
     * Filled with the same objects as mPostItems on every fetch and every filter.
     */
    ArrayList<JSONObject> mPostMainItems = new ArrayList<>();
    CommonClass common;
    /**
     * Menu from onCreateOptionsMenu, kept so onPostExecute can clear it and add the status entries
     * once the fetch finishes.
     */
    Menu mymenu;
    int type = 0;
    /**
     * Status entries as Title#Id pairs joined by '@', always starting with All#0, for example
     * All#0@Active#1@Paused#2@; built in doInBackground and parsed into menu items.
     */
    String menustring = "";

    /**
     * Setup failures, such as a missing action bar, are logged instead of crashing; the list
     * itself is loaded from onResume, not here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.mysubscription);

            init();
            initListner();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:24:" + ex.getMessage(), SubscriptionActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so the list is reloaded after returning from
        // SubscriptionProductActivity or any other screen.
        new GetSubscribeProductList().execute();
    }

    private void init() {
        common = new CommonClass(SubscriptionActivity.this);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mEmptySubLL = (RelativeLayout) findViewById(R.id.EmptysubLL);
        mFeedbackCard = (CardView) findViewById(R.id.gofeedbackcard);
        mTxtEmpty = (TextView) findViewById(R.id.textsub);
        mBtnFeedback = (Button) findViewById(R.id.feedbackbtn);
        mFabSub = (FloatingActionButton) findViewById(R.id.fabsub);
        mRecyclerview = (RecyclerView) findViewById(R.id.subrecycler);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(SubscriptionActivity.this));
    }

    private void initListner() {
        mFabSub.setOnClickListener(this);
        mBtnFeedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.fabsub:
                    Intent i = new Intent(SubscriptionActivity.this, SubscriptionProductActivity.class);
                    startActivity(i);
                    common.onClickAnimation(SubscriptionActivity.this);
                    break;
                case R.id.feedbackbtn:
                    sentfeedback();
                    break;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick() Error 89 : " + ex.getMessage(), SubscriptionActivity.this);
        }
    }

    /**
     * Filters the subscriptions cached by GetSubscribeProductList by StatusId, without a network
     * call. type 0 keeps every row; otherwise only rows whose StatusId string equals type in
     * decimal are kept, e.g. type 2 keeps rows with StatusId "2". The lists are emptied and
     * refilled in place, so mPostItems stays the same list object given to the adapter in
     * onPostExecute. With no cached JSON the lists are left unchanged.
     */
    private void GetMenu(int type) {
        try {
            try {
                String json_responce = common.getSession(ConstValue.COMMON_MYSUBSCRIPTION);
                if (!json_responce.equalsIgnoreCase("")) {
                    JSONObject obj = new JSONObject(json_responce);
                    JSONArray postItems = new JSONArray(obj.getString("SubscriList"));
                    mPostItems.clear();
                    mPostMainItems.clear();

                    for (int i = 0; i < postItems.length(); i++) {
                        JSONObject jobjs = postItems.getJSONObject(i);
                        if (type != 0) {
                            if (jobjs.getString("StatusId").equalsIgnoreCase(String.valueOf(type))) {
                                mPostItems.add(postItems.getJSONObject(i));
                                mPostMainItems.add(postItems.getJSONObject(i));
                            }
                        } else {
                            mPostItems.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }
                    }
                }
                mAdapterSub.notifyDataSetChanged();
            } catch (JSONException e) {
                CommonClass.writelog(tag, "JSONException.ordermenu() 252 :Exception Error: " + e.getMessage(), SubscriptionActivity.this);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "GetMenu:131:" + ex.getMessage(), SubscriptionActivity.this);
        }
    }

    /**
     * Opens the dialog only when online; otherwise only the connectivity toast appears. The send
     * icon is kept in the send field so FeedbackTask can re-enable it, and the dialog in alert so
     * a successful send can dismiss it.
     */
    private void sentfeedback() {
        try {
            if (common.is_internet_connected()) {

                try {

                    // inflate the feedback dialog view
                    LayoutInflater li = LayoutInflater.from(SubscriptionActivity.this);
                    View promptsView = li.inflate(R.layout.row_insertfeedback, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SubscriptionActivity.this, R.style.AlertDialogCustom);
                    alertDialogBuilder.setView(promptsView);
                    final EditText editText = (EditText) promptsView.findViewById(R.id.edittext);

                    send = (ImageView) promptsView.findViewById(R.id.send);

                    send.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // Connectivity is checked again at send time because the
                                // connection can drop while the dialog is open.
                                if (common.is_internet_connected()) {
                                    String feedbacktext = editText.getText().toString().trim();

                                    if (!editText.getText().toString().trim().equals(null) && !editText.getText().toString().trim().equals("")) {
                                        // Disabled until FeedbackTask finishes, so repeated taps
                                        // do not post the same text twice.
                                        send.setClickable(false);
                                        new FeedbackTask().execute(feedbacktext);
                                    } else {
                                        // Blank or whitespace-only text sends nothing.
                                        common.setToastMessage(getResources().getString(R.string.enterfeedback));
                                    }
                                }else {
                                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                                }
                            } catch (Exception ex) {
                                CommonClass.writelog(tag, "feedback.onClick() 111 : Save Feedback: Exception: " + ex.getMessage(), SubscriptionActivity.this);
                            }
                        }
                    });
                    // create alert dialog
                    alert = alertDialogBuilder.create();
                    // show it
                    alert.show();
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "feedback.onClick() 118 :Button Text:: Error: " + ex.getMessage(), SubscriptionActivity.this);
                }

            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }

        } catch (Exception ex) {
            CommonClass.writelog(tag, "sentfeedback() Error 108 : " + ex.getMessage(), SubscriptionActivity.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //add menu from resource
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

        try {
            // On first creation menustring is still empty: the split yields one empty entry with
            // no '#', menudata[1] throws, and the catch leaves only the inflated items.
            // onPostExecute adds the statuses later.
            String BarMenu[] = menustring.split("@");
            for (int j = 0; j < BarMenu.length; j++) {
                String subcat = BarMenu[j];
                String menudata[] = subcat.split("#");
                // The item is titled with the id first, then renamed to the status name; e.g.
                // Paused#2 becomes an item with id 2, order 2, titled Paused.
                MenuItem mnu1 = menu.add(0, Integer.parseInt(menudata[1]), Integer.parseInt(menudata[1]), menudata[1]);
                mnu1.setTitle(menudata[0]);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "createmenu:418:" + ex.getMessage(), SubscriptionActivity.this);
        }
        mymenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(SubscriptionActivity.this);
            } else {
                int statusid = item.getItemId();
                GetMenu(statusid);
            }
        } catch (Exception ex) {
            Log.e(tag, "onOptionsItemSelected() Error:436:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the back transition after the normal back handling.
     */
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(SubscriptionActivity.this);
    }

    /**
     * Loads the customer's subscriptions. doInBackground returns null on the normal paths and sets
     * userfound; a non-null result is either the connectivity message or exception text, which
     * onPostExecute treats as an error.
     */
    class GetSubscribeProductList extends AsyncTask<String, Void, String> {
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... Url) {
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    // State from a previous fetch is reset, so a repeated onResume does not append
                    // duplicate status entries or rows.
                    menustring = "";
                    mPostItems = new ArrayList<>();
                    mPostMainItems = new ArrayList<>();

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // The request carries the session customer key and the app version code.
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETMYSUBSCRIPTION, "GET", nameValuePairs);
                    obj = new JSONObject(json);
                    // Response 2 with others true means no subscriptions and response 1 means a
                    // list. Any other response is also treated as not found, and onPostExecute
                    // shows its message.
                    if (obj.getString("response").equalsIgnoreCase("2") && obj.getString("others").equalsIgnoreCase("true")) {
                        userfound = false;
                    } else if (obj.getString("response").equalsIgnoreCase("1")) {
                        // The raw JSON is cached so GetMenu can filter later without refetching.
                        common.setSession(ConstValue.COMMON_MYSUBSCRIPTION, json);
                        JSONArray postItems = new JSONArray(obj.getString("SubscriList"));
                        try {
                            for (int i = 0; i < postItems.length(); i++) {
                                JSONObject jobjs = postItems.getJSONObject(i);
                                // Status label and id joined as Title#Id form one menu entry.
                                String stats = jobjs.getString("Status") + "#" + jobjs.getString("StatusId");

                                // The first row seeds the string with the All#0 entry.
                                if (menustring.equals("")) {
                                    menustring = "All#0@" + stats + "@";
                                } else if (!menustring.contains(stats)) {
                                    if (postItems.length() != i + 1) {
                                        menustring = menustring + stats + "@";
                                    } else {
                                        menustring = menustring + stats;
                                    }
                                }
                                mPostItems.add(postItems.getJSONObject(i));
                                mPostMainItems.add(postItems.getJSONObject(i));
                            }
                        } catch (Exception ex) {
                            // A parse failure mid-loop still sets userfound true below, but the
                            // non-null result sends onPostExecute to its error branch.
                            responseString = ex.getMessage();
                            CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + ex.getMessage(), SubscriptionActivity.this);
                        }
                        userfound = true;
                    } else {
                        userfound = false;
                    }

                } else {
                    // Offline: no request is made, and onPostExecute shows the connectivity
                    // screen.
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), SubscriptionActivity.this);
            } catch (Exception e) {
                responseString = e.toString();
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 156 : Error: " + e.getMessage(), SubscriptionActivity.this);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (result == null) {
                    if (userfound) {
                        try {
                            // Only a non-empty list rebuilds the menu. An empty list shows the
                            // empty view.
                            if (mPostItems != null && mPostItems.size() != 0) {

                                try {
                                    // All items, including the hidden home entries, are removed
                                    // before the status items are added again from menustring.
                                    mymenu.clear();
                                    String BarMenu[] = menustring.split("@");
                                    for (int j = 0; j < BarMenu.length; j++) {
                                        String subcat = BarMenu[j];
                                        String menudata[] = subcat.split("#");
                                        MenuItem mnu1 = mymenu.add(0, Integer.parseInt(menudata[1]), Integer.parseInt(menudata[1]), menudata[1]);
                                        mnu1.setTitle(menudata[0]);
                                    }
                                } catch (Exception ex) {
                                    CommonClass.writelog(tag, "createmenu:418:" + ex.getMessage(), SubscriptionActivity.this);
                                }
                                // A new adapter is built on mPostItems after each fetch; GetMenu
                                // later refills this same list.
                                mAdapterSub = new SubscriptionAdapter(SubscriptionActivity.this, mPostItems);
                                mRecyclerview.setAdapter(mAdapterSub);
                                mEmptySubLL.setVisibility(View.GONE);
                                mFeedbackCard.setVisibility(View.GONE);
                                mFabSub.setVisibility(View.VISIBLE);
                                mProgressbar.setVisibility(View.GONE);

                            } else {
                                // Empty list: an adapter with no rows is still attached and the
                                // empty view is shown, while the menu keeps its previous items.
                                mAdapterSub = new SubscriptionAdapter(SubscriptionActivity.this, mPostItems);
                                mRecyclerview.setAdapter(mAdapterSub);
                                mEmptySubLL.setVisibility(View.VISIBLE);
                                mProgressbar.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            mProgressbar.setVisibility(View.GONE);
                            CommonClass.writelog(tag, "onPostExecute() Exception 172 : Error: " + ex.getMessage(), SubscriptionActivity.this);
                        }
                    } else {

                        // Not found: response 2 swaps the floating button for the feedback card,
                        // and any other response keeps the button and hides the card. Either way
                        // the server's message is rendered as HTML in the empty view.
                        if (obj.getString("response").equalsIgnoreCase("2")) {
                            mFeedbackCard.setVisibility(View.VISIBLE);
                            mFabSub.setVisibility(View.GONE);
                        } else {
                            mFeedbackCard.setVisibility(View.GONE);
                            mFabSub.setVisibility(View.VISIBLE);
                        }
                        mEmptySubLL.setVisibility(View.VISIBLE);
                        mTxtEmpty.setText(Html.fromHtml(obj.getString("message")));
                        mProgressbar.setVisibility(View.GONE);
                    }
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    // A connectivity failure opens CommonClass's crash screen with code 1; other
                    // errors are only logged.
                    if (result.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(SubscriptionActivity.this, 1, tag, result);
                    } else {
                        CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscriptionActivity.this);
                    }
                }
            } catch (Exception e) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscriptionActivity.this);
            }
        }
    }

    /**
     * Posts the feedback text, passed as the single execute argument, together with the session
     * customer id.
     */
    private class FeedbackTask extends AsyncTask<String, Void, String> {
        boolean userfound;

        @Override
        protected String doInBackground(String... urls) {

            String responseString = null;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("Customerid", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Feedback", urls[0]));

                JSONParser jsonParser = new JSONParser();
                // Newlines are stripped from the reply before JSON parsing.
                String json_responce = jsonParser.makeHttpRequest(ConstValue.SETFEEDBACK, "POST", nameValuePairs).replace("\n", "");

                JSONObject jObj = new JSONObject(json_responce);
                // Success requires a Name field whose value is neither false nor error, ignoring
                // case; a JSON or IO failure leaves userfound false.
                if (!jObj.has("Name") || jObj.getString("Name").equalsIgnoreCase("false") || jObj.getString("Name").equalsIgnoreCase("error")) {
                    userfound = false;
                } else {
                    userfound = true;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 307 :JSONException Error: " + e.getMessage(), SubscriptionActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 312 :IOException Error: " + e.getMessage(), SubscriptionActivity.this);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // send is re-enabled after every outcome so the user can retry.
            if (send != null) {
                send.setClickable(true);
            }
            // On failure the dialog stays open with its text, so the user can send again.
            if (userfound && alert != null && alert.isShowing()) {
                alert.dismiss();
            }
            if (userfound) {
                try {
                    Log.e("Feedback_fragment", "Call onResume Method..");
                    common.setToastMessage(getResources().getString(R.string.thnkuforfeedbck));
                    // Success restarts home_activity_new as the only task in the stack and
                    // finishes this screen.
                    Intent i = new Intent(getApplicationContext(), home_activity_new.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "FeedbackTask:onPostExecute() 338 :IOException Error: " + ex.getMessage(), SubscriptionActivity.this);
                }
            } else {
                common.setToastMessage(getResources().getString(R.string.plztryagain));
            }
        }
    }
}
