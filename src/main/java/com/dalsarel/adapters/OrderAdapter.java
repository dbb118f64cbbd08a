/*
 * Binds a caller-supplied list of order JSON objects to list rows, one row_order view per entry
 * showing order number, delivery date, status and total amount. The constructor keeps the caller's
 * list itself, so the caller changes that list and then calls notifyDataSetChanged to change the
 * rows. getView builds each row from the "Id", "DeliveryDate", "OrderStatus" and "TotalAmount"
 * keys of the object at that position.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {


    LayoutInflater inflater;
    Activity context;
    ArrayList<JSONObject> mPostItems;
    ArrayList<JSONObject> mPostMainItems;
    CommonClass common;
    OnDataChangeListener mOnDataChangeListener;

    String tag = "OrderAdapter";
    private JSONArray postItems, postMainItems;
    ProgressDialog dialog;
    String json_responce;
    String str;


    /**
     * Setup errors are logged with the tag instead of thrown, so creating the adapter does not
     * fail from this block.
     */
    public OrderAdapter(Activity con, ArrayList<JSONObject> PostItems) {
        try {
            str = "";
            context = con;
            mPostItems = new ArrayList<>();
            mPostMainItems = new ArrayList<>();
            common = new CommonClass(con);
            inflater = LayoutInflater.from(context);
            // The caller's list replaces the empty one made above without being copied, so
            // getCount and getView see any later change the caller makes to it.
            mPostItems = PostItems;
        } catch (Exception ex) {
            CommonClass.writelog(tag, "OrderAdapter() 84 :Exception Error: " + ex.getMessage(), context);
        }
    }




    @Override
    public int getCount() {
        return mPostItems.size();//Your list's size
    }

    @Override
    public JSONObject getItem(int position) {
        // Null comes back only for an empty list; on a non-empty list an out-of-range position
        // still throws from ArrayList.get.
        return mPostItems.size() > 0 ? mPostItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            // A fresh row is inflated on every call; the convertView passed in is not reused.
            convertView = inflater.inflate(R.layout.row_order, null);

            TextView txtrderno = (TextView) convertView.findViewById(R.id.txtOrderNo);
            TextView txtorderDate = (TextView) convertView.findViewById(R.id.txtOrderDate);
            TextView txtstatus = (TextView) convertView.findViewById(R.id.txtStatus);
            TextView txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);

            CardView cradvieworder = (CardView) convertView.findViewById(R.id.card);
            JSONObject obj = mPostItems.get(position);
            if (obj != null) {
                cradvieworder.setVisibility(View.VISIBLE);
                // Example: an Id of 1042 gives the orderno string resource, a space, then "1042".
                String id = context.getResources().getString(R.string.orderno) + " " + obj.getString("Id");
                String dateinfo = obj.getString("DeliveryDate");
                txtstatus.setText(obj.getString("OrderStatus"));
                txtPrice.setText(" " + context.getResources().getString(R.string.rs) + obj.getString("TotalAmount"));
                txtrderno.setText(id);
                txtorderDate.setText(dateinfo);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonClass.writelog(tag, "getView() 109 :JSONException Error: " + e.getMessage(), context);
        }

        return convertView;
    }


    public interface OnDataChangeListener {
        public void onDataChanged();
    }


    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }


}
