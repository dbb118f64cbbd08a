/*
 * Shows offer cards from a JSON array under "Notifi", loaded by one of two AsyncTasks that the
 * constructors start at once. The one-argument constructor runs getPreviousoffer, which requests
 * the offer list for the stored customer id, saves the raw response in the session under
 * COMMON_MYOFFER, and keeps only offers whose Status is "open". The two-argument constructor runs
 * getFiltteroffer, which reads that saved response instead of the network and keeps offers
 * matching the given status, so it finds data only after an earlier load has stored some. Both
 * tasks share the progress dialog, mPostItems and norecordmsg. When a task finishes, it either
 * refreshes the list or swaps the activity's offerlist view for errortxtdetail showing
 * norecordmsg.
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
import com.dalsarel.activity.Offer_detaillist;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * This adapter shows the available offers.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {
    Activity context;
    /**
     * Shared by both tasks: onPreExecute creates and shows a new non-cancelable spinner, and
     * onPostExecute dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Set in onCreateViewHolder. The image tap listener uses it, and that listener exists only on
     * a row that was already created, so the inflater has been set by the time of the tap.
     */
    LayoutInflater viewinflater = null;
    String tag = "OfferAdapter";
    CommonClass common;
    TextView errortxt;
    /**
     * Default empty-list text. A loop that reaches an item with a missing or "0" Id replaces it
     * with that item's Message.
     */
    String norecordmsg = "No offer available right now.";
    /**
     * The rows actually displayed; getItemCount and onBindViewHolder read this list.
     */
    ArrayList<JSONObject> mPostItems;
    /**
     * Also receives every kept offer, but neither task clears it before adding to it.
     */
    ArrayList<JSONObject> mPostMainItems;
    /**
     * Raw cached response read by getFiltteroffer; getPreviousoffer uses a local variable of the
     * same name instead.
     */
    String json_responce;
    /**
     * Status matched by getFiltteroffer. "" keeps nothing, "all" keeps every offer with a valid
     * Id, and any other value is compared to Status ignoring case.
     */
    String filterStatus;

    public OfferAdapter(Activity applicationContext) {
        this.context = applicationContext;
        common = new CommonClass(context);
        mPostItems = new ArrayList<>();
        mPostMainItems = new ArrayList<>();
        // The task starts before the adapter is attached; rows appear when onPostExecute calls
        // notifyDataSetChanged.
        new getPreviousoffer().execute();

    }

    public OfferAdapter(Activity applicationContext, String status) {
        this.context = applicationContext;
        common = new CommonClass(context);
        mPostItems = new ArrayList<>();
        mPostMainItems = new ArrayList<>();
        filterStatus = status;
        // Reads only the session cache, so it depends on getPreviousoffer having stored a response
        // earlier.
        new getFiltteroffer().execute();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offerdetail, parent, false);
        viewinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry takes the else branch at the end, which hides the whole list rather than
        // one row.
        final JSONObject obj = mPostItems.get(position);
        if (obj != null) {
            try {
                holder.cardview.setVisibility(View.VISIBLE);
                // getString throws if ImageURL is missing, and the outer catch then leaves the
                // rest of this row unbound. An empty URL shows the no_image drawable; any other
                // value is loaded by Picasso.
                if (obj.getString("ImageURL").equals("")) {

                    holder.offerimage.setImageResource(R.drawable.no_image);
                } else {

                    Picasso.with(context).load(obj.getString("ImageURL")).into(holder.offerimage);
                    holder.offerimage.setVisibility(View.VISIBLE);
                }
                // The badge depends on the color string, not on Status: a StatusColor of "#008000"
                // shows it, and any other color hides it.
                if (obj.getString("StatusColor").equalsIgnoreCase("#008000")) {
                    holder.offer.setVisibility(View.VISIBLE);
                } else {
                    holder.offer.setVisibility(View.GONE);

                }

                holder.OfferMessage.setText(Html.fromHtml(obj.getString("Message")));
                // Start date, end date and header are each hidden when the string is empty, and
                // otherwise rendered as HTML.
                if (!(obj.getString("StartDate").equals("")) && obj.getString("StartDate") != null) {
                    holder.Startdate.setText(Html.fromHtml(obj.getString("StartDate")));
                    holder.Startdate.setVisibility(View.VISIBLE);
                } else {
                    holder.Startdate.setVisibility(View.GONE);
                }
                if (!(obj.getString("EndDate").equals("")) && obj.getString("EndDate") != null) {
                    holder.Enddate.setText(Html.fromHtml(obj.getString("EndDate")));
                    holder.Enddate.setVisibility(View.VISIBLE);
                } else {
                    holder.Enddate.setVisibility(View.GONE);
                }
                if (!(obj.getString("Header")).equals("") && obj.getString("Header") != null) {
                    holder.OfferHeader.setText(Html.fromHtml(obj.getString("Header")));
                    holder.OfferHeader.setVisibility(View.VISIBLE);
                } else {
                    holder.OfferHeader.setVisibility(View.GONE);
                }
                try {
                    // The listener captures the bound position and reads mPostItems at that index
                    // when tapped, so Status is checked against the list as it is at click time.
                    holder.cardview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                // An "open" offer opens Offer_detaillist with FLAG set to 1; any
                                // other status only shows the header as a toast.
                                if (mPostItems.get(position).getString("Status").equalsIgnoreCase("open")) {
                                    Intent i = new Intent(context, Offer_detaillist.class);
                                    i.putExtra("FLAG", 1);
                                    context.startActivity(i);
                                } else {
                                    common.setToastMessage(obj.getString("Header") + "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception ex) {
                    // Only errors from setting the listener reach this catch; JSON errors during a
                    // tap are caught inside the listener itself.
                    CommonClass.writelog(tag, "offeravailable 136: Error: " + ex.getMessage(), context);
                }

                holder.offerimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Each tap builds a new dialog showing the offer's Message and image.
                        // Because it is cancelable, the back key dismisses it.
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(mPostItems.get(position).getString("Message"));
                            // With a non-empty URL, the image loads, and a tap on it opens
                            // ImageZoomActivity with the URL and the offer header string as its
                            // title. Otherwise the no_image drawable shows, and the image has no
                            // tap action.
                            if (!mPostItems.get(position).getString("ImageURL").equalsIgnoreCase("") && !mPostItems.get(position).getString("ImageURL").equalsIgnoreCase(null)) {
                                Picasso.with(context).load(mPostItems.get(position).getString("ImageURL")).into(im);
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

                            } else {
                                im.setImageResource(R.drawable.no_image);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        alertDialog.setCancelable(true);
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the list holds a null entry. The activity must contain both the
            // offerlist and errortxtdetail views.
            context.findViewById(R.id.offerlist).setVisibility(View.GONE);
            context.findViewById(R.id.errortxtdetail).setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        // Counts only the displayed list; mPostMainItems has no effect on the row count.
        return mPostItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView status, stautsshow;
        ImageView offerimage, offer;
        TextView OfferHeader, OfferMessage, Startdate, Enddate;
        CardView cardview;

        public ViewHolder(View itemView) {
            super(itemView);
            offerimage = (ImageView) itemView.findViewById(R.id.imgoffer);
            offer = (ImageView) itemView.findViewById(R.id.offer);
            OfferHeader = (TextView) itemView.findViewById(R.id.headerMsg);
            OfferMessage = (TextView) itemView.findViewById(R.id.Msg);
            Startdate = (TextView) itemView.findViewById(R.id.Startdate);
            Enddate = (TextView) itemView.findViewById(R.id.Enddate);
            cardview = (CardView) itemView.findViewById(R.id.cardview);
            // Assigns the adapter's errortxt field, so each new holder overwrites it with the
            // lookup from its own row.
            errortxt = (TextView) itemView.findViewById(R.id.errortxtdetail);

        }
    }

    /***
     * * Async task class that filters the cached offer json by status.
     */

    public class getFiltteroffer extends AsyncTask<String, Void, String> {
        /**
         * Stays null unless the cache holds a parsable array under "Notifi". In that case
         * onPostExecute replaces mPostItems with this list, even when it is empty.
         */
        ArrayList<JSONObject> filteredItems = null;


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

            // The cache is read only when a connection is reported, even though no request is
            // made. Without a connection, the internet message is returned instead.
            if (common.is_internet_connected()) {

                try {
                    json_responce = common.getSession(ConstValue.COMMON_MYOFFER);

                    if (!json_responce.equalsIgnoreCase("")) {

                        JSONObject jObj = new JSONObject(json_responce);

                        // A "Notifi" value of "false" means there are no offers; any other value's
                        // text is parsed again as a JSON array.
                        if (jObj.has("Notifi") && !jObj.getString("Notifi").equals("false")) {
                            final JSONArray postItems = new JSONArray(jObj.getString("Notifi"));
                            filteredItems = new ArrayList<>();
                            for (int i = 0; i < postItems.length(); i++) {
                                JSONObject jobjs = postItems.getJSONObject(i);

                                // Items are taken in order until the first one with a missing or
                                // "0" Id; that item's Message becomes the empty-list text, and
                                // later items are skipped. For example, with filter "open", [{Id
                                // "3", Status "open"}, {Id "0", Message "None"}, {Id "4"}] keeps
                                // only the first offer and sets norecordmsg to "None".
                                if (jobjs.has("Id") && !jobjs.getString("Id").equals("0")) {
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

                    // The JSON error text is returned as the result, which onPostExecute treats as
                    // a failure.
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
                // Replaces the displayed rows only when filtering produced a list; after a failed
                // read, mPostItems keeps its previous contents.
                if (filteredItems != null) {
                    mPostItems.clear();
                    mPostItems.addAll(filteredItems);
                }
                // A null result means no error. The list is then shown if it has rows; otherwise
                // it is hidden and norecordmsg is shown in its place.
                if (success == null) {  //for success
                    if (mPostItems != null && mPostItems.size() != 0) {

                        notifyDataSetChanged();
                        ((Activity) context).findViewById(R.id.offerlist).setVisibility(View.VISIBLE);

                        ((Activity) context).findViewById(R.id.errortxtdetail).setVisibility(View.GONE);

                    } else {


                        ((Activity) context).findViewById(R.id.offerlist).setVisibility(View.GONE);
                        ((Activity) context).findViewById(R.id.errortxtdetail).setVisibility(View.VISIBLE);

                        TextView texterror = (TextView) ((Activity) context).findViewById(R.id.errortxtdetail);
                        texterror.setText(norecordmsg);
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    // The internet message is passed to AppCrashScreen with flag 1, and any other
                    // error text with flag 0.
                    CommonClass.AppCrashScreen(context, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(context, 0, tag, success);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "JSONException.onPostExecute() 367 :Exception Error: " + ex.getMessage(), context);

            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /***
     * * Async task class to get json by making HTTP call.
     */

    public class getPreviousoffer extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            try {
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
            // The customer id comes from the session entry under COMMON_KEY and is the only
            // request parameter.
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {

                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETOFFERDETAIL, "GET", nameValuePairs);
                    // The response is cached before it is parsed, so getFiltteroffer later reads
                    // exactly this text, even if it fails to parse.
                    common.setSession(ConstValue.COMMON_MYOFFER, json_responce);

                    if (!json_responce.equalsIgnoreCase("")) {

                        JSONObject jObj = new JSONObject(json_responce);

                        if (jObj.has("Notifi") && !jObj.getString("Notifi").equals("false")) {
                            final JSONArray postItems = new JSONArray(jObj.getString("Notifi"));
                            // Clearing first makes a reload replace rows instead of appending to
                            // them; mPostMainItems is not cleared here.
                            mPostItems.clear();
                            for (int i = 0; i < postItems.length(); i++) {
                                JSONObject jobjs = postItems.getJSONObject(i);

                                if (jobjs.has("Id") && !jobjs.getString("Id").equals("0")) {
                                    // Only offers whose Status is "open", ignoring case, are kept,
                                    // under the same stop rule on Id as in getFiltteroffer.
                                    if (jobjs.getString("Status").equalsIgnoreCase("open")) {
                                        mPostItems.add(postItems.getJSONObject(i));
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

                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getPreviousoffer.doInBackground() 244 :JSONException Error: " + e.getMessage(), context);


                } catch (Exception e) {
                    // Any other failure, such as an error thrown by the request, is also returned
                    // as its message and reported with flag 0.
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
                // Unlike getFiltteroffer, this task already filled mPostItems in the background,
                // so this step only refreshes the views.
                dialog.dismiss();
                if (success == null) {  //for success
                    if (mPostItems != null && mPostItems.size() != 0) {

                        notifyDataSetChanged();
                        ((Activity) context).findViewById(R.id.offerlist).setVisibility(View.VISIBLE);

                        ((Activity) context).findViewById(R.id.errortxtdetail).setVisibility(View.GONE);

                    } else {


                        ((Activity) context).findViewById(R.id.offerlist).setVisibility(View.GONE);
                        ((Activity) context).findViewById(R.id.errortxtdetail).setVisibility(View.VISIBLE);

                        TextView texterror = (TextView) ((Activity) context).findViewById(R.id.errortxtdetail);
                        texterror.setText(norecordmsg);
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(context, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(context, 0, tag, success);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getPreviousoffer.onPostExecute() 280 :Exception Error: " + ex.getMessage(), context);

            }
        }
    }
}
