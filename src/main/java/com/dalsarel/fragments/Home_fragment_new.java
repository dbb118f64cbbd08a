/*
 * Shows one category's products in a RecyclerView, serving them from a per-category JSON cache in
 * session storage and going back to the server when a version token called "ticks" changes.
 * onResume and the pull-to-refresh listener fill the shared mPostItems/mPostMainItems lists from
 * the cache, then start LoadTicksTask, which fetches the server's current ticks. When the cached
 * ticks are missing or differ, that task chains LoadDataProductTask, which downloads the products,
 * rewrites the cache and refills the lists. The same list is given to a single-column
 * ProductAdapter and a four-column ProductListItemAdapterNew, which a menu switch swaps and a
 * session flag remembers. The menu also opens search and a payment screen that shows the stored
 * balance, and saving an item to the cart reveals the host activity's cart bar.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.PaymentGatewayActivity;
import com.dalsarel.activity.ProductSearchActivity;
import com.dalsarel.adapters.ProductAdapter;
import com.dalsarel.adapters.ProductListItemAdapterNew;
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

/**
 * Needs createInstance for its arguments, and a host that is a BaseActivity, because onShow and
 * onHide cast the activity to that type.
 */
public class Home_fragment_new extends Fragment {
    private Activity context;
    /**
     * Bundle key for the int that the rest of the class uses as the category id: it names the
     * cache keys and is sent as the request's Category.
     */
    public static final String ITEMS_COUNT_KEY1 = "CATEGORYTYPE";
    /**
     * Bundle key for the "true"/other string that decides whether the grid switch is offered in
     * the menu.
     */
    public static final String ISDISPLAYGRID = "ISGRID";
    private TextView emptytxt, mAmtTxt;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String productmsg;
    private GridLayoutManager gridLayoutManager;
    private CommonClass common;
    /**
     * Both lists are cleared and refilled together at every load step; mPostItems is the list
     * passed to both adapters' constructors.
     */
    private ArrayList<JSONObject> mPostItems, mPostMainItems;
    private int itemsCount;
    private ProgressBar progressBar;
    /**
     * Screen size in pixels and the app's version name, set in init and sent as parameters with
     * the ticks request.
     */
    private String width, height, VersionName;
    private ProductAdapter productAdapter;
    private String IsDisplayGrid = "";
    private ProductListItemAdapterNew mAdapter;
    /**
     * Static, so the view passed by the most recent createInstance call is the one every instance
     * hands to its adapters.
     */
    private static View homeview;
    private View rootView;
    /**
     * Stores the category number and grid flag in the arguments bundle so init can read them back
     * after the fragment is recreated, for example createInstance(5, v, "true") yields arguments
     * {CATEGORYTYPE=5, ISGRID="true"}.
     */
    public static Home_fragment_new createInstance(int itemsCount, View v, String isDisplaygrid) {
        homeview = v;
        Home_fragment_new fragment = new Home_fragment_new();
        Bundle bundle = new Bundle();
        bundle.putInt(ITEMS_COUNT_KEY1, itemsCount);
        bundle.putString(ISDISPLAYGRID, isDisplaygrid);
        fragment.setArguments(bundle);
        Log.d("Tag", "FragmentHome.PUT bundle data " + itemsCount);
        return fragment;
    }

    private String tag = "Home_fragment_new";
    private String jsonPlace = "";
    private Menu mMenu;
    private MenuItem itemswitch;
    private String balance = "";
    /**
     * Comma-separated category ids built in init; a non-empty value makes the search item visible
     * and is passed to the search screen.
     */
    private String CategoryId = "";

    /**
     * The layout must be inflated into rootView before init runs, since init looks up every view
     * through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        init();
        return rootView;
    }

    /**
     * Wires views, adapters and listeners, then reads the category list and balance from the
     * session; any exception jumps to the single catch at the end and leaves the remaining setup
     * undone.
     */
    public void init() {
        try {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            emptytxt = (TextView) rootView.findViewById(R.id.EMPTYTEXT);
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
            common = new CommonClass(getActivity());

            // getArguments() is only filled when the fragment was built by createInstance.
            itemsCount = getArguments().getInt(ITEMS_COUNT_KEY1);
            IsDisplayGrid  = getArguments().getString(ISDISPLAYGRID);
            mPostItems = new ArrayList<JSONObject>();
            mPostMainItems = new ArrayList<JSONObject>();
            // Starts in one column; multipleGridView and singleGridView replace this manager when
            // the display mode changes.
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(gridLayoutManager);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int currentFirstVisible = gridLayoutManager.findFirstVisibleItemPosition();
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
                // Attaches the single-column ProductAdapter; productAdapter must exist here
                // because the refresh listener, onResume and both tasks call it without a null
                // check.
                recyclerView.setVisibility(View.VISIBLE);
                emptytxt.setVisibility(View.GONE);
                productAdapter = new ProductAdapter(mPostItems, getActivity(), itemsCount, homeview);
                recyclerView.setAdapter(productAdapter);
            }
            // Starts empty; the data arrives in onResume, which the fragment lifecycle runs after
            // onCreateView.
            mPostItems.clear();
            mPostMainItems.clear();
            productAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);

            // Kept for onCreateOptionsMenu and the delayed cart runnables, which use it instead of
            // calling getActivity() again.
            context = getActivity();
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "PackageInfo 179: PackageManager.NameNotFoundException Error: " + e.getMessage(), getActivity());
            }
            VersionName = pInfo.versionName;
            // Width and height are stored as strings because they go straight into the request
            // parameters.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = String.valueOf(dm.widthPixels);
            height = String.valueOf(dm.heightPixels);
            // Pull-to-refresh first redraws from the cache so the list is not blank, then asks the
            // server whether that cache is stale.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A visible progress bar means a LoadDataProductTask is running, so the
                    // gesture is cancelled instead of starting a second load.
                    if (!progressBar.isShown()) {
                        mPostItems.clear();
                        mPostMainItems.clear();
                        productAdapter.notifyDataSetChanged();
                        if (common.is_internet_connected()) {
                            mPostItems.clear();
                            mPostMainItems.clear();
                            productAdapter.notifyDataSetChanged();
                            if (!CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("false") || !CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("")) {
                                String jsontemp = CheckJsonData(String.valueOf(itemsCount));
                                try {
                                    // A cached product list is a JSON array; when the server
                                    // returned an object instead, its "Message" text is shown in
                                    // place of the list.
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
                            // The cache-first display above is followed by the staleness check in
                            // every online branch of this listener.
                            new LoadTicksTask().execute(String.valueOf(itemsCount));
                        } else {
                            // Offline: the spinner is stopped at once, since no task will be
                            // started to stop it.
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
            // When a save succeeds and the cart bar is hidden, onShow slides it in; the same
            // behaviour is provided to later adapters by cartItemListner.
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

            // Built now so that LoadDataProductTask can notify it; it is only attached to the
            // RecyclerView by multipleGridView.
            mAdapter = new ProductListItemAdapterNew(getActivity(), mPostItems,homeview);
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

            // Makes the framework call onCreateOptionsMenu for this fragment.
            setHasOptionsMenu(true);
            // COMMON_CATGJSON holds a JSON array of category objects; nothing is built when the
            // session value is empty.
            if (!common.getSession(ConstValue.COMMON_CATGJSON).equalsIgnoreCase("")) {
                JSONArray postCatg = new JSONArray(common.getSession(ConstValue.COMMON_CATGJSON));
                for (int i = 0; i < postCatg.length(); i++) {
                    JSONObject jObj = postCatg.getJSONObject(i);
                    if (jObj.has("Id")) {
                        // Each id is parsed as an int and followed by a comma, so ids "3" and "07"
                        // give "3,7,"; a non-numeric id throws to the outer catch, which also
                        // skips the balance read below.
                        CategoryId = CategoryId + Integer.parseInt(jObj.getString("Id")) + ",";
                    }
                }
                Log.e(tag, "LocalCategory onCreate()::" + common.getSession(ConstValue.COMMON_CATGJSON));
            }
            // Read here for onCreateOptionsMenu, which turns it into the signed amount on the bell
            // item.
            balance = common.getSession(ConstValue.COMMON_BALANCE_AMOUNT);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "On_Create::290: Error: " + ex.getMessage(), getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Tag", "FragmentHome.onDestroyView() has been called:" + itemsCount);
    }

    /**
     * Each time the fragment becomes visible it redraws from the cache and, if needed, starts
     * LoadTicksTask to check the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hidden again at the end of this method, before any task it starts has finished, so
            // it does not track the network load.
            progressBar.setVisibility(View.VISIBLE);
            if (!CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("false") || !CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("")) {
                String jsontemp = CheckJsonData(String.valueOf(itemsCount));
                // CheckJsonData returns the literal "false" when nothing is cached, which sends
                // control to the else branch that loads from the server.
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
                        // A cached error object is shown through its "Message"; if it has no such
                        // key the JSONException reaches the outer catch, which logs it and hides
                        // the progress bar.
                        JSONObject jObj = new JSONObject(jsontemp);
                        productmsg = jObj.getString("Message");
                        emptytxt.setVisibility(View.VISIBLE);
                        emptytxt.setText(Html.fromHtml(productmsg));
                        recyclerView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    common.ShowAndroidLog(getActivity(), tag, ":::::::LocalDataGetTemp:::::::::" + jsontemp);
                    productAdapter.notifyDataSetChanged();
                    // The cached ticks for this category are compared with the last ticks saved by
                    // any download (COMMON_ALLPRODUCTTICKS); a mismatch or missing entry triggers
                    // the server check, and a match keeps the cached list.
                    if (CheckUPDATEData(String.valueOf(itemsCount), common.getSession(ConstValue.COMMON_ALLPRODUCTTICKS)).equalsIgnoreCase("false")) {
                        new LoadTicksTask().execute(String.valueOf(itemsCount));
                    }
                } else {
                    // Nothing usable in the cache, so the lists are emptied and the server is
                    // asked for the ticks.
                    mPostItems.clear();
                    mPostMainItems.clear();
                    productAdapter.notifyDataSetChanged();
                    new LoadTicksTask().execute(String.valueOf(itemsCount));
                }
            } else {
                // Clears the lists and starts the server check, the same steps as the
                // nothing-cached branch above.
                mPostItems.clear();
                mPostMainItems.clear();
                productAdapter.notifyDataSetChanged();
                new LoadTicksTask().execute(String.valueOf(itemsCount));
            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onResume() 331::CatogeryID::" + itemsCount
                    + "::Exception Error: " + ex.getMessage(), getActivity());
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the cached product JSON for catid only if its stored ticks match ticks, ignoring
     * case, and "false" otherwise. For catid "5" it reads keys "5ticks" and "5value"; stored "abc"
     * against "ABC" returns the JSON, against "abd" returns "false".
     */
    public String CheckUPDATEData(String catid, String ticks) {
        String json = "";
        try {
            String ticksName = catid + "ticks";
            String ProdName = catid + "value";
            String LocalTicks = common.getSession(ticksName);
            json = common.getSession(ProdName);

            // A missing ticks entry or a missing product entry both count as stale.
            if (LocalTicks.equals("") || json.equals("")) {
                return "false";
            } else {

                if (LocalTicks.equalsIgnoreCase(ticks)) {
                    return json;
                } else {
                    return "false";
                }
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "CheckUPDATEData() 627: Error:" + ex.getMessage(), getActivity());
            json = "false";
        }
        return json;
    }

    /**
     * Returns whatever is cached under "<catid>value" regardless of ticks, or "false" when that
     * entry is empty or reading the session throws.
     */
    public String CheckJsonData(String catid) {
        String json = "";
        try {

            String ProdName = catid + "value";
            json = common.getSession(ProdName);

            if (json.equals("")) {
                return "false";
            } else {
                return json;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "CheckJsonData() 645: Error:" + ex.getMessage(), getActivity());
            json = "false";
        }
        return json;
    }

    // Caches a category's product JSON under "<catid>value" and its server ticks under "<catid>ticks"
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
     * After a 100 ms delay, hides the host activity's cart bar and plays its top-to-bottom
     * animation, doing nothing if the bar is already hidden.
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
        }, 100L);
    }

    /**
     * Mirror of onHide: after 100 ms reveals the cart bar with the bottom-to-top animation, only
     * if it is currently hidden.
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
        }, 100L);
    }


    /**
     * Builds the toolbar: search, grid/list switch and a bell item whose action view shows the
     * balance; clicks on the custom action views are routed back into onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        context.getMenuInflater().inflate(R.menu.home_new, menu);
        final MenuItem itemb = menu.findItem(R.id.nav_bell);
        final MenuItem itemsearch = menu.findItem(R.id.nav_search);
        itemswitch = menu.findItem(R.id.swichid);
        mMenu = menu;
        // Search needs the category ids collected in init, so it is hidden when none were found.
        if (CategoryId != null && !CategoryId.isEmpty()) {
            itemsearch.setVisible(true);
        } else {
            itemsearch.setVisible(false);
        }

        // When the grid is allowed, the stored display mode is applied straight away, replacing
        // the single-column adapter set in init.
        if (IsDisplayGrid.equalsIgnoreCase("true")) {
            itemswitch.setVisible(true);
            if (common.getSessionBool(ConstValue.COMMON_CATEGORY_DISPLAY_MODE)) {
                multipleGridView();
            } else {
                singleGridView();
            }
        }else{
            itemswitch.setVisible(false);
        }
        // The switch view is attached even when the item is hidden, so the listener below is
        // always registered.
        itemswitch.setActionView(R.layout.toggle_button_layout);
        Switch switchAB = (Switch) itemswitch.getActionView().findViewById(R.id.switchAB);
        switchAB.setChecked(common.getSessionBool(ConstValue.COMMON_CATEGORY_DISPLAY_MODE));
        switchAB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only gives four columns when the grid is allowed;
                // otherwise the mode is saved as false and the list stays single-column.
                if (isChecked) {
                    if (IsDisplayGrid.equalsIgnoreCase("true")) {
                        if (common != null)
                            common.setSessionBool(ConstValue.COMMON_CATEGORY_DISPLAY_MODE, true);
                        multipleGridView();
                    } else {
                        if (common != null)
                            common.setSessionBool(ConstValue.COMMON_CATEGORY_DISPLAY_MODE, false);
                        singleGridView();
                    }
                } else {
                    if (common != null)
                        common.setSessionBool(ConstValue.COMMON_CATEGORY_DISPLAY_MODE, false);
                    singleGridView();
                }
            }
        });

        try {
            // The balance string is split on the currency string resource: text before it must
            // contain "balance" or "outstanding" and the text after it is the amount. An amount of
            // 12.6 rounds to 13 and shows "+13" or "-13"; 0.4 rounds to 0 and shows "0" with no
            // sign.
            if (balance != null && !balance.isEmpty()) {
                mAmtTxt = (TextView) itemb.getActionView().findViewById(R.id.amountbal);
                String[] parts = balance.split(getResources().getString(R.string.rs));

                // A string without the separator has no parts[1]; that exception, like a bad
                // number, is caught below and leaves the badge unchanged.
                float value = Float.parseFloat(parts[1]);
                int totalamout = Math.round(value);
                // Only a non-zero amount gets a sign, and one whose prefix has neither keyword
                // sets no text at all.
                if (totalamout != 0) {
                    if (parts[0].contains("balance")) {
                        mAmtTxt.setText(Html.fromHtml("+" + String.valueOf(totalamout)));
                    } else if (parts[0].contains("outstanding")) {
                        mAmtTxt.setText(Html.fromHtml("-" + String.valueOf(totalamout)));
                    }
                } else {
                    mAmtTxt.setText(Html.fromHtml(String.valueOf(totalamout)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Action views take their own clicks, so each one forwards the click to the menu item it
        // belongs to.
        final View bellView = itemb.getActionView();
        final View searchView = itemsearch.getActionView();

        bellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.performIdentifierAction(itemb.getItemId(), 0);
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.performIdentifierAction(itemsearch.getItemId(), 0);
            }
        });
    }



    /**
     * Both items need a connection; without one a toast is shown and no screen opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_search) {
            try {
                if (common.is_internet_connected()) {
                    Intent intent = new Intent(getActivity(), ProductSearchActivity.class);
                    // The comma-separated ids from init let the search screen limit results to
                    // these categories.
                    intent.putExtra("CategoryId", CategoryId);
                    startActivity(intent);
                    common.onClickAnimation(getActivity());
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onOptionsItemSelected()780: Error: " + ex.getMessage(), getActivity());
            }
        } else if (id == R.id.nav_bell) {
            try {
                if (common.is_internet_connected()) {
                    Intent intent = new Intent(getActivity(), PaymentGatewayActivity.class);
                    startActivity(intent);
                    common.onClickAnimation(getActivity());
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onOptionsItemSelected() 793: Error: " + ex.getMessage(), getActivity());
            }
        }
        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Switches to four columns with a fresh ProductListItemAdapterNew over mPostItems and fades
     * the list in.
     */
    public void multipleGridView() {
        Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        recyclerView.startAnimation(animFadeOut);
        recyclerView.setVisibility(View.VISIBLE);
        // A new manager is created because the span count is fixed per manager in this code.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new ProductListItemAdapterNew(getActivity(), mPostItems,homeview);
        mAdapter.setSaveCartListner(cartItemListner());
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Switches to one column; the productAdapter field is replaced, so later notify calls in the
     * tasks reach the adapter now on screen.
     */
    public void singleGridView() {
        Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        recyclerView.startAnimation(animFadeOut);
        recyclerView.setVisibility(View.VISIBLE);
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        productAdapter = new ProductAdapter(mPostItems, getActivity(), itemsCount, homeview);
        productAdapter.setSaveCartListner(cartItemListner());
        recyclerView.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
    }

    /**
     * Shared cart callback for adapters created after init: a successful save reveals the cart bar
     * only when it is hidden.
     */
    private SaveCartItemListner cartItemListner() {
        return new SaveCartItemListner() {
            @Override
            public void onSaveItem(boolean isTrue) {
                try {
                    if (isTrue && home_activity.mCart.getVisibility() == View.GONE) {
                        onShow();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Asks the server for the current product ticks and decides between the cache and a full
     * download; params[0] is the category number as a string.
     */
    class LoadTicksTask extends AsyncTask<String, Void, String> {
        /**
         * Set in the background when the cache is stale; Ticks and catid then carry the values
         * that onPostExecute passes to LoadDataProductTask.
         */
        boolean tickschange = false;
        String Ticks = "", catid = "";
        /**
         * Filled off the UI thread and only merged into mPostItems in onPostExecute, which runs on
         * the UI thread.
         */
        ArrayList<JSONObject> cachedItems = new ArrayList<JSONObject>();

        /**
         * Empties the lists before the request, so the cache-filled list from the caller is
         * cleared again here.
         */
        @Override
        protected void onPreExecute() {
            mPostItems.clear();
            mPostMainItems.clear();
            productAdapter.notifyDataSetChanged();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Returns null on success, the JSON error text on a parse failure, or the offline message;
         * an IOException leaves it null.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            common.ShowAndroidLog(getActivity(), tag, "LoadTicksTask Call doInBackground() before");
            String jsonTicks = "";
            if (common.is_internet_connected()) {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    JSONParser jParser = new JSONParser();
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("Model", Build.MODEL));
                    nameValuePairs.add(new BasicNameValuePair("Manufact", Build.MANUFACTURER));
                    nameValuePairs.add(new BasicNameValuePair("OsVersion", Build.VERSION.RELEASE));
                    nameValuePairs.add(new BasicNameValuePair("Width", width));
                    nameValuePairs.add(new BasicNameValuePair("Height", height));
                    nameValuePairs.add(new BasicNameValuePair("AppVersion", VersionName));
                    // The ticks request carries the customer key, device model, maker, OS version,
                    // screen size and app version.
                    jsonTicks = jParser.makeHttpRequest(ConstValue.GETPRODUCTTICKS, "GET", nameValuePairs);

                    JSONObject ticksObj = new JSONObject(jsonTicks);
                    // A reply without a non-empty "ticks" leaves tickschange false, so
                    // onPostExecute falls back to the cache.
                    if (ticksObj.has("ticks") && !ticksObj.getString("ticks").equalsIgnoreCase("")) {
                        String ServerTicks = ticksObj.getString("ticks");
                        String LocalValue = CheckUPDATEData(params[0], ServerTicks);
                        // "false" means no cache or different ticks, so a download is scheduled.
                        if (LocalValue.equalsIgnoreCase("false")) {
                            tickschange = true;
                            Ticks = ticksObj.getString("ticks");
                            catid = params[0];
                        } else {
                            // Cache matches the server: its array is copied into cachedItems; an
                            // error object only supplies productmsg.
                            if (mPostItems.size() <= 0) {
                                try {
                                    JSONArray postItems = new JSONArray(LocalValue);
                                    for (int i = 0; i < postItems.length(); i++) {
                                        cachedItems.add(postItems.getJSONObject(i));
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

                    // The message becomes the result, so onPostExecute stops the spinner and skips
                    // both the download and the cache fallback.
                    response = e.getMessage();
                    CommonClass.writelog(tag, "LoadTicksTask.doInBackground() 470::CatogeryID::" + itemsCount
                            + "::JSONException Error: " + e.getMessage()
                            + ":::Server DATA::" + jsonTicks, getActivity());
                } catch (IOException e) {
                    // The result stays null here, so onPostExecute treats it like a successful
                    // check and shows the cached data.
                    e.printStackTrace();
                    CommonClass.writelog(tag, "LoadTicksTask.doInBackground() 474::CatogeryID::" + itemsCount
                            + "::IOException Error: " + e.getMessage()
                            + ":::Server DATA::" + jsonTicks, getActivity());
                }
            } else {
                response = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getActivity(), tag, "LoadTicksTask Call doInBackground() After");
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                common.ShowAndroidLog(getActivity(), tag, "LoadTicksTask Call onPostExecute() Before");
                // Null result: either chain the download or fall back to what is cached.
                if (result == null) {
                    // The new ticks are passed along so LoadDataProductTask can save them with the
                    // downloaded JSON.
                    if (tickschange) {
                        mPostItems.clear();
                        mPostMainItems.clear();
                        productAdapter.notifyDataSetChanged();
                        LoadDataProductTask mytask = new LoadDataProductTask();
                        mytask.execute(catid, Ticks);
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // cachedItems is only merged when the lists are still empty, which avoids
                        // duplicate rows.
                        if (mPostItems.isEmpty()) {
                            mPostItems.addAll(cachedItems);
                            mPostMainItems.addAll(cachedItems);
                        }
                        // If the ticks-matched path produced nothing, the cache is read once more
                        // ignoring ticks, with an error object shown through its "Message".
                        if ((mPostItems.equals("") || mPostItems.equals(null) || mPostItems.size() == 0) && (!CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase("false") && !CheckJsonData(String.valueOf(itemsCount)).equalsIgnoreCase(""))) {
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
                        productAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed check only stops the spinner; a toast is shown for the offline
                    // message alone.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (result.equals(ConstValue.COMMON_INTERNETMSG)) {
                        common.setToastMessage(result);
                    }
                }
                common.ShowAndroidLog(getActivity(), tag, "LoadTicksTask Call onPostExecute() After");
            } catch (Exception ex) {
                CommonClass.writelog(tag, "LoadTicksTask.onPostExecute() 506 :Exception Error: " +
                        ex.getMessage(), getActivity());
                // Any exception here, such as a view lookup failing after the fragment has gone,
                // is logged and the shared crash screen is shown.
                CommonClass.AppCrashScreen(getActivity(), 0, tag, ex.getMessage());
            }

        }
    }

    /**
     * Downloads the products for one category, caches them with the ticks they belong to and fills
     * the lists; params are the category and the server ticks.
     */
    class LoadDataProductTask extends AsyncTask<String, Void, String> {
        /**
         * Parsed in the background and only added to the shared lists in onPostExecute on the UI
         * thread.
         */
        ArrayList<JSONObject> loadedItems = new ArrayList<JSONObject>();
        /**
         * The progress bar is skipped during a pull-to-refresh because the swipe spinner is
         * already showing.
         */
        @Override
        protected void onPreExecute() {
            common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call onPreExecute() Before");
            if (!mSwipeRefreshLayout.isRefreshing()) {
                progressBar.setVisibility(View.VISIBLE);
            }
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
            String response = null;
            String json = "";
            if (common.is_internet_connected()) {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    JSONParser jParser = new JSONParser();
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("Category", params[0]));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    // Sends the customer key, the category and the app version code.
                    json = jParser.makeHttpRequest(ConstValue.GETPRODUCTS, "GET", nameValuePairs);

                    String ServerTicks = params[1];
                    // The raw response, error object included, is cached under this category with
                    // the new ticks before it is parsed.
                    SetDateStore(params[0], ServerTicks, json);
                    // Recorded as the global ticks, which onResume compares against each
                    // category's cached ticks.
                    common.setSession(ConstValue.COMMON_ALLPRODUCTTICKS, ServerTicks);
                    // An empty body sets the error text, but the parse below then throws and the
                    // catch replaces it with the exception message.
                    if (json.equals("")) {
                        response = getResources().getString(R.string.error);
                    }
                    try {
                        JSONArray postItems = new JSONArray(json);
                        for (int i = 0; i < postItems.length(); i++) {
                            loadedItems.add(postItems.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        // A non-array reply is read as an object whose "Message" explains why
                        // there are no products.
                        JSONObject jObj = new JSONObject(json);
                        productmsg = jObj.getString("Message");
                    }
                } catch (JSONException e) {
                    response = e.getMessage();
                    CommonClass.writelog(tag, "LoadDataProductTask.doInBackground() 568::CatogeryID::" + itemsCount
                            + "::JSONException Error: " + e.getMessage()
                            + "::SERVER DATA::" + json, getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "LoadDataProductTask.doInBackground() 572::CatogeryID::" + itemsCount
                            + "::IOException Error: " + e.getMessage()
                            + "::SERVER DATA::" + json, getActivity());
                }
            } else {
                response = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call doInBackground() After");
            return response;
        }


        /**
         * Runs on the UI thread: adds the downloaded items, then shows the list, the server
         * message, a toast or the crash screen depending on the result.
         */
        @Override
        protected void onPostExecute(String result) {

            try {
                common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call onPostExecute() Before");
                mPostItems.addAll(loadedItems);
                mPostMainItems.addAll(loadedItems);
                if (result == null) {
                    // The four-column adapter is only notified when it can be on screen, that is
                    // when the grid is allowed and the saved mode is grid.
                    if (mPostItems != null && mPostItems.size() != 0) {
                        emptytxt.setVisibility(View.GONE);
                        productAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if(IsDisplayGrid.equalsIgnoreCase("true") && common.getSessionBool(ConstValue.COMMON_CATEGORY_DISPLAY_MODE)){
                        mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty download with no message leaves the current views as they are.
                        if (productmsg != null && !productmsg.equals("")) {
                            emptytxt.setVisibility(View.VISIBLE);
                            emptytxt.setText(Html.fromHtml(productmsg));
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } else {

                    if (result.equals(ConstValue.COMMON_INTERNETMSG)) {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    } else {
                        // A JSON failure with a known server message shows that message; any other
                        // error opens the crash screen.
                        if (!productmsg.equals("")) {
                            emptytxt.setVisibility(View.VISIBLE);
                            emptytxt.setText(Html.fromHtml(productmsg));
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            CommonClass.AppCrashScreen(getActivity(), 0, tag, result);
                        }
                    }
                }
                // Reached after every branch unless an exception was thrown, which leaves the
                // spinners running.
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                common.ShowAndroidLog(getActivity(), tag, "LoadDataProductTask Call onPostExecute() After");
            } catch (Exception ex) {
                CommonClass.writelog(tag, "LoadDataProductTask.onPostExecute() 609 :Exception Error: " +
                        ex.getMessage(), getActivity());
            }

        }
    }

}
