/*
 * Shows the customer's subscribed products in a one-column RecyclerView, with a status strip below
 * it holding a spend message, a category name and a tappable amount. init binds the views and then
 * starts two AsyncTasks together. GetSubscribeProductList makes a GET request for a JSON array and
 * fills either the list or the empty view. GetSubscriptionMessage makes a POST request for one
 * JSON object, keeps it in spendJason, and setBottomData renders the strip from it. Each task
 * returns null on success or an error text otherwise, and its onPostExecute branches on that null.
 * The two tasks share the progress bar and can finish in either order.
 */
package com.dalsarel.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.SpendHistoryListActivity;
import com.dalsarel.adapters.SubscriptionListAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeFragment extends Fragment {
    String tag = "SubscriptionProductActivity";
    RelativeLayout mEmptySubListLL;
    RecyclerView mRecyclerview;
    /**
     * Filled with the same parsed objects as mPostMainItems; only this list is handed to
     * SubscriptionListAdapter.
     */
    ArrayList<JSONObject> mPostItems = new ArrayList<JSONObject>();
    ArrayList<JSONObject> mPostMainItems = new ArrayList<JSONObject>();
    SubscriptionListAdapter mAdapterSubList;
    CommonClass common;
    ProgressBar mProgressbar;


    TextView mTxtEmpty;

    private CardView mBottomStrip;
    private ImageView mImgStatus;
    private TextView mTxtAmount;
    private TextView mTxtCategoryName;
    private JSONObject spendJason;
    private TextView mTxtMessage;

    /**
     * Keeps the raw product-list response so onPostExecute can read its "Message" field when no
     * items were parsed.
     */
    String json = "";

    private View mParentView;

    /**
     * Stores the given string in the arguments under the key "Flag", so it survives the fragment
     * being recreated by the system.
     */
    public static final SubscribeFragment newInstance(String paramString) {
        SubscribeFragment localPerformanceJobsFragment = new SubscribeFragment();
        Bundle localBundle = new Bundle(1);
        localBundle.putString("Flag", paramString);
        localPerformanceJobsFragment.setArguments(localBundle);
        return localPerformanceJobsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.activity_subscription_product, container, false);
        init();
        return mParentView;
    }

    private void init() {
        try {
            common = new CommonClass(getActivity());
            mProgressbar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
            mEmptySubListLL = (RelativeLayout) mParentView.findViewById(R.id.EmptysublistLL);
            mRecyclerview = (RecyclerView) mParentView.findViewById(R.id.sublistrecycler);
            mBottomStrip = (CardView) mParentView.findViewById(R.id.bottomStrip);
            mBottomStrip.setVisibility(View.VISIBLE);

            mImgStatus = (ImageView) mParentView.findViewById(R.id.imgStatus);
            mTxtMessage = (TextView) mParentView.findViewById(R.id.txtMessage);
            mTxtCategoryName = (TextView) mParentView.findViewById(R.id.txtCategoryName);
            mTxtAmount = (TextView) mParentView.findViewById(R.id.txtAmount);

            mRecyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 1));

            setHasOptionsMenu(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Both tasks start even if view binding above threw, and their onPostExecute methods touch
        // those views, so init must run after mParentView is inflated.
        new GetSubscribeProductList().execute();
        new GetSubscriptionMessage().execute();

    }

    class GetSubscribeProductList extends AsyncTask<String, Void, String> {

        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            mProgressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    // Both lists are cleared before refilling, so a repeated run does not add the
                    // same items twice.
                    mPostItems.clear();
                    mPostMainItems.clear();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    // "Category" is sent as the fixed value "0", together with the customer key
                    // from the session and the app version code.
                    nameValuePairs.add(new BasicNameValuePair("Category", "0"));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    JSONParser jParser = new JSONParser();
                    json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIBEPRODUCT, "GET", nameValuePairs);
                    // A response that is not a JSON array throws JSONException, which is caught
                    // below and returned as the error text instead of being treated as an empty
                    // list.
                    JSONArray postItems = new JSONArray(json);
                    try {
                        for (int i = 0; i < postItems.length(); i++) {
                            mPostItems.add(postItems.getJSONObject(i));
                            mPostMainItems.add(postItems.getJSONObject(i));
                        }
                    } catch (Exception ex) {

                        responseString = ex.getMessage();
                        CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + ex.getMessage(), getActivity());
                    }

                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }

            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), getActivity());

            } catch (IOException e) {
                responseString = e.toString();
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 156 : Error: " + e.getMessage(), getActivity());
            }
            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the request and parse succeeded. A non-null result is either the
            // offline message or an exception text, and both lead to the same generic error toast.
            if (result == null) {
                try {
                    mProgressbar.setVisibility(View.GONE);
                    // With at least one item, the adapter is shown. With zero items, the empty
                    // layout appears and the server's "Message" from json is rendered as HTML in
                    // its text view.
                    if (mPostItems != null && mPostItems.size() != 0) {
                        mAdapterSubList = new SubscriptionListAdapter(getActivity(), mPostItems);
                        mRecyclerview.setAdapter(mAdapterSubList);
                    } else {
                        mEmptySubListLL.setVisibility(View.VISIBLE);
                        JSONObject obj = new JSONObject(json);
                        mTxtEmpty.setText(Html.fromHtml(obj.getString("Message")));
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onPostExecute() Exception 171 : Error: " + ex.getMessage(), getActivity());
                }
            } else if (isAdded()) {
                // a screen left before the answer has no resources to read the message from
                common.setToastMessage(getResources().getString(R.string.error));
            }
        }
    }

    private class GetSubscriptionMessage extends AsyncTask<String, Void, String> {

        boolean userfound;

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_SPEND_MESSGAE, "POST", nameValuePairs);
                    // Newlines are stripped from the body before it is parsed as a single JSON
                    // object.
                    json_responce = json_responce.replace("\n", "");
                    spendJason = new JSONObject(json_responce);
                    // The strip is shown only for a "resultflag" value other than "1". For
                    // example, "0" sets userfound true, while "1" or a missing key leaves the
                    // strip hidden.
                    if (spendJason.has("resultflag")) {
                        if (spendJason.getString("resultflag").equalsIgnoreCase("1")) {
                            userfound = false;
                        } else {
                            userfound = true;
                        }
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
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
                    // The bottom view becomes visible only through setBottomData, on success with
                    // userfound true. Every other outcome hides it.
                    if (userfound) {
                        setBottomData();
                    } else {
                        mParentView.findViewById(R.id.bottomMainView).setVisibility(View.GONE);
                    }
                } else {
                    mParentView.findViewById(R.id.bottomMainView).setVisibility(View.GONE);
                }
                // The progress bar is hidden on both the success and error paths here, even if the
                // product list has not arrived yet.
                mProgressbar.setVisibility(View.GONE);
            } catch (Exception ex) {
                CommonClass.writelog(tag, "GetSubscriptionMessage.onPostExecute() 275 : Exception: " + ex.getMessage(), getActivity());
            }
        }
    }

    private void setBottomData() {
        try {
            if (spendJason != null) {
                // "IsTrue" picks the style of the status row. "1" gets the success icon in the
                // selectcat colour, and any other non-empty value gets the cancel icon in the
                // xbutton colour. In either case the row is shown only when "DispayMsg" is
                // non-empty.
                if (spendJason.has("IsTrue") && spendJason.getString("IsTrue") != null && !spendJason.getString("IsTrue").isEmpty()) {
                    if (spendJason.getString("IsTrue").equalsIgnoreCase("1")) {

                        if (spendJason.has("DispayMsg") && spendJason.getString("DispayMsg") != null && !spendJason.getString("DispayMsg").isEmpty()) {
                            mImgStatus.setImageResource(R.drawable.success_icon_bg);
                            mTxtMessage.setText(Html.fromHtml(spendJason.getString("DispayMsg")));
                            mTxtMessage.setTextColor(getResources().getColor(R.color.selectcat));
                            mParentView.findViewById(R.id.llStatusView).setVisibility(View.VISIBLE);
                        } else {
                            mParentView.findViewById(R.id.llStatusView).setVisibility(View.GONE);
                        }
                    } else {

                        if (spendJason.has("DispayMsg") && spendJason.getString("DispayMsg") != null && !spendJason.getString("DispayMsg").isEmpty()) {
                            mImgStatus.setImageResource(R.drawable.cancel_icon_bg);
                            mTxtMessage.setText(Html.fromHtml(spendJason.getString("DispayMsg")));
                            mTxtMessage.setTextColor(getResources().getColor(R.color.xbutton));
                            mParentView.findViewById(R.id.llStatusView).setVisibility(View.VISIBLE);
                        } else {
                            mParentView.findViewById(R.id.llStatusView).setVisibility(View.GONE);
                        }
                    }
                } else {
                    mParentView.findViewById(R.id.llStatusView).setVisibility(View.GONE);
                }


                // The category row is hidden and its text cleared when "CatName" is missing or
                // empty.
                if (spendJason.has("CatName") && spendJason.getString("CatName") != null && !spendJason.getString("CatName").isEmpty()) {
                    mTxtCategoryName.setText(Html.fromHtml(spendJason.getString("CatName")));
                    mParentView.findViewById(R.id.rlCategoryBottmView).setVisibility(View.VISIBLE);
                } else {
                    mTxtCategoryName.setText("");
                    mParentView.findViewById(R.id.rlCategoryBottmView).setVisibility(View.GONE);
                }


                // A missing or empty "CatAmt" leaves the amount text empty, so the span set below
                // covers zero characters.
                if (spendJason.has("CatAmt") && spendJason.getString("CatAmt") != null && !spendJason.getString("CatAmt").isEmpty()) {
                    mTxtAmount.setText(Html.fromHtml(spendJason.getString("CatAmt")));
                } else {
                    mTxtAmount.setText(Html.fromHtml(""));
                }
                // Tapping the amount opens SpendHistoryListActivity and then runs the host
                // activity's transition animation, which assumes the host is a BaseActivity.
                mTxtAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), SpendHistoryListActivity.class);
                        startActivity(intent);
                        ((BaseActivity) getActivity()).onClickAnimation();
                    }
                });

                // The span does no navigation itself. It colours the amount green while the view
                // is pressed and blue otherwise, and invalidates so the colour redraws.
                ClickableSpan linkClick = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        widget.invalidate();

                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        int color = mTxtAmount.isPressed() ?
                                Color.GREEN : Color.BLUE;
                        paint.setColor(color);
                        mTxtAmount.invalidate();
                    }
                };

                // A transparent highlight keeps LinkMovementMethod from painting a selection box
                // behind the tapped span.
                mTxtAmount.setHighlightColor(Color.TRANSPARENT);

                Spannable spannableString = new SpannableString(mTxtAmount.getText());
                // The span runs from 0 to the full text length, so the whole amount string takes
                // the link colour.
                spannableString.setSpan(linkClick, 0, mTxtAmount.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTxtAmount.setText(spannableString, TextView.BufferType.SPANNABLE);
                // Without this movement method, touches on the text are not dispatched to the
                // ClickableSpan and its pressed-state colour would not update.
                mTxtAmount.setMovementMethod(LinkMovementMethod.getInstance());


                // The strip is made visible only after the status row, category and amount have
                // all been set.
                mParentView.findViewById(R.id.bottomMainView).setVisibility(View.VISIBLE);
            } else {

                mParentView.findViewById(R.id.bottomMainView).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // If any field read or view lookup fails, the stack trace is printed and the strip
            // keeps whatever visibility it had before.
            CommonClass.printStackTrace(ex);
        }


    }

}
