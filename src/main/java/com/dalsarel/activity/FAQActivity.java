/*
 * Shows a list of FAQ entries fetched from the server. onCreate prepares the action bar, a
 * progress dialog and a ListView bound to an FAQAdapter over mPostItems. onResume starts
 * getResultTask only while that list is empty, and otherwise just refreshes the adapter. The task
 * sends the session key to the FAQ endpoint, parses the reply as a top-level JSON array and
 * refills both item lists, then onPostExecute notifies the adapter. On failure it opens
 * CommonClass.AppCrashScreen. The progress dialog is also dismissed by the adapter's data-change
 * callback and in onDestroy.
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
import com.dalsarel.adapters.FAQAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends AppCompatActivity  {
    CommonClass common;
    static final String tag ="FAQ_Fragments";
    ProgressDialog dialog ;
    ListView listView;
    FAQAdapter faqAdapter;
    /**
     * mPostItems is the list the adapter displays. mPostMainItems receives the same JSON objects
     * on every successful fetch.
     */
    ArrayList<JSONObject> mPostItems,mPostMainItems;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();
        // Logs an analytics event with the screen name "FAQ" and code "13"; onResume sends the
        // same event again.
        CommonClass.AnalyticCall(getApplicationContext(),"FAQ","13");

        try{
            common = new CommonClass(getApplicationContext());

            common.ShowAndroidLog(getApplicationContext(), tag, "OnCreate Method Call");


            dialog = new ProgressDialog(this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            listView = (ListView)findViewById(R.id.listViewFAQactivity);
            // The adapter is built over mPostItems itself, so the task fills that list in place
            // and notifyDataSetChanged shows the new rows.
            faqAdapter = new FAQAdapter(this, mPostItems);
            listView.setAdapter(faqAdapter);

        }catch (Exception ex){
            common.writelog(tag,"onCreateView() "+42+" : Error: "+ex.getMessage(),this);
        }

        // Registered outside the try block, so it depends on faqAdapter having been created above.
        // Any data change reported by the adapter closes the spinner.
        faqAdapter.setOnDataChangeListener(new FAQAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onResume() {
        CommonClass.AnalyticCall(FAQActivity.this,"FAQ","13");
        super.onResume();

        // Fetches only while the list is empty, so returning to a loaded screen does not refetch.
        // If the server returns an empty array, every resume triggers another fetch.
        if(mPostItems.size()<=0) {
            common.ShowAndroidLog(getApplicationContext(), tag, "OnResume getResultTask Method Call");

            new getResultTask().execute();
        }else{
            faqAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog if it is still showing so it does not outlive the activity window.
        if(dialog != null)
            dialog.dismiss();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Goes back with the same exit animation as onBackPressed, then still falls
                    // through to the superclass handler below.
                    super.onBackPressed();
                    common.onBackClickAnimation(this);
                    break;
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity","onOptionsItemSelected() Error:118:"+ex.getMessage());

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }


    public class getResultTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            dialog.show();
            common.ShowAndroidLog(getApplicationContext(), tag, "onPreExecute");

        }

        @Override
        protected String doInBackground(String... params) {
            common.ShowAndroidLog(getApplicationContext(), tag, "doInBackground Before");

            String responseString = null;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustID", common
                    .getSession(ConstValue.COMMON_KEY)));


            JSONParser jsonParser = new JSONParser();

            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETFAQ, "GET", nameValuePairs);

                    // An empty response skips parsing, leaves both lists as they were and still
                    // returns null, which onPostExecute treats as success.
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONArray postItems = new JSONArray(json_responce);
                        // Both lists are cleared and refilled from the background thread, with one
                        // entry per array element.
                        mPostItems.clear();
                        mPostMainItems.clear();

                        for(int i=0;i<postItems.length();i++){
                            mPostItems.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }


                    }

                } catch (JSONException e) {
                    responseString = e.getMessage();
                    common.writelog(tag,"getResultTask:doInBackground()"+" 140 :JSONException Error: "+e.getMessage(),FAQActivity.this);

                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    common.writelog(tag,"getResultTask:doInBackground()"+" 145 :IOException Error: "+e.getMessage(),FAQActivity.this);
                }

            } else {
                // Returned as a marker so onPostExecute can choose error screen type 1.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getApplicationContext(), tag, "doInBackground After");

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {

                if (success == null) {

                    // mPostItems is created in onCreate and never reassigned, so this branch runs
                    // on every success.
                    if (mPostItems != null) {
                        common.ShowAndroidLog(getApplicationContext(), tag, "onPostExecute Before notifyDataSetChanged");
                        faqAdapter.notifyDataSetChanged();
                        common.ShowAndroidLog(getApplicationContext(), tag, "onPostExecute After notifyDataSetChanged");
                        if(dialog.isShowing())
                            dialog.dismiss();

                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    // Flag 1 is used for the exact no-internet message and flag 0 for other
                    // errors. These paths do not dismiss the dialog here.
                    CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);

                } else {
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);

                }
            }catch (Exception ex){
                common.writelog(tag,"getResultTask:onPostExecute()"+" 171 : Error: "+ex.getMessage(),FAQActivity.this);
            }
        }


        @Override
        protected void onCancelled() {

        }
    }

}
