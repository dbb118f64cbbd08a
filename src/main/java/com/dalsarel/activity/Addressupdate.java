/*
 * Lets the user change their delivery address in three steps: a pincode, then a society, then a
 * house number, and sends the result to the server. The pincode is typed in or filled from the
 * device location through the Geocoder. The society and house are picked in other screens, and
 * their ids come back through onActivityResult into socity_id and home_id. Changing an earlier
 * step clears the later ones, so the three always match. Send asks for confirmation, then
 * attemptLogin checks the fields and starts UpdateAddressTask, whose reply decides whether the
 * home screen opens.
 */
package com.dalsarel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Addressupdate extends AppCompatActivity implements LocationListener {
    CardView getpincode;
    EditText pincode;
    Button btnscty, btnhouse,sendreq;
    TextView mobilenum, username;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    CommonClass common;
    /**
     * The task that is running, or null when none is. attemptLogin returns at once while it is
     * set, so a second tap cannot start a second request; onPostExecute and onCancelled set it
     * back to null.
     */
    private UpdateAddressTask mAuthTask = null;
    private boolean resumeHasRun = false;
    /**
     * socity_id and home_id hold the ids of the current selections and are null or empty until a
     * pick is made; message and isother are filled by the background task and read on the UI
     * thread after it ends.
     */
    String id, comment, socity_id,  home_id, message,isother;
    /**
     * Log tag used by every CommonClass.writelog call in this activity.
     */
    final static String tag = "Addressupdate";
    /**
     * Set to 1 when a society or house comes back in the "##"-separated form rather than as JSON.
     */
    int flg = 0;
    /**
     * Request codes that let onActivityResult tell which picker returned: 1 for the society list,
     * 2 for the house-number list.
     */
    static final int Society_REQUEST = 1;
    static final int Homeno_REQUEST = 2;
    ProgressDialog dialog;
    /**
     * Code passed with every location permission request, and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    LocationManager locationManager;
    /**
     * Provider chosen by getBestProvider; kept in a field so onRequestPermissionsResult can ask
     * the same provider for a fix after the user grants permission.
     */
    String mprovider = "";
    double Longitude, Latitude;
    /**
     * Last pincode found by onLocationChanged; it stays "" when the geocoder returns no address.
     */
    String postalCode = "";
    List<Address> addresses;
    Geocoder geocoder;
    AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up only after setContentView; before that, findViewById would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressupdate);

        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            common = new CommonClass(getApplicationContext());
            mobilenum = (TextView) findViewById(R.id.Mobnum);
            username = (TextView) findViewById(R.id.Name);
            getpincode = (CardView) findViewById(R.id.getpincode);
            pincode = (EditText) findViewById(R.id.editPincode);
            btnscty = (Button) findViewById(R.id.btnSocity);
            btnhouse = (Button) findViewById(R.id.btnhouse);
            sendreq = (Button) findViewById(R.id.sendreqs);

            CommonClass.AnalyticCall(this, "Addressupdate", "47");
            // The geocoder uses the device locale, so the returned address fields follow the
            // user's language settings.
            geocoder = new Geocoder(this, Locale.getDefault());
            getpincode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Cleared first, so a lookup that finds no address empties the pincode
                        // field instead of showing the result of an earlier tap.
                        postalCode = "";
                        int hasWriteContactsPermission1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        // requestPermissions returns at once and does not wait for the user. The
                        // code below goes on with whatever permission is granted at this moment,
                        // and onRequestPermissionsResult retries the lookup if the user grants it.
                        if (hasWriteContactsPermission1 != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        }

                        // The location lookup runs only when CommonClass reports a connection,
                        // since the geocoding step that follows usually needs the network.
                        if (common.is_internet_connected()) {
                            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                            Criteria criteria = new Criteria();
                            // With an empty Criteria and enabledOnly false, getBestProvider may
                            // return a provider that is turned off; in that case there is usually
                            // no last known fix, and the settings screen is opened further down.
                            mprovider = locationManager.getBestProvider(criteria, false);
                            if (mprovider != null && !mprovider.equals("")) {
                                // The fix is read if either fine or coarse permission is held;
                                // permission is only requested again when both are missing.
                                if (ActivityCompat.checkSelfPermission(Addressupdate.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                        && ActivityCompat.checkSelfPermission(Addressupdate.this,
                                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                                            Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                    REQUEST_CODE_ASK_PERMISSIONS);
                                        }
                                    }
                                } else {
                                    Location location = locationManager.getLastKnownLocation(mprovider);
                                    // Registers this activity for updates at most every 15000 ms
                                    // or every 1 metre. Later callbacks only refresh postalCode
                                    // and do not write to the field; the registration is removed
                                    // in onDestroy.
                                    locationManager.requestLocationUpdates(mprovider, 15000, 1, Addressupdate.this);
                                    if (location != null) {
                                        // Called directly so the geocoded pincode is ready before
                                        // it is copied into the field on the next line.
                                        onLocationChanged(location);
                                        // Writing the field also fires the TextWatcher below, so a
                                        // detected pincode clears any society and house already
                                        // chosen.
                                        pincode.setText(postalCode);
                                    } else {
                                        // No cached fix exists, so the user is sent to the system
                                        // location settings to turn a provider on.
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        common.setToastMessage(getResources().getString(R.string.NoLocationProvide));
                                    }
                                }
                            }
                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "Getpincode.setOnClickListener::Error:129::" + ex.getMessage(), Addressupdate.this);
                    }
                }
            });

            // The mobile number comes from the saved session; the name comes from the "name" extra
            // of the Intent that started this screen.
            mobilenum.setText(common.getSession(ConstValue.COMMON_MOBILEKEY));
            String name = getIntent().getStringExtra("name");
            username.setText(name);

            pincode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Any change to the pincode, typed or filled from location, resets both pickers.
                // Societies are chosen for a given pincode, so earlier picks may no longer fit.
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // The reset only runs when something is selected, which keeps the button
                        // labels as they are on a fresh screen.
                        if(!TextUtils.isEmpty(socity_id)||!TextUtils.isEmpty(home_id)) {
                            btnscty.setText(getResources().getString(R.string.choosescty));
                            btnhouse.setText(getResources().getString(R.string.selecthomenum));
                            socity_id=null;
                            home_id=null;
                        }

                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "afterTextChanged() 156 : Error: " + ex.getMessage(), Addressupdate.this);
                    }
                }
            });

            // The house list is loaded for one society, so this button needs socity_id and
            // otherwise shows a toast asking for a society first.
            btnhouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (common.is_internet_connected()) {
                            CommonClass.googleAnalyticEvent(getApplicationContext(), "HomeNo");
                            if (TextUtils.isEmpty(socity_id)) {
                                common.setToastMessage(getResources().getString(R.string.selectscty));
                            } else {
                                CommonClass.writelog(tag, "btnhouse.OnClickListener()168: Start :SelectHomenoActivity : socityid:" + socity_id, Addressupdate.this);

                                Intent intent = new Intent(Addressupdate.this, SelectNewHouseNoActivity.class);
                                intent.putExtra("socityid", socity_id);
                                startActivityForResult(intent, Homeno_REQUEST);
                                common.onClickAnimation(Addressupdate.this);
                            }
                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "btnhouse.setOnClickListener::Error:183::" + ex.getMessage(), Addressupdate.this);
                    }
                }
            });

            // Opens the society list for the typed pincode. An empty pincode is refused with a
            // toast.
            btnscty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (common.is_internet_connected()) {
                            String Pincode = pincode.getText().toString();
                            if (!Pincode.equalsIgnoreCase("")) {
                                // A new society makes any chosen house invalid, so home_id is
                                // cleared before the picker opens.
                                if (!TextUtils.isEmpty(home_id)) {
                                    btnhouse.setText(getResources().getString(R.string.selecthomenum));
                                    home_id = null;
                                }
                                Intent intent = new Intent(Addressupdate.this, AddressSocietyChange.class);
                                intent.putExtra("pincode", Pincode);
                                startActivityForResult(intent, Society_REQUEST);
                                common.onClickAnimation(Addressupdate.this);
                            } else {
                                common.setToastMessage(getResources().getString(R.string.enterPincode));
                            }
                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "btnscty.setOnClickListener::Error:211::" + ex.getMessage(), Addressupdate.this);
                    }
                }
            });

            // Send only asks for confirmation here; the fields are checked in attemptLogin after
            // the user taps yes.
            sendreq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                if (common.is_internet_connected()) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Addressupdate.this, R.style.AlertDialogCustom);
                        alertDialog.setTitle(getResources().getString(R.string.conformtxt));
                        alertDialog.setMessage(getResources().getString(R.string.addChngTxt));
                        alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    attemptLogin();
                                } catch (Exception ex) {
                                    CommonClass.writelog(tag, "sendreq_setonclickpositivebutton 217: Error: " + ex.getMessage(), Addressupdate.this);
                                }
                            }
                        });
                        // Showing a dialog on a finishing activity would throw a window error, so
                        // the dialog is skipped in that case.
                        if (!Addressupdate.this.isFinishing()) {
                            alertDialog.show();
                        }
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "sendreq.setOnClickListener() 226 :Exception Error: " + ex.getMessage(), Addressupdate.this);
                    }
                }
            });
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:Error:231::" + ex.getMessage(), this);
        }
    }

    /**
     * Runs after the system permission prompt and repeats the same fix-and-geocode steps as the
     * pincode tap, using the locationManager and mprovider that the tap stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        try {
            switch (requestCode) {
                case REQUEST_CODE_ASK_PERMISSIONS:
                    // Only the first result is checked, because each request here asks for a
                    // single permission.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location location = locationManager.getLastKnownLocation(mprovider);
                            locationManager.requestLocationUpdates(mprovider, 15000, 1, Addressupdate.this);
                            if (location != null) {
                                onLocationChanged(location);
                                pincode.setText(postalCode);
                            } else {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                common.setToastMessage(getResources().getString(R.string.NoLocationProvide));
                            }
                        }
                    }
                    break;
                default:
                    // Request codes other than this screen's own are passed on to the superclass.
                    super.onRequestPermissionsResult(requestCode,
                            permissions, grantResults);
            }
        } catch (Exception ex) {
            common.writelog("onRequestPermissionsResult()", "Error:265:" + ex.getMessage(), this);
            Log.e("onRequestPermisResult()", "Error:266:" + ex.getMessage());
        }
    }

    /**
     * Receives the pickers' choices. Each one comes as JSON with "Name" and "Id", or in a fallback
     * "id##name" form under an extra whose key ends in "Other". The name becomes the button label
     * and the id is stored for the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Society_REQUEST) {
            // A cancelled picker returns something other than RESULT_OK and leaves the current
            // selection as it was.
            if (resultCode == RESULT_OK) {
                try {
                    String cityObj = data.getExtras().getString("cityObj");
                    CommonClass.writelog(tag, "onActivityResult()150 Reqestcode:" + requestCode + " ResultCode:" + resultCode + " data:" + data.getStringExtra("cityObj"), this);
                    try {
                        JSONObject cObj =
                                new JSONObject(cityObj);
                        CommonClass.writelog(tag, "onActivityResult()286:Society_REQUEST: txtSocity TextView Variable Create:", this);
                        btnscty.setText(cObj.getString("Name"));
                        CommonClass.writelog(tag, "onActivityResult()288:Society_REQUEST: txtSocity.setText:" + cObj.getString("Name") + " txtSocity.getText:" + btnscty.getText().toString(), this);
                        socity_id = cObj.getString("Id");
                        CommonClass.writelog(tag, "onActivityResult()291:Society_REQUEST: socity_id:" + cObj.getString("Id"), this);
                    } catch (JSONException e) {
                        CommonClass.writelog(tag, "onActivityResult()294:Society_REQUEST: Reqestcode:" + requestCode + " ResultCode:" + resultCode + " data:" + data.getStringExtra("cityObj") + "\n" + e.getMessage(), this);
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onActivityResult()299:Society_REQUEST: Reqestcode:" + requestCode + " ResultCode:" + resultCode + " data:" + data.getStringExtra("cityObj") + "\n" + ex.getMessage(), this);
                    //Coming from Other Modification
                    String cityObj = data.getExtras().getString("cityObjOther");
                    CommonClass.writelog(tag, "onActivityResult()302 Reqestcode:" + requestCode + " data:" + data.getStringExtra("cityObjOther"), this);
                    try {
                        flg = 1;
                        String tmep[];
                        // Example: "12##Green Park" splits into ["12", "Green Park"], so the
                        // button shows "Green Park" and socity_id becomes "12". A string without
                        // "##" has no index 1 and ends in the catch below.
                        tmep = cityObj.split("##");
                        CommonClass.writelog(tag, "onActivityResult()308:Society_REQUEST: Others :txtSocity TextView Variable Create:", this);

                        btnscty.setText(tmep[1].toString());
                        CommonClass.writelog(tag, "onActivityResult()310:Society_REQUEST: txtSocity.setText:" + tmep[1].toString() + " txtSocity.getText:" + btnscty.getText().toString(), this);

                        socity_id = tmep[0].toString();
                        CommonClass.writelog(tag, "onActivityResult()313:Society_REQUEST: socity_id:" + tmep[0].toString(), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonClass.writelog(tag, "onActivityResult()316:Society_REQUEST: Reqestcode:" + requestCode + " ResultCode:" + resultCode + " data:" + data.getStringExtra("cityObj") + "\n" + e.getMessage(), this);
                    }
                }
            }
        } else if (requestCode == Homeno_REQUEST) {
            // Same two-form handling as the society branch, using the "homeObj" and "homeObjOther"
            // extras and filling home_id.
            if (resultCode == RESULT_OK) {
                try {
                    String cityObj = data.getExtras().getString("homeObj");
                    CommonClass.writelog(tag, "onActivityResult()327 Reqestcode:" + requestCode + " ResultCode:" + resultCode + " data:" + data.getStringExtra("homeObj"), this);
                    try {
                        JSONObject cObj =
                                new JSONObject(cityObj);
                        CommonClass.writelog(tag, "onActivityResult()334:Homeno_REQUEST: txtHomeNo TextView Variable Create:", this);
                        btnhouse.setText(cObj.getString("Name"));
                        CommonClass.writelog(tag, "onActivityResult()336:Homeno_REQUEST: txtHomeNo.setText:" + cObj.getString("Name") + " txtHomeNo.getText:" + btnhouse.getText().toString(), this);

                        home_id = cObj.getString("Id");
                        CommonClass.writelog(tag, "onActivityResult()339:Homeno_REQUEST: home_id:" + cObj.getString("Id"), this);

                    } catch (JSONException e) {
                        CommonClass.writelog(tag, "onActivityResult()341:Homeno_REQUEST: Reqestcode:" + requestCode + " ResultCode:" + resultCode + " data:" + data.getStringExtra("homeObj") + "\n" + e.getMessage(), this);
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onActivityResult()346:Homeno_REQUEST: Reqestcode:" + requestCode + " ResultCode:" + resultCode + " data:" + data.getStringExtra("homeObj") + "\n" + ex.getMessage(), this);
                    //Coming from Other Modification
                    String cityObj = data.getExtras().getString("homeObjOther");
                    CommonClass.writelog(tag, "onActivityResult()348 Reqestcode:" + requestCode + " data:" + data.getStringExtra("homeObjOther"), this);
                    try {
                        flg = 1;
                        String tmep[];
                        // Example: "7##B-104" gives home_id "7" and the label "B-104".
                        tmep = cityObj.split("##");
                        CommonClass.writelog(tag, "onActivityResult()355:Homeno_REQUEST: Others :txtHomeNo TextView Variable Create:", this);
                        btnhouse.setText(tmep[1].toString());
                        CommonClass.writelog(tag, "onActivityResult()357:Homeno_REQUEST: Others :txtHomeNo.setText:" + tmep[1].toString() + " txtHomeNo.getText:" + btnhouse.getText().toString(), this);

                        home_id = tmep[0].toString();
                        CommonClass.writelog(tag, "onActivityResult()360:Homeno_REQUEST: Others :home_id:" + tmep[0].toString(), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonClass.writelog(tag, "onActivityResult()363:Homeno_REQUEST: Others :Reqestcode:" + requestCode + " ResultCode:" + resultCode + " data:" + data.getStringExtra("homeObjOther") + "\n" + e.getMessage(), this);
                    }
                }
            }
        }
    }

    /**
     * Checks the three fields in order: pincode, then society, then house. Only the first missing
     * one is reported. When all three are present it shows a blocking progress dialog and starts
     * the upload.
     */
    private void attemptLogin() {
        try {
            // A request is already running, so this tap is ignored.
            if (mAuthTask != null) {
                return;
            }

            String Pincode = pincode.getText().toString();
            boolean cancel = false;
            View focusView = null;

            if (TextUtils.isEmpty(Pincode)) {
                common.setToastMessage(getResources().getString(R.string.pincodeReq));
                cancel = true;
            } else if (TextUtils.isEmpty(socity_id)) {
                common.setToastMessage(getResources().getString(R.string.sctyReq));
                cancel = true;
            } else if (TextUtils.isEmpty(home_id)) {
                common.setToastMessage(getResources().getString(R.string.houseNoReq));
                cancel = true;
            }

            if (cancel) {
                if (focusView != null)
                    focusView.requestFocus();
            } else {
                // The progress dialog is shown before the task starts and is dismissed in
                // onPostExecute.
                progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
                mAuthTask = new Addressupdate.UpdateAddressTask();
                // The three values are passed in the order the task reads them: params[0] pincode,
                // params[1] society id, params[2] house id.
                mAuthTask.execute(Pincode, String.valueOf(socity_id), String.valueOf(home_id));
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "attemptLogin() 409::Error:" + ex.getMessage(), this);
        }
    }

    /**
     * Posts the customer id from the session, the app version code and the chosen pincode, society
     * and house to the address-update URL, off the UI thread. A null return means the server sent
     * a reply that could be parsed; any other return is an error text for onPostExecute.
     */
    public class UpdateAddressTask extends AsyncTask<String, Void, String> {

        boolean userfound = false;

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;

            // The 2 is only the starting capacity; the list grows to hold the five parameters.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            try {
                nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                nameValuePairs.add(new BasicNameValuePair("Pincode", params[0]));
                nameValuePairs.add(new BasicNameValuePair("SocietyId", params[1]));
                nameValuePairs.add(new BasicNameValuePair("HouseId", params[2]));

                JSONParser jsonParser = new JSONParser();
                if (common.is_internet_connected()) {
                    try {
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.GETADDRESSUPDATE, "POST", nameValuePairs);
                        JSONObject jObj = new JSONObject(json_responce);
                        // An "Id" of "1" means the update was accepted. Both outcomes keep the
                        // server's "Name" text as the message to show and its "Isother" value.
                        if (jObj.has("Id") && jObj.getString("Id").equalsIgnoreCase("1")) {
                            message = jObj.getString("Name");
                            isother = jObj.getString("Isother");
                                userfound = true;
                        } else {
                            message = jObj.getString("Name");
                            isother = jObj.getString("Isother");
                            userfound = false;
                        }
                    } catch (JSONException e) {
                        // On a parse or network error the exception text becomes the return value,
                        // so onPostExecute shows it as a toast.
                        responseString = e.getMessage();
                        CommonClass.writelog(tag, "UpdateAddressTask::doInBackground() 473: JSONException Error: " + e.getMessage(), Addressupdate.this);
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                        CommonClass.writelog(tag, "UpdateAddressTask::doInBackground() 478: IOException Error: " + e.getMessage(), Addressupdate.this);
                    }
                } else {
                    // The internet message is returned as a marker string, which onPostExecute
                    // compares against to open the crash screen.
                    responseString = ConstValue.COMMON_INTERNETMSG;

                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "UpdateAddressTask::doInBackground() 485: Error: " + ex.getMessage(), Addressupdate.this);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            mAuthTask = null;

            // Null means the server replied. Its message is shown whether or not the update was
            // accepted, and only an accepted update moves on to the home screen.
            if (success == null) {
                try {
                    common.setToastMessage(message);
                    // isother from the last server reply is saved under COMMON_OTHER.
                    common.setSession(ConstValue.COMMON_OTHER, isother);
                    progressDialog.dismiss();
                    if (userfound) {
                        Intent i = new Intent(getApplicationContext(), home_activity_new.class);
                        // finish removes this screen, so Back from the home screen does not return
                        // to the address form.
                        startActivity(i);
                        finish();
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "UpdateAddressTask::onPostExecute() 504: Error: " + ex.getMessage(), Addressupdate.this);
                }
            } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                // Lost connectivity goes to the app's crash screen with code 1 and this screen's
                // name, and no toast is shown.
                CommonClass.AppCrashScreen(getApplicationContext(), 1, "Addressupdate", success);
            } else {
                common.setToastMessage(success);
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            Latitude = location.getLatitude();
            Longitude = location.getLongitude();
            addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
            // The geocoder may find no address for this position
            if (addresses != null && !addresses.isEmpty()) {
                postalCode = addresses.get(0).getPostalCode();
            }

        } catch (IOException e) {
            // Geocoder throws IOException when its backend cannot be reached; the coordinates are
            // logged and postalCode keeps its previous value.
            CommonClass.writelog(tag, "onLocationChanged() 421::Latitude:" + Latitude + " :::Longitude" + Longitude + " ::Error Message:" + e.getMessage() + ":::" + e.getStackTrace(), Addressupdate.this);
            e.printStackTrace();
        }

    }

    /**
     * The three empty methods are required by LocationListener; provider and status changes need
     * no handling on this screen.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The action-bar up arrow behaves like Back, including the same exit animation.
            if (item.getItemId() == (android.R.id.home)) {
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }
        } catch (Exception ex) {
            CommonClass.writelog("AddressUpdate", "onOptionsItemSelected() Error:: 526:: " + ex.getMessage(), this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // locationManager stays null unless a location lookup was started, so updates are removed
        // only when this activity registered for them; otherwise the listener would outlive the
        // screen.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Plays the same back transition as the up arrow.
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }
}
