/*
 * Lets the user pick a society for the pincode passed in the "pincode" extra. getResultTask POSTs
 * that pincode to ConstValue.GETALLSOCIETY and parses a JSON array. On success it copies the
 * objects into mPostItems, the list shown, and mPostMainItems, the full set. Typing in the search
 * box calls filter, which rebuilds mPostItems from mPostMainItems. Tapping a row returns that
 * society's JSON text in the "cityObj" extra with RESULT_OK and finishes. SocietyAdapter holds the
 * activity's own mPostItems list, so changes appear after notifyDataSetChanged.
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
import android.widget.Toast;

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

public class AddressSocietyChange extends AppCompatActivity {

    ListView listview;
    TextView text,text1;
    /**
     * mPostItems is what the list shows. mPostMainItems keeps every loaded society and is never
     * cleared by filter, so clearing the search restores the full list.
     */
    ArrayList<JSONObject> mPostItems,mPostMainItems;
    CommonClass common;
    String tag="AddressSocietyChange";
    String pincode;
    SocietyAdapter societyadapter;
    EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_society_change);
        common = new CommonClass(getApplicationContext());

        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();

        // getExtras() must be non-null. The pincode becomes the task's only parameter.
        pincode=getIntent().getExtras().getString("pincode");
        listview=(ListView)findViewById(R.id.sctylistView);
        text = (TextView) findViewById(R.id.emptytxt);
        text1 = (TextView) findViewById(R.id.txthouseempty);
        // The adapter receives mPostItems itself rather than a copy, so filter and onPostExecute
        // update it in place.
        societyadapter=new SocietyAdapter(AddressSocietyChange.this,mPostItems);
        listview.setAdapter(societyadapter);
        CommonClass.AnalyticCall(AddressSocietyChange.this,tag,"49");
        getResultTask mytask = new getResultTask();
        mytask.execute(pincode);


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent returnIntent = getIntent();
                // position indexes the filtered list, so the returned object is the row the user
                // actually sees. JSONObject.toString gives its JSON text.
                returnIntent.putExtra("cityObj", societyadapter.getItem(position).toString());
                setResult(RESULT_OK, returnIntent);

                common.onBackClickAnimation(AddressSocietyChange.this);
                finish();
            }
        });

        searchText = (EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextWatcher() {

            // Only afterTextChanged acts. The text is lowercased here and again in filter, so
            // matching ignores case.
            public void afterTextChanged(Editable s) {
                String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
                filter(text);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
    }


    /**
     * filter clears mPostItems and re-adds each society whose lowercased "Name" contains the typed
     * text anywhere. For example, "ram" matches "green ramtek". An empty string matches every
     * name, which restores the full list.
     */
    public void filter(String charText) {
        try {
            mPostItems.clear();
            for (int i=0; i<mPostMainItems.size(); i++)
            {
                JSONObject jobj=mPostMainItems.get(i);

                // The typed text is matched literally, not as a regular expression
                Pattern p = Pattern.compile(Pattern.quote(charText.toLowerCase()) + "(.*)");
                // A society without "Name" throws JSONException, which stops the loop and keeps
                // the matches found so far. notifyDataSetChanged below still runs after the catch.
                if (p.matcher((jobj.getString("Name")).toLowerCase()).find())
                {
                    mPostItems.add(jobj);
                }

            }
            // When nothing matches, text1 is shown only if the no-results text is hidden, so the
            // two empty-state messages never appear together.
            if(mPostItems.equals("") || mPostItems.size() ==0) {
                if (text.getVisibility() == View.VISIBLE) {
                    text1.setVisibility(View.GONE);
                } else {
                    text1.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                text1.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        societyadapter.notifyDataSetChanged();
    }



    /**
     * Both list fields point to the same list passed to the constructor. getCount and getItem read
     * that shared list.
     */
    private static class SocietyAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        ArrayList<JSONObject> mPostItems,mPostMainItems;
        Activity contxt;

        public SocietyAdapter(Activity activity, ArrayList<JSONObject> mPostItems) {
            this.contxt = activity;
            inflater = LayoutInflater.from(activity);
            this.mPostItems=mPostItems;
            this.mPostMainItems=mPostItems;
        }
        @Override
        public int getCount() {
            return mPostItems.size();
        }
        @Override
        public Object getItem(int pos) {
            return mPostItems.get(pos);
        }
        @Override
        public long getItemId(int pos) {
            return pos;
        }
        @Override
        public View getView(int pos, View view, ViewGroup parent_) {

            // A new row is inflated on every call, and the recycled view passed in is not reused.
            view = inflater.inflate(R.layout.row_society, null);
            TextView textName = (TextView) view.findViewById(R.id.textName);

            try {
                JSONObject obj = mPostItems.get(pos);
                if (obj.equals("") || obj.equals(null)) {} else {
                    // "Name" is the same key that filter matches against.
                    String city = obj.getString("Name");
                    textName.setText(city);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }



    public class getResultTask extends AsyncTask<String, Void, String> {
        // Filled off the UI thread; copied into the adapter's lists in onPostExecute.
        private final ArrayList<JSONObject> loadedItems = new ArrayList<JSONObject>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = null;
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("Pincode",params[0]));
            JSONParser jsonParser = new JSONParser();

            if(common.is_internet_connected()){
                try {
                    // The response must be a JSON array. Anything else raises JSONException, whose
                    // message is returned and shown as a toast.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETALLSOCIETY, "POST", nameValuePairs);
                    JSONArray postItems = new JSONArray(json_responce);

                    loadedItems.clear();
                    for (int i =0; i < postItems.length(); i++) {
                        // onPostExecute gives both lists these same objects.
                        loadedItems.add(postItems.getJSONObject(i));
                    }

                } catch (JSONException e) {
                    // The message becomes the task result. onPostExecute toasts it and leaves both
                    // lists unchanged.
                    responseString = e.getMessage();
                }
                catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }
            }                else{
                // Being offline also goes through the toast branch of onPostExecute.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // Only a null result means the load succeeded. Both lists then receive the same
            // objects, and mPostMainItems is appended to rather than cleared.
            if(success==null)
            {
                mPostItems.clear();
                mPostItems.addAll(loadedItems);
                mPostMainItems.addAll(loadedItems);
                societyadapter.notifyDataSetChanged();
                if(mPostItems!=null)
                {
                    // An empty array hides the list and shows the no-results text. filter then
                    // keeps text1 hidden because text is visible.
                    if(mPostItems.size() != 0) {
                        listview.setVisibility(View.VISIBLE);
                        text.setVisibility(View.GONE);
                        societyadapter.notifyDataSetChanged();
                    } else
                    {
                        listview.setVisibility(View.GONE);
                        text.setVisibility(View.VISIBLE);
                    }
                }
            }else{
                Toast.makeText(getApplicationContext(),success,Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected void onCancelled()
        {
        }
    }
}
