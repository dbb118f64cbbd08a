/*
 * Shows the products of one farm category in a RecyclerView and keeps the server's product JSON
 * for that category in session storage, so the list can be drawn before the network answers. The
 * category number passed to createInstance is both the request parameter and the prefix of two
 * cache keys: "<n>value" holds the JSON and "<n>ticks" holds the server's version stamp. On resume
 * or swipe-to-refresh the cached JSON is loaded first. LoadTicksTask then asks the server for its
 * current stamp, and only when that differs from the cached one does LoadDataProductTask download
 * the products, overwrite the cache and refill the list. The item lists and adapters are shared by
 * the UI handlers and both tasks, and home_activity's cart bar is revealed when an adapter reports
 * a saved item.
 */
package com.dalsarel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.FarmHouseProductSearchActivity;
import com.dalsarel.adapters.FarmProductAdapter;
import com.dalsarel.adapters.FarmProductListItemAdapterNew;
import com.dalsarel.home_activity;
import com.dalsarel.listner.SaveCartItemListner;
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

public class FarmHouseHomefragment extends Fragment {

    /**
     * Log tag passed to ShowAndroidLog and writelog throughout the fragment.
     */
    private String tag = "FarmHouseHomefragment";
    /**
     * Bundle key for the category number that createInstance stores and init reads back.
     */
    public static final String ITEMS_COUNT_KEY1 = "CATEGORYTYPE";
    /**
     * Bundle key for the grid flag string; onPostExecute of the product task compares its value
     * with "true".
     */
    public static final String ISDISPLAYGRID = "ISGRID";
    /**
     * Static, so it is shared by every instance; each call to createInstance overwrites it, and
     * every fragment hands the most recently supplied view to its adapters.
     */
    private static View homeview;
    private View rootView;
    /**
     * Category number from the arguments. Its decimal string is sent as "Category" and prefixes
     * the cache keys, e.g. 12 gives "12value" and "12ticks".
     */
    private int itemsCount;
    private String jsonPlace = "";
    private ProgressBar progressBar;
    private FarmProductAdapter productAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Text of the "Message" field when the server answers with an object instead of an array; when
     * non-empty it is shown in emptytxt in place of the list.
     */
    private String productmsg = "";
    private CommonClass common;
    private String IsDisplayGrid = "";
    /**
     * The list both adapters display. mPostMainItems receives the same objects in the same order
     * and is always cleared together with it.
     */
    private ArrayList<JSONObject> mPostItems;
    private ArrayList<JSONObject> mPostMainItems;
    private FarmProductListItemAdapterNew mAdapter;
    /**
     * Set in init and later cast to BaseActivity by onHide and onShow, so the hosting activity
     * must be a BaseActivity.
     */
    private Activity context;
    private Menu mMenu;
    private TextView mAmtTxt, emptytxt;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Version name and screen size in pixels, all held as strings because they are sent as request
     * parameters by LoadTicksTask.
     */
    private String VersionName, width, height;
    private MenuItem itemswitch;
    /**
     * Comma-terminated list of farm category ids built in init and handed to the search screen.
     */
    private String balance = "", CategoryId = "";

    /**
     * The values go into the arguments Bundle so the system can restore them when it recreates the
     * fragment. The view is kept in the static field instead, because a View cannot be put in a
     * Bundle.
     */
    public static FarmHouseHomefragment createInstance(int itemsCount, View v, String isDisplaygrid) {
        homeview = v;
        FarmHouseHomefragment Home_fragment_new = new FarmHouseHomefragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ITEMS_COUNT_KEY1, itemsCount);
        bundle.putString(ISDISPLAYGRID, isDisplaygrid);
        Home_fragment_new.setArguments(bundle);
        Log.d("Tag", "FragmentHome.PUT bundle data " + itemsCount);
        return Home_fragment_new;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        init();
        return rootView;
    }

    /**
     * Finds the views, reads the arguments and builds the adapter over mPostItems. It then wires
     * the refresh, cart and menu handlers and collects the category ids. The whole body is one try
     * block, so an exception is logged through writelog and the steps after it are skipped.
     */
    public void init() {
        try {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            emptytxt = (TextView) rootView.findViewById(R.id.EMPTYTEXT);
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

            common = new CommonClass(getActivity());
            // These arguments are written by createInstance. A missing int key reads as 0, which
            // would make the cache keys "0value" and "0ticks".
            itemsCount = getArguments().getInt(ITEMS_COUNT_KEY1);
            IsDisplayGrid = getArguments().getString(ISDISPLAYGRID);

            mPostItems = new ArrayList<JSONObject>();
            mPostMainItems = new ArrayList<JSONObject>();

            // A span count of 1 makes the grid layout a single-column list.
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(gridLayoutManager);


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            if (mPostItems != null && mPostItems.isEmpty() && mPostItems.equals(null)) {
                recyclerView.setVisibility(View.GONE);
                emptytxt.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptytxt.setVisibility(View.GONE);
                // The adapter keeps a reference to mPostItems. Later adds and clears followed by
                // notifyDataSetChanged therefore update the screen without creating a new adapter.
                productAdapter = new FarmProductAdapter(mPostItems, getActivity(), itemsCount, homeview);
                recyclerView.setAdapter(productAdapter);
            }
            // The lists are cleared right after attaching, so the first draw is empty and onResume
            // fills them from the cache or the network.
            mPostItems.clear();
            mPostMainItems.clear();
            productAdapter.notifyDataSetChanged();

            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);
            context = getActivity();

            PackageInfo pInfo = null;
            // The app's own version name is looked up here and later sent as AppVersion with the
            // ticks request.
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "PackageInfo 179: PackageManager.NameNotFoundException Error: " + e.getMessage(), getActivity());
            }
            VersionName = pInfo.versionName;

            //============Get Height & WIDTH Of Screen============
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = String.valueOf(dm.widthPixels);
            height = String.valueOf(dm.heightPixels);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // A visible progress bar means a load is already running, so a pull during it
                    // only stops the refresh spinner and starts nothing.
                    if (!progressBar.isShown()) {

                        mPostItems.clear();
                        mPostMainItems.clear();
                        productAdapter.notifyDataSetChanged();

                        if (common.is_internet_connected()) {

                            mPostItems.clear();
                            mPostMainItems.clear();
                            productAdapter.notifyDataSetChanged();

                            // Before asking the server, the cached JSON for this category is shown
                            // at once, so the user sees data while the stamp check runs.
                            if (!CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("false")
                                    || !CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("")) {
                                String jsontemp = CheckJsonData(String.valueOf(itemsCount));
                                try {
                                    // The cache can hold either a product array or an object with
                                    // a "Message" field, because SetDateStore stores whatever the
                                    // server returned. The text is parsed as an array first and as
                                    // an object if that fails.
                                    JSONArray postItems = new JSONArray(jsontemp);
                                    for (int i = 0; i < postItems.length(); i++) {
                                        mPostItems.add(postItems.getJSONObject(i));
                                        mPostMainItems.add(postItems.getJSONObject(i));
                                    }
                                } catch (JSONException e) {
                                    try {
                                        JSONObject jObj = new JSONObject(jsontemp);
                                        productmsg = jObj.getString("Message");
                                        emptytxt.setVisibility(View.VISIBLE);
                                        emptytxt.setText(productmsg);
                                        recyclerView.setVisibility(View.GONE);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                                common.ShowAndroidLog(getActivity(), tag, "::::::::LocalDataGetTemp:::::::" + jsontemp);
                            }

                            productAdapter.notifyDataSetChanged();

                            // A fresh task is created each time because an AsyncTask instance can
                            // be executed only once.
                            LoadTicksTask mytask1 = new LoadTicksTask();
                            mytask1.execute(String.valueOf(itemsCount));
                        } else {

                            // Offline, no request is made; a toast is shown and the spinner is
                            // stopped so it does not keep turning.
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    } else {

                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

            // When the adapter reports a saved cart item and the cart bar is hidden, onShow
            // reveals it after a short delay.
            productAdapter.setSaveCartListner(new SaveCartItemListner() {
                @Override
                public void onSaveItem(boolean isTrue) {
                    try {
                        if (isTrue) {
                            if (home_activity.mCart.getVisibility() == View.GONE) {
                                onShow();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // This second adapter shares mPostItems with productAdapter. It is only notified in
            // LoadDataProductTask when grid display is enabled.
            mAdapter = new FarmProductListItemAdapterNew(getActivity(), mPostItems, homeview);
            // Same cart handling as for productAdapter, so saving from either adapter shows the
            // cart bar.
            mAdapter.setSaveCartListner(new SaveCartItemListner() {
                @Override
                public void onSaveItem(boolean isTrue) {
                    try {
                        if (isTrue) {
                            if (home_activity.mCart.getVisibility() == View.GONE) {
                                onShow();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Without this call the fragment would never receive onCreateOptionsMenu, and the
            // search item would not appear.
            setHasOptionsMenu(true);

            // Builds CategoryId from the farm category JSON kept in the session. For example
            // [{"Id":"3"},{"Id":"07"}] gives "3,7,": parseInt drops leading zeros and objects
            // without "Id" are skipped. A non-numeric Id throws, and the outer catch logs it.
            if (!common.getSession(ConstValue.COMMON_CATGJSON_FARM).equalsIgnoreCase("")) {
                JSONArray postCatg = new JSONArray(common.getSession(ConstValue.COMMON_CATGJSON_FARM));
                for (int i = 0; i < postCatg.length(); i++) {
                    JSONObject jObj = postCatg.getJSONObject(i);
                    if (jObj.has("Id")) {
                        CategoryId = CategoryId + Integer.parseInt(jObj.getString("Id")) + ",";
                    }
                }
                Log.e(tag, "LocalCategory onCreate()::" + common.getSession(ConstValue.COMMON_CATGJSON_FARM));
            }

        } catch (Exception ex) {
            CommonClass.writelog(tag, "On_Create::290: Error: " + ex.getMessage(), getActivity());
        }
    }


    /**
     * Only logs the category number. The lists and adapters stay in the fields until the fragment
     * itself is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Tag", "FragmentHome.onDestroyView() has been called:" + itemsCount);
    }

    /**
     * Takes two params, the category and the server stamp from LoadTicksTask. It downloads the
     * product JSON, caches it with that stamp and fills the lists. A null result means success,
     * the internet message means no connection, and any other string is an error text.
     */
    class LoadDataProductTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call onPreExecute() Before");
            // When started from a swipe refresh, the spinner already shows progress, so the
            // progress bar is shown only for other starts.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The lists are emptied before the download so old items cannot mix with the new
            // response.
            mPostItems.clear();
            mPostMainItems.clear();
            productAdapter.notifyDataSetChanged();
            super.onPreExecute();
            common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call onPreExecute() After");

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call doInBackground() Before");
            String json = "";
            String responseString = null;
            if (common.is_internet_connected()) {
                try {
                    // Sends the customer key from the session, the category and the app version
                    // code to the products endpoint with method GET.
                    List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
                    JSONParser jParser = new JSONParser();
                    nameValuePairs1.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs1.add(new BasicNameValuePair("Category", params[0]));
                    nameValuePairs1.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    json = jParser.makeHttpRequest(ConstValue.GETPRODUCTS, "GET", nameValuePairs1);

                    // The cache and the stamp are written before the response is parsed, so even a
                    // "Message" object is cached. COMMON_ALLPRODUCTTICKS then holds the last stamp
                    // fetched for any category, which onResume compares against.
                    String ServerTicks = params[1];
                    SetDateStore(params[0], ServerTicks, json);
                    common.setSession(ConstValue.COMMON_ALLPRODUCTTICKS, ServerTicks);

                    if (json.equals("")) {
                        responseString = getResources().getString(R.string.error);
                    }
                    // A product array leaves responseString null, which means success. An object
                    // sets productmsg from its "Message" field instead.
                    try {
                        JSONArray postItems = new JSONArray(json);
                        for (int i = 0; i < postItems.length(); i++) {
                            mPostItems.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        JSONObject jObj = new JSONObject(json);
                        productmsg = jObj.getString("Message");
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "LoadDataProductTask.doInBackground() 568::CatogeryID::" + itemsCount + "::JSONException Error: " + e.getMessage() + "::SERVER DATA::" + json, getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "LoadDataProductTask.doInBackground() 572::CatogeryID::" + itemsCount + "::IOException Error: " + e.getMessage() + "::SERVER DATA::" + json, getActivity());
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call doInBackground() After");
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {
            try {
                common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call onPostExecute() Before");
                // Null means the download parsed. Items show the list; no items with a message
                // show the message; no items and no message change nothing visible.
                if (result == null) {
                    if (mPostItems != null && mPostItems.size() != 0) {
                        emptytxt.setVisibility(View.GONE);
                        productAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);

                        // The grid adapter is refreshed only when the argument flag is "true" and
                        // the session's display-mode flag is also set.
                        if (IsDisplayGrid.equalsIgnoreCase("true") && common.getSessionBool(ConstValue.COMMON_CATEGORY_DISPLAY_MODE)) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (!productmsg.equals("")) {

                            emptytxt.setVisibility(View.VISIBLE);
                            // Html.fromHtml lets the server message carry markup, which is
                            // rendered instead of shown as tags.
                            emptytxt.setText(Html.fromHtml(productmsg));
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                } else if (result.equals(ConstValue.COMMON_INTERNETMSG)) {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                } else {
                    if (!productmsg.equals("")) {
                        emptytxt.setVisibility(View.VISIBLE);
                        emptytxt.setText(Html.fromHtml(productmsg));
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        // With no server message to show, the error text is passed to the app
                        // crash screen.
                        CommonClass.AppCrashScreen(getActivity(), 0, tag, result);
                    }
                }

                // Every branch above reaches this point, so both the refresh spinner and the
                // progress bar are hidden after each download attempt.
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call onPostExecute() After");
            } catch (Exception ex) {
                CommonClass.writelog(tag, "LoadDataProductTask.onPostExecute() 609 :Exception Error: " + ex.getMessage(), getActivity());
            }
        }
    }

    /**
     * Runs each time the fragment becomes visible. Example: "5value" is cached and "5ticks" equals
     * COMMON_ALLPRODUCTTICKS, so the list is filled from the cache and no request is made. If
     * another category was downloaded later, the global stamp differs and LoadTicksTask runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // The bar is only visible while the cache is read. The tasks run asynchronously, so it
            // is hidden again below before they finish.
            progressBar.setVisibility(View.VISIBLE);
            if (CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("false")
                    && CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("")) {
                mPostItems.clear();
                mPostMainItems.clear();
                productAdapter.notifyDataSetChanged();
                LoadTicksTask mytask1 = new LoadTicksTask();
                mytask1.execute(String.valueOf(itemsCount));
            } else {
                String jsontemp = CheckJsonData(String.valueOf(itemsCount));
                // "false" is the marker CheckJsonData returns for an empty cache entry; any other
                // value is treated as cached JSON.
                if (!jsontemp.equalsIgnoreCase("false")) {
                    mPostItems.clear();
                    mPostMainItems.clear();
                    productAdapter.notifyDataSetChanged();
                    try {
                        JSONArray postItems = new JSONArray(jsontemp);
                        for (int i = 0; i < postItems.length(); i++) {
                            mPostItems.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        try {
                            JSONObject jObj = new JSONObject(jsontemp);
                            productmsg = jObj.getString("Message");
                            emptytxt.setVisibility(View.VISIBLE);
                            emptytxt.setText(Html.fromHtml(productmsg));
                            recyclerView.setVisibility(View.GONE);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                    common.ShowAndroidLog(getActivity(), tag, ":::::::LocalDataGetTemp:::::::::" + jsontemp);

                    productAdapter.notifyDataSetChanged();
                    // Compares the stamp cached for this category with the last stamp stored for
                    // any category; "false" means they differ or an entry is missing.
                    String result = CheckUPDATEData(String.valueOf(itemsCount), common.getSession(ConstValue.COMMON_ALLPRODUCTTICKS));
                    if (result.equalsIgnoreCase("false")) {
                        LoadTicksTask mytask1 = new LoadTicksTask();
                        mytask1.execute(String.valueOf(itemsCount));
                    }
                } else {
                    mPostItems.clear();
                    mPostMainItems.clear();
                    productAdapter.notifyDataSetChanged();
                    LoadTicksTask mytask1 = new LoadTicksTask();
                    mytask1.execute(String.valueOf(itemsCount));
                }


            }
            // If a download follows, LoadDataProductTask's onPreExecute shows the bar again when
            // no swipe refresh is active.
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onResume() 331::CatogeryID::" + itemsCount + "::Exception Error: " + ex.getMessage(), getActivity());
        }
    }

    /**
     * Returns the cached JSON only when both cache entries exist and the stored stamp equals
     * ticks, ignoring case. Otherwise it returns the string "false". Example: "5ticks" holds "A1";
     * ticks "a1" returns the JSON, ticks "B2" returns "false". Exceptions are logged and also give
     * "false".
     */
    public String CheckUPDATEData(String catid, String ticks) {
        String state = "false";
        try {
            String ticksName = catid + "ticks";
            String ProdName = catid + "value";
            String LocalTicks = common.getSession(ticksName);
            String LocalProdName = common.getSession(ProdName);
            if (LocalTicks.equals("") || LocalProdName.equals("")) {
                state = "false";
            } else {
                if (!LocalTicks.equalsIgnoreCase(ticks)) {
                    state = "false";
                } else {

                    state = LocalProdName;
                }
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "CheckUPDATEData() 627: Error:" + ex.getMessage(), getActivity());
        }

        return state;
    }

    /**
     * Returns the cached JSON whatever its stamp, or "false" when the entry is empty; callers
     * compare against that string.
     */
    public String CheckJsonData(String catid) {
        String state = "false";
        try {
            String ProdName = catid + "value";
            String LocalProdName = common.getSession(ProdName);
            if (LocalProdName.equals("")) {
                state = "false";
            } else {
                state = LocalProdName;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "CheckJsonData() 645: Error:" + ex.getMessage(), getActivity());
        }

        return state;
    }

    /**
     * Writes the stamp and the JSON under the category's two keys; CheckUPDATEData treats them as
     * a pair.
     */
    public void SetDateStore(String catid, String ticks, String json) {
        try {
            String ticksName = catid + "ticks";
            String ProdName = catid + "value";
            common.setSession(ticksName, ticks);
            common.setSession(ProdName, json);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "SetDateStore() 657: Error:" + ex.getMessage(), getActivity());
        }
    }

    /**
     * Fetches the server's current stamp and decides whether a download is needed or the cache can
     * be used. Its result follows the same null, internet-message or error-text convention as
     * LoadDataProductTask.
     */
    class LoadTicksTask extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs those two steps in
         * that order, so the values are ready when read.
         */
        boolean tickschange = false;
        String Ticks = "", catid = "";

        @Override
        protected void onPreExecute() {
            // With nothing cached, the lists are emptied so stale items from before are not shown
            // while the stamp is fetched.
            if (CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("false")) {
                mPostItems.clear();
                mPostMainItems.clear();
                productAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            common.ShowAndroidLog(getActivity(), tag, "LoadTicksTask Call doInBackground() before");
            String jsonTicks = "";
            if (common.is_internet_connected()) {

                try {
                    List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
                    JSONParser jParser = new JSONParser();
                    // Along with the customer key, the request carries the device model,
                    // manufacturer, OS release, screen size and app version name.
                    nameValuePairs2.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs2.add(new BasicNameValuePair("Model", Build.MODEL));
                    nameValuePairs2.add(new BasicNameValuePair("Manufact", Build.MANUFACTURER));
                    nameValuePairs2.add(new BasicNameValuePair("OsVersion", Build.VERSION.RELEASE));
                    nameValuePairs2.add(new BasicNameValuePair("Width", width));
                    nameValuePairs2.add(new BasicNameValuePair("Height", height));
                    nameValuePairs2.add(new BasicNameValuePair("AppVersion", VersionName));

                    jsonTicks = jParser.makeHttpRequest(ConstValue.GETPRODUCTTICKS, "GET", nameValuePairs2);
                    JSONObject jObj2 = new JSONObject(jsonTicks);
                    // A missing or empty "ticks" field changes nothing here. The result stays
                    // null, and onPostExecute takes the cache path.
                    if (jObj2.has("ticks") && !jObj2.getString("ticks").equalsIgnoreCase("")) {
                        String ServerTicks = jObj2.getString("ticks");
                        String LocalValue = CheckUPDATEData(params[0], ServerTicks);
                        // A different stamp or an incomplete cache means the products must be
                        // downloaded, so the stamp and category are kept for onPostExecute.
                        if (LocalValue.equalsIgnoreCase("false")) {
                            tickschange = true;
                            Ticks = jObj2.getString("ticks");
                            catid = params[0];
                        } else {
                            // The stamp matches, so the cache is used, but only when the list is
                            // still empty. This keeps items already loaded by onResume or a
                            // refresh from being added twice.
                            if (mPostItems.size() <= 0) {
                                try {
                                    JSONArray postItems = new JSONArray(LocalValue);
                                    for (int i = 0; i < postItems.length(); i++) {
                                        mPostItems.add(postItems.getJSONObject(i));
                                        mPostMainItems.add(postItems.getJSONObject(i));
                                    }
                                    common.ShowAndroidLog(getActivity(), tag, ":::::::LocalDataGet:::::::::" + LocalValue);
                                } catch (Exception e) {
                                    JSONObject jObj = new JSONObject(LocalValue);
                                    productmsg = jObj.getString("Message");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSON failure becomes the result and onPostExecute only stops the spinner.
                    // An IOException leaves the result null, so the cache fallback runs.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "LoadTicksTask.doInBackground() 470::CatogeryID::" + itemsCount + "::JSONException Error: " + e.getMessage() + ":::Server DATA::" + jsonTicks, getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "LoadTicksTask.doInBackground() 474::CatogeryID::" + itemsCount + "::IOException Error: " + e.getMessage() + ":::Server DATA::" + jsonTicks, getActivity());
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getActivity(), tag, "LoadTicksTask Call doInBackground() After");
            return responseString;
        }

        @Override
        protected void onPostExecute(final String result) {

            try {
                common.ShowAndroidLog(getActivity(), tag, "LoadTicksTask Call onPostExecute() Before");
                if (result == null) {

                    // A changed stamp starts the download with the saved category and stamp. The
                    // refresh spinner is left on until that task's onPostExecute stops it.
                    if (tickschange) {
                        mPostItems.clear();
                        mPostMainItems.clear();
                        productAdapter.notifyDataSetChanged();
                        LoadDataProductTask mytask = new LoadDataProductTask();
                        mytask.execute(catid, Ticks);
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // If the list is still empty after the stamp check, the cached JSON is
                        // loaded as a fallback, parsed as an array or as a "Message" object.
                        if (mPostItems.equals("") || mPostItems.equals(null) || mPostItems.size() == 0) {
                            if (!CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("false")
                                    || !CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("")) {
                                String jsontemp = CheckJsonData(String.valueOf(itemsCount));
                                mPostItems.clear();
                                mPostMainItems.clear();
                                productAdapter.notifyDataSetChanged();
                                try {
                                    JSONArray postItems = new JSONArray(jsontemp);
                                    for (int i = 0; i < postItems.length(); i++) {
                                        mPostItems.add(postItems.getJSONObject(i));
                                        mPostMainItems.add(postItems.getJSONObject(i));
                                    }
                                } catch (JSONException e) {
                                    try {
                                        JSONObject jObj = new JSONObject(jsontemp);
                                        productmsg = jObj.getString("Message");
                                        emptytxt.setVisibility(View.VISIBLE);
                                        emptytxt.setText(productmsg);
                                        recyclerView.setVisibility(View.GONE);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    e.printStackTrace();
                                }
                                common.ShowAndroidLog(getActivity(), tag, "::::::::LocalDataGetTemp:::::::LoadTicksTask.onPostExecute():::" + jsontemp);
                            }
                        }
                        productAdapter.notifyDataSetChanged();
                    }
                } else if (result.equals(ConstValue.COMMON_INTERNETMSG)) {
                    // No connection: the spinner stops and the internet message is shown as a
                    // toast.
                    mSwipeRefreshLayout.setRefreshing(false);
                    common.setToastMessage(result);
                } else {
                    // Any other error text only stops the spinner; the list keeps whatever it
                    // already holds.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                common.ShowAndroidLog(getActivity(), tag, "LoadTicksTask Call onPostExecute() After");
            } catch (Exception ex) {
                CommonClass.writelog(tag, "LoadTicksTask.onPostExecute() 506 :Exception Error: " + ex.getMessage(), getActivity());
                // An exception while updating the UI is logged and also sent to the app crash
                // screen.
                CommonClass.AppCrashScreen(getActivity(), 0, tag, ex.getMessage());
            }

        }
    }

    /**
     * After 100 ms, hides home_activity's cart bar if it is visible and plays the BaseActivity
     * animation. The visibility check prevents running the animation twice.
     */
    public void onHide() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (home_activity.mCart.getVisibility() == View.VISIBLE) {
                    home_activity.mCart.setVisibility(View.GONE);
                    ((BaseActivity) context).onTopBottomAnimation();
                }
            }
        }, 100);

    }

    /**
     * Mirror of onHide: after 100 ms it shows the cart bar only if it is hidden, then plays the
     * reverse animation.
     */
    public void onShow() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (home_activity.mCart.getVisibility() == View.GONE) {
                    home_activity.mCart.setVisibility(View.VISIBLE);
                    ((BaseActivity) context).onBottomTopAnimation();
                }
            }
        }, 100);

    }

    /**
     * Inflates the farm menu with the activity's inflater and hides the notification item. The
     * search item uses a custom action view, so its click listener calls performIdentifierAction
     * to route the tap to onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        context.getMenuInflater().inflate(R.menu.farm_home, menu);
        final MenuItem itemsearch = menu.findItem(R.id.nav_search);
        MenuItem itemnfti = menu.findItem(R.id.nav_nfti);
        itemnfti.setVisible(false);
        mMenu = menu;
        itemsearch.setVisible(true);
        View count5 = itemsearch.getActionView();
        count5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.performIdentifierAction(itemsearch.getItemId(), 0);
            }
        });
    }

    /**
     * Search opens the product search screen with the collected category ids, and only when a
     * connection is available. The superclass result is returned for every item, search included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_search) {
            try {
                if (common.is_internet_connected()) {
                    Intent intent = new Intent(getActivity(), FarmHouseProductSearchActivity.class);
                    intent.putExtra("CategoryId", CategoryId);
                    startActivity(intent);
                    common.onClickAnimation(getActivity());
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }

            } catch (Exception ex) {
                CommonClass.writelog(tag, "onOptionsItemSelected()780: Error: " + ex.getMessage(), getActivity());
            }


        }

        return super.onOptionsItemSelected(item);
    }

}
