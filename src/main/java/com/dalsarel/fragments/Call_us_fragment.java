/*
 * Shows a support message and a call button whose number comes from the server. GetSupportNumber
 * runs from onCreateView when online, and again on every resume after the first. resumeHasRun
 * skips the fetch on the first onResume, which directly follows creation. The task stores the
 * number, the message and a display flag in fragment fields, and onPostExecute renders the message
 * as HTML and shows or hides the call button.
 */
package com.dalsarel.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class Call_us_fragment extends Fragment {

    View rootView;
    LinearLayout btncall;
    TextView txtName;
    CommonClass common;
    Activity context;
    String message, buttonshow;
    ProgressDialog dialog;
    private boolean resumeHasRun = false;
    String tag="Call_us_fragments";
    TextView textMessage;
    String NUMBER;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_us, container, false);
        CommonClass.AnalyticCall(getContext(), tag, "39");
        context = getActivity();
        common = new CommonClass(getActivity());
        if (common.is_internet_connected()) {
            new GetSupportNumber().execute();
            // The flag is reset so the onResume that follows creation only flips it and does not
            // start a second fetch.
            resumeHasRun=false;
        } else {
            // Offline, no fetch starts here; later resumes still try one.
            CommonClass.AppCrashScreen(getContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
        btncall = (LinearLayout) rootView.findViewById(R.id.btncall);
        btncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call. It
                // uses whatever NUMBER the last accepted response stored.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + NUMBER));
                startActivity(i);
            }
        });
        txtName = (TextView) rootView.findViewById(R.id.txtAmount);
        // This placeholder stays until the task's onPostExecute replaces it.
        txtName.setText(getResources().getString(R.string.loading));

        return rootView;
    }

    @Override
    public void onResume() {
        CommonClass.AnalyticCall(getContext(), "Call_us_fragments", "39");
        // This check is separate from the refetch below. An offline resume after the first still
        // starts the task, whose doInBackground then returns the offline message, which is shown
        // as a toast.
        if (!common.is_internet_connected()) {
            CommonClass.AppCrashScreen(getContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
        // Trace: onCreateView sets false, the first onResume sets true without fetching, and each
        // later resume (for example returning from the dialer) fetches again.
        if (resumeHasRun) {
            new GetSupportNumber().execute();
        } else {
            resumeHasRun = true;
            Log.e("Call_us_fragments", "Call onResume Method.. Flag Change:" + resumeHasRun);
        }
        super.onResume();
    }

    public class GetSupportNumber extends AsyncTask<String, Void, String> {
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getResultTask.onPreExecute() 106 :Exception Error: " + ex.getMessage(), getActivity());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);

            if (common.is_internet_connected()) {
                try {
                    nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
                    JSONParser jsonParser = new JSONParser();
                    // Sends only the session customer key, by POST.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.CALLUSDETAIL, "POST", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_responce);
                    // The "Id" field carries the phone number. It is accepted only when present,
                    // not "0" and longer than one character: "5" is rejected and "0123" is
                    // accepted.
                    if (jObj.has("Id") && !jObj.getString("Id").equals("0") && jObj.getString("Id").length() > 1) {
                        NUMBER = jObj.getString("Id");
                        message = jObj.getString("Message");
                        buttonshow=jObj.getString("isDesplay");
                        userfound=true;
                    } else {
                        // On rejection the message field is not updated, so onPostExecute shows
                        // the earlier message, or an empty text if there never was one.
                        userfound=false;

                    }

                } catch (JSONException e) {
                    // The error text is returned and later shown as a toast.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "doInBackground() JSONException 133 : Error: " + e.getMessage(), getActivity());
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "doInBackground() IOException 138 : Error: " + e.getMessage(), getActivity());
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    if (userfound) {
                        txtName.setText(Html.fromHtml(message));
                        // Only an "isDesplay" of "true", ignoring case, shows the call button; any
                        // other value hides it.
                        if(buttonshow.equalsIgnoreCase("true"))
                        {
                            btncall.setVisibility(View.VISIBLE);
                        }
                        else{
                            btncall.setVisibility(View.GONE);
                        }
                    } else {
                        txtName.setText(message == null ? "" : Html.fromHtml(message));
                    }
                } else {
                    common.setToastMessage(success);

                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onPostExecute() Exception 163 : Error: " + ex.getMessage(), getActivity());
            }
        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }
    }
}
