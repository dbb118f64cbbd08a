/*
 * Shows the signed-in customer's profile by posting the mobile number kept in the session to the
 * profile endpoint on a background task and filling the text views from the JSON reply, once on
 * creation and again on every resume. Taps are routed by view id: the name icon opens an edit
 * dialog whose OK button posts the new name with the session customer id, the address icon opens
 * Addressupdate, and the payment row fetches a transaction record and stores its id in the
 * session. The tasks write the fragment's fields on a worker thread and read them back in
 * onPostExecute on the UI thread. They also share one dialog field, so each task dismisses
 * whichever dialog was assigned last.
 */
package com.dalsarel.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.Addressupdate;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for three views, so one onClick method dispatches every
 * tap by view id.
 */
public class MyProfile_fragments extends Fragment implements View.OnClickListener
{
    View rootView;
    CommonClass common;
    /**
     * Filled by ProfileTask on the worker thread and read in its onPostExecute; newname holds the
     * trimmed edit-dialog text until Getname's reply accepts it, and only then is it copied into
     * name.
     */
    String id,name,newname,mobile,ityname,route,pincode,sctynm,houseno,monthcnt,monthamount;
    ImageView mImgName,mEdtAddress;
    RelativeLayout mLLMain;
    TextView mTxtNum,mTxtCusId,mTxtHouNo,mTxtName,mTxtSctyName,mTxtRoute,
            mTxtPoint,mTxtCity,mTxtPincode,mMonthCnt,mTxtMonthCount,mMonthAmount,mTxtMonthAmount,mTxtCell;
    LinearLayout mLLPhnpe;
    /**
     * Shared by ProfileTask, Getname and GetPhoneProfileDetail; each task either reuses the
     * current dialog or replaces it, and then dismisses what the field holds when it finishes.
     */
    ProgressDialog dialog;
    /**
     * Set when a ProfileTask starts and set back to null when ProfileTask or Getname finishes.
     */
    private ProfileTask mAuthTask = null;
    ProgressBar progressBar;
    /**
     * Belongs to the host activity's layout rather than this fragment's, and is hidden on each
     * resume.
     */
    public LinearLayout input_bar;
    /**
     * The four values after tag start empty and are filled only from a GetPhoneProfileDetail reply
     * that carries a usable TransactionId.
     */
    String tag=MyProfile_fragments.class.getSimpleName(),Base64code = "",apiEndPoint = "",Checksum = "",transactionId = "";
    /**
     * Holds the last parsed GetPhoneProfileDetail reply; it is assigned on the worker thread.
     */
    JSONObject jobj;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public MyProfile_fragments() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            // Inflation must come first, because init looks up every view inside rootView and
            // initlistner needs those views.
            rootView = inflater.inflate(R.layout.fragment_myprofile, container, false);
            this.init();
            this.initlistner();

            // An empty session number skips the request and shows only a toast, so no spinner is
            // left open.
            mobile = common.getSession(ConstValue.COMMON_MOBILEKEY);
            if (!mobile.equals("")) {
                // Exactly ten digits are expected: "9876543210" matches, while "98765" or
                // "+919876543210" do not. A mismatch only shows a toast, and the request still
                // runs.
                String MobilePattern = "[0-9]{10}";
                if(!mobile.matches(MobilePattern)){
                    common.setToastMessage(getResources().getString(R.string.entervalidnum));
                }
                // The spinner cannot be cancelled by the user and is dismissed in
                // ProfileTask.onPostExecute.
                dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
                mAuthTask = new ProfileTask();
                mAuthTask.execute(mobile);
            } else {
                common.setToastMessage(getResources().getString(R.string.mobnumnotavail));
            }
        }
        catch (Exception e)
        {
            // Any failure during setup is logged, and the possibly half-initialised rootView is
            // still returned.
            CommonClass.writelog(tag,"Oncreate 105: Error: "+e.getMessage(),getActivity());
        }
        return rootView;
    }

    private void init(){
        try {
            // common is created here, so onCreateView can only use it after init has run.
            common = new CommonClass(getActivity());
            mImgName = (ImageView) rootView.findViewById(R.id.editname);
            mEdtAddress = (ImageView) rootView.findViewById(R.id.editadd);
            mLLMain = (RelativeLayout) rootView.findViewById(R.id.rlmain);
            mTxtNum = (TextView) rootView.findViewById(R.id.textViewnumber);
            mTxtCusId = (TextView) rootView.findViewById(R.id.textViewid);
            mTxtHouNo = (TextView) rootView.findViewById(R.id.textViewhouseno);
            mTxtName = (TextView) rootView.findViewById(R.id.textViewcelltxt);
            mTxtSctyName = (TextView) rootView.findViewById(R.id.textViewsctyname);
            mTxtRoute = (TextView) rootView.findViewById(R.id.textViewroutename);
            mTxtCity = (TextView) rootView.findViewById(R.id.textViewcityname);
            mTxtPincode = (TextView) rootView.findViewById(R.id.textViewpincode);
            mTxtPoint = (TextView) rootView.findViewById(R.id.point);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
            mMonthCnt = (TextView) rootView.findViewById(R.id.monthcount);
            mTxtMonthCount = (TextView) rootView.findViewById(R.id.txtmonthcount);
            mMonthAmount = (TextView) rootView.findViewById(R.id.monthammount);
            mTxtMonthAmount = (TextView) rootView.findViewById(R.id.txtmonthammount);
            mTxtCell = (TextView) rootView.findViewById(R.id.textViewcell);
            mLLPhnpe = (LinearLayout) rootView.findViewById(R.id.llphnpeProf);
            CommonClass.AnalyticCall(getContext(),"MyProfile","15");
            // Looked up in the activity's view tree; findViewById returns null when that layout
            // has no such view, which is why onResume checks it before use.
            input_bar = (LinearLayout) getActivity().findViewById(R.id.input_bar);
        }
        catch (Exception ex){
            CommonClass.writelog(tag,"init():184:Error::"+ex.getMessage(),getActivity());
        }
    }

    private void initlistner()
    {try {
        mLLPhnpe.setOnClickListener(this);
        mEdtAddress.setOnClickListener(this);
        mImgName.setOnClickListener(this);
    }
    catch (Exception ex){
        CommonClass.writelog(tag,"initlistner():196:Error::"+ex.getMessage(),getActivity());
    }
    }

    @Override
    public void onClick(View view)
    {
        try {
            // Any id not listed is ignored.
            switch (view.getId()) {
                case R.id.editname:
                    getname();
                    break;
                case R.id.llphnpeProf:
                    getphonepeProfile();
                    break;
                case R.id.editadd:
                    getaddress();
                    break;
            }
        }
        catch (Exception ex){
            CommonClass.writelog(tag,"onClick():207:Error::"+ex.getMessage(),getActivity());
        }
    }

    private void getname()
    {
        try {
            // Connectivity is checked before the dialog appears; when offline, the message
            // constant is shown as a toast instead.
            if (common.is_internet_connected()) {
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
                // No parent is passed because the AlertDialog supplies the container for the view.
                View promptView = layoutInflaterAndroid.inflate(R.layout.row_editname, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                alertDialogBuilder.setView(promptView);
                final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
                // Pre-filled with the name from the last successful profile load.
                editText.setText(name);
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The text is trimmed before sending, so "  Ravi " is posted as
                                // "Ravi"; an empty result is still sent.
                                newname = editText.getText().toString().trim();
                                Getname nametask = new Getname();
                                nametask.execute(newname);
                            }
                        })

                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener()
                                {
                                    // Cancel adds nothing beyond the dialog's own dismissal.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
            else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        }
        catch (Exception ex){
            CommonClass.writelog(tag,"getname():213:Error::"+ex.getMessage(),getActivity());
        }
    }

    private void getaddress()
    {
        try {
            if (common.is_internet_connected()) {
                Intent chngadd = new Intent(getActivity(), Addressupdate.class);
                // Passes the name as currently displayed, under the extra key "name".
                chngadd.putExtra("name", mTxtName.getText().toString());
                startActivity(chngadd);
                common.onClickAnimation(getActivity());
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        }
        catch (Exception ex){
            CommonClass.writelog(tag,"getaddress():221:Error::"+ex.getMessage(),getActivity());
        }
    }

    /**
     * Returns null whenever a reply was parsed, whether or not a user was found, and userfound
     * tells the two apart; a non-null result is either the offline message or an exception
     * message.
     */
    private class ProfileTask extends AsyncTask<String, Void, String>
    {
        boolean userfound;
        @Override
        protected String doInBackground(String... params)
        {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("Number", params[0]));
            JSONParser jsonParser = new JSONParser();
            // Connectivity is checked again on the worker thread because it can change after the
            // task is queued.
            if (common.is_internet_connected())
            {
                try
                {
                    // Newlines are stripped from the reply before it is parsed as a single JSON
                    // object.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.MYPROFILE, "POST", nameValuePairs).replace("\n", "");
                    JSONObject jObj = new JSONObject(json_responce);
                    // A user counts as found only when "Username" is present and is not "false" in
                    // any letter case. A missing key or "false" leaves userfound false, and the UI
                    // then shows the not-found toast.
                    if(jObj.has("Username") && !jObj.getString("Username").equalsIgnoreCase("false")){
                        // getString throws JSONException on a missing key, so a reply lacking,
                        // say, "Monthamount" becomes an error string. Fields assigned before that
                        // key keep their new values.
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
                    }
                    else
                        userfound = false;
                }
                catch (JSONException e){
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }
            }
            else
                responseString = ConstValue.COMMON_INTERNETMSG;
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            try {
                mAuthTask = null;
                // Three outcomes: a parsed reply, which shows the profile or a not-found toast;
                // the offline message, which calls AppCrashScreen with flag 1; and any other error
                // text, which calls it with flag 0.
                if (success == null) {
                    if (userfound) {
                        mLLMain.setVisibility(View.VISIBLE);
                        // Prefixes the id with the localised label; id "42" shows as the label, a
                        // space, then "42".
                        mTxtCusId.setText(getResources().getString(R.string.id) + " " + id);
                        mTxtName.setText(name);
                        // The number shown comes from the session, not from the server reply.
                        mTxtNum.setText(mobile);
                        mTxtHouNo.setText(houseno);
                        mTxtSctyName.setText(sctynm);
                        mTxtRoute.setText(route);
                        mTxtCity.setText(ityname);
                        mTxtPincode.setText(pincode);
                        mTxtMonthCount.setText(monthcnt);
                        mTxtMonthAmount.setText(monthamount);

                        // The first letter of the name becomes the round initial, e.g. "ravi"
                        // shows "R". An empty Username shows no initial.
                        String latD = name.isEmpty() ? "" : name.substring(0, 1);
                        mTxtCell.setText(latD.toUpperCase());
                    } else {
                        common.setToastMessage(getResources().getString(R.string.profnotfund));
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getContext(), 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(getContext(), 0, tag, success);
                }
                dialog.dismiss();
            }
            catch (Exception ex){
                CommonClass.writelog(tag,"ProfileTask.onPostExecute() 258 : Exception: "+ex.getMessage(),getActivity());
            }
        }
    }

    /**
     * Posts an edited name and, only on an accepted reply, updates the name view, the name field
     * and the session.
     */
    public class Getname extends AsyncTask<String, Void, String> {
        boolean userfound;
        @Override
        protected void onPreExecute() {
            // Replaces the shared dialog field with a new indeterminate ProgressDialog, which
            // onPostExecute later dismisses.
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params)
        {
            String responseString = null;
            if (common.is_internet_connected()) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // The customer id comes from the session key COMMON_KEY, not from the id shown on
                // screen.
                nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Username", params[0]));
                JSONParser jsonParser = new JSONParser();
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.EDITNAME, "POST", nameValuePairs).replace("\n", "");
                    JSONObject jObj = new JSONObject(json_responce);
                    // The edit counts as accepted when "Message" is present and is not "false" in
                    // any letter case.
                    if(jObj.has("Message") && !jObj.getString("Message").equalsIgnoreCase("false")){
                        userfound = true;
                    }
                    else
                        userfound = false;
                } catch (JSONException e) {
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }
            }
            else
                responseString = ConstValue.COMMON_INTERNETMSG;
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            mAuthTask = null;
            // The dialog is dismissed before the result is handled, so an exception in the code
            // below cannot leave it showing.
            dialog.dismiss();
            try {
                // A rejected edit changes nothing on screen and shows no message.
                if (success == null) {
                    if (userfound) {
                        mTxtName.setText(newname);
                        name = newname;
                        // Stores the accepted name in the session under COMMON_NAME as well as in
                        // the view and the field.
                        common.setSession(ConstValue.COMMON_NAME, newname);
                    }
                } else if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG))
                    common.setToastMessage(success);
                else
                    CommonClass.AppCrashScreen(getActivity(), 0, tag, success);
            }
            catch (Exception ex) {
                CommonClass.writelog(tag, "Getname.onPostExecute() 335 : Exception: " + ex.getMessage(), getActivity());
            }
        }
        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

    @Override
    public void onResume()
    {
        try {
            // The analytics call also runs in init, so the first display records it from both
            // places.
            CommonClass.AnalyticCall(getContext(),"MyProfile","15");
            // Runs after onCreateView as well, so a first display starts two ProfileTasks. It also
            // refetches the profile whenever the screen returns to the foreground, for example
            // after Addressupdate closes.
            if (common.is_internet_connected()) {
                mAuthTask = new ProfileTask();
                mAuthTask.execute(mobile);
            } else {
                CommonClass.AppCrashScreen(getContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
            }
            // Hides the host activity's input bar while this screen is shown.
            if (input_bar != null) {
                input_bar.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is examined.
        if(requestCode == 2) {
            if (data != null) {
                Bundle bun = data.getExtras();
            }
            if (resultCode == getActivity().RESULT_OK) {

            } else if (resultCode == getActivity().RESULT_CANCELED) {

            }
        }
    }

    private void getphonepeProfile() {
        try {
            if (common.is_internet_connected()) {
                // Clicks are disabled until the request finishes; every branch of
                // GetPhoneProfileDetail.onPostExecute turns them back on.
                mLLPhnpe.setClickable(false);
                new GetPhoneProfileDetail().execute();
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "getphonepeProfile():224:Error::" + ex.getMessage(), getActivity());
        }
    }

    /**
     * Fetches a transaction record for the session customer and, if it carries a usable
     * TransactionId, stores the id in the session and copies three more reply values into the
     * fragment's fields.
     */
    public class GetPhoneProfileDetail extends AsyncTask<String, Void, String>
    {

        boolean userfound=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared dialog with a non-cancellable spinner, which onPostExecute
            // dismisses on every branch.
            dialog = new ProgressDialog(getActivity(), R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
            common.ShowAndroidLog(getActivity(),tag,"onPreExecute");
        }

        @Override
        protected String doInBackground(String... params)
        {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Sends CustomerId from the session and the app version code, using GET instead of the
            // POST used by the other tasks.
            nameValuePairs.add(new BasicNameValuePair("CustomerId",common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("versionCode",ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            if(common.is_internet_connected())
            {
                try {
                    // Unlike the other tasks, the reply is parsed without stripping newlines.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETPHONEPEPROFILE, "GET", nameValuePairs);
                    jobj = new JSONObject(json_responce);
                    // The id must be present, not "0" and not empty. For example, "0" leaves
                    // userfound false and leads to the crash screen with the text "TransactionId
                    // not found".
                    if (jobj.has("TransactionId") && !jobj.getString("TransactionId").equalsIgnoreCase("0") && !jobj.getString("TransactionId").equalsIgnoreCase("")) {
                        transactionId = jobj.getString("TransactionId");
                        // The id is saved to the session before the other keys are read, so a
                        // later missing key still leaves it stored.
                        common.setSession(ConstValue.COMMON_PHONEPEID,transactionId);

                        // Reply keys map to fields as they stand: LoginId into Base64code, pwd
                        // into apiEndPoint and ClientCode into Checksum.
                        Base64code = jobj.getString("LoginId");
                        apiEndPoint = jobj.getString("pwd");
                        Checksum = jobj.getString("ClientCode");

                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    // Parse and network errors are logged here and also returned, so onPostExecute
                    // shows them on the crash screen.
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() 326 :JSONException Error: " + e.getMessage(), getActivity());
                } catch (IOException e) {
                    responseString = e.getMessage();

                    e.printStackTrace();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() 331 :IOException Error: " + e.getMessage(), getActivity());
                }
            }
            else
                responseString = ConstValue.COMMON_INTERNETMSG;
            // Logged on every path, including errors and offline.
            common.ShowAndroidLog(getActivity(),tag,"doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(final String success) {
            // On success, a found transaction goes on to TRANSACTIONDETAIL(). Any non-null result
            // dismisses the dialog, restores clicks and shows the crash screen for the error.
            if(success == null)
            {
                try {
                    common.ShowAndroidLog(getActivity(), tag, "onPostExecute");
                    if (userfound) {
                        // Called on the UI thread, after the transaction fields have been set on
                        // the worker thread.
                        TRANSACTIONDETAIL();
                    } else {
                        CommonClass.AppCrashScreen(getActivity(), 0, tag, "TransactionId not found");
                    }
                    dialog.dismiss();
                    mLLPhnpe.setClickable(true);
                }
                catch (Exception ex)
                {
                    // The dialog is dismissed and clicks are restored even when handling the
                    // result throws.
                    dialog.dismiss();
                    mLLPhnpe.setClickable(true);
                    CommonClass.writelog(tag,"getCardDetail:onPostExecute() 360 : Error: "+ex.getMessage(),getActivity());
                }
            }
            else
            {
                dialog.dismiss();
                mLLPhnpe.setClickable(true);
                // The offline message uses flag 1 and any other error uses flag 0, the same split
                // ProfileTask makes.
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getActivity(), 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(getActivity(), 0, tag, success);
                }
            }
        }
        private void TRANSACTIONDETAIL()
        {

        }

        @Override
        protected void onCancelled() {

        }
    }
}
