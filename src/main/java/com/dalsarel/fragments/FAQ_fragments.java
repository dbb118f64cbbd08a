/*
 * Loads a list of FAQ entries from the server and shows them in a list view. onCreateView inflates
 * the layout, shows a spinner dialog and binds an adapter to mPostItems. Each onResume starts
 * getResultTask, which sends a GET request carrying the session's CustID and parses the JSON array
 * reply off the UI thread. onPostExecute then refills the adapter's list in place, or opens an
 * error screen. The spinner closes through a listener that the adapter calls when it reports a
 * data change.
 */
package com.dalsarel.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.FAQAdapter;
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

public class FAQ_fragments extends Fragment {

    final static String tag = "FAQ_Fragments";
    ProgressDialog dialog;
    View rootView;
    CommonClass common;
    FAQAdapter faqAdapter;
    /**
     * The adapter is built on this exact list, so refreshes must clear and refill it in place
     * rather than replace it.
     */
    ArrayList<JSONObject> mPostItems;
    /**
     * A second copy, filled with the same items as mPostItems on each successful fetch.
     */
    ArrayList<JSONObject> mPostMainItems;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        CommonClass.AnalyticCall(getContext(), "FAQ", "13");
        common = new CommonClass(getActivity());
        common.ShowAndroidLog(getActivity(), tag, "OnCreate Method Call");
        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();

        // The dialog cannot be cancelled, so the spinner stays up until the adapter's data-change
        // listener dismisses it or the fragment is destroyed.
        dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();

        try {
            listView = (ListView) rootView.findViewById(R.id.listViewFAQ);
            faqAdapter = new FAQAdapter(getActivity(), mPostItems);
            listView.setAdapter(faqAdapter);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreateView() 42 : Error: " + ex.getMessage(), getActivity());
        }

        // Closes the spinner once the adapter reports that its data has changed.
        faqAdapter.setOnDataChangeListener(new FAQAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                dialog.dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        CommonClass.AnalyticCall(getContext(), "FAQ", "13");
        common.ShowAndroidLog(getActivity(), tag, "OnResume Call getResultTask");
        //Run Async task to get result from server

        new getResultTask().execute();
        if (!faqAdapter.equals(null))
            faqAdapter.notifyDataSetChanged();
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
    }

    public class getResultTask extends AsyncTask<String, Void, String> {

        ArrayList<JSONObject> fetchedItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            common.ShowAndroidLog(getActivity(), tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... urls) {
            // A null result means success; any non-null value is an error message that
            // onPostExecute acts on.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETFAQ, "GET", nameValuePairs);
                    // An empty reply leaves fetchedItems null, so onPostExecute keeps the current
                    // items but still refreshes the adapter.
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONArray postItems = new JSONArray(json_responce);
                        // The task runs again on every resume, so the lists are reset before
                        // refilling in onPostExecute to avoid repeating entries.
                        fetchedItems = new ArrayList<JSONObject>();
                        for (int i = 0; i < postItems.length(); i++) {
                            fetchedItems.add(postItems.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    // The exception message becomes the result, which sends onPostExecute to the
                    // generic error screen.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getResultTask:doInBackground() 140 :JSONException Error: " + e.getMessage(), getActivity());
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getResultTask:doInBackground() 145 :IOException Error: " + e.getMessage(), getActivity());
                }
            } else {
                // This exact constant is what onPostExecute compares against to choose the
                // no-internet screen.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getActivity(), tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    if (mPostItems != null) {
                        // Copies happen only when a reply was parsed; a JSON array of 0 items
                        // still clears both lists.
                        if (fetchedItems != null) {
                            mPostItems.clear();
                            mPostItems.addAll(fetchedItems);
                            mPostMainItems.clear();
                            mPostMainItems.addAll(fetchedItems);
                        }
                        common.ShowAndroidLog(getActivity(), tag, "onPostExecute");
                        faqAdapter.notifyDataSetChanged();
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getActivity(), 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(getActivity(), 0, tag, success);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultTask:onPostExecute() 171 : Error: " + ex.getMessage(), getActivity());
            }
        }

        /**
         * Cancelling the task does nothing, so it leaves the lists and the dialog unchanged.
         */
        @Override
        protected void onCancelled() {
        }
    }
}
