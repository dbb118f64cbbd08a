/*
 * Shows a farm-house home screen with a two-column category grid and an auto-rotating banner
 * slider, both filled from one server response, plus a cart bar and toolbar actions for search and
 * notifications. onCreate reads an optional banner-click extra and calls init. init wires the
 * views, adapters and click listeners, and starts a Timer whose ticks are posted to a main-thread
 * Handler to advance the slider. Category ids for search are joined into a comma-separated string,
 * either from cached session JSON or by LoadCatgTask, which fetches the list and caches it.
 * getCategoryDetail runs from init, and again from onResume while mCategoryResponse is empty; its
 * onPostExecute rebuilds the grid adapter, the banner adapter and the dot indicators.
 */
package com.dalsarel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.FarmHouseHomePageAdpter_new;
import com.dalsarel.adapters.SliderimageAdpter;
import com.dalsarel.model.CategoryModel;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyFarmCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the page-change listener so the dot indicator follows whichever banner page is
 * selected.
 */
public class FarmHouseHomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Log tag, also passed to writelog and AppCrashScreen to identify this screen.
     */
    static final String tag = "FarmHouseHomeActivity";
    /**
     * Static, so each init overwrites it and other classes see the views and cart of the most
     * recently initialised instance.
     */
    public static View mCart;
    static String type = "0", Categoryid = "", ProductId = "", notificationId = "";
    public static TextView txtPlaceOrder;
    public static MyFarmCart myCart;
    public LinearLayout llplace, input_bar;
    private ViewPager mViewPagerAdvertiseImages;
    private LinearLayout mLlPagerIndicator;
    private View mSliderViewPager;
    private AlertDialog alert;
    private RecyclerView mCategoryRecyclerview;
    /**
     * One ImageView per banner, built by setUiPageViewController and recoloured by onPageSelected;
     * dotsCount holds its length.
     */
    private ImageView[] dots;
    private TextView mTxtName, mTxtmob, mTxtCell;
    private Toolbar mToolbar;
    private int dotsCount;
    private FragmentManager fragmentManager;
    private FarmHouseHomePageAdpter_new mNewAdpter;
    private ProgressBar mProgressbar;
    private String heightphone, widthphone, id;
    private JSONArray postCatg;
    private Menu mMenu, Mymenu;
    private MenuItem itemsearch;
    private JSONObject jObj;
    private String temp = "", name = "", balance = "";
    private TextView txtTotal, txtTotalQty, txtcardsummary, mTxtNotificationCount;
    private View mainScrollView, llmainHomeView;
    private String jsonPlace = "";
    /**
     * Ids joined with a trailing comma, e.g. ids "3" and "07" give "3,7,"; handed to the search
     * screen as its CategoryId extra.
     */
    private String CategoryId = "";
    private LayoutInflater viewInflater = null;
    private List<CategoryModel> Categorylist = new ArrayList<>();
    /**
     * Backs the grid adapter; refilled in place, then wrapped in a fresh adapter, when a response
     * arrives.
     */
    private ArrayList<JSONObject> mNewCategoryarry = new ArrayList<>();
    /**
     * Backs the slider adapter; its size is also the wrap point of the auto-scroll Runnable.
     */
    private ArrayList<JSONObject> mSlideBannerArrayList = new ArrayList<>();
    private CommonClass common;
    /**
     * Raw body of the last getCategoryDetail request; onResume treats an empty value as a reason
     * to request again.
     */
    private String mCategoryResponse = "";
    /**
     * Index of the next banner the auto-scroll shows; read and written only inside the Runnable
     * that runs on the main thread.
     */
    private int currentPage = 0;
    private Timer timer;
    private SliderimageAdpter mViewPagerAdapter;
    private String VersionName;
    private TextView mAmtTxt;
    boolean isfirsttime = true;
    private String mIsFromBannerClick = "";

    /**
     * First slider tick comes 700 ms after init, and later ticks follow every 3000 ms (PERIOD_MS).
     */
    private final long DELAY_MS = 700;//delay in milliseconds before task is to be executed
    private final long PERIOD_MS = 3000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, since init looks up every view by id.
        setContentView(R.layout.farm_house_home_activity);
        try {
            CommonClass.AnalyticCall(FarmHouseHomeActivity.this, "FarmHouseHome", "1001");
            // Extras are only read when present; the "" default leaves the flag empty when the key
            // is missing.
            if (getIntent() != null && getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
                mIsFromBannerClick = getIntent().getExtras().getString("IsFromBannerClick", "");
            }
            // Any exception in init is logged here, so the screen may stay only partly wired.
            init();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "On_Create() 414: Error: " + ex.getMessage(), FarmHouseHomeActivity.this);
        }

        // Only the exact value "IsFromBannerClick", in any letter case, triggers the banner path.
        if (mIsFromBannerClick != null && !mIsFromBannerClick.isEmpty() && mIsFromBannerClick.equalsIgnoreCase("IsFromBannerClick")) {
            setFeedbackFromBanner();
        }
    }

    public void setFeedbackFromBanner() {
        // Clears the flag only, so the banner path cannot run twice for this instance.
        mIsFromBannerClick = "";
    }

    /*In this method initialization of the variable done.*/
    private void init() {
        try {
            // This local Toolbar is separate from the mToolbar field, which init does not assign.
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbarFarm);
            setSupportActionBar(mToolbar);
            TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getString(R.string.farm_house_home));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("");
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));


            // common must exist before the session reads and click listeners below use it.
            common = new CommonClass(this);
            /*get all Cart common data*/
            myCart = new MyFarmCart(this);
            fragmentManager = getSupportFragmentManager();
            VersionName = ConstValue.COMMON_AppVERSIONNAME;
            txtPlaceOrder = (TextView) findViewById(R.id.txtplace);
            llplace = (LinearLayout) findViewById(R.id.llplaceorder);
            input_bar = (LinearLayout) findViewById(R.id.input_bar);
            txtcardsummary = (TextView) findViewById(R.id.txtcardcount);
            txtTotal = (TextView) findViewById(R.id.textviewTotal);
            txtTotalQty = (TextView) findViewById(R.id.textTotalQty);
            llmainHomeView = (View) findViewById(R.id.llmainHomeView);
            mCart = findViewById(R.id.rlbelow);
            mainScrollView = (View) findViewById(R.id.mainScrollView);

            mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
            mCategoryRecyclerview = (RecyclerView) findViewById(R.id.categoryrecyclerview);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(FarmHouseHomeActivity.this, 2);
            mCategoryRecyclerview.setLayoutManager(gridLayoutManager);
            // Starts over the still-empty list; the server response later installs a new adapter.
            mNewAdpter = new FarmHouseHomePageAdpter_new(FarmHouseHomeActivity.this, mNewCategoryarry);
            mCategoryRecyclerview.setAdapter(mNewAdpter);
            // Keeps the grid from scrolling on its own inside its parent.
            mCategoryRecyclerview.setNestedScrollingEnabled(false);
            Categorylist.clear();

            mSliderViewPager = (View) findViewById(R.id.rlViewPager);
            mViewPagerAdvertiseImages = (ViewPager) findViewById(R.id.content_main_pager_introduction);
            mLlPagerIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
            // Slider adapter also starts empty until banners arrive.
            mViewPagerAdapter = new SliderimageAdpter(this, mSlideBannerArrayList);
            mViewPagerAdvertiseImages.setAdapter(mViewPagerAdapter);
            mViewPagerAdvertiseImages.setCurrentItem(0);
            mViewPagerAdvertiseImages.setOnPageChangeListener(this);
            // Created on the main thread, so the Runnable posted to it can touch the ViewPager
            // while the Timer runs on its own thread.
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {
                    // Post-increment shows currentPage and then advances it. The wrap back to 0
                    // happens on the following tick, once it reaches the banner count, so 3 banners
                    // give pages 0, 1, 2, 0. With no banners the size is 0 and the pager stays on
                    // page 0.
                    if (currentPage >= mSlideBannerArrayList.size()) {
                        currentPage = 0;
                    }
                    mViewPagerAdvertiseImages.setCurrentItem(currentPage++, true);
                }
            };
            // auto-scroll the banner slider
            timer = new Timer(); // This will create a new Thread
            // Each tick does no UI work itself; it only hands Update to the Handler.
            timer.schedule(new TimerTask() { // task to be scheduled
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, DELAY_MS, PERIOD_MS);

            /*call Category list  */
            if (common.getSession(ConstValue.COMMON_CATGJSON_FARM).equalsIgnoreCase("")) {
                new LoadCatgTask().execute();
            } else {
                postCatg = new JSONArray(common.getSession(ConstValue.COMMON_CATGJSON_FARM));
                for (int i = 0; i < postCatg.length(); i++) {
                    JSONObject jObj = postCatg.getJSONObject(i);
                    if (jObj.has("Id")) {
                        // Integer.parseInt normalises ids such as "07" to 7. A non-numeric id
                        // throws into init's catch, which also skips the listeners and the
                        // category request below.
                        CategoryId = CategoryId + Integer.parseInt(jObj.getString("Id")) + ",";
                    }
                }
                Log.e(tag, "LocalCategory onCreate()::" + common.getSession(ConstValue.COMMON_CATGJSON_FARM));
            }
            /*these button click event with the send Intent to another class.*/

            llplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(FarmHouseHomeActivity.this, OrderActivity.class);
                    i.putExtra("calltype", "0");
                    startActivity(i);
                    common.onClickAnimation(FarmHouseHomeActivity.this);
                }
            });
            // Opens the cart only when online and holding at least one item; otherwise shows a
            // toast, or the error screen in mode 1 when offline.
            input_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonClass.googleAnalyticEvent(FarmHouseHomeActivity.this, "MyFarmCartBarFromHome");
                    if (common.is_internet_connected()) {
                        if (myCart.get_total_items() > 0) {
                            Intent intent = new Intent(FarmHouseHomeActivity.this, ViewFarmCartActivity.class);
                            startActivity(intent);
                            common.onClickAnimation(FarmHouseHomeActivity.this);
                        } else {
                            common.setToastMessage(getResources().getString(R.string.noItemInCart));
                        }
                    } else {
                        CommonClass.AppCrashScreen(FarmHouseHomeActivity.this, 1, tag, ConstValue.COMMON_INTERNETMSG);
                    }

                }
            });
            /*call getCategoryDetail() for the call service & get All the category from the Server.*/
            new getCategoryDetail().execute();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "init() 484: Error: " + ex.getMessage(), FarmHouseHomeActivity.this);
        }
    }

    /*In this method Set the  Place order button text value.*/
    public void setCountText() {
        // Guards allow calls before init has created the cart or found the view.
        try {
            if (myCart != null) {
                if (txtcardsummary != null) {
                    txtcardsummary.setText(String.valueOf(myCart.get_total_items()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /*In this method Set the  total quanity & order total value.*/
    public void updateQtyText() {
        try {
            // Total comes from get_order_total and quantity from get_total_items; exceptions such
            // as a missing view are only printed.
            txtTotal.setText(String.valueOf(myCart.get_order_total()));
            txtTotalQty.setText(String.valueOf(myCart.get_total_items()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        // Runs on every return to the screen, so changes made to the cart elsewhere show in the
        // counts, the totals and the bar's visibility.
        super.onResume();
        // call this method for the notification count.
        setNotificationCountText();
        hideKeyboard(com.dalsarel.activity.FarmHouseHomeActivity.this);
        setCountText();
        updateQtyText();
        // Cart bar is shown only when at least one item is in the cart.
        if (myCart.get_total_items() > 0) {
            input_bar.setVisibility(View.VISIBLE);
        } else {
            input_bar.setVisibility(View.GONE);
        }
        // Retries only when the last request left no stored response, as when the device was
        // offline.
        if (mCategoryResponse == null || mCategoryResponse.isEmpty()) {
            /*call tgetCategoryDetail() for the call the service for the getting all the category list from the Server.*/
            new getCategoryDetail().execute();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            // Transition animation follows the default back handling that finishes the activity.
            common.onBackClickAnimation(FarmHouseHomeActivity.this);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onBackPressed() 504: Error: " + ex.getMessage(), FarmHouseHomeActivity.this);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.farm_home, menu);
        final MenuItem itemsearch = menu.findItem(R.id.nav_search);
        itemsearch.setVisible(true);
        final MenuItem itemNotification = menu.findItem(R.id.nav_nfti);
        itemNotification.setVisible(true);
        // Action views take the click themselves, so their listeners forward it through
        // performIdentifierAction to onOptionsItemSelected.
        final View searchActionView = itemsearch.getActionView();
        final View notificationActionView = itemNotification.getActionView();
        notificationActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(itemNotification.getItemId(), 0);
            }
        });
        searchActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mMenu, which is assigned just below; a click can only arrive after this
                // method has returned.
                mMenu.performIdentifierAction(itemsearch.getItemId(), 0);
            }
        });

        // The badge only exists once the menu is inflated, so earlier calls from onResume skip it,
        // and it is refreshed here.
        mTxtNotificationCount = (TextView) notificationActionView.findViewById(R.id.txtNotificationCount);
        setNotificationCountText();
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Home ends the screen through onBackPressed; the item still falls through to the super
        // call at the end.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.nav_search) {
            try {
                if (common.is_internet_connected()) {
                    Intent i = new Intent(com.dalsarel.activity.FarmHouseHomeActivity.this,
                            com.dalsarel.activity.FarmHouseProductSearchActivity.class);
                    // CategoryId stays empty until the cached or fetched category list has been
                    // parsed.
                    i.putExtra("CategoryId", CategoryId);
                    startActivity(i);
                    common.onClickAnimation(FarmHouseHomeActivity.this);
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onOptionsItemSelected()780: Error: " + ex.getMessage(), FarmHouseHomeActivity.this);
            }
        }

        else if (id == R.id.nav_nfti) {
            try {
                Intent intent = new Intent(FarmHouseHomeActivity.this, NotificationListActivity.class);
                startActivity(intent);
                common.onClickAnimation(FarmHouseHomeActivity.this);

            } catch (Exception ex) {
                CommonClass.writelog(tag, "onOptionsItemSelected() 540: Error: " + ex.getMessage(), FarmHouseHomeActivity.this);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }


    /*In this method samll dot image set the default value.*/
    @Override
    public void onPageSelected(int i) {
        try {
            // Resets every dot, then highlights index i. An index outside dots, such as when no
            // dots were built, throws and is only printed.
            for (int j = 0; j < dotsCount; j++) {
                dots[j].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /*In this method small dot Indicator of the Viewpager set the value in the Viewgroup.*/
    private void setUiPageViewController() {
        // Rebuilds the indicator from the adapter's current count, removing the dots of any
        // earlier banner set.
        mLlPagerIndicator.setVisibility(View.VISIBLE);
        mLlPagerIndicator.removeAllViews();
        try {
            dotsCount = 0;
            dots = null;
            dotsCount = mViewPagerAdapter.getCount();
            dots = new ImageView[dotsCount];
            if (dots != null) {
                // Dots are added only for two or more banners; the caller also calls this method
                // only in that case.
                if (dotsCount > 1) {
                    for (int i = 0; i < dotsCount; i++) {
                        dots[i] = new ImageView(this);
                        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels, so each dot gets 4 px on every side.
                        params.setMargins(4, 4, 4, 4);
                        mLlPagerIndicator.addView(dots[i], params);
                    }
                }
                // First dot starts highlighted to match page 0.
                dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        // Stops further slider ticks once the screen is destroyed.
        timer.cancel();
        super.onDestroy();
    }


    //Set The Notification count !!
    public void setNotificationCountText() {
        try {
            // The badge shows whenever getNotificationCount returns a non-empty string, and it is
            // hidden otherwise.
            if (getNotificationCount() != null && !getNotificationCount().isEmpty() && mTxtNotificationCount != null) {
                mTxtNotificationCount.setText(getNotificationCount());
                mTxtNotificationCount.setVisibility(View.VISIBLE);
            } else {
                if (mTxtNotificationCount != null)
                    mTxtNotificationCount.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            CommonClass.printStackTrace(ex);
        }
    }


    /*In this class get all the category List from getCategory Api. */
    class LoadCatgTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = null;
            if (common.is_internet_connected()) {
                try {
                    // Checks the cache again, since it may have been filled after the task was
                    // started.
                    if (common.getSession(ConstValue.COMMON_CATGJSON_FARM).equalsIgnoreCase("")) {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                        nameValuePairs.add(new BasicNameValuePair("forHome", ConstValue.ISFROMFARMHOUSE));
                        JSONParser jParser = new JSONParser();
                        // GET with CustId and forHome. The body is parsed before it is cached, so
                        // a body that is not a JSON array throws and is never stored.
                        String json = jParser.makeHttpRequest(ConstValue.GET_FARM_CATEGORY, "GET", nameValuePairs);
                        postCatg = new JSONArray(json);
                        common.setSession(ConstValue.COMMON_CATGJSON_FARM, json);
                        Log.e("servercategoryget", json);

                    } else {
                        postCatg = new JSONArray(common.getSession(ConstValue.COMMON_CATGJSON_FARM));
                        Log.e("Localcategoryget", ConstValue.COMMON_CATGJSON_FARM);
                    }
                    if (postCatg != null && postCatg.length() > 0) {
                        // Reset before joining, so ids from an earlier build are not appended
                        // twice.
                        CategoryId = "";
                        for (int i = 0; i < postCatg.length(); i++) {
                            JSONObject jObj = postCatg.getJSONObject(i);
                            if (jObj.has("Id")) {
                                CategoryId = CategoryId + Integer.parseInt(jObj.getString("Id")) + ",";
                            }
                        }
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "LoadCatgTask.doInBackground() 676:JSONException Error: " + e.getMessage(), FarmHouseHomeActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "LoadCatgTask.doInBackground() 680:IOException Error: " + e.getMessage(), FarmHouseHomeActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        protected void onPostExecute(String result) {

        }

    }

    /**
     * Fetches the home payload of categories and banners. A null result means success and leaves
     * the parsed body in jObj; any other result is the error text for the error screen.
     */
    public class getCategoryDetail extends AsyncTask<String, Void, String> {
        private String response;
        private JSONObject jObj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress bar shows while the request runs and is hidden first in onPostExecute,
            // whatever the outcome.
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... s) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Sends CustId, versioncode and forHome as the request parameters.
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("versioncode", ConstValue.COMMON_AppVERSIONCODE));
            nameValuePairs.add(new BasicNameValuePair("forHome", ConstValue.ISFROMFARMHOUSE));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {

                    // Assigned on the background thread, and onResume checks it to decide whether
                    // to request again. A body that fails to parse is cleared so it is requested again.
                    // Any exception leaves jObj null and the task returns the error text, so
                    // onPostExecute shows the error screen.
                    mCategoryResponse = jsonParser.makeHttpRequest(ConstValue.GET_HOME_CATEGORY_FARM, "GET", nameValuePairs);
                    jObj = new JSONObject(mCategoryResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                    mCategoryResponse = "";
                    responseString = e.toString();
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            mProgressbar.setVisibility(View.GONE);
            // Parsing proceeds only on success, and only when "response" equals "1" ignoring case.
            if (success == null) {
                try {
                    if (jObj != null && jObj.has("response") && jObj.getString("response") != null && !jObj.getString("response").isEmpty()) {
                        response = jObj.getString("response");
                        if (response.equalsIgnoreCase("1")) {
                            if (jObj != null && jObj.has("Categories") && jObj.getString("Categories") != null && !jObj.getString("Categories").isEmpty()) {

                                // "Categories" is read as a string and parsed again as an array. A
                                // non-empty array replaces the grid contents and adapter; an empty
                                // one leaves the previous grid.
                                JSONArray mcategoryArray = new JSONArray(jObj.getString("Categories"));
                                if (mcategoryArray.length() > 0) {
                                    mNewCategoryarry.clear();
                                    for (int i = 0; i < mcategoryArray.length(); i++) {
                                        mNewCategoryarry.add(mcategoryArray.getJSONObject(i));
                                    }
                                    mNewAdpter = new FarmHouseHomePageAdpter_new(FarmHouseHomeActivity.this, mNewCategoryarry);
                                    mCategoryRecyclerview.setAdapter(mNewAdpter);
                                }

                            }

                            /*parese slide banner images*/
                            if (jObj != null && jObj.has("HomeBanner") && jObj.getString("HomeBanner") != null && !jObj.getString("HomeBanner").isEmpty()) {

                                // A non-empty "HomeBanner" array replaces the banners and shows
                                // the slider; an empty one hides the slider.
                                JSONArray sliderarry = new JSONArray(jObj.getString("HomeBanner"));
                                if (sliderarry.length() > 0) {
                                    mSlideBannerArrayList.clear();
                                    mSliderViewPager.setVisibility(View.VISIBLE);
                                    // Cleared so the dot count only comes from
                                    // setUiPageViewController for the new banners.
                                    dotsCount = 0;
                                    for (int i = 0; i < sliderarry.length(); i++) {
                                        mSlideBannerArrayList.add(sliderarry.getJSONObject(i));
                                    }
                                    mViewPagerAdapter = new SliderimageAdpter(FarmHouseHomeActivity.this, mSlideBannerArrayList);
                                    mViewPagerAdvertiseImages.setAdapter(mViewPagerAdapter);
                                } else {
                                    mSliderViewPager.setVisibility(View.GONE);
                                }
                                if (mViewPagerAdapter != null) {
                                    // With a single banner no dots are built, so the indicator
                                    // stays as it was.
                                    if (mViewPagerAdapter.getCount() > 1) {
                                        setUiPageViewController();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // The offline message opens the error screen in mode 1, and every other error text
                // opens it in mode 0.
                if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(FarmHouseHomeActivity.this, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(FarmHouseHomeActivity.this, 0, tag, success);

                }

            }
        }
    }
}
