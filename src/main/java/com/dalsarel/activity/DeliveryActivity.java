/*
 * Lets the user choose one delivery time slot per category before payment. onCreate calls
 * empty_Time_Slot on the DeliveryTime store, fills the cart footer and starts getDeliveryTask.
 * That task sends the customer id and the cart's variant ids and quantities to the time-slot
 * service, stores the returned JSON array in dateArray and, on success, builds one expandable
 * group per array entry through dateformateUI1. Chosen slots are read back from DeliveryTime, and
 * the Continue button checks that every group has one, joins them into one string and hands it to
 * PaymentDetailsActivity. onResume sends the user to the home screen whenever the cart is empty.
 */
package com.dalsarel.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsarel.CommonAppCompatActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.Expandable_ListAdapter;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.DeliveryTime;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryActivity extends CommonAppCompatActivity implements RadioGroup.OnCheckedChangeListener{


    TextView _totalItems, _totalPrice;
    DeliveryTime myDeliveryTime;
    MyCart myCart;
    ProgressDialog ringProgressDialog;
    Button btnproceed;
    Expandable_ListAdapter expListAdapter;
    ExpandableListView expListView;

    ArrayList<RadioGroup> ListOptionGroup;


    /**
     * One JSON object per delivery group, each read for "CategName"; its length is the number of
     * slots the user must choose, and group index i is looked up in DeliveryTime under the key
     * String.valueOf(i).
     */
    JSONArray dateArray;
    CommonClass common;
    static  final  String tag = "DeliveryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery);
        CommonClass.initAnalytic(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getResources().getString(R.string.delivery_delivery));
        _totalItems = (TextView) findViewById(R.id.textItems);
        _totalPrice = (TextView) findViewById(R.id.textPrice);

        common = new CommonClass(this);
        myCart = new MyCart(this);
        myDeliveryTime = new DeliveryTime(this);
        myDeliveryTime.empty_Time_Slot();
        updateValueFooter();
        CommonClass.AnalyticCall(this, "Delivery Activity", "12");
        // The task runs asynchronously, so the session read below happens at once on the UI
        // thread, and doInBackground later replaces dateArray with the service reply.
        new getDeliveryTask().execute();
        try {
            // A JSONException here is only logged, and dateArray keeps its previous value, which
            // is null unless the task has already set it.
            dateArray = new JSONArray(common.getSession(""));
        } catch (JSONException e) {
            e.printStackTrace();
            CommonClass.writelog(tag,"onCreate() 59 : Error: "+e.getMessage(),this);
        }

        try {
            btnproceed = (Button) findViewById(R.id.buttonContinue);
            expListView = (ExpandableListView) findViewById(R.id.expandable);
        } catch (Exception e) {
            CommonClass.writelog(tag,"Expandablelistview::83" + e.getMessage(),this);
        }

        // Keep only one group expanded at a time
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1 so that no earlier group is recorded before the first expansion.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // With group 0 open, expanding group 2 collapses 0 and records 2; expanding the
                // recorded group again skips the collapse.
                if (groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        btnproceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HashMap<String, String> DeliveryTimeMap;
                    // Each entry is one stored choice whose "SelectedRedio" value holds the slot
                    // as a JSON string.
                    ArrayList<HashMap<String, String>> array = myDeliveryTime.get_items();
                    String Select = "";

                    // A count mismatch means a group may lack a choice: the loop finds the first
                    // index with no stored entry, opens that group and shows a toast naming its
                    // category (the name is left out when there is only one group), then stops. If
                    // every index has an entry despite the mismatch, the outer return still keeps
                    // the user here.
                    if (array.size() != dateArray.length()) {
                        for (int i = 0; i < dateArray.length(); i++) {
                            DeliveryTimeMap = myDeliveryTime.get_cart_item(String.valueOf(i));
                            if (DeliveryTimeMap == null) {
                                expListView.expandGroup(i);
                                String Catename = "";
                                try {
                                    Catename = dateArray.getJSONObject(i).getString("CategName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (dateArray.length() == 1) {
                                    common.setToastMessage(getResources().getString(R.string.selecttimeslot));
                                } else {
                                    common.setToastMessage(getResources().getString(R.string.selecttimeslot) + " " + Catename);
                                }
                                return;
                            }

                        }
                        return;

                    } else {
                        // Every choice is rewritten and joined with "#": a slot with type "T",
                        // CategName "Fruits" and date "D" gets the date "T@Fruits - D", and two
                        // slots give "{...}#{...}". An empty CategName leaves the date unchanged.
                        for (int i = 0; i < array.size(); i++) {
                            DeliveryTimeMap = array.get(i);
                            if (i == 0) {
                                JSONObject timeSlot = new JSONObject(DeliveryTimeMap.get("SelectedRedio"));
                                String Categname = timeSlot.getString("CategName");
                                String Type = timeSlot.getString("type");
                                String date=timeSlot.getString("date");
                                if (Categname != null && !Categname.equalsIgnoreCase("")) {
                                    timeSlot.put("date", Type + "@" + Categname+" - "+date);
                                }
                                Select = timeSlot.toString();
                            } else {
                                JSONObject timeSlot = new JSONObject(DeliveryTimeMap.get("SelectedRedio"));
                                String Categname = timeSlot.getString("CategName");
                                String Type = timeSlot.getString("type");
                                String date=timeSlot.getString("date");
                                if (Categname != null && !Categname.equalsIgnoreCase("")) {
                                    timeSlot.put("date", Type + "@" + Categname+" - "+date);
                                }
                                Select = Select + "#" + timeSlot.toString();
                            }

                        }
                    }

                    // Connectivity is checked only at this point; offline users stay on this
                    // screen and see a toast.
                    if (common.is_internet_connected()) {
                        Intent it = new Intent(DeliveryActivity.this, PaymentDetailsActivity.class);
                        it.putExtra("selected_time", Select);
                        startActivity(it);
                        common.onClickAnimation(DeliveryActivity.this);
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                } catch (Exception e) {
                    // Any failure, such as slot JSON that cannot be parsed, is logged and the
                    // click does nothing more.
                    CommonClass.writelog(tag,"btnproceed.onClick() 85 : Error: "+e.getMessage(),DeliveryActivity.this);
                }
            }
        });


    }


    /**
     * Rebuilds both footer labels from MyCart each time it is called, putting the item count after
     * the items label and the order total between the total label and the currency label.
     */
    public void updateValueFooter() {
        _totalItems.setText(getResources().getString(R.string.home_total_itmes) + " " + String.valueOf(myCart.get_total_items()));
        _totalPrice.setText(getResources().getString(R.string.total) + " " + String.valueOf(myCart.get_order_total()) + " " + getResources().getString(R.string.rs));
    }

    @TargetApi(19)
    public void dateformateUI1() {
        try {
            // Holds each group's header name; an entry whose "CategName" cannot be read stays
            // null.
            String[] data = new String[dateArray.length()];
            ListOptionGroup = new ArrayList<RadioGroup>(dateArray.length());
            int q;
            for (q = 0; q < dateArray.length(); q++) {
                try {
                    data[q] = dateArray.getJSONObject(q).getString("CategName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The adapter receives the whole array plus the header names, and the first group is
            // opened so one slot list is visible straight away.
            expListAdapter = new Expandable_ListAdapter(DeliveryActivity.this, dateArray, data);
            expListView.setAdapter(expListAdapter);
            expListView.expandGroup(0);
        }catch (Exception e){
            // Any failure while building the list is logged, not rethrown.
            CommonClass.writelog(tag,"dateformateUI1::214"+e.getMessage(),this);
        }

    }

    /**
     * Its result is null on success; otherwise it carries an exception message or the no-internet
     * text, which onPostExecute maps to a screen.
     */
    public class getDeliveryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The spinner cannot be cancelled by the user, so the screen stays blocked until
            // onPostExecute or onCancelled dismisses it.
            ringProgressDialog = new ProgressDialog(DeliveryActivity.this, R.style.MyTheme);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ringProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;

            ArrayList<HashMap<String, String>> items = myCart.get_items();
            HashMap<String, String> map;
            String VariantIdComaQty = "";
            for (int i = 0; i < items.size(); i++) {
                map = items.get(i);
                // Builds "Id,qty" pairs separated by "$" with no trailing separator: items (7, 2)
                // and (9, 1) give "7,2$9,1"; an empty cart sends an empty string.
                VariantIdComaQty = VariantIdComaQty + map.get("Id") + "," + map.get("qty");

                if (i < items.size() - 1) {
                    VariantIdComaQty = VariantIdComaQty + "$";
                }
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", VariantIdComaQty));

            JSONParser jsonParser = new JSONParser();
            // Only a completed request and parse leaves responseString null, which onPostExecute
            // treats as success.
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETTIMESLOT, "GET", nameValuePairs);
                    // A reply that is not a JSON array raises JSONException, and its message
                    // becomes the task result.
                    dateArray = new JSONArray(json_responce);
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag,"getDeliveryTask.doInBackground() 199 :JSONException Error: "+e.getMessage(),DeliveryActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag,"getDeliveryTask.doInBackground() 204 :IOException Error: "+e.getMessage(),DeliveryActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }


            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            ringProgressDialog.dismiss();

            // null builds the groups; the no-internet text opens AppCrashScreen with 1; any other
            // message opens it with 0.
            if (success == null) {
                dateformateUI1();
            } else if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
            } else {
                CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
            }
        }

        @Override
        protected void onCancelled() {
            ringProgressDialog.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the home menu but hides its cart, nfti, share, bell and search items; returning
        // true keeps the menu shown.
        getMenuInflater().inflate(R.menu.home, menu);

        MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.setVisible(false);

        MenuItem inr = menu.findItem(R.id.nav_nfti);
        inr.setVisible(false);

        MenuItem inrs = menu.findItem(R.id.nav_share);
        inrs.setVisible(false);

        MenuItem ibell=menu.findItem(R.id.nav_bell);
        ibell.setVisible(false);

        MenuItem search=menu.findItem(R.id.nav_search);
        search.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow behaves like back with the back animation, and the item is still passed
            // to super afterwards.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }
        } catch (Exception e) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + e.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        CommonClass.AnalyticCall(this, "Dilivery Activity", "12");
        // Checked on every resume, including when the user returns from a later screen; an empty
        // cart opens the home screen and finishes this activity so back does not return here.
        if (myCart.get_total_items() < 1) {
            Intent it = new Intent(this, home_activity_new.class);
            startActivity(it);
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only after onPreExecute has run, hence the null check; dismissing it
        // here keeps a spinner from outliving the activity.
        if(ringProgressDialog!=null) {
            ringProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The back animation plays after the activity has begun finishing, matching the up arrow
        // path.
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }


}
