/*
 * Binds a list of JSON objects to RecyclerView rows, each shown either as a full-width banner
 * image or as a product view with a thumbnail and a title. onBindViewHolder picks the layout from
 * IsBanner and ImageUrl, loads images with Glide, and sets the title from Name. A tap on the
 * banner image is passed to the hosting BaseActivity. A tap anywhere else on the row reports its
 * position to the listener given to setClickListener.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsarel.BaseActivity;
import com.dalsarel.R;
import com.dalsarel.model.ProductItemListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductListItemAdapter extends RecyclerView.Adapter {

    /**
     * Backing data for the rows: getItemCount and onBindViewHolder both read it, so its size is
     * the row count. The constructor keeps the caller's reference, so later changes to that list
     * appear once the adapter is notified.
     */
    ArrayList<JSONObject> mPostItems;
    private List<ProductItemListModel.ProductLists> mList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private OnClickListener mOnClickListener;
    private Activity mContext;

    /**
     * itemList must not be null, because getItemCount calls size() on it; it replaces the empty
     * list made on the line before.
     */
    public ProductListItemAdapter(Activity context, List<ProductItemListModel.ProductLists> ItemList, ArrayList<JSONObject> itemList) {
        mList = ItemList;
        mPostItems = new ArrayList<>();
        mPostItems = itemList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.product_item_list_raw_layout, parent, false);
        return new ProductListItemAdapter.CustomViewHolder(view);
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
            if (holder instanceof ProductListItemAdapter.CustomViewHolder) {
                final JSONObject tmp = mPostItems.get(position);

                if (tmp != null) {
                    // A row counts as a banner only when IsBanner is "true" in any letter case and
                    // ImageUrl is non-empty. For example, IsBanner "TRUE" with no ImageUrl falls
                    // to the else branch and shows the product view. Both branches set both
                    // visibilities, so a recycled holder never keeps the previous row's layout.
                    if (tmp.has("IsBanner") && tmp.getString("IsBanner") != null && !tmp.getString("IsBanner").isEmpty() && tmp.getString("IsBanner").equalsIgnoreCase("true") &&
                            tmp.has("ImageUrl") && tmp.getString("ImageUrl") != null && !tmp.getString("ImageUrl").isEmpty()) {
                        ((CustomViewHolder) holder).mImageProductBanner.setVisibility(View.VISIBLE);
                        ((CustomViewHolder) holder).mLlMainDataView.setVisibility(View.GONE);

                        Glide
                                .with(mContext)
                                .load(tmp.getString("ImageUrl"))
                                .apply(new RequestOptions())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((CustomViewHolder) holder).mImageProductBanner);
                    } else {
                        ((CustomViewHolder) holder).mImageProductBanner.setVisibility(View.GONE);
                        ((CustomViewHolder) holder).mLlMainDataView.setVisibility(View.VISIBLE);
                    }
                    // optString gives an empty string when ImageUrl is absent, so the title and
                    // click binding for this row still run.
                    if (tmp.optString("ImageUrl") != null && !tmp.optString("ImageUrl").isEmpty()) {
                        // The thumbnail uses the same ImageUrl as the banner, so on banner rows it
                        // is also loaded into the hidden product view.
                        Glide
                                .with(mContext)
                                .load(tmp.optString("ImageUrl"))
                                .apply(new RequestOptions())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((CustomViewHolder) holder).imageBanner);
                    } else {
                        // Clearing through Glide cancels any load still pending for this recycled
                        // holder, so an image from an earlier row cannot land after the drawable
                        // is reset.
                        Glide.with(mContext).clear(((CustomViewHolder) holder).imageBanner);
                        ((CustomViewHolder) holder).imageBanner.setImageDrawable(null);
                    }
                    // Name may carry HTML markup, which is rendered as styled text; an empty or
                    // absent Name blanks the title so a recycled row shows no stale text.
                    if (tmp.optString("Name") != null && !tmp.optString("Name").isEmpty()) {
                        ((CustomViewHolder) holder).txtProductTitle.setText(Html.fromHtml(tmp.optString("Name")));
                    } else {
                        ((CustomViewHolder) holder).txtProductTitle.setText("");
                    }
                    ((CustomViewHolder) holder).mImageProductBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The listener is attached on every bind but acts only for banner
                                // rows. Link, Alt_Text, Id and OfferText must all be present, or
                                // getString throws and the exception is printed with no call made.
                                // mContext must also be a BaseActivity for the cast.
                                if (tmp.has("IsBanner") && tmp.getString("IsBanner") != null && !tmp.getString("IsBanner").isEmpty() && tmp.getString("IsBanner").equalsIgnoreCase("true")) {
                                    ((BaseActivity) mContext).setClickBanner(mContext, tmp.getString("Link"), tmp.getString("Alt_Text"), tmp.getString("Id"), tmp.getString("OfferText"));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // Any exception while binding is printed, and the holder keeps whatever was set before
            // it.
            ex.printStackTrace();
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    public interface OnClickListener {
        void onItemClickListener(int position);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtGram, txtPrice, txtProductTitle;
        ImageView imageBanner, mImageProductBanner;
        View mLlMainDataView;

        public CustomViewHolder(View view) {
            super(view);
            mImageProductBanner = itemView.findViewById(R.id.imageProductBanner);
            mLlMainDataView = itemView.findViewById(R.id.llMainDataView);
            imageBanner = (ImageView) view.findViewById(R.id.imageBanner);
            txtProductTitle = (TextView) view.findViewById(R.id.txtProductTitle);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtGram = (TextView) view.findViewById(R.id.txtGram);

            // Taps on the row root go to onClick below; the banner image has its own listener, set
            // in onBindViewHolder.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnClickListener != null) {
                // getLayoutPosition gives the position as currently laid out; when no listener has
                // been set, row taps do nothing.
                mOnClickListener.onItemClickListener(getLayoutPosition());
            }
        }
    }
}
