/*
 * Shows subscription transaction history entries, one row per entry, with date, type, amount and
 * balance each prefixed by a currency string, plus optional labels for the amount and the balance.
 * The list is held by reference from the constructor. onBindViewHolder sets every field on each
 * bind, writing empty text or hiding a label when a value is absent, so a recycled row does not
 * keep an earlier entry's values. Failures while binding are logged through CommonClass.writelog
 * instead of being thrown.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.model.SubscriptionTransHistoryListModel;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionTransactionListAdapter extends RecyclerView.Adapter {
    private List<SubscriptionTransHistoryListModel.HistoryList> mList = new ArrayList<>();
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    private String Tag = "SubscriptionTransactionListAdapter";

    public SubscriptionTransactionListAdapter(Activity context, List<SubscriptionTransHistoryListModel.HistoryList> ItemList) {
        mList = ItemList;
        mContext = context;
        // The inflater is created once from the activity and reused for every row.
        mLayoutInflater = LayoutInflater.from(mContext);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = mLayoutInflater.inflate(R.layout.row_transaction_details, parent, false);

        return new CustomViewHolder(view);

    }


    @Override
    public int getItemViewType(int position) {
        // There is a single row type, so every holder comes from CustomViewHolder and the
        // instanceof check at bind holds.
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
                SubscriptionTransHistoryListModel.HistoryList tmp = (SubscriptionTransHistoryListModel.HistoryList) mList.get(position);

                // Each text field is rendered as HTML when non-empty and cleared otherwise; for
                // example, a null date gives empty text.
                if (tmp.getDate() != null && !tmp.getDate().isEmpty()) {
                    ((CustomViewHolder) holder).txtorderDate.setText(Html.fromHtml(tmp.getDate()));
                } else {
                    ((CustomViewHolder) holder).txtorderDate.setText("");
                }

                if (tmp.getIdname() != null && !tmp.getIdname().isEmpty()) {
                    ((CustomViewHolder) holder).txtstatus.setText(Html.fromHtml(tmp.getIdname()));
                } else {
                    ((CustomViewHolder) holder).txtstatus.setText("");
                }
                // Amount and balance get the rs string resource and a space in front, for example
                // the resource text followed by " 250".
                if (tmp.getAmount() != null && !tmp.getAmount().isEmpty()) {
                    ((CustomViewHolder) holder).txtPrice.setText(Html.fromHtml(mContext.getResources().getString(R.string.rs)+" " + tmp.getAmount()));
                } else {
                    ((CustomViewHolder) holder).txtPrice.setText("");
                }

                if (tmp.getBalance() != null && !tmp.getBalance().isEmpty()) {
                    ((CustomViewHolder) holder).txtbal.setText(Html.fromHtml(mContext.getResources().getString(R.string.rs)+" " + tmp.getBalance()));
                } else {
                    ((CustomViewHolder) holder).txtbal.setText("");
                }
                // Colors must be a string Color.parseColor accepts, such as "#RRGGBB". An
                // unparseable value throws, the catch below logs it, and the two labels after this
                // keep their previous state. With no value, a fixed default color is used.
                if (tmp.getColors() != null && !tmp.getColors().isEmpty()) {

                    ((CustomViewHolder) holder).txtPrice.setTextColor(Color.parseColor(tmp.getColors()));
                } else {
                    ((CustomViewHolder) holder).txtPrice.setTextColor(Color.parseColor("#198719"));
                }

                // A label shows only when it is non-empty and not "false" in any case. Otherwise
                // it becomes INVISIBLE, which keeps its space so the columns do not shift.
                if (tmp.getAmtName() != null && !tmp.getAmtName().isEmpty() && !tmp.getAmtName().equalsIgnoreCase("false")) {
                    ((CustomViewHolder) holder).txttypename.setText(Html.fromHtml(tmp.getAmtName()));
                    ((CustomViewHolder) holder).txttypename.setVisibility(View.VISIBLE);
                } else {
                    ((CustomViewHolder) holder).txttypename.setVisibility(View.INVISIBLE);
                }

                if (tmp.getBalName() != null && !tmp.getBalName().isEmpty() && !tmp.getBalName().equalsIgnoreCase("false")) {
                    ((CustomViewHolder) holder).txttypebal.setText(Html.fromHtml(tmp.getBalName()));
                    ((CustomViewHolder) holder).txttypebal.setVisibility(View.VISIBLE);
                } else {
                    ((CustomViewHolder) holder).txttypebal.setVisibility(View.INVISIBLE);
                }

            }
        } catch (Exception ex) {
            // The message carries the tag and a fixed marker so the failing spot can be found in
            // the log.
            CommonClass.writelog(Tag, "Ex 105:" + ex.getMessage(), mContext);
        }
    }





    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView txtorderDate, txtstatus, txtPrice, txtbal, txttypename,txttypebal;
        private View dividerView;

        public CustomViewHolder(View view) {
            super(view);
            txtorderDate = (TextView) view.findViewById(R.id.txttransdate);
            txtstatus = (TextView) view.findViewById(R.id.txttranstype);
            txtPrice = (TextView) view.findViewById(R.id.txttransAmt);
            txtbal = (TextView) view.findViewById(R.id.txttransBal);
            txttypename = (TextView) view.findViewById(R.id.txttypename);
            txttypebal = (TextView) view.findViewById(R.id.txtBal);
            dividerView = (View) view.findViewById(R.id.dividerView);
            // The divider is made visible in every row when the holder is created.
            dividerView.setVisibility(View.VISIBLE);
        }
    }
}
