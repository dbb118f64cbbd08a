/*
 * Binds a list of spend-history rows into a RecyclerView, one spend_row_transaction_details layout
 * per row. Each of the five text fields comes from the HistoryList item at that position. A row
 * whose isHeader value equals "1" (case ignored) gets the bolg background and bold text, and every
 * other row gets white and normal text. The list given to the constructor is held by reference, so
 * count and binding always read the caller's current list. Any exception while binding is written
 * to the log with this adapter's tag and is not rethrown.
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
import com.dalsarel.model.SpendHistoryListModel;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class SpendTransactionListAdapter extends RecyclerView.Adapter {

    /**
     * Replaced in the constructor by the caller's list, which must not be null because
     * getItemCount calls size() on it.
     */
    private List<SpendHistoryListModel.HistoryList> mList = new ArrayList<>();
    /**
     * Used for inflating, for resolving colours and as the context passed to the log writer.
     */
    private Activity mContext = null;
    private LayoutInflater mLayoutInflater;
    private String Tag = "SpendTransactionListAdapter";
    public SpendTransactionListAdapter(Activity context, List<SpendHistoryListModel.HistoryList> ItemList) {

        mList = ItemList;
        mContext = context;
        // Created once here and reused for every row that onCreateViewHolder inflates.
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the parent only supplies layout params and RecyclerView
        // attaches the row itself.
        View view = mLayoutInflater.inflate(R.layout.spend_row_transaction_details, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so every holder passed to onBindViewHolder is a
        // CustomViewHolder.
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
                SpendHistoryListModel.HistoryList tmp = mList.get(position);
                // Both branches set the background and all five typefaces because holders are
                // recycled, so a header's bold text and colour would otherwise stay on a normal
                // row later bound into the same holder. For example, isHeader "1" gives bold,
                // while "0", "" or null gives normal.
                if(tmp.getIsHeader() != null && !tmp.getIsHeader().isEmpty() && tmp.getIsHeader().equalsIgnoreCase("1")){
                    ((CustomViewHolder) holder).llMainView.setBackgroundColor(mContext.getResources().getColor(R.color.bolg));
                    ((CustomViewHolder) holder).mTxtDate.setTypeface(null, Typeface.BOLD);
                    ((CustomViewHolder) holder).mTxtOrderId.setTypeface(null, Typeface.BOLD);
                    ((CustomViewHolder) holder).mTxtTotalAmount.setTypeface(null, Typeface.BOLD);
                    ((CustomViewHolder) holder).mTxtCategoryAmt.setTypeface(null, Typeface.BOLD);
                    ((CustomViewHolder) holder).mTxtCAmount.setTypeface(null, Typeface.BOLD);

                }else{
                    ((CustomViewHolder) holder).llMainView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    ((CustomViewHolder) holder).mTxtDate.setTypeface(null, Typeface.NORMAL);
                    ((CustomViewHolder) holder).mTxtOrderId.setTypeface(null, Typeface.NORMAL);
                    ((CustomViewHolder) holder).mTxtTotalAmount.setTypeface(null, Typeface.NORMAL);
                    ((CustomViewHolder) holder).mTxtCategoryAmt.setTypeface(null, Typeface.NORMAL);
                    ((CustomViewHolder) holder).mTxtCAmount.setTypeface(null, Typeface.NORMAL);
                }

                // Every field follows the same pattern: non-empty text is parsed with
                // Html.fromHtml so markup such as <b> renders, and null or empty text clears the
                // view so text from a recycled row does not remain.
                if(tmp.getDate() != null && !tmp.getDate().isEmpty()){
                    ((CustomViewHolder) holder).mTxtDate.setText(Html.fromHtml(tmp.getDate()));
                }else{
                    ((CustomViewHolder) holder).mTxtDate.setText("");
                }

                if(tmp.getOrderId() != null && !tmp.getOrderId().isEmpty()){
                    ((CustomViewHolder) holder).mTxtOrderId.setText(Html.fromHtml(tmp.getOrderId()));
                }else{
                    ((CustomViewHolder) holder).mTxtOrderId.setText("");
                }

                if(tmp.getTotalAmount() != null && !tmp.getTotalAmount().isEmpty()){
                    ((CustomViewHolder) holder).mTxtTotalAmount.setText(Html.fromHtml(tmp.getTotalAmount()));
                }else{
                    ((CustomViewHolder) holder).mTxtTotalAmount.setText("");
                }

                if(tmp.getCategoryAmount() != null && !tmp.getCategoryAmount().isEmpty()){
                    ((CustomViewHolder) holder).mTxtCategoryAmt.setText(Html.fromHtml(tmp.getCategoryAmount()));
                }else{
                    ((CustomViewHolder) holder).mTxtCategoryAmt.setText("");
                }

                if(tmp.getcTotal() != null && !tmp.getcTotal().isEmpty()){
                    ((CustomViewHolder) holder).mTxtCAmount.setText(Html.fromHtml(tmp.getcTotal()));
                }else{
                    ((CustomViewHolder) holder).mTxtCAmount.setText("");
                }
            }
        } catch (Exception ex) {
            // An exception here, such as a position past the end of a list that changed without a
            // notify call, is only logged, so the row stays partly bound.
            CommonClass.writelog(Tag, "Ex 105:" + ex.getMessage(), mContext);
        }
    }


    /**
     * Looks up the row's views once per inflated layout so each bind does not search the view tree
     * again.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView mTxtDate, mTxtOrderId, mTxtTotalAmount, mTxtCategoryAmt, mTxtCAmount;
        private LinearLayout llMainView;
        private View dividerView;
        public CustomViewHolder(View view) {
            super(view);

            mTxtDate = view.findViewById(R.id.txtDate);
            mTxtOrderId = view.findViewById(R.id.txtOrderId);
            mTxtTotalAmount = view.findViewById(R.id.txtTotalAmount);
            mTxtCategoryAmt = view.findViewById(R.id.txtCategoryAmt);
            mTxtCAmount = view.findViewById(R.id.txtCAmount);
            dividerView = view.findViewById(R.id.dividerView);
            // The divider is made visible once when the holder is created, and binding never
            // changes it.
            dividerView.setVisibility(View.VISIBLE);
            llMainView = view.findViewById(R.id.llMainView);
        }
    }
}
