/*
 * Displays one policy text fetched from the server. onCreate reads the integer "flag" extra, sets
 * the matching heading and runs getDATATask with that number as the PolicyType. The task sends a
 * GET to ConstValue.GETPOLICYDETAIL, passing the stored ConstValue.COMMON_KEY session value as
 * CustId. It keeps the JSON "Message" field in the activity's txt field. onPostExecute renders txt
 * as HTML on success or opens the shared crash screen with the error text; connectivity is checked
 * both before starting and inside the background work.
 */
package com.dalsarel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class About_us extends AppCompatActivity {
    CommonClass common;
    TextView txthead,txtdetail;
    ProgressBar progressBar;
    String txt="";
    String tag="About_us_activity";
    /**
     * flag stays 0 unless the extra is 1, 2 or 3. In that case the heading is left unset and "0"
     * is sent as the PolicyType.
     */
    int flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        CommonClass.AnalyticCall(getApplicationContext(), tag, "37");

        common = new CommonClass(this);
        txthead=(TextView)findViewById(R.id.textheadline);
        txtdetail=(TextView)findViewById(R.id.detailtext);

        if(common.is_internet_connected()) {

            // getExtras() is called outside the try, so the launching intent must carry extras.
            int flag1 = getIntent().getExtras().getInt("flag");
            try {
                if (flag1 ==1) {
                    txthead.setText(getResources().getString(R.string.termsOfuse));
                    flag=1;
                } else if (flag1 == 2) {
                    txthead.setText(getResources().getString(R.string.PrivacyPolicy));
                    flag=2;
                } else if(flag1 == 3) {
                    txthead.setText(getResources().getString(R.string.CancelRefund));
                    flag=3;
                }
                // The progress bar is looked up before the task is created because onPreExecute
                // makes it visible.
                progressBar = (ProgressBar) findViewById(R.id.progressbar);
                getDATATask mytask = new getDATATask();
                mytask.execute(String.valueOf(flag));
            } catch (Exception ex) {
                CommonClass.writelog(tag, "On_Create::ERROR:65" + ex.getMessage(), About_us.this);
            }
        }
        else {common.setToastMessage(ConstValue.COMMON_INTERNETMSG);}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {

                super.onBackPressed();
                common.onBackClickAnimation(About_us.this);
            }
        }
        catch(Exception ex)
        {
            Log.e("ViewCartActivity","onOptionsItemSelected() Error:118:"+ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(About_us.this);
    }


    /**
     * doInBackground returns null when the request completed, whether or not a message was found,
     * and an error string otherwise. onPostExecute branches on that result.
     */
    public class getDATATask extends AsyncTask<String, Void, String> {

        /**
         * This is written on the background thread and read in onPostExecute. It is true only when
         * the response had a non-empty "Message".
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = null;
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("PolicyType", params[0]));
            JSONParser jsonParser = new JSONParser();

            if(common.is_internet_connected()){
            try {
                String json_responce = jsonParser.makeHttpRequest(ConstValue.GETPOLICYDETAIL, "GET", nameValuePairs);
                // An empty response sets userfound to false but still returns null, so
                // onPostExecute changes nothing on screen.
                if (!json_responce.equalsIgnoreCase("")) {
                    JSONObject obj = new JSONObject(json_responce);

                    if (obj.has("Message") && !obj.getString("Message").equalsIgnoreCase("")) {
                        // The text is held in the outer activity's field so onPostExecute can
                        // render it on the UI thread.
                        txt = obj.getString("Message");
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } else {
                    userfound = false;
                }

            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "getResultTask:doInBackground() 140 :JSONException Error: "+ e.getMessage(),About_us.this);
            }
            catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "getResultTask:doInBackground() 145 :IOException Error: "+ e.getMessage(),About_us.this);
            }
            }
            else{ responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
         // null with a found message renders the text. Any non-null value hides the progress bar
         // and opens the crash screen: mode 1 for the no-internet string, mode 0 for a JSON or IO
         // error message.
         if(success==null)
            {
                if(userfound==true)
                {
                    // The server's text may contain HTML markup, which Html.fromHtml turns into
                    // styled text.
                    txtdetail.setText(Html.fromHtml(txt));
                    progressBar.setVisibility(View.GONE);
                }
            }else{
             progressBar.setVisibility(View.GONE);
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(About_us.this.getApplicationContext(), 1, About_us.this.tag, success);
                } else {
                    CommonClass.AppCrashScreen(About_us.this.getApplicationContext(), 0, About_us.this.tag, success);
                }
         }
            }catch (Exception ex){
                Log.e("FAQAdapter", "onPostExecute: Error:" +ex.getMessage());
                CommonClass.writelog(tag, "getResultTask:onPostExecute() 171 : Error: "+ ex.getMessage(),About_us.this);
            }
        }
        @Override
        protected void onCancelled()
        {
        }
    }
}
