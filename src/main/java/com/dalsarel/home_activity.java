/*
 * Shows one category's products in tabs, with a bottom bar for switching between categories. The
 * launching intent supplies a JSON category array and a selected category id; init adds one bottom
 * navigation item per category and calls initViewPagerAndTabsNew to fill a ViewPager with one
 * Home_fragment_new per subcategory of the selected category. Choosing another bottom item
 * rebuilds the pager for that category, and an item whose id is -1 closes the activity. A cart bar
 * shows the item count and order total from MyCart, refreshed in onResume and through the public
 * setCountText and updateQtyText. The static CategoryId and mCart are shared outside any single
 * instance.
 */
package com.dalsarel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.OrderActivity;
import com.dalsarel.activity.OrderFeedbackNotificationActivity;
import com.dalsarel.activity.ViewCartActivity;
import com.dalsarel.fragments.Home_fragment_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.MyCart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class home_activity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static final String tag = "home_activity";

    static String type = "0";
    /**
     * Rebuilt on every pager rebuild as the subcategory ids joined with trailing commas, e.g. ids
     * 12 and 15 give "12,15,"; it is static, so it holds the most recent rebuild across all
     * instances.
     */
    static String CategoryId = "";

    private CommonClass common;
    private MyCart myCart;

    private Toolbar mToolbar;
    private TextView txtPlaceOrder, txtTotalQty, txtTotal, txtcardsummary;
    private String temp = "", name = "";
    private int tabselect = 0;

    private LinearLayout llplace, input_bar;
    private ProgressBar progressBar;
    private String id;
    private View viewGroup;

    private BottomNavigationView b_navigation;

    /**
     * Holds the cart bar view; onDestroy clears it only while it still points at this instance's
     * view.
     */
    public static View mCart;

    /**
     * Raw JSON text from the "CetagoryArray" extra; if the extra is absent or empty, the JSONArray
     * constructor in init throws, and init stops there and logs the error.
     */
    private String mNewCategoryarray = "";
    private String mSelectedId;
    /**
     * Id of the category whose subcategories fill the pager; it is also compared against bottom
     * item ids to detect a change of category.
     */
    private String mNewCategoroyId = "";
    private JSONArray NewCategoryjsonarray;
    private Menu bottommenu;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Kept so each rebuild can remove the previous tab listener before adding a new one, which
     * stops listeners piling up on the TabLayout.
     */
    private TabLayout.OnTabSelectedListener mTabListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_activity);
        try {
            CommonClass.AnalyticCall(this, "Home_SubCategory", "1");

            if (this.getIntent() != null && this.getIntent().getExtras() != null) {
                Bundle b = this.getIntent().getExtras();
                // Extras are read only when the bundle has entries; otherwise both ids keep their
                // defaults and the category array stays empty.
                if (!b.isEmpty()) {

                    mNewCategoryarray = this.getIntent().getStringExtra("CetagoryArray");

                    mNewCategoroyId = this.getIntent().getExtras().getString("CategoryId", "");
                    mSelectedId = this.getIntent().getExtras().getString("Category", "");
                }
            }

            init();

        } catch (Exception ex) {
            CommonClass.writelog(tag, "On_Create() 83: Error: " + ex.getMessage(), this);
        }


    }

    private void init() {
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar1);
            setSupportActionBar(mToolbar);
            setTitle(getString(R.string.app_name));

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

            // First child of the content frame, i.e. this layout's root view, handed to every
            // subcategory fragment.
            viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

            common = new CommonClass(this);
            myCart = new MyCart(this);

            tabLayout = (TabLayout) findViewById(R.id.tabLayout1);

            txtPlaceOrder = (TextView) findViewById(R.id.txtplace);
            llplace = (LinearLayout) findViewById(R.id.llplaceorder);
            input_bar = (LinearLayout) findViewById(R.id.input_bar);

            txtcardsummary = (TextView) findViewById(R.id.txtcardcount);
            txtTotal = (TextView) findViewById(R.id.textviewTotal);
            txtTotalQty = (TextView) findViewById(R.id.textTotalQty);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);

            mCart = findViewById(R.id.rlbelow);
            // When the category box flag is off, the tabs are hidden, but the pager is still built
            // and swiping between pages still works.
            if (!ConstValue.COMMON_CATEGORYBOX) {
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.GONE);
                }
            }
            b_navigation = (BottomNavigationView) findViewById(R.id.b_navigation);

            b_navigation.setOnNavigationItemSelectedListener(this);

            // Removes padding from the large label of each navigation item present at this point,
            // which is before the category items are added below.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) b_navigation.getChildAt(0);
            NewCategoryjsonarray = new JSONArray(mNewCategoryarray);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                final View iconView = ((BottomNavigationItemView) menuView.getChildAt(i)).findViewById(android.support.design.R.id.largeLabel);
                if (iconView instanceof TextView) {
                    final TextView shiftingLabel = (TextView) iconView;
                    shiftingLabel.setPadding(0, 0, 0, 0);
                }
            }
            bottommenu = b_navigation.getMenu();

            for (int i = 0; i < NewCategoryjsonarray.length(); i++) {
                JSONObject jobj = NewCategoryjsonarray.getJSONObject(i);
                // The item id is the parsed CateGoryId, so onNavigationItemSelected can recover
                // the category from the item id; a non-numeric id throws here and ends init.
                bottommenu.add(0, Integer.parseInt(jobj.getString("CateGoryId")), 0, jobj.getString("BottomMenuTitle"));
                /*
                0 home
                1 veggie
                2 snacks
                3 bakery
                4 namkeen
                 */
                if (jobj.getString("BottomMenuIconFlg").equalsIgnoreCase("0")) {
                    bottommenu.getItem(i).setIcon(R.drawable.home_bottom);
                } if (jobj.getString("BottomMenuIconFlg").equalsIgnoreCase("1")) {
                    bottommenu.getItem(i).setIcon(R.drawable.veggie);
                } if (jobj.getString("BottomMenuIconFlg").equalsIgnoreCase("2")) {
                    bottommenu.getItem(i).setIcon(R.drawable.snacks);
                } if (jobj.getString("BottomMenuIconFlg").equalsIgnoreCase("3")) {
                    bottommenu.getItem(i).setIcon(R.drawable.bakery);
                } if (jobj.getString("BottomMenuIconFlg").equalsIgnoreCase("4")) {
                    bottommenu.getItem(i).setIcon(R.drawable.namken);

                }
                // Preselects the item for the category passed in; any listener call this causes
                // finds the id already equal to mNewCategoroyId and skips the rebuild.
                if (mNewCategoroyId.equalsIgnoreCase(jobj.getString("CateGoryId"))) {
                    b_navigation.setSelectedItemId(Integer.parseInt(jobj.getString("CateGoryId")));
                }
            }

            initViewPagerAndTabsNew();

            //place order calling
            llplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // calltype "0" is the value this screen passes to the order screen.
                    Intent i = new Intent(home_activity.this, OrderActivity.class);
                    i.putExtra("calltype", "0");
                    startActivity(i);
                    common.onClickAnimation(home_activity.this);
                }
            });

            //click on to cart
            input_bar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    CommonClass.googleAnalyticEvent(home_activity.this, "MyCartBarFromHome");
                    // The cart opens only with a connection and at least one item; otherwise the
                    // user gets a toast or the app's no-internet screen.
                    if (common.is_internet_connected()) {
                        if (myCart.get_total_items() > 0) {
                            Intent intent = new Intent(home_activity.this, ViewCartActivity.class);
                            startActivity(intent);

                            common.onClickAnimation(home_activity.this);
                        } else {
                            common.setToastMessage(getResources().getString(R.string.noItemInCart));
                        }
                    } else {
                        CommonClass.AppCrashScreen(home_activity.this, 1, tag, ConstValue.COMMON_INTERNETMSG);
                    }

                }
            });


        } catch (Exception ex) {
            CommonClass.writelog(tag, "init() 484: Error: " + ex.getMessage(), this);
        }
    }


    /**
     * Null-guarded and public, so it can be called before init has bound the count view or created
     * myCart.
     */
    public void setCountText() {
        //check count and set it
        try {
            if (myCart != null && txtcardsummary != null) {
                txtcardsummary.setText(String.valueOf(myCart.get_total_items()));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Not null-guarded; a call before init has finished throws, and the exception is only printed.
     */
    public void updateQtyText(){
        try {
            txtTotal.setText(String.valueOf(myCart.get_order_total()));
            txtTotalQty.setText(String.valueOf(myCart.get_total_items()));
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setCountText();
        updateQtyText();

        try {
            // A session flag that is neither "0" nor empty sends the user to the feedback screen,
            // and this activity finishes.
            String showFeedback = common.getSession(ConstValue.COMMON_SHOWFEEDBACK);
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
        // Clears the static reference only if it is still this activity's view, so a newer
        // instance's cart bar is not lost.
        if (mCart != null && mCart == findViewById(R.id.rlbelow)) {
            mCart = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // finish comes first, then the exit animation is applied.
            finish();
            onBackClickAnimation();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onBackPressed() 504: Error: " + ex.getMessage(), this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the screen like Back; the call still falls through to the superclass.
                finish();
                onBackClickAnimation();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            // Reselecting the current category does nothing; the method returns true in every
            // case, so the tapped item shows as selected.
            if (!mNewCategoroyId.equalsIgnoreCase(String.valueOf(item.getItemId()))) {
                mNewCategoroyId = String.valueOf(item.getItemId());
                // An id of -1 marks an item that leaves this screen instead of loading a category.
                if (mNewCategoroyId.equalsIgnoreCase("-1")) {

                    finish();
                    onBackClickAnimation();
                } else {
                    initViewPagerAndTabsNew();
                }
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onNavigationItemSelected() 263: Error: " + ex.getMessage(), this);
        }
        return true;
    }

    /**
     * Static, so the adapter keeps no reference to the activity; titles and fragments are kept in
     * two lists of equal length.
     */
    static class PagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        /**
         * Returning POSITION_NONE makes the ViewPager treat every current page as removed whenever
         * the data set changes, so pages are recreated rather than reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        @Override
        public Fragment getItem(final int position) {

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


    /**
     * Rebuilds the tabs for mNewCategoroyId: it shows the spinner, builds a new adapter from that
     * category's subcategories, attaches it to the pager and tabs, and fades the pager back in
     * after 500 ms.
     */
    private void initViewPagerAndTabsNew() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            Animation aniFade = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            viewPager.startAnimation(aniFade);
            input_bar.setVisibility(View.VISIBLE);

            CommonClass.AnalyticCall(getApplicationContext(), "Home_fragment_new", "21");


            // Cleared first so the ids from the previous category do not carry over.
            CategoryId = "";

            pagerAdapter = new PagerAdapter(getSupportFragmentManager());

            ((AppBarLayout) mToolbar.getParent()).setExpanded(true, true);

            if (NewCategoryjsonarray.length() <= 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            for (int i = 0; i < NewCategoryjsonarray.length(); i++) {
                JSONObject jObj = NewCategoryjsonarray.getJSONObject(i);
                // Only the entry whose id matches the selected category and has a SubCategories
                // key adds pages; if none matches, the pager ends up empty.
                if ((mNewCategoroyId.equalsIgnoreCase(jObj.getString("CateGoryId"))) && (jObj.has("SubCategories")))
                {
                    // getString returns the value's JSON text, so an empty-string value is
                    // skipped, while any value that is not an array throws at getJSONArray.
                    if (!jObj.getString("SubCategories").equalsIgnoreCase("")) {
                        JSONArray jSubcatArray = jObj.getJSONArray("SubCategories");
                        for (int j = 0; j < jSubcatArray.length(); j++) {
                            JSONObject jOBJNEW = jSubcatArray.getJSONObject(j);
                            // Each subcategory appends its id to CategoryId and adds one fragment
                            // titled with its name; e.g. two subcategories give two tabs.
                            CategoryId = CategoryId + Integer.parseInt(jOBJNEW.getString("SubCateGoryId")) + ",";
                            pagerAdapter.addFragment(Home_fragment_new.createInstance(Integer.parseInt(jOBJNEW.getString("SubCateGoryId")), viewGroup, jOBJNEW.getString("isDisplayGrid")), jOBJNEW.getString("SubCategoryName"));
                        }
                    }
                }
            }

            // Three or fewer pages share the width as fixed tabs; more pages scroll, e.g. five
            // subcategories give scrollable tabs.
            if (pagerAdapter.getCount() <= 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            // The limit follows the number of top-level categories, not the number of pages; a
            // value below 1 is treated by ViewPager as 1.
            viewPager.setOffscreenPageLimit(NewCategoryjsonarray.length() - 1);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0, true);

            // Replaces the tabs with the new adapter's page titles.
            tabLayout.setupWithViewPager(viewPager);

            if (mTabListener != null) {
                tabLayout.removeOnTabSelectedListener(mTabListener);
            }
            mTabListener = new TabLayout.OnTabSelectedListener() {

                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        viewPager.setCurrentItem(tab.getPosition());
                        tabselect = tab.getPosition();
                        // Logs the tab's title to analytics and records the chosen position in
                        // tabselect.
                        CommonClass.AnalyticCall(getApplicationContext(), String.valueOf(tab.getText().toString()), "50");
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "onTabSelected:885::Error: " + ex.getMessage(), home_activity.this);
                    }
                }

                public void onTabUnselected(TabLayout.Tab tab) {
                }

                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            tabLayout.addOnTabSelectedListener(mTabListener);
            //remove progressbar
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    progressBar.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    Animation aniFade = AnimationUtils.loadAnimation(home_activity.this, R.anim.fadein_delay);
                    viewPager.startAnimation(aniFade);

                }
            }, 500);

        } catch (Exception ex) {
            CommonClass.writelog(tag, "initViewPagerAndTabs 738 :Exception Error: " + ex.getMessage(), this);

        }


    }

}
