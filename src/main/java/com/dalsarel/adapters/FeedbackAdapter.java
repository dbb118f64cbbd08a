/*
 * Lists feedback entries as cards, each built from a JSONObject with Feedbackid, Feedbackdate,
 * Status, Status_Color and Feedback, with the texts rendered as HTML. A Feedbackid of "false", in
 * any case, hides the card. Any error while filling a row is logged and the partly filled row is
 * still returned.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackAdapter extends BaseAdapter {
    ProgressDialog dialog;
    ArrayList<JSONObject> mPostItems;
    ArrayList<JSONObject>mPostMainItems;
    Activity context;
    String tag="FeedbackAdapter";
    CommonClass common;
    LayoutInflater inflater;
    OnDataChangeListener mOnDataChangeListener;
    private JSONArray postItems;
    private JSONArray postMainItems;
    String text;
    String json_responce;

    public FeedbackAdapter(Activity context, ArrayList<JSONObject> mPost){
        try {
            this.context = context;
            this.mPostItems = mPost;
            // Both fields hold the same list the caller passed, so each change to it shows in
            // both.
            this.mPostMainItems =mPost;
            common = new CommonClass(context);
            inflater = LayoutInflater.from(context);
        }
        catch (Exception ex) {
            CommonClass.writelog(tag, "FeedbackAdapter 55 :Exception Error: "+ ex.getMessage(), context);
        }

    }
    @Override
    public int getCount() {
        return this.mPostItems.size();
    }

    @Override
    public JSONObject getItem(int i) {
        // An empty list gives null; otherwise the index must be in range or get throws.
        return this.mPostItems.size()> 0? this.mPostItems.get(i):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // A new row is inflated on every call, replacing any recycled convertView.
            convertView = inflater.inflate(R.layout.row_feedback, null);

            TextView txtfeedbackid=(TextView)convertView.findViewById(R.id.txtfeedbackid);
            TextView txtDate=(TextView)convertView.findViewById(R.id.txtdate);
            TextView txtstatus=(TextView)convertView.findViewById(R.id.txtstatus);
            TextView txtfeedbackdetail=(TextView)convertView.findViewById(R.id.txtfdbkdetail);
            CardView fbcardv=(CardView)convertView.findViewById(R.id.fbcard);

            JSONObject obj=this.mPostItems.get(position);
            if(obj!=null) {
                // Status_Color is read before the Feedbackid check, so every entry needs it, even
                // one that will be hidden; a missing key throws and the row keeps its default
                // layout.
                String id=context.getResources().getString(R.string.fdbkNo)+" "+obj.getString("Feedbackid");
                String color=obj.getString("Status_Color");
                // The text "false", in any case, as Feedbackid marks an entry to hide; its card
                // becomes GONE while the row still takes a list slot.
                if(!obj.getString("Feedbackid").equalsIgnoreCase("false")){
                    txtfeedbackid.setText(Html.fromHtml(id));
                    txtDate.setText(Html.fromHtml(obj.getString("Feedbackdate")));
                    txtstatus.setText(Html.fromHtml(obj.getString("Status")));
                    // Status_Color must be a form Color.parseColor accepts: "#FF0000" paints the
                    // status red, while an invalid value throws before the feedback detail text is
                    // set.
                    txtstatus.setTextColor(Color.parseColor(color));
                    txtfeedbackdetail.setText(Html.fromHtml(obj.getString("Feedback")));

                }else
                    fbcardv.setVisibility(View.GONE);

            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            CommonClass.writelog(tag, "getView() 87 :JSONException Error: "+ex.getMessage(), context);
        }

        return convertView;
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }

    public interface OnDataChangeListener {
        public void onDataChanged();

    }
}
