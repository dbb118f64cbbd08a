/*
 * Shows the regular (free) delivery time slots as an expandable list with one group per category,
 * and a footer with the cart's item count and total. On the way to the payment screen it checks
 * that each group has a slot chosen. The slot JSON passed in the arguments is parsed in the
 * background into dateArray, and that array then feeds the list adapter. When no JSON was passed,
 * the slots are fetched from the server using the cart contents and the coupon code. dateArray is
 * shared state: background tasks replace it, and the list builder and the proceed button read it.
 * A local broadcast registered in onResume rebuilds the list once and then unregisters itself.
 */
package com.dalsarel.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.PaymentDetailsActivity;
import com.dalsarel.adapters.Expandable_ListRegularAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.DeliveryTimeRegular;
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

public class DeliverRegularFragment extends Fragment {
    /**
     * Used as the source name in log entries and as the tag passed to the crash screen.
     */
    private String tag = "DeliverRegularFragment";
    private View mParentView;
    private MyCart myCart;
    private CommonClass common;
    private TextView _totalItems, _totalPrice;
    private ProgressDialog ringProgressDialog;
    private Button btnproceed;
    /**
     * One JSON object per category group, each read for its "CategName". Its length is the number
     * of groups that each need a chosen slot. Parsing replaces the whole array rather than
     * changing it in place.
     */
    private JSONArray dateArray;
    private ExpandableListView expListView;
    private Expandable_ListRegularAdapter expListAdapter;
    private ArrayList<RadioGroup> ListOptionGroup;
    private DeliveryTimeRegular myDeliveryTime;
    /**
     * Slot response handed in through the arguments. An empty value makes the parse task fall
     * through to a server fetch.
     */
    private String mJsonResponse = "";
    private TextView mTxtdeliveryMessage;
    private LocalBroadcastManager mRegularBroadcastManager;
    /**
     * shippingCharge holds the session's shipping amount as read in init. onResume writes it back,
     * because proceeding to payment sets the session value to "0".
     */
    private String mCouponCode = "", shippingCharge = "0";

    /**
     * Stores the response under "JsonResponseString", the key init reads back with an empty
     * default.
     */
    public final DeliverRegularFragment newInstance(String jsonString) {

        DeliverRegularFragment f = new DeliverRegularFragment();

        Bundle localBundle = new Bundle(1);
        localBundle.putString("JsonResponseString", jsonString);
        f.setArguments(localBundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container. init looks up every view through
        // mParentView, so it must run after this assignment.
        mParentView = inflater.inflate(R.layout.activity_delivery_new1, container, false);
        init();
        return mParentView;

    }

    /**
     * Rebuilds the list from the current dateArray when the slot update broadcast arrives, then
     * unregisters itself. Each registration made in onResume therefore handles at most one
     * broadcast.
     */
    private BroadcastReceiver mRegularReceiverFilter = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                dateformateUI1();
                if (mRegularBroadcastManager != null) {
                    mRegularBroadcastManager.unregisterReceiver(mRegularReceiverFilter);
                }
            } catch (Exception Ex) {
                Ex.printStackTrace();
            }
        }
    };

    private void init() {
        try {
            // onResume and onDestroy use this manager. init runs from onCreateView, which comes
            // before onResume, so it is set by then.
            mRegularBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            common = new CommonClass(getActivity());
            setHasOptionsMenu(false);
            // Saved here so onResume can put it back after the proceed button overwrites the
            // session value with "0".
            shippingCharge = common.getSession(ConstValue.COMMON_SHIPPINGAMOUNT);
            mCouponCode = ((BaseActivity) getActivity()).getCouponCode();
            _totalItems = (TextView) mParentView.findViewById(R.id.textItems);
            _totalPrice = (TextView) mParentView.findViewById(R.id.textPrice);
            mTxtdeliveryMessage = (TextView) mParentView.findViewById(R.id.txtdeliveryMessage);

            myCart = new MyCart(getActivity());
            myDeliveryTime = new DeliveryTimeRegular(getActivity());
            // Clears stored selections so each visit starts with no slot chosen. The proceed
            // handler compares the stored count against the group count.
            myDeliveryTime.empty_Time_Slot();

            // Needs myCart, so it must come after the cart is created above.
            updateValueFooter();

            CommonClass.AnalyticCall(getActivity(), "Delivery Regular Fragment", "12");
            mJsonResponse = getArguments().getString("JsonResponseString", "");
            try {
                if (common.getSession("") != null) {
                    dateArray = new JSONArray();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "onCreate() 59 : Error: " + e.getMessage(), getActivity());
            }
            // Parses the passed response in the background and fills dateArray before the list is
            // built. Started after the empty dateArray above, which would otherwise overwrite it.
            new getFreeDeliveryTaskNew().execute();

            try {
                btnproceed = (Button) mParentView.findViewById(R.id.buttonContinue);

                expListView = (ExpandableListView) mParentView.findViewById(R.id.expandableRegular);
            } catch (Exception ex) {
                CommonClass.writelog(tag, "Expandablelistview::83" + ex.getMessage(), getActivity());
            }
            // Keeps only one group open at a time. Example: with group 0 open, expanding group 2
            // collapses 0 and remembers 2. Expanding the remembered group again collapses nothing.
            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                int previousGroup = -1;

                @Override
                public void onGroupExpand(final int groupPosition) {
                    if (groupPosition != previousGroup) {
                        expListView.collapseGroup(previousGroup);
                    }
                    previousGroup = groupPosition;

                }
            });
            // Selections are stored under the group index as a string ("0", "1", ...). The handler
            // lets the user continue only when there is one selection per group.
            btnproceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<HashMap<String, String>> array = myDeliveryTime.get_items();
                        String Select = "";
                        // Example: with 3 groups and selections stored for "0" and "2", group 1 is
                        // expanded, a toast names its category, and the handler returns without
                        // going to payment.
                        if (array.size() != dateArray.length()) {
                            for (int i = 0; i < dateArray.length(); i++) {
                                HashMap<String, String> DeliveryTimeMap = myDeliveryTime.get_cart_item(String.valueOf(i));
                                if (DeliveryTimeMap == null) {
                                    expListView.expandGroup(i);
                                    String Catename = "";
                                    try {
                                        Catename = dateArray.getJSONObject(i).getString("CategName");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // With a single group the toast leaves out the category name.
                                    if (dateArray.length() == 1) {
                                        common.setToastMessage(getResources().getString(R.string.selecttimeslot));
                                    } else {
                                        common.setToastMessage(getResources().getString(R.string.selecttimeslot) + " " + Catename);
                                    }
                                    return;
                                }
                            }
                        } else {
                            // Each "SelectedRedio" JSON gets its date rewritten as type@category -
                            // date when a category name is present. Example: type "Free", category
                            // "Fruits", date "Mon 9-11" gives "Free@Fruits - Mon 9-11". The slot
                            // objects are joined with "#" in the order get_items returns them.
                            for (int i = 0; i < array.size(); i++) {
                                HashMap<String, String> map = array.get(i);
                                if (i == 0) {

                                    JSONObject timeSlot = new JSONObject(map.get("SelectedRedio"));
                                    String Categname = timeSlot.getString("CategName");
                                    String Type = timeSlot.getString("type");
                                    String date = timeSlot.getString("date");
                                    if (Categname != null && !Categname.equalsIgnoreCase("")) {
                                        timeSlot.put("date", Type + "@" + Categname + " - " + date);
                                    }
                                    Select = timeSlot.toString();
                                } else {
                                    JSONObject timeSlot = new JSONObject(map.get("SelectedRedio"));
                                    String Categname = timeSlot.getString("CategName");
                                    String Type = timeSlot.getString("type");
                                    String date = timeSlot.getString("date");
                                    if (Categname != null && !Categname.equalsIgnoreCase("")) {
                                        timeSlot.put("date", Type + "@" + Categname + " - " + date);
                                    }
                                    Select = Select + "#" + timeSlot.toString();
                                }

                            }
                            // The session shipping amount is reset to "0" only when the payment
                            // screen is actually opened. onResume restores the saved value when
                            // the user comes back.
                            if (common.is_internet_connected()) {
                                common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, "0");
                                Intent intent = new Intent(getActivity(), PaymentDetailsActivity.class);
                                intent.putExtra("selected_time", Select);
                                startActivity(intent);
                                common.onClickAnimation(getActivity());
                            } else {
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "btnproceed.onClick() 85 : Error: " + ex.getMessage(), getActivity());
                    }
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the cart count and order total from MyCart each time it is called. The total is
     * followed by the currency string from resources.
     */
    public void updateValueFooter() {
        _totalItems.setText(getResources().getString(R.string.home_total_itmes) + " " + String.valueOf(myCart.get_total_items()));
        _totalPrice.setText(getResources().getString(R.string.total) + " " +
                String.valueOf(myCart.get_order_total()) + " " + getResources().getString(R.string.rs));
    }

    /**
     * Builds one label per group from "CategName". A group whose name fails to parse keeps a null
     * label. The adapter receives both the raw array and the labels, and any error is logged
     * rather than thrown.
     */
    public void dateformateUI1() {
        try {
            String date_[] = new String[dateArray.length()];
            ListOptionGroup = new ArrayList<>(dateArray.length());
            for (int i = 0; i < dateArray.length(); i++) {
                try {
                    date_[i] = dateArray.getJSONObject(i).getString("CategName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            expListAdapter = new Expandable_ListRegularAdapter(getActivity(), dateArray, date_);

            expListView.setAdapter(expListAdapter);
            // The first group starts open. The expand listener then collapses it as soon as the
            // user opens another group.
            expListView.expandGroup(0);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "dateformateUI1::214" + ex.getMessage(), getActivity());
        }
    }

    public synchronized void getData() {
        Thread threadNotificationToken = new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject jObj = new JSONObject(mJsonResponse);
                    dateArray = new JSONArray(jObj.getString("freeSlot"));
                    try {
                        if (mJsonResponse != null && !mJsonResponse.isEmpty()) {
                            if (jObj != null && jObj.has("displayMsgFree") && jObj.getString("displayMsgFree") != null && !jObj.getString("displayMsgFree").isEmpty() && !jObj.getString("displayMsgFree").equalsIgnoreCase("null")) {
                                mTxtdeliveryMessage.setVisibility(View.VISIBLE);
                                mTxtdeliveryMessage.setText(Html.fromHtml(jObj.getString("displayMsgFree")));
                            } else {
                                mTxtdeliveryMessage.setVisibility(View.GONE);
                                mTxtdeliveryMessage.setText("");
                            }

                            dateformateUI1();
                        } else {
                            new getFreeDeliveryTask().execute();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        threadNotificationToken.start();
    }

    /**
     * Parses the response passed in, off the main thread. doInBackground returns null on success,
     * or otherwise a message that onPostExecute routes to the crash screen. The network is not
     * used here, but connectivity is still checked first.
     */
    public class getFreeDeliveryTaskNew extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground only when a response was passed, and read in onPostExecute to get
         * the delivery message.
         */
        JSONObject jObj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            if (common.is_internet_connected()) {
                try {

                    // Any JSON error here becomes the return value and leads to the crash screen
                    // with code 0. An empty mJsonResponse is left for onPostExecute to fetch.
                    if (mJsonResponse != null && !mJsonResponse.isEmpty()) {
                        jObj = new JSONObject(mJsonResponse);
                        dateArray = new JSONArray(jObj.getString("freeSlot"));
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getDeliveryTaskNew.doInBackground() 199 :JSONException Error: " + e.getMessage(), getActivity());
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // Success path: displayMsgFree is shown as HTML when it is present, non-empty and not
            // the literal "null"; otherwise the message view is hidden. The list is built after
            // that. An empty response starts a server fetch instead.
            if (success == null) {
                try {
                    if (mJsonResponse != null && !mJsonResponse.isEmpty()) {
                        if (jObj != null && jObj.has("displayMsgFree") && jObj.getString("displayMsgFree") != null && !jObj.getString("displayMsgFree").isEmpty() && !jObj.getString("displayMsgFree").equalsIgnoreCase("null")) {
                            mTxtdeliveryMessage.setVisibility(View.VISIBLE);
                            mTxtdeliveryMessage.setText(Html.fromHtml(jObj.getString("displayMsgFree")));
                        } else {
                            mTxtdeliveryMessage.setVisibility(View.GONE);
                            mTxtdeliveryMessage.setText("");
                        }
                        dateformateUI1();
                    } else {
                        new getFreeDeliveryTask().execute();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Crash screen code 1 is used for the no-internet message and code 0 for any other
                // error text.
                if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getActivity(), 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(getActivity(), 0, tag, success);
                }
            }
        }

        @Override
        protected void onCancelled() {
            ringProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the slots from the server for the current cart and coupon. It shows a modal spinner
     * while it runs, and on success shows displayMsgExpress and builds the list.
     */
    public class getFreeDeliveryTask extends AsyncTask<String, Void, String> {

        JSONObject jObj;

        @Override
        protected void onPreExecute() {
            // The spinner cannot be cancelled by the user. It is closed in onPostExecute or
            // onCancelled.
            ringProgressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ringProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            // Encodes the cart as "Id,qty" pairs separated by "$", with no separator after the
            // last pair. Example: items (12, 2) and (40, 1) give "12,2$40,1". An empty cart gives
            // "".
            ArrayList<HashMap<String, String>> items = myCart.get_items();
            String VariantIdComaQty = "";
            for (int i = 0; i < items.size(); i++) {
                HashMap<String, String> map = items.get(i);
                VariantIdComaQty += map.get("Id") + "," + map.get("qty");
                if (i < items.size() - 1)
                    VariantIdComaQty = VariantIdComaQty + "$";
            }

            // The constructor's 2 is only a starting capacity; three pairs are added.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            // Customer key from the session, then the encoded cart, then the coupon code read in
            // init or onResume.
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", VariantIdComaQty));
            nameValuePairs.add(new BasicNameValuePair("couponCode", mCouponCode));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    // Sends a GET request to the express time slot endpoint with the three
                    // parameters. Its "freeSlot" array replaces dateArray before the UI thread
                    // builds the list.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETTIMESLOT_EXPRESS, "GET", nameValuePairs);
                    jObj = new JSONObject(json_responce);
                    dateArray = new JSONArray(jObj.getString("freeSlot"));
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getDeliveryTask.doInBackground() 199 :JSONException Error: " + e.getMessage(), getActivity());
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getDeliveryTask.doInBackground() 204 :IOException Error: " + e.getMessage(), getActivity());
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // The spinner is dismissed before branching, so it closes on both success and failure.
            ringProgressDialog.dismiss();
            if (success == null) {
                try {
                    // Shows displayMsgExpress as HTML when it is present and non-empty; otherwise
                    // hides the message view.
                    if (jObj != null && jObj.has("displayMsgExpress") && jObj.getString("displayMsgExpress") != null && !jObj.getString("displayMsgExpress").isEmpty()) {
                        mTxtdeliveryMessage.setVisibility(View.VISIBLE);
                        mTxtdeliveryMessage.setText(Html.fromHtml(jObj.getString("displayMsgExpress")));
                    } else {
                        mTxtdeliveryMessage.setVisibility(View.GONE);
                        mTxtdeliveryMessage.setText("");
                    }

                    dateformateUI1();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getActivity(), 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(getActivity(), 0, tag, success);
                }
            }
        }

        @Override
        protected void onCancelled() {
            ringProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Re-reads the coupon from the host activity on each resume, so a later fetch sends
            // the current code. The host is cast to BaseActivity, and any exception here is caught
            // and printed.
            mCouponCode = ((BaseActivity) getActivity()).getCouponCode();
            // Puts back the shipping amount saved in init, undoing the "0" set when going to
            // payment.
            common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, shippingCharge);
            if (mRegularReceiverFilter != null) {
                // Listens for the slot update action named in resources. The receiver unregisters
                // itself after one broadcast, so it is registered again on every resume.
                mRegularBroadcastManager.registerReceiver(mRegularReceiverFilter, new IntentFilter(getResources().getString(R.string.broadcast_update_TimeSlot_Express_key)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on destroy, for the case where no broadcast arrived after the last
        // registration.
        if (mRegularReceiverFilter != null) {
            mRegularBroadcastManager.unregisterReceiver(mRegularReceiverFilter);
        }
    }

}
