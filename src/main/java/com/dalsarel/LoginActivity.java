/*
 * Decides at launch whether a saved, verified customer can skip sign-in, and otherwise runs
 * sign-in by mobile number. onCreate applies a saved language; init reads the installed version
 * and screen size, may prompt for storage permissions, then calls process directly or via
 * onRequestPermissionsResult. process routes a verified session from cached loading data or starts
 * VersionCheckTask to fetch it; Continue leads through attemptLogin to LoginTask and the OTP
 * screen, while logInDialog starts DirectLoginTask. The tasks share ringProgressDialog, the
 * version fields and static ConstValue flags, and end by opening another screen, showing an update
 * dialog or reporting an error.
 */
package com.dalsarel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.LaunchImageActivity;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The fields below are shared with the three AsyncTask subclasses, whose doInBackground runs off
 * the main thread while onPreExecute and onPostExecute run on it, so background code here writes
 * fields that the main thread later reads.
 */
public class LoginActivity extends BaseActivity {
    static final String tag="LoginActivity";
    Button btnContinue;
    EditText editMobilenumber;
    /**
     * One progress dialog slot reused by every task: each task's onPreExecute replaces it with a
     * new dialog, and task completion or the update dialogs dismiss it, so only the most recently
     * created dialog is reachable through this field.
     */
    ProgressDialog ringProgressDialog;
    /**
     * Set when attemptLogin starts a LoginTask; the completion callbacks of all three tasks reset
     * it to null.
     */
    private LoginTask mAuthTask = null;
    TextView loginmsg;
    /**
     * currentVersion starts as the installed versionCode read in init; serverVersion holds the
     * number parsed from the Name field of the loading data and keeps its earlier value, 0 on
     * first use, when that parse fails.
     */
    int serverVersion=0, currentVersion=0;

    CommonClass common;
    String mobilenumber = "";
    /**
     * Outer flags read by VersionCheckTask.onPostExecute: userfound is set when the server's Name
     * version exceeds the installed one and leads to the blocking update dialog, version when
     * CurrAppVersion does and leads to the optional one. DirectLoginTask and LoginTask declare
     * their own userfound fields, which hide this one inside those classes.
     */
    boolean userfound = false,version = false;

    private AlertDialog alert;

    /**
     * Parsed from CurrAppVersion in VersionCheckTask; stays 0 until that task has run.
     */
    int currentserverversion = 0;
    /**
     * Screen size in pixels as text, filled in init and sent as the Width and Height parameters of
     * the loading-data request.
     */
    String widthphone, heightphone;
    LayoutInflater viewInflater = null;
    private TextView mBtnNewLogIn;
    /**
     * Only ever reset to 0, when the quick-login dialog is cancelled.
     */
    private int mOnClickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the saved language code; a non-empty value is applied before setContentView so
        // that the layout is inflated with strings from that locale, while an empty value leaves
        // the device locale in place.
        String language = new CommonClass(this).getSession(ConstValue.COMMON_Langauge);
        if (!language.isEmpty()) {
            setLocale(language);
        }
        setContentView(R.layout.activity_login);
        init();
    }

    /**
     * Replaces the locale in this activity's Resources configuration; only resource lookups made
     * after the call, such as the layout inflated in onCreate, see the new language. The text is
     * used as a bare language code, so a stored value of fr gives new Locale("fr").
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // The current display metrics are passed back unchanged, so only the locale part of the
        // configuration differs.
        res.updateConfiguration(conf, dm);

    }
    /**
     * Finds the views, records version and screen size, optionally shows the storage-permission
     * explanation, and registers the Continue handler. Whether process runs at once or only after
     * the permission result depends on whether that explanation is shown.
     */
    @SuppressLint("WrongConstant")
    public void init(){
        getSupportActionBar().hide();
        common = new CommonClass(this);
        editMobilenumber = (EditText) findViewById(R.id.editMobilenumber);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        loginmsg = (TextView)findViewById(R.id.lblloginmsg);
        PackageInfo pInfo = null;
        try {
            // Flags 0 are enough here because only versionCode and versionName are read; a
            // NameNotFoundException is printed and written to the app log.
            pInfo = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            CommonClass.writelog(tag,"PackageInfo 203: PackageManager.NameNotFoundException Error: "+e.getMessage(),this);
        }
        // The version code is kept as an int for comparisons and as text in ConstValue for request
        // parameters; VersionCheckTask later re-reads the text form.
        currentVersion = pInfo.versionCode;
        ConstValue.COMMON_AppVERSIONCODE = String.valueOf(pInfo.versionCode);
        ConstValue.COMMON_AppVERSIONNAME = pInfo.versionName;
        //set device details
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the default display's size in pixels; both values are stored as strings
        // for the request parameters.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthphone = String.valueOf(dm.widthPixels);
        heightphone = String.valueOf(dm.heightPixels);
        // isanyDeny becomes true only when the prompt branch below finds a storage permission
        // missing, and then process is deferred until onRequestPermissionsResult. Every other
        // case, including API levels below 23 or a flag other than false, calls process right
        // away.
        Boolean isanyDeny = false;
        Boolean showmessage = false;
        // The prompt is considered only when isShowingPermissionAlert returns the text false in
        // any case; an empty string or any other value skips it.
        if(!isShowingPermissionAlert().isEmpty() && isShowingPermissionAlert().equalsIgnoreCase("false")) {
            // Runtime permission checks exist from API 23; below that no explanation dialog is
            // built.
            if (Build.VERSION.SDK_INT >= 23) {
                // permissions collects the missing names joined by commas: both missing gives the
                // WRITE name, a comma and the READ name, only READ missing gives the READ name
                // alone, and an empty string means nothing is missing.
                String permissions = "";
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showmessage = true;
                    isanyDeny = true;
                    permissions = permissions + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    isanyDeny = true;
                    // showmessage records that the WRITE name is already in the string, so a comma
                    // is inserted only between two names and never leads the text.
                    if (showmessage) {
                        permissions = permissions + "," + Manifest.permission.READ_EXTERNAL_STORAGE;
                    } else {
                        permissions = permissions + Manifest.permission.READ_EXTERNAL_STORAGE;
                    }
                }
                // The list built here only decides whether the explanation dialog is shown; the
                // click handler checks the grants again at click time and builds the request from
                // that state.
                if (!permissions.equals("")) {
                    viewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View promptView = viewInflater.inflate(R.layout.row_apppermission, null);
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    // The dialog can be closed neither by Back nor by touching outside, so the
                    // continue text is the way out.
                    alertDialog.setCancelable(false);
                    alertDialog.setView(promptView);
                    TextView mTxtOk = (TextView) promptView.findViewById(R.id.Txtconti);
                    mTxtOk.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onClick(View view) {
                            try {
                                // Stores true under permissionkey before the request, whatever the
                                // user then grants.
                                common.setSession("permissionkey", "true");
                                if (Build.VERSION.SDK_INT >= 23) {
                                    //check permissions first
                                    String permissions = "";
                                    Boolean showmessage = false, isanyDeny = false;
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        showmessage = true;
                                        isanyDeny = true;
                                        permissions = permissions + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                                    }
                                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        isanyDeny = true;
                                        if (showmessage) {
                                            permissions = permissions + "," + Manifest.permission.READ_EXTERNAL_STORAGE;
                                        } else {
                                            permissions = permissions + Manifest.permission.READ_EXTERNAL_STORAGE;
                                        }
                                    }
                                    // split turns the comma-joined text back into the array that
                                    // requestPermissions takes; request code 1 is not checked by
                                    // onRequestPermissionsResult.
                                    String[] perm = permissions.split(",");
                                    ActivityCompat.requestPermissions(LoginActivity.this, perm, 1);

                                }
                                // Dismissed on both the normal path and the error path.
                                alert.dismiss();
                            } catch (Exception ex) {
                                alert.dismiss();
                                Log.e(tag, "alertDialog onClick():YES: Error:172:" + ex.getMessage());
                                CommonClass.writelog(tag, "alertDialog onClick():YES: Error:172:" + ex.getMessage(), LoginActivity.this);

                            }
                        }
                    });
                    alertDialog.setCancelable(false);
                    alert = alertDialog.create();
                    alert.setCanceledOnTouchOutside(false);
                    // A transparent window background lets the inflated row_apppermission layout
                    // supply its own background instead of the default dialog frame.
                    alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alert.show();
                }
            }
        }
        if(!isanyDeny){
            process();
        }
        //click button
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed number is saved before attemptLogin validates it, so even an invalid
                // entry overwrites the stored mobile key.
                CommonClass.googleAnalyticEvent(getApplicationContext(), "LoginContinue");
                common.setSession(ConstValue.COMMON_MOBILEKEY, editMobilenumber.getText().toString());
                attemptLogin();
            }
        });
    }
    /**
     * Both branches call process, so routing continues whether or not the first requested
     * permission was granted; requestCode is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          process();
        }
        else {
            process();
        }

    }
    /**
     * Routes a returning user. It acts only when online and the session holds mobile_verified plus
     * non-empty mobile and customer keys; otherwise the login form stays for manual entry. With
     * cached loading data it parses and routes on the main thread, without it VersionCheckTask
     * fetches the data first.
     */
    public void process(){
        if (common.is_internet_connected()) {
            if(common.getSessionBool("mobile_verified") && !common.getSession(ConstValue.COMMON_MOBILEKEY).equalsIgnoreCase("") && !common.getSession(ConstValue.COMMON_KEY).equalsIgnoreCase("")){
                try{
                    // Hides the login form so a returning user sees no input fields while routing
                    // happens.
                    editMobilenumber.setVisibility(View.GONE);
                    btnContinue.setVisibility(View.GONE);
                    loginmsg.setVisibility(View.GONE);
                    // COMMON_LOADDATA holds the raw loading-data text saved by VersionCheckTask or
                    // DirectLoginTask; a non-empty value means no request is needed here.
                    if(!common.getSession(ConstValue.COMMON_LOADDATA).equalsIgnoreCase("")) {
                        try {
                            mobilenumber = common.getSession(ConstValue.COMMON_MOBILEKEY);
                            String json_responce = common.getSession(ConstValue.COMMON_LOADDATA);
                            Log.e(tag, "LocalData Process() Get:" + json_responce);
                            // Line breaks are removed before parsing, as in the task paths that
                            // parse the same text.
                            json_responce = json_responce.replace("\n", "");
                            JSONObject jObj = new JSONObject(json_responce);

                            // Each Show flag becomes true only for the text true in any case; a
                            // missing key, false or any other text sets the static flag to false,
                            // so a value from an earlier run does not linger.
                            if (jObj.has("ShowCategory") && jObj.getString("ShowCategory").equalsIgnoreCase("true")) {
                                ConstValue.COMMON_CATEGORYBOX =  true;
                            }
                            else {
                                ConstValue.COMMON_CATEGORYBOX = false;
                            }
                            if (jObj.has("ShowLaunchImage") && jObj.getString("ShowLaunchImage").equalsIgnoreCase("true")) {
                                ConstValue.COMMON_LAUNCHIMAGE =  true;
                            }
                            else {
                                ConstValue.COMMON_LAUNCHIMAGE = false;
                            }
                            if (jObj.has("ShowTopBanner") && jObj.getString("ShowTopBanner").equalsIgnoreCase("true")) {
                                ConstValue.COMMON_TOPBANNER =  true;
                            }
                            else {
                                ConstValue.COMMON_TOPBANNER = false;
                            }
                            // getString renders a JSON null as the text null, so null and empty
                            // keep the previous caching time. Other text goes to Integer.valueOf,
                            // and a non-numeric value throws NumberFormatException, which the
                            // JSONException catch below does not handle; it reaches the outer
                            // catch and no screen is opened.
                            if (jObj.has("CacheTiming") && !jObj.getString("CacheTiming").equalsIgnoreCase("null") && !jObj.getString("CacheTiming").equalsIgnoreCase("")) {
                                ConstValue.COMMON_CACHINGTIME =  Integer.valueOf(jObj.getString("CacheTiming"));
                            }

                            // ProductTicks is stored only when it has content: null, empty and
                            // false in any case keep the earlier session value.
                            if (jObj.has("ProductTicks") && !jObj.getString("ProductTicks").equalsIgnoreCase("null") && !jObj.getString("ProductTicks").equalsIgnoreCase("") && !jObj.getString("ProductTicks").equalsIgnoreCase("false")) {
                                common.setSession(ConstValue.COMMON_ALLPRODUCTTICKS, jObj.getString("ProductTicks"));
                            }
                            // Name carries the required version code. Example: Name 42 with
                            // installed code 40 shows the blocking update dialog and returns
                            // before any navigation, while 40 or lower continues. A non-numeric
                            // Name is logged and serverVersion keeps its earlier value.
                            if (jObj.has("Name")) {
                                try {
                                    serverVersion = Integer.parseInt(jObj.getString("Name"));
                                } catch (Exception ex) {
                                    CommonClass.writelog(tag, "process() 231: MobileNo:" + mobilenumber + ": Current VersionCode:" + currentVersion + ": Error: " + ex.getMessage(), LoginActivity.this);
                                }
                                if (serverVersion > currentVersion) {
                                    showversionalert();
                                    CommonClass.writelog(tag, "process() 235: MobileNo:" + mobilenumber + ": Current VersionCode:" + currentVersion + ": Json Response:" + jObj.toString(), LoginActivity.this);
                                    return;
                                } else {
                                    userfound = false;
                                }
                            } else {
                                userfound = false;
                            }
                            if (currentserverversion > currentVersion) {
                                version = true;
                            } else {
                                version = true;
                            }
                            // Catg and ticks are saved as a pair; if ticks is absent, getString
                            // throws after Catg is already stored, and the catch only logs it.
                            if (jObj.has("Catg")) {
                                try {
                                    common.setSession(ConstValue.COMMON_CATGJSON, jObj.getString("Catg"));
                                    common.setSession(ConstValue.COMMON_CATGTICKS, jObj.getString("ticks"));
                                } catch (Exception ex) {
                                    CommonClass.writelog(tag, "process() 251: MobileNo:" + mobilenumber + ": Current VersionCode:" + currentVersion + ": Json Response:" + jObj.toString() + " Error:" + ex.getMessage(), LoginActivity.this);
                                }
                            }
                        } catch (org.json.JSONException e) {
                            CommonClass.writelog(tag, "process() 257: MobileNo:" + mobilenumber + ": JSONException Error: " + e.getMessage(), LoginActivity.this);
                        }
                        // Reached even after a JSONException above, so routing then uses whatever
                        // COMMON_LAUNCHIMAGE held before. finish removes this screen so Back from
                        // the next one does not return here.
                        if(ConstValue.COMMON_LAUNCHIMAGE){
                            Intent intent = new Intent(LoginActivity.this, LaunchImageActivity.class);
                            startActivity(intent);
                            common.onClickAnimation(LoginActivity.this);
                            finish();
                        }
                        else {
                            Intent intent = new Intent(LoginActivity.this, home_activity_new.class);
                            startActivity(intent);
                            common.onClickAnimation(LoginActivity.this);
                            finish();
                        }
                    }
                    else{
                        // No cached data: the task fetches it, stores it in COMMON_LOADDATA and
                        // routes from its onPostExecute.
                        VersionCheckTask mytest = new VersionCheckTask();
                        mytest.execute();
                    }

                }catch (Exception ex){
                    CommonClass.writelog(tag,"process() 267: Redirect : LoginActivity : Error: "+ex.getMessage(),this);

                }

            }
        }
        else {
            // Offline: no routing is attempted and AppCrashScreen receives flag 1 with the
            // internet message, as on the other offline paths in this class.
            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
    }
    /**
     * Validates the typed number, then refreshes the registration token and starts LoginTask.
     * Validation stops at the first failure with a toast and focus on the field. Example: empty
     * text gives mobReq, 98765 43210 or 12345 gives entervalidnum, and 9876543210 passes.
     */
    private void attemptLogin() {
        try {
            String mobile = editMobilenumber.getText().toString();
            // matches requires the whole string to fit, so exactly ten digits 0 to 9 with no
            // spaces, plus sign or country code.
            String MobilePattern = "[0-9]{10}";
            View focusView = null;
            boolean cancel = false;
            if (TextUtils.isEmpty(mobile)) {
                common.setToastMessage(getResources().getString(R.string.mobReq));
                focusView = editMobilenumber;
                cancel = true;
            } else if (!editMobilenumber.getText().toString().matches(MobilePattern)) {
                common.setToastMessage(getResources().getString(R.string.entervalidnum));
                focusView = editMobilenumber;
                cancel = true;
            }
            if (cancel) {
                if (focusView != null) {
                    focusView.requestFocus();
                }
            } else {
                // Offline input is not sent: a toast and AppCrashScreen with flag 1 are shown and
                // no task starts.
                if (common.is_internet_connected()) {
                    try {
                        //set Firebase id  here
                        String regId = FirebaseInstanceId.getInstance().getToken();
                        common.setSession(ConstValue.COMMON_FCM_ID, regId);
                        CommonClass.sendRegistrationToServer(getApplicationContext(), regId, true);
                        CommonClass.writelog(tag, "RegId 256 : token updated", this);
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "btnContinue.onClick() 258: Error: " + ex.getMessage(), this);
                        CommonClass.AppCrashScreen(getApplicationContext(),0,tag,ex.getMessage());
                    }

                    // The request runs in the background; LoginTask.onPostExecute decides between
                    // the OTP screen and an error.
                    mAuthTask = new LoginTask();
                    mAuthTask.execute(mobile);
                } else {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
                }
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "attemptLogin() 143: Error: "+ex.getMessage(),this);
        }
    }
    /**
     * Blocking update dialog, shown when the server requires a newer version code: it cannot be
     * cancelled, Yes opens the store listing and No sends the user to the home screen, and both
     * finish this activity. It dismisses ringProgressDialog only when one exists, since process
     * can reach it before any task has created one.
     */
    public void showversionalert()
    {
        try {

            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this,R.style.AlertDialogCustom);
            alertDialog.setTitle(getResources().getString(R.string.updateinfo));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.playstoretxt));
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    // ACTION_MAIN with CATEGORY_HOME opens the device launcher; NEW_TASK starts it
                    // outside this task, and finish then closes this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    common.onClickAnimation(LoginActivity.this);
                    finish();
                }
            });
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        try {
                            // The market scheme targets an installed store app; when no activity
                            // handles it, the ActivityNotFoundException falls back to the https
                            // listing, which a browser can open.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsarel")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalsarel")));
                        }
                        finish();
                    }
                    catch (Exception ex) {
                        Log.e("DeliveredOrderActivity", "alertDialog onClick():YES: Error:96:" + ex.getMessage());
                        CommonClass.writelog("LoginActivity", "alertDialog.setPositiveButton():YES: 97 : Error: " + ex.getMessage(), LoginActivity.this);
                    }
                }
            });
            if (ringProgressDialog != null) {
                ringProgressDialog.dismiss();
            }
            alertDialog.show();
        } catch (Exception err) {
            CommonClass.writelog(tag,"Exception:370 Show app update dialog "+err.getMessage() + "::::" + err.getStackTrace(),this);

        }
    }
    /**
     * Optional update dialog for a newer CurrAppVersion: Yes opens the store listing, No continues
     * to the launch image or home screen just as normal routing would. It dismisses
     * ringProgressDialog without a null check, relying on VersionCheckTask, which calls it, having
     * created one in onPreExecute.
     */
    public void showupdatealert()
    {
        try {

            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this,R.style.AlertDialogCustom);
            alertDialog.setTitle(getResources().getString(R.string.updateinfo));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.newversiontxt));
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same choice as normal routing: LaunchImageActivity when the flag from the
                    // loading data is set, otherwise home_activity_new.
                    if(ConstValue.COMMON_LAUNCHIMAGE){
                        Intent intent = new Intent(LoginActivity.this, LaunchImageActivity.class);
                        startActivity(intent);
                        common.onClickAnimation(LoginActivity.this);
                        finish();
                    }
                    else {
                        Intent intent = new Intent(LoginActivity.this, home_activity_new.class);
                        startActivity(intent);
                        common.onClickAnimation(LoginActivity.this);
                        finish();
                    }
                }
            });
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsarel")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalsarel")));
                        }
                        finish();
                    }
                    catch (Exception ex) {
                        Log.e("DeliveredOrderActivity", "alertDialog onClick():YES: Error:96:" + ex.getMessage());
                        CommonClass.writelog("LoginActivity", "alertDialog.setPositiveButton():YES: 97 : Error: " + ex.getMessage(), LoginActivity.this);
                    }
                }
            });

            ringProgressDialog.dismiss();
            alertDialog.show();
        } catch (Exception err) {
            CommonClass.writelog(tag,"Exception:370 Show app update dialog "+err.getMessage() + "::::" + err.getStackTrace(),this);

        }
    }

    /**
     * Closes a progress dialog that may still be showing, since a dialog left attached to a
     * destroyed activity leaks its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringProgressDialog != null)
        {
            ringProgressDialog.dismiss();
        }
    }

    /**
     * Shows a quick-login dialog that takes a mobile number and starts DirectLoginTask, which
     * marks the session verified without the OTP screen used by the Continue path. The number is
     * trimmed but not checked against the ten-digit pattern that attemptLogin applies.
     */
    public void logInDialog() {

        try {
            final Dialog dialogBuilder = new Dialog(this);
            // requestWindowFeature must come before setContentView; requesting a feature after
            // content is set throws.
            dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogBuilder.setContentView(R.layout.login_dialog);
            dialogBuilder.setCancelable(false);
            dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final EditText mEdtPhone = (EditText) dialogBuilder.findViewById(R.id.edtMobileNumber);

            TextView mBtnAdd = (TextView) dialogBuilder.findViewById(R.id.btnAdd);
            ImageView mImgCancel = (ImageView) dialogBuilder.findViewById(R.id.btnCancel);


            mImgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(LoginActivity.this);
                    // Resets the click counter along with closing the dialog.
                    mOnClickCount = 0;
                    dialogBuilder.dismiss();
                }
            });

            mBtnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        hideKeyboard(LoginActivity.this);
                        String mMobile = mEdtPhone.getText().toString().trim();

                        // Empty input shows a toast and keeps the dialog; when online the task
                        // starts and the dialog closes, and offline keeps the dialog open with the
                        // chckconn message.
                        if (mMobile.isEmpty()) {
                            common.setToastMessage("Enter MobileNumber");
                        } else if (common.is_internet_connected()){
                            new LoginActivity.DirectLoginTask().execute(mMobile);
                            dialogBuilder.dismiss();
                        }
                        else {
                            common.setToastMessage(getString(R.string.chckconn));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Signs in by mobile number without OTP: a GET to GET_DIRECT_LOGIN identifies the customer,
     * and on success the session is marked verified and the loading data fetched and cached in the
     * same background run. doInBackground returns null when a reply was handled, including an
     * unknown number, or a message to show; its own userfound and mobile fields carry the rest to
     * onPostExecute.
     */
    private class DirectLoginTask extends AsyncTask<String, Void, String> {
        boolean userfound;
        String mobile;
        @Override
        protected void onPreExecute() {
            // Indeterminate dialog with an empty title, stored in the shared field so
            // onPostExecute and onCancelled can dismiss it.
            ringProgressDialog = ProgressDialog.show(LoginActivity.this, "", getResources()
                    .getString(R.string.loading), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            if (common.is_internet_connected()) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("MobileNumber", params[0]));
                nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                mobile = params[0];
                JSONParser jsonParser = new JSONParser();
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_DIRECT_LOGIN, "GET", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_responce);

                    // Example replies: Name true with Id 517 stores the session and loads data;
                    // Name true with Id 0 leaves userfound false, which sends the number to
                    // RegisterActivity; Name Blocked returns Blocked as the toast text; an empty
                    // or missing Name returns the otpIsNotValid string.
                    if (jObj.has("Name") && jObj.getString("Name").equalsIgnoreCase("true")) {
                        if(jObj.has("Id") && jObj.getString("Id").equalsIgnoreCase("0")){
                            userfound = false;
                        }
                        else {
                            CommonClass.writelog(tag, "DirectLoginTask.doInBackground 165: GetDataFromService:" + jObj.toString(), LoginActivity.this);
                            common.setSession(ConstValue.COMMON_MOBILEKEY, mobile);
                            common.setSessionBool("mobile_verified", true);
                            common.setSession(ConstValue.COMMON_KEY, jObj.getString("Id"));
                            // Isother counts as true only for the text true; it is saved both as
                            // text under COMMON_OTHER and as the boolean Other that onPostExecute
                            // reads.
                            boolean isOther = jObj.has("Isother") && jObj.getString("Isother").equalsIgnoreCase("true");
                            common.setSession(ConstValue.COMMON_OTHER, String.valueOf(isOther));
                            common.setSessionBool("Other", isOther);
                            userfound = true;
                            //call service for app loading data
                            List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
                            nameValuePairs2.add(new BasicNameValuePair("MobileNumber", common.getSession(ConstValue.COMMON_MOBILEKEY)));
                            nameValuePairs2.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                            nameValuePairs2.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                            nameValuePairs2.add(new BasicNameValuePair("Model", Build.MODEL));
                            nameValuePairs2.add(new BasicNameValuePair("Manufact", Build.MANUFACTURER));
                            nameValuePairs2.add(new BasicNameValuePair("OsVersion", Build.VERSION.RELEASE));
                            nameValuePairs2.add(new BasicNameValuePair("Width", widthphone));
                            nameValuePairs2.add(new BasicNameValuePair("Height", heightphone));
                            nameValuePairs2.add(new BasicNameValuePair("AppVersion", ConstValue.COMMON_AppVERSIONNAME));

                            JSONParser jsonParser2 = new JSONParser();
                            try {
                                String json_responce2 = jsonParser2.makeHttpRequest(ConstValue.GETAPPLODINGDATA, "POST", nameValuePairs2);
                                // The raw text is cached before any parsing, so even if parsing
                                // fails the cache is non-empty and a later process call takes its
                                // cached branch.
                                common.setSession(ConstValue.COMMON_LOADDATA, json_responce2);
                                json_responce2 = json_responce2.replace("\n", "");
                                JSONObject jObj2 = new JSONObject(json_responce2);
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
                                // OrderFeedback is passed on unless it is empty or false in any
                                // case; unlike ProductTicks, the text null is not excluded.
                                if (jObj2.has("OrderFeedback") && !jObj2.getString("OrderFeedback").equalsIgnoreCase("false") && !jObj2.getString("OrderFeedback").equalsIgnoreCase("")) {
                                    common.OrderFeedbackStore(jObj2.getString("OrderFeedback"));
                                }
                                if (jObj2.has("ProductTicks") && !jObj2.getString("ProductTicks").equalsIgnoreCase("null") && !jObj2.getString("ProductTicks").equalsIgnoreCase("") && !jObj2.getString("ProductTicks").equalsIgnoreCase("false")) {
                                    common.setSession(ConstValue.COMMON_ALLPRODUCTTICKS, jObj2.getString("ProductTicks"));
                                }
                                if (jObj2.has("CacheTiming") && !jObj2.getString("CacheTiming").equalsIgnoreCase("null") && !jObj2.getString("CacheTiming").equalsIgnoreCase("")) {
                                    ConstValue.COMMON_CACHINGTIME = Integer.valueOf(jObj2.getString("CacheTiming"));
                                }
                                if (jObj2.has("Catg")) {
                                    try {
                                        common.setSession(ConstValue.COMMON_CATGJSON, jObj2.getString("Catg"));
                                        common.setSession(ConstValue.COMMON_CATGTICKS, jObj2.getString("ticks"));
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "doInBackground() 430: MobileNo:" + common.getSession(ConstValue.COMMON_MOBILEKEY) + ": Current VersionCode:" + ConstValue.COMMON_AppVERSIONCODE + ": Json Response:" + jObj.toString() + " Error:" + ex.getMessage(), LoginActivity.this);
                                    }
                                }

                            } catch (org.json.JSONException e) {
                                // A JSON error here becomes the returned message; an IOException
                                // in the catch below is only logged and leaves the result null, so
                                // onPostExecute then treats the login as successful.
                                responseString = e.getMessage();
                                CommonClass.writelog(tag, "doInBackground() 429: MobileNo:" + common.getSession(ConstValue.COMMON_MOBILEKEY) + ": JSONException Error: " + e.getMessage(), LoginActivity.this);
                            } catch (IOException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "doInBackground() 434:  MobileNo:" + common.getSession(ConstValue.COMMON_MOBILEKEY) + ": IOException Error: " + e.getMessage(), LoginActivity.this);
                            }
                        }
                    } else {
                        if (jObj.has("Name") && !jObj.getString("Name").isEmpty()) {
                            responseString = jObj.getString("Name");
                        } else {
                            responseString = getResources().getString(R.string.otpIsNotValid);
                        }
                    }
                } catch (org.json.JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "DirectLoginTask: doInBackground() 179 : MobileNo:" + params[0] + ": OTP : " + (params.length > 1 ? params[1] : "") + " :JSONException Error: " + e.getMessage(), LoginActivity.this);

                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "DirectLoginTask: doInBackground() 179 : MobileNo:" + params[0] + ": OTP : " + (params.length > 1 ? params[1] : "") + " :IOException Error: " + e.getMessage(), LoginActivity.this);
                }
            } else {
                // Offline returns this fixed text instead of calling the server; onPostExecute
                // shows it as a toast unless it equals COMMON_INTERNETMSG.
                responseString = "Please connect mobile with working Internet";
            }
            return responseString;
        }

        /**
         * A null result means a reply was handled: a found user is routed with flags that clear
         * the back stack, an unknown one goes to RegisterActivity. A non-null result goes to
         * AppCrashScreen when it is the internet message and to a toast otherwise.
         */
        @Override
        protected void onPostExecute(String success) {
            mAuthTask = null;
            try {
                // The progress dialog from onPreExecute is closed before any dialog or screen
                // change.
                ringProgressDialog.dismiss();
                if (success == null) {

                    if (userfound) {
                        Boolean isprocess = false;
                        // When the customer is flagged Other, an information dialog is shown first
                        // and isprocess stops the direct routing below; navigation then waits for
                        // its OK button, which checks the session again before leaving.
                        if (common.getSessionBool("Other")) {
                            isprocess = true;
                            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this, R.style.AlertDialogCustom);
                            alertDialog.setTitle(getResources().getString(R.string.Imp));
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(Html.fromHtml(getResources()
                                    .getString(R.string.Imptxt)));
                            alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (common.getSessionBool("mobile_verified") && !common.getSession(ConstValue.COMMON_KEY).equalsIgnoreCase("")) {
                                            if(ConstValue.COMMON_LAUNCHIMAGE){
                                                Intent intent = new Intent(LoginActivity.this, LaunchImageActivity.class);
                                                // NEW_TASK with CLEAR_TASK makes the destination the
                                                // root of a fresh task, so Back from it does not
                                                // return to login.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                common.onClickAnimation(LoginActivity.this);
                                                finish();
                                            }
                                            else {
                                                hideKeyboard(LoginActivity.this);
                                                Intent intent = new Intent(LoginActivity.this, home_activity_new.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                common.onClickAnimation(LoginActivity.this);
                                                finish();
                                            }

                                        }
                                    }
                                    catch (Exception ex) {
                                        Log.e(tag, "alertDialog onClick():YES: Error:218:" + ex.getMessage());
                                        CommonClass.writelog(tag, "alertDialog onClick():YES: Error:218:" + ex.getMessage(), LoginActivity.this);

                                    }
                                }
                            });
                            alertDialog.show();
                        }
                        if (!isprocess && common.getSessionBool("mobile_verified") && !common.getSession(ConstValue.COMMON_KEY).equalsIgnoreCase("")) {
                            if(ConstValue.COMMON_LAUNCHIMAGE){
                                Intent intent = new Intent(LoginActivity.this, LaunchImageActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                common.onClickAnimation(LoginActivity.this);
                                finish();
                            }
                            else {
                                hideKeyboard(LoginActivity.this);
                                Intent intent = new Intent(LoginActivity.this, home_activity_new.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                common.onClickAnimation(LoginActivity.this);
                                finish();
                            }
                        }

                    } else {
                        // Id 0 case: RegisterActivity receives the number as the mobilenumber
                        // extra and this screen is finished.
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra("mobilenumber", mobile);
                        startActivity(intent);
                        common.onClickAnimation(LoginActivity.this);
                        finish();

                    }
                } else {
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(LoginActivity.this, 1, tag, success);
                    } else {
                        common.setToastMessage(success);
                    }
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "DirectLoginTask: onPostExecute() 207 : Error: " + ex.getMessage(), LoginActivity.this);

            }

        }

        /**
         * Runs instead of onPostExecute when the task is cancelled; it clears mAuthTask and
         * dismisses the progress dialog.
         */
        @Override
        protected void onCancelled() {
            mAuthTask = null;
            ringProgressDialog.dismiss();
        }
    }
    /**
     * Obtains the loading data for a verified user, from COMMON_LOADDATA when present or from
     * GETAPPLODINGDATA otherwise, applies its values to ConstValue and the session, and sets the
     * outer userfound and version flags. onPostExecute then picks, in order, the blocking update
     * dialog, the optional update dialog, or direct routing.
     */
    public class VersionCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Non-cancelable spinner, so the user cannot interact until onPostExecute or an update
            // dialog dismisses it.
            ringProgressDialog = new ProgressDialog(LoginActivity.this,R.style.MyTheme);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ringProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            if (common.is_internet_connected()) {
                // Writes the outer mobilenumber field from the background thread; here it is used
                // for the request and for log messages.
                mobilenumber = common.getSession(ConstValue.COMMON_MOBILEKEY);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("MobileNumber", mobilenumber));
                nameValuePairs.add(new BasicNameValuePair("VersionCode", String.valueOf(currentVersion)));
                nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Model", Build.MODEL));
                nameValuePairs.add(new BasicNameValuePair("Manufact", Build.MANUFACTURER));
                nameValuePairs.add(new BasicNameValuePair("OsVersion", Build.VERSION.RELEASE));
                nameValuePairs.add(new BasicNameValuePair("Width", widthphone));
                nameValuePairs.add(new BasicNameValuePair("Height", heightphone));
                nameValuePairs.add(new BasicNameValuePair("AppVersion", ConstValue.COMMON_AppVERSIONNAME));

                JSONParser jsonParser = new JSONParser();
                try {

                    String json_responce = "";
                    // Cached text wins; a freshly fetched reply is stored right away so later
                    // launches take the cached branch of process.
                    if(!common.getSession(ConstValue.COMMON_LOADDATA).equalsIgnoreCase("")) {
                        json_responce = common.getSession(ConstValue.COMMON_LOADDATA);
                        Log.e(tag, "LocalData Get:" + json_responce);
                    }
                    else {
                        json_responce = jsonParser.makeHttpRequest(ConstValue.GETAPPLODINGDATA, "POST", nameValuePairs);
                        Log.e(tag, "ServerData Get:" + json_responce);

                        common.setSession(ConstValue.COMMON_LOADDATA, json_responce);
                    }
                    json_responce = json_responce.replace("\n","");
                    JSONObject jObj = new JSONObject(json_responce);

                    if (jObj.has("ShowCategory") && jObj.getString("ShowCategory").equalsIgnoreCase("true")) {
                        ConstValue.COMMON_CATEGORYBOX =  true;
                    }
                    else {
                        ConstValue.COMMON_CATEGORYBOX = false;
                    }
                    if (jObj.has("ShowLaunchImage") && jObj.getString("ShowLaunchImage").equalsIgnoreCase("true")) {
                        ConstValue.COMMON_LAUNCHIMAGE =  true;
                    }
                    else {
                        ConstValue.COMMON_LAUNCHIMAGE = false;
                    }
                    if (jObj.has("ShowTopBanner") && jObj.getString("ShowTopBanner").equalsIgnoreCase("true")) {
                        ConstValue.COMMON_TOPBANNER =  true;
                    }
                    else {
                        ConstValue.COMMON_TOPBANNER = false;
                    }
                    if (jObj.has("OrderFeedback") && !jObj.getString("OrderFeedback").equalsIgnoreCase("false") && !jObj.getString("OrderFeedback").equalsIgnoreCase("")) {
                        common.OrderFeedbackStore(jObj.getString("OrderFeedback"));
                    }
                    if (jObj.has("ProductTicks") && !jObj.getString("ProductTicks").equalsIgnoreCase("null") && !jObj.getString("ProductTicks").equalsIgnoreCase("") && !jObj.getString("ProductTicks").equalsIgnoreCase("false")) {
                        common.setSession(ConstValue.COMMON_ALLPRODUCTTICKS, jObj.getString("ProductTicks"));
                    }
                    if (jObj.has("CacheTiming") && !jObj.getString("CacheTiming").equalsIgnoreCase("null") && !jObj.getString("CacheTiming").equalsIgnoreCase("")) {
                        ConstValue.COMMON_CACHINGTIME =  Integer.valueOf(jObj.getString("CacheTiming"));
                    }
                    // Example: Name 42 with installed version 40 sets userfound, giving the
                    // blocking dialog; Name 40 or a missing Name clears it. A non-numeric Name is
                    // logged and compared using the previous serverVersion.
                    if (jObj.has("Name")) {
                        try {
                            serverVersion = Integer.parseInt(jObj.getString("Name"));
                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "doInBackground() 415: MobileNo:" + mobilenumber + ": Current VersionCode:" + currentVersion + ": Error: " + ex.getMessage(), LoginActivity.this);
                        }
                        if (serverVersion > currentVersion) {
                            userfound = true;
                            CommonClass.writelog(tag, "doInBackground() 419: MobileNo:" + mobilenumber + ": Current VersionCode:" + currentVersion + ": Json Response:" + jObj.toString(), LoginActivity.this);
                        } else {
                            userfound = false;
                        }
                    }
                    else {
                        userfound = false;
                    }
                    // CurrAppVersion drives the optional update: 41 against installed 40 sets
                    // version. A non-numeric value throws NumberFormatException, caught below,
                    // which turns the run into an error result.
                    if (jObj.has("CurrAppVersion")) {
                            currentserverversion = Integer.parseInt(jObj.getString("CurrAppVersion"));
                            // currentVersion is re-read from the text stored in init, so it holds
                            // the same installed code.
                            currentVersion = Integer.parseInt(ConstValue.COMMON_AppVERSIONCODE);
                            if (currentserverversion > currentVersion) {
                                version = true;
                            } else {
                                version = false;
                            }
                    } else {
                        version = false;
                    }
                    if (jObj.has("Catg")) {
                        try {
                            common.setSession(ConstValue.COMMON_CATGJSON, jObj.getString("Catg"));
                            common.setSession(ConstValue.COMMON_CATGTICKS, jObj.getString("ticks"));
                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "doInBackground() 430: MobileNo:" + mobilenumber + ": Current VersionCode:" + currentVersion + ": Json Response:" + jObj.toString() + " Error:" + ex.getMessage(), LoginActivity.this);
                        }
                    }

                } catch (org.json.JSONException e) {
                    // Every caught failure returns its message, which onPostExecute reports
                    // through AppCrashScreen with flag 0 instead of routing.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "doInBackground() 429: MobileNo:" + mobilenumber + ": JSONException Error: " + e.getMessage(), LoginActivity.this);
                } catch (NumberFormatException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "doInBackground() 429: MobileNo:" + mobilenumber + ": NumberFormatException Error: " + e.getMessage(), LoginActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "doInBackground() 434:  MobileNo:" + mobilenumber + ": IOException Error: " + e.getMessage(), LoginActivity.this);
                }
            } else {
                // Offline returns COMMON_INTERNETMSG itself, which onPostExecute matches to choose
                // flag 1.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            mAuthTask = null;
            try {
                // A non-null result is an error: the spinner is closed only if still showing, then
                // AppCrashScreen gets flag 1 for the internet message and 0 for any other.
                if (success != null) {
                    if (ringProgressDialog.isShowing()) {
                        ringProgressDialog.dismiss();
                    }
                    if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    }
                    else{
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                    }

                } else {
                    // The blocking update is checked before the optional one, so when both
                    // versions are newer only the blocking dialog appears; each dialog method
                    // dismisses the spinner itself.
                    if(userfound) {
                        showversionalert();
                    }
                    else if(version){
                        showupdatealert();
                    }
                    else {
                        // Neither update applies: the spinner is closed and the user routed as in
                        // the cached branch of process.
                        ringProgressDialog.dismiss();
                        if(ConstValue.COMMON_LAUNCHIMAGE){
                            Intent intent = new Intent(LoginActivity.this, LaunchImageActivity.class);
                            startActivity(intent);
                            common.onClickAnimation(LoginActivity.this);
                            finish();
                        }
                        else {

                                Intent intent = new Intent(LoginActivity.this, home_activity_new.class);
                                startActivity(intent);
                                common.onClickAnimation(LoginActivity.this);
                                finish();

                        }
                    }
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onPostExecute() 180: Error: " + ex.getMessage(), LoginActivity.this);

            }
        }
    }
    /**
     * Asks the server to send a one-time code: a POST of MobileNumber to GETRESENDOTP, where Name
     * true means the number is known. Its own userfound and mobilenumber fields hide the outer
     * ones. Continue is made unclickable in onPreExecute to block repeated taps, and each
     * onPostExecute path makes it clickable again.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {
        String mobilenumber;
        boolean userfound;

        @Override
        protected void onPreExecute() {
            btnContinue.setClickable(false);
            ringProgressDialog = new ProgressDialog(LoginActivity.this,R.style.MyTheme);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ringProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("MobileNumber", params[0]));
                mobilenumber = params[0];
                JSONParser jsonParser = new JSONParser();
                // Any exception, from the request or from JSON parsing, becomes the returned
                // message; null means a reply was parsed.
                String json_responce = jsonParser.makeHttpRequest(ConstValue.GETRESENDOTP, "POST", nameValuePairs);
                JSONObject jObj = new JSONObject(json_responce);
                // Only Name equal to true in any case counts as found; any other reply, including
                // a missing key, leads to the try-again toast.
                if (jObj.has("Name") && jObj.getString("Name").equalsIgnoreCase("true")) {
                        userfound = true;
                }
                else {
                    userfound = false;
                }
            } catch (org.json.JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() 146: MobileNo:" + mobilenumber + ": JSONException Error: " + e.getMessage(), LoginActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() 151:  MobileNo:" + mobilenumber + ": IOException Error: " + e.getMessage(), LoginActivity.this);
            }
            catch (Exception e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() 468:  MobileNo:" + mobilenumber + ": IOException Error: " + e.getMessage(), LoginActivity.this);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            mAuthTask = null;
            try {
                    if (success == null) {
                        // Saves the number from the input field once a reply was parsed, whether
                        // or not the user was found.
                        common.setSession(ConstValue.COMMON_MOBILEKEY, editMobilenumber.getText().toString());
                        if (userfound) {
                            // is_opt_screen is set before opening OtpActivity; this activity is
                            // not finished, so Back from the OTP screen returns here.
                            common.setSessionBool("is_opt_screen", true);
                            btnContinue.setClickable(true);
                            Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
                            startActivity(intent);
                            common.onClickAnimation(LoginActivity.this);

                        } else {
                            btnContinue.setClickable(true);
                            CommonClass.AppCrashScreen(getApplicationContext(),0,tag,"userfound false_otp service_loginpage");
                            common.setToastMessage(getResources().getString(R.string.plztryagain));
                        }
                    } else {
                        btnContinue.setClickable(true);
                        // The internet message and other failures are told apart by flag 1 versus
                        // 0 passed to AppCrashScreen.
                        if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                        } else {
                            CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                        }
                    }
                    // Reached after both the found and the error branches, so the spinner closes
                    // once the reply has been handled.
                    ringProgressDialog.dismiss();
            } catch (Exception ex) {
                btnContinue.setClickable(true);
                CommonClass.writelog(tag, "onPostExecute() 180: Error: " + ex.getMessage(), LoginActivity.this);
                CommonClass.AppCrashScreen(getApplicationContext(),0,tag,ex.getMessage());
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            ringProgressDialog.dismiss();
        }
    }

}
