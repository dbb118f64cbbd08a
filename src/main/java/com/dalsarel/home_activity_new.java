/*
 * Builds the shop's home from one server call. That call returns the customer's name, the
 * notification count, the categories and the banners, which fill the category grid and the banner
 * slider with its pager dots. onResume refreshes the cart bar and the notification badge and
 * starts the balance request. It then either hands over to the rating screen or opens a push
 * message saved for this screen. Drawer items start other activities or swap a fragment in place
 * of the home content; mDrawerFragment tracks that swap, hides the cart bar and makes Back return
 * home. Extras from the starting intent, or from a later onNewIntent, route to feedback, an order
 * or a subscription.
 */
package com.dalsarel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.About_UsFromNav;
import com.dalsarel.activity.Bolg_main_activity;
import com.dalsarel.activity.DeliveredOrderActivity;
import com.dalsarel.activity.FarmHouseHomeActivity;
import com.dalsarel.activity.LanguageSetting;
import com.dalsarel.activity.MyProfileActivity;
import com.dalsarel.activity.NotificationListActivity;
import com.dalsarel.activity.Offer_detaillist;
import com.dalsarel.activity.OrderActivity;
import com.dalsarel.activity.OrderFeedbackNotificationActivity;
import com.dalsarel.activity.PaymentGatewayActivity;
import com.dalsarel.activity.ProductSearchActivity;
import com.dalsarel.activity.ShareDetailActivity;
import com.dalsarel.activity.SubscriptionDetailActivity;
import com.dalsarel.activity.SubscriptionsListActivity;
import com.dalsarel.activity.TransactionActivity;
import com.dalsarel.activity.ViewCartActivity;
import com.dalsarel.adapters.CategoryHomePageAdpter_new;
import com.dalsarel.adapters.SliderimageAdpter;
import com.dalsarel.fragments.Call_us_fragment;
import com.dalsarel.fragments.Feedback_fragments;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyCart;
import com.dalsarel.util.MyFarmCart;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen of the shop, which sign-in, payment and order screens return to: banner slider,
 * category grid and cart bar, as the farm-house home shows for the farm shop, plus a drawer that
 * opens the other sections. It also routes what other screens and push messages leave for it.
 */
public class home_activity_new extends BaseActivity implements ViewPager.OnPageChangeListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Prefix for every log entry and crash report this screen writes.
     */
    static final String tag = "home_activity_new";
    private CommonClass common;
    private MyCart myCart;
    private DrawerLayout mDrawerLayout;
    private LinearLayout input_bar, llplace;
    private View llmainHomeView, mSliderViewPager;
    /**
     * mTxtNotificationCount and mAmtTxt stay null until onCreateOptionsMenu inflates the toolbar
     * actions, so the methods that set them check for null first.
     */
    private TextView txtTotal, txtTotalQty, txtcardsummary, mTxtNotificationCount, mAmtTxt, mTxtName;
    private ProgressBar mProgressbar;
    private RecyclerView mCategoryRecyclerview;
    private ViewPager mViewPagerAdvertiseImages;
    private LinearLayout mLlPagerIndicator;
    /**
     * One dot per banner page. It is built only when more than one banner arrives and stays null
     * otherwise.
     */
    private ImageView[] dots;
    private SliderimageAdpter mViewPagerAdapter;
    /**
     * Both lists are handed to adapters; onPostExecute clears and refills them and then builds new
     * adapters around them.
     */
    private ArrayList<JSONObject> mCategoryArray = new ArrayList<>();
    private ArrayList<JSONObject> mSlideBannerArrayList = new ArrayList<>();
    /**
     * Filled once in init. It stays empty when the session holds no category JSON or that JSON
     * fails to parse.
     */
    private String CategoryId = "";
    /**
     * Non-null only while a drawer section is shown in place of the home content.
     */
    private Fragment mDrawerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_activity_new);
        // A failure during setup is logged rather than thrown, so the screen still opens with
        // whatever was set up before it.
        try {
            CommonClass.AnalyticCall(this, "Home", "1");
            init();
            handleExtras(getIntent());
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate(): Error: " + ex.getMessage(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        handleExtras(intent);
    }

    private void init() {
        common = new CommonClass(this);
        myCart = new MyCart(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle("");
        ((TextView) mToolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.app_name));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        mTxtName = (TextView) header.findViewById(R.id.txtName);
        mTxtName.setText(common.getSession(ConstValue.COMMON_NAME));
        ((TextView) header.findViewById(R.id.textmobile)).setText(common.getSession(ConstValue.COMMON_MOBILEKEY));

        llmainHomeView = findViewById(R.id.llmainHomeView);
        input_bar = (LinearLayout) findViewById(R.id.input_bar);
        llplace = (LinearLayout) findViewById(R.id.llplaceorder);
        txtcardsummary = (TextView) findViewById(R.id.txtcardcount);
        txtTotal = (TextView) findViewById(R.id.textviewTotal);
        txtTotalQty = (TextView) findViewById(R.id.textTotalQty);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);

        mCategoryRecyclerview = (RecyclerView) findViewById(R.id.categoryrecyclerview);
        mCategoryRecyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        mCategoryRecyclerview.setAdapter(new CategoryHomePageAdpter_new(this, mCategoryArray));
        // Nested scrolling is off, so the grid moves with the page it sits in rather than
        // scrolling on its own.
        mCategoryRecyclerview.setNestedScrollingEnabled(false);

        mSliderViewPager = findViewById(R.id.rlViewPager);
        mViewPagerAdvertiseImages = (ViewPager) findViewById(R.id.content_main_pager_introduction);
        mLlPagerIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        // The adapter starts on the still-empty banner list; onPostExecute replaces it once
        // banners arrive.
        mViewPagerAdapter = new SliderimageAdpter(this, mSlideBannerArrayList);
        mViewPagerAdvertiseImages.setAdapter(mViewPagerAdapter);
        mViewPagerAdvertiseImages.addOnPageChangeListener(this);

        // The search screen gets the ids of the shop's categories, as "3,7,".
        try {
            JSONArray postCatg = new JSONArray(common.getSession(ConstValue.COMMON_CATGJSON));
            for (int i = 0; i < postCatg.length(); i++) {
                if (postCatg.getJSONObject(i).has("Id")) {
                    // Integer.parseInt turns "07" into 7. A non-numeric id throws, which ends the
                    // loop through the catch but keeps the ids gathered so far.
                    CategoryId = CategoryId + Integer.parseInt(postCatg.getJSONObject(i).getString("Id")) + ",";
                }
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "init() categories: " + ex.getMessage(), this);
        }

        llplace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(home_activity_new.this, OrderActivity.class);
                // Passes calltype "0" here, while the drawer's orders item passes "1".
                i.putExtra("calltype", "0");
                startActivity(i);
                onClickAnimation();
            }
        });
        input_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only when it holds items; an empty cart shows a toast instead.
                if (myCart.get_total_items() > 0) {
                    startActivity(new Intent(home_activity_new.this, ViewCartActivity.class));
                    onClickAnimation();
                } else {
                    common.setToastMessage(getResources().getString(R.string.noItemInCart));
                }
            }
        });

        // Started last, after every view that onPostExecute fills has been found.
        new getCategoryDetail().execute();
    }

    /**
     * What the screens that return here ask for: the feedback form (banner), an order or a
     * subscription to show.
     */
    private void handleExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // The value is compared with its own key name, ignoring case. A missing value defaults to
        // "" and fails the test.
        if ("IsFromBannerClick".equalsIgnoreCase(extras.getString("IsFromBannerClick", ""))) {
            showDrawerFragment(new Feedback_fragments());
        } else if ("1".equals(extras.getString("flag")) && extras.getString("OrderId") != null) {
            Intent i = new Intent(this, DeliveredOrderActivity.class);
            i.putExtra("OrderId", extras.getString("OrderId"));
            i.putExtra("flag", "1");
            startActivity(i);
        } else if (extras.getString("SubscribeId") != null) {
            Intent i = new Intent(this, SubscriptionDetailActivity.class);
            i.putExtra("SubscribeId", extras.getString("SubscribeId"));
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart and the notification count may have changed while another screen was in front.
        updateCartBar();
        setNotificationCountText();
        // The balance request runs on every resume; its result reaches the toolbar through
        // setBalanceText once the menu exists.
        new getBalanceTask().execute();
        try {
            String showFeedback = common.getSession(ConstValue.COMMON_SHOWFEEDBACK);
            // An order waiting for its rating replaces this screen with the rating screen.
            if (!showFeedback.equalsIgnoreCase("0") && !showFeedback.equalsIgnoreCase("")) {
                startActivity(new Intent(getApplicationContext(), OrderFeedbackNotificationActivity.class));
                // finish takes home off the back stack, and return skips opening saved
                // notifications until home is shown again.
                finish();
                return;
            }
            openSavedNotification();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onResume(): Error: " + ex.getMessage(), this);
        }
    }

    /**
     * Opens what a push message saved for this screen, "msg@@##type@@##imgurl@@##notificationId"
     * or "category@@##productid", and tells the server that it was opened.
     */
    private void openSavedNotification() {
        String notification = common.getSession(ConstValue.IS_NOTIFICATION);
        String product = common.getSession(ConstValue.IS_PRODUCTNOTIFICATION);
        // Both keys are cleared before anything is opened, so each saved message is acted on once
        // even if opening it fails.
        common.setSession(ConstValue.IS_NOTIFICATION, "");
        common.setSession(ConstValue.IS_PRODUCTNOTIFICATION, "");
        // A product message (14, 15) saves both, so its opening is told too.
        final String[] parts = notification.split("@@##");
        if (!notification.isEmpty()) {
            // Queued behind the screen's other calls: JSONParser keeps its stream in a static.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the serial executor's background thread, so the network call stays
                    // off the main thread.
                    CommonClass.updateNotificationOpenTime(parts[3], getApplicationContext());
                }
            });
        }
        if (!product.isEmpty()) {
            String[] productParts = product.split("@@##");
            // A product message always opens as type "14". "5@@##42" passes product 42 and
            // category 5 as the last two arguments.
            setClickNotification(this, "14", "", productParts[1], productParts[0]);
        } else if (!notification.isEmpty()) {
            // The address a PDF (21) or web page (22) message opens comes as its image URL, as
            // in the notification list.
            setClickNotification(this, parts[1], parts[2], "", "");
        }
    }

    private void updateCartBar() {
        txtcardsummary.setText(String.valueOf(myCart.get_total_items()));
        txtTotal.setText(String.valueOf(myCart.get_order_total()));
        txtTotalQty.setText(String.valueOf(myCart.get_total_items()));
        // The bar shows only while the cart holds items and no drawer section covers the home
        // content.
        input_bar.setVisibility(myCart.get_total_items() > 0 && mDrawerFragment == null ? View.VISIBLE : View.GONE);
    }

    public void setNotificationCountText() {
        if (mTxtNotificationCount != null) {
            // An empty count string means no unread notifications and hides the badge.
            mTxtNotificationCount.setText(getNotificationCount());
            mTxtNotificationCount.setVisibility(getNotificationCount().isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the balance as Home_fragment_new reads it back: "balance" or "outstanding", the
     * rupee sign, then the amount.
     */
    private void setBalanceText() {
        String balance = common.getSession(ConstValue.COMMON_BALANCE_AMOUNT);
        if (mAmtTxt != null && !balance.isEmpty()) {
            // Splitting on the rs string turns "outstanding " + rs + "120.5" into "outstanding "
            // and "120.5". The amount rounds to 121 and shows as "-121". A "balance" entry shows
            // "+", and an amount that rounds to zero shows "0" with no sign.
            String[] parts = balance.split(getResources().getString(R.string.rs));
            int amount = Math.round(Float.parseFloat(parts[1]));
            mAmtTxt.setText(amount == 0 ? "0" : (parts[0].contains("balance") ? "+" : "-") + amount);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.home_main, menu);
        final MenuItem itemSearch = menu.findItem(R.id.nav_search);
        final MenuItem itemNotification = menu.findItem(R.id.nav_nfti);
        final MenuItem itemBell = menu.findItem(R.id.nav_bell);
        // A custom action view does not trigger onOptionsItemSelected by itself, so each view
        // forwards its tap through performIdentifierAction with its item's id.
        for (final MenuItem item : new MenuItem[]{itemSearch, itemNotification, itemBell}) {
            item.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                }
            });
        }
        mTxtNotificationCount = (TextView) itemNotification.getActionView().findViewById(R.id.txtNotificationCount);
        mAmtTxt = (TextView) itemBell.getActionView().findViewById(R.id.amountbal);
        // The action views exist only now, so the count and balance are filled here as well as in
        // onResume and after the balance request.
        setNotificationCountText();
        setBalanceText();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_search) {
            Intent i = new Intent(this, ProductSearchActivity.class);
            i.putExtra("CategoryId", CategoryId);
            startActivity(i);
            onClickAnimation();
        } else if (id == R.id.nav_nfti) {
            startActivity(new Intent(this, NotificationListActivity.class));
            onClickAnimation();
        } else if (id == R.id.nav_bell) {
            startActivity(new Intent(this, PaymentGatewayActivity.class));
            onClickAnimation();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed first so it does not stay over the screen or section that opens.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        Intent intent = null;
        if (id == R.id.drawer_home) {
            // Home closes any drawer section and brings the home content back.
            showHome();
        } else if (id == R.id.drawer_orders) {
            intent = new Intent(this, OrderActivity.class);
            intent.putExtra("calltype", "1");
        } else if (id == R.id.drawer_subscriptions) {
            intent = new Intent(this, SubscriptionsListActivity.class);
        } else if (id == R.id.drawer_farm) {
            intent = new Intent(this, FarmHouseHomeActivity.class);
        } else if (id == R.id.drawer_wallet) {
            intent = new Intent(this, PaymentGatewayActivity.class);
        } else if (id == R.id.drawer_transactions || id == R.id.drawer_spend) {
            intent = new Intent(this, TransactionActivity.class);
            // One screen serves both items: flag 1 for spend and 0 for transactions, passed as an
            // int.
            intent.putExtra("flag", id == R.id.drawer_spend ? 1 : 0);
        } else if (id == R.id.drawer_profile) {
            intent = new Intent(this, MyProfileActivity.class);
        } else if (id == R.id.drawer_feedback) {
            showDrawerFragment(new Feedback_fragments());
        } else if (id == R.id.drawer_blog) {
            intent = new Intent(this, Bolg_main_activity.class);
        } else if (id == R.id.drawer_offers) {
            intent = new Intent(this, Offer_detaillist.class);
            intent.putExtra("FLAG", 0);
        } else if (id == R.id.drawer_share) {
            intent = new Intent(this, ShareDetailActivity.class);
        } else if (id == R.id.drawer_about) {
            intent = new Intent(this, About_UsFromNav.class);
        } else if (id == R.id.drawer_callus) {
            showDrawerFragment(new Call_us_fragment());
        } else if (id == R.id.drawer_notifications) {
            intent = new Intent(this, NotificationListActivity.class);
        } else if (id == R.id.drawer_language) {
            intent = new Intent(this, LanguageSetting.class);
        } else if (id == R.id.drawer_logout) {
            logOutDialog();
        }
        // Only items that leave this screen set an intent. The home, feedback, call-us and logout
        // items act in place.
        if (intent != null) {
            startActivity(intent);
            onClickAnimation();
        }
        // Returning true marks the tapped item as the selected one in the drawer.
        return true;
    }

    /**
     * Shows a section in place of the home content; Back or Home returns to the home content.
     */
    private void showDrawerFragment(Fragment fragment) {
        // Stored before updateCartBar so that the bar hides while the section is shown.
        mDrawerFragment = fragment;
        llmainHomeView.setVisibility(View.GONE);
        updateCartBar();
        // replace swaps out any fragment already in home_container. Nothing goes on the back
        // stack, so onBackPressed returns home through showHome.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }

    private void showHome() {
        if (mDrawerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mDrawerFragment).commit();
            mDrawerFragment = null;
        }
        llmainHomeView.setVisibility(View.VISIBLE);
        updateCartBar();
        // Rebuilds the toolbar menu, which runs onCreateOptionsMenu again and re-reads the count
        // and the balance.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then leaves a drawer section, and only then leaves the
        // screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mDrawerFragment != null) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ends the session and empties both carts, then starts again at the login screen.
     */
    public void logOutDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        alertDialog.setTitle(R.string.msg_alert);
        alertDialog.setMessage(R.string.Logout_Message);
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the mobile number and the customer key ends the session whose key
                // requests send as CustId.
                common.setSession(ConstValue.COMMON_MOBILEKEY, "");
                common.setSession(ConstValue.COMMON_KEY, "");
                myCart.empty_cart();
                new MyFarmCart(home_activity_new.this).empty_cart();
                Intent mainIntent = new Intent(home_activity_new.this, LoginActivity.class);
                // Clearing the task means Back from the login screen cannot return to any screen
                // of the old session.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                finish();
            }
        });
        alertDialog.setNegativeButton(R.string.no, null);
        alertDialog.show();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // With one banner or none, dots stays null and no dot is changed.
        if (dots != null && i < dots.length) {
            for (ImageView dot : dots) {
                dot.setImageResource(R.drawable.nonselecteditem_dot);
            }
            dots[i].setImageResource(R.drawable.selecteditem_dot);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private void setUiPageViewController() {
        mLlPagerIndicator.removeAllViews();
        // One dot per page, with the first page's dot selected.
        dots = new ImageView[mViewPagerAdapter.getCount()];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageResource(i == 0 ? R.drawable.selecteditem_dot : R.drawable.nonselecteditem_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are given in pixels, not dp.
            params.setMargins(4, 4, 4, 4);
            mLlPagerIndicator.addView(dots[i], params);
        }
        mLlPagerIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the category a push message named, once the categories are known.
     */
    private void openLastTab() {
        String lastTab = common.getSession(ConstValue.COMMON_LASTTAB);
        if (lastTab.isEmpty()) {
            return;
        }
        common.setSession(ConstValue.COMMON_LASTTAB, "");
        // Every laid-out tile whose CateGoryId matches is clicked.
        for (int i = 0; i < mCategoryArray.size(); i++) {
            RecyclerView.ViewHolder tile = mCategoryRecyclerview.findViewHolderForAdapterPosition(i);
            // A tile not laid out yet has no view to open it through.
            if (tile != null && lastTab.equals(mCategoryArray.get(i).optString("CateGoryId"))) {
                tile.itemView.findViewById(R.id.Rlcard).performClick();
            }
        }
    }

    /**
     * Loads the home categories and banners, as the farm-house home does for the farm shop.
     */
    public class getCategoryDetail extends AsyncTask<String, Void, String> {
        /**
         * Holds the parsed response from the background thread until onPostExecute reads it.
         */
        private JSONObject jObj;

        @Override
        protected void onPreExecute() {
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... s) {
            // A non-null result always means failure: the no-connection message or an exception's
            // message.
            if (!common.is_internet_connected()) {
                return ConstValue.COMMON_INTERNETMSG;
            }
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("versioncode", ConstValue.COMMON_AppVERSIONCODE));
                jObj = new JSONObject(new JSONParser().makeHttpRequest(ConstValue.GET_HOME_CATEGORY, "GET", nameValuePairs));
            } catch (Exception e) {
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String success) {
            mProgressbar.setVisibility(View.GONE);
            if (success != null) {
                // The crash screen gets 1 when the connection is missing and 0 for any other
                // failure.
                CommonClass.AppCrashScreen(home_activity_new.this, success.equals(ConstValue.COMMON_INTERNETMSG) ? 1 : 0, tag, success);
                return;
            }
            try {
                // Any response other than "1" leaves the screen as it was.
                if (jObj.optString("response").equalsIgnoreCase("1")) {
                    common.setSession(ConstValue.COMMON_NAME, jObj.optString("CustomerName"));
                    mTxtName.setText(jObj.optString("CustomerName"));
                    String count = jObj.optString("NotificationCount");
                    // A count of "0" is stored as empty, which hides the badge.
                    ConstValue.setNotificationCount(home_activity_new.this, count.equals("0") ? "" : count);
                    setNotificationCountText();
                    JSONArray categories = new JSONArray(jObj.getString("Categories"));
                    mCategoryArray.clear();
                    for (int i = 0; i < categories.length(); i++) {
                        mCategoryArray.add(categories.getJSONObject(i));
                    }
                    // A new adapter is built over the refilled list instead of notifying the old
                    // one of the change.
                    mCategoryRecyclerview.setAdapter(new CategoryHomePageAdpter_new(home_activity_new.this, mCategoryArray));

                    JSONArray banners = new JSONArray(jObj.getString("HomeBanner"));
                    mSlideBannerArrayList.clear();
                    for (int i = 0; i < banners.length(); i++) {
                        mSlideBannerArrayList.add(banners.getJSONObject(i));
                    }
                    mViewPagerAdapter = new SliderimageAdpter(home_activity_new.this, mSlideBannerArrayList);
                    mViewPagerAdvertiseImages.setAdapter(mViewPagerAdapter);
                    // Shown only when the COMMON_TOPBANNER switch is on and at least one banner
                    // came back.
                    mSliderViewPager.setVisibility(ConstValue.COMMON_TOPBANNER && banners.length() > 0 ? View.VISIBLE : View.GONE);
                    // A single banner gets no dots.
                    if (banners.length() > 1) {
                        setUiPageViewController();
                    }
                    // Posted to run after the current pass, so the grid's tiles have been laid out
                    // when openLastTab looks them up.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            openLastTab();
                        }
                    });
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getCategoryDetail.onPostExecute(): Error: " + ex.getMessage(), home_activity_new.this);
            }
        }
    }

    /**
     * Reads the amount due (GETPENDINGAMOUNT, "Rs. 120.50") and keeps it for the toolbar as
     * "outstanding" or, when below zero, "balance" with the amount.
     */
    public class getBalanceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... s) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                JSONObject jObj = new JSONObject(new JSONParser().makeHttpRequest(ConstValue.GETPENDINGAMOUNT, "GET", nameValuePairs));
                // Lower-casing lets "Rs. 120.50" and "RS. 120.50" split alike, and "rs. 120.50"
                // yields "120.50". Any failure, such as a missing "rs. " prefix, returns null and
                // leaves the stored balance unchanged.
                return jObj.getString("Amount").toLowerCase().split("rs. ")[1].trim();
            } catch (Exception e) {
                CommonClass.writelog(tag, "getBalanceTask: " + e.getMessage(), home_activity_new.this);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String amount) {
            if (amount != null) {
                float due = Float.parseFloat(amount);
                // A due of -45.5 is stored as "balance " + rs + "45.5", and 120.5 as "outstanding
                // " + rs + "120.5". The sign is dropped from the number and carried by the word.
                common.setSession(ConstValue.COMMON_BALANCE_AMOUNT, (due < 0 ? "balance " : "outstanding ")
                        + getResources().getString(R.string.rs) + Math.abs(due));
                setBalanceText();
            }
        }
    }
}
