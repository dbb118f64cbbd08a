/*
 * Shows the details of a subscribed product in a RecyclerView row: an image loaded with Picasso,
 * the name, an optional description, the chosen variant's label and price, and a quantity for each
 * weekday from Monday to Sunday. Every value is read as a string key of a JSONObject from the list
 * given to the constructor and rendered as HTML.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionitemAdapter extends RecyclerView.Adapter<SubscriptionitemAdapter.ViewHolder> {
    Activity context;

    ArrayList<JSONObject> mPostItems;


    public SubscriptionitemAdapter(Activity context, ArrayList<JSONObject> mPostItems) {
        this.context = context;
        this.mPostItems = mPostItems;
    }

    LayoutInflater viewinflater = null;
    String tag = "SubscriptionitemAdapter";

    @Override
    public SubscriptionitemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subscribeitem, parent, false);

        viewinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new SubscriptionitemAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(SubscriptionitemAdapter.ViewHolder holder, int position) {

        try {
            // A null entry leaves the row as it was inflated.
            final JSONObject obj = mPostItems.get(position);
            if (obj != null) {
                // Every key read in this block must be present. The first missing one throws and
                // is logged with the tag, and the fields after it are left unset.
                Picasso.with(context).load(obj.getString("ImageUrl")).into(holder.prodImage);
                holder.mTxtName.setText(Html.fromHtml(obj.getString("Name")));

                // Here Alt_Text is required. A value of "null" in any case, or empty text, hides
                // the description.
                if(!obj.getString("Alt_Text").equalsIgnoreCase("null") && !obj.getString("Alt_Text").equalsIgnoreCase("")){
                    holder.mTxtPrdDes.setText(Html.fromHtml(obj.getString("Alt_Text")));
                    holder.mTxtPrdDes.setVisibility(View.VISIBLE);
                }else{holder.mTxtPrdDes.setVisibility(View.GONE);}
                holder.mTxtvarient.setText(Html.fromHtml(obj.getString("VariantTxt")));
                holder.mTxtVarientprice.setText(Html.fromHtml(obj.getString("Variantprice")));
                // Each weekday quantity is shown as the text given, so every day's key must be
                // present, even when its value is zero.
                holder.mTxtMonQ.setText(Html.fromHtml(obj.getString("MonQ")));
                holder.mTxtTueQ.setText(Html.fromHtml(obj.getString("TueQ")));
                holder.mTxtWedQ.setText(Html.fromHtml(obj.getString("WedQ")));
                holder.mTxtThuQ.setText(Html.fromHtml(obj.getString("ThuQ")));
                holder.mTxtFriQ.setText(Html.fromHtml(obj.getString("FriQ")));
                holder.mTxtSatQ.setText(Html.fromHtml(obj.getString("SatQ")));
                holder.mTxtSunQ.setText(Html.fromHtml(obj.getString("SunQ")));

            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onBindViewHolder:65:" + ex.getMessage(), context);
        }


    }

    /**
     * Caches the image and the eleven text views of the row so each bind skips findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView prodImage;
        TextView  mTxtPrdDes,mTxtName,mTxtvarient,mTxtVarientprice,mTxtMonQ,mTxtTueQ,mTxtWedQ,mTxtThuQ,mTxtFriQ,mTxtSatQ,mTxtSunQ;
        public ViewHolder(View itemView) {
            super(itemView);

            prodImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            mTxtPrdDes = (TextView) itemView.findViewById(R.id.txtPrdDes);
            mTxtName = (TextView) itemView.findViewById(R.id.txtName);
            mTxtvarient = (TextView) itemView.findViewById(R.id.varienttxt);
            mTxtVarientprice = (TextView) itemView.findViewById(R.id.varienprice);
            mTxtMonQ = (TextView) itemView.findViewById(R.id.monqtext);
            mTxtTueQ = (TextView) itemView.findViewById(R.id.tueqtext);
            mTxtWedQ = (TextView) itemView.findViewById(R.id.wedqtext);
            mTxtThuQ = (TextView) itemView.findViewById(R.id.Thuqtext);
            mTxtFriQ = (TextView) itemView.findViewById(R.id.friqtext);
            mTxtSatQ = (TextView) itemView.findViewById(R.id.satqtext);
            mTxtSunQ = (TextView) itemView.findViewById(R.id.sunqtext);
        }


    }


    @Override
    public int getItemCount() {
        return 1;
    }

}
