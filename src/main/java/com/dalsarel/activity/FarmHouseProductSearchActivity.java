/*
 * Loads a farm product search list for one category and filters it locally as the user types,
 * showing the matches in a RecyclerView with a cart badge in the action bar. `onCreate` calls
 * `init`, which wires the views, the cart, the adapter, the text watcher and the cancel button.
 * `onResume` then runs `Getsearchcontain`, which fills `mPostMainItems` in the background and
 * copies it into `mPostItems`, the list given to the adapter. Each text change calls
 * `SearchProduct`, which rebuilds `mPostItems` from `mPostMainItems`; emptying the field restores
 * the full list. The cart badge is refreshed by `setCountText` from both `init` and menu creation.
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
import com.dalsarel.adapters.FarmProductAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyFarmCart;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>FarmHouseProductSearchActivity</h1>
 * <p>This class is used to display all Farm house search item and shopping cart into the filter layout.</p>
 */
public class FarmHouseProductSearchActivity extends BaseActivity {
    /**
     * Spinner created in `onPreExecute` and dismissed in `onPostExecute`; it is not cancelable, so
     * the screen is blocked while data loads.
     */
    private ProgressDialog dialog;
    private JSONObject jObj;

    /**
     * `mPostMainItems` holds every loaded item and `mPostItems` holds the subset on screen. The
     * adapter reads `mPostItems` directly, so each change to it is followed by
     * `notifyDataSetChanged`.
     */
    private ArrayList<JSONObject> mPostItems, mPostMainItems;
    private RecyclerView recyclerView;
    private InputMethodManager imm;
    private ImageView cancel, searchbck, searchicon;
    private EditText searchtxt;

    private FarmProductAdapter searchproductAdapter;
    private TextView totalBudgetCount;
    private MyFarmCart myCart;
    /**
     * `tabindex` holds the "CategoryId" extra and is sent as the Category request parameter;
     * `searchtext` is the latest query text.
     */
    private String tabindex = "", searchtext, catid = "";

    /**
     * First child of the activity content root; its context is used to build the cart.
     */
    private View viewGroup;
    private CommonClass common;
    private TextView txtcardsummary;
    private String tag = "FarmHouseProductSearchActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        init();
    }
    /**
     * Runs once from `onCreate`; any exception is logged by the catch below and stops the
     * remaining setup at that point.
     */
    public void init() {
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            common = new CommonClass(this);
            viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            cancel = findViewById(R.id.searchcancle);
            searchtxt = findViewById(R.id.searchcontainer);
            txtcardsummary = findViewById(R.id.txtcardcount);

            mPostItems = new ArrayList<JSONObject>();
            mPostMainItems = new ArrayList<JSONObject>();
            CommonClass.AnalyticCall(getApplicationContext(), tag, "1005");

            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle throws here, so the cart, list and listeners below are never
            // set up.
            tabindex = bundle.getString("CategoryId");

            myCart = new MyFarmCart(viewGroup.getContext());
            // The badge view exists only after `onCreateOptionsMenu`, so this call may do nothing;
            // the menu callback repeats it once the badge exists.
            setCountText();
            recyclerView = findViewById(R.id.filterrecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            // The adapter keeps a reference to `mPostItems`, so later in-place edits to that list
            // show up after a notify.
            searchproductAdapter = new FarmProductAdapter(mPostItems, this, 1);
            recyclerView.setAdapter(searchproductAdapter);

            searchtxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each keystroke reads the whole field, not the changed range, and refilters
                    // from the full list.
                    searchtext = searchtxt.getText().toString();
                    SearchProduct();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // `SearchProduct` only refreshes the view for an empty query, so this branch
                    // is what puts every item back when the field is cleared.
                    if (editable != null) {
                        if (editable.length() <= 0) {
                            mPostItems.clear();
                            mPostItems.addAll(mPostMainItems);
                            searchproductAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires the watcher, which already restores the list. The
                    // lines below repeat that restore and also hide the keyboard.
                    searchtxt.setText("");
                    imm.hideSoftInputFromWindow(searchtxt.getWindowToken(), 0);
                    mPostItems.clear();
                    mPostItems.addAll(mPostMainItems);
                    searchproductAdapter.notifyDataSetChanged();
                    if (searchproductAdapter != null) {
                        searchproductAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception ex) {
            CommonClass.printStackTrace(ex);
        }
    }


    /**
     * This Method is used to filter the loaded search data by the entered text
     */
    private void SearchProduct() {
        if (common.is_internet_connected()) {
            if ((searchtext.equalsIgnoreCase("")) || (searchtext == null)) {
                searchproductAdapter.notifyDataSetChanged();
            } else {
                mPostItems.clear();
                for (int i = 0; i < mPostMainItems.size(); i++) {
                    JSONObject  obj = mPostMainItems.get(i);
                    try {
                        if (obj.getString("Synonyms").toLowerCase().contains(searchtext.toLowerCase())) {
                            mPostItems.add(mPostMainItems.get(i));
                        }
                        else if (obj.getString("Alt_Text").toLowerCase().contains(searchtext.toLowerCase())) {
                            mPostItems.add(mPostMainItems.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);
                searchproductAdapter.notifyDataSetChanged();
            }
        } else {
            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
        }
    }

    /**
     *<p> This method is helps to call a class to load search data from server into background thread </p>
     */
    @Override
    protected void onResume() {
        // Reloads on every resume, including a return from the cart screen. The session cache in
        // `doInBackground` spares a server call after the first successful load.
        super.onResume();
        try {
            // `tabindex` becomes `params[0]`, the Category value of the request.
            new Getsearchcontain().execute(tabindex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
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

        count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the click so that `onOptionsItemSelected` handles it like a normal
                // selection of the cart item.
                menu.performIdentifierAction(cart.getItemId(), 0);
            }
        });
        // Only now does the badge view exist, so the count is set right after it is found.
        totalBudgetCount = count.findViewById(R.id.actionbar_notifcation_textview);

        setCountText();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == R.id.nav_cart) {
                imm.hideSoftInputFromWindow(searchtxt.getWindowToken(), 0);
                try {
                    if (myCart.get_total_items() > 0) {
                        Intent intent = new Intent(this, ViewFarmCartActivity.class);
                        intent.putExtra("searchcount", "4");
                        startActivity(intent);
                        common.onClickAnimation(this);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.noItemInCart), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onOptionsItemSelected() 589: Error: " + ex.getMessage(), this);
                }
            } else if (id == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until both the cart and the badge view exist, so it is safe to call before the
     * menu is created.
     */
    public void setCountText() {
        if ((myCart != null) && (totalBudgetCount != null)) {
            totalBudgetCount.setText(String.valueOf(myCart.get_total_items()));
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard(this);
        searchtxt.setText("");
        searchtxt.clearFocus();
        finish();
        common.onBackClickAnimation(this);
        super.onBackPressed();
    }


    /**
     * Loads the farm search list, from the session cache or the server, into both item lists. It
     * returns null on success, the internet message when offline, or "error" for an empty
     * or failed response.
     */
    class Getsearchcontain extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the load; both lists are emptied and the view refreshed
            // so no stale rows show while loading.
            dialog = new ProgressDialog(FarmHouseProductSearchActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            mPostItems.clear();
            mPostMainItems.clear();
            searchproductAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            String json = "";

            if (common.is_internet_connected()) {
                try {
                    // Any non-empty cached string is used as is, so the server is asked only when
                    // the session holds nothing for this key.
                    if (common.getSession(ConstValue.COMMON_SEARCHDATA_FARM) != null && !common.getSession(ConstValue.COMMON_SEARCHDATA_FARM).isEmpty()) {
                        json = common.getSession(ConstValue.COMMON_SEARCHDATA_FARM);
                    } else {
                        List<NameValuePair> nameValuePairs1 = new ArrayList<>(2);
                        JSONParser jParser = new JSONParser();
                        nameValuePairs1.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                        nameValuePairs1.add(new BasicNameValuePair("Category", params[0]));
                        nameValuePairs1.add(new BasicNameValuePair("forHome", ConstValue.ISFROMFARMHOUSE));

                        json = jParser.makeHttpRequest(ConstValue.GET_FARM_SEARCH, "GET", nameValuePairs1);
                        // A response that is not a JSON array throws here and goes to the outer
                        // catch, which sets "error" and logs the raw response.
                        JSONArray data = new JSONArray(json);
                        // Only a non-empty array is cached, so an empty result is fetched again on
                        // the next load.
                        if (data.length() > 0) {
                            common.setSession(ConstValue.COMMON_SEARCHDATA_FARM, json);
                        }
                    }

                    // An empty string also fails to parse below; that failure is only printed, so
                    // "error" is what reports it.
                    if (json.equals("")) {
                        responseString = "error";
                    }

                    try {
                        // The full list is rebuilt here, off the UI thread; `onPostExecute` copies
                        // it into the visible list.
                        mPostMainItems.clear();
                        JSONArray postItems = new JSONArray(json);
                        for (int i = 0; i < postItems.length(); i++) {
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseString = "error";
                    CommonClass.writelog(tag, "LoadDataProductTask.doInBackground() 572::CatogeryID::::IOException Error: "
                            + e.getMessage() + "::SERVER DATA::" + json, FarmHouseProductSearchActivity.this);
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
                // The full list is copied in whatever the result, so items loaded before a later
                // failure still appear.
                mPostItems.clear();
                mPostItems.addAll(mPostMainItems);
                if (result == null) {
                    // A successful load with no items shows the "no match" toast instead of an
                    // empty list refresh.
                    if (mPostItems != null && mPostItems.size() != 0) {
                        searchproductAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    } else {
                        common.setToastMessage(getResources().getString(R.string.nomatch));
                    }
                } else if (result.equals(ConstValue.COMMON_INTERNETMSG)) {
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                } else {
                    // Any other result, in practice "error", is passed to `AppCrashScreen` as the
                    // reason.
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, result);
                }

                // Dismisses the dialog on every path that did not already close it in the success
                // branch above.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                common.ShowAndroidLog(getApplicationContext(), tag, "Getsearchcontain Call onPostExecute() After");
            } catch (Exception ex) {
                CommonClass.writelog(tag, "Getsearchcontain.onPostExecute() 314 :Exception Error: " + ex.getMessage(), FarmHouseProductSearchActivity.this);
            }
        }
    }

}
