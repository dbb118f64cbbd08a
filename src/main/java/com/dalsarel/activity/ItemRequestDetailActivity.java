/*
 * Shows one item request fetched from the server and lets the user cancel it. onCreate reads the
 * request and order ids from the launching Intent and, if a request id is present, starts
 * getRequestDetail. That task stores the parsed reply in jObj, and FillDetails then copies it into
 * the views and the photo grid. The cancel button asks for confirmation and then runs
 * getcancelReqTask. A successful cancel, the back key and the home arrow all return to
 * DeliveredOrderActivity with the same order id and flag "0".
 */
package com.dalsarel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.UploadedPhoto;
import com.dalsarel.common.ItemOffsetDecoration;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemRequestDetailActivity extends AppCompatActivity implements View.OnClickListener {

    String tag = "ItemRequestDetailActivity";
    CommonClass common;
    ProgressBar mProgressbar;
    ImageView mImgProd;
    TextView  mTxtProdName, mTxtReqId, mTxtReqType, mTxtReason, mTxtWeight, mTxtPrice, mTxtStatus;
    LinearLayout mLLReason, mLLUploadedPhoto;
    RecyclerView mRecyclerviewPhotos;
    UploadedPhoto mAdapter;
    /**
     * Photo objects copied from the "Photos" array by FillDetails; they are only appended, and the
     * list starts empty for each activity instance.
     */
    ArrayList<JSONObject> mPostItem = new ArrayList<>();
    String mReqId = "", mOrderId="";
    /**
     * jObj holds the detail reply, written on the background thread by getRequestDetail and read
     * later on the UI thread by FillDetails; Obj holds the cancel reply.
     */
    JSONObject jObj, Obj;
    RelativeLayout mLLMain;
    Button mBtnReqCnl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_request_detail);
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            init();
            initListner();

            // Both ids come from the Intent extras; mOrderId is only passed back to
            // DeliveredOrderActivity when leaving this screen.
            mReqId = getIntent().getStringExtra("Reqid");
            mOrderId = getIntent().getStringExtra("OrderId");
            // The request is fetched only when there is an id to send; otherwise the detail block
            // stays hidden and nothing is loaded.
            if (!mReqId.equalsIgnoreCase(""))
                new getRequestDetail().execute();
            else
                mLLMain.setVisibility(View.GONE);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate():17:" + ex.getMessage(), this);
        }
    }

    private void init() {
        try {
            common = new CommonClass(this);
            mProgressbar = (ProgressBar) findViewById(R.id.progressbarreq);
            mImgProd = (ImageView) findViewById(R.id.prodimage);
            mTxtProdName = (TextView) findViewById(R.id.prodname);
            mTxtReqId = (TextView) findViewById(R.id.reqidtxt);
            mTxtReqType = (TextView) findViewById(R.id.reqtpetxt);
            mTxtWeight = (TextView) findViewById(R.id.weighttxt);
            mTxtPrice = (TextView) findViewById(R.id.pricetxt);
            mTxtStatus = (TextView) findViewById(R.id.statustxt);
            mLLReason = (LinearLayout) findViewById(R.id.llreason);
            mTxtReason = (TextView) findViewById(R.id.reasontxt);
            mLLUploadedPhoto = (LinearLayout) findViewById(R.id.lluploadphoto);
            mLLMain = (RelativeLayout) findViewById(R.id.llmainreqdetail);
            mBtnReqCnl = (Button) findViewById(R.id.cnclbtn);

            // The photo grid shows three columns and does not scroll on its own, so it scrolls
            // with the rest of the page; ItemOffsetDecoration adds spacing sized by
            // R.dimen.item_offset.
            mRecyclerviewPhotos = (RecyclerView) findViewById(R.id.uploadedphotorecyclerview);
            mRecyclerviewPhotos.setNestedScrollingEnabled(false);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
            mRecyclerviewPhotos.setLayoutManager(layoutManager);
            mRecyclerviewPhotos.setItemAnimator(new DefaultItemAnimator());
            mRecyclerviewPhotos.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_offset));
        } catch (Exception ex) {
            CommonClass.writelog(tag, "init():27:" + ex.getMessage(), this);
        }
    }

    private void initListner() {
        try {
            mBtnReqCnl.setOnClickListener(this);
        }catch (Exception ex){
            CommonClass.writelog(tag, "initListner():83:" + ex.getMessage(), this);
        }
    }

    @Override
    public void onClick(View view) {
        try{
            // The cancel button is the only view registered with this listener, so it is the only
            // case handled.
            switch (view.getId()){
                case R.id.cnclbtn:{
                    getcancelAlert();
                    break;
                }
            }
        }catch (Exception ex){
            CommonClass.writelog(tag, "onClick():123:" + ex.getMessage(), this);
        }
    }

    private void getcancelAlert() {
        try{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertDialog.setTitle(getResources().getString(R.string.cancelreq));
            alertDialog.setMessage(getResources().getString(R.string.CancelReqTxt));
            // The "No" button has an empty handler, so the dialog simply closes and the request is
            // left as it is.
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The cancel call runs only after the user confirms with "Yes".
                        new getcancelReqTask().execute();
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "alertDialog.setPositiveButton():YES: 146 : Error: " + ex.getMessage(), ItemRequestDetailActivity.this);
                    }
                }
            });
            alertDialog.show();
        }catch (Exception ex){
            CommonClass.writelog(tag, "getcancelAlert():131:" + ex.getMessage(), this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The home arrow leads to the same screen as onBackPressed and a successful cancel,
            // with extras "OrderId" and flag "0", and this activity is finished so it is not left
            // on the back stack.
            if (item.getItemId() == android.R.id.home) {
                Intent i = new Intent(this, DeliveredOrderActivity.class);
                i.putExtra("OrderId", mOrderId);
                i.putExtra("flag", "0");
                startActivity(i);
                finish();
                common.onBackClickAnimation(this);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onOptionsItemSelected() Error:436:" + ex.getMessage(), this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, DeliveredOrderActivity.class);
        i.putExtra("OrderId", mOrderId);
        i.putExtra("flag","0");
        startActivity(i);
        finish();
        common.onBackClickAnimation(this);
    }

    private void FillDetails() {
        try{
            // Each getString throws JSONException if its key is absent, and the catch at the end
            // then hides the whole detail block instead of showing part of it.
            Picasso.with(this).load(jObj.getString("ProdImage")).into(mImgProd);
            mTxtProdName.setText(Html.fromHtml(jObj.getString("ProdName")));
            mTxtReqId.setText(Html.fromHtml(jObj.getString("ReqId")));
            mTxtReqType.setText(Html.fromHtml(jObj.getString("ReqType")));

            // JSONObject.getString returns the text "null" for a JSON null, so both an empty
            // reason and a null one hide the reason row.
            if (jObj.getString("Reason").equalsIgnoreCase("") || jObj.getString("Reason").equalsIgnoreCase("null")){
                mLLReason.setVisibility(View.GONE);
            }else {
                mTxtReason.setText(Html.fromHtml(jObj.getString("Reason")));
                mLLReason.setVisibility(View.VISIBLE);
            }
            mTxtWeight.setText(Html.fromHtml(jObj.getString("Weight")));
            mTxtPrice.setText(Html.fromHtml(jObj.getString("Price")));
            mTxtStatus.setText(Html.fromHtml(jObj.getString("Status")));
            // A status of "done" (any case) hides the cancel button; every other status shows it.
            if (jObj.getString("Status").equalsIgnoreCase("done")){
                mBtnReqCnl.setVisibility(View.GONE);
            }else {
                mBtnReqCnl.setVisibility(View.VISIBLE);
            }

            // "Photos" is read as a string and parsed again; getString on an array value returns
            // its JSON text, so this works whether the server sends an array or a string holding
            // one.
            JSONArray array = new JSONArray(jObj.getString("Photos"));
            for (int i=0; i<array.length(); i++){
                mPostItem.add(array.getJSONObject(i));
            }

            // The grid and its heading are shown only when at least one photo was parsed; an empty
            // array hides the whole photo section.
            if (mPostItem!=null && mPostItem.size()>0){
                mAdapter = new UploadedPhoto(ItemRequestDetailActivity.this, mPostItem);
                mRecyclerviewPhotos.setAdapter(mAdapter);
                mLLUploadedPhoto.setVisibility(View.VISIBLE);
            }else{
                mLLUploadedPhoto.setVisibility(View.GONE);
            }
            // The main layout becomes visible only after every field above has been filled without
            // an exception.
            mLLMain.setVisibility(View.VISIBLE);
        }catch (Exception ex){
            mLLMain.setVisibility(View.GONE);
            CommonClass.writelog(tag, "FillDetails:189:" + ex.getMessage(), this);
        }
    }
    /*Async Task for getRequestDetail*/
    public class getRequestDetail extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute; it stays false when there is no
         * connection, when the call or parse fails, or when "Response" is anything other than "1".
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown here on the UI thread and hidden again in onPostExecute on
            // every path.
            mProgressbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);

            if (common.is_internet_connected()) {
                try {
                    // The customer id and mobile number come from the saved session, and the app
                    // version code and the request id from onCreate are added to them;
                    // getcancelReqTask posts the same four fields.
                    nameValuePairs.add(new BasicNameValuePair("CusID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("Mob", common.getSession(ConstValue.COMMON_MOBILEKEY)));
                    nameValuePairs.add(new BasicNameValuePair("Appversion", ConstValue.COMMON_AppVERSIONCODE));
                    nameValuePairs.add(new BasicNameValuePair("RequestId", mReqId));

                    JSONParser jsonParser = new JSONParser();
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETIREQUESTDETAIL, "POST", nameValuePairs);

                    // The reply is kept in the activity field jObj, not in a local variable,
                    // because FillDetails reads it after this method returns.
                    jObj = new JSONObject(json_responce);
                    // A reply counts as a success only when it has a "Response" key equal to "1",
                    // compared ignoring case; for example {"Response":"0"} falls through to the
                    // retry toast.
                    if (jObj.has("Response") && jObj.getString("Response").equalsIgnoreCase("1")) {
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getRequestDetail:doInBackground() 153 :JSONException Error: " + e.getMessage(), ItemRequestDetailActivity.this);
                } catch (Exception e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getRequestDetail:doInBackground() 158 :IOException Error: " + e.getMessage(), ItemRequestDetailActivity.this);
                }
            } else { // internet issue
                // When offline no request is sent, so userfound stays false and onPostExecute
                // shows the generic retry toast.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // FillDetails runs here rather than in doInBackground because it updates views,
                // which must be done on the UI thread.
                if (userfound) {
                    FillDetails();
                } else {
                    mLLMain.setVisibility(View.GONE);
                    common.setToastMessage(getResources().getString(R.string.plztryagain));
                }
                mProgressbar.setVisibility(View.GONE);
            } catch (Exception ex) {
                mProgressbar.setVisibility(View.GONE);
                mLLMain.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getRequestDetail:onPostExecute() 180 : Error: " + ex.getMessage(), ItemRequestDetailActivity.this);
            }
        }
    }
    /*Async Task for getCancelReq*/
    public class getcancelReqTask extends AsyncTask<String, Void, String> {
        boolean userfound = false;
        /**
         * Message stays empty unless the server reply was parsed, so the toast shown afterwards is
         * blank when there is no connection or the call fails.
         */
        String Message="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... urls) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);

            if (common.is_internet_connected()) {
                try {
                    nameValuePairs.add(new BasicNameValuePair("CusID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("Mob", common.getSession(ConstValue.COMMON_MOBILEKEY)));
                    nameValuePairs.add(new BasicNameValuePair("Appversion", ConstValue.COMMON_AppVERSIONCODE));
                    nameValuePairs.add(new BasicNameValuePair("RequestId", mReqId));

                    JSONParser jsonParser = new JSONParser();
                    // The parameters are the same as for the detail request, but they are posted
                    // to the cancel endpoint.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETIREQUESTCANCEL, "POST", nameValuePairs);

                    Obj = new JSONObject(json_responce);
                    if (Obj.has("Response") && Obj.getString("Response").equalsIgnoreCase("1")) {
                        userfound = true;
                        // Message is read on both branches, so the server's own text is shown
                        // whether the cancel succeeded or was refused.
                        Message = Obj.getString("Message");
                    } else {
                        userfound = false;
                        Message = Obj.getString("Message");
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getRequestDetail:doInBackground() 153 :JSONException Error: " + e.getMessage(), ItemRequestDetailActivity.this);
                } catch (Exception e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getRequestDetail:doInBackground() 158 :IOException Error: " + e.getMessage(), ItemRequestDetailActivity.this);
                }
            } else { // internet issue
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // On success the screen goes back to the delivered order screen; on failure the
                // user stays here and only sees the toast.
                if (userfound) {
                    Intent i = new Intent(ItemRequestDetailActivity.this, DeliveredOrderActivity.class);
                    i.putExtra("OrderId", mOrderId);
                    i.putExtra("flag","0");
                    startActivity(i);
                    finish();
                    common.onBackClickAnimation(ItemRequestDetailActivity.this);
                }
                // The toast runs after navigation is started, so the server message is still shown
                // as the screen changes.
                common.setToastMessage(Message);
                mProgressbar.setVisibility(View.GONE);
            } catch (Exception ex) {
                mProgressbar.setVisibility(View.GONE);
                mLLMain.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getRequestDetail:onPostExecute() 180 : Error: " + ex.getMessage(), ItemRequestDetailActivity.this);
            }
        }
    }

}
