/*
 * Lets the user choose a society for the pincode passed in the launching intent, or register a new
 * one, and hands the choice back to the caller as an activity result. init wires a filterable
 * adapter to the list and a search box whose text both filters the list and becomes the proposed
 * name for a new society. Choosing a row returns "cityObj" holding the item's string form. Adding
 * runs InsertSocTask, which posts the name and pincode and, when the server reports success,
 * returns "cityObjOther" as id##name. The mAuthTask field lets only one insert run at a time: both
 * add paths check it is null before starting a task, and the task clears it when it finishes or is
 * cancelled.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarel.CommonAppCompatActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SearchSocietyAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSocietyActivity extends CommonAppCompatActivity {

    /**
     * Tag written with every log entry from this screen.
     */
    final static String tag = "SearchSocietyActivity";
    
    EditText searchText;
    SearchSocietyAdapter searchSocietyAdapter;
    CommonClass common;
    TextView norecordMessage;
    ProgressDialog progressDialog;
    String pincode;
    TextView addsoc;
    /**
     * ID is filled from the server's "Id" by the background task, and newSoc holds the name last
     * sent; onPostExecute joins the two into the result.
     */
    String ID, newSoc;
    /**
     * Non-null while an insert request is in flight; both add paths refuse to start another until
     * it is cleared.
     */
    private SearchSocietyActivity.InsertSocTask mAuthTask = null;

    /**
     * Last non-empty lowercased search text, or "" when the box is empty; the quick-add link uses
     * it and the dialog is prefilled from it.
     */
    private String mAddNewSearchSociety = "";
    TextView mBtnAddNew;

    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_society);
        init();
    }

    public void init() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(getResources().getString(R.string.selectflat));

        ListView listView =  findViewById(R.id.listView);
        common = new CommonClass(this);

        // Stays on screen until the adapter first reports data through onDataChanged, which
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading),  true);

        // The launching intent must carry a "pincode" extra; it is passed to the adapter and sent
        // with every insert.
        pincode = getIntent().getExtras().getString("pincode");
        searchSocietyAdapter = new SearchSocietyAdapter(this, pincode);

        CommonClass.AnalyticCall(this, "Search Society", "3");

        addsoc = (TextView) findViewById(R.id.txtaddsoc);
        addsoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping the link with an empty search box, or while an insert is already
                    // running, does nothing.
                    if (mAuthTask == null && mAddNewSearchSociety != null && !mAddNewSearchSociety.isEmpty()) {
                        newSoc = mAddNewSearchSociety;
                        mAuthTask = new InsertSocTask();
                        mAuthTask.execute(newSoc, pincode);
                    }
                }
                catch (Exception ex){
                    CommonClass.writelog(tag, "onCreate() 62 : Error: " + ex.getMessage(), SearchSocietyActivity.this);
                }
            }
        });

        mBtnAddNew = (TextView) findViewById(R.id.btnAddNew);
        mBtnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Focus leaves the search box and the keyboard is hidden before the dialog
                    // asks for input.
                    searchText.clearFocus();
                    hideKeyboard(SearchSocietyActivity.this);
                    showInputDialog();
                }
                catch (Exception ex){
                    CommonClass.writelog(tag, "onCreate() 62 : Error: " + ex.getMessage(), SearchSocietyActivity.this);
                }
            }
        });

        listView.setAdapter(searchSocietyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reusing the launching intent as the result sends its extras, including the
                // pincode, back with the chosen item.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("cityObj", searchSocietyAdapter.getItem(position).toString());
                setResult(RESULT_OK,returnIntent);
                common.onBackClickAnimation(SearchSocietyActivity.this);
                finish();
            }
        });

        norecordMessage = (TextView) findViewById(R.id.norecordMessage);
        searchSocietyAdapter.setOnDataChangeListener(new SearchSocietyAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged(boolean records) {
                // A true flag means the adapter found no societies, so the message naming the
                // pincode is shown; either way, the loading dialog is closed after the first data
                // change.
                if(records) {                   
                    norecordMessage.setVisibility(View.VISIBLE);
                    norecordMessage.setText(getResources().getString(R.string.nosctyforpincode) + pincode + ". " + getResources().getString(R.string.addsctyclickplus));
                } else {
                    norecordMessage.setText("");
                    norecordMessage.setVisibility(View.GONE);
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });

        searchText = (EditText) findViewById(R.id.searchText);
        searchText.addTextChangedListener(new TextWatcher() {

            /*Text Watcher Methods.*/
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale, so typing "Green Park" filters on "green
                // park", and that lowercase text becomes the proposed society name.
                String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
                searchSocietyAdapter.filter(text);

                try {
                    if (text != null && !text.isEmpty()) {
                        mAddNewSearchSociety = text;
                        // Shows the typed text in bold and quotes in front of the add prompt.
                        // Clearing the box restores the plain prompt and empties the stored name.
                        addsoc.setText(Html.fromHtml("<b>\"" + text + "\"</b> " + getString(R.string.addscty)));
                    } else {
                        addsoc.setText(getString(R.string.addscty));
                        mAddNewSearchSociety = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void showInputDialog() {

        try {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.alert_dialog_add_soc, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertDialogBuilder.setView(promptView);
            final EditText editText = (EditText) promptView.findViewById(R.id.edittext);

            // Prefills the dialog with the current search text and puts the cursor after its last
            // character.
            if (mAddNewSearchSociety != null && !mAddNewSearchSociety.isEmpty()) {
                editText.setText(mAddNewSearchSociety);
                editText.setSelection(editText.getText().length());
            }

            showInputMethod();

            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            {
                                // A tap on OK is ignored while an insert is running. An empty
                                // field only shows a toast, and the dialog still closes, because
                                // AlertDialog buttons dismiss it.
                                if (mAuthTask != null) return;
                                if (editText.getText() != null && !editText.getText().toString().isEmpty()) {
                                    newSoc = editText.getText().toString();
                                    mAuthTask = new InsertSocTask();
                                    mAuthTask.execute(newSoc, pincode);
                                } else {
                                    common.setToastMessage("Enter Society Name.");
                                }
                            }
                        }
                    })

                    .setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            Window window = alert.getWindow();
            // Clearing these flags lets the dialog window take focus and keyboard input. The
            // keyboard is then kept visible while the dialog is shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
        catch (Exception ex){
            CommonClass.writelog(tag, "showInputDialog() 141 : Error: " + ex.getMessage(), this);
        }
    }

    @Override
    protected void onResume() {
        // Records a screen view on each resume, in addition to the call made in init.
        CommonClass.AnalyticCall(this,"Search Society", "3");
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // The shared home menu is reused; all five of these items must exist in it, and each is
        // hidden on this screen.
        MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.setVisible(false);
        MenuItem inr = menu.findItem(R.id.nav_nfti);
        inr.setVisible(false);
        MenuItem inrs = menu.findItem(R.id.nav_share);
        inrs.setVisible(false);
        MenuItem ibell = menu.findItem(R.id.nav_bell);
        ibell.setVisible(false);
        MenuItem isearch = menu.findItem(R.id.nav_search);
        isearch.setVisible(false);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The screen transition animation is applied after the default back handling has finished
        // the activity.
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The Up arrow behaves like Back, and the default handler's result is still returned
            // afterwards.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard's current state rather than only showing it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the society name as params[0] and the pincode as params[1]. Its String result is only
     * an error message or null; success is carried in userfound.
     */
    private class InsertSocTask extends AsyncTask<String, Void, String> {
        boolean userfound;

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("SocietyName", params[0]));
                nameValuePairs.add(new BasicNameValuePair("Pincode", params[1]));

                JSONParser jsonParser = new JSONParser();


                // Newlines are stripped from the response before it is parsed as a JSON object.
                String json_responce = jsonParser.makeHttpRequest(ConstValue.SETOTHERSOC, "POST", nameValuePairs).replace("\n", "");

                JSONObject jObj = new JSONObject(json_responce);
                // Counts as success when "Message" exists and is not "false" in any letter case.
                // For example, {"Message":"true","Id":"57"} sets ID to "57", while
                // {"Message":"False"} leaves userfound false.
                if (jObj.has("Message") && !jObj.getString("Message").equalsIgnoreCase("false")) {
                    ID = jObj.getString("Id");
                    userfound = true;
                } else {
                    userfound = false;
                }

            } catch (JSONException e) {
                // On a parse or network error the message becomes the result, and userfound keeps
                // its default false, so the screen stays open.
                responseString = e.getMessage();
                CommonClass.writelog(tag, "InsertSocTask: doInBackground() 171 : JSONException Error: " + e.getMessage(), SearchSocietyActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "InsertSocTask: doInBackground() 176 : IOException Error: " + e.getMessage(), SearchSocietyActivity.this);
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // The guard is cleared first so that another attempt can start, including after a
                // failed one.
                mAuthTask = null;
                if (userfound) {
                    Intent returnIntent = getIntent();
                    // With ID "57" and newSoc "green park", the extra is "57##green park".
                    returnIntent.putExtra("cityObjOther", ID + "##" + newSoc);
                    setResult(RESULT_OK, returnIntent);
                    common.onBackClickAnimation(SearchSocietyActivity.this);
                    finish();
                }
            }
            catch (Exception ex){
                CommonClass.writelog(tag, "InsertSocTask: onPostExecute() 202 : Error: " + ex.getMessage(), SearchSocietyActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also clears the guard so that adding stays possible.
            mAuthTask = null;
        }
    }
}
