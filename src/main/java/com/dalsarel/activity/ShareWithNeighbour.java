/*
 * Shares a link with a neighbour by mobile number and, when the server asks for it, registers that
 * neighbour in the user's own society and chosen house. On start, SetCustmorDetail loads the
 * user's society and pincode into the fields socity_id and pincode. The house button needs
 * socity_id and opens SelectHomenoActivity, whose result sets mSelectHouseId. The share button
 * checks the input and starts ShareTask, which may chain into UserLoginTask; that task reads the
 * same three fields when it posts the registration. All three tasks share one progress bar and
 * report results through CommonClass toasts or its crash screen.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareWithNeighbour extends AppCompatActivity {
    /**
     * Filled on the background thread by SetCustmorDetail and read by its onPostExecute, so it is
     * only valid after that task returns null.
     */
    JSONObject jObj;
    String tag = "ShareWithNeighbour";

    Button mBtnShare, mHouseNo;
    EditText mMobileNumber, mName;
    RelativeLayout mMainLayout;
    JSONObject jOb;
    TextView mPincode, mScoietyName;
    ProgressBar progressBar;
    /**
     * socity_id, House_Id and pincode start empty and are set only when the customer lookup
     * succeeds; socity_id decides whether the house picker opens, and UserLoginTask sends
     * socity_id and pincode with the registration.
     */
    String nameshare, numbershare, socity_id = "", House_Id = "", pincode = "";
    CommonClass common;
    /**
     * onActivityResult compares against this value, so results from any other request code are
     * ignored.
     */
    static final int Homeno_REQUEST = 2;  // The request code
    /**
     * Stays empty until a house comes back from the picker; the share button refuses to send while
     * it is empty, and UserLoginTask posts it as HouseId.
     */
    String mSelectHouseId = "";

    /**
     * Used with matches(), which must cover the whole string, so only exactly ten digits pass:
     * "9876543210" is accepted, while "+919876543210" (13 characters) and "98765 43210" are
     * rejected.
     */
    String MobilePattern = "[0-9]{10}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_with_neighbour);
        // Any exception while wiring the views is only logged, so a failure part way through
        // leaves later listeners unattached.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setTitle(getResources().getString(R.string.Share));
            common = new CommonClass(this);
            mMobileNumber = (EditText) findViewById(R.id.editMobilenumber);
            mName = (EditText) findViewById(R.id.editname);
            mPincode = (TextView) findViewById(R.id.editPincode);
            mScoietyName = (TextView) findViewById(R.id.scoietytxt);
            mHouseNo = (Button) findViewById(R.id.txtHomeno);
            mBtnShare = (Button) findViewById(R.id.btnshare);
            mMainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);


            try {
                // The customer lookup runs only when online; offline, the crash screen is shown in
                // mode 1 with the internet message.
                if (common.is_internet_connected()) {
                    SetCustmorDetail mytask = new SetCustmorDetail();
                    mytask.execute();
                } else {
                    CommonClass.AppCrashScreen(ShareWithNeighbour.this, 1, tag, ConstValue.COMMON_INTERNETMSG);
                }
            } catch (Exception ex) {
                common.writelog(tag, "onCreate:73::" + ex.getMessage(), this);
            }
            mHouseNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (common.is_internet_connected()) {
                            // socity_id is still empty if the customer lookup failed or has not
                            // finished, so the user must wait for it before picking a house.
                            if (TextUtils.isEmpty(socity_id)) {
                                common.setToastMessage(getResources().getString(R.string.selectscty));
                            } else {
                                common.writelog(tag,
                                        "mHouseNo.OnClickListener()119: Start :SelectHomenoActivity : socityid:" + socity_id,
                                        ShareWithNeighbour.this);
                                Intent intent = null;
                                intent = new Intent(ShareWithNeighbour.this, SelectHomenoActivity.class);
                                intent.putExtra("socityid", socity_id);//Send SocityId
                                intent.putExtra("Flag", "0");
                                // The chosen house comes back in onActivityResult under
                                // Homeno_REQUEST.
                                startActivityForResult(intent, Homeno_REQUEST);
                                common.onClickAnimation(ShareWithNeighbour.this);
                            }
                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);

                        }
                    } catch (Exception ex) {
                        common.writelog(tag,
                                "mHouseNo.setOnClickListener::Error:213::" + ex.getMessage(),
                                ShareWithNeighbour.this);
                    }

                }
            });

            mBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in a fixed order: number present, ten digits, name present, house
                    // chosen. The first failure shows its toast and nothing is sent.
                    if (!mMobileNumber.getText().toString().trim().equalsIgnoreCase("")) {
                        if (!mMobileNumber.getText().toString().trim().matches(MobilePattern)) {
                            common.setToastMessage(getResources().getString(R.string.entervalidnum));
                        } else if (!mName.getText().toString().trim().equalsIgnoreCase("")) {
                            if (!mSelectHouseId.equalsIgnoreCase("")) {
                                // Each ShareTask keeps its own copy of these values and passes
                                // them to UserLoginTask after it finishes.
                                numbershare = mMobileNumber.getText().toString().trim();
                                nameshare = mName.getText().toString().trim();
                                ShareTask mAuthTask = new ShareTask();
                                // Number first, then name; ShareTask reads params[0] as the number
                                // and params[1] as the name.
                                mAuthTask.execute(numbershare, nameshare);

                            } else {
                                common.setToastMessage(getResources().getString(R.string.housenum));
                            }
                        } else {
                            common.setToastMessage(getResources().getString(R.string.entername));
                        }

                    } else {
                        common.setToastMessage(getResources().getString(R.string.enternum));
                    }
                }
            });

        } catch (Exception ex) {
            common.writelog(tag, "OnCreate:105::" + ex.getMessage(), this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the house picker is handled; a cancelled pick keeps the previous
        // house and id.
        if (requestCode == Homeno_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    String cityObj1 = data.getExtras().getString("homeObj");
                    common.writelog(tag,
                            "onActivityResult()199 Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                                    " data:" + data.getStringExtra("homeObj"),
                            this);

                    try {
                        // Expects a JSON object with "Name", shown on the button, and "Id", kept
                        // as the house id posted later.
                        JSONObject cObj = new JSONObject(cityObj1);
                        common.writelog(tag, "onActivityResult()206:Homeno_REQUEST: txtHomeNo TextView Variable Create:", this);
                        mHouseNo.setText(cObj.getString("Name"));
                        common.writelog(tag,
                                "onActivityResult()208:Homeno_REQUEST: txtHomeNo.setText:" + cObj.getString("Name") +
                                        " txtHomeNo.getText:" + mHouseNo.getText().toString(),
                                this);
                        mSelectHouseId = cObj.getString("Id");
                        common.writelog(tag,
                                "onActivityResult()211:Homeno_REQUEST: home_id:" + cObj.getString("Id"),
                                this);
                    } catch (JSONException e) {
                        // A homeObj string that fails to parse is only logged here; the button
                        // text and mSelectHouseId stay as they were.
                        common.writelog(tag,
                                "onActivityResult()214:Homeno_REQUEST: Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                                        " data:" + data.getStringExtra("homeObj") + "\n" + e.getMessage(),
                                this);
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    // This branch runs only for exceptions other than JSONException, since those
                    // are caught by the inner handler.
                    common.writelog(tag,
                            "onActivityResult()219:Homeno_REQUEST: Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                                    " data:" + data.getStringExtra("homeObj") + "\n" + ex.getMessage(),
                            this);
                    // Fall back to the "Id##Name" form returned for other houses
                    String cityObj = data.getExtras().getString("homeObjOther");
                    common.writelog(tag,
                            "onActivityResult()221 Reqestcode:" + requestCode + " data:" + data.getStringExtra("homeObjOther"),
                            this);

                    String[] tmep;
                    try {
                        // For "12##A-101", tmep[0] is "12", which becomes the house id, and
                        // tmep[1] is "A-101", which is shown on the button.
                        tmep = cityObj.split("##");
                        common.writelog(tag,
                                "onActivityResult()227:Homeno_REQUEST: Others :txtHomeNo TextView Variable Create:",
                                this);
                        mHouseNo.setText(tmep[1].toString());
                        common.writelog(tag,
                                "onActivityResult()230:Homeno_REQUEST: Others :txtHomeNo.setText:" + tmep[1].toString() +
                                        " txtHomeNo.getText:" + mHouseNo.getText().toString(),
                                this);
                        mSelectHouseId = tmep[0].toString();
                        common.writelog(tag,
                                "onActivityResult()233:Homeno_REQUEST: Others :home_id:" + tmep[0].toString(),
                                this);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        common.writelog(tag,
                                "onActivityResult()236:Homeno_REQUEST: Others :Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                                        " data:" + data.getStringExtra("homeObjOther") + "\n" + ee.getMessage(),
                                this);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Calls the superclass back handling directly, so this class's onBackPressed
                // override does not run and the back animation plays only once, on the next line.
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }

        // Still returns the superclass result for every item, including the home item already
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }

    /**
     * Returns null on success, with the parsed reply left in jObj. Any non-null result is error or
     * offline text, which onPostExecute sends to the crash screen.
     */
    private class SetCustmorDetail extends AsyncTask<String, Void, String> {
        boolean userfound;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {

                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // The customer id comes from the stored session under ConstValue.COMMON_KEY
                    // and is sent as a GET parameter.
                    nameValuePairs.add(new BasicNameValuePair("Custid", common.getSession(ConstValue.COMMON_KEY)));

                    JSONParser jsonParser = new JSONParser();
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.SETCUSTOMERDETAIL, "GET", nameValuePairs);

                    // A reply that is not valid JSON throws JSONException, and its message becomes
                    // the result text.
                    jObj = new JSONObject(json_responce);
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                common.writelog(tag, "Settext:doInBackground() 437 :JSONException Error: " + e.getMessage(), ShareWithNeighbour.this);

            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                common.writelog(tag, "Settext:doInBackground() 442 :IOException Error: " + e.getMessage(), ShareWithNeighbour.this);
            }
            // Null here means online and parsed, which is the only case in which onPostExecute
            // reads jObj.
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success != null) {
                    // The offline text gets crash screen mode 1; any other error text gets mode 0.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                    }
                } else {
                    socity_id = jObj.getString("SocietyId");
                    // A society of "0" or empty hides the main layout, so the user sees no form to
                    // share from.
                    if (!socity_id.equalsIgnoreCase("0") && !socity_id.equalsIgnoreCase("")) {

                        House_Id = jObj.getString("HouseId");
                        mScoietyName.setText(Html.fromHtml(jObj.getString("SocietyName")));
                        pincode = jObj.getString("Pincode");
                        mPincode.setText(Html.fromHtml(jObj.getString("Pincode")));
                        mMainLayout.setVisibility(View.VISIBLE);
                    } else {
                        mMainLayout.setVisibility(View.GONE);
                    }

                }
                // The progress bar is hidden on every path, including the catch below.
                progressBar.setVisibility(View.GONE);

            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                common.writelog(tag, "Settext:onPostExecute() 471 :Exception Error: " + ex.getMessage(), ShareWithNeighbour.this);
                CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, ex.getMessage());
            }
        }
    }

    /**
     * Sends the neighbour's number to the share endpoint. When the reply asks for it, this task
     * hands the name and number to UserLoginTask for registration.
     */
    private class ShareTask extends AsyncTask<String, Void, String> {
        boolean userfound;
        /**
         * These fields shadow the activity's jOb, nameshare and numbershare, so each run keeps its
         * own reply and values for onPostExecute.
         */
        JSONObject jOb;
        String nameshare, numbershare;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {

                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // Only the customer id and the number are posted; the name is kept in the task
                    // for the registration step.
                    nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
                    numbershare = params[0];
                    nameshare = params[1];
                    nameValuePairs.add(new BasicNameValuePair("MultipleMobileNumber", params[0]));
                    JSONParser jsonParser = new JSONParser();
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.SHARELINK, "POST", nameValuePairs);
                    // Newlines are stripped from the reply before it is parsed as JSON.
                    json_responce = json_responce.replace("\n", "");

                    jOb = new JSONObject(json_responce);
                    // A non-empty ToastMessage is the result text. userfound becomes true only
                    // when Message is present and is not "False", ignoring case.
                    if (jOb.has("ToastMessage") && !jOb.getString("ToastMessage").equalsIgnoreCase("")) {

                        // Example: Message "True" or "Exists" sets userfound, while "false" leaves
                        // it false.
                        if (jOb.has("Message") && !jOb.getString("Message").equalsIgnoreCase("False")) {

                            userfound = true;
                        }
                        responseString = jOb.getString("ToastMessage").toString();
                    } else {
                        // Reached when ToastMessage is missing or empty; a missing key makes
                        // getString throw, so the JSONException message becomes the result
                        // instead.
                        responseString = jOb.getString("ToastMessage").toString();
                        userfound = false;
                    }

                } else {

                    responseString = ConstValue.COMMON_INTERNETMSG;

                }


            } catch (JSONException e) {
                responseString = e.getMessage();
                common.writelog(tag, "ShareTask:doInBackground() 111 :JSONException Error: " + e.getMessage(), ShareWithNeighbour.this);

            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                common.writelog(tag, "ShareTask:doInBackground() 111 :IOException Error: " + e.getMessage(), ShareWithNeighbour.this);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            try {
                if (success != null) {
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    }
                    // userfound is true only if the reply had a non-empty ToastMessage and a
                    // Message other than "False". Registration follows only when Message equals
                    // "true", ignoring case; a Message such as "Exists" just shows the toast.
                    if (userfound) {
                        common.setToastMessage(success);
                        if (jOb.getString("Message").equalsIgnoreCase("true")) {

                            UserLoginTask mytask = new UserLoginTask();
                            mytask.execute(nameshare, numbershare);
                            // Returning here skips hiding the progress bar, so it stays visible
                            // while UserLoginTask runs; that task shows it again and hides it when
                            // done.
                            return;
                        }

                    } else {
                        common.setToastMessage(success);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);

                }

                progressBar.setVisibility(View.GONE);

            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                common.writelog(tag, "ShareTask:onPostExecute() 421 :IOException Error: " + ex.getMessage(), ShareWithNeighbour.this);

            }
        }

    }

    /**
     * Posts a registration for the neighbour with the society, pincode and house chosen on this
     * screen. A null result means the request completed, and userfound tells whether the neighbour
     * was registered.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            // The initial capacity of 2 is only a sizing hint; the list grows to hold the seven
            // pairs added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            JSONObject jObj;
            try {
                // The session id under ConstValue.COMMON_KEY is sent as MarketBoyId here, the same
                // value the other tasks send as Custid or CustomerId.
                nameValuePairs.add(new BasicNameValuePair("MarketBoyId", common.getSession(ConstValue.COMMON_KEY)));
                // params[0] is the name and params[1] the number, matching the order ShareTask
                // passes them in.
                nameValuePairs.add(new BasicNameValuePair("Name", params[0]));
                nameValuePairs.add(new BasicNameValuePair("MobileNumber", params[1]));
                nameValuePairs.add(new BasicNameValuePair("Pincode", pincode));
                nameValuePairs.add(new BasicNameValuePair("SocietyId", socity_id));
                nameValuePairs.add(new BasicNameValuePair("HouseId", mSelectHouseId));
                // The city id is always sent as "1".
                nameValuePairs.add(new BasicNameValuePair("CityId", "1"));
                JSONParser jsonParser = new JSONParser();
                if (common.is_internet_connected()) {
                    try {
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.SHAREWITHREGISTER, "POST", nameValuePairs);
                        jObj = new JSONObject(json_responce);
                        // A missing Id or "-1" yields the errorregister text. "0" leaves userfound
                        // false, and any other Id sets it true; for example, Id "57" gives
                        // userfound true with a null result, which opens ShareDetailActivity.
                        if (jObj.has("Id") && !jObj.getString("Id").equalsIgnoreCase("-1")) {
                            try {
                                if (jObj.has("Id") && jObj.getString("Id").equalsIgnoreCase("0")) {
                                    userfound = false;
                                } else {
                                    userfound = true;

                                }
                            } catch (Exception ex) {
                                // A failure while checking Id makes its message the result, so it
                                // is shown as a toast.
                                responseString = ex.getMessage();
                            }
                        } else {
                            responseString = getResources().getString(R.string.errorregister);
                        }
                    } catch (JSONException e) {
                        responseString = e.getMessage();
                        common.writelog(tag, "doInBackground() 358: JSONException Error: " + e.getMessage(), ShareWithNeighbour.this);

                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                        common.writelog(tag, "doInBackground() 363: IOException Error: " + e.getMessage(), ShareWithNeighbour.this);
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (Exception ex) {
                // This outer catch leaves responseString null and userfound false, so
                // onPostExecute shows the userreg toast.
                common.writelog(tag, "doInBackground() 370: Error: " + ex.getMessage(), ShareWithNeighbour.this);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            try {
                // Null means the request ran and the reply had a usable Id; userfound then picks
                // between the next screen and a toast.
                if (success == null) {

                    if (userfound) {
                        progressBar.setVisibility(View.GONE);
                        Intent i = new Intent(ShareWithNeighbour.this, ShareDetailActivity.class);
                        // These flags clear the existing task, so ShareDetailActivity becomes its
                        // root and Back does not return to this form.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        common.onClickAnimation(ShareWithNeighbour.this);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        common.setToastMessage(getResources().getString(R.string.userreg));
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                    }
                    // Error text, including the offline message, is shown as a toast and the user
                    // stays on this form.
                    common.setToastMessage(success);
                }
            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                common.writelog(tag, "onPostExecute() 393: Error: " + ex.getMessage(), ShareWithNeighbour.this);
            }
        }
    }

}
