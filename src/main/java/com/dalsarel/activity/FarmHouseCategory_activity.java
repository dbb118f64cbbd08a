/*
 * Shows one farm-house category as tabbed pages, one page per subcategory, with a cart bar showing
 * item count and order total. onCreate reads the category JSON array and the chosen category id
 * from intent extras, then calls init to bind views and parse the array. init hands off to
 * initViewPagerAndTabsNew, which builds PagerAdapter pages from the matching category's
 * subcategories and links them to the tab strip. onResume refreshes the cart figures from
 * MyFarmCart and can redirect to the order feedback screen. The cart bar view is also exposed
 * through the static mCart field so other classes can reach it.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.fragments.FarmHouseHomefragment;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.MyFarmCart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FarmHouseCategory_activity extends BaseActivity {

    /**
     * Label used for the log entries written by writelog in this class and for the first analytics
     * call in onCreate.
     */
    private static final String tag = "FarmHouseCategory_activity";

    private PagerAdapter pagerAdapter;

    private TextView txtcardsummary, txtTotal, txtTotalQty;
    private String id, temp = "", name = "";
    private CommonClass common;
    private TabLayout tabLayout;
    private int tabselect = 0;
    private ViewPager viewPager;
    private TextView txtPlaceOrder;
    private LinearLayout llplace;
    private ProgressBar progressBar;
    /**
     * Static, so one value is shared by all instances; CategoryId is rebuilt on each
     * initViewPagerAndTabsNew call as a comma-terminated list of subcategory ids.
     */
    static String type = "0", CategoryId = "";
    private JSONArray NewCategoryjsonarray;
    private LinearLayout input_bar;
    private MyFarmCart myCart;
    private String mNewCategoroyId = "";
    private String mSelectedId;
    /**
     * Public and static so the cart bar can be reached without a reference to this activity; init
     * sets it from rlbelow and onDestroy clears it.
     */
    public static View mCart;
    private String mNewCategoryarray = "";
    private Toolbar mToolbar;
    private View viewGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.farm_home_activity);
        try {
            CommonClass.AnalyticCall(this, tag, "1");
            // Extras are read only when a non-empty bundle exists; otherwise mNewCategoryarray
            // stays "" and the JSONArray parse in init throws, so the pages and click listeners
            // are never set up and the error is only logged.
            if (getIntent() != null && getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
                mNewCategoryarray = getIntent().getStringExtra("CetagoryArray");
                // mNewCategoroyId selects which entry of the array supplies tabs; the default ""
                // matches only an entry whose CateGoryId is also empty.
                mNewCategoroyId = getIntent().getExtras().getString("CategoryId", "");
                mSelectedId = getIntent().getExtras().getString("Category", "0");
            }
            init();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "On_Create() 83: Error: " + ex.getMessage(), this);
        }
    }



    /**
     * Init.
     */
    private void init() {
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar1);
            setSupportActionBar(mToolbar);
            setTitle(getString(R.string.farm_house_home));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            // First child of the content frame, which is the root inflated from
            // farm_home_activity; it is passed to each page fragment created in
            // initViewPagerAndTabsNew.
            viewGroup = (ViewGroup) ((ViewGroup) this
                    .findViewById(android.R.id.content)).getChildAt(0);
            common = new CommonClass(this);
            myCart = new MyFarmCart(this);
            tabLayout = findViewById(R.id.tabLayout1);
            txtPlaceOrder = findViewById(R.id.txtplace);
            llplace = findViewById(R.id.llplaceorder);
            input_bar = findViewById(R.id.input_bar);
            txtcardsummary = findViewById(R.id.txtcardcount);
            txtTotal = findViewById(R.id.textviewTotal);
            txtTotalQty = findViewById(R.id.textTotalQty);
            viewPager = findViewById(R.id.viewPager);
            progressBar = findViewById(R.id.progressbar);
            mCart = findViewById(R.id.rlbelow);
            // With the category box flag off, the tab strip is hidden, but the pager still gets
            // all pages and can be swiped.
            if (!ConstValue.COMMON_CATEGORYBOX) {
                if (tabLayout != null)
                    tabLayout.setVisibility(View.GONE);
            }
            // Must run before initViewPagerAndTabsNew, which reads this array; a malformed string
            // throws here and skips the rest of init.
            NewCategoryjsonarray = new JSONArray(mNewCategoryarray);
            initViewPagerAndTabsNew();
            llplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(FarmHouseCategory_activity.this,OrderActivity.class);
                    i.putExtra("calltype","0");
                    startActivity(i);
                    common.onClickAnimation(FarmHouseCategory_activity.this);
                }
            });

            input_bar.setOnClickListener(v -> {
                CommonClass.googleAnalyticEvent(this, "MyFarmCartBarFromHome");

                // The cart screen opens only when online and the cart holds at least one item;
                // when offline, the crash screen opens with the internet message instead.
                if (common.is_internet_connected()) {
                    if (myCart.get_total_items() > 0) {
                        Intent intent = new Intent(FarmHouseCategory_activity.this, ViewFarmCartActivity.class);
                        startActivity(intent);
                        common.onClickAnimation(FarmHouseCategory_activity.this);
                    } else {
                        common.setToastMessage(getResources().getString(R.string.noItemInCart));
                    }
                } else {
                    CommonClass.AppCrashScreen(this, 1, "FarmHouseCategory_activity", ConstValue.COMMON_INTERNETMSG);
                }
            });
        } catch (Exception ex) {
            CommonClass.writelog(tag, "init() 484: Error: " + ex.getMessage(), FarmHouseCategory_activity.this);
        }

    }

    /**
     * Set Count Text
     */
    public void setCountText() {
        // The null checks cover calls made before init has bound the badge view or created the
        // cart.
        try {
            if (myCart != null && txtcardsummary != null) {
                txtcardsummary.setText(String.valueOf(myCart.get_total_items()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateQtyText() {
        // If init failed before these views or the cart were set, the NullPointerException is
        // caught here and only printed.
        try {
            txtTotal.setText(String.valueOf(myCart.get_order_total()));
            txtTotalQty.setText(String.valueOf(myCart.get_total_items()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    @Override
    protected void onResume() {
        // Runs after onCreate and on each return to this screen, so the badge and totals reflect
        // cart changes made in other screens.
        super.onResume();
        setCountText();
        updateQtyText();
        try {
            String showFeedback = common.getSession(ConstValue.COMMON_SHOWFEEDBACK);
            // Any stored value other than "0" or "" means feedback is pending, so the feedback
            // activity is started and this one finished.
            if (!showFeedback.equalsIgnoreCase("0") && !showFeedback.equalsIgnoreCase("")) {
                Intent i = new Intent(getApplicationContext(), OrderFeedbackNotificationActivity.class);
                startActivity(i);
                finish();
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate():ShowOrderFeedbackForm: 463: Error: " + ex.getMessage(), this);
        }
    }

    @Override
    protected void onDestroy() {
        // Drop the shared view only if it still belongs to this instance.
        if (mCart != null && mCart == findViewById(R.id.rlbelow)) {
            mCart = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishing first and then applying the back animation replaces the
        // default back handling.
        try {
            finish();
            onBackClickAnimation();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onBackPressed() 504: Error: " + ex.getMessage(), FarmHouseCategory_activity.this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and the call still falls through to super, whose result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
            onBackClickAnimation();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Init View Pager And Tabs
     */
    private void initViewPagerAndTabsNew() {
        try {
            // The progress bar is shown and the pager hidden while pages are built; the delayed
            // runnable at the end reverses this.
            progressBar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);

            Animation aniFade = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            viewPager.startAnimation(aniFade);
            input_bar.setVisibility(View.VISIBLE);
            CommonClass.AnalyticCall(getApplicationContext(), "FarmHouseHomefragment", "1002");
            // Reset here so a repeated call does not append ids to the previous list.
            CategoryId = "";
            pagerAdapter = new PagerAdapter(
                    getSupportFragmentManager());
            ((AppBarLayout) mToolbar.getParent()).setExpanded(true, true);
            // This is an early choice based on the category count; the final mode is set again
            // below from the actual page count.
            if (NewCategoryjsonarray.length() <= 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            for (int i = 0; i < NewCategoryjsonarray.length(); i++) {
                JSONObject jObj = NewCategoryjsonarray.getJSONObject(i);
                // Only the category whose CateGoryId equals the requested id (ignoring case)
                // contributes pages; if none match, the adapter stays empty and no tabs appear.
                if(mNewCategoroyId.equalsIgnoreCase(jObj.getString("CateGoryId"))) {
                    // An empty SubCategories string is treated as having no subcategories, which
                    // avoids calling getJSONArray on a plain string.
                    if (jObj.has("SubCategories") && !jObj.getString("SubCategories").equalsIgnoreCase("")) {
                        JSONArray jSubcatArray = jObj.getJSONArray("SubCategories");
                        for (int j = 0; j < jSubcatArray.length(); j++) {
                            JSONObject jOBJNEW = jSubcatArray.getJSONObject(j);
                            // Ids pass through Integer.parseInt, so subcategories "07" and "12"
                            // give CategoryId "7,12,"; a non-numeric id throws, aborts the rest of
                            // this setup, and leaves the progress bar visible.
                            CategoryId = CategoryId + Integer.parseInt(jOBJNEW.getString("SubCateGoryId")) + ",";
                            pagerAdapter.addFragment(FarmHouseHomefragment.createInstance(Integer.parseInt(jOBJNEW.getString("SubCateGoryId")), viewGroup, jOBJNEW.getString("isDisplayGrid")), jOBJNEW.getString("SubCategoryName"));
                        }

                    }
                }
            }

            // Up to three pages share the width evenly, while four or more scroll; for example, 5
            // subcategories give MODE_SCROLLABLE.
            if (pagerAdapter.getCount() <= 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
            // The limit is taken from the number of categories, not pages; with 4 categories, 4 -
            // 1 = 3 pages on each side of the current one are kept alive.
            viewPager.setOffscreenPageLimit(NewCategoryjsonarray.length() - 1);
            viewPager.setAdapter(pagerAdapter);

            viewPager.setCurrentItem(0, true);
            // setupWithViewPager builds the tabs from getPageTitle, so it has to come after
            // setAdapter.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        viewPager.setCurrentItem(tab.getPosition());
                        // tabselect records the chosen position, and the analytics call is tagged
                        // with the tab's title text.
                        tabselect = tab.getPosition();
                        CommonClass.AnalyticCall(getApplicationContext(), String.valueOf(tab.getText().toString()), "1003");
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "onTabSelected:885::Error: " + ex.getMessage(), FarmHouseCategory_activity.this);
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // After 500 ms the progress bar is hidden and the pager is shown with a fade-in.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    Animation aniFade = AnimationUtils.loadAnimation(FarmHouseCategory_activity.this, R.anim.fadein_delay);
                    viewPager.startAnimation(aniFade);

                }
            }, 500);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "initViewPagerAndTabs 738 :Exception Error: " + ex.getMessage(), FarmHouseCategory_activity.this);
        }
    }

    /**
     * Slide PagerAdapter
     */
    static class PagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(
                FragmentManager manager) {
            super(manager);
        }

        /**
         * All pages are added before setAdapter; adding pages later without notifyDataSetChanged
         * would leave the pager's count out of step with the lists.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed on
            // notifyDataSetChanged, so all pages are recreated.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than building a new one, so a given position
            // always yields the same fragment object.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }



    }



}
