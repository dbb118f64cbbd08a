/*
 * Shows a list of product JSON objects in a RecyclerView, one stock_product_item_list_raw_layout
 * row each. Binding reads the optional keys ImageUrl, ProductName, UnitValue, Price, Qty,
 * AvailableStock and IsOutOfStock. The image loads through Glide, text values are parsed as HTML,
 * and a missing or empty key clears or hides its view so recycled rows show nothing stale. A tap
 * on a row sends only its layout position to the listener registered with setClickListener, and
 * the receiver must look the item up in its own list. Exceptions while binding are printed through
 * CommonClass and not rethrown.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONObject;

public class StockProductListItemAdapter extends RecyclerView.Adapter {

    /**
     * Replaced in the constructor by the caller's list reference, so later changes to that list
     * show after the adapter is notified.
     */
    private ArrayList<JSONObject> mPostItems = new ArrayList<>();
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    private String tag = "StockProductListItemAdapter";
    private CommonClass common;
    /**
     * Null until setClickListener is called, and taps made before then are ignored.
     */
    private OnClickListener mOnClickListener;

    public StockProductListItemAdapter(Activity context, ArrayList<JSONObject> itemList) {
        mPostItems = itemList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        common = new CommonClass(context);

    }

    public void setClickListener(OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.stock_product_item_list_raw_layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mPostItems.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof CustomViewHolder) {
                JSONObject tmp = mPostItems.get(position);
                if (tmp != null) {

                    // Each key is checked with has() first because getString throws JSONException
                    // for an absent key, and that would jump to the catch and skip every field
                    // bound after it.
                    if (tmp.has("ImageUrl") && tmp.getString("ImageUrl") != null && !tmp.getString("ImageUrl").isEmpty()) {
                        // DiskCacheStrategy.ALL caches the image on disk, and dontAnimate stops
                        // Glide's transition when a recycled row gets a new image.
                        Glide.with(mContext).load(tmp.getString("ImageUrl")).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(((CustomViewHolder) holder).imgProduct);
                    } else {
                        // Clearing cancels any pending Glide request on this ImageView, so a slow
                        // load started for an earlier row cannot appear after the holder is
                        // reused. The image is then set to nothing.
                        Glide.with(mContext).clear(((CustomViewHolder) holder).imgProduct);
                        ((CustomViewHolder) holder).imgProduct.setImageDrawable(null);
                    }

                    if (tmp.has("ProductName") && tmp.getString("ProductName") != null && !tmp.getString("ProductName").isEmpty()) {
                        ((CustomViewHolder) holder).txtName.setText(Html.fromHtml(tmp.getString("ProductName")));
                    } else {
                        ((CustomViewHolder) holder).txtName.setText("");
                    }

                    if (tmp.has("UnitValue") && tmp.getString("UnitValue") != null && !tmp.getString("UnitValue").isEmpty()) {
                        ((CustomViewHolder) holder).textWeight.setText(Html.fromHtml(tmp.getString("UnitValue")));
                    } else {
                        ((CustomViewHolder) holder).textWeight.setText("");
                    }

                    if (tmp.has("Price") && tmp.getString("Price") != null && !tmp.getString("Price").isEmpty()) {
                        ((CustomViewHolder) holder).txtPrice.setText( Html.fromHtml(tmp.getString("Price")));
                    } else {
                        ((CustomViewHolder) holder).txtPrice.setText("");
                    }

                    // Qty is not parsed as HTML and is shown with a fixed prefix, so a value of
                    // "3" displays as "Qty : 3".
                    if (tmp.has("Qty") && tmp.getString("Qty") != null && !tmp.getString("Qty").isEmpty()) {
                        ((CustomViewHolder) holder).txtQty.setText("Qty : "+ tmp.getString("Qty"));
                    } else {
                        ((CustomViewHolder) holder).txtQty.setText("");
                    }

                    // AvailableStock takes precedence. When it is present, the stock text is shown
                    // in the status colour and the out-of-stock block is hidden. Only when
                    // it is absent does IsOutOfStock decide whether that block shows.
                    if (tmp.has("AvailableStock") && tmp.getString("AvailableStock") != null && !tmp.getString("AvailableStock").isEmpty()) {
                        ((CustomViewHolder) holder).txtAvailableStock.setText(Html.fromHtml(tmp.getString("AvailableStock")));
                        ((CustomViewHolder) holder).txtAvailableStock.setTextColor(mContext.getResources().getColor(R.color.status));
                        ((CustomViewHolder) holder).txtAvailableStock.setVisibility(View.VISIBLE);
                        ((CustomViewHolder) holder).ll_OutOfStock.setVisibility(View.GONE);
                    } else {
                        // For example, with AvailableStock absent and IsOutOfStock "Out of stock",
                        // the out-of-stock block shows that text and the stock text is hidden.
                        // With both absent, both views are hidden.
                        if (tmp.has("IsOutOfStock") && tmp.getString("IsOutOfStock") != null && !tmp.getString("IsOutOfStock").isEmpty()) {
                            ((CustomViewHolder) holder).ll_OutOfStock.setVisibility(View.VISIBLE);
                            ((CustomViewHolder) holder).mTxtOutOfStock.setText(Html.fromHtml(tmp.getString("IsOutOfStock")));
                        }else{
                            ((CustomViewHolder) holder).ll_OutOfStock.setVisibility(View.GONE);
                            ((CustomViewHolder) holder).mTxtOutOfStock.setText("");
                        }
                        ((CustomViewHolder) holder).txtAvailableStock.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            // Printed rather than written to the app log, so a failed bind leaves the row partly
            // filled with no user-visible error.
            CommonClass.printStackTrace(ex);
        }
    }

    /**
     * Registers itself as the click listener for the whole row view, so a tap anywhere on the row
     * reaches onClick.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardmainView;
        TextView txtName;
        /**
         * Field initialisers run after super(view) has set itemView, which is why these two
         * lookups can use itemView before the constructor body runs.
         */
        ImageView imgProduct = itemView.findViewById(R.id.imgProduct);
        TextView txtPrice;
        TextView textWeight;
        TextView txtQty;
        TextView txtAvailableStock;
        View ll_OutOfStock = itemView.findViewById(R.id.ll_OutOfStock);
        TextView mTxtOutOfStock;
        public CustomViewHolder(View view) {
            super(view);
            mTxtOutOfStock = view.findViewById(R.id.txt_OutOfStock);
            cardmainView = (CardView)itemView.findViewById(R.id.cardmainView);
            txtName = (TextView)view.findViewById(R.id.txtName);
            txtPrice = (TextView)view.findViewById(R.id.txtPrice);
            textWeight = (TextView)view.findViewById(R.id.textWeight);
            txtQty = (TextView)view.findViewById(R.id.txtQty);
            txtAvailableStock = (TextView)view.findViewById(R.id.txtAvailableStock);
            view.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                // The layout position can differ from the adapter position in the short window
                // after a data change and before the next layout pass.
                mOnClickListener.onItemClickListener(getLayoutPosition());
            }

        }
    }

    /**
     * Callback for row taps that receives only the tapped position.
     */
    public interface OnClickListener {
        void onItemClickListener(int pos);
    }
}
