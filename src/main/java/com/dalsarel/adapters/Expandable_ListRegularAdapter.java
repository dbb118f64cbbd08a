/*
 * Builds an expandable list where each group is a delivery category and its single child is a
 * radio list of dated time slots, parsed from the matching entry of dateArray. getGroupView shows
 * a saved choice by reading DeliveryTimeRegular under the group index as a string. getChildView
 * builds the radio buttons through add_row. On a check it stores the choice with addTimeSlot,
 * caches its label in selectedTexts, opens the next group, clears the express slot store and
 * broadcasts an update. The view fields item, itemtxt, groupIndicator, selectcategory and
 * optionGroup are overwritten on every view build, so they always point at the most recently built
 * row.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.DeliveryTimeExpress;
import com.dalsarel.util.DeliveryTimeRegular;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expandable_ListRegularAdapter extends BaseExpandableListAdapter {
    String tag = "Expandable_ListRegularAdapter";
    ExpandableListView expListView;
    DeliveryTimeRegular myDeliveryTime;
    JSONObject timeSlot;
    CommonClass common;
    int flag = 0;
    /**
     * selectedTexts and type are indexed by group position and sized to the group titles;
     * selectedTexts holds the label shown under each group, and type holds the Type read from the
     * group's entry, which add_row copies into each slot record.
     */
    String[] group, selectedTexts,type;
    private Activity context;
    RadioGroup optionGroup;
    ImageView selectcategory, groupIndicator;
    TextView item, itemtxt;
    JSONArray dateArray;
    private LocalBroadcastManager mLocalBroadcastManager;

    public Expandable_ListRegularAdapter(Activity activity, JSONArray Array, String[] data) {
        context = activity;
        dateArray = Array;
        group = data;
        common = new CommonClass(context);
        myDeliveryTime = new DeliveryTimeRegular(context);
        selectedTexts = new String[data.length];
        type = new String[data.length];
        // The list view is looked up in the activity, so the adapter must be created after the
        // layout containing expandableRegular is set; the check listener uses it to collapse and
        // expand groups.
        expListView = (ExpandableListView) context.findViewById(R.id.expandableRegular);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public int getGroupCount() {
        return group.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, which holds the whole radio list for that category.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group.length;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return group.length;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infalInflater.inflate(R.layout.group_item, null);
        item = (TextView) view
                .findViewById(R.id.laptop);
        itemtxt = (TextView) view
                .findViewById(R.id.laptoptxt);
        groupIndicator = (ImageView) view.findViewById(R.id.help_group_indicator);
        selectcategory = (ImageView) view.findViewById(R.id.selectd);
        // A non-null map means a slot was saved for this group; the key is the group index as a
        // string, the same Id that addTimeSlot writes.
        HashMap<String, String> DeliveryTimeMap = myDeliveryTime.get_cart_item(String.valueOf(groupPosition));
        if (DeliveryTimeMap != null) {
            try {
                selectcategory.setVisibility(View.VISIBLE);
                // The label is parsed from storage only while the cache is empty; after that the
                // cached text is used, and the check listener also fills it. Example: a saved date
                // "X-Y" with time "T1 - T2" gives "X - T1 - T2".
                if (selectedTexts[groupPosition] == null) {
                    JSONObject saved = new JSONObject(DeliveryTimeMap.get("SelectedRedio"));
                    selectedTexts[groupPosition] = saved.getString("date").split("-")[0] + " - " + saved.getString("time");
                }
                itemtxt.setText(Html.fromHtml(selectedTexts[groupPosition]));
                itemtxt.setVisibility(View.VISIBLE);
                item.setTextColor(context.getResources().getColor(R.color.catgname));
            }
            catch (Exception e){
                e.printStackTrace();
            }

        } else {
            selectcategory.setVisibility(View.GONE);
            itemtxt.setVisibility(View.GONE);
            item.setTextColor(context.getResources().getColor(R.color.bolgque));
        }
        item.setTypeface(null, Typeface.NORMAL);
        item.setText(group[groupPosition]);
        // Expanded state overrides the saved-slot look: the title turns bold and primary dark, and
        // the marker shows the right arrow even when no slot is saved.
        if (isExpanded) {
            groupIndicator.setBackgroundResource(R.drawable.up);
            item.setTypeface(null, Typeface.BOLD);
            selectcategory.setVisibility(View.VISIBLE);
            selectcategory.setImageResource(R.drawable.keyboard_right_arrow_button);
            item.setTextColor(context.getResources().getColor(R.color.colorPrimaryDarkNew));
        } else {
            groupIndicator.setBackgroundResource(R.drawable.down);
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view,
                             ViewGroup viewGroup) {
        LinearLayout listQuestionView;
        LayoutInflater inflater = context.getLayoutInflater();
        if (view == null) {
            view = inflater.inflate(R.layout.child_item_new, null);
        }
        listQuestionView = (LinearLayout) view.findViewById(R.id.radioLinear);
        // A new RadioGroup is made on every call and takes the group position as its id;
        // optionGroup then points at it.
        optionGroup = new RadioGroup(context);
        optionGroup.setId(groupPosition);
        optionGroup.setOrientation(RadioGroup.VERTICAL);
        optionGroup.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) context);
        // Setting this listener replaces the one set on the line above, so only this one receives
        // check events.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                try {
                    if (radioGroup != null) {
                        // The checked button is found by id; add_row gives each button a
                        // View.generateViewId value, so ids are unique within the group.
                        int radioButtonID = radioGroup.getCheckedRadioButtonId();
                        View radioButton = radioGroup.findViewById(radioButtonID);
                        // The content description holds the slot JSON built in add_row; it is
                        // written to storage before the label is rebuilt from it.
                        if (radioButton.getContentDescription() != null) {
                            addTimeSlot(String.valueOf(groupPosition), radioButton.getContentDescription().toString());
                        }
                        timeSlot = new JSONObject(radioButton.getContentDescription().toString());
                        String[]part= timeSlot.getString("date").split("-");
                        selectedTexts[groupPosition]=part[0]+" - "+timeSlot.getString("time");
                        // move on to the next category once a slot is chosen
                        if ((group.length - 1) != groupPosition) {
                            expListView.collapseGroup(groupPosition);
                            expListView.expandGroup(groupPosition + 1);
                        }
                        // item is the title view of the most recently built group row, not
                        // necessarily this group's; notifyDataSetChanged then rebuilds the rows
                        // from storage and the selectedTexts cache.
                        item.setTextColor(context.getResources().getColor(R.color.catgname));
                        notifyDataSetChanged();
                        // The express slots are cleared and the broadcast sent only after the
                        // regular slot is stored, so receivers of the broadcast see both stores
                        // already updated.
                        DeliveryTimeExpress myDeliveryTimeExpress = new DeliveryTimeExpress(context);
                        myDeliveryTimeExpress.empty_Time_Slot();
                        mLocalBroadcastManager.sendBroadcast(new Intent(new Intent(context.getResources().getString(R.string.broadcast_update_TimeSlot_key))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "optionGroup.setOnCheckedChangeListener onCheckedChanged() 138  :ParseException Error: " + e.getMessage(), context);
                }
                selectcategory.setVisibility(View.VISIBLE);
            }

        });
        // The container is cleared and the radio list rebuilt on each call; since removeAllViews
        // just ran, the child-count check below always passes.
        listQuestionView.removeAllViews();
        JSONObject objQue = null;
        if (listQuestionView.getChildCount() <= 0) {
            try {
                // An empty-string or JSON null entry shows the no-data toast and leaves objQue
                // null, so the next block throws on it and only logs, leaving the child empty.
                if (dateArray.get(groupPosition).equals("") || dateArray.get(groupPosition).equals(null))
                    common.setToastMessage(context.getResources().getString(R.string.nodata));
                else {
                    objQue = new JSONObject(String.valueOf(dateArray.get(groupPosition)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Each type slot up to dateArray's length gets this group's Type, so
                // type[groupPosition] is set before add_row reads it.
                for (int k = 0; k < dateArray.length(); k++) {
                    type[k]=objQue.getString("Type");
                }
                // The Timeslot value is itself JSON text and is parsed again as an array; each
                // element is one date with its shifts.
                String temp = objQue.getString("Timeslot");
                JSONArray TimeArray = new JSONArray(temp);
                for (int j = 0; j < TimeArray.length(); j++) {
                    JSONObject objTime = TimeArray.getJSONObject(j);
                    add_row(objTime, optionGroup,groupPosition);
                }
                // The radio group is attached only after all its rows are added; an exception in
                // the block above skips attaching it.
                listQuestionView.addView(optionGroup);
            } catch (Exception e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "dateformateUI() 124 :ParseException Error: " + e.getMessage(), context);
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Adds one date block: a bold date header, then for each entry in items an optional shift
     * header and one radio button per tymslt slot. Headers are plain TextViews inside the
     * RadioGroup, so they take no part in checking.
     */
    public void add_row(JSONObject objQue, RadioGroup optionGroup,int groupPosition) throws JSONException {
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView txtdate = new TextView(context);
            txtdate.setText(objQue.getString("Date"));
            txtdate.setBackgroundResource(R.drawable.xml_border_bottom);
            txtdate.setTextSize(16);
            txtdate.setLayoutParams(layoutParams);
            txtdate.setTextColor(context.getResources().getColor(R.color.tabunselect));
            txtdate.setTypeface(null, Typeface.BOLD);
            txtdate.setPadding(10, 10, 10, 10);
            optionGroup.addView(txtdate);

            // The saved slot is read once per date; Value stays empty when nothing is saved, so no
            // button matches it below.
            HashMap<String,String> DeliveryTimeMap = myDeliveryTime.get_cart_item(String.valueOf(groupPosition));
            String Value="";
            if (DeliveryTimeMap != null)
                Value=DeliveryTimeMap.get("SelectedRedio");

            JSONArray variants = objQue.getJSONArray("items");
            for (int j = 0; j < variants.length(); j++) {
                JSONObject objOption = variants.getJSONObject(j);
                if ((!objOption.getString("shift").equalsIgnoreCase(""))) {
                    TextView txtshift = new TextView(context);
                    txtshift.setText(objOption.getString("shift"));
                    txtshift.setTextSize(16);
                    txtshift.setTypeface(Typeface.DEFAULT_BOLD);
                    txtshift.setLayoutParams(layoutParams);
                    txtshift.setPadding(45, 10, 10, 10);
                    optionGroup.addView(txtshift);
                }

                JSONArray timeslot = objOption.getJSONArray("tymslt");
                for (int k = 0; k < timeslot.length(); k++) {
                    JSONObject objOption1 = timeslot.getJSONObject(k);
                    RadioButton radioBtn = new RadioButton(context);
                    radioBtn.setTextSize(15);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(55, 20, 0, 0);
                    // passValue is the slot record that is stored on check and set as the button's
                    // content description; getGroupView later reads its date and time back.
                    JSONObject passValue = new JSONObject();
                    passValue.put("type",type[groupPosition]);
                    passValue.put("date", objQue.getString("Date"));
                    passValue.put("Id", objOption1.getString("Id"));
                    passValue.put("time", objOption1.getString("fromtime") + " - " + objOption1.getString("totime"));
                    passValue.put("CategName", group[groupPosition]);
                    passValue.put("CategPosition", groupPosition);
                    // A non-empty messageText adds a second line under the time range, with top
                    // gravity and 5dp of extra line spacing converted to pixels for this screen.
                    if (objOption1.has("messageText") && !objOption1.getString("messageText").isEmpty()) {
                        radioBtn.setGravity(Gravity.TOP);
                        radioBtn.setLineSpacing((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.context.getResources().getDisplayMetrics())), 1);

                        radioBtn.setText(Html.fromHtml(objOption1.getString("fromtime") + " - " + objOption1.getString("totime") + "<br>" + objOption1.getString("messageText")));
                    } else {
                        radioBtn.setGravity(Gravity.CENTER);
                        radioBtn.setText(Html.fromHtml(objOption1.getString("fromtime") + " - " + objOption1.getString("totime")));
                    }
                    radioBtn.setContentDescription(passValue.toString());
                    radioBtn.setId(View.generateViewId());
                    // Pre-selection compares the stored string with this button's serialized JSON,
                    // ignoring case, so any change in the keys, values or order of passValue stops
                    // a saved slot from being re-checked.
                    if(Value.equalsIgnoreCase(passValue.toString()))
                        radioBtn.setChecked(true);
                    radioBtn.setLayoutParams(params);
                    optionGroup.addView(radioBtn);

                }
            }
        } catch (Exception ex) {
            // An error in any slot stops the remaining rows of this date and is only logged; rows
            // already added stay in the group.
            CommonClass.writelog(tag, "add_row() 182 : Error: " + ex.getMessage(), context);
        }
    }

    /**
     * Stores the selection as a map with Id set to the group index string and SelectedRedio set to
     * the slot JSON; getGroupView and add_row look it up by that same Id.
     */
    public void addTimeSlot(String id, String Value) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Id", id);
            map.put("SelectedRedio", Value);
            myDeliveryTime.add_Time_Slot(map);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "addTimeSlot() 284: Error: " + ex.getMessage(), context);
            common.ShowAndroidLog(context, tag, "::::285:::addTimeSlot()::::" + ex.getMessage());
        }
    }
}
