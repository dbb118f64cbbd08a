/*
 * Shows a shipping history list in a RecyclerView, one row per HistoryList entry, with its ordered
 * date, order amount and VagAndFruitAmt value. onBindViewHolder copies those three strings into
 * the holder's TextViews. Errors are logged through CommonClass.writelog, with the class's simple
 * name as the tag.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.model.ShippingHistoryListModel;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class ShippingHistoryListAdapter extends RecyclerView.Adapter {

    /**
     * The constructor keeps the caller's list by reference. Its size is the row count, so it must
     * not be null.
     */
    private List<ShippingHistoryListModel.HistoryList> mList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    private String Tag = ShippingHistoryListAdapter.class.getSimpleName();

    public ShippingHistoryListAdapter(Activity context, List<ShippingHistoryListModel.HistoryList> ItemList) {
        mList = ItemList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.shipping_history_list_raw_layout, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so a single view type lets any holder be recycled for any
        // position.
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
                final ShippingHistoryListModel.HistoryList tmp = mList.get(position);
                // Each of the three fields is trimmed and rendered as HTML when present, and set
                // to an empty string otherwise, so a recycled holder never shows the previous
                // row's value.
                if (tmp.getOrderdDate() != null && !tmp.getOrderdDate().isEmpty()) {
                    ((CustomViewHolder) holder).txtOrderDate.setText(Html.fromHtml(tmp.getOrderdDate().trim()));
                } else {
                    ((CustomViewHolder) holder).txtOrderDate.setText("");
                }
                if (tmp.getOrderAmount() != null && !tmp.getOrderAmount().isEmpty()) {
                    ((CustomViewHolder) holder).txtOrderAmt.setText(Html.fromHtml(tmp.getOrderAmount().trim()));
                } else {
                    ((CustomViewHolder) holder).txtOrderAmt.setText("");
                }
                if (tmp.getVagAndFruitAmt() != null && !tmp.getVagAndFruitAmt().isEmpty()) {
                    ((CustomViewHolder) holder).txtVagAndFruitAmt.setText(Html.fromHtml(tmp.getVagAndFruitAmt().trim()));
                } else {
                    ((CustomViewHolder) holder).txtVagAndFruitAmt.setText("");
                }
            }
        } catch (Exception ex) {
            // Any exception during binding is written to the app log with this tag, and the row
            // keeps whatever was bound so far.
            CommonClass.writelog(Tag, "Ex 89:" + ex.getMessage(), mContext);
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView txtOrderDate, txtOrderAmt, txtVagAndFruitAmt;
        private View ll_mainView;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public CustomViewHolder(View view) {
            super(view);
            txtOrderDate = (TextView) view.findViewById(R.id.txtOrderDate);
            txtOrderAmt = (TextView) view.findViewById(R.id.txtOrderAmt);
            txtVagAndFruitAmt = (TextView) view.findViewById(R.id.txtVagAndFruitAmt);
            ll_mainView = view.findViewById(R.id.ll_mainView);
        }
    }
}
