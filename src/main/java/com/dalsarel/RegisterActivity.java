/*
 * Collects a new user's name, mobile number, pincode, society and house, registers them with the
 * server, then opens the next screen. onCreate wires the pincode card to a location lookup, where
 * onLocationChanged geocodes a fix into postalCode, and wires the society and house buttons to
 * pick screens whose results come back through onActivityResult as socity_id and home_id. Changing
 * the pincode clears both picks, and picking a new society clears the house. The register button
 * runs attemptLogin, which validates the form and starts UserLoginTask. Its background step posts
 * the registration, saves the returned id in the session and fetches app loading data; its UI step
 * picks the next activity or shows the error.
 */
package com.dalsarel;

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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.CouponActivity;
import com.dalsarel.activity.LaunchImageActivity;
import com.dalsarel.activity.SearchSocietyActivity;
import com.dalsarel.activity.SelectHomenoActivity;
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

/**
 * Implements LocationListener so the same instance receives the updates requested by the pincode
 * card and can be removed from the LocationManager in onDestroy.
 */
public class RegisterActivity extends AppCompatActivity implements LocationListener {

    Geocoder geocoder;
    /**
     * Holds the latest geocoder result; only its first entry is read, for the postal code.
     */
    List<Address> addresses;
    /**
     * Coordinates of the last fix, kept in fields so the IOException log in onLocationChanged can
     * report them.
     */
    double Latitude;
    double Longitude;
    LocationManager locationManager;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Request codes that onActivityResult compares against to tell a society pick from a house
     * pick.
     */
    static final int Society_REQUEST = 1;
    static final int Homeno_REQUEST = 2;
    static final int City_REQUEST = 3;

    /**
     * Screen size in pixels as strings, captured once in onCreate and sent as Width and Height
     * with the loading-data request.
     */
    String widthphone, heightphone;
    // progress Dialog
    ProgressDialog progressDialog;
    EditText Meditname, MeditMobilenumber, MeditPincode ;
    CardView Getpincode;
    /**
     * Provider name chosen by getBestProvider; empty until the pincode card is tapped.
     */
    String mprovider = "";
    /**
     * Ids of the chosen society and house, set by onActivityResult and cleared when the pincode or
     * society changes; attemptLogin requires both to be non-empty.
     */
    String socity_id, home_id;
    /**
     * Postal code found by onLocationChanged; the pincode card resets it to empty before each
     * lookup, so a lookup that finds nothing fills the field with an empty string rather than an
     * older code.
     */
    String postalCode = "";
    TextView Findpincode;

    static final String tag = "RegsiterActivity";
    CommonClass common;

    /**
     * Running registration task, or null when none runs; attemptLogin returns early while it is
     * set, so repeated taps don't start a second request. onPostExecute and onCancelled set it
     * back to null.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Set to 1 when a society or house came through the "Other" fallback in onActivityResult;
     * onPostExecute then writes the Other session flags that switch on the notice dialog.
     */
    int flg = 0;

    /**
     * Binds the form views, fills in the mobile number passed in, records the screen size, and
     * attaches the pincode, society, house and register handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getSupportActionBar().hide();

        common = new CommonClass(this);
        Meditname = (EditText) findViewById(R.id.editName);
        // Capitalises words while typing; attemptLogin still normalises the case itself before
        // sending.
        Meditname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        Getpincode = (CardView) findViewById(R.id.pincode);
        MeditMobilenumber = (EditText) findViewById(R.id.editMobilenumber);
        MeditPincode = (EditText) findViewById(R.id.editPincode);
        // The starting intent must carry extras, since getExtras() is dereferenced directly; the
        // mobile number entered earlier arrives under "mobilenumber".
        MeditMobilenumber.setText(getIntent().getExtras().getString("mobilenumber"));

        CommonClass.AnalyticCall(RegisterActivity.this, "Register", "2");

        // Display size is read once here on the UI thread; UserLoginTask later reads the stored
        // strings from its background thread.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        widthphone = String.valueOf(dm.widthPixels);
        heightphone = String.valueOf(dm.heightPixels);

        // Geocoder in the device locale, used by onLocationChanged to turn a fix into an address.
        geocoder = new Geocoder(this, Locale.getDefault());
        Getpincode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Cleared first so an old code cannot be written back into the field if this
                    // lookup yields nothing.
                    postalCode = "";
                    // On API 23 and later this asks for fine location, but the request is
                    // asynchronous, so the code below runs at once with whatever permission is
                    // held now.
                    int hasWriteContactsPermission1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION);
                    if (hasWriteContactsPermission1 != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                        }
                    }

                    // Geocoding needs network, so without a connection the lookup is skipped and
                    // the common internet message is shown.
                    if (common.is_internet_connected()) {
                        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                        Criteria criteria = new Criteria();
                        // Passing false lets getBestProvider return a provider even if it is
                        // disabled; a null or empty name ends the tap with no message.
                        mprovider = locationManager.getBestProvider(criteria, false);
                        if (mprovider != null && !mprovider.equals("")) {
                            // The lookup proceeds if either fine or coarse location is granted;
                            // with neither, fine location is requested again and this tap ends, so
                            // the user must tap again after granting.
                            if (ActivityCompat.checkSelfPermission(RegisterActivity.this,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(RegisterActivity.this,
                                            android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                                        android.Manifest.permission.ACCESS_FINE_LOCATION);
                                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    }
                                }

                            } else {
                                // The last known fix gives an immediate answer; the update request
                                // registers this activity for later fixes, at most every 15
                                // seconds or 1 metre, and those later fixes only refresh
                                // postalCode, not the text field.
                                Location location = locationManager.getLastKnownLocation(mprovider);
                                locationManager.requestLocationUpdates(mprovider, 15000, 1, RegisterActivity.this);

                                if (location != null) {
                                    // Called directly so geocoding runs synchronously and
                                    // postalCode is ready for the next line; a fix whose first
                                    // address has postal code 560001 puts 560001 in the field.
                                    onLocationChanged(location);
                                    MeditPincode.setText(postalCode);
                                } else {
                                    // With no cached fix, this opens the system location settings
                                    // screen and shows a toast; the pincode field is not changed.
                                    Intent _Intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(_Intent);
                                    common.setToastMessage(getResources().getString(R.string.NoLocationProvide));
                                }
                            }
                        }
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                } catch (Exception ex) {
                    // Any exception during the lookup is only logged, and the tap has no other
                    // effect.
                    CommonClass.writelog(tag, "Getpincode.setOnClickListener::" +
                            "Error:129::" + ex.getMessage(), RegisterActivity.this);
                }
            }
        });


        // A new pincode invalidates the earlier picks, because societies are searched by pincode
        // and houses by society. setText from the location lookup also fires this watcher.
        MeditPincode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // The reset runs only when something was picked; it puts both button labels
                    // back to their prompts and both ids to null.
                    if (!TextUtils.isEmpty(socity_id) || !TextUtils.isEmpty(home_id)) {

                        TextView txtSocity = (TextView) findViewById(R.id.txtSocity);
                        TextView txtHomeNo = (TextView) findViewById(R.id.txtHomeno);
                        txtSocity.setText(getResources().getString(R.string.reg_chooseSociety));
                        txtHomeNo.setText(getResources().getString(R.string.search_reg_chooseHomeno));

                        socity_id = null;
                        home_id = null;
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "afterTextChanged() 81 : Error: " + ex.getMessage(), RegisterActivity.this);
                }
            }

            // Required by TextWatcher; only the after-change callback does any work.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Looked up as Button here but as TextView in the other handlers; both casts hold because
        // Button extends TextView.
        Button txtSociety = (Button) findViewById(R.id.txtSocity);
        assert txtSociety != null;
        txtSociety.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (common.is_internet_connected()) {
                        // A pincode is required because SearchSocietyActivity receives it as the
                        // search key; an empty field shows a toast instead.
                        if(!MeditPincode.getText().toString().equalsIgnoreCase("")) {
                            CommonClass.googleAnalyticEvent(getApplicationContext(), "Society");

                            // Choosing a new society drops the house picked for the old one, since
                            // the house list is loaded by society id.
                            if (!TextUtils.isEmpty(home_id)) {
                                TextView txtHomeNo = (TextView) findViewById(R.id.txtHomeno);
                                txtHomeNo.setText(getResources().getString(R.string.search_reg_chooseHomeno));
                                home_id = null;
                            }

                            CommonClass.writelog(tag, "txtSociety.OnClickListener()99: " +
                                    "Start :SearchSocietyActivity : Pincode:" + MeditPincode.getText().toString(), RegisterActivity.this);

                            Intent intent = new Intent(RegisterActivity.this, SearchSocietyActivity.class);
                            intent.putExtra("pincode", MeditPincode.getText().toString());
                            // The pick comes back in onActivityResult under Society_REQUEST.
                            startActivityForResult(intent, Society_REQUEST);
                            common.onClickAnimation(RegisterActivity.this);
                        }else{
                            common.setToastMessage(getResources().getString(R.string.enterPincode));
                        }
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "txtSociety.setOnClickListener::" +
                            "Error:187::" + ex.getMessage(), RegisterActivity.this);
                }
            }
        });

        Button txtHomeno = (Button) findViewById(R.id.txtHomeno);
        assert txtHomeno != null;
        txtHomeno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (common.is_internet_connected()) {
                        CommonClass.googleAnalyticEvent(getApplicationContext(), "HomeNo");

                        // The house screen is keyed by socity_id, so without a society the tap
                        // only shows a toast.
                        if (TextUtils.isEmpty(socity_id)) {
                            common.setToastMessage(getResources().getString(R.string.selectscty));
                        } else {
                            CommonClass.writelog(tag, "txtHomeno.OnClickListener()119: " +
                                    "Start :SelectHomenoActivity : socityid:" + socity_id, RegisterActivity.this);

                            Intent intent = new Intent(RegisterActivity.this, SelectHomenoActivity.class);
                            intent.putExtra("socityid", socity_id);
                            // The pick comes back in onActivityResult under Homeno_REQUEST.
                            startActivityForResult(intent, Homeno_REQUEST);
                            common.onClickAnimation(RegisterActivity.this);
                        }
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "txtHomeno.setOnClickListener::" +
                            "Error:213::" + ex.getMessage(), RegisterActivity.this);
                }
            }
        });

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        assert btnRegister != null;
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonClass.googleAnalyticEvent(getApplicationContext(), "Register");
                // The analytics event fires on every tap, including taps that attemptLogin ignores
                // because a task is already running.
                attemptLogin();
            }
        });
    }

    /**
     * Stores the label and id of a picked society or house; results other than RESULT_OK change
     * nothing. Each branch first parses a JSON extra with Name and Id keys. If that attempt throws
     * anything other than JSONException, the outer catch reads the "Other" extra instead, a single
     * string in the form id##name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Society_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    String cityObj = data.getExtras().getString("cityObj");
                    CommonClass.writelog(tag, "onActivityResult()150" +
                            " Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                            " data:" + data.getStringExtra("cityObj"), RegisterActivity.this);
                    try {
                        JSONObject cObj = new JSONObject(cityObj);
                        TextView txtSocity = (TextView) findViewById(R.id.txtSocity);
                        CommonClass.writelog(tag, "onActivityResult()157:Society_REQUEST: " +
                                "txtSocity TextView Variable Create:", RegisterActivity.this);

                        // Name becomes the button label and Id becomes socity_id; a missing key
                        // throws JSONException below, and a label already set before the failure
                        // stays.
                        txtSocity.setText(cObj.getString("Name"));
                        CommonClass.writelog(tag, "onActivityResult()159:Society_REQUEST: " +
                                "txtSocity.setText:"+cObj.getString("Name") +" txtSocity.getText:"+txtSocity.getText().toString(),
                                RegisterActivity.this);

                        socity_id = cObj.getString("Id");
                        CommonClass.writelog(tag, "onActivityResult()162:Society_REQUEST: " +
                                "socity_id:"+cObj.getString("Id"), RegisterActivity.this);

                    } catch (JSONException e) {
                        // A JSONException is handled here, so malformed JSON does not reach the
                        // Other fallback.
                        CommonClass.writelog(tag, "onActivityResult()165:Society_REQUEST: " +
                                        "Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                                        " data:" + data.getStringExtra("cityObj") + "\n" + e.getMessage(),
                                RegisterActivity.this);
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onActivityResult()170:Society_REQUEST: " +
                            "Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                            " data:" + data.getStringExtra("cityObj") + "\n" + ex.getMessage(), RegisterActivity.this);

                    // Fallback: the society arrives as one string under "cityObjOther".
                    String cityObj = data.getExtras().getString("cityObjOther");
                    CommonClass.writelog(tag, "onActivityResult()173" +
                            " Reqestcode:" + requestCode +
                            " data:" + data.getStringExtra("cityObjOther"), RegisterActivity.this);

                    try {
                        // flg is set before parsing, so it stays 1 even if the split below fails.
                        flg = 1;
                        // Splitting on "##" turns "17##Green Park" into id 17 and label Green
                        // Park; a string without the separator makes tmep[1] throw, which the
                        // catch logs while socity_id keeps its old value.
                        String[] tmep = cityObj.split("##");
                        TextView txtSocity = (TextView) findViewById(R.id.txtSocity);
                        CommonClass.writelog(tag, "onActivityResult()180:Society_REQUEST: " +
                                "Others :txtSocity TextView Variable Create:", RegisterActivity.this);

                        txtSocity.setText(tmep[1].toString());
                        CommonClass.writelog(tag, "onActivityResult()182:Society_REQUEST: " +
                                "txtSocity.setText:"+tmep[1].toString() +" txtSocity.getText:"+txtSocity.getText().toString(),
                                RegisterActivity.this);

                        socity_id = tmep[0].toString();
                        CommonClass.writelog(tag, "onActivityResult()185:Society_REQUEST: " +
                                "socity_id:"+tmep[0].toString(), RegisterActivity.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonClass.writelog(tag, "onActivityResult()188:Society_REQUEST: " +
                                "Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                                " data:" + data.getStringExtra("cityObj") + "\n" + e.getMessage(), RegisterActivity.this);
                    }
                }
            }
        } else if (requestCode == Homeno_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    // Same two-step reading as the society branch, using homeObj as JSON and
                    // homeObjOther as the fallback; the result sets home_id.
                    String cityObj = data.getExtras().getString("homeObj");
                    CommonClass.writelog(tag, "onActivityResult()199" +
                            " Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                            " data:" + data.getStringExtra("homeObj"), RegisterActivity.this);
                    try {
                        JSONObject cObj = new JSONObject(cityObj);
                        TextView txtHomeNo = (TextView) findViewById(R.id.txtHomeno);
                        CommonClass.writelog(tag, "onActivityResult()206:Homeno_REQUEST: " +
                                "txtHomeNo TextView Variable Create:", RegisterActivity.this);

                        txtHomeNo.setText(cObj.getString("Name"));
                        CommonClass.writelog(tag, "onActivityResult()208:Homeno_REQUEST: " +
                                "txtHomeNo.setText:"+cObj.getString("Name") +" txtHomeNo.getText:"+txtHomeNo.getText().toString(),
                                RegisterActivity.this);

                        home_id = cObj.getString("Id");
                        CommonClass.writelog(tag, "onActivityResult()211:Homeno_REQUEST: " +
                                "home_id:"+cObj.getString("Id"), RegisterActivity.this);

                    } catch (JSONException e) {
                        CommonClass.writelog(tag, "onActivityResult()214:Homeno_REQUEST: " +
                                "Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                                " data:" + data.getStringExtra("homeObj") + "\n" + e.getMessage(), RegisterActivity.this);
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onActivityResult()219:Homeno_REQUEST: " +
                            "Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                            " data:" + data.getStringExtra("homeObj") + "\n" + ex.getMessage(), RegisterActivity.this);

                    String cityObj = data.getExtras().getString("homeObjOther");
                    CommonClass.writelog(tag, "onActivityResult()221" +
                                    " Reqestcode:" + requestCode +
                                    " data:" + data.getStringExtra("homeObjOther"),
                            RegisterActivity.this);

                    try {
                        // Marks the registration as using an Other entry, as in the society
                        // branch, before the split can fail.
                        flg = 1;
                        // "5##B-204" gives home_id 5 and the label B-204.
                        String[] tmep = cityObj.split("##");
                        TextView txtHomeNo = (TextView) findViewById(R.id.txtHomeno);
                        CommonClass.writelog(tag, "onActivityResult()227:Homeno_REQUEST: " +
                                "Others :txtHomeNo TextView Variable Create:", RegisterActivity.this);

                        txtHomeNo.setText(tmep[1].toString());
                        CommonClass.writelog(tag, "onActivityResult()230:Homeno_REQUEST: " +
                                "Others :txtHomeNo.setText:"+tmep[1].toString() +" txtHomeNo.getText:"+txtHomeNo.getText().toString(),
                                RegisterActivity.this);

                        home_id = tmep[0].toString();
                        CommonClass.writelog(tag, "onActivityResult()233:Homeno_REQUEST: " +
                                "Others :home_id:"+tmep[0].toString(), RegisterActivity.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonClass.writelog(tag, "onActivityResult()236:Homeno_REQUEST: " +
                                "Others :Reqestcode:" + requestCode + " ResultCode:" + resultCode +
                                " data:" + data.getStringExtra("homeObjOther") + "\n" + e.getMessage(),
                                RegisterActivity.this);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume in addition to the call in onCreate, so the first display makes
        // this call twice.
        CommonClass.AnalyticCall(RegisterActivity.this, "Register", "2");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the updates registered by the pincode card; locationManager is set only after that
        // card was tapped with a connection, so it may be null.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    /**
     * Normalises the name, checks the fields and starts UserLoginTask if all pass. It does nothing
     * while a task is running.
     */
    private void attemptLogin() {
        if (mAuthTask != null) {
            return;
        }

        // Splits on single spaces and capitalises each word: "jOHN  smith" becomes "John Smith".
        // The empty piece between the two spaces is skipped. An empty or blank field gives [""],
        // so the name stays empty and fails the check below.
        String[] words = Meditname.getText().toString().trim().split(" ");
        StringBuilder sb = new StringBuilder();

        // The guard avoids charAt(0) on an empty first word.
        if (words[0].length() > 0) {
            // Only the first letter is upper-cased and the rest lower-cased, so "McDonald" becomes
            // "Mcdonald".
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                // consecutive spaces leave empty words
                if (words[i].length() == 0) {
                    // Skipping here also keeps a single separating space in the result.
                    continue;
                }
                sb.append(" ");
                sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
            }
        }

        String name = sb.toString();
        String mobile = MeditMobilenumber.getText().toString();
        String pincode = MeditPincode.getText().toString();

        boolean cancel = false;

        // Checks run in form order and stop at the first failure, so only one toast shows; a
        // 9-digit mobile with an empty pincode reports only the mobile error. The mobile check
        // counts characters only, so any 10 or more pass.
        if (TextUtils.isEmpty(name)) {
            common.setToastMessage(getResources().getString(R.string.nameReq));
            cancel = true;
        } else if (TextUtils.isEmpty(mobile) || mobile.length() < 10) {
            common.setToastMessage(getResources().getString(R.string.mobReq));
            cancel = true;
        } else if (TextUtils.isEmpty(pincode)) {
            common.setToastMessage(getResources().getString(R.string.pincodeReq));
            cancel = true;
        } else if (TextUtils.isEmpty(socity_id)) {
            common.setToastMessage(getResources().getString(R.string.sctyReq));
            cancel = true;
        } else if (TextUtils.isEmpty(home_id)) {
            common.setToastMessage(getResources().getString(R.string.houseNoReq));
            cancel = true;
        }

        if (!cancel) {
            // The dialog is shown before the task starts and is dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.loading), true);
            mAuthTask = new UserLoginTask();
            // The argument order is fixed: doInBackground reads params[0] to params[4] as name,
            // mobile, pincode, society id and house id.
            mAuthTask.execute(name, mobile, pincode, socity_id, home_id);
        }
    }

    /**
     * Inner task, so it reads the activity's fields (common, screen size, flg) directly.
     * doInBackground returns null on full success and an error message otherwise, and
     * onPostExecute branches on that.
     */
    public class UserLoginTask extends AsyncTask<String, Void, String> {
        /**
         * Set in the background step from the registration response and read in onPostExecute,
         * where the coupon screen takes priority.
         */
        boolean IsCouponShow = false;
        /**
         * Failures become a returned message string rather than a thrown exception; the inner
         * catches handle JSON and IO errors, and the outer catch handles everything else.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            // Capacity 2 is only the initial size; the list grows to hold all six fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            try {
                nameValuePairs.add(new BasicNameValuePair("Name", params[0]));
                nameValuePairs.add(new BasicNameValuePair("MobileNumber", params[1]));
                nameValuePairs.add(new BasicNameValuePair("Pincode", params[2]));
                nameValuePairs.add(new BasicNameValuePair("SocietyId", params[3]));
                nameValuePairs.add(new BasicNameValuePair("HouseId", params[4]));
                // The city id is sent as the fixed value 1, not taken from the form.
                nameValuePairs.add(new BasicNameValuePair("CityId", "1"));

                // getting JSON Object
                JSONParser jsonParser = new JSONParser();
                // Without a connection no request is made and the internet message is returned,
                // which onPostExecute also passes to AppCrashScreen.
                if (common.is_internet_connected()) {
                    try {
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.REGISTER_URL, "POST", nameValuePairs);
                        JSONObject jObj = new JSONObject(json_responce);
                        // A response whose Id exists and is not "-1" counts as registered;
                        // otherwise the errorregister message is returned.
                        if (jObj.has("Id") && !jObj.getString("Id").equalsIgnoreCase("-1")) {

                            if (jObj.has("IsCouponCode") && jObj.getString("IsCouponCode").equalsIgnoreCase("true")) {
                                IsCouponShow = true;
                            } else {
                                IsCouponShow = false;
                            }

                            // The customer id and mobile are saved before the second request,
                            // which reads them back from the session, so they stay saved even if
                            // that request fails.
                            common.setSession(ConstValue.COMMON_KEY, jObj.getString("Id"));
                            common.setSession(ConstValue.COMMON_MOBILEKEY, params[1]);
                            common.setSessionBool("mobile_verified", true);

                            // The second request posts device and app details and receives the
                            // loading settings.
                            List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
                            nameValuePairs2.add(new BasicNameValuePair("MobileNumber", common.getSession(ConstValue.COMMON_MOBILEKEY)));
                            nameValuePairs2.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                            nameValuePairs2.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                            nameValuePairs2.add(new BasicNameValuePair("Model", android.os.Build.MODEL));
                            nameValuePairs2.add(new BasicNameValuePair("Manufact", android.os.Build.MANUFACTURER));
                            nameValuePairs2.add(new BasicNameValuePair("OsVersion", android.os.Build.VERSION.RELEASE));
                            nameValuePairs2.add(new BasicNameValuePair("Width", widthphone));
                            nameValuePairs2.add(new BasicNameValuePair("Height", heightphone));
                            nameValuePairs2.add(new BasicNameValuePair("AppVersion", ConstValue.COMMON_AppVERSIONNAME));

                            JSONParser jsonParser2 = new JSONParser();
                            try {
                                // The raw response, newlines included, is stored before parsing;
                                // newlines are stripped only from the copy given to JSONObject.
                                String json_responce2 = jsonParser2.makeHttpRequest(ConstValue.GETAPPLODINGDATA, "POST", nameValuePairs2);

                                common.setSession(ConstValue.COMMON_LOADDATA, json_responce2);
                                json_responce2 = json_responce2.replace("\n", "");
                                JSONObject jObj2 = new JSONObject(json_responce2);

                                // Each of these flags is true only when its key holds "true" in
                                // any case, and false when the key is missing; they are static
                                // fields on ConstValue, so the values are visible to other
                                // screens.
                                if (jObj2.has("ShowCategory") && jObj2.getString("ShowCategory").equalsIgnoreCase("true")) {
                                    ConstValue.COMMON_CATEGORYBOX = true;
                                } else {
                                    ConstValue.COMMON_CATEGORYBOX = false;
                                }

                                if (jObj2.has("ShowLaunchImage") && jObj2.getString("ShowLaunchImage").equalsIgnoreCase("true")) {
                                    ConstValue.COMMON_LAUNCHIMAGE = true;
                                } else {
                                    ConstValue.COMMON_LAUNCHIMAGE = false;
                                }

                                if (jObj2.has("ShowTopBanner") && jObj2.getString("ShowTopBanner").equalsIgnoreCase("true")) {
                                    ConstValue.COMMON_TOPBANNER = true;
                                } else {
                                    ConstValue.COMMON_TOPBANNER = false;
                                }

                                // Feedback is stored only when the value is neither "false" nor
                                // empty.
                                if (jObj2.has("OrderFeedback") && !jObj2.getString("OrderFeedback").equalsIgnoreCase("false")
                                        && !jObj2.getString("OrderFeedback").equalsIgnoreCase("")) {
                                    common.OrderFeedbackStore(jObj2.getString("OrderFeedback"));
                                }

                                // The text "null" is treated like an empty value and not stored.
                                if (jObj2.has("ProductTicks") && !jObj2.getString("ProductTicks").equalsIgnoreCase("null")
                                        && !jObj2.getString("ProductTicks").equalsIgnoreCase("")
                                        && !jObj2.getString("ProductTicks").equalsIgnoreCase("false")) {
                                    common.setSession(ConstValue.COMMON_ALLPRODUCTTICKS, jObj2.getString("ProductTicks"));
                                }

                                if (jObj2.has("CacheTiming") && !jObj2.getString("CacheTiming").equalsIgnoreCase("null")
                                        && !jObj2.getString("CacheTiming").equalsIgnoreCase("")) {
                                    // Integer.valueOf throws NumberFormatException on non-numeric
                                    // text; neither catch around this request takes it, so it
                                    // reaches the outer catch and the task returns errorregister
                                    // after the session was written.
                                    ConstValue.COMMON_CACHINGTIME = Integer.valueOf(jObj2.getString("CacheTiming"));
                                }

                                if (jObj2.has("Catg")) {
                                    try {
                                        // Catg is saved first, so a missing ticks key throws after
                                        // Catg is stored; that error is logged and the task still
                                        // counts as successful.
                                        common.setSession(ConstValue.COMMON_CATGJSON, jObj2.getString("Catg"));
                                        common.setSession(ConstValue.COMMON_CATGTICKS, jObj2.getString("ticks"));
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "doInBackground() 430: " +
                                                "MobileNo:" + common.getSession(ConstValue.COMMON_MOBILEKEY) +
                                                ": Current VersionCode:" + ConstValue.COMMON_AppVERSIONCODE +
                                                ": Json Response:" + jObj.toString() + " Error:" + ex.getMessage(), RegisterActivity.this);
                                    }
                                }

                            } catch (JSONException e) {
                                // Any failure in the second request makes responseString non-null,
                                // so onPostExecute shows it as an error and stays on this screen,
                                // although the first request already registered the user.
                                responseString = e.getMessage();
                                CommonClass.writelog(tag, "doInBackground() 429: " +
                                        "MobileNo:" + common.getSession(ConstValue.COMMON_MOBILEKEY) +
                                        ": JSONException Error: " + e.getMessage(), RegisterActivity.this);

                            } catch (IOException e) {
                                responseString = e.getMessage();
                                e.printStackTrace();
                                CommonClass.writelog(tag, "doInBackground() 434: " +
                                        " MobileNo:" + common.getSession(ConstValue.COMMON_MOBILEKEY) +
                                        ": IOException Error: " + e.getMessage(), RegisterActivity.this);
                            }
                        } else {
                            responseString = getResources().getString(R.string.errorregister);
                        }
                    } catch (JSONException e) {
                        responseString = e.getMessage();
                        CommonClass.writelog(tag, "doInBackground() 358: JSONException Error: " + e.getMessage(), RegisterActivity.this);
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                        CommonClass.writelog(tag, "doInBackground() 363: IOException Error: " + e.getMessage(), RegisterActivity.this);
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (Exception ex) {
                // Catch-all for anything the inner handlers do not take, including runtime
                // exceptions.
                responseString = getResources().getString(R.string.errorregister);
                CommonClass.writelog(tag, "doInBackground() 370: Error: " + ex.getMessage(), RegisterActivity.this);
            }
            return responseString;
        }

        /**
         * Runs on the UI thread with the doInBackground result: null leads to navigation, any
         * other string is shown as a toast.
         */
        @Override
        protected void onPostExecute(final String success) {
            // Cleared first so a new attempt can start even if the rest of this method throws.
            mAuthTask = null;

            try {
                progressDialog.dismiss();

                if (success == null) {

                    // The dialog check below reads the session value rather than flg, so flg only
                    // adds to it.
                    if (flg == 1) {
                        common.setSession(ConstValue.COMMON_OTHER, "true");
                        common.setSessionBool("Other", true);
                    }

                    if(common.getSessionBool("Other")) {
                        Boolean mShowDialog = false;
                        Boolean IsCancelable = true;

                        // setCancelable(false) keeps back and outside taps from closing the
                        // dialog; only its button dismisses it.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterActivity.this, R.style.AlertDialogCustom);
                        alertDialog.setTitle(getResources().getString(R.string.Imp));
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getResources().getString(R.string.Imptxt));

                        // Setting Positive Button
                        alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // Navigation from the dialog also needs mobile_verified and a
                                    // non-empty customer id in the session, both written by
                                    // doInBackground; if either is missing, the dialog closes and
                                    // the user stays here.
                                    if (common.getSessionBool("mobile_verified")) {
                                        if (!common.getSession(ConstValue.COMMON_KEY).equalsIgnoreCase("")) {
                                            // Same destination order as the path without the
                                            // dialog: coupon screen, then launch image, then home.
                                            if (IsCouponShow) {
                                                Intent intent = new Intent(RegisterActivity.this, CouponActivity.class);
                                                // NEW_TASK with CLEAR_TASK clears the existing task,
                                                // so going back from the next screen does not return
                                                // to registration.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                common.onClickAnimation(RegisterActivity.this);
                                                finish();

                                            } else if (ConstValue.COMMON_LAUNCHIMAGE) {
                                                Intent intent = new Intent(RegisterActivity.this, LaunchImageActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                common.onClickAnimation(RegisterActivity.this);
                                                finish();
                                            } else {
                                                Intent intent = new Intent(RegisterActivity.this, home_activity_new.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                common.onClickAnimation(RegisterActivity.this);
                                                finish();
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.e("RegsiterActivity", "alertDialog onClick():YES: Error:218:" + ex.getMessage());
                                    CommonClass.writelog(tag, "alertDialog onClick():YES: Error:218:" + ex.getMessage(), RegisterActivity.this);
                                }
                            }
                        });

                        alertDialog.show();
                    } else {
                        // Destination priority: the coupon screen when the registration response
                        // flagged a coupon, else the launch image if the loading data enabled it,
                        // else home.
                        Intent intent=null;
                        if (IsCouponShow) {
                            intent = new Intent(RegisterActivity.this, CouponActivity.class);
                        } else if (ConstValue.COMMON_LAUNCHIMAGE) {
                            intent = new Intent(RegisterActivity.this, LaunchImageActivity.class);
                        } else {
                            intent = new Intent(RegisterActivity.this, home_activity_new.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        common.onClickAnimation(RegisterActivity.this);
                        finish();

                    }
                } else {
                    // For the internet message the crash-screen helper is also called with code 1;
                    // every error then shows as a toast and focus moves to the mobile field.
                    if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    }
                    common.setToastMessage(success);
                    MeditMobilenumber.requestFocus();
                }

            } catch (Exception ex) {
                CommonClass.writelog(tag, "onPostExecute() 393: Error: " + ex.getMessage(), RegisterActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the guard so attemptLogin can start a new task after a cancel.
            mAuthTask = null;
        }
    }


    /**
     * Geocodes a fix into postalCode using only the first address. The pincode card calls it
     * directly, and LocationManager calls it for later updates; it never touches the text field
     * itself. An IOException from the geocoder is logged with the coordinates and leaves
     * postalCode unchanged.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            Latitude = location.getLatitude();
            Longitude = location.getLongitude();
            addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                postalCode = addresses.get(0).getPostalCode();
            }
        } catch (IOException e) {
            CommonClass.writelog(tag, "onLocationChanged() 484::" +
                    "Latitude:" + Latitude + " :::Longitude" + Longitude + " ::Error Message:" + e.getMessage() + ":::" + e.getStackTrace(), RegisterActivity.this);
            e.printStackTrace();
        }
    }

    /**
     * Empty LocationListener callbacks; provider status and enable or disable events have no
     * effect here.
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
}
