/*
 * Shows the blog categories as swipeable tabs, each page a Blog_fragment. onCreate finds the
 * views, sets up the toolbar and starts LoadBlogTask. That task fetches a JSON array of categories
 * in the background, keeps it in postCatg and caches the raw text in the session. Its
 * onPostExecute builds the pager only when the result is null, so initViewPagerAndTabs always runs
 * after postCatg has been parsed. A non-null result is an error message and goes to the crash
 * screen instead.
 */
package com.dalsarel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.fragments.Blog_fragment;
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

public class Bolg_main_activity extends AppCompatActivity {
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * initViewPagerAndTabs, which only runs after a successful parse.
     */
    private JSONArray postCatg;
    Toolbar mToolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    CommonClass common;
    FragmentManager fragmentManager;
    /**
     * Holds the position of the last selected tab, updated by the tab listener.
     */
    int tabselect = 0;
    AppBarLayout appBarLayout;
    /**
     * Root view inflated from the layout, handed to every Blog_fragment the pager creates.
     */
    View viewGroup;
    String tag = "Blog_main_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolg_main_activity);
        // Child 0 of the content frame exists only once setContentView has run, so this must stay
        // after it.
        viewGroup = ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        try {
            common = new CommonClass(this);
            mToolbar = findViewById(R.id.blogtoolbar);
            appBarLayout = findViewById(R.id.blogappBarLayout);
            tabLayout = findViewById(R.id.blogtabLayout);
            viewPager = findViewById(R.id.blogviewPager);
            fragmentManager = getSupportFragmentManager();
            CommonClass.AnalyticCall(this, this.tag, "41");
            initToolbar();
            // Started last because onPostExecute uses tabLayout and viewPager, which are assigned
            // above.
            new LoadBlogTask().execute();
        } catch (Exception ex) {
            CommonClass.writelog(this.tag, "onCreate::Error::65" + ex.getMessage(), this);
        }
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        setTitle(getResources().getString(R.string.bolgnav));
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation arrow behaves like the back key and then plays the back transition.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                common.onBackClickAnimation(Bolg_main_activity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }

    class LoadBlogTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null only when the request and parse both succeed; any non-null value is
            // treated as an error by onPostExecute.
            String responseString = null;
            if (common.is_internet_connected()) {
                try {
                    List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
                    nameValuePairs1.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs1.add(new BasicNameValuePair("Versiocode", ConstValue.COMMON_AppVERSIONCODE));
                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETBLOGCATEGORY, "GET", nameValuePairs1);
                    // A reply that is not a JSON array throws JSONException here, so the session
                    // copy below is not written.
                    postCatg = new JSONArray(json);
                    // Cached only after the text has parsed as an array.
                    common.setSession(ConstValue.COMMON_BLOGJSON, json);
                    Log.e("servercategoryget", json);
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "LoadBlogTask.doInBackground() 189:JSONException Error: " + e.getMessage(), Bolg_main_activity.this);
                } catch (IOException e) {
                    responseString = e.toString();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "LoadBlogTask.doInBackground() 193:IOException Error: " + e.getMessage(), Bolg_main_activity.this);
                }
            } else {
                // Returned as the exact constant so onPostExecute can tell the no-connection case
                // apart by equality.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                try {
                    initViewPagerAndTabs();
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "LoadBlogTask.onPostExecute() 206:Exception Error: " + ex.getMessage(), Bolg_main_activity.this);
                }
            } else {
                // Flag 1 marks the no-connection case and 0 any other failure, such as an
                // exception message.
                if (result.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, result);
                } else {
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, result);
                }
            }
        }
    }


    private void initViewPagerAndTabs() {
        try {
            CommonClass.AnalyticCall(getApplicationContext(), "Blog_main_activity", "21");
            PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
            // With two or fewer categories the tabs share the full width; with more, the layout's
            // mode is kept.
            if (postCatg.length() <= 2) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            for (int i = 0; i < postCatg.length(); i++) {
                JSONObject jObj = postCatg.getJSONObject(i);
                // An entry is skipped if it has no Id or its Message is missing or empty. An Id that is not
                // an integer throws out of the loop to the catch below, so no adapter is set.
                if (jObj.has("Id") && !jObj.optString("Message").equalsIgnoreCase("")) {
                    pagerAdapter.addFragment(Blog_fragment.createInstance(Integer.parseInt(jObj.getString("Id")), viewGroup), jObj.getString("Message"));
                }
            }
            // Counts every entry, including skipped ones, so all pages stay in memory; five
            // categories give a limit of 4. A single category gives 0, which ViewPager raises to
            // its own minimum of 1.
            viewPager.setOffscreenPageLimit(postCatg.length() - 1);
            viewPager.setAdapter(pagerAdapter);
            // Builds one tab per adapter page, labelled by getPageTitle, so tab order matches the
            // order fragments were added.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                    tabselect = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception ex) {
            CommonClass.writelog(this.tag, "initViewPagerAndTabs 126 :Exception Error: " + ex.getMessage(), this);
        }
    }

    /**
     * Keeps two parallel lists filled together by addFragment, so index i is both the page and its
     * tab title.
     */
    static class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * All calls here happen before setAdapter, so the pager sees the final count without a
         * data-change notification.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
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
