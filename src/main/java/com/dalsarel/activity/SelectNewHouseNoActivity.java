/*
 * Lets the user pick a house number for the society in the "socityid" extra and returns the tapped
 * item's JSON string under "homeObj". The inner adapter starts the download from
 * ConstValue.GETALLHOMENUMBER when it is built. It keeps the full list in mPostMainItems and the
 * filtered view in mPostItems, matching the search text against each item's "Name". Two texts
 * cover empty states: emptyhometxt when the server returns nothing, and emptyhometxt1 when a
 * filter matches nothing. A missing connection or a failed request opens
 * CommonClass.AppCrashScreen instead.
 */
package com.dalsarel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectNewHouseNoActivity extends AppCompatActivity {

    String tag = "SelectNewHouseNoActivity";
    CommonClass common;
    String socityid;
    SelectNEWHomenoAdapter selectNewHomenoAdapter;
    EditText searchText;
    /**
     * text is emptyhometxt (server list empty) and text1 is emptyhometxt1 (no filter match);
     * filter reads both.
     */
    TextView text,text1;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_new_house_no);
        CommonClass.AnalyticCall(this, tag, "48");
        listView = (ListView) findViewById(R.id.houselistView);
        common=new CommonClass(this);
        socityid = getIntent().getExtras().getString("socityid");
        text=(TextView)findViewById(R.id.emptyhometxt);
        text1=(TextView)findViewById(R.id.emptyhometxt1);
        selectNewHomenoAdapter = new SelectNEWHomenoAdapter(this,socityid);
        listView.setAdapter(selectNewHomenoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent returnIntent = getIntent();
                // The item is a JSONObject, so its string form is the JSON text of the row.
                returnIntent.putExtra("homeObj", selectNewHomenoAdapter.getItem(position).toString());
                setResult(Activity.RESULT_OK, returnIntent);
                common.onBackClickAnimation(SelectNewHouseNoActivity.this);
                finish();

            }
        });

        searchText = (EditText)findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit refilters the full list, so deleting characters brings rows back.
                String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
                selectNewHomenoAdapter.filter(text);
            }
        });
    }


    /**
     * List adapter whose data arrives asynchronously; until the load finishes getCount is 0 and
     * the list shows nothing.
     */
    private class SelectNEWHomenoAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Activity context;
        String socityid;
        CommonClass common;
        public SelectNEWHomenoAdapter(Activity activity, String socityid) {
            this.context = activity;
            mPostItems = new ArrayList<JSONObject>();
            mPostMainItems = new ArrayList<JSONObject>();
            common=new CommonClass(activity);
            inflater = LayoutInflater.from(context);
            // The request starts inside the constructor, so creating the adapter also starts the
            // network load.
            getResultTask mytask = new getResultTask();
            mytask.execute(socityid);
        }

        public class getResultTask extends AsyncTask<String, Void, String> {
            /**
             * Filled on the background thread and copied into the adapter's lists only in
             * onPostExecute, on the UI thread.
             */
            final ArrayList<JSONObject> loaded = new ArrayList<JSONObject>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... arg) {
                String responseString = null;
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        2);
                nameValuePairs.add(new BasicNameValuePair("Society", arg[0]));
                JSONParser jsonParser = new JSONParser();
                // Without a connection no request is made, and COMMON_INTERNETMSG is returned as
                // the error.
                if (common.is_internet_connected())
                {
                    try{
                        String json_responce = jsonParser.makeHttpRequest(
                                ConstValue.GETALLHOMENUMBER, "POST", nameValuePairs);
                        // The response must be a JSON array. A parse error partway leaves loaded
                        // partly filled but returns a non-null message, so none of it is used.
                        JSONArray PostItems = new JSONArray(json_responce);
                        for (int i = 0; i < PostItems.length(); i++) {
                            loaded.add(PostItems.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        responseString = e.getMessage();
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                    }
                }
                else
                {
                    responseString=ConstValue.COMMON_INTERNETMSG;
                }
                return responseString;

            }

            @Override
            protected void onPostExecute(final String success) {
                // A null result means the load succeeded.
                if (success==null)
                {
                    mPostItems.clear();
                    mPostItems.addAll(loaded);
                    mPostMainItems.addAll(loaded);
                    if (!mPostItems.isEmpty()) {
                        context.findViewById(R.id.houselistView).setVisibility(View.VISIBLE);
                        context.findViewById(R.id.emptyhometxt).setVisibility(View.GONE);
                        notifyDataSetChanged();
                    } else {
                        context.findViewById(R.id.houselistView).setVisibility(View.GONE);
                        context.findViewById(R.id.emptyhometxt).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // AppCrashScreen receives 1 for the no-internet message and 0 for any other
                    // error text.
                    if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG))
                    { CommonClass.AppCrashScreen(getApplicationContext(),1,tag,success); }
                    else
                    { CommonClass.AppCrashScreen(getApplicationContext(),0,tag,success); }
                }

            }

            @Override
            protected void onCancelled() {

            }

        }

        @Override
        public int getCount() {
            return mPostItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mPostItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position in the current filtered list.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View view1;
            view1 = inflater.inflate(R.layout.row_homenumber, null);
            TextView textName = (TextView) view1.findViewById(R.id.txtName);
            try {
                // Each row shows the object's "Name". If it is missing, the exception is printed
                // and the row keeps its inflated text.
                String city = mPostItems.get(i).getString("Name");
                textName.setText(city);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view1;
        }

        /**
         * Rebuilds mPostItems from the master list on each call, so results never narrow
         * cumulatively.
         */
        public void filter(String charText) {
            try {
                mPostItems.clear();
                for (int i = 0; i < mPostMainItems.size(); i++) {
                    JSONObject jobj = mPostMainItems.get(i);
                    // search text is matched literally, not as a regex
                    Pattern p = Pattern.compile(Pattern.quote(charText.toLowerCase())+"(.*)");
                    String cityname = (jobj.getString("Name")).toLowerCase();
                    // find() lets the text match anywhere in the name, so "12" keeps both "B-12"
                    // and "120", and empty text keeps every row.
                    boolean b = p.matcher(cityname).find();
                    if (b) {
                        mPostItems.add(jobj);
                    }
                }

                // When nothing matches, emptyhometxt1 appears only if emptyhometxt is hidden, so
                // the two messages never show together.
                if(mPostItems.equals("") || mPostItems.size()==0){
                    if(text.getVisibility() ==View.VISIBLE){
                        text1.setVisibility(View.GONE);
                    }else{
                        text1.setVisibility(View.VISIBLE);
                    }

                }else{
                    text1.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, so the list shows whatever was rebuilt before the
            // failure.
            notifyDataSetChanged();
        }

        /**
         * mPostItems is the visible, filtered subset. mPostMainItems is the full list, filled once
         * by the load task and never cleared.
         */
        ArrayList<JSONObject> mPostItems;
        ArrayList<JSONObject> mPostMainItems;

    }
}
