/*
 * Fetches the signed-in customer's placed orders from the server and shows them as row_order_place
 * rows. The constructor starts getResultTask at once. Its onPreExecute shows a spinner dialog. Its
 * doInBackground sends the session customer id and app version code to ConstValue.MYORDERSPLACE
 * and parses the JSON array reply into fetchedItems. Its onPostExecute dismisses the dialog,
 * copies the items into mPostItems, reports failures and then notifies the registered
 * OnDataChangeListener. Rows read the same "Id", "DeliveryDate", "OrderStatus" and "TotalAmount"
 * keys as the plain order list.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Type Adapter for List
 */
public class OrderPlaceAdapter extends BaseAdapter {


    LayoutInflater inflater;
    Activity context;
    ArrayList<JSONObject> mPostItems;
    ArrayList<JSONObject> mPostMainItems;
    CommonClass common;
    ProgressDialog dialog;
    String tag = "OrderPlaceAdapter";

    OnDataChangeListener mOnDataChangeListener;


    /**
     * AsyncTask.execute must be called on the UI thread, where onPreExecute shows the dialog at
     * once. onPostExecute is posted back to that thread, so a listener set right after
     * construction is in place before it runs.
     */
    public OrderPlaceAdapter(Activity con) {
        context = con;
        mPostItems = new ArrayList<>();
        mPostMainItems = new ArrayList<>();
        common = new CommonClass(con);
        inflater = LayoutInflater.from(context);
        // Until the task finishes the list is empty, so getCount returns 0 and no rows are shown.
        new getResultTask().execute();
    }


    @Override
    public int getCount() {
        return mPostItems.size();//Your list's size
    }

    @Override
    public JSONObject getItem(int position) {
        return mPostItems.size() > 0 ? mPostItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Each call inflates a new row; convertView is not reused.
        View v = inflater.inflate(R.layout.row_order_place, null);

        TextView txtrderno = (TextView) v.findViewById(R.id.txtOrderNo);
        TextView txtorderDate = (TextView) v.findViewById(R.id.txtOrderDate);
        TextView txtstatus = (TextView) v.findViewById(R.id.txtStatus);
        TextView txtPrice = (TextView) v.findViewById(R.id.txtPrice);

        try {

            JSONObject obj = mPostItems.get(position);
            if (obj != null) {
                String id = context.getResources().getString(R.string.orderno) + " " + obj.getString("Id");
                String dateinfo = obj.getString("DeliveryDate");
                txtstatus.setText(obj.getString("OrderStatus"));
                txtPrice.setText(" " + context.getResources().getString(R.string.rs) + obj.getString("TotalAmount"));
                txtrderno.setText(id);
                txtorderDate.setText(dateinfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * The String result means success when null, including an empty reply. Otherwise it holds the
     * connectivity message or an exception message.
     */
    public class getResultTask extends AsyncTask<String, Void, String> {

        /**
         * fetchedItems stays null when offline, on an empty reply or after any parse or IO error;
         * onPostExecute reads that as nothing to copy.
         */
        String json_responce;
        ArrayList<JSONObject> fetchedItems;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... urls) {
            String responseString = null;
            // The capacity of 2 matches the two request parameters added below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("versioncode", ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            try {
                if (common.is_internet_connected()) {
                    json_responce = jsonParser.makeHttpRequest(ConstValue.MYORDERSPLACE, "GET", nameValuePairs);
                    // An empty body counts as a successful fetch with no data, so null is returned
                    // and, with an empty list, the no-orders toast is shown.
                    if (!(json_responce.equalsIgnoreCase(""))) {
                        JSONArray postItems = new JSONArray(json_responce);
                        ArrayList<JSONObject> items = new ArrayList<>();
                        for (int i = 0; i < postItems.length(); i++) {
                            items.add(postItems.getJSONObject(i));
                        }
                        // Assigned only after every element has parsed, so a bad element leaves
                        // fetchedItems null rather than half filled.
                        fetchedItems = items;
                    }
                } else {
                    // Offline is signalled with the exact COMMON_INTERNETMSG text, which
                    // onPostExecute compares with equals to choose the crash-screen mode.
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (fetchedItems != null) {
                // Clearing first makes mPostItems hold exactly the fetched set; mPostMainItems is
                // only appended to.
                mPostItems.clear();
                mPostItems.addAll(fetchedItems);
                mPostMainItems.addAll(fetchedItems);
                notifyDataSetChanged();
            }
            // Trace: a null result with 3 fetched items refreshes the list; a null result with 0
            // items shows the NoOrderInProcess toast instead.
            if (success == null) {
                if ((mPostItems != null) && mPostItems.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    common.setToastMessage(context.getResources().getString(R.string.NoOrderInProcess));
                }
            } else {
                // The offline message opens the crash screen in mode 1; any other error text opens
                // it in mode 0, both with the message and tag.
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(context, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(context, 0, tag, success);
                }
            }
            // The listener is called after every completion, whether the fetch succeeded, found
            // nothing or failed.
            if (mOnDataChangeListener != null)
                mOnDataChangeListener.onDataChanged();
        }

        @Override
        protected void onCancelled() {
        }

    }

    public interface OnDataChangeListener {
        public void onDataChanged();
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }


}
