/*
 * Shows one feedback thread: the customer's message and, when present, the team's reply. onCreate
 * parses the JSON passed in the select_feedback extra, takes its Feedbackid and hands it to
 * loadDataTask. That task fetches the details with a GET and fills the list through
 * FeedbackDetailAdapter. Back and the Up arrow both close the screen with the shared back
 * animation.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.FeedbackDetailAdapter;
import com.dalsarel.model.Feedback;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDetails extends AppCompatActivity {

    /**
     * Rebuilt on each successful load with at most two entries, the customer message first and the
     * reply second.
     */
    ArrayList<Feedback> listMessages;
    FeedbackDetailAdapter adapter;
    CommonClass common;
    ListView listMsg;
    /**
     * Written in doInBackground and read in onPostExecute, where AsyncTask delivers it on the UI
     * thread.
     */
    JSONObject jsonObject;
    JSONObject jOrderObj;
    ProgressDialog dialog;
    String fid = "";
    String tag = "FeedbackDetails";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_details);


        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        common = new CommonClass(this);

        // If the extra is not valid JSON or has no Feedbackid, the task never starts and the list
        // stays empty.
        try{
            jOrderObj = new JSONObject(getIntent().getExtras().getString("select_feedback"));
            fid = jOrderObj.getString("Feedbackid");
            listMsg = (ListView)findViewById(R.id.lvmsg);

            loadDataTask mytask = new loadDataTask();
            mytask.execute(fid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    class loadDataTask extends AsyncTask<String, Void, String> {
        boolean feedbackfound = false;

        @Override
        protected void onPreExecute() {

            dialog = new ProgressDialog(FeedbackDetails.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                    // params[0] is the fid passed to execute in onCreate.
                    nameValuePairs.add(new BasicNameValuePair("Feedbackid", params[0]));
                    JSONParser jParser = new JSONParser();

                    String json = jParser.makeHttpRequest(ConstValue.FEEDBACKDETAIL,
                            "GET", nameValuePairs);

                    // An empty or non-JSON reply throws JSONException, whose message becomes the
                    // result, so onPostExecute shows the retry toast.
                    jsonObject = new JSONObject(json);
                    // Counts as found only when Feedback exists and is neither "false" nor
                    // "Error", compared without case.
                    if(jsonObject.has("Feedback")&& !jsonObject.getString("Feedback").equalsIgnoreCase("false")&& !jsonObject.getString("Feedback").equalsIgnoreCase("Error"))
                    {
                        feedbackfound=true;
                    }
                    else{
                        feedbackfound=false;
                    }

                }
                else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            }catch (JSONException e) {
                responseString=e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), FeedbackDetails.this);
            }
            catch (IOException e) {
                // An IOException leaves the result null and feedbackfound false, which also leads
                // to the retry toast.
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 156 : Error: " + e.getMessage(), FeedbackDetails.this);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                dialog.dismiss();
                if(feedbackfound==true) {
                    listMessages = new ArrayList<Feedback>();
                    // Blank texts are skipped. The true flag and "you" label mark the customer
                    // side with Feedbackdate, while the reply uses false, the team label and
                    // Processeddate.
                    if (!jsonObject.getString("Feedback").toString().trim().equalsIgnoreCase(""))
                        listMessages.add(new Feedback("", "", jsonObject.getString("Feedback").toString(),"",true, "", getResources().getString(R.string.you),jsonObject.getString("Feedbackdate").toString()));
                    if (!jsonObject.getString("Response").toString().trim().equalsIgnoreCase(""))
                        listMessages.add(new Feedback("", "", jsonObject.getString("Response").toString(), "", false, "", getResources().getString(R.string.tfteam),jsonObject.getString("Processeddate").toString()));
                    adapter = new FeedbackDetailAdapter(FeedbackDetails.this, listMessages);
                    listMsg.setAdapter(adapter);
                }
                else {
                    // result is null when the server reports no feedback
                    if(ConstValue.COMMON_INTERNETMSG.equalsIgnoreCase(result))
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    else
                        common.setToastMessage(getResources().getString(R.string.plztryagain));
                }
            }catch (Exception ex){
                CommonClass.writelog(tag, "onPostExecute() Exception 171 : Error: " + ex.getMessage(), FeedbackDetails.this);
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(FeedbackDetails.this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(FeedbackDetails.this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }
}
