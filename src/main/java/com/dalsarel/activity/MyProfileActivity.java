/*
 * Shows the logged-in customer's profile, lets them rename themselves, fetch a payment profile and
 * log out. Everything starts from the mobile number kept in the session: onCreate and onResume
 * each start a ProfileTask that posts that number and fills the text views from the JSON reply.
 * The rename dialog starts a Getname task, and tapping the payment row starts a
 * GetPhoneProfileDetail task. All three tasks run their network call in doInBackground and update
 * the UI in onPostExecute. They share this activity's fields, including the single progress dialog
 * field, and they signal errors by returning a message string or null on success.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.LoginActivity;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyCart;
import com.dalsarel.util.MyFarmCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends BaseActivity {
    /**
     * Holds the latest profile task. onPostExecute of ProfileTask and Getname set it back to null
     * once they finish.
     */
    private ProfileTask mAuthTask = null;

    /**
     * Views filled by ProfileTask.onPostExecute. txtname is also rewritten after a successful
     * rename.
     */
    TextView txtnum, txtname, txtsctyname, txthouseno, txtroute, txtcityname, txtpincode, txtVwid, txtcell, txtmnthcnt, mnthcnt, txtmnthamnt, mnthamnt, txtpoint;
    /**
     * One dialog field is shared by all three tasks. Each task's onPostExecute dismisses whatever
     * dialog the field holds at that moment, so a task started later replaces the reference.
     */
    ProgressDialog dialog;
    ProgressBar progressBar;
    ImageView EditAddress, Editname;
    RelativeLayout main;
    CommonClass common;
    /**
     * Written by ProfileTask on its background thread and read on the UI thread in its
     * onPostExecute. name is also read by the rename dialog and replaced after a successful
     * rename.
     */
    String mobile, id, name, ityname, route, pincode, sctynm, houseno, monthcnt, newname, monthamount;
    LinearLayout mLLPhnpe;
    /**
     * Filled only when GetPhoneProfileDetail gets a usable TransactionId. Until then they keep
     * these empty initial values.
     */
    String Base64code = "", apiEndPoint = "", Checksum = "", transactionId = "";
    /**
     * Holds the last parsed payment-profile reply, set in GetPhoneProfileDetail.doInBackground.
     */
    JSONObject jobj;
    String tag = "MyProfile_fragments";

    /**
     * Binds the views and starts the first profile load. It also wires the three click handlers
     * for the payment row, the address editor and the name editor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.my_profile);

        Editname = (ImageView) findViewById(R.id.editname);
        EditAddress = (ImageView) findViewById(R.id.editadd);
        main = (RelativeLayout) findViewById(R.id.rlmain);
        txtnum = (TextView) findViewById(R.id.textViewnumber);
        txtVwid = (TextView) findViewById(R.id.textViewid);
        txthouseno = (TextView) findViewById(R.id.textViewhouseno);
        txtname = (TextView) findViewById(R.id.textViewcelltxt);
        txtsctyname = (TextView) findViewById(R.id.textViewsctyname);
        txtroute = (TextView) findViewById(R.id.textViewroutename);
        txtcityname = (TextView) findViewById(R.id.textViewcityname);
        txtpincode = (TextView) findViewById(R.id.textViewpincode);
        txtpoint = (TextView) findViewById(R.id.point);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mnthcnt = (TextView) findViewById(R.id.monthcount);
        txtmnthcnt = (TextView) findViewById(R.id.txtmonthcount);
        mnthamnt = (TextView) findViewById(R.id.monthammount);
        txtmnthamnt = (TextView) findViewById(R.id.txtmonthammount);
        txtcell = (TextView) findViewById(R.id.textViewcell);
        mLLPhnpe = (LinearLayout) findViewById(R.id.llphnpeProf);

        CommonClass.AnalyticCall(this, "MyProfile", "15");
        common = new CommonClass(MyProfileActivity.this);

        // getting user data from session
        try {
            // The session mobile number decides whether anything is loaded. An empty value skips
            // the request and only shows the "number not available" toast.
            mobile = common.getSession(ConstValue.COMMON_MOBILEKEY);
            if (!mobile.equals("")) {

                // Check for letters entered number
                String MobilePattern = "[0-9]{10}";

                // matches() tests the whole string, so the number must be exactly ten digits. For
                // example, 9876543210 passes, while +919876543210 and 98765 43210 fail and get the
                // toast.
                if (!mobile.matches(MobilePattern)) {
                    common.setToastMessage(getResources().getString(R.string.entervalidnum));
                }

                // calling profile async task.
                dialog = new ProgressDialog(this, R.style.MyTheme);
                // The spinner cannot be dismissed by the user. It stays up until
                // ProfileTask.onPostExecute dismisses it.
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
                mAuthTask = new ProfileTask();
                mAuthTask.execute(mobile);
            } else {
                common.setToastMessage(getResources().getString(R.string.mobnumnotavail));
            }

        } catch (Exception e) {
            // Any exception while reading the session or starting the task is only logged. The
            // screen stays with whatever the layout shows by default.
            CommonClass.writelog(tag, "Oncreate 105: Error: " + e.getMessage(), MyProfileActivity.this);
        }

        mLLPhnpe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getphonepeProfile();
            }
        });

        EditAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked before opening the address editor. The current displayed
                // name is passed along as the "name" extra.
                if (common.is_internet_connected()) {
                    Intent chngadd = new Intent(MyProfileActivity.this, Addressupdate.class);
                    chngadd.putExtra("name", txtname.getText().toString());
                    startActivity(chngadd);
                    common.onClickAnimation(MyProfileActivity.this);
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            }
        });

        // For edit name
        Editname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rename prompt opens only when online. Otherwise only the common internet
                // message is shown.
                if (common.is_internet_connected()) {
                    View promptView = LayoutInflater.from(MyProfileActivity.this).inflate(R.layout.row_editname, null);
                    // Set row_editname layout to alertdialog builder
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyProfileActivity.this, R.style.AlertDialogCustom);
                    alertDialogBuilder.setView(promptView);

                    final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
                    // prefill the current name
                    editText.setText(name);

                    // The dialog is not cancelable by tapping outside, so it closes only through
                    // OK or Cancel. Cancel does nothing beyond closing it.
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The trimmed text is stored in newname before the task runs.
                                    // Getname.onPostExecute reads this field, not the task
                                    // parameter, when it updates the view and session.
                                    newname = editText.getText().toString().trim();
                                    Getname nametask = new Getname();
                                    nametask.execute(newname);
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
            }
        });

    }

    /**
     * Starts the payment-profile lookup when online; otherwise it shows the internet message.
     */
    private void getphonepeProfile() {
        try {
            if (common.is_internet_connected()) {
                // The row is disabled while the lookup runs so repeated taps cannot start parallel
                // tasks. Both branches of GetPhoneProfileDetail.onPostExecute re-enable it.
                mLLPhnpe.setClickable(false);
                new GetPhoneProfileDetail().execute();
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "getphonepeProfile():224:Error::" + ex.getMessage(), MyProfileActivity.this);
        }
    }

    @Override
    public void onResume() {
        CommonClass.AnalyticCall(this, "MyProfile", "15");
        // The profile is reloaded each time the activity resumes, for example after returning from
        // the address editor. An empty session number skips the load.
        if ("".equals(mobile)) {
            // No session number, so there is nothing to load, as in onCreate.
        } else if (common.is_internet_connected()) {
            mAuthTask = new ProfileTask();
            mAuthTask.execute(mobile);
        } else {
            // When offline, the crash screen is opened with mode 1, the same mode the tasks use
            // for the no-internet message.
            CommonClass.AppCrashScreen(MyProfileActivity.this, 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            getMenuInflater().inflate(R.menu.profile_menu, menu);
            // The logout item is forced visible whenever the profile menu is inflated.
            menu.findItem(R.id.logout).setVisible(true);
        } catch (Exception ex) {
            CommonClass.printStackTrace(ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar Up arrow behaves like the back key, including the back-click animation.
            if (id == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(MyProfileActivity.this);
            } else if (id == R.id.logout) {
                logOutDialog();
            }
        } catch (Exception ex) {
            Log.e(tag, "onOptionsItemSelected() Error:355:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(MyProfileActivity.this);
    }

    /**
     * Asks for confirmation before logging out. Only YES changes any state.
     */
    public void logOutDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyProfileActivity.this, R.style.appCompatDialog);
        alertDialog.setIcon(R.mipmap.notification);
        alertDialog.setTitle(R.string.msg_alert);
        alertDialog.setMessage(R.string.Logout_Message);
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Clearing both session keys means a later start of this screen finds an empty
                    // number and loads nothing.
                    common.setSession(ConstValue.COMMON_MOBILEKEY, "");
                    common.setSession(ConstValue.COMMON_KEY, "");

                    // Both carts are emptied so items do not carry over to the next user to log in.
                    new MyCart(MyProfileActivity.this).empty_cart();
                    MyFarmCart myFarmCart = new MyFarmCart(MyProfileActivity.this);
                    myFarmCart.empty_cart();
                } catch (Exception ignored) {
                    // A failure while clearing the session or carts is only printed, and the code
                    // still goes on to open the login screen. It returns early only if printing
                    // the trace itself throws.
                    try {
                        ignored.printStackTrace();
                    } catch (Exception ex) {
                        common.printStackTrace(ex);
                        return;
                    }
                }
                try {
                    Intent mainIntent = new Intent(MyProfileActivity.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back
                    // on the login screen cannot return to this profile.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    onClickAnimation();
                    finish();
                } catch (Exception ex) {
                    common.printStackTrace(ex);
                }
            }

        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    // For update Name
    public class Getname extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute. It is true only when the reply carries
         * a Message that is not "false".
         */
        boolean userfound;

        @Override
        protected void onPreExecute() {
            // Uses the shared dialog field, replacing any earlier reference held there.
            dialog = ProgressDialog.show(MyProfileActivity.this, "", getResources().getString(R.string.loading), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String responseString = null;
            // Returns null both on success and on a "not updated" reply; userfound tells the two
            // apart. On failure it returns the exception message or the common internet message.
            if (common.is_internet_connected()) {
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Username", params[0]));
                JSONParser jsonParser = new JSONParser();
                String json_responce;
                try {
                    // Newlines are stripped from the raw reply before it is parsed as a JSON
                    // object.
                    json_responce = jsonParser.makeHttpRequest(ConstValue.EDITNAME, "POST", nameValuePairs).replace("\n", "");
                    JSONObject jObj = new JSONObject(json_responce);
                    // For example, {"Message":"false"} or a reply without Message gives false. Any
                    // other value, such as "true" or "ok", counts as a successful rename.
                    if (jObj.has("Message") && !jObj.getString("Message").equalsIgnoreCase("false")) {
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }


            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            mAuthTask = null;
            dialog.dismiss();
            try {
                if (success == null) {
                    // A null result with userfound false changes nothing and shows no message.
                    if (userfound) {
                        txtname.setText(newname);
                        name = newname;
                        // The new name is written to the view, the name field and the session, so
                        // the next rename prompt is prefilled with it.
                        common.setSession(ConstValue.COMMON_NAME, newname);// this will make available the new name in all over the app
                    }
                } else if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                    common.setToastMessage(success);
                } else {
                    // Any other error text, such as a JSON parse message, opens the crash screen
                    // with mode 0.
                    CommonClass.AppCrashScreen(MyProfileActivity.this, 0, tag, success);
                }

            } catch (Exception ex) {
                CommonClass.writelog(tag, "Getname.onPostExecute() 335 : Exception: " + ex.getMessage(), MyProfileActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    /**
     * Loads the profile for the mobile number passed as its only parameter. It fills the
     * activity's string fields in the background and shows them on the UI thread.
     */
    private class ProfileTask extends AsyncTask<String, Void, String> {

        /**
         * Set only after every listed field was read. If any getString throws, the JSONException
         * path returns the message and this stays false.
         */
        boolean userfound;

        @Override
        protected String doInBackground(String... params) {

            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("Number", params[0]));
            JSONParser jsonParser = new JSONParser();
            String json_responce;
            if (common.is_internet_connected()) {
                try {
                    json_responce = jsonParser.makeHttpRequest(ConstValue.MYPROFILE, "POST", nameValuePairs).replace("\n", "");
                    JSONObject jObj = new JSONObject(json_responce);
                    // A reply without Username, or with Username "false", means no profile was
                    // found. In that case the text fields keep their previous values.
                    if (jObj.has("Username") && !jObj.getString("Username").equalsIgnoreCase("false")) {
                        id = jObj.getString("Id");
                        name = jObj.getString("Username");
                        ityname = jObj.getString("Cityname");
                        route = jObj.getString("Route");
                        pincode = jObj.getString("Pincode");
                        sctynm = jObj.getString("Societyname");
                        houseno = jObj.getString("Housenumber");
                        monthcnt = jObj.getString("Monthcount");
                        monthamount = jObj.getString("Monthamount");
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            try {

                // Cleared first so the field never points at a finished task, even if an exception
                // follows.
                mAuthTask = null;
                if (success == null) {
                    if (userfound) {
                        // The main layout is made visible only when a profile was found.
                        main.setVisibility(View.VISIBLE);
                        txtVwid.setText(getResources().getString(R.string.id) + " " + id);
                        txtname.setText(name);
                        txtnum.setText(mobile);
                        txthouseno.setText(houseno);
                        txtsctyname.setText(sctynm);
                        txtroute.setText(route);
                        txtcityname.setText(ityname);
                        txtpincode.setText(pincode);
                        txtmnthcnt.setText(monthcnt);
                        txtmnthamnt.setText(monthamount);
                        // Produces the avatar initial from the first character of the name. For
                        // example, "ravi" gives "R", while an empty name gives an empty string and
                        // a blank circle.
                        String latD = name.length() > 0 ? name.substring(0, 1) : "";
                        txtcell.setText(latD.toUpperCase());
                    } else {
                        common.setToastMessage(getResources().getString(R.string.profnotfund));
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(MyProfileActivity.this, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(MyProfileActivity.this, 0, tag, success);
                }
                // The dismiss comes after the branches, so if setting a view throws, the catch
                // only logs it and the spinner stays shown.
                dialog.dismiss();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "ProfileTask.onPostExecute() 258 : Exception: " + ex.getMessage(), MyProfileActivity.this);
            }
        }
    }

    /**
     * Fetches a payment profile for the session customer id and the app version code. On a valid
     * TransactionId it stores that id in the session and copies three other reply fields into the
     * activity's strings.
     */
    public class GetPhoneProfileDetail extends AsyncTask<String, Void, String> {

        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MyProfileActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            // Calls super.onPreExecute a second time, after the dialog is shown.
            super.onPreExecute();
            common.ShowAndroidLog(MyProfileActivity.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {

            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("versionCode", ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            String json_responce;
            if (common.is_internet_connected()) {
                try {
                    // This request is sent as GET. Unlike the other two tasks, the reply is parsed
                    // without stripping newlines.
                    json_responce = jsonParser.makeHttpRequest(ConstValue.GETPHONEPEPROFILE, "GET", nameValuePairs);
                    jobj = new JSONObject(json_responce);
                    // TransactionId "0" or "" counts as absent, just as a missing key does. In any
                    // of these cases the session is left untouched and userfound is false.
                    if (jobj.has("TransactionId") && !jobj.getString("TransactionId").equalsIgnoreCase("0") && !jobj.getString("TransactionId").equalsIgnoreCase("")) {
                        transactionId = jobj.getString("TransactionId");
                        // The transaction id is saved in the session before the other three fields
                        // are read. A JSONException on those later fields therefore still leaves
                        // the id stored.
                        common.setSession(ConstValue.COMMON_PHONEPEID, transactionId);
                        Base64code = jobj.getString("LoginId");
                        apiEndPoint = jobj.getString("pwd");
                        Checksum = jobj.getString("ClientCode");
                        userfound = true;

                    } else {
                        userfound = false;
                    }

                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() 326 :JSONException Error: " + e.getMessage(), MyProfileActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() 331 :IOException Error: " + e.getMessage(), MyProfileActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(MyProfileActivity.this, tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // A null result means the request completed. userfound then chooses between the
            // transaction step and the "TransactionId not found" crash screen.
            if (success == null) {
                try {

                    common.ShowAndroidLog(MyProfileActivity.this, tag, "onPostExecute");
                    if (userfound) {
                        TRANSACTIONDETAIL();
                    } else {
                        CommonClass.AppCrashScreen(MyProfileActivity.this, 0, tag, "TransactionId not found");
                    }
                    dialog.dismiss();
                    mLLPhnpe.setClickable(true);
                } catch (Exception ex) {
                    // On an exception the spinner is dismissed, but the row is not re-enabled
                    // here.
                    dialog.dismiss();
                    CommonClass.writelog(tag, "getCardDetail:onPostExecute() 360 : Error: " + ex.getMessage(), MyProfileActivity.this);
                }
            } else {
                // Any error text closes the dialog, makes the row clickable again and opens the
                // crash screen, in its no-internet form for the no-internet message.
                dialog.dismiss();
                mLLPhnpe.setClickable(true);
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(MyProfileActivity.this, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(MyProfileActivity.this, 0, tag, success);
                }
            }
        }

        private void TRANSACTIONDETAIL() {
        }

        @Override
        protected void onCancelled() {

        }
    }
}
