/*
 * Lets the user pick a house number in the society passed in the "socityid" extra, or add a new
 * one, and returns the choice to the caller. The list and its search filter are handled by
 * SelectHomenoAdapter, whose data-change callback hides the loading dialog and toggles a
 * no-records message. Tapping a row returns its string under "homeObj". A new number comes either
 * straight from the search text (mAddNewHouseNumber) or from an input dialog. It goes to the
 * server through InsertHouseTask, and on success "homeObjOther" is returned as id##number.
 * mAuthTask makes sure only one insert runs at a time.
 */
package com.dalsarel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarel.CommonAppCompatActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SelectHomenoAdapter;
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

public class SelectHomenoActivity extends CommonAppCompatActivity {
    ProgressDialog dialog;
    static final String tag = "SelectHomenoActivity";
    TextView norecordMessage;
    TextView addnouse,mBtnAddNew;
    /**
     * Server id of the newly inserted house. InsertHouseTask writes it on its background thread,
     * and onPostExecute reads it to build the result.
     */
    String ID;
    CommonClass common;
    /**
     * Non-null while an insert request is running. Both add paths check it, so only one
     * InsertHouseTask exists at a time, and onPostExecute or onCancelled clears it.
     */
    private InsertHouseTask mAuthTask = null;
    SelectHomenoAdapter selectHomenoAdapter;
    /**
     * House number last sent to the server, which onPostExecute pairs with ID. Both writers assign
     * it only when no task is running, so it cannot change under a pending request.
     */
    String socityid,newHouse;
    ProgressDialog progressDialog;
    EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_homeno);
        init();
    }

    public void init() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.setTitle(getResources().getString(R.string.selecthounum));
        // The loading spinner stays up until the adapter's first data-change callback dismisses
        // it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);

        ListView listView = (ListView) findViewById(R.id.listView);
        common = new CommonClass(this);

        // The caller must supply a "socityid" extra. It is handed to the adapter and sent with
        // every insert request.
        socityid = getIntent().getExtras().getString("socityid");
        selectHomenoAdapter = new SelectHomenoAdapter(this, socityid);

        addnouse = (TextView) findViewById(R.id.txtaddhouse);
        CommonClass.AnalyticCall(this,"Select Home","4");
        addnouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Shortcut path that adds the current search text directly, without the
                    // dialog. It does nothing when the text is empty or an insert is already
                    // pending.
                    if(mAuthTask == null && mAddNewHouseNumber!=null && !mAddNewHouseNumber.isEmpty()){
                        newHouse = mAddNewHouseNumber;
                        mAuthTask = new InsertHouseTask();
                        mAuthTask.execute(socityid, newHouse);
                    }

                }catch (Exception ex)
                {
                    CommonClass.writelog(tag,"onCreate() 62 : Error: "+ex.getMessage(),SelectHomenoActivity.this);
                }
            }
        });
        mBtnAddNew = (TextView) findViewById(R.id.btnAddNew);
        mBtnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Drops focus from the search field and hides its keyboard before the dialog
                    // opens. The dialog then prefills itself from mAddNewHouseNumber.
                    searchText.clearFocus();
                    hideKeyboard(SelectHomenoActivity.this);
                    showInputDialog();
                }catch (Exception ex)
                {
                    CommonClass.writelog(tag,"onCreate() 62 : Error: "+ex.getMessage(),SelectHomenoActivity.this);
                }
            }
        });
        listView.setAdapter(selectHomenoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reuses the launching intent as the result, carrying the string form of the
                // tapped adapter item under "homeObj", then finishes with the back animation.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("homeObj", selectHomenoAdapter.getItem(position).toString());
                setResult(Activity.RESULT_OK, returnIntent);
                common.onBackClickAnimation(SelectHomenoActivity.this);
                finish();
            }
        });
        norecordMessage=(TextView)findViewById(R.id.norecordMessage);

       // A true flag shows the no-houses message and false hides it. In both cases the initial
       // progress dialog is dismissed, so the spinner ends on the first report whether or not rows
       // exist.
       selectHomenoAdapter.setOnDataChangeListener(new SelectHomenoAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged(boolean records) {
                if(records){
                    norecordMessage.setVisibility(View.VISIBLE);
                    norecordMessage.setText(getResources().getString(R.string.noHouFound));
                }
                else{
                    norecordMessage.setVisibility(View.GONE);
                    norecordMessage.setText("");
                }
                if(progressDialog!=null){
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        });

        // searchText is assigned after mBtnAddNew's listener is installed. That listener reads it
        // only when clicked, which happens after init has returned.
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
                // The same lowercased text both filters the list and becomes the candidate new
                // number. For example, typing "B12" filters on "b12" and labels the add row with a
                // bold quoted "b12" followed by the addhouse string.
                String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
                selectHomenoAdapter.filter(text);
                try
                {
                    if(text!=null && !text.isEmpty()){
                        mAddNewHouseNumber = text;
                        addnouse.setText(Html.fromHtml("<b>\""+text+"\"</b> "+getString(R.string.addhouse)));
                    }
                    else{
                        // Empty search restores the plain label and clears the candidate, so the
                        // add-row shortcut does nothing.
                        addnouse.setText(getString(R.string.addhouse));
                        mAddNewHouseNumber = "";
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog, prefilled with the current search text with the cursor at
     * its end, and raises the soft keyboard before showing it.
     */
    protected void showInputDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.alert_dialog_add_house, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this, R.style.AlertDialogCustom);
        alertDialogBuilder.setView(promptView);

        final EditText editText = (EditText) promptView
                .findViewById(R.id.edittext);
        if(mAddNewHouseNumber!=null && !mAddNewHouseNumber.isEmpty()){
            editText.setText(mAddNewHouseNumber);
            editText.setSelection(editText.getText().length());
        }
        showInputMethod();
        // setup a dialog window
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // OK is ignored while an insert is pending. The dialog still
                                // closes, since AlertDialog buttons dismiss it by default.
                                if (mAuthTask != null) return;
                                // get user input and send it to the server

                                if(editText.getText()!=null && !editText.getText().toString().isEmpty()){
                                    newHouse = editText.getText().toString();
                                    mAuthTask = new InsertHouseTask();
                                    mAuthTask.execute(socityid, newHouse);


                                }
                                else {
                                    // Empty input only shows a toast, and no request is made.
                                    common.setToastMessage("Enter House Number.");
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    protected void onResume() {
        CommonClass.AnalyticCall(this, "Select Home", "4");
        super.onResume();
    }

    /**
     * Posts SocietyId (arg[0]) and HouseNumber (arg[1]) to ConstValue.SETOTHERHOUSE. Success is
     * carried by the userfound flag, not by the returned string.
     */
    private class InsertHouseTask extends AsyncTask<String, Void, String> {

        boolean userfound;

        @Override
        protected String doInBackground(String... arg) {
            String responseString = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        2);
                nameValuePairs.add(new BasicNameValuePair("SocietyId", arg[0]));
                nameValuePairs.add(new BasicNameValuePair("HouseNumber", arg[1]));

                JSONParser jsonParser = new JSONParser();

                // Newlines are stripped from the response before it is parsed as a JSON object.
                String json_responce = jsonParser.makeHttpRequest(
                        ConstValue.SETOTHERHOUSE, "POST", nameValuePairs).replace("\n", "");

                JSONObject jObj = new JSONObject(json_responce);
                // A "Message" other than "false" (any case) counts as success, and its "Id" is
                // kept. If "Message" is missing, userfound stays false and the activity stays
                // open.
                if (jObj.has("Message")) {
                    if (!jObj.getString("Message").equalsIgnoreCase("false")) {
                        ID = jObj.getString("Id");
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag,"InsertHouseTask.doInBackground() 167 :JSONException Error: "+e.getMessage(),SelectHomenoActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag,"InsertHouseTask.doInBackground() 172 :IOException Error: "+e.getMessage(),SelectHomenoActivity.this);
            }
            // Null on success, otherwise the exception message. onPostExecute does not look at it.
            return responseString;

        }

        @Override
        protected void onPostExecute(final String success) {
            // Cleared first so that a failed insert can be retried. With Id "17" and newHouse
            // "a12" the result is "17##a12" under "homeObjOther", a key distinct from row
            // selection's "homeObj".
            mAuthTask = null;
            if (userfound) {
                Intent returnIntent = getIntent();
                returnIntent.putExtra("homeObjOther", ID+"##"+newHouse);
                setResult(Activity.RESULT_OK, returnIntent);

                common.onBackClickAnimation(SelectHomenoActivity.this);
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared home menu and hides five of its items so none of them appear here;
        // returning true still displays the menu.
        getMenuInflater().inflate(R.menu.home, menu);

        //Hide cart icon
        MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.setVisible(false);

        MenuItem nfti = menu.findItem(R.id.nav_nfti);
        nfti.setVisible(false);

        MenuItem nfts = menu.findItem(R.id.nav_share);
        nfts.setVisible(false);

        MenuItem bell = menu.findItem(R.id.nav_bell);
        bell.setVisible(false);

        MenuItem search = menu.findItem(R.id.nav_search);
        search.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The up arrow behaves like back with the same animation, and the call still falls
            // through to the superclass handler.
            if (id == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(SelectHomenoActivity.this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the back animation on every back exit.
        common.onBackClickAnimation(SelectHomenoActivity.this);
    }

    public void showInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open for the dialog field; any failure is only printed.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lowercased search text used by the add-row shortcut and the dialog prefill; an empty string
     * means no candidate.
     */
    private String mAddNewHouseNumber = "";
}
