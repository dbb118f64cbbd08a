/*
 * Fetches the house numbers of one society from the server and lists them by name in a filterable
 * AdapterView list. Construction starts getResultTask, which posts the society id in the
 * background and parses the JSON array. On the main thread it then fills the shown list and its
 * full copy and reports through OnDataChangeListener whether the result was empty. filter narrows
 * the shown list from the full copy and toggles the txtaddhouse and btnAddNew views in the hosting
 * activity.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectHomenoAdapter extends BaseAdapter {

    Activity context;
    LayoutInflater inflater;
    CommonClass common;
    /**
     * filter clears mPostItems, which getCount and getView read, and rebuilds it from
     * mPostMainItems, which holds every fetched item.
     */
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    OnDataChangeListener mOnDataChangeListener;

    String socityid;

    public SelectHomenoAdapter(Activity con, String socityid) {
        context = con;

        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();
        common = new CommonClass(con);
        inflater = LayoutInflater.from(context);
        this.socityid = socityid;

        // onPostExecute runs later on the main thread, so a listener registered right after
        // construction receives the first result.
        new getResultTask().execute();
    }

    @Override
    public int getCount() {
        return mPostItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mPostItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // No view recycling: every call inflates row_homenumber anew and sets its txtName from the
        // item's Name.
        View view = inflater.inflate(R.layout.row_homenumber, null);
        TextView textName = (TextView) view.findViewById(R.id.txtName);
        try {
            String city = mPostItems.get(position).getString("Name");
            textName.setText(city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    public class getResultTask extends AsyncTask<String, Void, String> {

        /**
         * Filled only by doInBackground and read only after that completes, in onPostExecute.
         */
        ArrayList<JSONObject> fetchedItems = new ArrayList<JSONObject>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("Society",
                    socityid));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(
                            ConstValue.GETALLHOMENUMBER, "POST", nameValuePairs);
                    JSONArray postItems = new JSONArray(json_responce);
                    for (int i = 0; i < postItems.length(); i++) {
                        fetchedItems.add(postItems.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }
            } else {
                // Without a connection no request is made, and this message becomes the toast
                // text.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            if (success == null) {
                mPostItems.clear();
                mPostItems.addAll(fetchedItems);
                mPostMainItems.addAll(fetchedItems);
                if (mPostItems != null) {
                    // An empty array reports true to the listener; any rows report false and
                    // refresh the list.
                    if (mPostItems.size() == 0) {
                        if (mOnDataChangeListener != null)
                            mOnDataChangeListener.onDataChanged(true);
                    } else {
                        if (mOnDataChangeListener != null)
                            mOnDataChangeListener.onDataChanged(false);
                        notifyDataSetChanged();
                    }
                }
            } else {
                Toast.makeText(context, success, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
        }

    }

    public void setOnDataChangeListener(
            OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public interface OnDataChangeListener {
        public void onDataChanged(boolean size);
    }

    // filter method
    public void filter(String charText) {

        try {
            mPostItems.clear();
            for (int i = 0; i < mPostMainItems.size(); i++) {
                JSONObject jobj = mPostMainItems.get(i);
                // The query is quoted, so regex characters such as "." or "+" match themselves.
                // With find and both sides lowercased, "12" keeps both "A-120" and "B-312", and an
                // empty query matches every name.
                Pattern p = Pattern.compile(Pattern.quote(charText.toLowerCase()) + "(.*)");
                Matcher m = p.matcher((jobj.getString("Name").toLowerCase()));
                if (m.find()) {
                    mPostItems.add(jobj);
                }
            }
            // Shows txtaddhouse and hides btnAddNew when nothing matches, and the reverse
            // otherwise; both ids must exist in the hosting activity's layout.
            if (mPostItems.equals("") || mPostItems.size() == 0) {
                context.findViewById(R.id.txtaddhouse).setVisibility(View.VISIBLE);
                context.findViewById(R.id.btnAddNew).setVisibility(View.GONE);
            } else {
                context.findViewById(R.id.txtaddhouse).setVisibility(View.GONE);
                context.findViewById(R.id.btnAddNew).setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // A missing Name ends the loop early; the items added so far stay, and the list is
            // still refreshed.
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

}
