/*
 * Shows the first pending order-feedback entry stored in the session and lets the user rate it by
 * tapping one of three cards, which send 5, 3 or 1 as the star value. onCreate splits the stored
 * list, takes the first entry's order id and two text lines, and sets up each card to start an
 * order_feedbackTask. The task posts the rating on a background thread. When the server answers
 * "Name" true, the task rewrites the session list without the first entry, and onPostExecute
 * thanks the user and restarts the task stack at LoginActivity.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.LoginActivity;
import com.dalsarel.R;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFeedbackNotificationActivity extends AppCompatActivity {

    CommonClass commom;
    TextView Textview1;
    TextView Textview2;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    CardView c1;
    CardView c2;
    CardView c3;
    RadioButton rbgood;
    RadioButton rbok;
    RadioButton rbpoor;
    int selectedId;
    /**
     * Star value of the last tapped card: 5 for good, 3 for ok, 1 for poor. It is sent as the Star
     * parameter.
     */
    int pos;
    /**
     * Static, so the value read in onCreate is shared across instances. It holds the raw
     * pending-feedback list from the session, where "0" or empty means nothing is pending.
     */
    static String FeedbackValue = "";
    TextView tx1;
    TextView tx2;
    TextView tx3;
    /**
     * Order id of the first pending entry; every card posts its rating against this id.
     */
    String orderid;
    static final String tag = "orderFeedbackNotificationActivity";
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onCancelled, so it exists only
     * once a task has started.
     */
    ProgressDialog ringProgressDialog;
    String text;
    String id;
    String numberstar;
    String msg;
    int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_feedback_notification);
        try {
            this.setTitle(getResources().getString(R.string.feedbcktxtheader));
            String text = "";
            String text2 = "";
            commom = new CommonClass(this);
            FeedbackValue = commom.getSession(ConstValue.COMMON_SHOWFEEDBACK);
            rbgood = (RadioButton) findViewById(R.id.rbgood);
            rbok = (RadioButton) findViewById(R.id.rbok);
            rbpoor = (RadioButton) findViewById(R.id.rbpoor);
            CommonClass.AnalyticCall(this, tag, "20");
            // A null, "0" or empty session value means no feedback is pending, so the user is sent
            // home and this screen finishes. "0" is also what the task writes after the last entry
            // is answered.
            if (FeedbackValue == null || FeedbackValue.equals("0") || FeedbackValue.equals("")) {
                CommonClass.writelog(tag, "OnCreate()69 : order values not found.", this);

                Intent intent = new Intent(getApplicationContext(), home_activity_new.class);
                // These flags clear the existing task so the home screen starts as its only
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            Textview1 = (TextView) findViewById(R.id.Textfeedback1);
            Textview2 = (TextView) findViewById(R.id.Textfeedback2);
            img1 = (ImageView) findViewById(R.id.img1);
            img2 = (ImageView) findViewById(R.id.img2);
            img3 = (ImageView) findViewById(R.id.img3);
            c1 = (CardView) findViewById(R.id.cardGood);
            c2 = (CardView) findViewById(R.id.card2);
            c3 = (CardView) findViewById(R.id.card3);
            // Pending feedback entries are separated by "@@@@####", fields of an entry by "@#"
            String[] whole = FeedbackValue.split("@@@@####");
            if (whole != null && whole.length > 0) {
                // Only the first entry is shown. For "17@#Thanks@#Rate us" the order id is 17 and
                // the two text lines are the other two fields. An entry with fewer than three
                // fields throws here and is caught by the outer catch, so the text views stay
                // unset.
                String[] data = whole[0].split("@#");
                orderid = data[0];
                text = data[1];
                text2 = data[2];
            } else {
                CommonClass.writelog(tag, "OnCreate()103 : order values not found.", this);

                Intent intent = new Intent(getApplicationContext(), home_activity_new.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            // Each card checks its own radio button and clears the other two. When online it
            // starts a new task with the order id, its star value and an empty message; offline it
            // only shows the internet toast.
            c1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = 5;
                    rbgood.setChecked(true);
                    rbok.setChecked(false);
                    rbpoor.setChecked(false);
                    if (commom.is_internet_connected()) {
                        order_feedbackTask mytask = new order_feedbackTask();
                        mytask.execute(orderid, String.valueOf(pos), "");
                    } else {
                        commom.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });

            c2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = 3;
                    rbok.setChecked(true);
                    rbgood.setChecked(false);
                    rbpoor.setChecked(false);
                    if (commom.is_internet_connected()) {
                        order_feedbackTask mytask = new order_feedbackTask();
                        mytask.execute(orderid, String.valueOf(pos), "");
                    } else {
                        commom.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });
            c3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = 1;
                    rbpoor.setChecked(true);
                    rbgood.setChecked(false);
                    rbok.setChecked(false);
                    if (commom.is_internet_connected()) {
                        order_feedbackTask mytask = new order_feedbackTask();
                        mytask.execute(orderid, String.valueOf(pos), "");
                    } else {
                        commom.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });


            // These are the locals filled from the first entry, not the fields of the same name,
            // which stay unset.
            Textview1.setText(text);
            Textview2.setText(text2);
        } catch (Exception ex) {

            CommonClass.writelog(tag, "Msg 193:" + ex.getMessage(), this);
        }

    }

    /**
     * Posts one rating and trims the pending list. userfound carries the outcome from the
     * background thread to onPostExecute; the returned string plays no part in that decision.
     */
    class order_feedbackTask extends AsyncTask<String, Void, String> {
        /**
         * Stays false unless the server confirms, so a network error, a JSON error or a refusal
         * all lead to the not-submitted toast.
         */
        boolean userfound;

        @Override
        protected void onPreExecute() {
            ringProgressDialog = ProgressDialog.show(OrderFeedbackNotificationActivity.this, "",
                    getResources().getString(R.string.loading), true);
            super.onPreExecute();
        }


        @Override
        public String doInBackground(String... num) {

            String responseString = null;
            String myData = "";
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);


            // Connectivity is checked again because it may have dropped between the tap and the
            // background run. Offline, the internet message is returned and no request is made.
            if (commom.is_internet_connected()) {
                try {
                    nameValuePairs.add(new BasicNameValuePair("OrderId", num[0]));
                    nameValuePairs.add(new BasicNameValuePair("Star", num[1]));
                    nameValuePairs.add(new BasicNameValuePair("Message", num[2]));
                    JSONParser jsonParser = new JSONParser();
                    // The three parameters come from execute(orderid, star, "") in the card
                    // listeners, in that order.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.ORDERFEEDBACK, "POST", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_responce);
                    if (jObj.has("Name") && jObj.getString("Name").equalsIgnoreCase("true")) {
                        userfound = true;
                        // Drop the answered entry and keep the remaining pending feedback entries
                        FeedbackValue = commom.getSession(ConstValue.COMMON_SHOWFEEDBACK);
                        String[] whole = FeedbackValue.split("@@@@####");
                        if (whole != null && whole.length > 0) {
                            // With one entry the list becomes "0", which onCreate treats as
                            // nothing pending. Otherwise entries 1 to n-1 are joined again with
                            // the separator, so "A@@@@####B@@@@####C" becomes "B@@@@####C".
                            if (whole.length == 1) {
                                commom.setSession(ConstValue.COMMON_SHOWFEEDBACK, "0");
                            } else {
                                for (int i = 1; i < whole.length; i++) {
                                    myData += whole[i];
                                    if (i != (whole.length - 1)) {
                                        myData += "@@@@####";
                                    }
                                }
                                commom.setSession(ConstValue.COMMON_SHOWFEEDBACK, myData);
                            }
                        }

                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "order_feedbackTask:doInBackground() 211 :JSONException Error: " + e.getMessage(), OrderFeedbackNotificationActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "order_feedbackTask:doInBackground() 215 :IOException Error: " + e.getMessage(), OrderFeedbackNotificationActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            // null after any parsed server reply, confirmed or not; otherwise the exception
            // message or the internet message.
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {

                ringProgressDialog.dismiss();
                // On success the whole task stack is replaced by LoginActivity, so the app does
                // not come back to this screen.
                if (userfound) {
                    commom.setToastMessage(getResources().getString(R.string.thnkuforfeedbck));
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else {
                    commom.setToastMessage(getResources().getString(R.string.feedbcknotsubmit));
                }

            } catch (Exception ex) {

                CommonClass.writelog(tag, "order_feedbackTask:onPostExecute() 243 : Error: " + ex.getMessage(), OrderFeedbackNotificationActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after cancellation, so the dialog is closed here instead.
            ringProgressDialog.dismiss();
        }
    }


    @Override
    protected void onResume() {

        // Logs the screen view to analytics on every resume, with the same screen code that
        // onCreate uses.
        CommonClass.AnalyticCall(this, tag, "20");
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
