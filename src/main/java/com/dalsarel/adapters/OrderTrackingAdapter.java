/*
 * Draws a vertical tracking timeline, one deliver_order_track_list_raw_layout2 row per product
 * tracking step. onBindViewHolder chooses each row's connector lines and status icon only from the
 * row's position and whether the step has a date. A tap on a row goes through CustomViewHolder to
 * the OnClickListener set with setClickListener, which receives the row's layout position.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.model.OrderTrackingListModel;

import java.util.ArrayList;
import java.util.List;

public class OrderTrackingAdapter extends RecyclerView.Adapter {



    private List<OrderTrackingListModel.ProductLists> mList = new ArrayList<OrderTrackingListModel.ProductLists>();

    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    private OnClickListener mOnClickListener;

    /**
     * The caller's list replaces the empty initial one by reference, so the caller's later changes
     * show after a notify call.
     */
    public OrderTrackingAdapter(Activity context, List<OrderTrackingListModel.ProductLists> ItemList) {
        this.mList = ItemList;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take RecyclerView layout params
        // while RecyclerView adds the view itself.
        View view = mLayoutInflater.inflate(R.layout.deliver_order_track_list_raw_layout2, parent, false);
        return new CustomViewHolder(view);

    }

    @Override
    public int getItemViewType(int position) {

        // One view type, so every row uses CustomViewHolder.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            if (holder instanceof CustomViewHolder) {

                OrderTrackingListModel.ProductLists tmp = mList.get(position);
                if (tmp != null) {

                    // lline2 shows only on the fifth row (position 4) and lline1 only on the sixth
                    // (position 5). INVISIBLE on all other rows keeps their space in the layout.
                    if (position == 4) {
                        ((CustomViewHolder) holder).lline2.setVisibility(View.VISIBLE);
                    } else {
                        ((CustomViewHolder) holder).lline2.setVisibility(View.INVISIBLE);
                    }

                    if (position == 5) {
                        ((CustomViewHolder) holder).lline1.setVisibility(View.VISIBLE);
                    } else {
                        ((CustomViewHolder) holder).lline1.setVisibility(View.INVISIBLE);
                    }


                    // mLine1 is hidden on the first row and mLine2 on the last. Example with 3
                    // steps: row 0 hides mLine1, row 2 hides mLine2, and row 1 shows both.
                    if (position == 0) {
                        ((CustomViewHolder) holder).mLine1.setVisibility(View.INVISIBLE);
                    } else {
                        ((CustomViewHolder) holder).mLine1.setVisibility(View.VISIBLE);
                    }
                    if (position == mList.size() - 1) {
                        ((CustomViewHolder) holder).mLine2.setVisibility(View.INVISIBLE);
                    } else {
                        ((CustomViewHolder) holder).mLine2.setVisibility(View.VISIBLE);
                    }


                    // The icon changes only for a step with a non-empty date: checked at position
                    // 0, delivered at 1, and unchecked for later positions.
                    if (tmp.getDate() != null && !tmp.getDate().isEmpty()) {
                        if (position == 0) {
                            ((CustomViewHolder) holder).mImageProductBanner.setImageResource(R.drawable.checked_tack_icon);
                        } else if (position == 1) {
                            ((CustomViewHolder) holder).mImageProductBanner.setImageResource(R.drawable.delivered);
                        } else {
                            ((CustomViewHolder) holder).mImageProductBanner.setImageResource(R.drawable.uncheck);
                        }
                    }


                }
            }
        } catch (Exception ex) {
            // Any binding error is printed and the rest of that row's binding is skipped.
            ex.printStackTrace();
        }

    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView mLine1, mLine2, lline2, lline1;
        /**
         * Field initialisers run after super(view), so itemView is already set when this lookup
         * runs.
         */
        ImageView mImageProductBanner = (ImageView) itemView.findViewById(R.id.imageProductBanner);


        public CustomViewHolder(View view) {
            super(view);
            mLine1 = (TextView) view.findViewById(R.id.line1);
            mLine2 = (TextView) view.findViewById(R.id.line2);
            lline2 = (TextView) view.findViewById(R.id.lline2);
            lline1 = (TextView) view.findViewById(R.id.lline1);

            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (OrderTrackingAdapter.this.mOnClickListener != null) {


                // getLayoutPosition is the row's place in the current layout; RecyclerView returns
                // NO_POSITION (-1) when the row has no layout position.
                OrderTrackingAdapter.this.mOnClickListener.onItemClickListener(getLayoutPosition());
            }
        }
    }


    public void setClickListener(OnClickListener clickListener) {
        this.mOnClickListener = clickListener;
    }

    public interface OnClickListener {
        public void onItemClickListener(int position);
    }


}
