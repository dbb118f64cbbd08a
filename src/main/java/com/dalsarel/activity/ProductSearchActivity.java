/*
 * Shows a searchable product list for the category passed in the launching intent's "CategoryId"
 * extra. On every resume the Getsearchcontain task loads a JSON array of product objects, from a
 * session cache or an HTTP GET. It copies them into mPostMainItems, the full set, and mPostItems,
 * the list the adapter displays. Each keystroke filters the full set into mPostItems by a
 * case-insensitive substring match on "Synonyms" or "Alt_Text", and clearing the text restores the
 * full set. The options menu shows only the cart item, whose badge holds the cart's item count.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.ProductAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyCart;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchActivity extends BaseActivity {

    /**
     * Holds the category id from the intent; it is passed to the background task and sent as the
     * "Category" request parameter.
     */
    String tabindex = "";
    String catid = "";
    ProductAdapter searchproductAdapter;
    EditText searchtxt;
    String searchtext;
    ImageView searchicon, searchbck, cancel;
    TextView txtcardsummary;
    String tag = "ProductSearchActivity";
    View viewGroup;
    CommonClass common;
    MyCart myCart;
    TextView totalBudgetCount;
    /**
     * The list shown by the adapter; every change clears and refills it in place and then calls
     * notifyDataSetChanged.
     */
    ArrayList<JSONObject> mPostItems;
    /**
     * The full, unfiltered result of the last load; filtering reads from it and never changes it.
     */
    ArrayList<JSONObject> mPostMainItems;
    ArrayList<String> PostItems;
    RecyclerView recyclerView;
    InputMethodManager imm;
    ProgressDialog dialog;

    JSONObject jObj;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        common = new CommonClass(this);

        viewGroup = (ViewGroup) ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);

        cancel = (ImageView) findViewById(R.id.searchcancle);

        searchtxt = (EditText) findViewById(R.id.searchcontainer);
        txtcardsummary = (TextView) findViewById(R.id.txtcardcount);

        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();


        CommonClass.AnalyticCall(getApplicationContext(), tag, "40");

        // The launching intent must carry extras; the id read here is only used when onResume
        // starts the load.
        tabindex = getIntent().getExtras().getString("CategoryId");
        myCart = new MyCart(viewGroup.getContext());
        // This has no effect here because totalBudgetCount is only set in onCreateOptionsMenu,
        // which calls it again.
        setCountText();


        recyclerView = (RecyclerView) findViewById(R.id.filterrecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        searchproductAdapter = new ProductAdapter(mPostItems, this,1);
        recyclerView.setAdapter(searchproductAdapter);
        searchtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and reads the whole field rather than the changed range,
                // so each call filters the full set from scratch.
                searchtext = searchtxt.getText().toString();
                SearchProduct();

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty query shows the full list again
                if(s != null && s.length() <=0 ) {
                    // By this point onTextChanged has already called SearchProduct, which leaves
                    // the list untouched for an empty query, so the full set is restored here.
                    mPostItems.clear();
                    mPostItems.addAll(mPostMainItems);
                    searchproductAdapter.notifyDataSetChanged();
                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires the watcher, whose afterTextChanged already
                // restores the full set; the lines below repeat that restore.
                searchtxt.setText("");
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                mPostItems.clear();
                mPostItems.addAll(mPostMainItems);
               searchproductAdapter.notifyDataSetChanged();
                if (searchproductAdapter != null){
                    searchproductAdapter.notifyDataSetChanged();
                }


            }
        });
    }


    /**
     * Filters only in memory, yet still checks connectivity: offline, it shows a toast and leaves
     * the list unchanged. Example: the query "Rice" matches an object whose Synonyms is "basmati
     * rice", because both sides are lowercased. The else-if adds each object at most once. If an
     * object lacks "Synonyms", getString throws and the object is skipped, even when its Alt_Text
     * would match.
     */
    private void  SearchProduct(){
        if (common.is_internet_connected()) {
        // For an empty query only the adapter is refreshed; restoring the full set is left to
        // afterTextChanged.
        if (!searchtext.equalsIgnoreCase("") && searchtext != null) {
            mPostItems.clear();
            // Match the query against the synonyms first, then the alternative text
            for (int j = 0; j < mPostMainItems.size(); j++) {
                JSONObject obj = mPostMainItems.get(j);
                try {
                    if (obj.getString("Synonyms").toLowerCase().contains(searchtext.toLowerCase())) {

                        mPostItems.add(mPostMainItems.get(j));
                    } else if (obj.getString("Alt_Text").toLowerCase().contains(searchtext.toLowerCase())) {

                        mPostItems.add(mPostMainItems.get(j));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            recyclerView.setVisibility(View.VISIBLE);
            searchproductAdapter.notifyDataSetChanged();
        } else {

            searchproductAdapter.notifyDataSetChanged();
        }
        }else{
            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so coming back from the cart reloads the list; after a
            // successful load the data comes from the session cache.
            new Getsearchcontain().execute(tabindex);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The load task: onPreExecute shows a blocking spinner and empties both lists, and
     * doInBackground fetches and parses into loadedItems. onPostExecute then fills both lists from
     * loadedItems on the main thread and reports the outcome.
     */
    class Getsearchcontain extends AsyncTask<String, Void, String> {

        /**
         * Filled only on the background thread; the lists shared with the adapter are touched only
         * in onPreExecute and onPostExecute.
         */
        ArrayList<JSONObject> loadedItems = new ArrayList<JSONObject>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            common.ShowAndroidLog(getApplicationContext(), tag, "Getsearchcontain Call onPreExecute() Before");
            dialog = new ProgressDialog(ProductSearchActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            // Emptying both lists while loading keeps a search typed during the load from matching
            // stale items.
            mPostItems.clear();
            mPostMainItems.clear();
            searchproductAdapter.notifyDataSetChanged();

            common.ShowAndroidLog(getApplicationContext(), tag, "Getsearchcontain Call onPreExecute() After");

        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            common.ShowAndroidLog(getApplicationContext(), tag, "LoadDataProductTask Call doInBackground() Before");
            // Stays null on success; otherwise it becomes "error" or the no-internet message,
            // which onPostExecute handles separately.
            String responseString = null;
            String json = "";
            if (common.is_internet_connected()) {
                try {
                    // Use the cached search data when available, otherwise fetch and cache it
                    if (common.getSession(ConstValue.COMMON_SEARCHDATA) != null && !common.getSession(ConstValue.COMMON_SEARCHDATA).isEmpty()) {
                        json = common.getSession(ConstValue.COMMON_SEARCHDATA);
                    } else {
                        List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
                        JSONParser jParser = new JSONParser();
                        nameValuePairs1.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                        nameValuePairs1.add(new BasicNameValuePair("Category", params[0]));
                        // The cache uses one session key that does not include the category, so
                        // once filled it is reused whatever params[0] holds.
                        json = jParser.makeHttpRequest(ConstValue.GETSEARCH, "GET", nameValuePairs1);
                        // The raw response is cached before it is parsed; a parse failure below
                        // blanks the cache again so the next resume refetches.
                        common.setSession(ConstValue.COMMON_SEARCHDATA, json);
                    }

                    // An empty body also makes the JSONArray constructor below throw, which
                    // reaches the same "error" result.
                    if (json.equals("")) {
                        responseString = "error";
                    }


                    try {
                        // The response must be a top-level JSON array of objects. onPostExecute
                        // copies every element into both lists, so the visible list starts unfiltered.
                        JSONArray postItems = new JSONArray(json);
                        for (int i = 0; i < postItems.length(); i++) {
                            loadedItems.add(postItems.getJSONObject(i));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Drops any objects parsed before the failure so a partial list is never
                        // shown.
                        loadedItems.clear();
                        responseString = "error";
                        common.setSession(ConstValue.COMMON_SEARCHDATA, "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors caught here leave responseString null, so onPostExecute treats the
                    // run as a success and shows whatever was loaded.
                    CommonClass.writelog(tag, "LoadDataProductTask.doInBackground() 572::CatogeryID::::IOException Error: " + e.getMessage() + "::SERVER DATA::" + json, ProductSearchActivity.this);

                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            common.ShowAndroidLog(getApplicationContext(), tag, "LoadDataProductTask Call doInBackground() After");
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                common.ShowAndroidLog(getApplicationContext(), tag, "Getsearchcontain Call onPostExecute() Before");
                mPostItems.clear();
                mPostMainItems.clear();
                mPostItems.addAll(loadedItems);
                mPostMainItems.addAll(loadedItems);
                // Null means success: a non-empty list is shown. An empty one only gets the
                // no-match toast, since onPreExecute already displayed the empty list. Any other
                // string besides the no-internet message, such as "error", goes to the crash
                // screen.
                if (result == null) {
                    if(mPostItems != null && mPostItems.size()!=0) {
                        searchproductAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }else{
                        common.setToastMessage(getResources().getString(R.string.nomatch));
                    }

                } else if (result.equals(ConstValue.COMMON_INTERNETMSG)) {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                } else {
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, result);
                }
                // The spinner is dismissed here on every path that gets this far, including the
                // empty and error cases.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                common.ShowAndroidLog(getApplicationContext(), tag, "Getsearchcontain Call onPostExecute() After");
            } catch (Exception ex) {
                CommonClass.writelog(tag, "Getsearchcontain.onPostExecute() 314 :Exception Error: " + ex.getMessage(), ProductSearchActivity.this);

            }
        }
    }

    /**
     * Reads the session entry named by the id plus "value", e.g. "12" gives "12value". It returns
     * "false" when that entry is empty or the read throws, and otherwise returns the stored text.
     */
    public String CheckJsonData(String catid) {

        String session = "";
        try {
            String ProdName = catid + "value";
            session = common.getSession(ProdName);
            if (session.equals("")) {
                session = "false";
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "CheckJsonData() 645: Error:" + ex.getMessage(), ProductSearchActivity.this);
            session = "false";
        }
        return session;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; only the cart item stays visible.
        getMenuInflater().inflate(R.menu.home, menu);
        // The cart is the only item made visible; the other four entries from the shared home menu
        // are hidden.
        final MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.setVisible(true);
        MenuItem inr = menu.findItem(R.id.nav_nfti);
        inr.setVisible(false);
        MenuItem inrs = menu.findItem(R.id.nav_share);
        inrs.setVisible(false);
        MenuItem ibell = menu.findItem(R.id.nav_bell);
        ibell.setVisible(false);
        MenuItem isearch = menu.findItem(R.id.nav_search);
        isearch.setVisible(false);

        View count = cart.getActionView();
        // The custom action view takes the click itself, so the click is forwarded to
        // performIdentifierAction to reach onOptionsItemSelected as a normal cart selection.
        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(cart.getItemId(), 0);
            }
        });

        // The badge only exists once the menu is built, so the count is set again here.
        totalBudgetCount = (TextView) count.findViewById(R.id.actionbar_notifcation_textview);
        setCountText();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();


            if (id == R.id.nav_cart) {
                // Hides the keyboard before leaving, since onCreate forced it open.
                imm.hideSoftInputFromWindow(searchtxt.getWindowToken(), 0);
                try {
                    // The cart screen opens only when it holds at least one item; otherwise a
                    // toast explains that it is empty.
                    if (myCart.get_total_items() > 0) {
                        Intent intent = new Intent(ProductSearchActivity.this, ViewCartActivity.class);
                        intent.putExtra("searchcount","4");
                        startActivity(intent);
                        common.onClickAnimation(this);
                    } else {
                        Toast.makeText(ProductSearchActivity.this, getResources().getString(R.string.noItemInCart),
                                Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onOptionsItemSelected() 589: Error: " + ex.getMessage(), ProductSearchActivity.this);
                }

            }

            else if (id == android.R.id.home) {
                // app icon in action bar clicked; go back.
                onBackPressed();
            }

        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        // Home and cart are handled above and still passed to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Guarded because onCreate calls this before the menu has created the badge view.
     */
    public void setCountText() {
        if (myCart != null && totalBudgetCount != null) {
            totalBudgetCount.setText(String.valueOf(myCart.get_total_items()));
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(this);
        // Clearing the field fires the watcher, which restores the full list before the activity
        // closes.
        searchtxt.setText("");
        searchtxt.clearFocus();
        // finish is called before super.onBackPressed, which would also finish the activity.
        finish();
        common.onBackClickAnimation(this);
        super.onBackPressed();
    }
}
