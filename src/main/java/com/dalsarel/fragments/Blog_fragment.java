/*
 * Lists the blog posts of one category in a RecyclerView with pull-to-refresh. createInstance puts
 * the category id into the arguments; onCreateView reads it back, binds BLOGAdapter to mPostItems
 * and starts getRecipeTask at once. The task fetches GETRECIPELIST into its own lists in the
 * background, then onPostExecute copies them into the shared lists, notifies the adapter, and
 * switches between the list and an empty-message view. A swipe reruns the same task, and a
 * blocking progress dialog appears only when the load was not started by a swipe.
 */
package com.dalsarel.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.BLOGAdapter;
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

public class Blog_fragment extends Fragment {
    /**
     * This argument key carries the category id, which is passed to the adapter and sent to the
     * server as BlogCategoryId.
     */
    public static final String ITEMS_COUNT_KEY = "BLOGTYPE";

    static final String tag = "Blog_fragment";
    CommonClass common;
    View rootView;
    /**
     * Set per instance by createInstance.
     */
    private View homeview;
    RecyclerView recyclerView;
    ArrayList<JSONObject> mPostItems;
    ArrayList<JSONObject> mPostMainItems;
    BLOGAdapter blogAdapter;
    TextView emptytxt;
    SwipeRefreshLayout swipetorefresh;
    ProgressDialog dialog;
    String message;
    int itemsCount;


    /**
     * The int goes into the arguments bundle, so the framework keeps it across recreation; the
     * view is only set on this object.
     */
    public static Blog_fragment createInstance(int itemsCount, View v) {
        //Create a new fragment instance
        Blog_fragment fragment = new Blog_fragment();
        fragment.homeview = v;
        //Set some parameters as arguments bundle
        Bundle arguments = new Bundle();
        arguments.putInt(ITEMS_COUNT_KEY, itemsCount);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_blogdetail, container, false);
        try {
            common = new CommonClass(getActivity());
            itemsCount = getArguments().getInt(ITEMS_COUNT_KEY);
            mPostItems = new ArrayList<JSONObject>();
            mPostMainItems = new ArrayList<JSONObject>();
            common.ShowAndroidLog(getActivity(), tag, "OnCreate Method Call");

            swipetorefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layoutblog);
            emptytxt = (TextView) rootView.findViewById(R.id.EMPTYTEXT);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.blogrecycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter holds this very list, so every later update must clear and refill
            // mPostItems in place and then notify, never assign a new list.
            blogAdapter = new BLOGAdapter(getActivity(), mPostItems, itemsCount);
            recyclerView.setAdapter(blogAdapter);
            try {
                common.ShowAndroidLog(getActivity(), tag, "OnResume Call getRecipeTask");
                mPostItems.clear();
                mPostMainItems.clear();
                getRecipeTask mytask = new getRecipeTask();
                mytask.execute(String.valueOf(itemsCount));
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onResume::121" + ex.getMessage(), getActivity());
            }

            swipetorefresh.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);
            // Clears the rows and notifies first so stale posts vanish while the reload runs;
            // offline, only a toast is shown.
            swipetorefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (common.is_internet_connected()) {
                        mPostItems.clear();
                        mPostMainItems.clear();
                        blogAdapter.notifyDataSetChanged();
                        getRecipeTask mytask = new getRecipeTask();
                        mytask.execute(String.valueOf(itemsCount));
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }

                }
            });

        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreateView::107" + ex.getMessage(), getActivity());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public class getRecipeTask extends AsyncTask<String, Void, String> {

        /**
         * Becomes true only when "RecipeList" was parsed without error.
         */
        boolean userfound = false;
        /**
         * These stay null when the response is empty or the request fails, and onPostExecute then
         * leaves the rows already shown untouched.
         */
        ArrayList<JSONObject> loadedItems;
        ArrayList<JSONObject> loadedMainItems;

        @Override
        protected void onPreExecute() {
            // A swipe-started load already shows the swipe spinner, so the dialog is created only
            // for the other loads.
            if (!swipetorefresh.isRefreshing()) {
                dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
            }
            super.onPreExecute();
            common.ShowAndroidLog(getActivity(), tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            // A null return means the request went through; a non-null value carries error text or
            // the offline message.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("Versioncode", ConstValue.COMMON_AppVERSIONCODE));
            // Besides the session customer key and the app version code, params[0] sends the
            // category id.
            nameValuePairs.add(new BasicNameValuePair("BlogCategoryId", params[0]));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETRECIPELIST, "GET", nameValuePairs);
                    // An empty response sets nothing, so the method returns null with userfound
                    // false, and onPostExecute shows the empty view with whatever message is held.
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONObject obj = new JSONObject(json_responce);
                        loadedItems = new ArrayList<JSONObject>();
                        loadedMainItems = new ArrayList<JSONObject>();
                        // The server signals no list by sending "RecipeList" as the literal
                        // "false"; its "Message" is then shown instead.
                        if (obj.has("RecipeList") && !obj.getString("RecipeList").equalsIgnoreCase("false")) {
                            // Reading the value with getString and parsing it again accepts the
                            // list whether it arrives as a JSON array or as a string holding one.
                            JSONArray postItems = new JSONArray(obj.getString("RecipeList"));
                            try {
                                for (int i = 0; i < postItems.length(); i++) {
                                    JSONObject jobj = postItems.getJSONObject(i);
                                    // Entries without a non-empty Id are skipped, so 3 entries
                                    // with one Id of "" yield 2 rows.
                                    if (jobj.has("Id") && !jobj.getString("Id").equalsIgnoreCase("")) {
                                        // Both lists receive the same JSONObject references.
                                        loadedItems.add(postItems.getJSONObject(i));
                                        loadedMainItems.add(postItems.getJSONObject(i));
                                    }
                                }
                                userfound = true;
                            } catch (Exception ex) {
                                // If "Message" is missing, the JSONException thrown here goes to
                                // the outer catch and ends up as the returned error text.
                                message = obj.getString("Message");
                                userfound = false;
                            }
                        } else {
                            userfound = false;
                            message = obj.getString("Message");
                        }
                    }
                } catch (JSONException e) {
                    // Parse and network errors become the returned string, which makes
                    // onPostExecute open the crash screen instead of the list.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getRecipeTask:doInBackground() 184 :JSONException Error: " + e.getMessage(), getActivity());
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getRecipeTask:doInBackground() 189 :IOException Error: " + e.getMessage(), getActivity());
                }

            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getActivity(), tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // Replaces the contents in place so the adapter's list reference stays valid.
                if (loadedItems != null) {
                    mPostItems.clear();
                    mPostItems.addAll(loadedItems);
                    mPostMainItems.clear();
                    mPostMainItems.addAll(loadedMainItems);
                    blogAdapter.notifyDataSetChanged();
                }
                if (success == null) {
                    common.ShowAndroidLog(getActivity(), tag, "onPostExecute");
                    if (userfound) {
                        // A successful response with zero valid entries still shows the empty view
                        // with the held message.
                        if (mPostItems == null || mPostItems.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            swipetorefresh.setVisibility(View.GONE);
                            emptytxt.setText(message);
                            emptytxt.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        } else {
                            emptytxt.setVisibility(View.GONE);
                            blogAdapter.notifyDataSetChanged();
                            swipetorefresh.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        swipetorefresh.setVisibility(View.GONE);
                        emptytxt.setText(message);
                        emptytxt.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                } else {
                    // The offline message passes mode 1 to AppCrashScreen; any other error passes
                    // 0.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getActivity(), 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(getActivity(), 0, tag, success);
                    }
                }
                // Runs on every branch: it dismisses the dialog again and stops the swipe spinner.
                dialog.dismiss();
                swipetorefresh.setRefreshing(false);
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getRecipeTask:onPostExecute() 236 : Error: " + ex.getMessage(), getActivity());
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
