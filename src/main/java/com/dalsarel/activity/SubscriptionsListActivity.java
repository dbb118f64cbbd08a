package com.dalsarel.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.dalsarel.BaseActivity;
import com.dalsarel.R;
import com.dalsarel.fragments.MySubscriprionFragment;
import com.dalsarel.fragments.SubscribeFragment;
import com.dalsarel.util.CommonClass;

/**
 * Subscriptions hub with two tabs: products to subscribe (tab 0) and the customer's own
 * subscriptions (tab 1). The tabs keep the TabLayout's default views (icon view, then text view),
 * because MySubscriprionFragment relabels tab 1 through the tab strip's children.
 */
public class SubscriptionsListActivity extends BaseActivity {

    /**
     * Read by MySubscriprionFragment to relabel tab 1 with the subscription count.
     */
    public static TabLayout tabLayout;
    private ViewPager mViewPager;
    private ProgressBar mProgressBar;
    private CommonClass common;
    private String tag = "SubscriptionsListActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_tab_list_layout);
        common = new CommonClass(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setElevation(0F);
            }
            setTitle(getString(R.string.mysubscription));
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:50:" + ex.getMessage(), this);
        }

        try {
            mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
            mProgressBar.setVisibility(View.GONE);
            mViewPager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.id_tabs);

            Bolg_main_activity.PagerAdapter adapter = new Bolg_main_activity.PagerAdapter(getSupportFragmentManager());
            adapter.addFragment(SubscribeFragment.newInstance("0"), getString(R.string.subscribeBtnTxt));
            adapter.addFragment(MySubscriprionFragment.newInstance("0"), getString(R.string.mysubscription));
            mViewPager.setAdapter(adapter);
            // Creates one default tab per page, titled from getPageTitle.
            tabLayout.setupWithViewPager(mViewPager);
            mViewPager.setCurrentItem(0);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:66:" + ex.getMessage(), this);
        }
    }

    @Override
    protected void onDestroy() {
        if (tabLayout == findViewById(R.id.id_tabs)) {
            tabLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Other items (the fragment's status filter) are left to the fragments.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        common.onBackClickAnimation(this);
    }
}
