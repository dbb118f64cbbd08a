/*
 * Shows the express delivery time slots for the cart and passes the one slot the user picks on to
 * PaymentDetailsActivity. The slot data comes from a JSON string in the fragment arguments, or
 * from a server request when that string is empty. onCreateView runs init, which binds the views
 * and starts getExpressDeliveryTaskNew. That task parses the argument JSON or, if there is none,
 * starts getExpressDeliveryTask. Either task then builds the list through dateformateUI1 and fills
 * the bill footer through setBottomData. dateArray is shared state: the background threads write
 * it and the UI thread reads it, and a time slot broadcast can also rebuild the list from it.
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
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.PaymentDetailsActivity;
import com.dalsarel.adapters.Expandable_ListExpressAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.DeliveryTimeExpress;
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

/**
 * Fragment for the express variant of delivery slot selection. The selected slot is kept in
 * DeliveryTimeExpress, not in this fragment.
 */
public class DeliverExpressFragment extends Fragment {

    /**
     * Used as the log tag in every writelog call and as the tag passed to AppCrashScreen.
     */
    private String tag = "DeliverExpressFragment";
    private CommonClass common;
    private Expandable_ListExpressAdapter expListAdapter;
    private ExpandableListView expListView;
    private Button btnproceed;
    private MyCart myCart;
    private TextView _totalItems, _totalPrice;
    private ProgressDialog ringProgressDialog;
    /**
     * Each element is an object whose "CategName" becomes a group title. It is replaced on a
     * background thread by whichever task runs, then read by dateformateUI1 on the UI thread.
     */
    private JSONArray dateArray;
    /**
     * Holds the user's slot choice. The proceed button reads it back through get_items and
     * requires exactly one entry.
     */
    private DeliveryTimeExpress myDeliveryTime;
    private ArrayList<RadioGroup> ListOptionGroup;
    /**
     * Filled from "freeExpressMsgDetails" in setBottomData. Tapping txtDeliveryMessage opens it in
     * a dialog, but only when it is non-empty and not the literal text "null".
     */
    private  String messageDialogText="";
    private View llBottomView;
    private TextView txtBillTitle, txtBillAmount, txtDeliveryTitle, txtDeliveryCharge,
            txtPayableTitle, txtPayable;
    private TextView txtDeliveryMessage,txtbottomTextMessage;
    /**
     * Read from the session when the view is created and written back in onResume, so the session
     * shipping amount returns to that value each time the fragment resumes.
     */
    private String shippingCharge = "0";
    private TextView mTxtdeliveryMessage;
    /**
     * mJsonResponse is the argument string, and an empty value sends loading to the server
     * request. mCouponCode is taken from the host activity and sent as "couponCode" in that
     * request.
     */
    private String mJsonResponse = "",mCouponCode="";
    private View mParentView;
    private LocalBroadcastManager mExpressBroadcastManager;


    /**
     * Called on an existing instance, yet it builds and returns a separate fragment. That
     * fragment's arguments hold the JSON under "JsonResponseString", the key init reads back.
     */
    public final DeliverExpressFragment newInstance(String jsonString) {
        final DeliverExpressFragment f = new DeliverExpressFragment();
        final Bundle localBundle = new Bundle(1);
        localBundle.putString("JsonResponseString",jsonString);
        f.setArguments(localBundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mParentView must be set before init runs, because every findViewById call in init goes
        // through it.
        mParentView = inflater.inflate(R.layout.activity_delivery_new,container, false);
        init();
        return mParentView;
    }

    private void init() {
        try {
            // The host activity is cast to BaseActivity, so this fragment can only be hosted
            // there.
            mCouponCode=((BaseActivity)getActivity()).getCouponCode();
            mExpressBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            common = new CommonClass(getActivity());
            setHasOptionsMenu(false);
            shippingCharge = common.getSession(ConstValue.COMMON_SHIPPINGAMOUNT);

            _totalItems = (TextView)  mParentView.findViewById(R.id.textItems);
            _totalPrice = (TextView)  mParentView.findViewById(R.id.textPrice);
            mTxtdeliveryMessage = (TextView)  mParentView.findViewById(R.id.txtdeliveryMessage);
            myCart = new MyCart(getActivity());
            myDeliveryTime = new DeliveryTimeExpress(getActivity());
            // Runs before any slot can be picked in this view. The proceed button later reads the
            // same store through get_items.
            myDeliveryTime.empty_Time_Slot();
            // This needs _totalItems, _totalPrice and myCart, so it must stay after the lines that
            // bind and create them.
            updateValueFooter();

            CommonClass.AnalyticCall(getActivity(), "Delivery Express Fragment", "12");

            llBottomView=  mParentView.findViewById(R.id.llBottomView);
            txtBillTitle = (TextView)  mParentView.findViewById(R.id.txtBillTitle);
            txtBillAmount = (TextView)  mParentView.findViewById(R.id.txtBillAmount);
            txtDeliveryTitle = (TextView)  mParentView.findViewById(R.id.txtDeliveryTitle);
            txtDeliveryCharge = (TextView)  mParentView.findViewById(R.id.txtDeliveryCharge);
            txtPayableTitle = (TextView)  mParentView.findViewById(R.id.txtPayableTitle);
            txtPayable = (TextView)  mParentView.findViewById(R.id.txtPayable);
            txtDeliveryMessage = (TextView)  mParentView.findViewById(R.id.txtDeliveryMessage);
            txtbottomTextMessage = (TextView)  mParentView.findViewById(R.id.txtbottomTextMessage);

            // The default "" makes getExpressDeliveryTaskNew fall back to the server request.
            mJsonResponse = getArguments().getString("JsonResponseString", "");

            try {
                dateArray = new JSONArray();
            } catch (Exception e) {
                e.printStackTrace();
                CommonClass.writelog(tag ,"onCreate() 59 : Error: " + e.getMessage(), getActivity());
            }
            // Started after the empty dateArray above, which would otherwise overwrite the parsed one.
            new getExpressDeliveryTaskNew().execute();

            try {

                btnproceed = (Button)  mParentView.findViewById(R.id.buttonContinue);
                expListView = (ExpandableListView)  mParentView.findViewById(R.id.expandableExpress);

            } catch (Exception ex) {
                CommonClass.writelog(tag ,"Expandablelistview::83" + ex.getMessage(), getActivity());
            }

            // Keep only one group expanded at a time
            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                // Holds the last expanded group, starting at -1. For example, expanding group 0
                // and then group 2 collapses 0 and stores 2.
                int previousGroup = -1;
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Expanding the group that is already recorded skips the collapse, so it is
                    // not closed straight away.
                    if (groupPosition != previousGroup) {
                        expListView.collapseGroup(previousGroup);

                    }
                    previousGroup = groupPosition;

                }
            });

            btnproceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        ArrayList<HashMap<String, String>> array = myDeliveryTime.get_items();
                        // Zero entries, or more than one, count as no valid choice and show the
                        // selecttimeslot toast.
                        if (array.size() == 1) {
                            HashMap<String, String> map = array.get(0);
                            // "SelectedRedio" holds a JSON string with CategName, type and date.
                            // If any key is missing, getString throws and the error is only
                            // logged.
                            JSONObject jObj = new JSONObject(map.get("SelectedRedio"));
                            String Categname=jObj.getString("CategName");
                            String Type=jObj.getString("type");
                            String date=jObj.getString("date");
                            // Selected date is passed on as "type@category - date"
                            if (Categname != null && !Categname.equalsIgnoreCase("")){
                                // For example, type "express", CategName "Slot A" and date "X"
                                // become "express@Slot A - X". An empty CategName leaves date
                                // unchanged.
                                jObj.put("date",Type+"@"+Categname+" - "+date);
                            }
                            String Select=jObj.toString();
                            // With no connection, only a toast is shown. The choice stays stored,
                            // so a later tap can proceed.
                            if (common.is_internet_connected()){
                                Intent intent = new Intent(getActivity(), PaymentDetailsActivity.class);
                                intent.putExtra("selected_time", Select);
                                startActivity(intent);
                                common.onClickAnimation(getActivity());
                            }else{
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }

                        } else {
                            common.setToastMessage(getResources().getString(R.string.selecttimeslot));
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag ,"btnproceed.onClick() 85 : Error: " + ex.getMessage(), getActivity());
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This listener is attached outside the try block. Its dialog only opens after
        // setBottomData has stored a details text.
        txtDeliveryMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(messageDialogText != null && !messageDialogText.isEmpty() && !messageDialogText.equalsIgnoreCase("null")) {
                    showTermsConditionsDialog(messageDialogText);

                }
            }
        });
    }


    /**
     * Shows the bill footer. The free-express message and dialog text are only updated when the
     * argument JSON was given, so on the server path they keep their earlier state and
     * messageDialogText stays empty.
     */
    public void setBottomData(JSONObject jObj){
        try {
            llBottomView.setVisibility(View.VISIBLE);

            if (mJsonResponse != null && !mJsonResponse.isEmpty()) {
                if (jObj != null && jObj.has("freeExpressMsgTitle") && jObj.getString("freeExpressMsgTitle") != null && !jObj.getString("freeExpressMsgTitle").isEmpty()) {
                    txtDeliveryMessage.setVisibility(View.VISIBLE);
                    txtDeliveryMessage.setText(Html.fromHtml(jObj.getString("freeExpressMsgTitle")));
                }else {
                    txtDeliveryMessage.setVisibility(View.GONE);
                    txtDeliveryMessage.setText("");
                }

                if (jObj != null && jObj.has("freeExpressMsgDetails") &&  jObj.getString("freeExpressMsgDetails") != null && !jObj.getString("freeExpressMsgDetails").isEmpty()) {
                    messageDialogText = jObj.getString("freeExpressMsgDetails");
                }else {
                    messageDialogText = "";
                }
            }

            // The cart total and shipping amount are each shown with the rupee sign. The payable
            // amount is shown without it.
            txtBillAmount.setText("₹ " + String.valueOf(myCart.get_order_total()));
            txtDeliveryCharge.setText("₹ " + common.getSession(ConstValue.COMMON_SHIPPINGAMOUNT));
            // For example, a cart total of 450.0 and a session value "40" give a payable of
            // "490.0". A non-numeric session value throws NumberFormatException, which is caught
            // below, and the payable text is left as it was.
            Float i = Float.valueOf(common.getSession(ConstValue.COMMON_SHIPPINGAMOUNT));
            String total = String.valueOf((myCart.get_order_total() + i));
            txtPayable.setText(Html.fromHtml(total));

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reads the item count and order total from the cart on every call, so it reflects the cart as
     * it stands at that moment.
     */
    public void updateValueFooter() {

        _totalItems.setText(getResources().getString(R.string.home_total_itmes)+" "+ String.valueOf(myCart.get_total_items()));
        _totalPrice.setText(getResources().getString(R.string.total)+ " " +String.valueOf(myCart.get_order_total())+" "+ getResources().getString(R.string.rs));

    }



    /**
     * Builds one group title per dateArray element from "CategName" and gives the adapter both the
     * titles and the full array. If an element lacks CategName, its title stays null and the loop
     * goes on.
     */
    public void dateformateUI1() {
        try {
            String[] data = new String[dateArray.length()];
            ListOptionGroup = new ArrayList<>(dateArray.length());

            for (int i = 0; i < dateArray.length(); i++) {
                try {
                    data[i] = dateArray.getJSONObject(i).getString("CategName");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            expListAdapter = new Expandable_ListExpressAdapter(getActivity(), dateArray, data);
            expListView.setAdapter(expListAdapter);
            // Opens the first group. The expand listener then records 0 as the previous group.
            expListView.expandGroup(0);
        } catch (Exception ex) {
            CommonClass.writelog(tag ,"dateformateUI1::214" + ex.getMessage(), getActivity());
        }
    }



    @Override
    public void onResume() {
        try {
            // super.onResume is inside the try block, so an exception it throws is only printed.
            super.onResume();
            // Restores the shipping amount captured in init, replacing any value written to the
            // session since then.
            common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, shippingCharge);

            mCouponCode=((BaseActivity)getActivity()).getCouponCode();
            if (mExpressReceiverFilter != null) {
                // Registers again on every resume under the broadcast_update_TimeSlot_key action.
                // The receiver unregisters itself after its first broadcast.
                mExpressBroadcastManager.registerReceiver(mExpressReceiverFilter, new IntentFilter(getResources().getString(R.string.broadcast_update_TimeSlot_key)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Rebuilds the time slot list once on a time slot update broadcast
    private BroadcastReceiver mExpressReceiverFilter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Rebuilds the list from the dateArray already held. No new data is fetched here.
                dateformateUI1();
                if (mExpressBroadcastManager != null) {
                    mExpressBroadcastManager.unregisterReceiver(mExpressReceiverFilter);
                }

            } catch (Exception Ex) {
                Ex.printStackTrace();

            }

        }
    };


    /**
     * Parses the argument JSON off the UI thread and makes no network request, although it still
     * reports COMMON_INTERNETMSG when offline. A null result means success, and any other value is
     * the message sent to the crash screen.
     */
    public class getExpressDeliveryTaskNew extends AsyncTask<String, Void, String> {

        /**
         * Set only when the argument string is non-empty. onPostExecute reads it on the UI thread.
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

                    // A malformed string throws here, so the result is the exception
                    // message and onPostExecute goes to the crash screen.
                    if (mJsonResponse != null && !mJsonResponse.isEmpty()) {
                        jObj = new JSONObject(mJsonResponse);
                        // The value of "expressSlot" is read as a string and parsed again as a
                        // JSON array, which replaces the empty array set in init.
                        dateArray = new JSONArray(jObj.getString("expressSlot"));
                    }

                } catch (JSONException e) {
                    responseString =  e.getMessage();
                    CommonClass.writelog(tag ,"getDeliveryTaskNew.doInBackground() 199 :JSONException Error: " + e.getMessage(), getActivity());
                }

            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;




        }

        @Override
        protected void onPostExecute(final String success) {
            // Null means the parse worked, or that there was nothing to parse.
            if (success == null) {
                try {

                    if (mJsonResponse != null && !mJsonResponse.isEmpty()) {

                        if (jObj != null && jObj.has("displayMsgExpress") && jObj.getString("displayMsgExpress") != null && !jObj.getString("displayMsgExpress").isEmpty()) {
                            mTxtdeliveryMessage.setVisibility(View.VISIBLE);
                            mTxtdeliveryMessage.setText(Html.fromHtml(jObj.getString("displayMsgExpress")));
                        }else {
                            mTxtdeliveryMessage.setVisibility(View.GONE);
                            mTxtdeliveryMessage.setText("");
                        }

                        if (jObj != null && jObj.has("bottomdisplayMsgExpress") && jObj.getString("bottomdisplayMsgExpress") != null && !jObj.getString("bottomdisplayMsgExpress").isEmpty()) {
                            txtbottomTextMessage.setVisibility(View.VISIBLE);
                            txtbottomTextMessage.setText(Html.fromHtml(jObj.getString("bottomdisplayMsgExpress")));
                        }else {
                            txtbottomTextMessage.setVisibility(View.GONE);
                            txtbottomTextMessage.setText("");
                        }
                        // The list is built before the footer. A failure in either is caught
                        // below, leaving the screen partly filled.
                        dateformateUI1();
                        setBottomData(jObj);
                    } else {
                        // With no argument JSON, the slots are fetched from the server instead,
                        // and that task repeats the list and footer steps itself.
                        new getExpressDeliveryTask().execute();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            } else {
                // The no-connection message selects mode 1 of AppCrashScreen, and any other error
                // selects mode 0.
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
     * Fetches the slots from the server for the current cart and coupon. A non-cancelable spinner
     * stays up from onPreExecute until onPostExecute or onCancelled.
     */
    public class getExpressDeliveryTask extends AsyncTask<String, Void, String> {

        JSONObject jObj;

        @Override
        protected void onPreExecute() {

            // Kept in a field so that onPostExecute and onCancelled can dismiss the same dialog.
            ringProgressDialog = new ProgressDialog(getActivity(), R.style.MyTheme);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            ringProgressDialog.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            ArrayList<HashMap<String, String>> items;
            items = myCart.get_items();
            // Cart items as "id,qty" pairs joined by "$"
            String VariantIdComaQty = "";
            for(int i=0;i<items.size();i++) {
                HashMap<String, String> map = items.get(i);
                // For example, cart items with Id 11 and qty 2 and Id 15 and qty 1 give
                // "11,2$15,1". An empty cart gives "".
                VariantIdComaQty += map.get("Id") + "," + map.get("qty");
                if (i < items.size() - 1) {
                    VariantIdComaQty += "$";
                }
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // The customer id comes from the session under COMMON_KEY.
            nameValuePairs.add(new BasicNameValuePair("CustId",common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty",VariantIdComaQty));
            nameValuePairs.add(new BasicNameValuePair("couponCode",mCouponCode));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {

                    // A GET to GETTIMESLOT_EXPRESS with the three pairs. An IOException or an
                    // unparsable response becomes the returned message.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETTIMESLOT_EXPRESS, "GET", nameValuePairs);

                    jObj = new JSONObject(json_responce);
                    dateArray = new JSONArray(jObj.getString("expressSlot"));

                } catch (JSONException e) {
                    responseString =  e.getMessage();
                    CommonClass.writelog(tag ,"getDeliveryTask.doInBackground() 199 :JSONException Error: " + e.getMessage(), getActivity());
                }catch (IOException e) {
                    responseString =  e.getMessage();

                    e.printStackTrace();
                    CommonClass.writelog(tag ,"getDeliveryTask.doInBackground() 204 :IOException Error: " + e.getMessage(), getActivity());
                }

            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;

        }

        @Override
        protected void onPostExecute(final String success) {
            // Dismissed before the result is checked, so the spinner closes on success and on
            // failure.
            ringProgressDialog.dismiss();

            if (success == null) {
                try {
                    // Unlike the argument path, this path does not set the bottom text message.
                    if (jObj != null && jObj.has("displayMsgExpress") && jObj.getString("displayMsgExpress") != null && !jObj.getString("displayMsgExpress").isEmpty()) {
                        mTxtdeliveryMessage.setVisibility(View.VISIBLE);
                        mTxtdeliveryMessage.setText(Html.fromHtml(jObj.getString("displayMsgExpress")));
                    }else {
                        mTxtdeliveryMessage.setVisibility(View.GONE);
                        mTxtdeliveryMessage.setText("");
                    }

                    dateformateUI1();
                    // The free-express message fields in setBottomData are skipped here, because
                    // mJsonResponse is empty on this path.
                    setBottomData(jObj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            } else {
                // As in the other task, the no-connection message selects mode 1 and any other
                // error selects mode 0.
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
     * Unregisters the broadcast receiver when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mExpressReceiverFilter != null) {
            mExpressBroadcastManager.unregisterReceiver(mExpressReceiverFilter);
        }
    }

    /**
     * Shows Desc as HTML in a dialog built from terms_and_conditions_dialog_layout. The close
     * image dismisses it, and any error while building the dialog is only printed.
     */
    public void showTermsConditionsDialog(String Desc){
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            View dialogView = getLayoutInflater().inflate(R.layout.terms_and_conditions_dialog_layout, null);
            dialogBuilder.setView(dialogView);

            final AlertDialog alertDialog = dialogBuilder.create();

            final ProgressBar bar = (ProgressBar) dialogView.findViewById(R.id.dialogProgressbar);
            final TextView detail = (TextView) dialogView.findViewById(R.id.txtDetail);
            detail.setText(Html.fromHtml(Desc));


            ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
