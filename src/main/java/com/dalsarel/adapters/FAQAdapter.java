/*
 * Shows a list of FAQ rows, each a JSONObject whose Question and Answer strings are rendered as
 * HTML into a freshly inflated row. The list passed in is kept by reference, so getCount and
 * getView read the caller's current contents once notifyDataSetChanged is called.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQAdapter extends BaseAdapter {
    ArrayList<JSONObject> mPostItems;
    ArrayList<JSONObject> mPostMainItems;
    Activity context;
    static final String tag = "FAQAdapter";
    CommonClass common;
    LayoutInflater inflater;
    OnDataChangeListener mOnDataChangeListener;

    public FAQAdapter(Activity con, ArrayList<JSONObject> PostItems){
        try {
            this.context = con;
            this.mPostItems = new ArrayList<JSONObject>();
            this.mPostMainItems = new ArrayList<JSONObject>();
            // The caller's list replaces the empty one made above, so the adapter and the caller
            // share one list.
            this.mPostItems =PostItems;
            common = new CommonClass(con);
            inflater = LayoutInflater.from(context);
        }catch(Exception ex) {
            common.ShowAndroidLog(context,tag,"FAQAdapter():Constructor:ERROR MSG:"+ex.getMessage());
            CommonClass.writelog(tag, "FAQAdapter() 50 : Error: "+ex.getMessage(), context);
        }
    }
    @Override
    public int getCount() {
        return this.mPostItems.size();
    }
    @Override
    public Object getItem(int k) {
        Object JobObj=null;
        try {
            // An empty list yields null rather than an exception; an out-of-range index on a
            // non-empty list throws, and the catch logs it and returns null.
            if(mPostItems.size()>0)
                JobObj=this.mPostItems.get(k);
        }catch(Exception ex){
            common.ShowAndroidLog(context,tag,"getItem() Error:68 : Msg:" + ex.getMessage());
            CommonClass.writelog(tag, "getItem() 68 : Error: "+ex.getMessage(), context);
        }
        return JobObj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view v is ignored.
        View view = inflater.inflate(R.layout.row_faq, null);
        TextView txtque=(TextView)view.findViewById(R.id.txtfaqQue);
        TextView txtans=(TextView)view.findViewById(R.id.txtfaqAns);
        try {
            JSONObject obj=this.mPostItems.get(position);
            if(obj!=null) {
                // ID must be present: if it, Question or Answer is missing, getString throws
                // JSONException, which is logged, and the row is returned with whatever text was
                // already set.
                obj.getString("ID");
                String que=obj.getString("Question");
                String ans=obj.getString("Answer");
                txtque.setText(Html.fromHtml(que));
                txtans.setText(Html.fromHtml(ans));

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            CommonClass.writelog(tag, "getView() 95 : Error: "+e.getMessage(), context);
        }
        return view;
    }
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListener = onDataChangeListener;
    }
    /**
     * Callback a host implements to hear of data changes; setOnDataChangeListener keeps a single
     * instance of it.
     */
    public interface OnDataChangeListener {
        public void onDataChanged();

    }

}
