/*
 * Shows the outcome of a payment made through one of several gateways and lets the user go home,
 * retry the payment, open the transaction list or send feedback. onCreate reads a gateway name, a
 * status and an amount from the launching intent and picks which navigation cards start visible.
 * onResume then checks gateway-specific values kept in the CommonClass session and starts at most
 * one of three AsyncTasks that report the payment to the server and, on success, fetch the pending
 * amount. Those tasks share the activity's dialog, obj, jsonObject and responseString fields:
 * doInBackground fills them and onPostExecute reads them to draw the success or failure view,
 * records TransactionID and clears the session values it used. TransactionID is later put in front
 * of the text that FeedbackTask posts.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.SmoothCheckBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every button and card; onClick routes each view id to one
 * of the navigation or feedback helpers below.
 */
public class PaymentResponceActivity extends AppCompatActivity implements View.OnClickListener {
    Button Home,Homeatom, transction, feedback;
    TextView Amounttxt, transctionstatus, errortxt;
    ImageView mImgSubfail, send;
    /**
     * Success tick shown only when an update task reports success; mImgSubfail is its failure
     * counterpart, and each result path shows one and hides the other.
     */
    SmoothCheckBox mImgSubSuccess;
    CommonClass common;
    /**
     * Progress dialog of whichever update task ran last; each task replaces it in onPreExecute,
     * and onResume treats a showing dialog as a task still in flight.
     */
    ProgressDialog dialog;
    /**
     * Response of the payment update call, written on the background thread and read in
     * onPostExecute for ShowMessage and ErrorTitle.
     */
    JSONObject obj;
    /**
     * Pending-amount response, assigned only when the update call succeeded, so it is read for
     * "Amount" only on the success branch.
     */
    JSONObject jsonObject;
    /**
     * responseString is the shared result of the update tasks: null means the request and parsing
     * finished, any other value is an error or no-internet message. TransactionID stays empty
     * until an update task's onPostExecute copies it from the session.
     */
    String responseString,
           tag = "PaymentResponceActivity",
           TransactionID = "",
           Paymentgateway="",
           Paymentstatus="";
    LinearLayout imglayout;
    RelativeLayout mainlayout;
    CardView homecard, payCard, FeedbackCard, TranscationCard,homeatom;
    /**
     * Feedback dialog kept as a field so FeedbackTask.onPostExecute can dismiss it when the post
     * completes.
     */
    AlertDialog alert;
    /**
     * Amount taken from the intent; reused as the "pay" extra for a retry and sent as the Amount
     * of the PhonePe update.
     */
    int Paymentamount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), because init() looks up every view by id in it.
        setContentView(R.layout.activity_payment_responce);
        try {
            // init() must run before initlistner(), which attaches listeners to the views init()
            // found.
            init();
            initlistner();
            Paymentgateway=getIntent().getStringExtra("PAYGATEWAY");
            Paymentstatus=getIntent().getStringExtra("PAYGATESTATUS");
            // Bundle.getInt returns 0 when the key is absent, so a missing amount becomes 0 rather
            // than an error.
            Paymentamount=getIntent().getExtras().getInt("PAYGATEAMOUNT");
            // Status "2" starts with the pay-again card and the second home card visible and the
            // first home card hidden; any other value shows just the first home card. PhonePe
            // results may flip these again later.
            if (Paymentstatus.equalsIgnoreCase("2")) {
                payCard.setVisibility(View.VISIBLE);
                homeatom.setVisibility(View.VISIBLE);
                homecard.setVisibility(View.GONE);
            } else {
                payCard.setVisibility(View.GONE);
                homeatom.setVisibility(View.GONE);
                homecard.setVisibility(View.VISIBLE);
            }
            CommonClass.AnalyticCall(PaymentResponceActivity.this, tag,"46");
        } catch (Exception ex) {
            // Any failure here is only logged; the activity stays open with whatever views were
            // already set up.
            CommonClass.writelog(tag, "onCreate():87 : Error: " + ex.getMessage(), this);
        }
    }



    /**
     * Opens the feedback dialog only when online; connectivity is checked again when send is
     * tapped, since it may drop while the dialog is open.
     */
    private void GetFeedback() {
        try {
            if (common.is_internet_connected()) {
                try {
                    LayoutInflater li = LayoutInflater.from(this);
                    // Inflated with no parent because the builder takes the view through setView.
                    View promptView = li.inflate(R.layout.row_insertfeedback, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                    alertDialogBuilder.setView(promptView);
                    final EditText edittext = (EditText) promptView.findViewById(R.id.edittext);
                    // send is stored in a field, not a local, so FeedbackTask can make it
                    // clickable again when the request finishes.
                    send = (ImageView) promptView.findViewById(R.id.send);
                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (common.is_internet_connected()) {
                                    String feedbacktext = "";
                                    // Example: TransactionID "T1" and typed text " ok " give
                                    // transId + "T1, \n " + feedbk + "ok", using the two string
                                    // resources around the trimmed input.
                                    feedbacktext = getResources().getString(R.string.transId)+TransactionID+", \n "+getResources().getString(R.string.feedbk) +edittext.getText().toString().trim();
                                    // Only non-blank input is posted; blank or spaces-only text
                                    // shows a prompt toast instead.
                                    if (!edittext.getText().toString().trim().equals(null) && !edittext.getText().toString().trim().equals("")) {
                                        // Disabling send blocks repeated taps from posting the
                                        // same feedback twice while the first post is running.
                                        send.setClickable(false);
                                        new FeedbackTask().execute(feedbacktext);
                                    } else {
                                        common.setToastMessage(getResources().getString(R.string.enterfeedback));
                                    }
                                } else {
                                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                                }
                            } catch (Exception ex) {
                                CommonClass.writelog(tag, "feedback.onClick() 111 : Save Feedback: Exception: " + ex.getMessage(), PaymentResponceActivity.this);
                            }
                        }
                    });
                    // create an alert dialog
                    alert = alertDialogBuilder.create();
                    // The created dialog is kept in alert, which FeedbackTask dismisses on
                    // completion.
                    alert.show();
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "feedback.onClick() 118 :Button Text:: Error: " + ex.getMessage(), this);
                }
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "GetFeedback()::134::Error: " + ex.getMessage(), this);
        }
    }

    /**
     * Posts feedback text for the session's customer and, on success, returns the user to the home
     * screen with a fresh task.
     */
    private class FeedbackTask extends AsyncTask<String, Void, String> {
        /**
         * Set only in doInBackground; it stays false when an exception is caught, which makes
         * onPostExecute show the try-again toast.
         */
        boolean userfound;

        @Override
        protected String doInBackground(String... params) {
            // Local variable that shadows the activity's responseString, so this task never alters
            // the result used by the update tasks.
            String responseString = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("Customerid", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Feedback", params[0]));
                JSONParser jsonParser = new JSONParser();
                String json_responce = "";
                json_responce = jsonParser.makeHttpRequest(ConstValue.SETFEEDBACK, "POST", nameValuePairs);
                // Newlines are removed from the response before it is parsed as JSON.
                json_responce = json_responce.replace("\n", "");
                JSONObject jObj = new JSONObject(json_responce);
                // Success needs a "Name" key whose value is neither "false" nor "error", compared
                // case-insensitively.
                if (jObj.has("Name") && !jObj.getString("Name").equalsIgnoreCase("false") && !jObj.getString("Name").equalsIgnoreCase("error")) {
                    userfound = true;
                } else {
                    userfound = false;
                }

            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 307 :JSONException Error: " + e.getMessage(), PaymentResponceActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "FeedbackTask:doInBackground() 312 :IOException Error: " + e.getMessage(), PaymentResponceActivity.this);
            }
            // onPostExecute ignores this value and decides only from userfound.
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // send is made clickable again whatever the outcome, so a failed post can be retried.
            if (send != null) {
                send.setClickable(true);
            }
            if (alert != null && alert.isShowing()) {
                alert.dismiss();
            }
            // On success the home screen opens with PaymentResponse "1" and this activity
            // finishes; on failure the dialog is already closed and only a toast appears.
            if (userfound) {
                try {
                    Log.e("Feedback_fragment", "Call onResume Method..");
                    common.setToastMessage(getResources().getString(R.string.thnkuforfeedbck));
                    Intent i = new Intent(getApplicationContext(), home_activity_new.class);
                    i.putExtra("PaymentResponse", "1");
                    // NEW_TASK together with CLEAR_TASK clears the existing task of the target
                    // before home opens, so back navigation cannot return to this result screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "FeedbackTask:onPostExecute() 338 :IOException Error: " + ex.getMessage(), PaymentResponceActivity.this);
                }
            } else {
                common.setToastMessage(getResources().getString(R.string.plztryagain));
            }
        }
    }


    /**
     * Opens the transaction list when online. Unlike GetHome it does not call finish(); the
     * NEW_TASK and CLEAR_TASK flags clear the target's existing task instead.
     */
    private void GetTransctionlist() {
        try {
            if (common.is_internet_connected()) {
                Intent i = new Intent(getApplicationContext(), TransactionActivity.class);
                // Both extras are ints here, 0 for flag and -1 for back.
                i.putExtra("flag", 0);
                i.putExtra("back", -1);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                common.onClickAnimation(this);
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "GetTransctionlist::155::Error:" + ex.getMessage(), PaymentResponceActivity.this);
        }
    }

    /**
     * Starts a new payment for the same amount. It has no connectivity check, and it passes flag
     * as the string "0", unlike the int flag given to TransactionActivity.
     */
    private void GetPaytmAgain() {
        try {
            Intent i = new Intent(getApplicationContext(), CardPaymentDetailActivity.class);
            i.putExtra("flag", "0");
            i.putExtra("pay", Paymentamount);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "GetPaytmAgain()::164::" + ex.getMessage(), this);
        }
    }

    /**
     * Returns to the home screen with a cleared task and finishes, but only when online; offline
     * it shows the connectivity toast and stays here.
     */
    private void GetHome() {
        try {
            if (common.is_internet_connected()) {
                Intent i = new Intent(getApplicationContext(), home_activity_new.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "GetHome:205:" + ex.getMessage(), PaymentResponceActivity.this);
        }
    }
    /**
     * Binds every view once. If a lookup throws, the rest stay null, and initlistner then throws
     * on the first null one; that throw is caught and logged too.
     */
    private void init() {
        try {
            common = new CommonClass(this);
            Amounttxt = (TextView) findViewById(R.id.amounttxt);
            transctionstatus = (TextView) findViewById(R.id.transctionstatus);
            errortxt = (TextView) findViewById(R.id.errortxt);
            mImgSubfail = (ImageView) findViewById(R.id.image);
            mImgSubSuccess = (SmoothCheckBox) findViewById(R.id.scb);
            feedback = (Button) findViewById(R.id.feedback);
            Home = (Button) findViewById(R.id.home);
            Homeatom = (Button) findViewById(R.id.home1);
            transction = (Button) findViewById(R.id.transctionbutton);
            imglayout = (LinearLayout) findViewById(R.id.imagelayout);
            FeedbackCard = (CardView) findViewById(R.id.gofeedback);
            TranscationCard = (CardView) findViewById(R.id.gotransaction);
            payCard = (CardView) findViewById(R.id.paycardview);
            homecard = (CardView) findViewById(R.id.gohome);
            homeatom = (CardView) findViewById(R.id.gohome1);
            mainlayout = (RelativeLayout) findViewById(R.id.activity_payment_responce);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "init:202:" + ex.getMessage(), PaymentResponceActivity.this);
        }
    }

    /**
     * Calls run in order inside one try, so the first failing call leaves every later view without
     * a listener.
     */
    private void initlistner() {
        try {
            Home.setOnClickListener(this);
            homecard.setOnClickListener(this);
            payCard.setOnClickListener(this);
            homeatom.setOnClickListener(this);
            Homeatom.setOnClickListener(this);
            TranscationCard.setOnClickListener(this);
            transction.setOnClickListener(this);
            FeedbackCard.setOnClickListener(this);
            feedback.setOnClickListener(this);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "initlistner:218:" + ex.getMessage(), PaymentResponceActivity.this);
        }
    }

    /**
     * Each action has two ids, a button and its surrounding card, so tapping either one runs the
     * same helper.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.home:
                    GetHome();
                    break;
                case R.id.gohome:
                    GetHome();
                    break;
                case R.id.paycardview:
                    GetPaytmAgain();
                    break;
                case R.id.gohome1:
                    GetHome();
                    break;
                case R.id.home1:
                    GetHome();
                    break;
                case R.id.gofeedback:
                    GetFeedback();
                    break;
                case R.id.feedback:
                    GetFeedback();
                    break;
                case R.id.gotransaction:
                    GetTransctionlist();
                    break;
                case R.id.transctionbutton:
                    GetTransctionlist();
                    break;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick:220:" + ex.getMessage(), PaymentResponceActivity.this);
        }
    }

    /**
     * Runs after onCreate and on each return to the activity, so the update check repeats until an
     * update task clears the session values it used.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A showing dialog means an update task is still running; returning here keeps a second
        // task from starting on top of it.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // First branch: all four COMMON_PAYMENT* values are empty. Example: gateway "PAYTM" with
        // all four COMMON_PAYTM* values set starts UpdatepaytmTransDetail.
        if(common.getSession(ConstValue.COMMON_PAYMENTID).equalsIgnoreCase("") && common.getSession(ConstValue.COMMON_PAYMENTMESSAGE).equalsIgnoreCase("") && common.getSession(ConstValue.COMMON_PAYMENTKEY).equalsIgnoreCase("") && common.getSession(ConstValue.COMMON_PAYMENTKEYVALUE).equalsIgnoreCase("")) {
            // The else below pairs with this all-four-set PAYTM check. If the PAYTM values are set
            // but the gateway is not PAYTM, nothing starts; if any PAYTM value is empty, the
            // PhonePe check runs instead.
            if (!common.getSession(ConstValue.COMMON_PAYTMID).equalsIgnoreCase("") && !common.getSession(ConstValue.COMMON_PAYTMMESSAGE).equalsIgnoreCase("") && !common.getSession(ConstValue.COMMON_PAYTMKEY).equalsIgnoreCase("") && !common.getSession(ConstValue.COMMON_PAYTMKEYVALUE).equalsIgnoreCase("")) {
                if (Paymentgateway.equalsIgnoreCase("PAYTM")) {
                    UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                    mytask.execute();
                }
            }else{
                if(Paymentgateway.equalsIgnoreCase("PHONEPE") && !common.getSession(ConstValue.COMMON_PHONEPEID).equalsIgnoreCase("") && Paymentgateway.equalsIgnoreCase("PHONEPE")){
                    UpdatePhonePeTransDetail mytask = new UpdatePhonePeTransDetail();
                    mytask.execute();
                }
            }
        }else {
            // Second branch: at least one COMMON_PAYMENT* value is set. Example: gateway "ATOM"
            // starts UpdateTransactionDetail whatever the PAYTM or PhonePe values are.
            if (Paymentgateway.equalsIgnoreCase("ATOM")) {
                UpdateTransactionDetail mytask = new UpdateTransactionDetail();
                mytask.execute();
            } else if (Paymentgateway.equalsIgnoreCase("PAYTM")) {
                // Here one non-empty PAYTM value is enough, while the first branch needs all four.
                if (!common.getSession(ConstValue.COMMON_PAYTMID).equalsIgnoreCase("") || !common.getSession(ConstValue.COMMON_PAYTMMESSAGE).equalsIgnoreCase("") || !common.getSession(ConstValue.COMMON_PAYTMKEY).equalsIgnoreCase("") || !common.getSession(ConstValue.COMMON_PAYTMKEYVALUE).equalsIgnoreCase("")) {
                    if (Paymentgateway.equalsIgnoreCase("PAYTM")) {
                        UpdatepaytmTransDetail mytask = new UpdatepaytmTransDetail();
                        mytask.execute();
                    }
                }
            } else {
                if (Paymentgateway.equalsIgnoreCase("PHONEPE") && !common.getSession(ConstValue.COMMON_PHONEPEID).equalsIgnoreCase("") && Paymentgateway.equalsIgnoreCase("PHONEPE")) {
                    // This branch runs the PhonePe task, and it needs a non-empty
                    // COMMON_PHONEPEID.
                    UpdatePhonePeTransDetail mytask = new UpdatePhonePeTransDetail();
                    mytask.execute();
                }
            }
        }
    }

    /**
     * Reports a PAYTM payment to the server using the COMMON_PAYTM* session values and shows the
     * result. On success it also fetches the pending amount, and on failure it offers feedback.
     */
    public class  UpdatepaytmTransDetail extends AsyncTask<String, Void, String> {
        boolean userfound=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared dialog field, which onResume and this task's onPostExecute both
            // check.
            dialog = new ProgressDialog(PaymentResponceActivity.this,R.style.MyTheme);
            // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            common.ShowAndroidLog(getApplicationContext(),tag,"onPreExecute");
        }
        @Override
        protected String doInBackground(String... params) {
            // Reset before each run so a message left by an earlier task cannot send this one down
            // the error path.
            responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // All values come from the session as stored by the code that wrote them; the
            // transaction id is sent with message, key and keyValue.
            nameValuePairs.add(new BasicNameValuePair("CustomerId",common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("message",common.getSession(ConstValue.COMMON_PAYTMMESSAGE)));
            nameValuePairs.add(new BasicNameValuePair("key",common.getSession(ConstValue.COMMON_PAYTMKEY)));
            nameValuePairs.add(new BasicNameValuePair("keyValue",common.getSession(ConstValue.COMMON_PAYTMKEYVALUE)));
            nameValuePairs.add(new BasicNameValuePair("appVersionCode", ConstValue.COMMON_AppVERSIONCODE));
            nameValuePairs.add(new BasicNameValuePair("transactionId",common.getSession(ConstValue.COMMON_PAYTMID)));
            JSONParser jsonParser = new JSONParser();
            // Connectivity is checked on the background thread; when offline no request is made
            // and the internet message becomes the result.
            if(common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.UPDATEPAYTMDETAIL,"GET", nameValuePairs);
                    CommonClass.writelog(tag, "Server Response UpdatePayment::" + json_responce, PaymentResponceActivity.this);
                    // Stored in the shared obj field because onPostExecute needs ShowMessage and
                    // ErrorTitle from it on both the success and the failure view.
                    obj  =  new JSONObject(json_responce);
                    // Success means a "Message" key whose value is not "false" (case-insensitive);
                    // a missing key counts as failure.
                    if (obj.has("Message") && !obj.getString("Message").equalsIgnoreCase("false")) {
                        userfound = true;
                        List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
                        nameValuePairs2.add(new BasicNameValuePair("CustID",common.getSession(ConstValue.COMMON_KEY)));
                        JSONParser jParser2 = new JSONParser();
                        // The pending-amount request runs only after a successful update, which is
                        // why jsonObject is read only when userfound is true.
                        String jsonBal = jParser2.makeHttpRequest(ConstValue.GETPENDINGAMOUNT,"GET", nameValuePairs2);
                        jsonObject = new JSONObject(jsonBal);
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    // The exception message becomes the task result, which sends onPostExecute to
                    // the error screen instead of the result view.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "UpdatepaytmTransDetail:doInBackground() 217 :JSONException Error: " + e.getMessage(), PaymentResponceActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "UpdatepaytmTransDetail:doInBackground() 222 :IOException Error: " + e.getMessage(), PaymentResponceActivity.this);
                }
        }else{
            // This exact string is matched in onPostExecute to choose the no-internet form of the
            // error screen.
            responseString = ConstValue.COMMON_INTERNETMSG;
        }
        common.ShowAndroidLog(getApplicationContext(),tag,"doInBackground");
        return responseString;
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(String success) {
        // Null means the request and parsing finished, whether or not the server reported success;
        // userfound then picks the view.
        if (success == null) {
            try {
                common.ShowAndroidLog(getApplicationContext(),tag,"onPostExecute");
                // Both texts are set before the branch, so success and failure show the server's
                // own wording; a missing key throws and is caught below.
                errortxt.setText(Html.fromHtml(obj.getString("ShowMessage")));
                transctionstatus.setText(Html.fromHtml(obj.getString("ErrorTitle")));
                if (userfound) {
                    transctionstatus.setTextColor(getResources().getColor(R.color.Auther));
                    mImgSubSuccess.setChecked(true);
                    mImgSubSuccess.setVisibility(View.VISIBLE);
                    mImgSubfail.setVisibility(View.GONE);
                    // jsonObject was only assigned on the success path in doInBackground, so
                    // reading it here matches that rule.
                    Amounttxt.setText(Html.fromHtml(jsonObject.getString("Amount")));
                    Amounttxt.setVisibility(View.VISIBLE);
                    transction.setVisibility(View.VISIBLE);
                    TranscationCard.setVisibility(View.VISIBLE);
                    feedback.setVisibility(View.GONE);
                    FeedbackCard.setVisibility(View.GONE);
                } else {
                    transctionstatus.setTextColor(getResources().getColor(R.color.paymentred));
                    mImgSubSuccess.setChecked(true);
                    mImgSubSuccess.setVisibility(View.GONE);
                    mImgSubfail.setVisibility(View.VISIBLE);
                    Amounttxt.setVisibility(View.GONE);
                    transction.setVisibility(View.GONE);
                    TranscationCard.setVisibility(View.GONE);
                    // Only the PAYTM failure view shows the feedback button and card; the other
                    // two update tasks keep them hidden on failure.
                    feedback.setVisibility(View.VISIBLE);
                    FeedbackCard.setVisibility(View.VISIBLE);
                }
                // The id must be read before the session values are cleared just below, or
                // TransactionID would be empty in the feedback text.
                TransactionID = common.getSession(ConstValue.COMMON_PAYTMID);
                mainlayout.setVisibility(View.VISIBLE);
                // Clearing the PAYTM values makes the next onResume skip this task. If anything
                // earlier in this try throws, they stay set and the update runs again on the next
                // resume.
                common.setSession(ConstValue.COMMON_PAYTMID, "");
                common.setSession(ConstValue.COMMON_PAYTMMESSAGE, "");
                common.setSession(ConstValue.COMMON_PAYTMKEY, "");
                common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, "");
                dialog.dismiss();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "UpdatepaytmTransDetail:onPostExecute() 315 : Error: " + ex.getMessage(), PaymentResponceActivity.this);
            }
        } else {
            // The no-internet message opens the error screen with mode 1; any other error message
            // uses mode 0.
            if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                CommonClass.AppCrashScreen(PaymentResponceActivity.this, 1, tag, success);
            } else {
                CommonClass.AppCrashScreen(PaymentResponceActivity.this, 0, tag, success);
            }
        }
        // Checked with isShowing because the success path above may already have dismissed it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
/**
 * Same flow as the PAYTM task but driven by the COMMON_PAYMENT* session values and the
 * UPDATETRANSDETAIL endpoint; its failure view offers neither feedback nor retry.
 */
public class  UpdateTransactionDetail extends AsyncTask<String, Void, String> {
    boolean userfound=false;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(PaymentResponceActivity.this,R.style.MyTheme);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
        common.ShowAndroidLog(getApplicationContext(),tag,"onPreExecute");
    }
    @Override
    protected String doInBackground(String... params) {
        // Cleared so that a leftover value from another task does not count as this run's error.
        responseString = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("CustomerId",common.getSession(ConstValue.COMMON_KEY)));
        nameValuePairs.add(new BasicNameValuePair("message",common.getSession(ConstValue.COMMON_PAYMENTMESSAGE)));
        nameValuePairs.add(new BasicNameValuePair("key",common.getSession(ConstValue.COMMON_PAYMENTKEY)));
        nameValuePairs.add(new BasicNameValuePair("keyValue",common.getSession(ConstValue.COMMON_PAYMENTKEYVALUE)));
        nameValuePairs.add(new BasicNameValuePair("appVersionCode", ConstValue.COMMON_AppVERSIONCODE));
        // The transaction id comes from COMMON_PAYMENTID, the same key onResume checks to pick
        // this task.
        nameValuePairs.add(new BasicNameValuePair("transactionId",common.getSession(ConstValue.COMMON_PAYMENTID)));
        JSONParser jsonParser = new JSONParser();
        if(common.is_internet_connected()) {
            try {
                // Sent as GET with the six parameters above; the raw response is logged before
                // parsing.
                String json_responce = jsonParser.makeHttpRequest(ConstValue.UPDATETRANSDETAIL,"GET", nameValuePairs);
                CommonClass.writelog(tag, "Server Response UpdatePayment::" + json_responce, PaymentResponceActivity.this);
                // A response that is not valid JSON throws JSONException, and its message becomes
                // the error result.
                obj  =  new JSONObject(json_responce);
                // Same success rule as the PAYTM task: "Message" present and not "false".
                if (obj.has("Message") && !obj.getString("Message").equalsIgnoreCase("false")) {
                    userfound = true;
                    List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
                    nameValuePairs2.add(new BasicNameValuePair("CustID",common.getSession(ConstValue.COMMON_KEY)));
                    JSONParser jParser2 = new JSONParser();
                    String jsonBal = jParser2.makeHttpRequest(ConstValue.GETPENDINGAMOUNT,"GET", nameValuePairs2);
                    jsonObject = new JSONObject(jsonBal);
                } else {
                    userfound = false;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "UpdateTransactionDetail:doInBackground() 217 :JSONException Error: " + e.getMessage(), PaymentResponceActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "UpdateTransactionDetail:doInBackground() 222 :IOException Error: " + e.getMessage(), PaymentResponceActivity.this);
            }
    }else{
        // Offline result that onPostExecute turns into the mode-1 error screen.
        responseString = ConstValue.COMMON_INTERNETMSG;
    }
    common.ShowAndroidLog(getApplicationContext(),tag,"doInBackground");
    return responseString;
}

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(String success) {
        // Result view path; reached only when doInBackground left responseString null.
        if (success == null) {
            try {
                common.ShowAndroidLog(getApplicationContext(),tag,"onPostExecute");
                errortxt.setText(Html.fromHtml(obj.getString("ShowMessage")));
                transctionstatus.setText(Html.fromHtml(obj.getString("ErrorTitle")));
                if (userfound) {
                    transctionstatus.setTextColor(getResources().getColor(R.color.Auther));
                    mImgSubSuccess.setChecked(true);
                    mImgSubSuccess.setVisibility(View.VISIBLE);
                    mImgSubfail.setVisibility(View.GONE);
                    Amounttxt.setText(Html.fromHtml(jsonObject.getString("Amount")));
                    Amounttxt.setVisibility(View.VISIBLE);
                    transction.setVisibility(View.VISIBLE);
                    TranscationCard.setVisibility(View.VISIBLE);
                    feedback.setVisibility(View.GONE);
                    FeedbackCard.setVisibility(View.GONE);
                } else {
                    transctionstatus.setTextColor(getResources().getColor(R.color.paymentred));
                    mImgSubSuccess.setVisibility(View.GONE);
                    mImgSubfail.setVisibility(View.VISIBLE);
                    Amounttxt.setVisibility(View.GONE);
                    transction.setVisibility(View.GONE);
                    TranscationCard.setVisibility(View.GONE);
                    // Feedback stays hidden on this failure view, unlike the PAYTM failure view.
                    feedback.setVisibility(View.GONE);
                    FeedbackCard.setVisibility(View.GONE);
                }
                // Read before the COMMON_PAYMENTID value is cleared below.
                TransactionID = common.getSession(ConstValue.COMMON_PAYMENTID);
                mainlayout.setVisibility(View.VISIBLE);
                // Clearing all four values makes onResume take its first branch next time, so this
                // task does not run again.
                common.setSession(ConstValue.COMMON_PAYMENTID, "");
                common.setSession(ConstValue.COMMON_PAYMENTMESSAGE, "");
                common.setSession(ConstValue.COMMON_PAYMENTKEY, "");
                common.setSession(ConstValue.COMMON_PAYMENTKEYVALUE, "");
                dialog.dismiss();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "UpdateTransactionDetail:onPostExecute() 315 : Error: " + ex.getMessage(), PaymentResponceActivity.this);
            }
        } else {
            if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                // Mode 1 for the no-internet message, mode 0 for any other error.
                CommonClass.AppCrashScreen(PaymentResponceActivity.this, 1, tag, success);
            } else {
                CommonClass.AppCrashScreen(PaymentResponceActivity.this, 0, tag, success);
            }
        }
        // Dismissed here too, so the spinner also closes on the error path.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

    /**
     * Reports a PhonePe payment using COMMON_PHONEPEID and COMMON_PHONEPEMESSAGE together with the
     * intent amount. Unlike the other update tasks, it also switches the home and pay-again cards
     * to match the result.
     */
    public class  UpdatePhonePeTransDetail extends AsyncTask<String, Void, String> {
        boolean userfound=false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(PaymentResponceActivity.this,R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            common.ShowAndroidLog(getApplicationContext(),tag,"onPreExecute");
        }
        @Override
        protected String doInBackground(String... params) {
            responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId",common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("Mobile",common.getSession(ConstValue.COMMON_MOBILEKEY)));
            // The amount comes from the intent, not the session. Example: Paymentamount 250 is
            // sent as "250", and a missing extra sends "0".
            nameValuePairs.add(new BasicNameValuePair("Amount",String.valueOf(Paymentamount)));
            // CardType and SubscriptionId are fixed values for every PhonePe update.
            nameValuePairs.add(new BasicNameValuePair("CardType","PHONE PE"));
            nameValuePairs.add(new BasicNameValuePair("AppName", ConstValue.APP_NAME));
            nameValuePairs.add(new BasicNameValuePair("SubscriptionId","0"));
            nameValuePairs.add(new BasicNameValuePair("TransactionId",common.getSession(ConstValue.COMMON_PHONEPEID)));
            // The stored PhonePe message is sent under the name statusCode.
            nameValuePairs.add(new BasicNameValuePair("statusCode",common.getSession(ConstValue.COMMON_PHONEPEMESSAGE)));
            nameValuePairs.add(new BasicNameValuePair("versionCode", ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            if(common.is_internet_connected()) {
                try {
                    // Uses the PhonePe endpoint; the response is parsed and judged by the same
                    // "Message" rule as the other tasks.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.UPDATEPHONEPEDETAIL,"GET", nameValuePairs);
                    CommonClass.writelog(tag, "Server Response UpdatePayment::" + json_responce, PaymentResponceActivity.this);
                    obj  =  new JSONObject(json_responce);
                    if (obj.has("Message") && !obj.getString("Message").equalsIgnoreCase("false")) {
                        userfound = true;
                        List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(2);
                        nameValuePairs2.add(new BasicNameValuePair("CustID",common.getSession(ConstValue.COMMON_KEY)));
                        JSONParser jParser2 = new JSONParser();
                        String jsonBal = jParser2.makeHttpRequest(ConstValue.GETPENDINGAMOUNT,"GET", nameValuePairs2);
                        jsonObject = new JSONObject(jsonBal);
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "UpdatePhonePeTransDetail:doInBackground() 217 :JSONException Error: " + e.getMessage(), PaymentResponceActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "UpdatePhonePeTransDetail:doInBackground() 222 :IOException Error: " + e.getMessage(), PaymentResponceActivity.this);
                }
            }else{
                // Offline result that leads to the mode-1 error screen.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getApplicationContext(),tag,"doInBackground");
            return responseString;
        }

        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(String success) {
            if (success == null) {
                try {
                    common.ShowAndroidLog(getApplicationContext(),tag,"onPostExecute");
                    errortxt.setText(Html.fromHtml(obj.getString("ShowMessage")));
                    transctionstatus.setText(Html.fromHtml(obj.getString("ErrorTitle")));
                    if (userfound) {
                        transctionstatus.setTextColor(getResources().getColor(R.color.Auther));
                        mImgSubSuccess.setChecked(true);
                        mImgSubSuccess.setVisibility(View.VISIBLE);
                        mImgSubfail.setVisibility(View.GONE);
                        Amounttxt.setText(Html.fromHtml(jsonObject.getString("Amount")));
                        Amounttxt.setVisibility(View.VISIBLE);
                        // On success only the first home card remains, replacing whatever onCreate
                        // chose from the intent status.
                        homecard.setVisibility(View.VISIBLE);
                        homeatom.setVisibility(View.GONE);
                        payCard.setVisibility(View.GONE);
                        TranscationCard.setVisibility(View.VISIBLE);
                        transction.setVisibility(View.VISIBLE);
                        feedback.setVisibility(View.GONE);
                        FeedbackCard.setVisibility(View.GONE);
                    } else {
                        transctionstatus.setTextColor(getResources().getColor(R.color.paymentred));
                        mImgSubSuccess.setVisibility(View.GONE);
                        mImgSubfail.setVisibility(View.VISIBLE);
                        Amounttxt.setVisibility(View.GONE);
                        transction.setVisibility(View.GONE);
                        TranscationCard.setVisibility(View.GONE);
                        feedback.setVisibility(View.GONE);
                        FeedbackCard.setVisibility(View.GONE);
                        homecard.setVisibility(View.GONE);
                        // On failure the pay-again card and the second home card are shown so the
                        // user can retry or leave.
                        payCard.setVisibility(View.VISIBLE);
                        homeatom.setVisibility(View.VISIBLE);
                    }
                    // Read before the PhonePe id is cleared below.
                    TransactionID = common.getSession(ConstValue.COMMON_PHONEPEID);
                    mainlayout.setVisibility(View.VISIBLE);
                    // Only these two keys are cleared, and clearing the id is enough for onResume
                    // to skip this task next time, since it requires a non-empty COMMON_PHONEPEID.
                    common.setSession(ConstValue.COMMON_PHONEPEID, "");
                    common.setSession(ConstValue.COMMON_PHONEPEMESSAGE, "");
                    dialog.dismiss();
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "UpdatePhonePeTransDetail:onPostExecute() 315 : Error: " + ex.getMessage(), PaymentResponceActivity.this);
                }
            } else {
                // Same mode choice as the other tasks: 1 for the internet message, 0 otherwise.
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(PaymentResponceActivity.this, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(PaymentResponceActivity.this, 0, tag, success);
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Back always leads to the home screen instead of the previous activity, then finishes this
     * one.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this,home_activity_new.class);
        // CATEGORY_HOME is added to the intent; SINGLE_TOP with CLEAR_TOP reuses an existing home
        // activity instance rather than stacking a new one.
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        super.onBackPressed();
        // The exit animation is applied after the activity has been told to finish.
        common.onBackClickAnimation(this);
    }
}
