/*
 * Lists spending categories and amounts in a RecyclerView, drawing header rows differently from
 * plain rows. onBindViewHolder reads each SpendHistoryModel.HistoryList entry and picks the
 * background colour and text weight from its IsHeader value. It then fills the category and amount
 * text. Errors are logged through CommonClass.writelog.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.model.SpendHistoryModel;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class SpendTransactionAdapter extends RecyclerView.Adapter {

    private List<SpendHistoryModel.HistoryList> mList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    private String Tag = "SpendTransactionListAdapter";

    public SpendTransactionAdapter(Activity context, List<SpendHistoryModel.HistoryList> ItemList) {
        mList = ItemList;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.spend_row_details, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor is kept by reference, and its size is the row count.
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            if (holder instanceof CustomViewHolder) {
                final SpendHistoryModel.HistoryList tmp = mList.get(position);
                // IsHeader "1" or "3" marks a header row, drawn on the bolg colour with bold text.
                // Any other value, including null or empty, gives a white background and normal
                // text. Both branches set all three properties, so a recycled holder never carries
                // header styling into a plain row.
                if (tmp.getIsHeader() != null && !tmp.getIsHeader().isEmpty() && (tmp.getIsHeader().equalsIgnoreCase("1") || tmp.getIsHeader().equalsIgnoreCase("3"))) {
                    ((CustomViewHolder) holder).llMainView.setBackgroundColor(mContext.getResources().getColor(R.color.bolg));
                    ((CustomViewHolder) holder).txtCategory.setTypeface(null, Typeface.BOLD);
                    ((CustomViewHolder) holder).txtAmount.setTypeface(null, Typeface.BOLD);
                } else {
                    ((CustomViewHolder) holder).llMainView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    ((CustomViewHolder) holder).txtCategory.setTypeface(null, Typeface.NORMAL);
                    ((CustomViewHolder) holder).txtAmount.setTypeface(null, Typeface.NORMAL);
                }
                // The category name and amount are rendered as HTML when present and blanked
                // otherwise, so no text is left over from a recycled row.
                if (tmp.getCategoryName() != null && !tmp.getCategoryName().isEmpty()) {
                    ((CustomViewHolder) holder).txtCategory.setText(Html.fromHtml(tmp.getCategoryName()));
                } else {
                    ((CustomViewHolder) holder).txtCategory.setText("");
                }

                if (tmp.getCategoryAmt() != null && !tmp.getCategoryAmt().isEmpty()) {
                    ((CustomViewHolder) holder).txtAmount.setText(Html.fromHtml(tmp.getCategoryAmt()));
                } else {
                    ((CustomViewHolder) holder).txtAmount.setText("");
                }
            }
        } catch (Exception ex) {
            // A failing bind is logged under the fixed SpendTransactionListAdapter tag, and the
            // row stays partly bound.
            CommonClass.writelog(Tag, "Ex 105:" + ex.getMessage(), mContext);
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView txtCategory, txtAmount;
        private View dividerView;
        private LinearLayout llMainView;

        public CustomViewHolder(View view) {
            super(view);
            txtCategory = (TextView) view.findViewById(R.id.txtCategory);
            txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            dividerView = view.findViewById(R.id.dividerView);
            // The divider is made visible once, when the holder is created; binding never changes
            // it, so every row shows it.
            dividerView.setVisibility(View.VISIBLE);
            llMainView = (LinearLayout) view.findViewById(R.id.llMainView);
        }
    }
}
