/*
 * Shows a subscription history table from a list of HistoryList models, drawing the first entry as
 * a header row. onBindViewHolder makes row 0 bold on the errormessage color with the more icon
 * hidden, and colors every other row by its status id. Each of the four text fields is filled from
 * the model or blanked. A tap on a data row with a usable order id opens the delivered-order
 * screen. Both branches set typeface, icon visibility, background, texts and listener, so a
 * recycled holder carries no styling from another position.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.R;
import com.dalsarel.activity.DeliveredOrderActivity;
import com.dalsarel.model.SubscriptionHistoryListModel;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionHistoryListAdapter extends RecyclerView.Adapter {

    private String Tag = "SubscriptionHistoryListAdapter";
    private Activity mContext;
    /**
     * The empty list is replaced by the constructor's list, which is held, not copied.
     */
    private List<SubscriptionHistoryListModel.HistoryList> mList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public SubscriptionHistoryListAdapter(Activity context, List<SubscriptionHistoryListModel.HistoryList> ItemList) {
        this.mList = ItemList;
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.subscription_history_list_raw_layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type: the header uses the same layout as data rows and is told
        // apart only by being at position 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof CustomViewHolder) {
                final SubscriptionHistoryListModel.HistoryList tmp = mList.get(position);
                // Row 0 is the header. The else branch resets every typeface to normal, because a
                // recycled holder may have been bold as the header.
                if (position == 0) {
                    ((CustomViewHolder) holder).txtDate.setTypeface(((CustomViewHolder) holder).txtDate.getTypeface(), Typeface.BOLD);
                    ((CustomViewHolder) holder).txtTime.setTypeface(((CustomViewHolder) holder).txtTime.getTypeface(), Typeface.BOLD);
                    ((CustomViewHolder) holder).txtQty.setTypeface(((CustomViewHolder) holder).txtQty.getTypeface(), Typeface.BOLD);
                    ((CustomViewHolder) holder).txtAmount.setTypeface(((CustomViewHolder) holder).txtAmount.getTypeface(), Typeface.BOLD);
                    ((CustomViewHolder) holder).imgMore.setVisibility(View.INVISIBLE);
                    ((CustomViewHolder) holder).ll_mainView.setBackgroundResource(R.color.errormessage);
                } else {
                    ((CustomViewHolder) holder).txtDate.setTypeface(Typeface.create(((CustomViewHolder) holder).txtDate.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                    ((CustomViewHolder) holder).txtTime.setTypeface(Typeface.create(((CustomViewHolder) holder).txtTime.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                    ((CustomViewHolder) holder).txtQty.setTypeface(Typeface.create(((CustomViewHolder) holder).txtQty.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                    ((CustomViewHolder) holder).txtAmount.setTypeface(Typeface.create(((CustomViewHolder) holder).txtAmount.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                    ((CustomViewHolder) holder).imgMore.setVisibility(View.VISIBLE);
                    // Status 10 gives yellow, 70 green and 90 red; a missing, empty or other
                    // status falls back to white, which also clears a recycled holder's color.
                    if (tmp.getStatusId() != null && !tmp.getStatusId().isEmpty()) {
                        if (tmp.getStatusId().equalsIgnoreCase("10")) {
                            ((CustomViewHolder) holder).ll_mainView.setBackgroundResource(R.color.txt_yellow_bg);
                        } else if (tmp.getStatusId().equalsIgnoreCase("70")) {
                            ((CustomViewHolder) holder).ll_mainView.setBackgroundResource(R.color.txt_green_bg);
                        } else if (tmp.getStatusId().equalsIgnoreCase("90")) {
                            ((CustomViewHolder) holder).ll_mainView.setBackgroundResource(R.color.txt_red_bg);
                        } else {
                            ((CustomViewHolder) holder).ll_mainView.setBackgroundResource(R.color.white);
                        }
                    } else {
                        ((CustomViewHolder) holder).ll_mainView.setBackgroundResource(R.color.white);
                    }
                }

                // Each field is trimmed and read as HTML; a null or empty value sets empty text,
                // so the row never shows text left from its last bind.
                if (tmp.getDeliveredDate() != null && !tmp.getDeliveredDate().isEmpty()) {
                    ((CustomViewHolder) holder).txtDate.setText(Html.fromHtml(tmp.getDeliveredDate().trim()));
                } else {
                    ((CustomViewHolder) holder).txtDate.setText("");
                }

                if (tmp.getDeliveredTime() != null && !tmp.getDeliveredTime().isEmpty()) {
                    ((CustomViewHolder) holder).txtTime.setText(Html.fromHtml(tmp.getDeliveredTime().trim()));
                } else {
                    ((CustomViewHolder) holder).txtTime.setText("");
                }

                if (tmp.getQty() != null && !tmp.getQty().isEmpty()) {
                    ((CustomViewHolder) holder).txtQty.setText(Html.fromHtml(tmp.getQty().trim()));
                } else {
                    ((CustomViewHolder) holder).txtQty.setText("");
                }

                if (tmp.getAmount() != null && !tmp.getAmount().isEmpty()) {
                    ((CustomViewHolder) holder).txtAmount.setText(Html.fromHtml(tmp.getAmount().trim()));
                } else {
                    ((CustomViewHolder) holder).txtAmount.setText("");
                }

                //onClickListener
                ((CustomViewHolder) holder).ll_mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the header and on rows with no order id, including the literal
                        // text null in any case, do nothing; position is the value captured at
                        // bind time.
                        if (position != 0 && tmp.getOrderId() != null && !tmp.getOrderId().isEmpty() && !tmp.getOrderId().equalsIgnoreCase("null")) {
                            Intent Order = new Intent(mContext, DeliveredOrderActivity.class);
                            Order.putExtra("OrderId", tmp.getOrderId());
                            Order.putExtra("flag", "0");
                            // The context is then cast to BaseActivity, so the adapter must be
                            // given a BaseActivity, or the tap throws ClassCastException outside
                            // any catch.
                            mContext.startActivity(Order);
                            ((BaseActivity) mContext).onClickAnimation();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure is logged and leaves the holder partly bound, still showing values from
            // its previous row.
            CommonClass.writelog(Tag, "Ex 105:" + ex.getMessage(), mContext);
        }
    }


    /**
     * ll_mainView is kept as a plain View because the adapter only sets its background and click
     * listener.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDate, txtTime, txtQty, txtAmount;
        private ImageView imgMore;
        private View ll_mainView;

        public CustomViewHolder(View view) {
            super(view);
            this.txtDate = (TextView) view.findViewById(R.id.txtDate);
            this.txtTime = (TextView) view.findViewById(R.id.txtTime);
            this.txtQty = (TextView) view.findViewById(R.id.txtQty);
            this.txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            this.imgMore = (ImageView) view.findViewById(R.id.imgMore);
            this.ll_mainView = view.findViewById(R.id.ll_mainView);
        }
    }
}
