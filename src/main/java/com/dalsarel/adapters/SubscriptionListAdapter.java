/*
 * Binds product entries, each a JSONObject with a nested "variants" array, into recycled
 * RecyclerView rows, and builds one horizontal strip per variant at bind time. onCreateViewHolder
 * inflates the row and keeps a LayoutInflater in a field. The image click handler set in
 * onBindViewHolder reads that field later, which relies on RecyclerView creating a holder before
 * binding it. Tapping the product image opens a dialog, and tapping the dialog's image starts
 * ImageZoomActivity. Tapping a variant's subscribe label starts SubscriptionSettingActivity with
 * product and variant fields as extras.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.R;
import com.dalsarel.activity.ImageZoomActivity;
import com.dalsarel.activity.SubscriptionSettingActivity;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row count follows the list passed to the constructor, which is held by reference, so the
 * caller must notify the adapter after changing that list.
 */
public class SubscriptionListAdapter extends RecyclerView.Adapter<SubscriptionListAdapter.ViewHolder> {

    Activity context;
    CommonClass common;
    DisplayMetrics metrics;
    /**
     * Product objects, one per row. Binding writes extra keys into their nested variant objects,
     * so these objects change as rows are shown.
     */
    ArrayList<JSONObject> mPostItems;
    ArrayList<JSONObject> mPostMainItems;
    int btn_id;

    /**
     * Only the activity and the list are stored here; display metrics are read again on every
     * bind.
     */
    public SubscriptionListAdapter(Activity context, ArrayList<JSONObject> mPostItems) {
        this.context = context;
        common = new CommonClass(this.context);
        this.mPostItems = mPostItems;
    }

    /**
     * Set in onCreateViewHolder and read by the product-image click handler to inflate the dialog
     * layout.
     */
    LayoutInflater viewinflater = null;
    String tag = "ProductAdapter";

    String alt_text = "";

    @Override
    public SubscriptionListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // The parent is passed so the layout params from the XML apply, but the row is not
        // attached, because RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mysubproduct, parent, false);

        viewinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new SubscriptionListAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(SubscriptionListAdapter.ViewHolder holder, int position) {

        try {
            // Density from these metrics converts the subscribe label's size from dp to pixels
            // below.
            metrics = context.getResources().getDisplayMetrics();
            final JSONObject obj = mPostItems.get(position);
            if (obj != null) {
                // A missing ImageUrl or Name throws JSONException, which the outer catch prints,
                // leaving the rest of the recycled row unchanged.
                Picasso.with(context).load(obj.getString("ImageUrl")).into(holder.prodImage);
                holder.txtProdName.setText(Html.fromHtml(obj.getString("Name")));

                // A missing key or a value reading "null" in any case hides the description rather
                // than leaving a recycled row's text in place.
                if (obj.has("Alt_Text") && !obj.getString("Alt_Text").equalsIgnoreCase("null")) {
                    holder.mTxtProdDes.setVisibility(View.VISIBLE);
                    holder.mTxtProdDes.setText(Html.fromHtml(obj.getString("Alt_Text")));
                    alt_text = obj.getString("Alt_Text");
                }else
                { holder.mTxtProdDes.setVisibility(View.GONE);}

                // Any value other than "false" in any case, for example "true", shows the
                // new-offer badge; a missing key hides it.
                if (obj.has("NewProduct") && !obj.getString("NewProduct").equalsIgnoreCase("false")) {
                    holder.newoffer.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.newoffer.setVisibility(View.GONE);
                }


                // obj is captured, so the dialog shows this row's product until a later bind
                // replaces the listener.
                holder.prodImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);

                        alertDialog.setView(promptView);

                        final TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        final ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        // If Name or ImageUrl is missing, the stack trace is printed and the
                        // dialog still opens, without the name, the image or the zoom handler.
                        try {
                            txtName.setText(Html.fromHtml(obj.getString("Name")));
                            Picasso.with(context).load(obj.getString("ImageUrl")).into(im);
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        // The zoom screen receives the "Link" value under imgURL,
                                        // not ImageUrl; a missing Link is logged and nothing
                                        // starts.
                                        intent.putExtra("imgURL", obj.getString("Link"));
                                        intent.putExtra("Name", obj.getString("Name"));

                                        // start your next activity
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog("tag", "Image_In_Popup:::191" + ex.getMessage(), context);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        alertDialog.setCancelable(true);



                        final AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                });
                // Holders are reused, so the strips of the previously bound product are cleared
                // first; without this, strips from earlier binds would pile up.
                holder.llProductVariant.removeAllViews();
                // layoutParams1 has zero width and weight 1 and is shared by vLayoutP1 and
                // tableLayout, so the two halves split each strip's width equally. Its gravity is
                // set after the first use, but it still applies to both because they hold the same
                // object.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                holder.llProductVariant.setLayoutParams(layoutParams);

                JSONArray variants = obj.getJSONArray("variants");
                for (int j = 0; j < variants.length(); j++) {

                    btn_id++;

                    LinearLayout vLayout = new LinearLayout(context);
                    vLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Every strip except the last gets a bottom border: with three variants, j = 0
                    // and j = 1 get one and j = 2 does not.
                    if (j < variants.length() - 1) {
                        vLayout.setBackgroundResource(R.drawable.xml_border_bottom);
                    }
                    vLayout.setPadding(0, 5, 0, 5);
                    vLayout.setLayoutParams(layoutParams);
                    LinearLayout vLayoutP1 = new LinearLayout(context);
                    vLayoutP1.setOrientation(LinearLayout.VERTICAL);
                    TableLayout tableLayout = new TableLayout(context);
                    TableRow tr = new TableRow(context);
                    TableRow.LayoutParams Buttnm = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    tr.setLayoutParams(Buttnm);
                    tr.setGravity(Gravity.RIGHT);

                    vLayoutP1.setLayoutParams(layoutParams1);
                    layoutParams1.gravity = Gravity.RIGHT;
                    tableLayout.setLayoutParams(layoutParams1);

                    final JSONObject jObj = variants.getJSONObject(j);

                    // These puts write into the variant object stored in obj's array. The
                    // product's Id, ImageUrl and Name then appear in the content description set
                    // below. A missing product Id throws and ends the loop.
                    jObj.put("ProductId",obj.getString("Id"));
                    jObj.put("ImageUrl",obj.getString("ImageUrl"));
                    jObj.put("Name",obj.getString("Name"));
                    jObj.put("MaxQty", jObj.getString("MaxQty"));

                    TextView txtWeight = new TextView(context);
                    TextView txtPrice = new TextView(context);
                    // The variant Id becomes the label's view id, so it has to be an integer
                    // string.
                    int tid = Integer.parseInt(jObj.getString("Id"));

                    final TextView subscribetxt = new TextView(context);
                    // The label carries the variant's full JSON, including the keys added above,
                    // as its content description.
                    subscribetxt.setContentDescription(jObj.toString());

                    // The size is given in dp and converted to pixels: at density 2.0 the label is
                    // 200 by 70 px.
                    int width1 = (int) (100 * metrics.density);
                    int height1 = (int) (35 * metrics.density);
                    TableRow.LayoutParams paramsPNumber = new TableRow.LayoutParams(width1, height1);
                    subscribetxt.setLayoutParams(paramsPNumber);

                    subscribetxt.setId(tid);

                    // Only variants whose MaxQty is not "0" get the label, background and styling.
                    // A "0" variant keeps an empty view of the same size, and that view gets no
                    // click listener.
                    if (!jObj.getString("MaxQty").equalsIgnoreCase("0")) {
                        paramsPNumber.setMargins(0, 15, 5, 0);
                        subscribetxt.setLayoutParams(paramsPNumber);
                        subscribetxt.setGravity(Gravity.CENTER);
                        subscribetxt.setBackgroundResource(R.drawable.btnprice_bg);
                        subscribetxt.setPadding(7, 7, 7, 7);
                        subscribetxt.setTextSize(15);
                        subscribetxt.setText(context.getResources().getString(R.string.subscribeBtnTxt));
                        subscribetxt.setTextColor(context.getResources().getColor(R.color.bolgque));
                    }

                    try {
                        if (!jObj.getString("MaxQty").equalsIgnoreCase("0"))
                        subscribetxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Every key read here except Alt_Text must be present, or the
                                // exception is printed and nothing opens. Alt_Text is optional, as
                                // in the row display, and a missing one is passed as empty text.
                                try {
                                    Intent i = new Intent();

                                    // prod_id carries the variant Id, while prod_url, prod_name
                                    // and prod_altText come from the enclosing product.
                                    i.putExtra("Flag", "0");
                                    i.putExtra("prod_id", jObj.getString("Id"));

                                    i.putExtra("prod_url", obj.getString("ImageUrl"));
                                    i.putExtra("prod_name", obj.getString("Name"));
                                    i.putExtra("prod_altText", obj.optString("Alt_Text"));
                                    i.putExtra("prod_maxqty", jObj.getString("MaxQty"));
                                    i.putExtra("prod_value", jObj.getString("UnitValue"));
                                    i.putExtra("prod_unit",  jObj.getString("Unit"));
                                    i.putExtra("prod_price", jObj.getString("Price"));
                                    i.setClass(context, SubscriptionSettingActivity.class);
                                    context.startActivity(i);
                                    common.onClickAnimation(context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The width is in raw pixels, so it does not scale with density like the label
                    // does.
                    txtWeight.setWidth(130);

                    // The weight line joins UnitValue and Unit with two spaces, for example "500
                    // ml". The price is prefixed with the rs string resource and a space.
                    txtWeight.setText(Html.fromHtml(jObj.getString("UnitValue") + "  " + jObj.getString("Unit")));
                    txtPrice.setText(Html.fromHtml(context.getResources().getString(R.string.rs)+" " + jObj.getString("Price")));

                    txtPrice.setTextColor(context.getResources().getColor(R.color.home_rs_font));

                    vLayoutP1.addView(txtWeight);
                    vLayoutP1.addView(txtPrice);


                    // The row position is stored as a tag on the label, the strip and the
                    // container.
                    subscribetxt.setTag(position);
                    tr.addView(subscribetxt);
                    TableLayout.LayoutParams Tablembr = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

                    tableLayout.addView(tr, Tablembr);
                    vLayout.addView(vLayoutP1);
                    vLayout.addView(tableLayout);

                    vLayout.setTag(position);
                    holder.llProductVariant.setTag(position);
                    holder.llProductVariant.addView(vLayout);
                }

            }

        } catch (JSONException e) {
            // A missing key inside the loop stops it here: strips already added stay, and later
            // variants are not shown.
            e.printStackTrace();
        }
    }


    /**
     * Looks up the row's views once per holder, so each bind skips findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {



        ImageView prodImage,newoffer;
        TextView txtProdName;
        TextView mTxtProdDes;

        LinearLayout llProductVariant;
        FrameLayout framelayout;

        public ViewHolder(View itemView) {
            super(itemView);

            prodImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            txtProdName = (TextView) itemView.findViewById(R.id.txtName);
            llProductVariant = (LinearLayout) itemView.findViewById(R.id.veriantsLayout);
            framelayout = (FrameLayout) itemView.findViewById(R.id.frame);

            newoffer = (ImageView) itemView.findViewById(R.id.offer);
            mTxtProdDes = (TextView) itemView.findViewById(R.id.txtPrdDes);

        }


    }
    @Override
    public int getItemCount() {
        // The row count is the current size of the list.
        return mPostItems.size();
    }

}
