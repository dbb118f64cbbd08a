/*
 * Shows the signed-in customer's feedback in a list, lets them filter it by status, open one entry
 * in detail and send new feedback. Three AsyncTasks do the work: FeedbackDetailsTask fetches the
 * list with a GET and caches the raw reply in the session, getFilterResult re-reads that cached
 * reply and keeps rows whose Status matches the chosen menu title, and FeedbackTask posts new text
 * and, on success, starts FeedbackDetailsTask again. Both loading tasks pass their rows to
 * showFeedback on the UI thread, which refills mPostItems, the adapter's backing list, in place.
 * The filter therefore only sees what the last fetch stored, and whether a fetch shows the shared
 * ProgressDialog depends on whether the swipe indicator is already running.
 */
package com.dalsarel.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.FeedbackDetails;
import com.dalsarel.adapters.FeedbackAdapter;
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

public class Feedback_fragments extends Fragment {

    View rootView;
    ListView listView;
    Button button;
    TextView Insertfeedback, title;
    private FeedbackTask mAuthTask = null;
    ProgressDialog dialog;
    CommonClass common;
    /**
     * status holds the title of the last chosen filter menu item; id is first read from the
     * session and is later replaced by the Id in a successful FeedbackTask reply.
     */
    String feedback, id, name, status;
    ImageView ordermenu;
    FeedbackAdapter feedbackadpater;
    /**
     * mPostItems is the list the adapter was built on, so it is changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    SwipeRefreshLayout mSwipeRefreshLayout;
    EditText txtcomment, feedbackEdit;
    /**
     * Kept as a field so the send handler, built before the dialog exists, can dismiss it later.
     */
    AlertDialog alert;
    ImageView send;
    static final String tag = "Feedback_Fragments";
    public LinearLayout input_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_feedback, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        listView = (ListView) rootView.findViewById(R.id.listViewOrder);
        Insertfeedback = (TextView) rootView.findViewById(R.id.fab);

        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();
        feedbackadpater = new FeedbackAdapter(getActivity(), mPostItems);
        listView.setAdapter(feedbackadpater);

        // Looked up in the activity's layout rather than rootView; it may be null when the
        // activity has no such view, which is why onResume checks it.
        input_bar = (LinearLayout) getActivity().findViewById(R.id.input_bar);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // common is assigned further down, after this listener is set; that works because
                // a click can only arrive after onCreateView has returned.
                if (common.is_internet_connected()) {
                    passfeedbackId(position);
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            }
        });

        common = new CommonClass(getActivity());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimary, R.color.colorAccent);

        //get session value
        id = common.getSession(ConstValue.COMMON_KEY);

        ordermenu = (ImageView) rootView.findViewById(R.id.ordermenu);
        ordermenu.setOnClickListener(new View.OnClickListener() {

            //show the status filter in a popup menu
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(getActivity(), ordermenu);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.feedbackstatus, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The chosen title is compared, ignoring case, with each row's Status
                        // field, so menu titles must match the server's status values.
                        status = (String) item.getTitle();
                        // A new task object is needed for each choice because an AsyncTask can run
                        // only once.
                        getFilterResult myfilter = new getFilterResult();
                        myfilter.execute();
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });//closing the setOnClickListener method


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator was started by the swipe itself, so FeedbackDetailsTask skips its
                // dialog and just stops the indicator when done.
                if (common.is_internet_connected()) {
                    //when swipe refreshing then call this method
                    new FeedbackDetailsTask().execute();
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            }
        });

        Insertfeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open alert dialog for the user to send feedback
                try {

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    // Inflated without a parent because the dialog builder attaches the view
                    // itself.
                    View promptsView = li.inflate(R.layout.row_insertfeedback, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                    // set the feedback layout as the view of the alert dialog builder
                    alertDialogBuilder.setView(promptsView);

                    final EditText editText = (EditText) promptsView.findViewById(R.id.edittext);
                    //automatically show soft keypad in android when alert dialog appear on screen
                    showInputMethod();
                    send = (ImageView) promptsView.findViewById(R.id.send);
                    send.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //check the connectivity and send the entered feedback
                                    if (common.is_internet_connected()) {
                                        // Blank or whitespace-only input is trimmed to an empty
                                        // string and refused with a toast instead of being sent.
                                        String feedbacktext = editText.getText().toString().trim();
                                        if (!feedbacktext.equals(null) && !feedbacktext.equals("")) {
                                            //block further clicks until the request finishes
                                            send.setClickable(false);
                                            // The dialog closes before the request starts; the
                                            // send view stays blocked until
                                            // FeedbackTask.onPostExecute re-enables it.
                                            if (alert != null && alert.isShowing()) {
                                                alert.dismiss();
                                            }
                                            // The text becomes args[0] in
                                            // FeedbackTask.doInBackground.
                                            new FeedbackTask().execute(feedbacktext);
                                        } else {
                                            common.setToastMessage(getResources().getString(R.string.enterfeedback));
                                        }
                                    } else {
                                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                                    }
                                }
                            });
                    alert = alertDialogBuilder.create();
                    // show it
                    alert.show();
                    Window window = alert.getWindow();
                    //let the dialog take focus for keyboard input
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    //keep the soft keyboard visible
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } catch (Exception ex) {
                    // Any failure building or showing the dialog is only reported as a toast with
                    // the exception message.
                    common.setToastMessage(ex.getMessage());
                }
            }
        });
        return rootView;
    }

    //open the details of the selected feedback
    public void passfeedbackId(int position) {
        try {
            Intent delivered = new Intent(getActivity(), FeedbackDetails.class);
            // The selected adapter item travels to FeedbackDetails as its string form under the
            // key select_feedback.
            delivered.putExtra("select_feedback", feedbackadpater.getItem(position).toString());
            startActivity(delivered);
            common.onClickAnimation(getActivity());
        } catch (Exception ex) {
            // Errors while opening the detail screen are logged, not shown to the user.
            CommonClass.writelog(tag, "passprderid 123: Error: " + ex.getMessage(), getActivity());
        }
    }

    //manage analytic and call async
    @Override
    public void onResume() {
        CommonClass.AnalyticCall(getContext(), "FeedbackFrag", "19");
        if (!common.is_internet_connected()) {
            CommonClass.AppCrashScreen(getContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);//check for NO INTERNET
        } else {
            // Runs on every resume, so coming back from FeedbackDetails reloads the list.
            new FeedbackDetailsTask().execute();
            Log.e("Feedback_fragment", "Call onResume Method..");
        }
        if (input_bar != null) {
            input_bar.setVisibility(View.GONE);//hide the comment bar
        }
        super.onResume();
    }

    //option menu code
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.home, menu);//inflate main menu
        menu.setGroupVisible(R.menu.home, false);
    }

    //method to automatically open keypad
    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    // hands the rows a task parsed over to both lists, on the UI thread
    private void showFeedback(List<JSONObject> items) {
        // Clear then addAll keeps the same list objects, which the adapter relies on.
        mPostItems.clear();
        mPostMainItems.clear();
        mPostItems.addAll(items);
        mPostMainItems.addAll(items);
        feedbackadpater.notifyDataSetChanged();
    }

    // Method to set the Feedback details into JsonArrayList from Webservice
    public class FeedbackDetailsTask extends AsyncTask<String, Void, String> {
        /**
         * Stays null when the reply is empty or parsing fails; onPostExecute then leaves both
         * lists as they were.
         */
        ArrayList<JSONObject> fetched;
        @Override
        protected void onPreExecute() {
            try {
                //progress bar will start here
                dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // During a swipe refresh the swipe indicator already shows progress, so the dialog
                // is created but not shown.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    dialog.show();
                }
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultTask.onPreExecute() 114 :Exception Error: " + ex.getMessage(), getActivity());
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String json_responce;
            JSONParser jsonParser;
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            // The customer key is re-read from the session here rather than taken from the id
            // field.
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            jsonParser = new JSONParser();
            // Connectivity is checked again on the worker thread because it can drop after the
            // task was started.
            if (common.is_internet_connected()) {
                try {
                    json_responce = jsonParser.makeHttpRequest(ConstValue.FEEDBACK, "GET", nameValuePairs);
                    //keep the response in the session for the status filter
                    common.setSession(ConstValue.COMMON_MYFEEDBACK, json_responce);
                    // The reply is cached before this check, so an empty reply also empties the
                    // cache that the filter reads.
                    if (!json_responce.equalsIgnoreCase("")) {

                        JSONArray postItems = new JSONArray(json_responce);

                        // both lists are refilled (in onPostExecute) only when the reply is
                        // non-empty; on an empty reply the rows from the last load stay in place.
                        fetched = new ArrayList<JSONObject>();

                        for (int i = 0; i < postItems.length(); i++) {
                            JSONObject jobjs = postItems.getJSONObject(i);
                            // Rows whose Feedbackid is "false" in any case or empty are dropped; a
                            // row without Feedbackid makes getString throw, which aborts the whole
                            // load. Example: [{"Feedbackid":"7"},{"Feedbackid":"FALSE"}] leaves
                            // one row.
                            if (!jobjs.getString("Feedbackid").equalsIgnoreCase("false") && !jobjs.getString("Feedbackid").equalsIgnoreCase(null) && !jobjs.getString("Feedbackid").equalsIgnoreCase("")) {
                                fetched.add(postItems.getJSONObject(i));
                            }
                        }

                    }

                } catch (JSONException e) {
                    // A non-null return marks failure; onPostExecute treats null as success.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getResultTask.doInBackground() 143 :JSONException Error: " + e.getMessage(), getActivity());
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getResultTask.doInBackground() 148 :IOException Error: " + e.getMessage(), getActivity());
                }
            } else {
                //Set error msg here...
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {

            try {
                // Mirrors onPreExecute: the dialog is dismissed when it was used, otherwise the
                // swipe indicator is stopped.
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    //progress bar will dismiss here
                    dialog.dismiss();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // null means the fetch ran without an exception; a reply with no usable rows still
                // ends in the no-feedback toast when the list is empty.
                if (success == null) {
                    if (fetched != null) {
                        showFeedback(fetched);
                    }
                    if (mPostItems != null && mPostItems.size() > 0) {
                        feedbackadpater.notifyDataSetChanged();
                    } else {
                        //set message here
                        common.setToastMessage(getResources().getString(R.string.nofeedbck));
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    // The no-connection message goes to AppCrashScreen with flag 1, any other
                    // error text with flag 0.
                    CommonClass.AppCrashScreen(getActivity(), 1, tag, success);//check for NO INTERNET
                } else {
                    CommonClass.AppCrashScreen(getActivity(), 0, tag, success);
                }
            } catch (Exception ex) {
                // Anything thrown here, such as getResources on a fragment that is no longer
                // attached, is only logged.
                CommonClass.writelog(tag, "getResultTask.onPostExecute() 358 :Exception Error: " + ex.getMessage(), getActivity());
            }
        }

    }

    //set feedback details from the cached response after filter
    public class getFilterResult extends AsyncTask<String, Void, String> {
        ArrayList<JSONObject> fetched;
        @Override
        protected void onPreExecute() {
            try {
                //progress bar will start here
                dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Shown unconditionally, since a filter is never started by a swipe.
                dialog.show();
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getFilterResult.onPreExecute() 222 :Exception Error: " + ex.getMessage(), getActivity());
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String json_responce;
            String responseString = null;
            if (common.is_internet_connected()) {
                try {
                    // Works from the reply cached by FeedbackDetailsTask, so no request is made
                    // even though connectivity is checked.
                    json_responce = common.getSession(ConstValue.COMMON_MYFEEDBACK);
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONArray postItems = new JSONArray(json_responce);
                        JSONObject jobjs;
                        fetched = new ArrayList<JSONObject>();
                        for (int i = 0; i < postItems.length(); i++) {
                            jobjs = postItems.getJSONObject(i);
                            // An empty status keeps nothing. Example: cached statuses "Open",
                            // "Closed", "open" with status "Open" give two rows, because the
                            // comparison ignores case.
                            if (!status.equals("") && jobjs.getString("Status").equalsIgnoreCase(status)) {
                                fetched.add(postItems.getJSONObject(i));
                            }
                        }
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "JSONException.doInBackground() 249 :Exception Error: " + e.getMessage(), getActivity());
                }
            } else {
                //Set error msg here...
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {

            try {
                //progress bar will dismiss here
                dialog.dismiss();
                // When nothing matches, fetched is an empty list rather than null, so the list is
                // emptied and the no-feedback toast appears.
                if (success == null) {
                    if (fetched != null) {
                        showFeedback(fetched);
                    }
                    if (mPostItems == null || mPostItems.size() == 0) {
                        //set message here
                        common.setToastMessage(getResources().getString(R.string.nofeedbck));
                    } else {
                        feedbackadpater.notifyDataSetChanged();
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getActivity(), 1, tag, success);//check for NO INTERNET
                } else {
                    // Parse errors from the cached reply arrive here as the exception message.
                    CommonClass.AppCrashScreen(getActivity(), 0, tag, success);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "JSONException.onPostExecute() 281 :Exception Error: " + ex.getMessage(), getActivity());
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    //send the user's feedback to the web service
    private class FeedbackTask extends AsyncTask<String, Void, String> {
        boolean userfound;

        @Override
        protected void onPreExecute() {
            try {
                // The swipe indicator stands in for a dialog while posting; it is stopped in
                // onPostExecute before the reload starts, so that reload shows its own dialog.
                mSwipeRefreshLayout.setRefreshing(true);
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultTask.onPreExecute() 114 :Exception Error: " + ex.getMessage(), getActivity());
            }
        }

        @Override
        protected String doInBackground(String... args) {
            JSONObject jObj;
            String json_responce;
            JSONParser jsonParser;
            String responseString = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                // This endpoint takes the customer key as Customerid, while the list fetch sends
                // it as CustId.
                nameValuePairs.add(new BasicNameValuePair("Customerid", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Feedback", args[0]));

                jsonParser = new JSONParser();
                json_responce = jsonParser.makeHttpRequest(
                        ConstValue.SETFEEDBACK, "POST", nameValuePairs);
                // Newlines are removed from the reply before it is parsed as a single JSON object.
                json_responce = json_responce.replace("\n", "");

                jObj = new JSONObject(json_responce);

                // The post counts as failed when the reply has no Name or Name is "false" or
                // "error" in any case; only otherwise are Id and Name read.
                if (!jObj.has("Name") || jObj.getString("Name").equalsIgnoreCase("false") || jObj.getString("Name").equalsIgnoreCase("error")) {
                    userfound = false;
                } else {
                    //get id from jobj
                    id = jObj.getString("Id");
                    //get name from jobj
                    name = jObj.getString("Name");
                    userfound = true;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 111 :JSONException Error: " + e.getMessage(), getActivity());
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 111 :IOException Error: " + e.getMessage(), getActivity());
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {

            mAuthTask = null;
            //allow clicks on send again
            send.setClickable(true);
            mSwipeRefreshLayout.setRefreshing(false);
            // userfound keeps its default false when doInBackground threw, so a failed request
            // also ends in the try-again toast.
            if (userfound) {
                try {
                    //reload the feedback list
                    new FeedbackDetailsTask().execute();
                    Log.e("Feedback_fragment", "Call onResume Method..");
                    // The thank-you toast appears right away, before the reload started above has
                    // finished.
                    common.setToastMessage(getResources().getString(R.string.thnkuforfeedbck));

                } catch (Exception ex) {
                    CommonClass.writelog(tag, "FeedbackTask:onPostExecute() 238 :IOException Error: " + ex.getMessage(), getActivity());
                }
            } else if (isAdded()) {
                // a screen left before the reply has no resources to read the message from
                common.setToastMessage(getResources().getString(R.string.plztryagain));
            }
        }
    }
}
