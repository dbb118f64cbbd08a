/*
 * Loads one customer's transaction history from the server as soon as the adapter is built, and
 * shows each entry as a list row with month, count and amount. The constructor starts
 * getResultTask. Its onPreExecute finds the activity's swipe layout and shows a blocking spinner
 * unless a pull-to-refresh is already running. doInBackground sends a GET with CustomerId and
 * parses the body as a JSON array. onPostExecute swaps in the new rows, or routes an error text to
 * AppCrashScreen, then calls the optional listener and stops both spinners.
 */
package com.dalsarel.adapters;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.TransactionActivity;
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

public class Hstryadapter extends BaseAdapter {

    TransactionActivity context;
    /**
     * mPostItems backs getCount, getItem and getView and is replaced on each successful load;
     * mPostMainItems only receives the same rows appended and is never cleared here.
     */
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    OnDataChangeListener mOnDataChangeListener;
    LayoutInflater inflater;
    CommonClass common;
    /**
     * dialog and swipe are set by getResultTask.onPreExecute and read again in its onPostExecute.
     */
    ProgressDialog dialog;
    String cid;
    SwipeRefreshLayout swipe;

    public Hstryadapter(TransactionActivity historyActivity, String custID) {

        context = historyActivity;
        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();
        common = new CommonClass(historyActivity);
        cid = custID;

        // Make Inflater to inflate our custom list row
        inflater = LayoutInflater.from(context);

        // Until this task finishes getCount is 0. Because onPostExecute is posted to the main
        // thread, a listener set right after construction on that thread is in place when it
        // fires.
        getResultTask getResult = new getResultTask();
        getResult.execute(cid);
    }

    @Override
    public int getCount() {
        return mPostItems.size();
    }

    @Override
    public Object getItem(int pos) {
        // An empty list yields null, but on a non-empty list an out-of-range position still throws
        // from ArrayList.
        if (mPostItems.size() > 0) {
            return mPostItems.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // INFLATE
        convertView = inflater.inflate(R.layout.row_transaction, null);
        // A fresh row is inflated on every call; convertView is not reused.
        TextView txtmonth = (TextView) convertView.findViewById(R.id.txttransdate);
        TextView txtcount = (TextView) convertView.findViewById(R.id.txttranstype);
        TextView txtPrice = (TextView) convertView.findViewById(R.id.txttransAmt);

        try {

            JSONObject obj = mPostItems.get(position);
            if (obj != null) {
                // A row whose MonthandYear is the text false, in any case, has its three views
                // hidden instead of filled. A missing key throws JSONException, which is only
                // printed, and the row keeps its layout defaults.
                if (!obj.getString("MonthandYear").equalsIgnoreCase("false")) {
                    String month = obj.getString("MonthandYear");
                    String amount = obj.getString("Amount");
                    String count = obj.getString("Count");
                    String flge = obj.getString("Count");
                    txtmonth.setText(Html.fromHtml(month));
                    txtcount.setText(Html.fromHtml(count));
                    txtPrice.setText(Html.fromHtml(amount));
                } else {
                    txtcount.setVisibility(View.INVISIBLE);
                    txtPrice.setVisibility(View.INVISIBLE);
                    txtmonth.setVisibility(View.INVISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class getResultTask extends AsyncTask<String, Void, String> {

        ArrayList<JSONObject> loadedItems;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // A load started by pull-to-refresh already shows the swipe spinner, so the
                // blocking dialog is skipped. If the layout is not found, the exception is logged
                // and no dialog appears.
                swipe = (SwipeRefreshLayout) context.findViewById(R.id.swipe_refresh_layouttrans);
                if (swipe.isRefreshing() == false) {
                    dialog = new ProgressDialog(context, R.style.MyTheme);
                    dialog.setCancelable(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.show();
                }
            } catch (Exception ex) {
                CommonClass.writelog("HstryAdapter", "onPreExecute() Exception 126 Error:" + ex.getMessage(), context);
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // A null return means success; any non-null string is an error text for onPostExecute.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // The id comes from the cid field, not from the execute argument.
            nameValuePairs.add(new BasicNameValuePair("CustomerId", cid));
            JSONParser jsonParser = new JSONParser();

            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETHISTORY, "GET", nameValuePairs);

                    // An empty body leaves loadedItems null but still returns null, so
                    // onPostExecute keeps the current rows and still notifies.
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONArray postItems = new JSONArray(json_responce);

                        // A body that is not a JSON array throws before the rows are replaced in
                        // onPostExecute, so the previous rows stay on screen.
                        ArrayList<JSONObject> items = new ArrayList<JSONObject>();

                        for (int i = 0; i < postItems.length(); i++) {
                            items.add(postItems.getJSONObject(i));
                        }
                        loadedItems = items;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog("HstryAdapter", "doInBackground() JSONException 150 Error:" + e.getMessage(), context);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog("HstryAdapter", "doInBackground() IOException 154 Error:" + e.getMessage(), context);
                }

            } else {
                // Returning this exact constant makes onPostExecute call AppCrashScreen with mode
                // 1.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {

                // On success the loaded rows replace the shown ones, so 3 old rows and 5 loaded
                // give a count of 5.
                if (success == null) {
                    if (loadedItems != null) {
                        mPostItems.clear();
                        mPostItems.addAll(loadedItems);
                        mPostMainItems.addAll(loadedItems);
                    }
                    if (mPostItems != null) {
                        notifyDataSetChanged();
                    }
                } else {
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(context, 1, "HstryAdapter", success);
                    } else {
                        CommonClass.AppCrashScreen(context, 0, "HstryAdapter", success);
                    }
                }
                // The listener fires after both the success and the error paths.
                if (null != mOnDataChangeListener) {
                    mOnDataChangeListener.onDataChanged();
                }
                // No dialog is shown when the load was started by a swipe refresh
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Any exception here or above, including a swipe layout that was not found, is
                // only logged.
                swipe.setRefreshing(false);
            } catch (Exception ex) {
                CommonClass.writelog("HstryAdapter", "onPostExecute() 180 Error:" + ex.getMessage(), context);
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    // SETTING THE LISTENER
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        // Only one listener is held; each call replaces the previous one.
        mOnDataChangeListener = onDataChangeListener;
    }

    // INTERFACE FOR DATA CHANGE CALLBACK
    public interface OnDataChangeListener {
        public void onDataChanged();
    }
}
