/*
 * Shared helper for screens and background work. It keeps string and boolean "session" values in a
 * private SharedPreferences file, refreshes cart summary views, and clears cached catalog, search,
 * order and payment keys. It also appends timestamped entries to logex.txt in the app's private
 * files folder and calls backend endpoints through JSONParser for device registration, log upload
 * and notification timestamps. A CommonClass must be constructed before any static method that
 * logs, because the constructor sets the static logContext that CreateLogFolder reads.
 * MyTaskSendLog reads back the file that writelog fills and uploads it in batches through
 * SendLogText.
 */
package com.dalsarel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.AppCrashScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods work on the context and preferences passed to the constructor. Static methods
 * take their own context argument, but their logging still needs logContext from an earlier
 * constructor call.
 */
public class CommonClass {
    /**
     * Any Context is accepted here. It is used for system services, the package manager, toasts
     * and starting activities.
     */
    Context activity;
    static final String tag = "CommonClass";
    ProgressDialog dialog;
    /**
     * Every session getter and setter reads or writes this one preferences file, named by
     * ConstValue.PREF_NAME. It is opened with mode 0, which is Context.MODE_PRIVATE.
     */
    public SharedPreferences settings;
    /** The application, whose private files folder holds the log (CreateLogFolder). */
    static Context logContext;

    public CommonClass(Context activity) {
        this.activity = activity;
        // The static field is overwritten on every construction, so the most recent instance
        // decides the log folder. Storing the application context keeps no individual activity
        // alive through the static.
        logContext = activity.getApplicationContext();
        settings = this.activity.getSharedPreferences(ConstValue.PREF_NAME, 0);
    }

    /**
     * Multiplies by screen density and adds 0.5 before the int cast, so the result rounds to the
     * nearest pixel instead of truncating. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0,
     * which is 5px; 10dp at density 2.625 gives 26.75, which is 26px.
     */
    public static int dp2px(Context context, float dipValue) {
        float m = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * m + 0.5f);
    }

    //region ShowLog
    public static void showLog(String str, String log) {
    }

    public static void printStackTrace(Exception ex) {
    }
    //endregion

    //region ShowToast
    public static void showToast(Context context, String msg) {
        // Any exception from building or showing the toast is handed to printStackTrace rather
        // than thrown, so callers need no try block.
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            printStackTrace(ex);
        }
    }
    //endregion

    //region UpdateCartValue
    public void UpdateCartValue(View v) {
        // A null view is ignored. Otherwise the cart built from the view's context supplies the
        // item count and order total for TextViews found under v. The count view may be absent,
        // but textviewTotal and textTotalQty are used without a null check, so v must contain
        // both.
        if (v != null) {
            MyCart myCart = new MyCart(v.getContext());
            TextView txtcardsummary = (TextView) v.findViewById(R.id.txtcardcount);
            TextView txtTotal = (TextView) v.findViewById(R.id.textviewTotal);
            TextView txtTotalQty = (TextView) v.findViewById(R.id.textTotalQty);

            if (myCart != null)
                if (txtcardsummary != null)
                    txtcardsummary.setText(String.valueOf(myCart.get_total_items()));

            // The order total is written as String.valueOf of whatever get_order_total returns,
            // with no formatting.
            txtTotal.setText(String.valueOf(myCart.get_order_total()));
            txtTotalQty.setText(String.valueOf(myCart.get_total_items()));
            txtTotalQty.setText(String.valueOf(myCart.get_total_items()));
        }
    }
    //endregion

    //region UpdateFarmCartValue
    public void UpdateFarmCartValue(View v) {
        // Same steps as UpdateCartValue, but the values come from the farm cart. They are written
        // into the same three view IDs, so a layout shows one cart or the other.
        if (v != null) {
            MyFarmCart myCart = new MyFarmCart(v.getContext());
            TextView txtcardsummary = (TextView) v.findViewById(R.id.txtcardcount);
            TextView txtTotal = (TextView) v.findViewById(R.id.textviewTotal);
            TextView txtTotalQty = (TextView) v.findViewById(R.id.textTotalQty);

            if (myCart != null)
                if (txtcardsummary != null)
                    txtcardsummary.setText(String.valueOf(myCart.get_total_items()));

            txtTotal.setText(String.valueOf(myCart.get_order_total()));
            txtTotalQty.setText(String.valueOf(myCart.get_total_items()));
            txtTotalQty.setText(String.valueOf(myCart.get_total_items()));
        }
    }
    //endregion

    //region Local Catlog JSon
    public boolean CleanLocalProductJson(int flgUpdate, Context cn) {
        // flgUpdate selects what to clear. 0 clears each category's ticks key, 1 clears its value
        // key, and 2 clears both. 3 clears all catalog, tab and search keys, 4 clears loaded data
        // and 6 clears orders. Any other value matches no case and returns false. Any exception,
        // such as malformed category JSON or a category without "Id", is logged through cn and
        // also returns false.
        try {
            boolean isDoit = false;
            String CatJson, ticksName, ProdName, catid;

            // Cases 0, 1 and 2 share one body by falling through. The flag is tested again inside
            // the loop to decide which per-category keys to blank.
            switch (flgUpdate) {
                case 0:  //Ticks
                case 1:  //Value
                case 2:  //Ticks & Value
                    CatJson = getSession(ConstValue.COMMON_CATGJSON);
                    // getSession returns "" for a missing key, so an empty string means no
                    // categories are cached. Both search caches are still cleared in that branch,
                    // but the result is false.
                    if (!CatJson.equalsIgnoreCase("")) {
                        JSONArray CatArry = new JSONArray(CatJson);
                        for (int i = 0; i < CatArry.length(); i++) {
                            catid = CatArry.getJSONObject(i).getString("Id");

                            // Per-category keys are the category Id followed by a fixed suffix.
                            // For example, Id "7" gives "7ticks" and "7value", the same keys
                            // CheckUPDATEData reads.
                            ticksName = catid + "" + "ticks";
                            ProdName = catid + "" + "value";
                            if (flgUpdate == 0 || flgUpdate == 2) {
                                setSession(ticksName, "");
                            }
                            if (flgUpdate == 1 || flgUpdate == 2) {
                                setSession(ProdName, "");
                            }
                        }
                        setSession(ConstValue.COMMON_SEARCHDATA, "");
                        setSession(ConstValue.COMMON_SEARCHDATA_FARM, "");
                        isDoit = true;
                    } else {
                        setSession(ConstValue.COMMON_SEARCHDATA, "");
                        setSession(ConstValue.COMMON_SEARCHDATA_FARM, "");
                        isDoit = false;
                    }
                    break;
                // Case 3 blanks the category list itself, so the per-category "ticks" and "value"
                // keys are left as they were. Later lookups through CheckUPDATEData still find
                // them unless cases 0 to 2 ran first.
                case 3:  // Above All
                    setSession(ConstValue.COMMON_CATGJSON, "");
                    setSession(ConstValue.COMMON_CATGTICKS, "");

                    setSession(ConstValue.COMMON_LASTTAB, "");

                    setSession(ConstValue.COMMON_SEARCHDATA, "");

                    setSession(ConstValue.COMMON_CATGJSON_FARM, "");
                    setSession(ConstValue.COMMON_SEARCHDATA_FARM, "");


                    isDoit = true;
                    break;
                case 4: //Load Data
                    setSession(ConstValue.COMMON_LOADDATA, "");
                    isDoit = true;
                    break;
                case 6:  //Order
                    setSession(ConstValue.COMMON_MYORDER, "");
                    isDoit = true;
                    break;
            }
            return isDoit;
        } catch (Exception ex) {
            writelog("CommonUtility", "CleanLocalProductJson()85 Ex:" + ex.getMessage() + ":::::::" + ex.getStackTrace(), cn);
        }
        return false;
    }
    //end region

    //region ClearTransactionDetails
    public void ClearTransactionDetails(Context context) {
        // Blanks the four stored payment values. The context is used only to log a failure.
        try {
            setSession(ConstValue.COMMON_PAYMENTID, "");
            setSession(ConstValue.COMMON_PAYMENTKEY, "");
            setSession(ConstValue.COMMON_PAYMENTKEYVALUE, "");
            setSession(ConstValue.COMMON_PAYMENTMESSAGE, "");
        } catch (Exception ex) {
            writelog("CommonClass", "ClearTransactionDetails()79 Ex:" + ex.getMessage() + ":::::::" + ex.getStackTrace(), context);
        }
    }
    //end region


    //Launch the installed application whose label matches appName
    public void runApp(String appName) {
        // Lists every activity that appears in the launcher and compares each visible label with
        // appName. The first match starts its package's launch intent and the method returns at
        // once.
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(mainIntent, 0);
            for (ResolveInfo info : list) {
                if (info.loadLabel(activity.getPackageManager()).equals(appName)) {
                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(info.activityInfo.applicationInfo.packageName);
                    activity.startActivity(launchIntent);
                    return;
                }
            }
            writelog("CommonClass", "runApp() App Automatic Open Successfully.", activity);
        } catch (Exception ex) {
            writelog("CommonClass", "runApp()::103 Ex:" + ex.getMessage() + ":::::::" + ex.getStackTrace(), activity);
        }
    }

    //region OrderFeedbackStore
    public void OrderFeedbackStore(String disMsg) {
        // disMsg must hold at least three "@#"-separated parts, with the first part used as an id;
        // parts after the third are dropped. Fewer parts throw ArrayIndexOutOfBoundsException, and
        // the empty catch then leaves the store unchanged.
        try {
            String[] Msg = disMsg.split("@#");
            String feedbackvalues = getSession(ConstValue.COMMON_SHOWFEEDBACK);
            boolean isexist = false;
            // A stored value of "0" is treated the same as an empty store, so the new record
            // replaces it instead of being appended.
            if (feedbackvalues == null || feedbackvalues.equals("") || feedbackvalues.equals("0")) {
                setSession(ConstValue.COMMON_SHOWFEEDBACK, Msg[0] + "@#" + Msg[1] + "@#" + Msg[2]);
            } else {
                // Records are joined by "@@@@####" and have the form "id@#x@#y". For example,
                // stored "12@#a@#b" plus incoming "15@#c@#d" becomes "12@#a@#b@@@@####15@#c@#d".
                // An incoming id equal to "12", compared ignoring case, is not added again.
                String[] fvlue = feedbackvalues.split("@@@@####");
                if (fvlue != null && fvlue.length > 0) {
                    for (int i = 0; i < fvlue.length; i++) {
                        String sid = fvlue[i].split("@#")[0];
                        if (sid.equalsIgnoreCase(Msg[0])) {
                            isexist = true;
                        }
                    }
                    if (!isexist) {
                        setSession(ConstValue.COMMON_SHOWFEEDBACK, feedbackvalues + "@@@@####" + Msg[0] + "@#" + Msg[1] + "@#" + Msg[2]);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
    //endregion OrderFeedbackStore


    //CheckData in local if Data already exist in local or not
    public String CheckUPDATEData(String catid, String ticks) {
        // Returns the cached product JSON for catid only when both its ticks and value keys are
        // non-empty and the stored ticks equal the given ticks, ignoring case. Every other case
        // returns the literal string "false" instead of null, so callers must compare against that
        // string. For example, stored "7ticks" = "638" with ticks "638" returns the "7value"
        // content, while ticks "640" returns "false".
        try {
            String ticksName = catid + "" + "ticks";
            String ProdName = catid + "" + "value";
            String LocalTicks = getSession(ticksName);
            String values = getSession(ProdName);
            if (LocalTicks.equals("") || values.equals("")) {
                return "false";
            } else {
                if (!LocalTicks.equalsIgnoreCase(ticks)) {
                    return "false";
                }
            }
            return values;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "false";
    }
    //end



    //Show android log message
    public void ShowAndroidLog(Context con, String Filename, String Message) {
        // Logs at error level with Filename as the tag, prefixed by the context's toString.
        Log.e(Filename, con + "::::Msg::::" + Message);
    }

    /***************** IMAGE AND SCREEN ANIMATION *****************/
    // Slide icon on click
    public void onClickAnimation(Activity activity) {
        try {
            // Android applies overridePendingTransition only to the transition just started or
            // finished, so this must run right after startActivity or finish. Here the new screen
            // slides in from the right. Exceptions are ignored.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception ex) {
        }
    }

    public void onBackClickAnimation(Activity activity) {
        try {
            // Mirror of onClickAnimation for going back: the incoming screen enters from the left
            // and the current one leaves to the right.
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } catch (Exception ex) {
        }
    }

    //set the values in shared preference
    public void setSession(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediately following getSession already sees the new value.
        settings.edit().putString(key, value).apply();
    }

    //set the values in shared preference
    public void setSessionBool(String key, boolean value) {
        settings.edit().putBoolean(key, value).apply();
    }

    //get the values from shared preference
    public String getSession(String key) {
        // Returns "" rather than null for a missing key. That is why callers throughout the class
        // test equals("").
        return settings.getString(key, "");
    }

    public boolean getSessionBool(String key) {
        // A missing key reads as false.
        return settings.getBoolean(key, false);
    }

    //check user is login or not
    public boolean is_user_login() {
        // A user counts as logged in when the stored customer key is non-empty. The same key is
        // sent as custId in the notification time updates.
        String CustKey = getSession(ConstValue.COMMON_KEY);
        if (CustKey != null && !CustKey.equalsIgnoreCase(""))
            return true;
        else
            return false;
    }

    //check internet connectivity
    public boolean is_internet_connected() {
        // Walks every network the ConnectivityManager reports and returns true on the first one in
        // the CONNECTED state. Exceptions are printed and the method returns false, as it does
        // when no network qualifies or the manager is missing.
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            try {
                NetworkInfo[] info = conMgr.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            // A connected MOBILE network whose extra info equals "IMS" does not
                            // count. Calling equalsIgnoreCase on the literal keeps a null extra
                            // info from throwing.
                            if (!(info[i].getTypeName().equalsIgnoreCase("MOBILE") && "IMS".equalsIgnoreCase(info[i].getExtraInfo()))) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    //open screen
    public void open_screen(int position) {
        Intent intent = null;
        switch (position) {

            default:
                break;
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    //show Toast Message
    public void setToastMessage(String message) {
        try {
            // The message is parsed as HTML, so markup such as bold tags renders in the toast.
            // Failures are logged under the class tag instead of thrown.
            Toast.makeText(activity, Html.fromHtml(message),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Log.e(tag, "setToastMessage():: Exception::" + ex.getMessage());
        }
    }

    //Menu Item Action Navigation
    public void menuNavigation(Activity act, MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {

            // The Up/home item finishes the given activity.
            case android.R.id.home:
                act.finish();
                break;
        }
        if (intent != null) {
            act.startActivity(intent);
        }
    }


    //region WriteLog Start
    public static void writelog(String fileName, String text) {

        // Each call deletes any log.txt in the log folder, deletes logex.txt once it is over 5000
        // KB, and then appends one entry to logex.txt. Unlike the three-argument overload, it
        // writes without any permission check.
        PrintWriter out = null;
        // create a File object for the parent directory
        File myDir = CreateLogFolder();
        File myfile = new File(myDir, "log.txt");
        if (myfile.exists()) {
            myfile.delete();
        }

        File myexfile = new File(myDir, "logex.txt");
        //delete file if size is grater than 5MB=5000kb
        long fileSizeInKB = myexfile.length() / 1024;
        // The size is truncated by integer division. A file of 5,121,023 bytes counts as 5000 KB
        // and is kept, while 5,121,024 bytes counts as 5001 KB and is deleted, starting a fresh
        // log.
        if (fileSizeInKB > 5000) {
            myexfile.delete();
        }

        try {
            // Time.month is zero-based, which is why the entry adds one. Fields are written
            // unpadded, so 9:05:03 appears as "9:5:3".
            Time t = new Time();
            t.setToNow();
            if (!myexfile.exists()) {
                myexfile.createNewFile();
            }

            if (myexfile.length() >= 1024) {

            }

            // The true flag opens the stream in append mode, so earlier entries are kept and each
            // entry lands after them.
            out = new PrintWriter(new FileOutputStream(myexfile, true));
            out.write("File  : " + fileName + "    " + "Date:" + t.monthDay + ":" + (t.month + 1) + ":" + t.year + "    "
                    + t.hour + ":" + t.minute + ":" + t.second + "\n"
                    + "Log  : " + text + "\n\n");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The finally block flushes and closes the writer whether or not the write succeeded,
            // so the file handle is released on every path that opened it.
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Same rotation and append steps as the two-argument overload, but only when
     * Utility.checkPermission(context) returns true. Otherwise nothing is written and no error is
     * reported. Most callers in this class use this form.
     */
    public static void writelog(String fileName, String text, Context context) {

        PrintWriter out = null;
        boolean isok = Utility.checkPermission(context);
        if (isok) {
            // create a File object for the parent directory

            File myDir = CreateLogFolder();
            File myfile = new File(myDir, "log.txt");
            if (myfile.exists()) {
                myfile.delete();
            }

            File myexfile = new File(myDir, "logex.txt");

            //delete file if size is grater than 5MB=5000kb
            long fileSizeInKB = myexfile.length() / 1024;
            if (fileSizeInKB > 5000) {
                myexfile.delete();
            }
            try {
                Time t = new Time();
                t.setToNow();
                if (!myexfile.exists()) {
                    myexfile.createNewFile();
                }

                if (myexfile.length() >= 1024) {

                }
                out = new PrintWriter(new FileOutputStream(myexfile, true));
                out.write("File  : " + fileName + "    " + "Date:" + t.monthDay + ":" + (t.month + 1) + ":" + t.year + "    "
                        + t.hour + ":" + t.minute + ":" + t.second + "\n"
                        + "Log  : " + text + "\n\n");


            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (out != null) {
                    out.flush();
                    out.close();
                }
            }

        }
    }
    //endregion WriteLog End

    //region CheckLog
    public static void Checklog(String fileName, String text) {
    }
    //endregion CheckLog


    //region CreateLogFolder
    public static File CreateLogFolder() {
        // Builds the log folder under logContext's private files directory and creates it, with
        // any missing parents, if absent. If no CommonClass was ever constructed, logContext is
        // null, the exception is printed and null is returned.
        File photogallerypath = null;
        try {
            Boolean IsSdPresent = CheckExternalSdCardPresent();
            // The log holds mobile numbers and device ids, so it stays in the app's own files
            // folder, which other apps cannot read, rather than on shared storage.
            if (IsSdPresent) {
                photogallerypath = new File(logContext.getFilesDir() + File.separator + "DalsaRel");
            } else {
                photogallerypath = new File(logContext.getFilesDir() + File.separator + "DalsaRel");
            }
            if (!photogallerypath.exists()) {
                photogallerypath.mkdirs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return photogallerypath;
    }
    //endregion CreateLogFolder


    //region Check SDCARD Present or not Start.
    public static Boolean CheckExternalSdCardPresent() {
        // Starts as true, so the method reports storage as present if reading the external storage
        // state throws.
        Boolean IsSdCardPresent = true;
        try {
            IsSdCardPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return IsSdCardPresent;
    }
    //endregion Check SDCARD Present or not End.


    //region On Call for application Version and App id
    public static String SendLogText(Context cn, String deviceDetails, String text, String regId) {
        // Posts the ANDROID_ID, the caller's device details, the app's versionName (under the
        // "appname" field) and the log text to ConstValue.SENTLOG. It returns the response's
        // "Result" value only when that equals "true" ignoring case; otherwise, or on any
        // exception, it returns "false".
        String resp = "false";
        try {
            writelog("CommonUtility", "SendLogText()182 Call.", cn);
            PackageInfo pInfo = cn.getPackageManager().getPackageInfo(cn.getPackageName(), 0);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("DeviceId", Settings.Secure.getString(cn.getContentResolver(), Settings.Secure.ANDROID_ID)));
            nameValuePairs.add(new BasicNameValuePair("DeviceDetails", deviceDetails));
            nameValuePairs.add(new BasicNameValuePair("appname", pInfo.versionName));
            nameValuePairs.add(new BasicNameValuePair("log", text));


            JSONParser jsonParser = new JSONParser();
            String json_responce = jsonParser.makeHttpRequest(ConstValue.SENTLOG, "POST", nameValuePairs);
            // Newlines are stripped from the response body before it is parsed as a JSON object.
            json_responce = json_responce.replace("\n", "");
            JSONObject jObj = new JSONObject(json_responce);
            if (jObj.has("Result")) {
                if (jObj.getString("Result").equalsIgnoreCase("true")) {
                    resp = jObj.getString("Result").toString();
                }
            }
        } catch (Exception e) {
            writelog("CommonUtility", "SendLogText()206 Ex:" + e.getMessage() + ":::::::" + e.getStackTrace(), cn);
        }
        return resp;
    }
    //endregion

    //region Check SDCARD Present or not For Download File.
    public static File CreateDownloadFolder() {
        // Creates the folder at ConstValue.DOWNLOAD_FILE_PATH if missing. Errors are logged
        // through the context-free writelog, and the File is returned even if mkdirs did not
        // succeed.
        File folderPath = null;
        try {
            Boolean IsSdPresent = CheckExternalSdCardPresent();
            if (IsSdPresent) {
                folderPath = new File(ConstValue.DOWNLOAD_FILE_PATH);
            } else {
                folderPath = new File(ConstValue.DOWNLOAD_FILE_PATH);
            }
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
        } catch (Exception err) {
            writelog("Common", "CreateDownloadFolder() 931 From:Ex:" + err.getMessage());
        }
        return folderPath;
    }
    //endregion Check SDCARD Present or not End.


    //region sendRegistrationToServer
    public static Boolean sendRegistrationToServer(Context cn, String FcmId, boolean isCompulsory) {
        // Collects the ANDROID_ID and stored mobile number and hands them, with the FCM token, to
        // RegisterDeviceTask. It returns true as soon as the task is queued, before the server has
        // answered.
        String deviceId = Settings.Secure.getString(cn.getContentResolver(), Settings.Secure.ANDROID_ID);
        CommonClass common = new CommonClass(cn);
        String Mobile = common.getSession(ConstValue.COMMON_MOBILEKEY);
        RegisterDeviceTask mytask = new RegisterDeviceTask();
        // The argument order must match the indexes doInBackground reads: context, device id,
        // token, mobile.
        mytask.execute(cn, deviceId, FcmId, Mobile);
        return true;
    }
    //region sendRegistrationToServer End.


    //region  AnalyticCall
    public static void initAnalytic(Context cn) {
        try {
            // getInstance initialises Firebase Analytics for the context; the returned instance is
            // not kept.
            FirebaseAnalytics.getInstance(cn);
        } catch (Exception ex) {
            writelog("CommonClass", "initAnalytic()354 MSG:" + ex.getMessage(), cn);
        }
    }

    /**
     * Sends a screen view only when ConnectionDetector reports a connection. A tracker is built
     * from the app_tracker XML on each call, and locally queued hits are dispatched both before
     * and after the send.
     */
    private static void googleAnalytic(Context cn, String ScreenName) {
        try {
            ConnectionDetector cd = new ConnectionDetector(cn);
            if (cd.isConnectingToInternet()) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(cn);
                analytics.dispatchLocalHits();
                Tracker tracker = analytics.newTracker(com.dalsarel.R.xml.app_tracker);
                tracker.setScreenName(ScreenName);
                tracker.setTitle(ScreenName);
                tracker.enableAdvertisingIdCollection(true);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                analytics.dispatchLocalHits();
            }
        } catch (Exception ex) {
            writelog("CommonClass", "Exception GoogleAnalytics 1226 " + ex.getMessage() + ":::::" + ex.getStackTrace(), cn);
        }
    }

    /**
     * Records an event with the fixed category "Button_Click" and the given name as its action.
     * Unlike googleAnalytic, it does not check connectivity first.
     */
    public static void googleAnalyticEvent(Context cn, String EventName) {
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(cn);
            Tracker tracker = analytics.newTracker(com.dalsarel.R.xml.app_tracker);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Button_Click")
                    .setAction(EventName)
                    .build());
        } catch (Exception ex) {
            writelog("CommonClass", "Exception googleAnalyticEvent() 393" + ex.getMessage() + "::::::" + ex.getStackTrace(), cn);
        }
    }

    /**
     * Sends a Google Analytics screen view, then logs a Firebase event named after the activity
     * string. The bundle carries number as the item id, "screen" as the category and the activity
     * as the item name. The user id is set to the device's ANDROID_ID before logging.
     */
    public static void AnalyticCall(Context cn, String activity, String number) {
        try {
            googleAnalytic(cn, activity);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, number);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(cn);
            // ANDROID_ID is specific to each device and app signing key.
            mFirebaseAnalytics.setUserId(Settings.Secure.getString(cn.getContentResolver(), Settings.Secure.ANDROID_ID));
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            mFirebaseAnalytics.setMinimumSessionDuration(20000);
            mFirebaseAnalytics.setSessionTimeoutDuration(500);
            mFirebaseAnalytics.setUserProperty(activity, "OnCreate");

            mFirebaseAnalytics.logEvent(activity, bundle);
        } catch (Exception ex) {
            writelog("CommonClass", "AnalyticCall()364 MSG:" + ex.getMessage(), cn);
        }
    }
    //region AnalyticCall End.


    //region  updateNotificationDeliverTime
    public static void updateNotificationDeliverTime(String notificationId, Context cn) {
        // Reports that a notification was delivered by sending its id and the stored customer key
        // to ConstValue.UPDATEDILIVERYTIME. The response is ignored; failures are only logged.
        try {
            CommonClass common1 = new CommonClass(cn);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("Id", notificationId));
            nameValuePairs.add(new BasicNameValuePair("custId", common1.getSession(ConstValue.COMMON_KEY)));

            JSONParser jsonParser = new JSONParser();
            jsonParser.makeHttpRequest(ConstValue.UPDATEDILIVERYTIME, "POST", nameValuePairs);
        } catch (Exception ex) {
            writelog("CommonClass", "updateNotificationDeliverTime()480 NotificationId:" + notificationId + " MSG:" + ex.getMessage(), cn);
        }
    }

    /**
     * Same request as updateNotificationDeliverTime, sent to ConstValue.UPDATEOPENTIME to report
     * that the notification was opened.
     */
    public static void updateNotificationOpenTime(String notificationId, Context cn) {
        try {
            CommonClass common1 = new CommonClass(cn);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("Id", notificationId));
            nameValuePairs.add(new BasicNameValuePair("custId", common1.getSession(ConstValue.COMMON_KEY)));

            JSONParser jsonParser = new JSONParser();
            jsonParser.makeHttpRequest(ConstValue.UPDATEOPENTIME, "POST", nameValuePairs);
        } catch (Exception ex) {
            writelog("CommonClass", "updateNotificationOpenTime()495 NotificationId:" + notificationId + " MSG:" + ex.getMessage(), cn);
        }
    }
    //endregion updateNotificationDeliverTime,updateNotificationOpenTime


    //region  RemoveDeviceFromFirebase
    public static void removeAccountFromFcm(Context cn, String mobile) {
        // Asks the server, by GET, to unlink this device's ANDROID_ID from the given mobile
        // number. Success means the response JSON has "Name" equal to "true". The outcome is only
        // written to the log and nothing is returned.
        try {
            writelog("CommonUtility", "removeAccountFromFcm()477 Start.", cn);
            Boolean IsRemove = false;
            String deviceId = Settings.Secure.getString(cn.getContentResolver(), Settings.Secure.ANDROID_ID);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("DeviceId", deviceId));
            nameValuePairs.add(new BasicNameValuePair("Mobile", mobile));
            JSONParser jsonParser = new JSONParser();
            try {
                String json_responce = jsonParser.makeHttpRequest(ConstValue.REMOVEDEVICE, "GET", nameValuePairs);
                JSONObject jObj = new JSONObject(json_responce);
                if (jObj.has("Name") && jObj.getString("Name").equalsIgnoreCase("true")) {
                    writelog("CommonClass", "removeAccountFromFcm()499 : Device Removed for " + mobile, cn);
                } else {
                    writelog("CommonClass", "removeAccountFromFcm()501 : Device not Removed for " + mobile, cn);
                }
            } catch (JSONException e) {
                String m = e.getMessage();
                writelog("CommonClass", "removeAccountFromFcm() 506 : MobileNo:" + mobile + " JSONException Error: " + e.getMessage(), cn);
            } catch (IOException e) {
                String m = e.getMessage();
                e.printStackTrace();
                writelog("CommonClass", "removeAccountFromFcm() 511 : MobileNo:" + mobile + " :IOException Error: " + e.getMessage(), cn);
            }
        } catch (Exception ex) {
            writelog("CommonClass", "removeAccountFromFcm() 515 MSG:" + ex.getMessage(), cn);
        }
    }
    //region RemoveDeviceFromFirebase End.


    //region  AppCrashScreen, show App crashg and close screen
    public static void AppCrashScreen(Context cn, int flg, String form, String message) {
        try {
            // Starts the crash screen with flg passed as a string extra, along with form and
            // message. FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a service,
            // start it.
            Intent intent = new Intent(cn, AppCrashScreen.class);
            intent.putExtra("flg", String.valueOf(flg));
            intent.putExtra("form", form);
            intent.putExtra("message", message);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cn.startActivity(intent);
        } catch (Exception ex) {
            writelog("CommonClass", "AppCrashScreen() 524 MSG:" + ex.getMessage(), cn);
        }
    }
    //endregion AppCrashScreen

    //region Nested Class Start here
    public static class RegisterDeviceTask extends AsyncTask<Object, String, String> {
        /**
         * Set from params[0] at the start of doInBackground, so later log calls and catch blocks
         * can use it.
         */
        Context cn;

        /**
         * params are read as [0] Context, [1] device id, [2] FCM token, [3] mobile number, each
         * turned into a String with toString. A null value throws NullPointerException, which the
         * outer catch logs. The task returns "true" whatever the server replied.
         */
        @Override
        protected String doInBackground(Object... params) {
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                cn = (Context) params[0];
                writelog("CommonUtility", "RegisterDeviceTask()1566 Start.", cn);
                nameValuePairs.add(new BasicNameValuePair("deviceid", params[1].toString()));
                nameValuePairs.add(new BasicNameValuePair("FCMRegistrationid", params[2].toString()));
                nameValuePairs.add(new BasicNameValuePair("mobilenumber", params[3].toString()));
                JSONParser jsonParser = new JSONParser();
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.REGISTERDEVICE, "GET", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_responce);
                    // Only a response with "Name" equal to "true" stores the token as the one the
                    // server holds. Any other reply is just logged.
                    if (jObj.has("Name") && jObj.getString("Name").equalsIgnoreCase("true")) {
                        CommonClass common = new CommonClass(cn);
                        common.setSession(ConstValue.COMMON_FCM_ID_SERVER, params[2].toString());
                        writelog(CommonClass.tag, "RegisterDeviceTask.doInBackground 365: GetDataFromService:" + jObj.toString(), cn);
                    } else {
                        writelog(CommonClass.tag, "RegisterDeviceTask.doInBackground 368: GetDataFromService:" + jObj.toString(), cn);
                    }
                } catch (JSONException e) {
                    writelog("CommonClass", "RegisterDeviceTask: doInBackground() 373 : MobileNo:" + params[0] + ": OTP : " + params[1] + " :JSONException Error: " + e.getMessage(), cn);
                } catch (IOException e) {
                    e.printStackTrace();
                    writelog("CommonClass", "RegisterDeviceTask: doInBackground() 378 : MobileNo:" + params[0] + ": OTP : " + params[1] + " :IOException Error: " + e.getMessage(), cn);
                }
            } catch (Exception ex) {
                writelog("CommonClass", "MyTaskSendLog() 302 MSG:" + ex.getMessage(), cn);
            }
            return "true";
        }
    }


    /**
     * Uploads logex.txt in batches through SendLogText. params are [0] Context, [1] device
     * details, [2] registration id, and [3] a line count as a string, where "0" means the whole
     * file and N means the last N lines. The batch limit comes from COMMON_LIMIT and defaults to
     * 1000.
     */
    public static class MyTaskSendLog extends AsyncTask<Object, String, String> {
        Context cn;

        @Override
        protected String doInBackground(Object... params) {
            try {
                BufferedReader br;
                Boolean isprocess = false;
                cn = (Context) params[0];
                CommonClass comm = new CommonClass(cn);
                writelog("CommonUtility", "MyTaskSendLog()1566 Start.", cn);
                // A non-numeric line count or limit throws NumberFormatException, which the outer
                // catch logs, and nothing is sent.
                int linecount = Integer.parseInt(params[3].toString());
                String Linelimit = comm.getSession(ConstValue.COMMON_LIMIT);
                int limit = 1000;
                if (!Linelimit.equals("")) {
                    limit = Integer.parseInt(Linelimit);
                }
                writelog("CommonUtility", "MyTaskSendLog()226 Line:" + linecount + " Limit:" + limit, cn);
                String resp = "";
                File sdcard = CreateLogFolder();
                File file = new File(sdcard, "logex.txt");
                //Read text from file
                StringBuilder text = new StringBuilder();
                int count = 0;
                int total = 0;
                if (linecount == 0) {  //ALL
                    br = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = br.readLine()) != null) {

                        text.append(line);
                        text.append('\n');
                        count++;
                        total++;
                        if (count > limit) {
                            isprocess = true;
                            resp = SendLogText(cn, params[1].toString(), text.toString(), params[2].toString());
                            if (resp.equalsIgnoreCase("true")) {
                                count = 0;
                                text = new StringBuilder();
                                continue;
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    br = new BufferedReader(new FileReader(file));
                    String line;
                    while ((line = br.readLine()) != null) {
                        total++;
                    }

                    // Lines before startLine are skipped. For example, 5000 lines with linecount
                    // 300 gives startLine 4700, so the first 4700 lines are passed over. A
                    // linecount at or above the total makes startLine zero or less, so every line
                    // is included.
                    int startLine = total - linecount;
                    int i = 0;
                    br.close();
                    // The reader is reopened because the counting pass has already consumed the
                    // first one.
                    br = new BufferedReader(new FileReader(file));
                    while ((line = br.readLine()) != null) {

                        if (i >= startLine) {
                            text.append(line);
                            text.append('\n');
                            count++;
                            if (count > limit) {
                                isprocess = true;
                                resp = SendLogText(cn, params[1].toString(), text.toString(), params[2].toString());
                                if (resp.equalsIgnoreCase("true")) {
                                    count = 0;
                                    text = new StringBuilder();
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        } else {
                            i++;
                        }
                    }
                }
                // Lines left after the last full batch are sent when no batch was sent yet, or
                // when the last batch succeeded. For example, 2500 lines with limit 1000 sends
                // 1001, then 1001, then the remaining 498.
                if (count != 0) {
                    if (isprocess) {
                        if (resp.equalsIgnoreCase("true")) {
                            resp = SendLogText(cn, params[1].toString(), text.toString(), params[2].toString());
                        }
                    } else {
                        resp = SendLogText(cn, params[1].toString(), text.toString(), params[2].toString());
                    }
                }
                br.close();
                // COMMON_SENTLOG is reset to "0" only when the final send returned exactly "true".
                if (resp.equals("true")) {  //After Succussfull Sent, Set sent flag to 0.
                    comm.setSession(ConstValue.COMMON_SENTLOG, "0");
                }
            } catch (Exception ex) {
                // A missing log file raises FileNotFoundException here, and it is logged like any
                // other failure.
                writelog("CommonClass", "MyTaskSendLog() 302 MSG:" + ex.getMessage(), cn);
            }
            return "true";
        }
    }

    //endregion

}
