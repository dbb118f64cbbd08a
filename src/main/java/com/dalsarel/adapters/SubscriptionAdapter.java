/*
 * Shows a list of subscription rows built from server JSON objects and wires three tap actions on
 * each row. onBindViewHolder reads each row's JSONObject to fill its text, image and status
 * indicator. It then sets click handlers that capture that same object. The renew area starts
 * getSubscriptionDetail with the row's Id, the image opens a popup that leads to a zoom screen,
 * and the card opens a detail screen. The task fetches the subscription off the main thread, shows
 * and hides a progress view in the hosting Activity, and on success opens the settings screen with
 * the raw response, so the Activity's layout must contain a view with id progressbar.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.ImageZoomActivity;
import com.dalsarel.activity.SubscriptionDetailActivity;
import com.dalsarel.activity.SubscriptionSettingActivity;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {
    /**
     * The caller's list is held, not copied, and getItemCount and onBindViewHolder read it
     * directly, so the caller must notify this adapter after changing it.
     */
    ArrayList<JSONObject> mPostItems;
    Activity context;
    /**
     * Set in onCreateViewHolder and used only by the image popup; it stays null until a row view
     * has been created, which happens before any row can be bound or tapped.
     */
    LayoutInflater viewinflater = null;
    String tag = "SubscriptionAdapter";
    CommonClass common;
    /**
     * Not used by getSubscriptionDetail, which keeps its response in its own field.
     * Row listeners use the local row object in onBindViewHolder, not this field.
     */
    JSONObject obj;

    /**
     * The Activity is kept both for starting screens and for finding the progress view by id; one
     * CommonClass is shared by all rows and all tasks.
     */
    public SubscriptionAdapter(Activity context, ArrayList<JSONObject> items) {
        this.context = context;
        common = new CommonClass(context);
        mPostItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mysub, parent, false);
        viewinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A missing key in any getString before the listeners aborts the rest of this bind. The
        // catch then clears the holder's click listeners.
        try {
            /** Set data to TextView and ImageView */
            final JSONObject obj = mPostItems.get(position);
            // A null entry skips all filling, so the holder keeps whatever text and images a
            // previous bind gave it.
            if (obj != null) {
                Picasso.with(context).load(obj.getString("ImageUrl")).into(holder.prodImage);
                holder.mTxtName.setText(Html.fromHtml(obj.getString("Name")));
                // The description is hidden when it is empty and also when the server sends the
                // literal text null in any letter case, so "NULL" hides it too.
                if (!obj.getString("Alt_Text").equalsIgnoreCase("null") && !obj.getString("Alt_Text").equalsIgnoreCase("")) {
                    holder.mTxtPrdDes.setText(Html.fromHtml(obj.getString("Alt_Text")));
                    holder.mTxtPrdDes.setVisibility(View.VISIBLE);
                } else {
                    holder.mTxtPrdDes.setVisibility(View.GONE);
                }
                // This has its own try, so a missing TextShow or Text key is only printed and the
                // bind goes on, leaving the renew area as a previous bind set it.
                try {
                    // Only the string true, in any case, shows the renew area with the offer text;
                    // any other value hides it, so its click handler can't be reached.
                    if (obj.getString("TextShow").equalsIgnoreCase("true")) {
                        holder.mTxtOffer.setText(Html.fromHtml(obj.getString("Text")));
                        holder.mLLShowRenew.setVisibility(View.VISIBLE);
                    } else {
                        holder.mLLShowRenew.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.mTxtVarient.setText(Html.fromHtml(obj.getString("VariantTxt")));
                holder.mTxtOrderDeliver.setText(Html.fromHtml(obj.getString("OrdersTxt")));
                holder.mTxtBalance.setText(Html.fromHtml(obj.getString("Balance")));
                holder.mTxtStatus.setText(Html.fromHtml(obj.getString("Status")));

                // Status ids pick the indicator and text color: 1 uses cell_shape_hw1 with the
                // primary dark color, 2, 3 and 6 the cancelled image, 4 and 5 the add drawable, 7
                // the upcoming image and 8 the cash pickup image. Any other id changes neither, so
                // a recycled holder keeps the previous row's indicator and color.
                if (obj.getString("StatusId").equalsIgnoreCase("1"))
                {
                    holder.mStatusIndicator.setImageResource(R.drawable.cell_shape_hw1);
                    holder.mTxtStatus.setTextColor(context.getResources().getColor(R.color.colorPrimaryDarkNew));
                } else if (obj.getString("StatusId").equalsIgnoreCase("2") || obj.getString("StatusId").equalsIgnoreCase("3") || obj.getString("StatusId").equalsIgnoreCase("6"))
                {
                    holder.mStatusIndicator.setImageResource(R.drawable.cancelledimg);
                    holder.mTxtStatus.setTextColor(context.getResources().getColor(R.color.cancel));
                } else if (obj.getString("StatusId").equalsIgnoreCase("4") || obj.getString("StatusId").equalsIgnoreCase("5") )
                {
                    holder.mStatusIndicator.setImageResource(R.drawable.add);
                    holder.mTxtStatus.setTextColor(context.getResources().getColor(R.color.SecondaryText));
                } else if (obj.getString("StatusId").equalsIgnoreCase("7") )
                {
                    holder.mStatusIndicator.setImageResource(R.drawable.upcomingimg);
                    holder.mTxtStatus.setTextColor(context.getResources().getColor(R.color.orange));
                } else if (obj.getString("StatusId").equalsIgnoreCase("8") )
                {
                    holder.mStatusIndicator.setImageResource(R.drawable.cashpickup);
                    holder.mTxtStatus.setTextColor(context.getResources().getColor(R.color.CCcolor6));
                }

            }
            /** Set happening on RenewPressed*/
            holder.mLLShowRenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Each tap makes a fresh task, because an AsyncTask instance can run only
                        // once; the Id is read at tap time from the row object captured by this
                        // bind.
                        new getSubscriptionDetail().execute(obj.getString("Id"));
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "mLLShowRenew.OnClick:115:" + ex.getMessage(), context);
                    }
                }
            });

            /** Set happening on ImagePressed*/
            holder.prodImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //Set data to Image in popup
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        // The dialog and its view are built anew on every tap, so nothing from an
                        // earlier popup is reused.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        // A JSON failure here still shows the dialog, only without the name, the
                        // image or the zoom handler.
                        try {
                            txtName.setText(Html.fromHtml(obj.getString("Name")));
                            Picasso.with(context).load(obj.getString("ImageUrl")).into(im);
                            //open new activity of image if clicked on Image in popup
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        // The zoom screen gets the Link field, not the ImageUrl
                                        // shown in the row and in the popup.
                                        intent.putExtra("imgURL", obj.getString("Link"));
                                        intent.putExtra("Name", obj.getString("Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "Image_In_Popup:::191" + ex.getMessage(), context);
                                    }
                                }
                            });
                        }
                        catch(JSONException e){
                            e.printStackTrace();
                        }
                        alertDialog.setCancelable(true);
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "prodImage.OnClick:154:" + ex.getMessage(), context);
                    }
                }
            });

            /** Set line item happening on RawItensOnPressed*/
            holder.mLLProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent isub = new Intent(context, SubscriptionDetailActivity.class);
                        isub.putExtra("SubscribeId", obj.getString("Id"));
                        context.startActivity(isub);
                        common.onClickAnimation(context);
                    } catch (JSONException ex) {
                        CommonClass.writelog(tag, "onBindViewHolder:44:" + ex.getMessage(), context);
                    }
                }
            });

        } catch (Exception ex) {
            // Clearing the listeners stops a recycled holder from acting on a previous row's
            // object when this bind failed before it could attach new ones.
            holder.mLLShowRenew.setOnClickListener(null);
            holder.prodImage.setOnClickListener(null);
            holder.mLLProduct.setOnClickListener(null);
            CommonClass.writelog(tag, "onBindViewHolder:44:" + ex.getMessage(), context);
        }
    }

    @Override
    public int getItemCount() {
        return mPostItems.size();
    }

    /**
     * Returns null when a response was received and parsed, with userfound telling success from a
     * server refusal; otherwise it returns an error text or the no-internet message.
     */
    class getSubscriptionDetail extends AsyncTask<String, Void, String> {
        boolean userfound = false;
        /**
         * Written in doInBackground and read in onPostExecute, which runs on the main thread after
         * the background work has finished.
         */
        JSONObject obj;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request; onPostExecute hides the view again once
            // the request ends.
            context.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... value) {
            String responseString = null;
            try {
                // Without a connection no request is sent, and the message constant becomes the
                // result, which onPostExecute only logs.
                if (common.is_internet_connected()) {
                    /** Set Parameter for Server Checking*/
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    nameValuePairs.add(new BasicNameValuePair("SubscriptionId", value[0]));
                    /** Get JSONObject from Server Data*/
                    JSONParser jParser = new JSONParser();
                    // A GET carrying the customer id from the session, the app version code and
                    // the subscription id passed to execute.
                    String json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIPTIONDETAIL, "GET", nameValuePairs);
                    try {
                        // Sets this task's own field. If json is null or malformed, the
                        // catch sets responseString and onPostExecute takes the error branch.
                        obj = new JSONObject(json);

                        // Only response 1 counts as found; any other value still leaves
                        // responseString null, so onPostExecute shows the server's message field
                        // as a toast.
                        if (obj.getString("response").equalsIgnoreCase("1")) {
                            userfound = true;
                        } else {
                            userfound = false;
                        }
                    } catch (Exception ex) {
                        responseString = ex.getMessage();
                        CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + ex.getMessage(), context);
                    }
                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (Exception e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), context);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A non-null result is an error text that is only written to the log, with nothing
                // shown to the user.
                if (result == null) {
                    if (userfound) {
                        try {
                            //Open new activity to subscribed products detail
                            Intent i = new Intent();
                            i.putExtra("Flag", "1");
                            // The whole response goes to the settings screen as a string, together
                            // with Flag 1.
                            i.putExtra("jsonobj", obj.toString());
                            i.setClass(context, SubscriptionSettingActivity.class);
                            context.startActivity(i);
                            common.onClickAnimation(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        context.findViewById(R.id.progressbar).setVisibility(View.GONE);
                    } else {
                        common.setToastMessage(obj.getString("message"));
                        context.findViewById(R.id.progressbar).setVisibility(View.GONE);
                    }
                } else {
                    context.findViewById(R.id.progressbar).setVisibility(View.GONE);
                    CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, context);
                }
            } catch (JSONException e) {
                context.findViewById(R.id.progressbar).setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Referencing the views in row_mysub.xml file
     */

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView mLLProduct;
        TextView mTxtName, mTxtPrdDes, mTxtVarient, mTxtOrderDeliver, mTxtBalance, mTxtStatus;
        ImageView prodImage, mStatusIndicator;
        RelativeLayout mLLShowRenew;
        TextView mTxtOffer;

        /**
         * Each view is looked up once per row view, so later binds reuse these references instead
         * of searching the tree.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mTxtName = (TextView) itemView.findViewById(R.id.txtName);
            mTxtPrdDes = (TextView) itemView.findViewById(R.id.txtPrdDes);
            mTxtVarient = (TextView) itemView.findViewById(R.id.varienttxt);
            mTxtOrderDeliver = (TextView) itemView.findViewById(R.id.orderdeliver);
            mTxtBalance = (TextView) itemView.findViewById(R.id.balancetxt);
            mTxtStatus = (TextView) itemView.findViewById(R.id.orderstatus);
            prodImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            mStatusIndicator = (ImageView) itemView.findViewById(R.id.statusindicator);
            mLLProduct = (CardView) itemView.findViewById(R.id.prodllcard);
            mLLShowRenew = (RelativeLayout) itemView.findViewById(R.id.showrenewll);
            mTxtOffer = (TextView) itemView.findViewById(R.id.offertext);
        }
    }
}
