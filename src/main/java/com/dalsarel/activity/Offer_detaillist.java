/*
 * Shows offers in a RecyclerView whose OfferAdapter is built either from the activity alone or
 * with a status title chosen from a popup menu. onCreate checks the connection first; when offline
 * it wires none of the views and only shows a toast. An intent extra FLAG equal to 1 sends the
 * user to the home screen and closes this activity instead of showing the list. Pull-to-refresh
 * and the filter menu each replace the adapter with a newly built one instead of changing the
 * existing one.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.OfferAdapter;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONObject;

public class Offer_detaillist extends AppCompatActivity {

    //---------------------------------------------------Variable-------------------------------------------------
    RecyclerView offerlist;         //List Type Layout

    ArrayList<JSONObject> mPostItems;
    ArrayList<JSONObject> mPostMainItems;

    OfferAdapter offerAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Read from the FLAG extra in onCreate; 1 sends the user home, and any other value shows the
     * offer list.
     */
    int flag = 0;                   //YES =1, No = 0

    CommonClass common;

    ProgressDialog dialog;
    ImageView ordermenu;
    /**
     * Title of the most recently chosen popup menu item, passed to the adapter as the filter
     * value.
     */
    String status;
    String tag = "Offer_detaillist";
    //---------------------------------------------------Main Method----------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detaillist);

        //-------------------------------Actionbar Layout-------------------------------------------------
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        common = new CommonClass(this);
        CommonClass.AnalyticCall(getApplicationContext(), tag, "38");
        // When offline, none of the views below are wired, so the list, refresh and filter menu
        // stay inactive for this instance of the screen.
        if (common.is_internet_connected()) {
            try {
                // With no extras, getExtras() returns null and this call throws; the catch leaves
                // flag at 0, so the list is shown.
                flag = getIntent().getExtras().getInt("FLAG");
            } catch (Exception Ex) {
                CommonClass.writelog(tag, "On_create_flag Error::66" + Ex.getMessage(), Offer_detaillist.this);
            }
            try {
                if (flag == 1) {  /** flag == 1 For Go To Home*/
                    // finish() after starting the home screen keeps this activity off the back
                    // stack.
                    startActivity(new Intent(Offer_detaillist.this, home_activity_new.class));
                    finish();
                } else {

                    //----------------------------------------OfferAdapter------------------------------------------
                    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
                    offerlist = (RecyclerView) findViewById(R.id.offerlist);

                    mPostItems = new ArrayList<>();
                    mPostMainItems = new ArrayList<>();
                    mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);

                    offerlist.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                    // The first adapter has no status, so the list starts without a filter.
                    offerAdapter = new OfferAdapter(Offer_detaillist.this);
                    offerlist.setAdapter(offerAdapter);
                    offerAdapter.notifyDataSetChanged();

                    /*******************************************************************************************************************
                     *Method Name  :setOnRefreshListener
                     * For          :set Refresh Layout
                     *****************************************************************************************************************/
                    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            //--------------------------------------Offer List Adapter ------------------------------------------
                            if (common.is_internet_connected()) {
                                // Refresh builds a new adapter instead of notifying the old one;
                                // since this constructor takes no status, a filter chosen earlier
                                // from the menu is not carried over.
                                offerAdapter = null;
                                offerlist = (RecyclerView) findViewById(R.id.offerlist);
                                offerAdapter = new OfferAdapter(Offer_detaillist.this);
                                offerlist.setAdapter(offerAdapter);
                                offerAdapter.notifyDataSetChanged();

                                mSwipeRefreshLayout.setRefreshing(false);

                            } else {
                                // Offline refresh only stops the spinner and shows the
                                // no-connection message, leaving the current adapter in place.
                                mSwipeRefreshLayout.setRefreshing(false);
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }
                        }
                    });

                    //--------------------- Filter offers by the status chosen in the popup menu---------------------------
                    ordermenu = (ImageView) findViewById(R.id.offermenu);

                    ordermenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The popup is anchored to the menu icon and inflated anew on each
                            // click.
                            PopupMenu popup = new PopupMenu(Offer_detaillist.this, ordermenu);
                            popup.getMenuInflater().inflate(R.menu.offersdetail, popup.getMenu());

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {

                                    // The item's title itself is the value given to the adapter,
                                    // so the titles in R.menu.offersdetail are the filter values
                                    // it receives.
                                    status = (String) item.getTitle();
                                    offerAdapter = new OfferAdapter(Offer_detaillist.this, status);
                                    offerlist.setAdapter(offerAdapter);

                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });     //click end
                }
            } catch (Exception ex) {
                // A failure anywhere in the view setup is logged, which can leave the screen
                // partly wired.
                CommonClass.writelog(tag, "FILTER() " + 122 + ": Error: " + ex.getMessage(), Offer_detaillist.this);
            }
        } else {
            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
        }

    }

    //Option menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Calls the superclass back handling directly and then applies the same animation,
                // which matches pressing the back key.
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }
        } catch (Exception ex) {
            Log.e(tag, "onOptionsItemSelected() Error:146:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition animation from the helper is applied after the superclass closes the
        // activity.
        common.onBackClickAnimation(this);
    }
}
