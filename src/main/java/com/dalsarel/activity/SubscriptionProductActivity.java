/*
 * Lists the products the customer can subscribe to. onCreate sets up the toolbar and views, and
 * each onResume starts GetSubscribeProductList, so the list is fetched again whenever the screen
 * returns to the foreground. The task requests the product array for the current customer on a
 * background thread and stores each element in two field lists. onPostExecute then either attaches
 * a new SubscriptionListAdapter over mPostItems or shows the empty layout with the server's
 * message. Failures are written to the log, and a returned error string shows a toast.
 */
package com.dalsarel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SubscriptionListAdapter;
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

public class SubscriptionProductActivity extends AppCompatActivity {

    RecyclerView mRecyclerview;
    RelativeLayout mEmptySubListLL;
    ProgressBar mProgressbar;
    TextView mTxtEmpty;
    SubscriptionListAdapter mAdapterSubList;
    /**
     * Both lists are replaced with new instances at the start of each fetch, so a reload never
     * adds to an earlier result; they receive the same JSONObject elements.
     */
    ArrayList<JSONObject> mPostItems = new ArrayList<JSONObject>(), mPostMainItems = new ArrayList<JSONObject>();
    CommonClass common;
    /**
     * Holds the raw response text so that onPostExecute can read the server's "Message" when no
     * products were loaded.
     */
    String json = "";
    String tag = "SubscriptionProductActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_subscription_product);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getResources().getString(R.string.crtnwsub));
            common = new CommonClass(this);

            mProgressbar = findViewById(R.id.progressbar);
            mEmptySubListLL = findViewById(R.id.EmptysublistLL);
            mRecyclerview = findViewById(R.id.sublistrecycler);
            mRecyclerview.setLayoutManager(new LinearLayoutManager(this));

        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:24:" + ex.getMessage(), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting the task from onResume instead of onCreate also reloads the list after the user
        // returns from another screen.
        new GetSubscribeProductList().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case android.R.id.home:
                    // Calls the superclass method directly, so the animation runs once here
                    // instead of again through this class's onBackPressed.
                    super.onBackPressed();
                    common.onBackClickAnimation(this);
                    break;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onOptionsItemSelected() Error:436:" + ex.getMessage(), this);
        }
        // The superclass result is returned for every item, including the up button.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }


    class GetSubscribeProductList extends AsyncTask<String, Void, String> {
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            mProgressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    // The new lists are assigned on the background thread and read only in
                    // onPostExecute, which runs after doInBackground has returned.
                    mPostItems = new ArrayList<JSONObject>();
                    mPostMainItems = new ArrayList<JSONObject>();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("Category", "0"));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    JSONParser jParser = new JSONParser();
                    json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIBEPRODUCT, "GET", nameValuePairs);
                    // The response must be a top-level JSON array. An object response throws
                    // JSONException, and its message is returned instead.
                    JSONArray postItems = new JSONArray(json);

                    // If reading fails partway through, the elements already added stay in the
                    // lists, but the returned message makes onPostExecute show the error toast
                    // instead of the list.
                    try {
                        for (int i = 0; i < postItems.length(); i++) {
                            mPostItems.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }

                    } catch (Exception ex) {
                        responseString = ex.getMessage();
                        CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + ex.getMessage(), SubscriptionProductActivity.this);
                    }

                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), SubscriptionProductActivity.this);
            } catch (IOException e) {
                // toString is used here, so the returned text includes the exception class name as
                // well as its message.
                responseString = e.toString();
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 156 : Error: " + e.getMessage(), SubscriptionProductActivity.this);
            }
            return responseString;
        }


        @Override
        protected void onPostExecute(String result) {

            // Null means success. Any non-null string, including the offline message, only hides
            // the progress bar and shows the generic error toast.
            if (result == null) {
                try {
                    mProgressbar.setVisibility(View.GONE);

                    // Example: a response array of five objects gives five rows and hides the
                    // empty layout.
                    if (mPostItems != null && mPostItems.size() != 0) {
                        mEmptySubListLL.setVisibility(View.GONE);
                        // A new adapter is created on each successful load, so the list always
                        // shows the latest fetch.
                        mAdapterSubList = new SubscriptionListAdapter(com.dalsarel.activity.SubscriptionProductActivity.this, mPostItems);
                        mRecyclerview.setAdapter(mAdapterSubList);
                    } else {
                        mEmptySubListLL.setVisibility(View.VISIBLE);
                        JSONObject obj = new JSONObject(json);
                        mTxtEmpty.setText(Html.fromHtml(obj.getString("Message")));
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onPostExecute() Exception 171 : Error: " + ex.getMessage(), SubscriptionProductActivity.this);
                }
            } else {
                mProgressbar.setVisibility(View.GONE);
                common.setToastMessage(getResources().getString(R.string.error));
            }
        }

    }
}
