/*
 * Lists the device's phone contacts, lets the user narrow them by a name or digit prefix, and
 * posts one or more mobile numbers with the session's customer id to a share endpoint.
 * onCreateView loads contacts through getAllContacts into the parallel lists name1 and phno1 and
 * shows them with MyAdapter. Typing in the search box rebuilds nameSearch and phnoSearch through
 * getContactName or getContactNumber and swaps in MyAdapterSearch. The floating button's dialog
 * and each row's share button start a ShareTask when online, and its onPostExecute closes that
 * dialog and shows the server's message or an error screen; number, mAuthTask and alert are shared
 * by these paths.
 */
package com.dalsarel.fragments;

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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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

public class share_fragments extends Fragment {

    static final String tag = "share_fragments";
    ProgressDialog dialog;
    /**
     * Customer id read from the session in onCreateView and sent as the first ShareTask parameter.
     */
    String id;
    private ShareTask mAuthTask = null;
    CommonClass common;
    EditText editnum;
    TextView sharetitle;
    Button sharebutton;
    /**
     * number is overwritten by each send path before its own checks run, so it holds whatever text
     * the latest tap produced.
     */
    String number, comment;
    ListView lv;
    ImageView search, cancel;
    EditText textsearch;
    FloatingActionButton fab;
    /**
     * Dialog opened by the floating button; ShareTask.onPostExecute dismisses it if it is still
     * showing, whichever path started the task.
     */
    AlertDialog alert;
    MyAdapter calllistadptr;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the reply to the contacts
     * request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * name1 and phno1 are parallel: index i holds one contact's display name and its stripped
     * number. Both are appended together only in getAllContacts, so they keep equal length, which
     * both adapters and both search methods rely on.
     */
    List<String> name1 = new ArrayList<String>();
    List<String> phno1 = new ArrayList<String>();
    /**
     * Search results in the same parallel layout as name1 and phno1; replaced with new empty lists
     * on each keystroke before being refilled.
     */
    List<String> nameSearch = new ArrayList<String>();
    List<String> phnoSearch = new ArrayList<String>();
    MyAdapterSearch SearchAdpter;
    String[] num;
    View line;
    ListView lvCallList;
    /**
     * Matches a string made only of digits, including the empty string; decides whether a search
     * runs on numbers or on names.
     */
    final String MobilePatternSearch = "^[0-9]*$";
    View rootView;

    public share_fragments() {
        // Required empty public constructor
    }

    private boolean resumeHasRun = false;
    private boolean showdialog = false;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.fragment_share, container, false);
        sharetitle = (TextView) rootView.findViewById(R.id.textviewshare);
        textsearch = (EditText) rootView.findViewById(R.id.searcontact);
        lvCallList = (ListView) rootView.findViewById(R.id.lvcontact);
        cancel = (ImageView) rootView.findViewById(R.id.cncl);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        common = new CommonClass(getActivity());
        id = common.getSession(ConstValue.COMMON_KEY);
        CommonClass.AnalyticCall(getContext(), "Share_Fragment", "32");

        // On API 23 and later a missing READ_CONTACTS grant triggers a permission request; the
        // answer arrives later in onRequestPermissionsResult.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
        // Runs whether or not permission is granted yet; if the query throws, getAllContacts
        // catches and logs it and the list stays empty until onRequestPermissionsResult loads
        // again after a grant.
        getAllContacts(getContext().getContentResolver());
        lv = (ListView) rootView.findViewById(R.id.lvcontact);
        calllistadptr = new MyAdapter();
        lv.setAdapter(calllistadptr);
        lv.setItemsCanFocus(false);
        lv.setTextFilterEnabled(true);

        // The floating button opens a dialog for typing numbers by hand; several numbers may be
        // entered separated by commas.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View promptsView = li.inflate(R.layout.row_sharenumber, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity(),
                            R.style.AlertDialogCustom);
                    alertDialogBuilder.setView(promptsView);
                    final EditText editText = (EditText) promptsView.findViewById(R.id.edittext);
                    ImageView send = (ImageView) promptsView.findViewById(R.id.send);
                    send.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            try {
                                // When offline the typed text is not read and the app's error
                                // screen is shown with mode 1.
                                if (common.is_internet_connected()) {
                                    number = editText.getText().toString().trim();
                                    if (number != null && !number.equals("")) {
                                        // Removes common separators and symbols. Order matters:
                                        // "+91" is removed before the lone "+", otherwise "91"
                                        // would remain and a 10-digit number would count as 12.
                                        // Example: "+91 98765-43210, 0123456789" becomes
                                        // "9876543210,0123456789". "+91" is removed wherever it
                                        // appears, not only at the start.
                                        number = number.replace("-", "");
                                        number = number.replace("+91", "");
                                        number = number.replace(" ", "");
                                        number = number.replace(".", "");
                                        number = number.replace("(", "");
                                        number = number.replace(")", "");
                                        number = number.replace("#", "");
                                        number = number.replace("*", "");
                                        number = number.replace("+", "");
                                        number = number.replace("N", "");
                                        number = number.replace(";", "");
                                        number = number.replace("/", "");
                                       // Each comma-separated piece must be exactly 10 characters;
                                       // the first failing piece shows a toast and nothing is
                                       // sent. split drops trailing empty pieces, so "9876543210,"
                                       // passes, while ",9876543210" gives an empty first piece
                                       // and fails.
                                       String[] mob = number.split(",");
                                        for (int i=0;i<mob.length;i++){
                                            if (mob[i].length() != 10) {
                                                common.setToastMessage(getResources().getString(R.string.entervaildnum));
                                                return;
                                            }
                                        }
                                        // The whole cleaned string, commas included, goes out as a
                                        // single request rather than one per number.
                                        mAuthTask = new ShareTask();
                                        mAuthTask.execute(new String[]{
                                                id,
                                                number
                                        });
                                    } else {
                                        common.setToastMessage(getResources().getString(R.string.entermobnum));
                                    }
                                } else {
                                    CommonClass.AppCrashScreen(getContext(), 1, "share_fragments", ConstValue.COMMON_INTERNETMSG);
                                }
                            } catch (Exception e) {
                                // Any exception in this handler only shows a try-later toast.
                                common.setToastMessage(getResources().getString(R.string.aftersometime));
                            }
                        }
                    });
                    // Kept in alert so ShareTask.onPostExecute can close the dialog once a send
                    // finishes.
                    alert = alertDialogBuilder.create();
                    alert.show();
                } catch (Exception ex) {
                    CommonClass.writelog("share_fragments", "fab_setonclick 195: Error: " + ex.getMessage(), getActivity());
                }
            }

        });

        // Tapping the search icon swaps the title and icon for the search box and cancel icon and
        // opens the keyboard; the text watcher and the cancel handler are attached here, so
        // searching starts only after this tap.
        search = (ImageView) rootView.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharetitle.setVisibility(View.GONE);
                search.setVisibility(View.GONE);
                textsearch.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                textsearch.requestFocus();
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textsearch, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
                textsearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each change rebuilds the results from the full contact lists instead of
                        // narrowing the previous result, so deleting characters widens the match
                        // again. Digit-only text searches numbers and anything else searches
                        // names; empty text matches the digit pattern, so clearing the box lists
                        // every contact through getContactNumber.
                        String text = textsearch.getText().toString();
                        nameSearch = new ArrayList<String>();
                        phnoSearch = new ArrayList<String>();
                        if (text.trim().matches(MobilePatternSearch)) {
                            getContactNumber(text);
                        } else {
                            getContactName(text);
                        }
                        // Setting a new adapter makes the list redraw from the refilled result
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
                        // Clearing the text fires onTextChanged, which sets a search adapter over
                        // all contacts; the full-list adapter below must be set after this line to
                        // replace it.
                        textsearch.setText("");
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textsearch.getWindowToken(), 0);

                        // Restores the full list backed by name1 and phno1.
                        calllistadptr = new MyAdapter();
                        lv.setAdapter(calllistadptr);
                        lv.setItemsCanFocus(false);
                        lv.setTextFilterEnabled(true);
                    }
                });

            }
        });
        // Inflate the layout for this fragment
        return rootView;
    }

    @Override
    public void onResume() {
        // On each resume the analytics call is made and, when offline, the error screen is shown
        // with mode 1 before the base class resumes.
        CommonClass.AnalyticCall(getContext(), "Share_Fragment", "32");
        if(!common.is_internet_connected()){
            CommonClass.AppCrashScreen(getContext(),1,"share_fragments",ConstValue.COMMON_INTERNETMSG);
        }
        super.onResume();
    }

    /**
     * Case-insensitive prefix match on display names, appending each hit and the number at the
     * same index to nameSearch and phnoSearch. For "an", "Anil" and "ANJALI" match while "Sanjay"
     * does not. The caller ignores the returned string, which stays empty; results arrive only
     * through the two lists, which the caller empties first.
     */
    public String getContactName(String text) {
        String No = "";
        String Number = "";
        try {
            for (int i = 0; i < name1.size(); i++) {
                No = name1.get(i).toString();
                if (No.toLowerCase().startsWith(text.toLowerCase())) {
                    nameSearch.add(name1.get(i).toString());
                    phnoSearch.add(phno1.get(i).toString());
                }
            }
        } catch (Exception ex) {
            common.writelog("getContactName", "Error :288 :" + ex.getMessage(), getActivity());
        }

        return Number;
    }

    /**
     * Prefix match of digits against stored numbers: for "987", an entry "9876543210" matches
     * while "0987654321" does not. The replace chain repeats the stripping getAllContacts applied
     * before storing. Results go to nameSearch and phnoSearch; the returned string stays empty.
     */
    public String getContactNumber(String check) {
        String name="";
        try {
            for (int i = 0; i < phno1.size(); i++) {
                if (phno1.get(i).toString().replace("-", "").replace("+91", "").replace(" ", "")
                        .replace("(", "").replace(")", "").replace("#", "").replace("*", "")
                        .replace("+", "").replace("N", "").replace(";", "").replace("/", "").startsWith(check)) {
                    nameSearch.add(name1.get(i).toString());
                    phnoSearch.add(phno1.get(i).toString());
                }
            }
        } catch (Exception ex) {
            common.writelog("getContactNumber", "Error :287 :" + ex.getMessage(), getActivity());
        }
        return name;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                // Only the contacts request is handled here; any other code goes to the base
                // class.
                case REQUEST_CODE_ASK_PERMISSIONS:
                    // An empty grant array, which Android can deliver when the request is
                    // interrupted, throws here and is only logged by the catch below.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Loading again does not double entries, because getAllContacts skips
                        // numbers already in phno1.
                        getAllContacts(getContext().getContentResolver());
                        ListView lv = (ListView) rootView.findViewById(R.id.lvcontact);
                        calllistadptr = new MyAdapter();
                        lv.setAdapter(calllistadptr);
                        lv.setItemsCanFocus(false);
                        lv.setTextFilterEnabled(true);

                    } else {
                        // Permission Denied
                        Toast.makeText(getContext(), "READ_CONTACTS Denied", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            common.writelog("onRequestPermissionsResult()", "Error:255:" + ex.getMessage(), getActivity());
            Log.e("onRequestPermisResult()", "Error:255:" + ex.getMessage());
        }
    }

    /**
     * Queries phone-number rows sorted by upper-cased display name, so the order is alphabetical
     * regardless of case, and appends each name and cleaned number to name1 and phno1. Duplicates
     * are judged by cleaned number, so when two rows share a number only the first in name order
     * is kept. Rows without a number are skipped. Any exception, including a missing permission or
     * a null cursor, is logged and keeps whatever was already added.
     */
    private void getAllContacts(ContentResolver cr) {
        try {
            String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,};
            // The MIME type filter restricts rows to phone entries.
            String whereName = ContactsContract.Data.MIMETYPE + " = ?";
            String[] whereNameParams = new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
            Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, whereName, whereNameParams, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
            try {
            while (phones.moveToNext()) {
                String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String rawNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (rawNumber == null) {
                    continue;
                }
                // Same stripping as the manual-entry dialog except that "." is kept. Example: "+91
                // (987) 654-3210" becomes "9876543210".
                String phoneNumber = rawNumber.replace("-", "").replace("+91", "").replace(" ", "")
                        .replace("(", "").replace(")", "").replace("#", "").replace("*", "").replace("+", "").replace("N", "").replace(";", "").replace("/", "");
                // contains scans the whole list for each row, so load time grows with the square
                // of the number of phone rows.
                if (!phno1.contains(phoneNumber)) {
                    name1.add(name);
                    phno1.add(phoneNumber);
                }
            }
            } finally {
                // Runs even when reading a row throws, so the cursor is always released once
                // opened.
                phones.close();
            }
        } catch (Exception ex) {
            common.writelog("getAllContacts()", "Error:278:" + ex.getMessage(), getActivity());
            Log.e("getAllContacts()", "Error:278:" + ex.getMessage());
        }
    }

    /**
     * Adapter over the search results; rows show nameSearch and phnoSearch entries and share the
     * tapped number, with the same layout and behaviour as MyAdapter.
     */
    class MyAdapterSearch extends BaseAdapter {
        LayoutInflater mInflater;
        TextView tvname, tvnumber;
        Button share;

        MyAdapterSearch() {
            try {
                mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception ex) {
                common.writelog("MyAdapter()", "Error:290:" + ex.getMessage(), getActivity());
                Log.e("MyAdapter()", "Error:290:" + ex.getMessage());
            }
        }

        /**
         * phnoSearch has the same length because both lists are appended together.
         */
        public int getCount() {
            return nameSearch.size();
        }

        /**
         * Positions serve as both item and id; rows are not tied to stable contact ids.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views are rebound, and the click listener is replaced on every bind so a reused
         * view shares the number at its current position rather than the one it first showed.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                if (convertView == null)
                    vi = mInflater.inflate(R.layout.row_contactlist, null);

                tvname = (TextView) vi.findViewById(R.id.textViewname);
                tvnumber = (TextView) vi.findViewById(R.id.textViewnum);
                share = (Button) vi.findViewById(R.id.sharebutton);

                tvname.setText(nameSearch.get(position));
                tvnumber.setText(phnoSearch.get(position));

                // Row shares skip the 10-digit check the dialog applies and send the stored
                // cleaned number as is; offline gives only a toast here, unlike the dialog's error
                // screen.
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (common.is_internet_connected()) {
                                number = phnoSearch.get(position);
                                if (number != null && !number.equals("")) {
                                    mAuthTask = new ShareTask();
                                    mAuthTask.execute(new String[]{
                                            id,
                                            number
                                    });
                                } else {
                                    common.setToastMessage(getResources().getString(R.string.entervaildnum));
                                }
                            } else {
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog("share_fragments", "setOnClickListener() 74 : Error: " + ex.getMessage(), getActivity());
                        }
                    }
                });
            } catch (Exception ex) {
                common.writelog("getView()", "Error:332:" + ex.getMessage(), getActivity());
                Log.e("getView()", "Error:332:" + ex.getMessage());
            }
            return vi;
        }
    }

    /**
     * Adapter over the full lists name1 and phno1; set at startup, after a permission grant and
     * when search is cancelled.
     */
    class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        TextView tvname, tvnumber;
        Button share;

        MyAdapter() {
            try {
                mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception ex) {
                common.writelog("MyAdapter()", "Error:290:" + ex.getMessage(), getActivity());
                Log.e("MyAdapter()", "Error:290:" + ex.getMessage());
            }
        }

        public int getCount() {
            return name1.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Same rebinding rule as the search adapter: the listener is set on every bind so a
         * recycled row shares the number at its current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            try {
                if (convertView == null)
                    vi = mInflater.inflate(R.layout.row_contactlist, null);

                tvname = (TextView) vi.findViewById(R.id.textViewname);
                tvnumber = (TextView) vi.findViewById(R.id.textViewnum);
                share = (Button) vi.findViewById(R.id.sharebutton);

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
                                    mAuthTask.execute(new String[]{
                                            id,
                                            number
                                    });
                                } else {
                                    common.setToastMessage(getResources().getString(R.string.entervaildnum));
                                }
                            } else {
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog("share_fragments", "setOnClickListener() 74 : Error: " + ex.getMessage(), getActivity());
                        }
                    }
                });
            } catch (Exception ex) {
                common.writelog("getView()", "Error:332:" + ex.getMessage(), getActivity());
                Log.e("getView()", "Error:332:" + ex.getMessage());
            }
            return vi;
        }
    }

    /**
     * Posts CustomerId from params[0] and MultipleMobileNumber from params[1] to
     * ConstValue.SHARELINK and reports on the UI thread. userfound is written in doInBackground
     * and read in onPostExecute to tell a server message apart from an error text.
     */
    private class ShareTask extends AsyncTask<String, Void, String> {
        boolean userfound;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                // Connectivity is checked again on the worker thread; when offline the common
                // internet message becomes the result.
                if (common.is_internet_connected()) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustomerId", params[0]));
                    nameValuePairs.add(new BasicNameValuePair("MultipleMobileNumber", params[1]));
                    JSONParser jsonParser = new JSONParser();

                    String json_responce = jsonParser.makeHttpRequest(ConstValue.SHARELINK, "POST", nameValuePairs).replace("\n", "");
                    JSONObject jObj = new JSONObject(json_responce);
                    // A non-empty ToastMessage counts as success and becomes the result; a missing
                    // or empty one leaves the result null.
                    if (jObj.has("ToastMessage") && !jObj.getString("ToastMessage").equalsIgnoreCase("")) {
                        userfound = true;
                        responseString = jObj.getString("ToastMessage").toString();
                    } else {
                        userfound = false;
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (JSONException e) {
                // On a parse or network failure the exception message becomes the result with
                // userfound false, so onPostExecute shows it on the error screen with mode 0.
                responseString = e.getMessage();
                CommonClass.writelog("share_fragments", "ShareTask:doInBackground() 111 :JSONException Error: " + e.getMessage(), getActivity());
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog("share_fragments", "ShareTask:doInBackground() 111 :IOException Error: " + e.getMessage(), getActivity());
            }
            return responseString;
        }

        /**
         * A server message becomes a toast; the offline text opens the error screen with mode 1;
         * any other text, and a null result, opens it with mode 0.
         */
        @Override
        protected void onPostExecute(String success) {
            // Cleared first so the task is released even if showing the result throws.
            mAuthTask = null;
            try {
                // Closes the manual-entry dialog if it is open, whichever path started the task.
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
                if (success != null) {
                    // The offline text from doInBackground is shown with mode 1 only.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getContext(), 1, "share_fragments", success);
                    } else if (userfound) {
                        // Reached only when the server sent a non-empty ToastMessage.
                        common.setToastMessage(success);
                    } else {
                        CommonClass.AppCrashScreen(getContext(), 0, "share_fragments", success);
                    }
                } else {
                    CommonClass.AppCrashScreen(getContext(), 0, "share_fragments", success);
                }
            } catch (Exception ex) {
                CommonClass.writelog("share_fragments", "ShareTask:onPostExecute() 418 :IOException Error: " + ex.getMessage(), getActivity());
            }
        }

        /**
         * A cancelled task clears the reference and shows nothing.
         */
        @Override
        protected void onCancelled() {
            mAuthTask = null;
        }
    }

}
