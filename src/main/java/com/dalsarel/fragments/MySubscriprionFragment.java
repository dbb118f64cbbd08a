/*
 * Shows the subscriptions of the customer whose id is in the session under COMMON_KEY as a
 * one-column list. The user can filter that list by status from the options menu and can send
 * feedback from a dialog. Each resume starts GetSubscribeProductList, which fetches the list,
 * caches the raw JSON in the session, keeps the parsed reply in the field obj and builds
 * menustring. Its onPostExecute rebuilds the menu from menustring and calls GetMenuFirstTime, and
 * later menu choices go to GetMenu; both re-read the cached JSON, refill mPostItems and bind a new
 * SubscriptionAdapter. The feedback button opens a dialog whose send icon runs FeedbackTask, which
 * returns to home_activity_new on success.
 */
package com.dalsarel.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.SubscriptionsListActivity;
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

public class MySubscriprionFragment extends Fragment implements View.OnClickListener {

    private View mParentView;
    private Button mBtnFeedback;
    private RelativeLayout mEmptySubLL;
    private TextView mTxtEmpty;
    private String tag = "MySubscriprionFragment";
    private CommonClass common;
    private ProgressBar mProgressbar;
    private CardView mFeedbackCard, mBottomStrip;
    private RecyclerView mRecyclerview;
    /**
     * List the adapter is built over; the filters and the fetch clear and refill this same
     * instance in place, so an adapter already bound to it shows the new rows after
     * notifyDataSetChanged.
     */
    private ArrayList<JSONObject> mPostItems = new ArrayList<>();
    private ArrayList<JSONObject> mPostMainItems = new ArrayList<>();
    private SubscriptionAdapter mAdapterSub;
    private ImageView send;
    private Menu mymenu;
    private AlertDialog alert;
    /**
     * Last reply parsed by GetSubscribeProductList on its background thread. GetMenu,
     * GetMenuFirstTime and the fetch's onPostExecute read "response" and "message" from it, so a
     * filter run before any fetch has parsed a reply throws there, and its outer catch logs the
     * error.
     */
    private JSONObject obj;
    private int type = 0;
    /**
     * Status menu spec: "Title#StatusId" pairs joined by "@", with "All#0" first, for example
     * "All#0@Active#1@Paused#4"; reset and rebuilt by each online fetch.
     */
    private String menustring = "";

    /**
     * Creates the fragment and stores the given string in its arguments under "Flag".
     */
    public static final MySubscriprionFragment newInstance(String paramString) {
        MySubscriprionFragment f = new MySubscriprionFragment();
        Bundle localBundle = new Bundle(1);
        localBundle.putString("Flag", paramString);
        f.setArguments(localBundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.activity_subscription, container, false);
        init();
        initListner();
        return mParentView;
    }

    private void init() {
        common = new CommonClass(getActivity());
        mProgressbar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
        mEmptySubLL = (RelativeLayout) mParentView.findViewById(R.id.EmptysubLL);
        mFeedbackCard = (CardView) mParentView.findViewById(R.id.gofeedbackcard);
        mTxtEmpty = (TextView) mParentView.findViewById(R.id.textsub);
        mBtnFeedback = (Button) mParentView.findViewById(R.id.feedbackbtn);
        mRecyclerview = (RecyclerView) mParentView.findViewById(R.id.subrecycler);
        mRecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected for this
        // fragment, and the status filter menu would not appear.
        setHasOptionsMenu(true);
    }
    private void initListner() {
        mBtnFeedback.setOnClickListener(this);
    }


    /**
     * Only the feedback button is registered in initListner, so the switch has a single case; any
     * error is logged rather than thrown.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.feedbackbtn:
                    sentfeedback();
                    break;

            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick() Error 89 : " + ex.getMessage(), getActivity());
        }
    }

    /**
     * Rebuilds the list from the cached JSON, keeping rows whose StatusId string equals any of the
     * four numbers; type 0 keeps every row. With arguments (1, 8, 4, 7), a row with StatusId "4"
     * is kept and one with "2" is dropped. It then rebinds the adapter, updates the tab count and
     * picks between the list and the empty view.
     */
    private void GetMenuFirstTime(int type, int firstType, int secondType, int thirdType) {
        try {
            try {
                String json_responce = common.getSession(ConstValue.COMMON_MYSUBSCRIPTION);
                // With an empty cache nothing is parsed or cleared, so the adapter below is
                // rebound over whatever mPostItems already holds.
                if (!json_responce.equalsIgnoreCase("")) {
                    JSONObject obj = new JSONObject(json_responce);
                    JSONArray postItems = new JSONArray(obj.getString("SubscriList"));
                    mPostItems.clear();
                    mPostMainItems.clear();
                    for (int i = 0; i < postItems.length(); i++) {
                        JSONObject jobjs = postItems.getJSONObject(i);
                        if (type != 0) {
                            if (jobjs.getString("StatusId").equalsIgnoreCase(String.valueOf(type)) || jobjs.getString("StatusId").equalsIgnoreCase(String.valueOf(firstType))
                                    || jobjs.getString("StatusId").equalsIgnoreCase(String.valueOf(secondType)) || jobjs.getString("StatusId").equalsIgnoreCase(String.valueOf(thirdType))) {
                                mPostItems.add(postItems.getJSONObject(i));
                                mPostMainItems.add(postItems.getJSONObject(i));
                            }
                        } else {
                            mPostItems.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }
                    }
                }
                // A new adapter is created on every call over the shared mPostItems list.
                mAdapterSub = new SubscriptionAdapter(getActivity(), mPostItems);
                mRecyclerview.setAdapter(mAdapterSub);
                mAdapterSub.notifyDataSetChanged();
                if (mPostItems != null) {
                    // This walks the tab layout, taking child 1 of its first child and then that
                    // child's child 1, to reach the label view. The label is rewritten on every
                    // filter, so an empty filter shows a count of 0.
                    ViewGroup vg = (ViewGroup) SubscriptionsListActivity.tabLayout.getChildAt(0);
                    View tabViewChild = ((ViewGroup) vg.getChildAt(1)).getChildAt(1);
                    if (tabViewChild instanceof TextView) {
                        TextView tab_text = (TextView) tabViewChild;
                        tab_text.setText("My Subscription (" + mPostItems.size() + ")");
                    }
                }
                if (mPostItems != null && mPostItems.size() > 0) {
                    // This obj is the field from the last fetch, because the local parsed from the
                    // cache went out of scope with its block. A "response" of "2" shows the
                    // feedback card whether or not rows remain.
                    if (obj.getString("response").equalsIgnoreCase("2")) {
                        mFeedbackCard.setVisibility(View.VISIBLE);
                    } else {
                        mFeedbackCard.setVisibility(View.GONE);
                    }
                    mEmptySubLL.setVisibility(View.GONE);
                } else {
                    if (obj.getString("response").equalsIgnoreCase("2")) {
                        mFeedbackCard.setVisibility(View.VISIBLE);
                    } else {
                        mFeedbackCard.setVisibility(View.GONE);
                    }
                    mEmptySubLL.setVisibility(View.VISIBLE);
                    // Here the empty text is fixed, while the fetch's failure path shows the
                    // server's "message" instead.
                    mTxtEmpty.setText(Html.fromHtml("No active subscription available."));
                }

            } catch (JSONException e) {
                CommonClass.writelog(tag, "JSONException.ordermenu() 252 :Exception Error: " + e.getMessage(), getActivity());
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "GetMenu:131:" + ex.getMessage(), getActivity());
        }
    }

    /**
     * Same as GetMenuFirstTime but with one status. Menu item ids equal StatusId values, so
     * choosing "Paused#4" keeps rows with StatusId "4", and choosing "All#0" passes 0 and keeps
     * every row.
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
                mAdapterSub = new SubscriptionAdapter(getActivity(), mPostItems);
                mRecyclerview.setAdapter(mAdapterSub);
                mAdapterSub.notifyDataSetChanged();
                if (mPostItems != null) {
                    ViewGroup vg = (ViewGroup) SubscriptionsListActivity.tabLayout.getChildAt(0);
                    View tabViewChild = ((ViewGroup) vg.getChildAt(1)).getChildAt(1);
                    if (tabViewChild instanceof TextView) {
                        TextView tab_text = (TextView) tabViewChild;
                        tab_text.setText("My Subscription (" + mPostItems.size() + ")");
                    }
                }
                if (mPostItems != null && mPostItems.size() > 0) {
                    if (obj.getString("response").equalsIgnoreCase("2")) {
                        mFeedbackCard.setVisibility(View.VISIBLE);
                    } else {
                        mFeedbackCard.setVisibility(View.GONE);
                    }
                    mEmptySubLL.setVisibility(View.GONE);
                } else {
                    if (obj.getString("response").equalsIgnoreCase("2")) {
                        mFeedbackCard.setVisibility(View.VISIBLE);
                    } else {
                        mFeedbackCard.setVisibility(View.GONE);
                    }
                    mEmptySubLL.setVisibility(View.VISIBLE);
                    mTxtEmpty.setText(Html.fromHtml("No active subscription available."));
                }

            } catch (JSONException e) {
                CommonClass.writelog(tag, "JSONException.ordermenu() 252 :Exception Error: " + e.getMessage(), getActivity());
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "GetMenu:131:" + ex.getMessage(), getActivity());
        }
    }

    /**
     * Connectivity is checked both before the dialog opens and again when send is tapped, since
     * the connection can drop while the user types.
     */
    private void sentfeedback() {

        try {
            if (common.is_internet_connected()) {

                try {

                    View promptView = LayoutInflater.from(getActivity()).inflate(R.layout.row_insertfeedback, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

                    alertDialogBuilder.setView(promptView);
                    final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
                    send = (ImageView) promptView.findViewById(R.id.send);
                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (common.is_internet_connected()) {

                                    String feedbacktext = editText.getText().toString().trim();
                                    // Text made only of whitespace trims to "" and gets the prompt
                                    // toast instead of being sent.
                                    if (editText.getText().toString().trim().equals(null) || editText.getText().toString().trim().equals("")) {
                                        common.setToastMessage(getResources().getString(R.string.enterfeedback));
                                    } else {
                                        // Send stays unclickable until FeedbackTask.onPostExecute
                                        // turns it back on, so repeated taps while the request
                                        // runs do not post the same text again.
                                        send.setClickable(false);
                                        new FeedbackTask().execute(feedbacktext);
                                    }
                                } else {
                                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                                }

                            } catch (Exception ex) {
                                CommonClass.writelog(tag, "feedback.onClick() 111 : Save Feedback: Exception: " + ex.getMessage(), getActivity());
                            }
                        }
                    });

                    // Kept in the field alert so FeedbackTask.onPostExecute can dismiss the dialog
                    // once the request ends.
                    alert = alertDialogBuilder.create();
                    alert.show();

                } catch (Exception ex) {
                    CommonClass.writelog(tag, "feedback.onClick() 118 :Button Text:: Error: " + ex.getMessage(), getActivity());
                }
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "sentfeedback() Error 108 : " + ex.getMessage(), getActivity());
        }
    }

    /**
     * Inflates the shared home menu, hides five of its items, then appends one item per status
     * from menustring.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home, menu);
        final MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.setVisible(false);
        final MenuItem inr = menu.findItem(R.id.nav_nfti);
        inr.setVisible(false);

        final MenuItem inrs = menu.findItem(R.id.nav_share);
        inrs.setVisible(false);

        final MenuItem ibell = menu.findItem(R.id.nav_bell);
        ibell.setVisible(false);

        final MenuItem isearch = menu.findItem(R.id.nav_search);
        isearch.setVisible(false);
        try {
            // When menustring is still "", split yields a single empty part with no "#", so
            // reading menudata[1] throws; the catch logs it and no status items are added. The
            // fetch's onPostExecute rebuilds the menu later through mymenu.
            String[] parts = menustring.split("@");
            for (int i = 0; i < parts.length; i++) {
                String[] menudata = parts[i].split("#");
                // The StatusId serves as both item id and ordering, so "All" with id 0 sorts
                // first; setTitle then replaces the id text with the status name.
                menu.add(Menu.NONE, Integer.parseInt(menudata[1]), Integer.parseInt(menudata[1]), menudata[1]).setTitle(menudata[0]);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "createmenu:418:" + ex.getMessage(), getActivity());
        }
        // Kept so GetSubscribeProductList can clear and refill this menu after a fetch.
        mymenu = menu;
    }

    /**
     * Every selected item id is passed to GetMenu as a status filter, not only the status items;
     * the result of super is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            GetMenu(id);
        } catch (Exception ex) {
            Log.e(tag, "onOptionsItemSelected() Error:436:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refetches the list on every resume, so data changed on another screen shows when the
            // user comes back.
            new GetSubscribeProductList().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the feedback text for the customer in the session. Success is kept in userfound, set
     * on the background thread and read in onPostExecute; the returned string is not used to
     * decide.
     */
    public class FeedbackTask extends AsyncTask<String, Void, String> {

        boolean userfound;

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("Customerid", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Feedback", params[0]));

                JSONParser jsonParser = new JSONParser();

                String json_responce = jsonParser.makeHttpRequest(ConstValue.SETFEEDBACK, "POST", nameValuePairs);
                // Newlines are stripped from the reply before it is parsed as a JSON object.
                json_responce = json_responce.replace("\n", "");
                JSONObject jObj = new JSONObject(json_responce);

                // The reply counts as success only when it has "Name" and that value is neither
                // "false" nor "error", ignoring case.
                if (jObj.has("Name") && !jObj.getString("Name").equalsIgnoreCase("false") && !jObj.getString("Name").equalsIgnoreCase("error")) {
                    userfound = true;
                } else {
                    userfound = false;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 307 :JSONException Error: " + e.getMessage(), getActivity());
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 312 :IOException Error: " + e.getMessage(), getActivity());
            }
            // Null unless a JSON or IO exception occurred; on those paths userfound stays false,
            // so the user sees the try-again toast.
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // Re-enables the send icon that was disabled when the task started, on success and on
            // failure.
            if (send != null) {
                send.setClickable(true);
            }
            if (alert != null && alert.isShowing()) {
                alert.dismiss();
            }
            if (userfound) {
                try {
                    Log.e("Feedback_fragment", "Call onResume Method..");

                    common.setToastMessage(getResources().getString(R.string.thnkuforfeedbck));
                    /*
                     * When feedback is successfully send redirect to Home page
                     * */
                    Intent i = new Intent(getActivity(), home_activity_new.class);
                    // NEW_TASK combined with CLEAR_TASK starts home_activity_new in a cleared
                    // task, so Back does not return to this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                } catch (Exception ex) {
                    CommonClass.writelog(tag, "FeedbackTask:onPostExecute() 338 :IOException Error: " + ex.getMessage(), getActivity());
                }

            } else {
                common.setToastMessage(getResources().getString(R.string.plztryagain));
            }
        }
    }

    /**
     * Loads the subscription list. The result is null when the reply was handled,
     * COMMON_INTERNETMSG when offline, or an exception message; userfound says whether a list was
     * stored.
     */
    class GetSubscribeProductList extends AsyncTask<String, Void, String> {
        boolean userfound = false;
        ArrayList<JSONObject> fetchedItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    // Reset only when online. Offline, fetchedItems stays null, so onPostExecute
                    // leaves the current lists and menu string alone.
                    menustring = "";
                    fetchedItems = new ArrayList<>();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETMYSUBSCRIPTION, "GET", nameValuePairs);
                    obj = new JSONObject(json);
                    // A "response" of "2" with "others" "true" means no list; onPostExecute then
                    // shows the server message with the feedback card.
                    if (obj.getString("response").equalsIgnoreCase("2") && obj.getString("others").equalsIgnoreCase("true")) {
                        userfound = false;
                    } else {
                        if (obj.getString("response").equalsIgnoreCase("1")) {
                            // Caches the raw JSON only for a "response" of "1". GetMenu and
                            // GetMenuFirstTime re-read this cache instead of fetchedItems.
                            common.setSession(ConstValue.COMMON_MYSUBSCRIPTION, json);
                            JSONArray postItems = new JSONArray(obj.getString("SubscriList"));
                            try {
                                for (int i = 0; i < postItems.length(); i++) {
                                    JSONObject jobjs = postItems.getJSONObject(i);
                                    // Adds each new "Status#StatusId" once, without "@" after the
                                    // last row. Rows with Active#1, Active#1 and Paused#4 give
                                    // "All#0@Active#1@", skip the repeat, then end with
                                    // "All#0@Active#1@Paused#4". A pair already in the string is
                                    // skipped by the contains check.
                                    String stats = jobjs.getString("Status") + "#" + jobjs.getString("StatusId");
                                    if (menustring.equals("")) {
                                        menustring = "All#0" + "@" + stats + "@";
                                    } else if (!menustring.contains(stats)) {
                                        if (postItems.length() != i + 1) {
                                            menustring = menustring + stats + "@";
                                        } else {
                                            menustring = menustring + stats;
                                        }
                                    }
                                    fetchedItems.add(postItems.getJSONObject(i));
                                }
                            } catch (Exception ex) {
                                // A parse error part way through still leaves userfound true, but
                                // the non-null result makes onPostExecute only hide the progress
                                // bar and log the error.
                                responseString = ex.getMessage();
                                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: "
                                        + ex.getMessage(), getActivity());
                            }
                            userfound = true;
                        } else {
                            userfound = false;
                        }
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 156 : Error: " + e.getMessage(), getActivity());
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Replaces both lists whenever a request was made, so a reply other than "1", with
                // an empty fetchedItems, clears the rows shown before.
                if (fetchedItems != null) {
                    mPostItems.clear();
                    mPostMainItems.clear();
                    mPostItems.addAll(fetchedItems);
                    mPostMainItems.addAll(fetchedItems);
                    if (mAdapterSub != null) {
                        mAdapterSub.notifyDataSetChanged();
                    }
                }
                if (result == null) {
                    if (userfound) {
                        try {
                            if (mPostItems != null && mPostItems.size() != 0) {
                                try {
                                    // Clears the menu built in onCreateOptionsMenu and re-adds the
                                    // status items from the fresh menustring; if mymenu is null,
                                    // the catch logs the error.
                                    mymenu.clear();
                                    String[] parts = menustring.split("@");
                                    for (int i = 0; i < parts.length; i++) {
                                        String[] menudata = parts[i].split("#");
                                        mymenu.add(Menu.NONE, Integer.parseInt(menudata[1]), Integer.parseInt(menudata[1]), menudata[1]).setTitle(menudata[0]);
                                    }
                                } catch (Exception ex) {
                                    CommonClass.writelog(tag, "createmenu:418:" + ex.getMessage(), getActivity());
                                }
                                // The first view after a fetch is filtered to StatusIds 1, 8, 4
                                // and 7, while choosing "All" shows every row; this call also
                                // rebinds the adapter and updates the tab label.
                                GetMenuFirstTime(1, 8, 4, 7);
                                mProgressbar.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            mProgressbar.setVisibility(View.GONE);
                            CommonClass.writelog(tag, "onPostExecute() Exception 172 : Error: "
                                    + ex.getMessage(), getActivity());
                        }
                    } else {
                        // Failure branch: a "response" of "2" shows the feedback card, and the
                        // server's "message" is shown as HTML in the empty view.
                        if (obj.getString("response").equalsIgnoreCase("2")) {
                            mFeedbackCard.setVisibility(View.VISIBLE);
                        } else {
                            mFeedbackCard.setVisibility(View.GONE);
                        }
                        mEmptySubLL.setVisibility(View.VISIBLE);
                        mTxtEmpty.setText(Html.fromHtml(obj.getString("message")));
                        mProgressbar.setVisibility(View.GONE);
                    }
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    // Being offline opens the crash screen with code 1; any other error text is
                    // only logged.
                    if (result.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getActivity(), 1, tag, result);
                    } else {
                        CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, getActivity());
                    }
                }
            } catch (Exception e) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: "
                        + result, getActivity());
            }
        }
    }

}
