/*
 * Backs a transaction list with JSON rows that one of two background tasks loads, chosen by which
 * constructor is used. The four-argument constructor runs getFilterResult. That task reads the
 * transaction JSON last cached in the session and keeps the rows whose "Type" matches the given
 * status. It sums their amounts into a total that is appended to the label in the activity's
 * txtclosebal view. The three-argument constructor runs getResultTask, which fetches the
 * customer's transactions from the server, caches the raw response in the session and swaps the
 * rows into the list. Both tasks notify the adapter and then the optional OnDataChangeListener on
 * the UI thread.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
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

public class TransactionAdapter extends BaseAdapter {
    String tag = "TransactionAdapter";
    LayoutInflater inflater;
    Activity context;
    ProgressDialog dialog;
    /**
     * mPostItems is the list that getView renders. mPostMainItems gets every loaded row appended
     * by either task and is never cleared in this class, so it grows across loads.
     */
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    CommonClass common;
    String cid;
    TextView tx;
    /**
     * totalcount starts at zero and is only ever added to, one filtered row's Amount at a time.
     */
    float totalcount = 0, intamount;
    String amount, label, orglabel;
    /**
     * -1 means no status filter, and the three-argument constructor leaves it at that value.
     */
    int status = -1;
    OnDataChangeListener mOnDataChangeListener;
    String json_responceTRans;
    SwipeRefreshLayout swipe;

    /**
     * textdata is kept twice: label gets the total appended, and orglabel is restored when no rows
     * match.
     */
    public TransactionAdapter(TransactionActivity con, int status, String custID, String textdata) {

        try {

            label = textdata;
            orglabel = textdata;
            this.status = status;
            context = con;
            mPostItems = new ArrayList<>();
            mPostMainItems = new ArrayList<>();
            common = new CommonClass(con);
            cid = custID;
            inflater = LayoutInflater.from(context);
            // Must stay last: execute() calls onPreExecute at once on this thread, and that uses
            // context, while doInBackground uses common, status and both lists.
            new TransactionAdapter.getFilterResult().execute();

        } catch (Exception ex) {
            CommonClass.writelog(tag, "TransactionAdapter() Exception 74: Data: Status:" + status + " ::CustID:" + custID + " ::textdata:" + textdata + " :: : Error: " + ex.getMessage(), context);
        }
    }


    /**
     * Builds an unfiltered adapter whose rows come fresh from the server; status stays -1.
     */
    public TransactionAdapter(TransactionActivity activity, String custID, String textdata) {
        try {

            label = textdata;
            orglabel = textdata;
            context = activity;
            mPostItems = new ArrayList<>();
            mPostMainItems = new ArrayList<>();
            common = new CommonClass(activity);
            cid = custID;
            inflater = LayoutInflater.from(context);
            new TransactionAdapter.getResultTask().execute();

        } catch (Exception ex) {

            CommonClass.writelog(tag, "TransactionAdapter()::Data:: CustID:" + custID + " ::textdata:" + textdata + " Exception 74 : Error: " + ex.getMessage(), context);
        }
    }

    @Override
    public int getCount() {
        return mPostItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty; otherwise ArrayList.get throws for an out-of-range
        // position.
        return mPostItems.size() > 0 ? mPostItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not reused. Each row
        // therefore starts from the layout's defaults, so the INVISIBLE settings below never need
        // undoing for another row.
        View view = inflater.inflate(R.layout.row_transaction_details, null);

        TextView txtorderDate = (TextView) view.findViewById(R.id.txttransdate);
        TextView txtstatus = (TextView) view.findViewById(R.id.txttranstype);
        TextView txtPrice = (TextView) view.findViewById(R.id.txttransAmt);
        TextView txtbal = (TextView) view.findViewById(R.id.txttransBal);
        TextView txttypename = (TextView) view.findViewById(R.id.txttypename);
        TextView txttypebal = (TextView) view.findViewById(R.id.txtBal);

        try {

            JSONObject obj = mPostItems.get(position);
            if (obj != null) {

                // A "date" holding the literal string "false" marks a placeholder row: every field
                // is hidden, but the row still takes its slot. If any key read here is missing,
                // getString throws and the remaining fields stay unfilled.
                if (!obj.getString("date").equalsIgnoreCase("false")) {
                    String date = obj.getString("date");
                    String amount = obj.getString("Amount");
                    String type = obj.getString("Idname");
                    obj.getString("Type");
                    String color = obj.getString("Color");
                    String Balance = obj.getString("Bal");
                    String TextBalance = obj.getString("BalName");
                    String TextAmount = obj.getString("AmtName");

                    txtorderDate.setText(Html.fromHtml(date));
                    txtstatus.setText(Html.fromHtml(type));
                    // Amount and balance are prefixed with the R.string.rs text and a space, then
                    // parsed as HTML like the other fields.
                    txtPrice.setText(Html.fromHtml(context.getResources().getString(R.string.rs) + " " + amount));
                    txtbal.setText(Html.fromHtml(context.getResources().getString(R.string.rs) + " " + Balance));
                    // Color.parseColor throws IllegalArgumentException on an unparseable value;
                    // such a row keeps the layout's default text color.
                    try {
                        txtPrice.setTextColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        CommonClass.writelog(tag, "getView() IllegalArgumentException : Error: " + e.getMessage(), context);
                    }

                    // AmtName and BalName use the same "false" value to hide only their own
                    // caption.
                    if (!TextAmount.equalsIgnoreCase("false")) {
                        txttypename.setText(Html.fromHtml(TextAmount));
                    } else {
                        txttypename.setVisibility(View.INVISIBLE);
                    }
                    if (!TextBalance.equalsIgnoreCase("false")) {
                        txttypebal.setText(Html.fromHtml(TextBalance));
                    } else {
                        txttypebal.setVisibility(View.INVISIBLE);

                    }
                } else {
                    txtstatus.setVisibility(View.INVISIBLE);
                    txtPrice.setVisibility(View.INVISIBLE);
                    txtorderDate.setVisibility(View.INVISIBLE);
                    txtbal.setVisibility(View.INVISIBLE);
                    txttypename.setVisibility(View.INVISIBLE);
                    txttypebal.setVisibility(View.INVISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonClass.writelog(tag, "getView() JSONException 191 : Error: " + e.getMessage(), context);
        }
        return view;
    }


    /**
     * Reads rows from the session cache rather than the network. It still proceeds only when
     * is_internet_connected returns true and otherwise returns COMMON_INTERNETMSG.
     */
    public class getFilterResult extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
            dialog = new ProgressDialog(context, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            if (common.is_internet_connected()) {
                try {
                    json_responceTRans = common.getSession(ConstValue.COMMON_MYTRANS);
                    // An empty cache leaves the list empty and returns null, which onPostExecute
                    // reports as no details.
                    if (!json_responceTRans.equalsIgnoreCase("")) {
                        JSONArray postItems = new JSONArray(json_responceTRans);
                        mPostItems.clear();

                        for (int i = 0; i < postItems.length(); i++) {
                            JSONObject jobjs = postItems.getJSONObject(i);
                            // Type is compared as text with the status number, so status 2 keeps
                            // rows whose Type is "2". Each kept Amount is parsed as a float and
                            // added: rows of 100.5 and 49.5 give a totalcount of 150.0.
                            if (status != -1) {
                                if (jobjs.getString("Type").equals(String.valueOf(status))) {
                                    mPostItems.add(postItems.getJSONObject(i));
                                    mPostMainItems.add(postItems.getJSONObject(i));
                                    amount = jobjs.getString("Amount");
                                    intamount = Float.parseFloat(amount);
                                    totalcount += intamount;

                                }
                            } else {
                                mPostItems.add(postItems.getJSONObject(i));
                                mPostMainItems.add(postItems.getJSONObject(i));

                            }

                        }
                    }

                } catch (JSONException e) {
                    // A parse error returns its message, and any rows already added stay in both
                    // lists.
                    responseString = e.getMessage();
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            dialog.dismiss();
            // A null result means the load succeeded, even when no rows matched.
            if (success == null) {
                if (mPostItems != null && mPostItems.size() != 0) {
                    notifyDataSetChanged();
                    // Statuses 0 to 3 each pick a caption, and the total follows it on a new line,
                    // formatted to two decimals (150.0 becomes "150.00"). With status -1 or any
                    // other value the label is set unchanged.
                    if (label != null && !label.equals("")) {
                        tx = (TextView) context.findViewById(R.id.txtclosebal);
                        if (status == 1) {
                            label = label + " \n" + context.getResources().getString(R.string.TotalPaymentAmt) + " " + String.format("%.2f", totalcount);
                        } else if (status == 2) {
                            label = label + " \n" + context.getResources().getString(R.string.TotalRefundAmt) + " " + String.format("%.2f", totalcount);
                        } else if (status == 3) {
                            label = label + " \n" + context.getResources().getString(R.string.TotalCashbackAmt) + " " + String.format("%.2f", totalcount);
                        } else if (status == 0) {
                            label = label + " \n" + context.getResources().getString(R.string.TotalSpendAmt) + " " + String.format("%.2f", totalcount);
                        }

                        tx.setText(label);
                    }
                } else {
                    // With no rows the view goes back to orglabel, dropping any total, and a toast
                    // reports that there are no details.
                    tx = (TextView) context.findViewById(R.id.txtclosebal);
                    tx.setText(orglabel);
                    common.setToastMessage(context.getResources().getString(R.string.Nodetail));
                }

            } else {
                // The offline message is told apart from every other error only by the 1 or 0
                // passed to AppCrashScreen.
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {

                    CommonClass.AppCrashScreen(context, 1, tag, success);
                } else {

                    CommonClass.AppCrashScreen(context, 0, tag, success);
                }
            }

            // The listener runs after every outcome (rows, no rows or error) and after
            // notifyDataSetChanged.
            if (mOnDataChangeListener != null) {
                mOnDataChangeListener.onDataChanged();
            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * fetched stays null when the request fails before parsing or the reply is empty, and then the
     * displayed rows are left as they were.
     */
    public class getResultTask extends AsyncTask<String, Void, String> {
        private ArrayList<JSONObject> fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity must contain swipe_refresh_layouttrans; this task and onPostExecute
            // both use the layout.
            swipe = (SwipeRefreshLayout) context.findViewById(R.id.swipe_refresh_layouttrans);

            // While the SwipeRefreshLayout already shows its spinner, no dialog is created, so the
            // dialog field may still hold an earlier task's dialog.
            if (!swipe.isRefreshing()) {
                dialog = new ProgressDialog(context, R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // CustomerID is the only parameter sent with the GET request.
            nameValuePairs.add(new BasicNameValuePair("CustomerID", cid));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responceTRans = jsonParser.makeHttpRequest(ConstValue.GETTRANSDETAILS, "GET", nameValuePairs);
                    // The raw response is cached before it is checked, so even an empty reply
                    // overwrites the cache that getFilterResult reads.
                    common.setSession(ConstValue.COMMON_MYTRANS, json_responceTRans);
                    if (!json_responceTRans.equalsIgnoreCase("")) {
                        JSONArray postItems = new JSONArray(json_responceTRans);
                        // Rows are collected in a fresh list and swapped into the adapter list on
                        // the UI thread, so a refresh does not duplicate rows.
                        fetched = new ArrayList<>();
                        for (int i = 0; i < postItems.length(); i++) {

                            fetched.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }
                    }

                } catch (JSONException e) {
                    // A JSONException partway through leaves fetched holding the rows read so far,
                    // and onPostExecute still swaps those in.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "doInBackground() JSONException 184 : Error: " + e.getMessage(), context);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "doInBackground() IOException 189 : Error: " + e.getMessage(), context);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {

                // Runs on the UI thread, so the list that getView reads changes only here and
                // never while the background work runs.
                if (fetched != null) {
                    mPostItems.clear();
                    mPostItems.addAll(fetched);
                }
                if (success == null) {
                    // When fetched was null the list keeps its earlier rows, so an empty reply
                    // after a good load shows those rows instead of the toast.
                    if (mPostItems != null && mPostItems.size() != 0) {
                        notifyDataSetChanged();
                    } else {
                        common.setToastMessage(context.getResources().getString(R.string.Nodetail));
                    }
                } else {

                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {

                        CommonClass.AppCrashScreen(context, 1, tag, success);
                    } else {

                        CommonClass.AppCrashScreen(context, 0, tag, success);
                    }
                }

                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onDataChanged();
                }
                // no dialog is shown when the load was started by pull-to-refresh
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The refresh spinner is stopped on every outcome that gets this far without
                // throwing.
                swipe.setRefreshing(false);
            } catch (Exception ex) {

                // Any runtime failure here, such as a missing dialog or swipe view, is only
                // logged.
                CommonClass.writelog(tag, "onPostExecute() 235 : Error: " + ex.getMessage(), context);
            }
        }
    }

    //DataChangeListener interface
    public interface OnDataChangeListener {
        /**
         * Called once each time a load finishes, whatever its result.
         */
        public void onDataChanged();
    }

    //set the listeners
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        // Only one listener is held: a new call replaces the earlier one, and null stops the
        // callbacks.
        mOnDataChangeListener = onDataChangeListener;
    }


}
