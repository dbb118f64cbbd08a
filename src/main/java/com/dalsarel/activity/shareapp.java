/*
 * Lists the device's phone contacts and lets the user send one chosen number, or several typed
 * numbers, to a server share endpoint together with the session customer id. getAllContacts fills
 * the index-aligned lists name1/phno1, and the search box fills nameSearch/phnoSearch by name or
 * number prefix. MyAdapter and MyAdapterSearch render those lists. Each row's share button, like
 * the floating button's dialog, writes the shared field number and starts a ShareTask. The task
 * posts in the background, then onPostExecute dismisses the dialog and shows the server's toast or
 * an error screen.
 */
package com.dalsarel.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class shareapp extends AppCompatActivity {
    /**
     * Source name passed to writelog and AppCrashScreen from the activity and ShareTask.
     */
    static final String tag = "shareapp";
    ImageView cancel;
    TextView sharetitle;
    ImageView search;
    EditText textsearch;
    /**
     * number is overwritten by each share action just before a ShareTask starts; id is read once
     * in onCreate and sent as the CustomerId parameter.
     */
    String number,comment,id;
    TextView textcomment;
    /**
     * Both names are looked up from the same view id and so refer to one ListView; adapters are
     * only set through lv.
     */
    ListView lvCallList,lv;
    MyAdapter calllistadptr;
    MyAdapterSearch SearchAdpter;
    /**
     * Each share action replaces this with a new task; onPostExecute and onCancelled reset it to
     * null.
     */
    private ShareTask mAuthTask = null;
    /**
     * onRequestPermissionsResult matches on the literal 123, so this value and that case label
     * must stay equal.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    ProgressDialog dialog;
    /**
     * name1 and phno1 are parallel lists: entry i of one belongs to entry i of the other.
     * getAllContacts appends to both together, so their sizes stay equal.
     */
    List<String> name1 = new ArrayList<String>();
    List<String> phno1 = new ArrayList<String>();
    /**
     * Search results, kept parallel in the same way; onTextChanged replaces both with new lists
     * before each search.
     */
    List<String> nameSearch = new ArrayList<String>();
    List<String> phnoSearch = new ArrayList<String>();
    CommonClass common;
    FloatingActionButton fab;
    AlertDialog alert;
    /**
     * Matches digits only, and also the empty string, so a blank query takes the number path,
     * where every stored number starts with "" and all contacts are listed.
     */
    final String MobilePatternSearch = "^[0-9]*$";
    private boolean resumeHasRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareapp);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sharetitle = (TextView) findViewById(R.id.textviewshare);
        textsearch = (EditText)findViewById(R.id.searcontact);
        lvCallList = (ListView)findViewById(R.id.lvcontact);
        cancel = (ImageView)findViewById(R.id.cncl);
        fab = (FloatingActionButton)findViewById(R.id.fab);
        common = new CommonClass(shareapp.this);

        // Customer id from the session; sent as CustomerId by every ShareTask started here.
        id= common.getSession(ConstValue.COMMON_KEY);
        CommonClass.AnalyticCall(getApplicationContext(), "ShareApplication", "32");
        /*************** Check Permission for API 23 And Above **********************************/
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_CONTACTS);

        // requestPermissions exists only from API 23, hence the version guard; the answer arrives
        // later in onRequestPermissionsResult.
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[] {Manifest.permission.READ_CONTACTS},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }

        }

        // Loads without waiting for the permission answer; if the query fails, getAllContacts logs
        // it and the list stays empty until the grant callback loads again.
        getAllContacts(getApplicationContext().getContentResolver());
        lv = (ListView) findViewById(R.id.lvcontact);
        calllistadptr = new MyAdapter();
        lv.setAdapter(calllistadptr);
        lv.setItemsCanFocus(false);
        lv.setTextFilterEnabled(true);

        search = (ImageView)findViewById(R.id.search);
        // Swaps the title and search icon for the input field and cancel icon, then focuses the
        // field and asks for the keyboard.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharetitle.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                textsearch.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                textsearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textsearch, InputMethodManager.SHOW_IMPLICIT);

                textsearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke rebuilds the result lists from scratch rather than
                        // narrowing the previous result.
                        String text = textsearch.getText().toString();
                        nameSearch = new ArrayList<>();
                        phnoSearch = new ArrayList<>();
                        // The trimmed text picks the mode: "98" or " 98 " searches numbers with
                        // "98", while "Ra" searches names with the untrimmed text.
                        if (text.trim().matches(MobilePatternSearch)) {
                            getContactNumber(text.trim());

                        } else {
                            getContactName(text);

                        }
                        // A fresh adapter per change makes the ListView redraw from the new result
                        // lists.
                        SearchAdpter = new MyAdapterSearch();
                        lv.setAdapter(SearchAdpter);
                        lv.setItemsCanFocus(false);
                        lv.setTextFilterEnabled(true);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharetitle.setVisibility(View.VISIBLE);
                        search.setVisibility(View.VISIBLE);
                        textsearch.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        // Clearing the text fires onTextChanged, which sets a search adapter; the
                        // full-list adapter is set after it so that the full list is what remains
                        // shown.
                        textsearch.setText("");

                        /*************************** To Hide KeyBoard **********************************/
                        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard using the search field's window token.
                        imm1.hideSoftInputFromWindow(textsearch.getWindowToken(), 0);
                        calllistadptr = new MyAdapter();
                        lv.setAdapter(calllistadptr);
                        lv.setItemsCanFocus(false);
                        lv.setTextFilterEnabled(true);
                    }
                });
            }
        });

        // Opens a dialog where numbers are typed by hand, separated by commas.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    View promptView = LayoutInflater.from(shareapp.this).inflate(R.layout.row_sharenumber, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(shareapp.this, R.style.AlertDialogCustom);
                    alertDialogBuilder.setView(promptView);
                    final EditText editText = (EditText) promptView.findViewById(R.id.edittext);
                    final ImageView send = (ImageView) promptView.findViewById(R.id.send);
                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (common.is_internet_connected()) {
                                    number = editText.getText().toString().trim();
                                    if (number != null && !number.equals("")) {

                                        // Removal order matters: "+91" goes before the lone "+",
                                        // otherwise "91" would remain. For example, "+91
                                        // 98765-43210" becomes "+91 9876543210", then "
                                        // 9876543210", then "9876543210".
                                        number = number.replace("-","");
                                        number = number.replace("+91","");
                                        number = number.replace(" ","");
                                        number = number.replace(".","");
                                        number = number.replace("(","");
                                        number = number.replace(")","");
                                        number = number.replace("#","");
                                        number = number.replace("*","");
                                        number = number.replace("+","");
                                        number = number.replace("N","");
                                        number = number.replace(";","");
                                        number = number.replace("/","");
                                        // Every comma-separated piece must be exactly 10
                                        // characters long, or nothing is sent. "9876543210,12345"
                                        // fails on the second piece. A trailing comma passes
                                        // because split drops trailing empty pieces, but a leading
                                        // comma gives an empty piece and fails.
                                        String[] mob= number.split(",");
                                        for(int i=0;i<mob.length;i++)
                                        {
                                            if(mob[i].length()!=10)
                                            {
                                                common.setToastMessage(getResources().getString(R.string.entervaildnum));
                                                return;
                                            }
                                        }

                                        // The whole comma list goes as one MultipleMobileNumber
                                        // value in a single request.
                                        mAuthTask = new shareapp.ShareTask();
                                        mAuthTask.execute(id,number);

                                    } else {
                                        common.setToastMessage(getResources().getString(R.string.entermobnum));
                                    }
                                } else {
                                    // Offline: toast plus the error screen in mode 1, the mode
                                    // also used for the offline text elsewhere in this class.
                                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                                    CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
                                }

                            } catch (Exception ex) {
                                CommonClass.writelog(tag, "setOnClickListener() 297 :Exception Error: " + ex.getMessage(), shareapp.this);
                                CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, ex.getMessage());
                            }
                        }
                    });
                    // Kept in a field so that ShareTask.onPostExecute can dismiss the dialog once
                    // the request finishes.
                    alert = alertDialogBuilder.create();
                    alert.show();
                }
                catch (Exception ex)
                {
                    CommonClass.writelog(tag,"fab_setOnClick 330: Error: "+ex.getMessage(),shareapp.this);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the offline screen appears again each time the activity returns
        // while offline.
        CommonClass.AnalyticCall(getApplicationContext(), "share_fragments", "32");
        if (!common.is_internet_connected()) {
            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
        super.onResume();
    }
    /**
     * Appends contacts whose name starts with text, ignoring case, to the search lists, keeping
     * name and number together. The returned string is always empty, and the caller ignores it.
     */
    public String getContactName(String text) {
        String Number = "";
        try{
            for(int i=0;i<name1.size();i++)
            {
                String No = name1.get(i).toString();
                // For example, "ra" matches "Rahul" and "RAJ" but not "Karan", because this is a
                // prefix test, not a contains test.
                if(No.toLowerCase().startsWith(text.toLowerCase()))
                {
                    nameSearch.add(name1.get(i).toString());
                    phnoSearch.add(phno1.get(i).toString());
                }
            }
        } catch (Exception ex) {
            common.writelog("getContactName", "Error :288 :" + ex.getMessage(), this);
        }
        return Number;
    }


    /**
     * Appends contacts whose cleaned number starts with check. phno1 entries already went through
     * these same replacements in getAllContacts, so this pass leaves them unchanged.
     */
    public String getContactNumber(String check) {
        String name = "";
        try {
            for(int i=0;i<phno1.size();i++) {
                String No = phno1.get(i).toString().replace("-","").replace("+91","").replace(" ","").
                        replace("(","").replace(")","").replace("#","").replace("*","").replace("+", "").replace("N","")
                        .replace(";","").replace("/","");

                // For example, check "98" matches "9876543210", and an empty check matches every
                // entry.
                if (No.startsWith(check)) {
                    nameSearch.add(name1.get(i).toString());
                    phnoSearch.add(phno1.get(i).toString());
                }
            }
        } catch (Exception ex) {
            common.writelog("getContactNumber", "Error :287 :" + ex.getMessage(), this);
        }
        return name;
    }

    /**************************UP BUTTON CHECK*****************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            // This local id shadows the customer id field only within this method.
            int id = menuItem.getItemId();
            if (id == android.R.id.home) {

                // Calls the superclass directly so that this class's onBackPressed, which also
                // plays the animation, does not run a second time.
                super.onBackPressed();
                common.onBackClickAnimation(shareapp.this);
            }


        } catch (Exception e) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + e.getMessage());

        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(shareapp.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case 123:
                    // An empty grantResults, as when the request is interrupted, throws here and
                    // is logged by the catch below.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Reloading after an earlier failed load adds no duplicates, because
                        // getAllContacts skips numbers already in phno1.
                        getAllContacts(getApplicationContext().getContentResolver());
                        // Local lookup of the same list view that the field lv holds.
                        ListView lv = (ListView) findViewById(R.id.lvcontact);
                        calllistadptr = new MyAdapter();
                        lv.setAdapter(calllistadptr);
                        lv.setItemsCanFocus(false);
                        lv.setTextFilterEnabled(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "READ_CONTACTS Denied", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        catch (Exception ex)
        {
            common.writelog("onRequestPermissionsResult()","Error:255:"+ex.getMessage(),shareapp.this);
            Log.e("onRequestPermisResult()","Error:255:"+ex.getMessage());
        }
    }
    private void getAllContacts(ContentResolver cr)
    {
        try {
            String[] PROJECTION = new String[] {
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    "data4" };

            // Limits rows to phone-number data and sorts by the upper-cased name, so the order is
            // alphabetical regardless of case.
            String whereName = ContactsContract.Data.MIMETYPE + " = ?";
            String[] whereNameParams = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, whereName, whereNameParams, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
            try {
            while (phones.moveToNext()) {
                String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String rawNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Rows without a number are skipped, so the parallel lists never hold a null
                // number.
                if (rawNumber == null) {
                    continue;
                }
                // Same cleaning as the dialog except that "." is kept. For example, "(098)
                // 765-4321" becomes "0987654321".
                String phoneNumber = rawNumber.replace("-","").replace("+91","").replace(" ","").
                        replace("(","").replace(")","").replace("#","").replace("*","").replace("+", "").replace("N","")
                        .replace(";","").replace("/","");
                // Deduplicates by cleaned number: the first contact in name order keeps a shared
                // number and later ones are dropped. This is also why a second call adds nothing
                // already loaded.
                if(!phno1.contains(phoneNumber))
                {
                    name1.add(name);
                    phno1.add(phoneNumber);
                }
            }
            } finally {
                // Closes the cursor even when reading a row throws, and that error then reaches
                // the outer catch.
                phones.close();
            }
        }
        catch (Exception ex)
        {
            common.writelog("getAllContacts()","Error:278:"+ex.getMessage(),shareapp.this);
            Log.e("getAllContacts()","Error:278:"+ex.getMessage());
        }
    }

    /**
     * Renders nameSearch/phnoSearch by reading the activity's fields at draw time, not a copy of
     * them.
     */
    class MyAdapterSearch extends BaseAdapter {
        LayoutInflater mInflater;
        TextView tvname,tvnumber;
        Button share;

        MyAdapterSearch() {
            try {
                mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception ex) {
                common.writelog("MyAdapter()", "Error:290:" + ex.getMessage(), shareapp.this);
                Log.e("MyAdapter()", "Error:290:" + ex.getMessage());
            }
        }

        @Override
        public int getCount() {
            return nameSearch.size();
        }

        @Override
        public Object getItem(int i) {
            // The item is the position itself; rows read the lists directly by position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                // Inflates only when no recycled row is given; otherwise the recycled row is
                // rebound for this position.
                if (convertView == null)
                    vi = mInflater.inflate(R.layout.row_contactlist, null);

                tvname = (TextView)vi.findViewById(R.id.textViewname);
                tvnumber = (TextView)vi.findViewById(R.id.textViewnum);
                share = (Button)vi.findViewById(R.id.sharebutton);

                tvname.setText(nameSearch.get(position));
                tvnumber.setText(phnoSearch.get(position));

                // A new listener is attached on every bind, so a recycled row always shares the
                // number of its current position.
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (common.is_internet_connected()) {

                                // The number is read when clicked, indexing whatever phnoSearch
                                // holds at that moment.
                                number = phnoSearch.get(position);


                                if (number != null && !number.equals("")) {
                                    mAuthTask = new shareapp.ShareTask();
                                    mAuthTask.execute(id,number);
                                } else {
                                    common.setToastMessage(getResources().getString(R.string.entervaildnum));
                                }
                            } else {
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog("shareapp", "setOnClickListener() 74 : Error: " + ex.getMessage(), shareapp.this);
                        }
                    }
                });
            } catch (Exception ex) {
                common.writelog("getView()", "Error:332:" + ex.getMessage(), shareapp.this);
                Log.e("getView()", "Error:332:" + ex.getMessage());
            }

            return vi;
        }
    }
    /**
     * Same row logic as MyAdapterSearch, but over the full lists name1/phno1.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        TextView tvname,tvnumber;
        Button share;

        MyAdapter() {
            try {
                mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception ex) {
                common.writelog("MyAdapter()", "Error:290:" + ex.getMessage(), shareapp.this);
                Log.e("MyAdapter()", "Error:290:" + ex.getMessage());
            }
        }

        @Override
        public int getCount() {
            return name1.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                if (convertView == null)
                    vi = mInflater.inflate(R.layout.row_contactlist, null);

                tvname = (TextView) vi.findViewById(R.id.textViewname);
                tvnumber = (TextView) vi.findViewById(R.id.textViewnum);
                share = (Button)vi.findViewById(R.id.sharebutton);


                tvname.setText(name1.get(position));
                tvnumber.setText(phno1.get(position));

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (common.is_internet_connected()) {

                                number = phno1.get(position);


                                if (number != null && !number.equals("")) {

                                    mAuthTask = new ShareTask();
                                    mAuthTask.execute(id,number);
                                } else {
                                    common.setToastMessage(getResources().getString(R.string.entervaildnum));
                                }
                            } else {
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog("shareapp", "setOnClickListener() 74 : Error: " + ex.getMessage(), shareapp.this);
                        }
                    }
                });
            } catch (Exception ex) {
                common.writelog("getView()", "Error:332:" + ex.getMessage(), shareapp.this);
                Log.e("getView()", "Error:332:" + ex.getMessage());
            }

            return vi;
        }
    }
    /**
     * Takes params[0] as the customer id and params[1] as one number or a comma list. It returns
     * the server's ToastMessage, the offline text, an exception message, or null; userfound tells
     * onPostExecute which of these it has.
     */
    private class ShareTask extends AsyncTask<String, Void, String> {
        boolean userfound;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString  = null;
            try {

                // Connectivity is checked again on the worker thread, because the network may drop
                // after the click.
                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    nameValuePairs.add(new BasicNameValuePair("CustomerId", params[0]));
                    nameValuePairs.add(new BasicNameValuePair("MultipleMobileNumber", params[1]));
                    JSONParser jsonParser = new JSONParser();
                    // Newlines are removed from the response before it is parsed as JSON.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.SHARELINK, "POST", nameValuePairs).replace("\n", "");
                    JSONObject jObj = new JSONObject(json_responce);

                    // userfound is true only for a present, non-empty ToastMessage; otherwise
                    // responseString stays null.
                    if (jObj.has("ToastMessage") && !jObj.getString("ToastMessage").equalsIgnoreCase("")) {
                        userfound = true;
                        responseString = jObj.getString("ToastMessage").toString();
                    } else {
                        userfound = false;
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            }  catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "ShareTask:doInBackground() 111 :JSONException Error: " + e.getMessage(), shareapp.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "ShareTask:doInBackground() 111 :IOException Error: " + e.getMessage(), shareapp.this);
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(final String success) {
            mAuthTask = null;
            try {
                // Closes the manual-entry dialog if it is open; a share from a list row may find
                // it null or already closed.
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
                if (success != null) {
                    // The offline text is shown with mode 1 only.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    } else if (userfound) {
                        common.setToastMessage(success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                    }
                } else {
                    // Reached when the server sent no usable ToastMessage; the error screen gets a
                    // null text.
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                }
            } catch (Exception ex) {
                CommonClass.writelog("shareapp", "ShareTask:onPostExecute() 421 :IOException Error: " + ex.getMessage(), shareapp.this);
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference, as onPostExecute does when the task is not cancelled.
            mAuthTask = null;
        }
    }
}
