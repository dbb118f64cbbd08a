/*
 * Shows one order's details and lets the customer edit item quantities, cancel the order or send
 * feedback on it. onCreate takes the order id from the intent, either from an "OrderId" extra with
 * a "flag" extra or from a JSON "select_order" extra, and starts getResultTask. That task fills
 * the summary views and the item list, then either finishes the screen itself for farm-house
 * orders or starts cancelTextTask, which sets which buttons show and ends the loading state. Edit,
 * Update, Cancel and Feedback each start their own AsyncTask. All of these tasks share orderid,
 * flag, jOrderObj, mainArray and texcancle, and cancelTextTask needs mainArray already filled by
 * getResultTask.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.CommonAppCompatActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.DeliveredAdapter;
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

public class DeliveredOrderActivity extends CommonAppCompatActivity {

    ImageView send;
    /**
     * Stays "" when the intent has no "OrderId" extra, or when reading the extras fails. It
     * becomes "1" when the "flag" extra equals "1" ignoring case, and "0" otherwise.
     * cancelTextTask picks its branch by whether this is empty.
     */
    String flag = "";
    CardView   mCancelCardView;
    /**
     * Parsed response of the order-details request. Element 0 holds the order summary, which
     * getResultTask and cancelTextTask read on the UI thread.
     */
    JSONArray mainArray;
    JSONArray subArray;
    JSONObject obj;
    TextView mTxtOrderId;
    /**
     * Sent with every request. It starts from the intent and is replaced by the server's "Id"
     * after each successful load.
     */
    String orderid;
    TextView mTxtPayableAmount;
    TextView mTxtTotalPrice;
    TextView mTxtEdit, mTxtUpdate;
    TextView mTxtShipping;
    TextView mTxtDiscount;
    Button btnCancel;
    TextView mTxtStatus;
    /**
     * "Message" text from the latest successful cancel-text response. A failed later response
     * leaves the earlier value in place.
     */
    String texcancle;
    RecyclerView listView;
    DeliveredAdapter deliveredAdapter;
    /**
     * The same list object is handed to every DeliveredAdapter this screen creates. It is refilled
     * in place, so the read adapter and the edit adapter both see the rows of the latest load.
     */
    ArrayList<JSONObject> mPostItems=new ArrayList<>();
    ArrayList<JSONObject> mPostMainItems=new ArrayList<>();
    ProgressDialog ringProgressDialog;
    TextView txcancle;
    /**
     * Set only when the order arrives as "select_order" JSON; otherwise it stays null.
     * cancelTextTask reads the order status from it, not from the server response.
     */
    JSONObject jOrderObj;
    TextView txtDate;
    TextView txtTimeSlot;
    RelativeLayout llcanceltext;
    CommonClass common;
    ProgressBar mProgressbar;
    NestedScrollView mMainLayout;

    static final String tag = "DeliveredOrderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or each of them returns
        // null.
        setContentView(R.layout.activity_delivered_order);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Any exception during setup is logged here, and the rest of the wiring after the failing
        // step is skipped.
        try{
            common=new CommonClass(DeliveredOrderActivity.this);

            txcancle=(TextView)findViewById(R.id.txtcancel);
            mTxtOrderId=(TextView)findViewById(R.id.orderidtext);
            txtDate =(TextView)findViewById(R.id.textDate);
            txtTimeSlot =(TextView)findViewById(R.id.textTimeSlot);
            mTxtStatus=(TextView)findViewById(R.id.textStatus);
            mTxtTotalPrice=(TextView)findViewById(R.id.pricetxt);
            mTxtShipping=(TextView)findViewById(R.id.shippingtxt);
            mTxtDiscount=(TextView)findViewById(R.id.discounttxt);
            mTxtPayableAmount=(TextView)findViewById(R.id.payamounttxt);
            llcanceltext=(RelativeLayout)findViewById(R.id.llcanceltext);
            mTxtEdit=(TextView)findViewById(R.id.edititems);
            mTxtUpdate=(TextView)findViewById(R.id.updateitems);
            btnCancel=(Button)findViewById(R.id.button3);
            mCancelCardView=(CardView)findViewById(R.id.cardcancel);
            mMainLayout =(NestedScrollView)findViewById(R.id.mainlayout);
            mProgressbar=(ProgressBar)findViewById(R.id.progressbar);
            listView =(RecyclerView)findViewById(R.id.deliveredOrder);
            // The list sits inside the NestedScrollView. Turning off its own nested scrolling lets
            // the outer view scroll the items together with the summary.
            listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            listView.setNestedScrollingEnabled(false);

            /*********Analytic parameter*****/
            CommonClass.AnalyticCall(DeliveredOrderActivity.this, "DeliveredOrderActivity", "11");

            try{
                try{
                    // For extras {OrderId:"42", flag:"1"} this sets flag "1" and orderid "42".
                    // With flag "0" it sets flag "0". If the "flag" extra is missing,
                    // equalsIgnoreCase throws, the inner catch logs it, and flag stays "", so the
                    // select_order path below runs.
                    if(getIntent().hasExtra("OrderId")){
                        if(getIntent().getExtras().getString("flag").equalsIgnoreCase("1")){
                            flag="1";
                            orderid=getIntent().getExtras().getString("OrderId");
                        }
                        else{
                            flag="0";
                            orderid=getIntent().getExtras().getString("OrderId");
                        }
                    }
                }catch(Exception ex){
                    CommonClass.writelog(tag,"ordernow::getIntent():: 425: Error: " + ex.getMessage(),this);
                }
                // Without an OrderId extra the order comes as JSON in "select_order"
                if(flag.equalsIgnoreCase("")){
                    // If this JSON is malformed or lacks "Id", the JSONException skips the task
                    // start below, so nothing loads.
                    jOrderObj= new JSONObject(getIntent().getExtras().getString("select_order"));
                    orderid=jOrderObj.getString("Id");
                }
                // The load chains onward: getResultTask starts cancelTextTask, which is the step
                // that hides the progress bar for non-farm-house orders.
                new getResultTask().execute();
            } catch (JSONException e) {
                CommonClass.writelog(tag, "onCreate() 74 : Error: " + e.getMessage(), this);
            }

            // Edit works only once items are loaded. It shows Update and builds a new adapter in
            // mode "1" over the same mPostItems, replacing the mode "0" adapter set by
            // getResultTask.
            mTxtEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPostItems.size() > 0 || !mPostItems.isEmpty()) {
                        mTxtUpdate.setVisibility(View.VISIBLE);
                        mTxtEdit.setVisibility(View.GONE);
                        deliveredAdapter = new DeliveredAdapter(DeliveredOrderActivity.this, mPostItems, "1",orderid );
                        listView.setAdapter(deliveredAdapter);
                        deliveredAdapter.notifyDataSetChanged();
                    }
                }
            });

            mTxtUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantities come from whichever adapter was set last, normally the mode
                    // "1" one created by Edit.
                    String qty=deliveredAdapter.getQty();
                    // An empty quantity string sends no request; it only shows a toast and
                    // switches back to Edit. A non-empty string goes to getUpdateQty as the
                    // "OrderItemIdComaQty" value.
                    if(qty.equalsIgnoreCase("")){
                        common.setToastMessage(getResources().getString(R.string.updateQty));
                        mTxtEdit.setVisibility(View.VISIBLE);
                        mTxtUpdate.setVisibility(View.GONE);
                    }else{
                        new getUpdateQty().execute(qty);
                    }
                }
            });

            // One button serves as both Cancel and Feedback. The branch is chosen by comparing its
            // current label with R.string.feedback, a label cancelTextTask sets for delivered
            // orders.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{


                        if(btnCancel.getText().toString().equals(getResources().getString(R.string.feedback))){

                            try
                            {
                                LayoutInflater li = LayoutInflater.from(DeliveredOrderActivity.this);
                                // The layout is inflated without a parent because the AlertDialog
                                // hosts it as its content view.
                                View promptsView = li.inflate(R.layout.row_insertfeedback, null);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                        DeliveredOrderActivity.this,R.style.AlertDialogCustom);
                                alertDialogBuilder.setView(promptsView);
                                final EditText edittext = (EditText) promptsView
                                        .findViewById(R.id.edittext);
                                // send is kept in a field so FeedbackTask.onPostExecute can make
                                // it clickable again.
                                send= (ImageView)promptsView.findViewById(R.id.send);
                                send.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if(common.is_internet_connected()){
                                                // For orderid 42 and typed text "late", this builds
                                                // the orderitemhead string, then " 42, \n ", then
                                                // the feedbk string followed directly by "late".
                                                String feedback=getResources().getString(R.string.orderitemhead)+" "+orderid+", \n "+getResources().getString(R.string.feedbk)+edittext.getText().toString().trim();
                                                // Only non-empty trimmed text is sent; otherwise the
                                                // dialog stays open with a toast.
                                                if(edittext.getText().toString().trim().equals(null) || edittext.getText().toString().trim().equals("")) {
                                                    common.setToastMessage(getResources().getString(R.string.enterfeedback));
                                                }
                                                else{
                                                    // Send stays unclickable until FeedbackTask
                                                    // finishes, which blocks repeated submissions. The
                                                    // dialog is closed before the request starts.
                                                    send.setClickable(false);
                                                    if (alert!=null && alert.isShowing()){
                                                        alert.dismiss();
                                                    }
                                                    new FeedbackTask().execute(feedback);
                                                }
                                            }else{
                                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                                            }
                                        }catch (Exception e){
                                            CommonClass.writelog(tag, "btnCancel.onClick() 137 :Button Text:"+btnCancel.getText().toString()+" Save Feedback: JSONException: " + e.getMessage(),DeliveredOrderActivity.this);
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                 // The dialog is stored in the alert field so the send handler
                                 // above can dismiss it.
                                 alert = alertDialogBuilder.create();
                                alert.show();
                            }catch (Exception ex){
                                CommonClass.writelog(tag,"btnCancel.onClick() 148 :Button Text:"+btnCancel.getText().toString()+": Error: " + ex.getMessage(),DeliveredOrderActivity.this);
                            }
                        }else {

                            try
                            {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                        DeliveredOrderActivity.this,R.style.AlertDialogCustom);
                                alertDialog.setTitle(getResources().getString(R.string.cancelorder));
                                alertDialog.setMessage(getResources().getString(R.string.CancelOrderTxt));
                                // The empty handler is enough, because AlertDialog buttons dismiss
                                // the dialog themselves.
                                alertDialog.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialog.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try{
                                            // The cancel request starts only after the user
                                            // confirms with Yes.
                                            new cancelOrderTask().execute();
                                        }catch(Exception ex){
                                            Log.e(tag,"alertDialog onClick():YES: Error:168:"  + ex.getMessage());
                                            CommonClass.writelog(tag,"alertDialog.setPositiveButton():YES: 169 : Error: " + ex.getMessage(),DeliveredOrderActivity.this);
                                        }
                                    }
                                });

                                alertDialog.show();
                            }catch (Exception ex){
                                CommonClass.writelog(tag,"btnCancel.onClick() 176 :Button Text:"+btnCancel.getText().toString()+": Error: " + ex.getMessage(),DeliveredOrderActivity.this);
                            }
                        }

                    }catch(Exception ex){
                        CommonClass.writelog(tag,"btnCancel.onClick() 180 : Error: " + ex.getMessage(),DeliveredOrderActivity.this);
                    }
                }
            });

        }catch(Exception ex){
            CommonClass.writelog(tag, "OnCreate:187:" + ex.getMessage(), DeliveredOrderActivity.this);
        }

    }

    public void closeScreen(){
        finish();
    }

    @Override
    protected void onResume() {

        /*********Analytic parameter*****/
        CommonClass.AnalyticCall(DeliveredOrderActivity.this, "DeliveredOrderActivity", "11");

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.setVisible(false);

        MenuItem inr = menu.findItem(R.id.nav_nfti);
        inr.setVisible(false);

        MenuItem inrs = menu.findItem(R.id.nav_share);
        inrs.setVisible(false);

        MenuItem ibell = menu.findItem(R.id.nav_bell);
        ibell.setVisible(false);

        MenuItem search = menu.findItem(R.id.nav_search);
        search.setVisible(false);



        return true;
    }


    @Override
    public void onBackPressed() {
        // The screen is finished first, then the shared back animation is applied.
        super.onBackPressed();
        common.onBackClickAnimation(DeliveredOrderActivity.this);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            // The toolbar up arrow gets the same back handling and animation as the hardware back
            // key. The call then still falls through to super.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(DeliveredOrderActivity.this);

            }

        } catch (Exception ex) {
            Log.e(tag ,"onOptionsItemSelected() Error:118:"+ex.getMessage());
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the edited quantities. A null result means the server replied, and userfound tells
     * accepted from rejected. A non-null result is either an error message or the no-internet
     * text.
     */
    public class getUpdateQty extends AsyncTask<String, Void, String> {
        Boolean userfound;
        String message="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            // The 2 is only an initial capacity; the list grows to the four pairs added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("OrderItemIdComaQty",params[0]));
            nameValuePairs.add(new BasicNameValuePair("OrderId",orderid));
            nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            if(common.is_internet_connected()){
                try {
                    String json_responce = jsonParser
                            .makeHttpRequest(ConstValue.GETUPDATEQTYBYORDERID,
                                    "GET", nameValuePairs);
                    JSONObject obj= new JSONObject(json_responce);
                    // The update counts as accepted only when "Id" equals "1" ignoring case.
                    // "Text" is shown in both cases, and a missing "Text" throws and becomes the
                    // error result.
                    if(obj.has("Id") && obj.getString("Id").equalsIgnoreCase("1")){
                        userfound=true;
                        message=obj.getString("Text");
                    }else{
                        userfound=false;
                        message=obj.getString("Text");
                    }
                } catch (Exception e) {
                    // Any failure, including a non-JSON body, is passed on as its message text.
                    responseString = e.getMessage();
                }
            }else{
                responseString=ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    // On success the progress bar is not hidden here, because getResultTask shows
                    // it again and the reload chain hides it. On rejection only the toast appears,
                    // and edit mode stays on.
                    if (userfound) {
                            common.setToastMessage(message);
                            mTxtEdit.setVisibility(View.VISIBLE);
                            mTxtUpdate.setVisibility(View.GONE);
                            new getResultTask().execute();
                    } else {
                        common.setToastMessage(message);
                        mProgressbar.setVisibility(View.GONE);
                    }
                } else {
                    // AppCrashScreen gets 1 for the no-internet text and 0 for any other error
                    // string.
                    mProgressbar.setVisibility(View.GONE);
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(
                                getApplicationContext(), 1, "DeliveredOrderActivity",success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0,"DeliveredOrderActivity", success);
                    }
                }
            } catch (Exception ex) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getUpdateQty:onPostExecute:604:" + ex.getMessage(), DeliveredOrderActivity.this);
            }
        }
    }
    /**
     * Loads the order. The response is a JSON array whose element 0 has "SubOrder", a string
     * holding a JSON array. Each sub-order has "Items", also a string holding a JSON array, and
     * all the items are flattened in order into one list.
     */
    public class getResultTask extends AsyncTask<String, Void, String> {
        /**
         * Filled on the background thread. It is copied into mPostItems only in onPostExecute, so
         * the adapter's list is never changed off the UI thread.
         */
        ArrayList<JSONObject> loadedItems=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("OrderId",orderid));
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            JSONParser jsonParser = new JSONParser();
            if(common.is_internet_connected()){
                try {
                    String json_responce = jsonParser
                            .makeHttpRequest(ConstValue.GETORDERDETAILSBYORDERID,
                                    "GET", nameValuePairs);
                    // Assigned on the background thread and read by onPostExecute and by
                    // cancelTextTask afterwards.
                    mainArray=new JSONArray(json_responce);
                    // Rows are collected here and copied into mPostItems on the UI thread, so a
                    // reload after a quantity update replaces the previous items.
                    loadedItems.clear();
                    // "SubOrder" is a JSON string rather than a nested array, so it is read as
                    // text and parsed again. Only element 0 of the response is used.
                    subArray=new JSONArray(mainArray.getJSONObject(0).getString("SubOrder"));


                    // With two sub-orders of 2 and 3 items, loadedItems ends with 5 rows: first
                    // the two items of the first sub-order, then the three of the second.
                    for(int j=0;j<subArray.length();j++){
                        JSONArray Itemsarr=new JSONArray(subArray.getJSONObject(j).getString("Items"));
                        for(int i=0;i<Itemsarr.length();i++){
                            loadedItems.add(Itemsarr.getJSONObject(i));
                            mPostMainItems.add(Itemsarr.getJSONObject(i));
                        }
                    }

                } catch (JSONException e) {
                    // Missing keys or bad JSON end the load, and onPostExecute shows the error
                    // screen.
                    responseString = e.getMessage();
                }
                catch (Exception e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }
            }else{
                responseString=ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }
        @Override
        protected void onPostExecute(String success) {
            if (success == null) {
                if (mPostItems!=null) {
                    try {
                        // The server's "Id" replaces the current orderid, so every later request
                        // uses it.
                        orderid=mainArray.getJSONObject(0).getString("Id");
                        mTxtOrderId.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("Id")));
                        txtDate.setText(mainArray.getJSONObject(0).getString("DeliveryDate"));
                        // The slot is shown as the two times joined by " to ", for example "09:00
                        // to 12:00".
                        txtTimeSlot.setText(mainArray.getJSONObject(0).getString("DeleveryFromTime") + " to " + mainArray.getJSONObject(0).getString("DeleveryToTime"));
                        mTxtStatus.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("OrderStatus")));
                        mTxtTotalPrice.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("TotalAmount")));
                        mTxtShipping.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("ShippingAmount")));
                        mTxtDiscount.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("DiscountAmount")));
                        mTxtPayableAmount.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("AmountPayable")));
                        // The shared list is refilled in place, so a reload after a quantity
                        // update replaces the rows instead of adding to them.
                        mPostItems.clear();
                        mPostItems.addAll(loadedItems);
                        // A fresh adapter in mode "0" replaces the edit-mode adapter, so the list
                        // returns to its non-edit state after an update.
                        deliveredAdapter = new DeliveredAdapter(DeliveredOrderActivity.this, mPostItems, "0",orderid);
                        listView.setAdapter(deliveredAdapter);
                        deliveredAdapter.notifyDataSetChanged();

                        // For farm-house orders ("1"), the time view and cancel card are hidden
                        // and the content is shown right away, with no cancel-text request.
                        // Otherwise cancelTextTask runs, and it is the step that hides the
                        // progress bar.
                        if (mainArray.getJSONObject(0).getString("IsFarmHouseOrder")!=null
                                && !mainArray.getJSONObject(0).getString("IsFarmHouseOrder").isEmpty()
                                && mainArray.getJSONObject(0).getString("IsFarmHouseOrder").equalsIgnoreCase("1")){
                            findViewById(R.id.llMainTimeView).setVisibility(View.GONE);
                            mProgressbar.setVisibility(View.GONE);
                            mMainLayout.setVisibility(View.VISIBLE);
                            mCancelCardView.setVisibility(View.GONE);
                        }else{
                            findViewById(R.id.llMainTimeView).setVisibility(View.VISIBLE);
                            new cancelTextTask().execute();
                        }
                    } catch (JSONException e) {
                        mProgressbar.setVisibility(View.GONE);
                        mMainLayout.setVisibility(View.GONE);
                        CommonClass.writelog(tag, "getResultTask:onPostExecute:458:" + e.getMessage(), DeliveredOrderActivity.this);
                    }

                }else{
                    mProgressbar.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.GONE);
                }
            } else {
                // On a request or parse error the content stays hidden and AppCrashScreen is
                // called with 1 for the no-internet text and 0 otherwise.
                mMainLayout.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(
                            getApplicationContext(), 1, "DeliveredOrderActivity",success);
                } else {
                    CommonClass.AppCrashScreen(getApplicationContext(), 0,"DeliveredOrderActivity", success);
                }
            }
        }
    }

    /**
     * Posts the cancel request behind a modal ProgressDialog. The result string is the message to
     * show, and is_cancled records whether the server accepted the cancel.
     */
    public class cancelOrderTask extends AsyncTask<String, Void, String> {
        boolean is_cancled;
        @Override
        protected void onPreExecute() {
            ringProgressDialog = ProgressDialog.show(DeliveredOrderActivity.this, "",
                    getResources().getString(R.string.loading), true);
            super.onPreExecute();
            // Reset before each run, so only a "True" reply in this run can finish the screen.
            is_cancled=false;
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            String responseString;
            if(common.is_internet_connected()){
                try {
                    nameValuePairs.add(new BasicNameValuePair("OrderId",orderid));
                    nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));

                    JSONParser jsonParser = new JSONParser();
                    String json_responce = jsonParser
                            .makeHttpRequest(ConstValue.CANCLEORDER_URL,"POST", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_responce);
                    // Success requires "Name" to equal "True" ignoring case. Any other reply,
                    // including a missing "Name", produces the failure message.
                    if(jObj.has("Name") && jObj.getString("Name").equalsIgnoreCase("True")) {
                        responseString= getResources().getString(R.string.ordercanceltxt);
                        is_cancled = true;
                    }else{
                        responseString= getResources().getString(R.string.failCanOrder);
                    }
                }catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "cancelOrderTask:doInBackground() 143 :JSONException Error: "+e.getMessage(),DeliveredOrderActivity.this);
                }catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "cancelOrderTask:doInBackground() 148 :IOException Error: "+e.getMessage(),DeliveredOrderActivity.this);
                }
            }else{
                responseString=ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String success) {
            try{
                ringProgressDialog.dismiss();
                if(success != null){

                    if(is_cancled){
                        // After a successful cancel, the COMMON_MYORDER session value is set to
                        // empty and CleanLocalProductJson(2, ...) runs before the screen closes.
                        // The toast below is still shown.
                        common.setSession(ConstValue.COMMON_MYORDER, "");
                        common.CleanLocalProductJson(2,DeliveredOrderActivity.this);
                        closeScreen();
                    }

                    // AppCrashScreen is called only for the no-internet text. Every non-null
                    // result is also shown as a toast.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(
                                getApplicationContext(), 1, "DeliveredOrderActivity",success);
                    }
                    common.setToastMessage(success);
                }

            } catch (Exception ex) {
                CommonClass.writelog(tag, "cancelOrderTask:onPostExecute() 174 : Error: " + ex.getMessage(),DeliveredOrderActivity.this);
            }
        }
        @Override
        protected void onCancelled(){
            // The dialog shown in onPreExecute is dismissed here too, so it does not stay open
            // when the task is cancelled.
            ringProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the cancel text and display flag for the order. It then sets the visibility of the
     * cancel/feedback button, the edit link and the cancel card, and ends the loading state.
     */
    public class cancelTextTask extends AsyncTask<String, Void, String> {
        boolean is_cancled = false;
        Boolean is_display=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            if(common.is_internet_connected()){
                try {
                    nameValuePairs.add(new BasicNameValuePair("OrderID",orderid));
                    JSONParser jsonParser = new JSONParser();
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.CANCLEORDERTEXT_URL,"POST", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_responce);

                    // On "Id" "true", the "isDesplay" string becomes the result, so
                    // onPostExecute's success carries it. Boolean.valueOf gives true only for
                    // "true" ignoring case. Any other reply leaves the result null.
                    if(jObj.has("Id") && jObj.getString("Id").equalsIgnoreCase("true")) {
                        texcancle = jObj.getString("Message");
                        responseString=jObj.getString("isDesplay");
                        is_display = Boolean.valueOf(jObj.getString("isDesplay"));
                        is_cancled = true;
                    }
                    else {
                        is_cancled=false;
                    }
                }catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "cancelOrderTask:doInBackground() 143 :JSONException Error: "+e.getMessage(),DeliveredOrderActivity.this);
                }catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "cancelOrderTask:doInBackground() 148 :IOException Error: "+e.getMessage(),DeliveredOrderActivity.this);
                }
            }else{
                responseString=ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }
        @Override
        protected void onPostExecute(String success) {
            try{
                // flag is set when the order id came as an intent extra
                if(!flag.equalsIgnoreCase("")){
                    // Intent-extra path: a successful reply shows the message as HTML. The button
                    // shows only when is_display is true, and edit also needs the loaded order's
                    // "IsEdit" to be "true". A failed reply hides edit and the cancel card.
                    if(is_cancled){
                        txcancle.setText(Html.fromHtml(texcancle));
                        if(is_display){
                            btnCancel.setVisibility(View.VISIBLE);
                            if(mainArray.getJSONObject(0).getString("IsEdit").equalsIgnoreCase("true")){
                            mTxtEdit.setVisibility(View.VISIBLE);}else{
                                mTxtEdit.setVisibility(View.GONE);
                            }
                        }else{
                            btnCancel.setVisibility(View.GONE);
                            mTxtEdit.setVisibility(View.GONE);
                        }
                    }else{
                        mTxtEdit.setVisibility(View.GONE);
                        mCancelCardView.setVisibility(View.GONE);
                    }
                }else if(mainArray.getJSONObject(0).getString("IsEdit").equalsIgnoreCase("true")){

                        // In this branch the status comes from the select_order JSON. Any status
                        // other than "placed" hides both controls. "delivered" then shows the
                        // button relabelled as Feedback, which switches the click handler to the
                        // feedback dialog.
                        if (!jOrderObj.getString("OrderStatus").trim().equalsIgnoreCase("placed")) {
                            btnCancel.setVisibility(View.GONE);
                            mTxtEdit.setVisibility(View.GONE);
                        } else {
                            mTxtEdit.setVisibility(View.VISIBLE);
                        }
                        if(jOrderObj.getString("OrderStatus").trim().equalsIgnoreCase("delivered")){
                            btnCancel.setVisibility(View.VISIBLE);
                            mTxtEdit.setVisibility(View.GONE);
                            btnCancel.setText(getResources().getString(R.string.feedback));
                        }else if(jOrderObj.getString("OrderStatus").trim().equalsIgnoreCase("placed")){
                            mTxtEdit.setVisibility(View.VISIBLE);
                        }

                        // The cancel message is shown only when a non-empty message was received.
                        // This branch does not check is_cancled.
                        if(texcancle!=null && !texcancle.isEmpty()){
                            txcancle.setText(Html.fromHtml(texcancle));
                            txcancle.setVisibility(View.VISIBLE);
                        }

                }else if(jOrderObj!=null && !jOrderObj.toString().equalsIgnoreCase("null")
                        && !jOrderObj.toString().equalsIgnoreCase("")) {
                            // In this branch the edit link ends hidden on every path. Only the
                            // button's visibility and label vary with the status and the response.
                            if (!jOrderObj.getString("OrderStatus").trim().equalsIgnoreCase("placed")) {
                                btnCancel.setVisibility(View.GONE);
                                mTxtEdit.setVisibility(View.GONE);
                            } else {
                                mTxtEdit.setVisibility(View.GONE);
                            }
                            if (jOrderObj.getString("OrderStatus").trim().equalsIgnoreCase("delivered")) {
                                btnCancel.setVisibility(View.VISIBLE);
                                mTxtEdit.setVisibility(View.GONE);
                                btnCancel.setText(getResources().getString(R.string.feedback));
                            } else {
                                mTxtEdit.setVisibility(View.GONE);
                            }

                            // A "Cancelled" status hides the whole cancel card. Any other status
                            // uses the cancel-text reply.
                            if(!jOrderObj.getString("OrderStatus").trim().equalsIgnoreCase("Cancelled")) {

                            if (is_cancled) {
                                // Unlike the other branches, the message is set as plain text
                                // here, not through Html.fromHtml.
                                txcancle.setText(texcancle);
                                txcancle.setVisibility(View.VISIBLE);

                                // success holds the "isDesplay" value here
                                if (success.equalsIgnoreCase("true")) {
                                    if (jOrderObj.getString("OrderStatus").trim().equalsIgnoreCase("delivered")) {
                                        mTxtEdit.setVisibility(View.GONE);
                                        btnCancel.setVisibility(View.VISIBLE);
                                        btnCancel.setText(getResources().getString(R.string.feedback));
                                    }
                                    btnCancel.setVisibility(View.VISIBLE);
                                } else {
                                    btnCancel.setVisibility(View.GONE);
                                    mTxtEdit.setVisibility(View.GONE);
                                }
                            } else {
                                mTxtEdit.setVisibility(View.GONE);
                                // Without a successful reply, the fixed orderdelivertxt string
                                // replaces the server message.
                                txcancle.setText(getResources().getString(R.string.orderdelivertxt));
                            }
                        }else{
                            mTxtEdit.setVisibility(View.GONE);
                            mCancelCardView.setVisibility(View.GONE);
                        }
                }else {
                    // With no select_order JSON, the cancel card is hidden entirely.
                    mCancelCardView.setVisibility(View.GONE);
                }

                // This is the normal end of the load chain for orders that are not farm-house
                // orders: it hides the progress bar and shows the content.
                mProgressbar.setVisibility(View.GONE);
                mMainLayout.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                // Any failure in the branches above, such as a missing "IsEdit" or "OrderStatus",
                // hides the content.
                mMainLayout.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "cancelOrderTask:onPostExecute() 174 : Error: " + ex.getMessage(),DeliveredOrderActivity.this);
            }
        }
    }
    /**
     * Holds the feedback dialog so the send handler can dismiss it before the request starts.
     */
    AlertDialog alert;
    /**
     * Posts the feedback text built in the send handler. There is no connectivity check here
     * because the send handler checks before starting it.
     */
    private class FeedbackTask extends AsyncTask<String, Void, String> {
        boolean userfound;
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        2);
                nameValuePairs.add(new BasicNameValuePair("Customerid", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Feedback", params[0]));
                JSONParser jsonParser = new JSONParser();
                String json_responce = jsonParser.makeHttpRequest(ConstValue.SETFEEDBACK, "POST", nameValuePairs);
                // Every newline is removed from the raw response before it is parsed.
                json_responce=json_responce.replace("\n","");
                JSONObject jObj = new JSONObject(json_responce);
                // For example, "Name":"42" counts as success, while "Name":"Error", "Name":"false"
                // or a missing "Name" count as failure.
                if (jObj.has("Name") && !jObj.getString("Name").equalsIgnoreCase("false") && !jObj.getString("Name").equalsIgnoreCase("error")) {
                    userfound = true;
                }
                else {
                    userfound=false;
                }
            } catch (JSONException e) {
                // After an exception userfound stays false, so the user sees the try-again toast.
                // onPostExecute decides only on userfound.
                responseString = e.getMessage();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 111 :JSONException Error: "+e.getMessage(),DeliveredOrderActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 111 :IOException Error: "+e.getMessage(),DeliveredOrderActivity.this);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // Undoes the setClickable(false) from the send handler, whatever the result, so the
            // user can submit again.
            send.setClickable(true);
            if (userfound) {
                try {

                    Log.e("Feedback_fragment","Call onResume Method..");
                    common.setToastMessage(getResources().getString(R.string.thnkuforfeedbck));
                }catch (Exception ex)
                {
                    CommonClass.writelog(tag,"FeedbackTask:onPostExecute() 238 :IOException Error: "+ex.getMessage(),DeliveredOrderActivity.this);
                }
            }
            else{
                common.setToastMessage(getResources().getString(R.string.plztryagain));
            }
        }
    }

}
