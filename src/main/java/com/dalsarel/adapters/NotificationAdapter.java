/*
 * Shows the customer's offer notifications as cards in a RecyclerView, with two ways to load them.
 * One constructor runs getPreviousoffer, which requests the offers from the server, caches the raw
 * response in the session and keeps only entries whose Status is open. The other runs
 * getFiltteroffer, which reparses that cached response and keeps entries matching a status filter.
 * Both tasks share one progress dialog and the norecordmsg text. Their onPostExecute either shows
 * the activity's offerlist or shows its errortxtdetail view with that text. Binding fills each
 * card and wires taps to open the notification list, show a toast, or open an image dialog that
 * can lead to a zoom screen.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.ImageZoomActivity;
import com.dalsarel.activity.NotificationListActivity;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    Activity context;
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    /**
     * Only getFiltteroffer writes this field; getPreviousoffer uses a local of the same name.
     */
    String json_responce;
    CommonClass common;
    /**
     * Set in onCreateViewHolder and used when an offer image is tapped; a tap can only reach a
     * view created there, so it is set by then.
     */
    LayoutInflater viewinflater = null;
    ProgressDialog dialog;
    /**
     * Set only by the second constructor. An empty value keeps no entries, all keeps every entry,
     * and any other value must match Status ignoring case.
     */
    String filterStatus;
    String tag = "OfferAdapter";
    TextView errortxt;
    /**
     * Shown when no rows load; a task replaces it with the Message of the entry that ends its
     * scan.
     */
    String norecordmsg = "No offer available right now.";

    public NotificationAdapter(Activity applicationContext) {
        context = applicationContext;
        common = new CommonClass(context);
        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();
        // This fetches from the server and caches the raw response that the filtering constructor
        // depends on.
        new getPreviousoffer().execute();
    }

    public NotificationAdapter(Activity paymentActivity, String status) {
        context = paymentActivity;
        common = new CommonClass(context);
        mPostItems = new ArrayList<JSONObject>();
        mPostMainItems = new ArrayList<JSONObject>();
        filterStatus = status;
        // No request is sent here; the task reparses the response cached by an earlier
        // getPreviousoffer run.
        new getFiltteroffer().execute();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offerdetail, parent, false);
        viewinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JSONObject obj = mPostItems.get(position);
        if (obj != null) {
            // A missing key throws JSONException, caught at the end of this method, which skips
            // the remaining fields and the click handlers for this card.
            try {
                holder.cardview.setVisibility(View.VISIBLE);
                // An empty ImageURL shows the bundled placeholder; otherwise Picasso loads the URL
                // into the view asynchronously.
                if (obj.getString("ImageURL").equals("")) {
                    holder.offerimage.setImageResource(R.drawable.no_image);
                } else {
                    Picasso.with(context)
                            .load(obj.getString("ImageURL")).into(holder.offerimage);
                    holder.offerimage.setVisibility(View.VISIBLE);
                }

                // The offer badge is visible only when StatusColor equals #008000, ignoring case.
                if (obj.getString("StatusColor").equalsIgnoreCase("#008000")) {
                    holder.offer.setVisibility(View.VISIBLE);
                } else {
                    holder.offer.setVisibility(View.GONE);
                }

                holder.OfferMessage.setText(Html.fromHtml(obj.getString("Message")));

                // StartDate, EndDate and Header are each shown only when non-empty, and are set to
                // GONE otherwise so the card has no blank gap.
                if (!obj.getString("StartDate").equals("") && obj.getString("StartDate") != null) {
                    holder.Startdate.setText(Html.fromHtml(obj.getString("StartDate")));
                    holder.Startdate.setVisibility(View.VISIBLE);
                } else {
                    holder.Startdate.setVisibility(View.GONE);
                }

                if (!obj.getString("EndDate").equals("") && obj.getString("EndDate") != null) {
                    holder.Enddate.setText(Html.fromHtml(obj.getString("EndDate")));
                    holder.Enddate.setVisibility(View.VISIBLE);
                } else {
                    holder.Enddate.setVisibility(View.GONE);
                }

                if (!obj.getString("Header").equals("") && obj.getString("Header") != null) {
                    holder.OfferHeader.setText(Html.fromHtml(obj.getString("Header")));
                    holder.OfferHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.OfferHeader.setVisibility(View.GONE);
                }

                try {
                    holder.cardview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                // Status is read from the list at tap time, at the bound position.
                                // Open offers open NotificationListActivity with FLAG 1; any other
                                // status only toasts the Header captured at bind time.
                                if (mPostItems.get(position).getString("Status").equalsIgnoreCase("open")) {
                                    Intent i = new Intent(context, NotificationListActivity.class);
                                    i.putExtra("FLAG", 1);
                                    context.startActivity(i);
                                } else {
                                    common.setToastMessage(String.valueOf(obj.getString("Header")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "offeravailable 136: Error: " + ex.getMessage(), context);
                }

                holder.offerimage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        // A new dialog with the offer message and image is built on every tap; it
                        // is cancelable and is not kept anywhere.
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(mPostItems.get(position).getString("Message"));
                            // With an empty URL the placeholder is shown and no zoom handler is
                            // set. Otherwise a tap on the dialog image opens ImageZoomActivity
                            // with the URL and the offer header string as its name.
                            if (mPostItems.get(position).getString("ImageURL").equalsIgnoreCase("")
                                    || mPostItems.get(position).getString("ImageURL").equalsIgnoreCase(null)) {
                                im.setImageResource(R.drawable.no_image);
                            } else {
                                Picasso.with(context)
                                        .load(mPostItems.get(position).getString("ImageURL")).into(im);
                                im.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent(context, ImageZoomActivity.class);
                                            intent.putExtra("imgURL", mPostItems.get(position).getString("ImageURL"));
                                            intent.putExtra("Name", context.getResources().getString(R.string.TFofferheader));
                                            context.startActivity(intent);
                                        } catch (Exception ex) {
                                            CommonClass.writelog(tag, "Image_popup 150: Error: " + ex.getMessage(), context);
                                        }
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        alertDialog.setCancelable(true);
                        AlertDialog alert = alertDialog.create();
                        alert.show();

                    }
                });
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            // A null entry hides the whole list and shows the activity's error view instead of a
            // card.
            context.findViewById(R.id.offerlist).setVisibility(View.GONE);
            context.findViewById(R.id.errortxtdetail).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mPostItems.size();
    }

    /**
     * Looks up each card view once per created row, so onBindViewHolder only sets content and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView offerimage,offer;
        TextView OfferMessage, status, stautsshow, OfferHeader, Startdate, Enddate;
        CardView cardview;

        public ViewHolder(View itemView) {
            super(itemView);
            offerimage = (ImageView) itemView.findViewById(R.id.imgoffer);
            offer= (ImageView) itemView.findViewById(R.id.offer);
            OfferHeader = (TextView) itemView.findViewById(R.id.headerMsg);
            OfferMessage = (TextView) itemView.findViewById(R.id.Msg);
            Startdate = (TextView) itemView.findViewById(R.id.Startdate);
            Enddate = (TextView) itemView.findViewById(R.id.Enddate);
            cardview = (CardView) itemView.findViewById(R.id.cardview);
            errortxt = (TextView) itemView.findViewById(R.id.errortxtdetail);

        }
    }

    public class getPreviousoffer extends AsyncTask<String, Void, String> {

        ArrayList<JSONObject> fetchedItems;

        @Override
        protected void onPreExecute() {
            try {
                // Both tasks assign the same dialog field and show a spinner that cannot be
                // cancelled; only onPostExecute closes it.
                dialog = new ProgressDialog(context, R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog("offer_detaillist", "getPreviousoffer.onPreExecute() 224 :Exception Error: " + ex.getMessage(), context);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // The customer id is read from the session under COMMON_KEY.
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            JSONParser jsonParser = new JSONParser();
            JSONObject jObj;
            JSONArray postItems;
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETOFFERDETAIL, "GET", nameValuePairs);
                    // The raw body is cached before parsing, even if it is empty or later fails to
                    // parse, and getFiltteroffer reparses exactly this string.
                    common.setSession(ConstValue.COMMON_MYOFFER, json_responce);
                    if (!json_responce.equalsIgnoreCase("")) {
                        jObj = new JSONObject(json_responce);
                        // The body must be an object whose Notifi value can be parsed as a JSON
                        // array. A missing Notifi, or the value false, leaves fetchedItems null so
                        // the current rows stay.
                        if (jObj.has("Notifi") && !jObj.getString("Notifi").equals("false")) {
                            postItems = new JSONArray(jObj.getString("Notifi"));
                            fetchedItems = new ArrayList<JSONObject>();
                            for (int i = 0; i < postItems.length(); i++) {
                                JSONObject jobjs = postItems.getJSONObject(i);
                                // Entries are scanned in order, and the first one with no Id or
                                // with Id 0 ends the scan; its Message becomes the empty-list
                                // text. For example, Ids 5, 0, 7, all open, keep only 5. Entries
                                // before the stop are kept only when Status is open.
                                if (jobjs.has("Id") && !jobjs.getString("Id").equals("0")) {
                                    if (jobjs.getString("Status").equalsIgnoreCase("open")) {
                                        fetchedItems.add(postItems.getJSONObject(i));
                                        mPostMainItems.add(postItems.getJSONObject(i));
                                    }
                                } else {
                                    norecordmsg = jobjs.getString("Message");
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any failure becomes the error text. Partly filled fetchedItems are then
                    // ignored, because onPostExecute uses them only when success is null.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getPreviousoffer.doInBackground() 244 :JSONException Error: " + e.getMessage(), context);
                } catch (Exception e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getPreviousoffer.doInBackground() 249 :IOException Error: " + e.getMessage(), context);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // Dismissing first closes the spinner on both the success and the error path.
                dialog.dismiss();
                if (success == null) {
                    // When fetchedItems is null the previous rows stay; an empty but non-null list
                    // clears them.
                    if (fetchedItems != null) {
                        mPostItems.clear();
                        mPostItems.addAll(fetchedItems);
                        notifyDataSetChanged();
                    }

                    // With no rows the list is hidden and the error view shows norecordmsg, either
                    // the default text or the Message from the entry that ended the scan.
                    if (mPostItems != null && mPostItems.size() != 0) {
                        notifyDataSetChanged();
                        context.findViewById(R.id.offerlist).setVisibility(View.VISIBLE);
                        context.findViewById(R.id.errortxtdetail).setVisibility(View.GONE);
                    } else {
                        context.findViewById(R.id.offerlist).setVisibility(View.GONE);
                        context.findViewById(R.id.errortxtdetail).setVisibility(View.VISIBLE);
                        TextView texterror = (TextView) context.findViewById(R.id.errortxtdetail);
                        texterror.setText(norecordmsg);
                    }

                } else {
                    // The no-internet constant selects mode 1 of AppCrashScreen; any other error
                    // text, such as an exception message, selects mode 0.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(context, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(context, 0, tag, success);
                    }
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getPreviousoffer.onPostExecute() 280 :Exception Error: " + ex.getMessage(), context);
            }
        }

    }

    public class getFiltteroffer extends AsyncTask<String, Void, String> {

        ArrayList<JSONObject> filteredItems;

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context, R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getFiltteroffer.onPreExecute() 296 :Exception Error: " + ex.getMessage(), context);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;

            // The connectivity check applies even though this task only reads the cache, so
            // offline it reports the no-internet message instead of filtering.
            if (common.is_internet_connected()) {
                try {
                    // This reads the string cached by getPreviousoffer; an empty cached value
                    // leaves filteredItems null and the shown rows unchanged.
                    json_responce = common.getSession(ConstValue.COMMON_MYOFFER);
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONObject jObj = new JSONObject(json_responce);
                        if (jObj.has("Notifi") && !jObj.getString("Notifi").equals("false")) {
                            JSONArray postItems = new JSONArray(jObj.getString("Notifi"));
                            filteredItems = new ArrayList<JSONObject>();
                            for (int i = 0; i < postItems.length(); i++) {
                                JSONObject jobjs = postItems.getJSONObject(i);

                                if (jobjs.has("Id") && !jobjs.getString("Id").equals("0")) {
                                    // For example, a filter of open with Statuses Open and Closed
                                    // keeps only the first, and all keeps both. An empty filter
                                    // keeps neither, but the scan still stops at an entry with no
                                    // Id or Id 0.
                                    if (!filterStatus.equals("")) {
                                        if (!filterStatus.equalsIgnoreCase("all")) {
                                            if (jobjs.getString("Status").equalsIgnoreCase(filterStatus)) {
                                                filteredItems.add(postItems.getJSONObject(i));
                                                mPostMainItems.add(postItems.getJSONObject(i));
                                            }
                                        } else {
                                            filteredItems.add(postItems.getJSONObject(i));
                                            mPostMainItems.add(postItems.getJSONObject(i));
                                        }
                                    }
                                } else {
                                    norecordmsg = jobjs.getString("Message");
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure of the cached string becomes the error text and leads to
                    // AppCrashScreen with mode 0.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "JSONException.doInBackground() 335 :Exception Error: " + e.getMessage(), context);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                dialog.dismiss();
                if (success == null) {
                    // As in getPreviousoffer, a null result list keeps the previous rows, and an
                    // empty one clears them.
                    if (filteredItems != null) {
                        mPostItems.clear();
                        mPostItems.addAll(filteredItems);
                        notifyDataSetChanged();
                    }
                    // The list and error view are toggled the same way as after the server load,
                    // so a filter that matches nothing shows norecordmsg.
                    if (mPostItems != null && mPostItems.size() != 0) {
                        notifyDataSetChanged();
                        context.findViewById(R.id.offerlist).setVisibility(View.VISIBLE);
                        context.findViewById(R.id.errortxtdetail).setVisibility(View.GONE);
                    } else {
                        context.findViewById(R.id.offerlist).setVisibility(View.GONE);
                        context.findViewById(R.id.errortxtdetail).setVisibility(View.VISIBLE);
                        TextView texterror = (TextView) context.findViewById(R.id.errortxtdetail);
                        texterror.setText(norecordmsg);
                    }
                } else {
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(context, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(context, 0, tag, success);
                    }
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "JSONException.onPostExecute() 367 :Exception Error: " + ex.getMessage(), context);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }


}
