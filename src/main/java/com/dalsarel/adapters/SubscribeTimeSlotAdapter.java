/*
 * Drives an expandable list in which each group is one entry of the given string array, with
 * exactly one child holding radio buttons for that group's time slots. The slots are parsed from
 * the JSON at the same index in dateArray. A chosen slot is stored through SubscribeTime under the
 * group position as a string, and the value is the radio's content description: a JSON string
 * holding type, Id, time, CategName and CategPosition. getGroupView reads that store to pick the
 * header colour and shows the chosen time kept in str. getChildView rebuilds the radio group on
 * every call, add_row adds its labels and buttons, and on the first build a default slot may be
 * chosen and stored. The views built last are held in shared fields, so the selection listener
 * recolours whichever header getGroupView built most recently.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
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
import com.dalsarel.common.SubscribeTime;
import com.dalsarel.util.CommonClass;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeTimeSlotAdapter extends BaseExpandableListAdapter {

    /**
     * Looked up in the activity's own layout, so the activity must already show a view with the id
     * subExpandable when this adapter is built.
     */
    ExpandableListView expListView;
    /**
     * Header text view from the most recent getGroupView call, overwritten on each call.
     */
    TextView item;
    /**
     * JSON parsed back from the most recently chosen radio's content description.
     */
    JSONObject timeSlot;
    TextView itemtxt;
    RadioGroup optionGroup;
    ImageView groupIndicator, selectcategory;
    JSONArray dateArray;
    /**
     * group holds one header label per group. str holds the chosen time text per group, filled by
     * the listener or by the default pick in add_row. type holds each group's Type value read from
     * dateArray.
     */
    String group[], str[], type[];
    String tag = "Expandable_ListAdapter";
    int flag = 0;
    /**
     * True from construction until add_row makes its default pick once, and never set back, so
     * only the first slot list ever built can receive a default selection.
     */
    boolean Is_First = false;
    /**
     * Store of chosen slots, keyed by group position as a string such as "0".
     */
    SubscribeTime myDeliveryTime;
    CommonClass common;
    private Activity context;

    public SubscribeTimeSlotAdapter(Activity activity, JSONArray Array, String[] data) {
        context = activity;
        dateArray = Array;
        group = data;
        Is_First = true;
        common = new CommonClass(context);
        myDeliveryTime = new SubscribeTime(context);
        // str and type have one entry per group. getChildView writes one type entry per dateArray
        // element, so dateArray must not have more elements than data.
        str = new String[data.length];
        type = new String[data.length];
        expListView = (ExpandableListView) context.findViewById(R.id.subExpandable);

    }


    @Override
    public int getGroupCount() {
        return group.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the view holding its radio group.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored and a new header is inflated on every call, so no state
            // carries over from a recycled header.
            convertView = inflater.inflate(R.layout.group_item_subscription, null);
            item = (TextView) convertView.findViewById(R.id.laptopsubs);
            itemtxt = (TextView) convertView.findViewById(R.id.laptopsubtxt);
            groupIndicator = (ImageView) convertView.findViewById(R.id.help_group_indicator_sub);
            selectcategory = (ImageView) convertView.findViewById(R.id.selectdsub);

            // A saved entry for this group gives the catgname colour and the chosen time from str.
            // Without one, the header uses bolgque and the time text keeps its inflated value.
            HashMap<String, String> DeliveryTimeMap = myDeliveryTime.get_cart_item(String.valueOf(groupPosition));

            if (DeliveryTimeMap != null) {
                // The inner try lets the typeface and label below still be set if setting the time
                // text or colour fails.
                try {
                    itemtxt.setText(Html.fromHtml(str[groupPosition]));
                    item.setTextColor(context.getResources().getColor(R.color.catgname));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                item.setTextColor(context.getResources().getColor(R.color.bolgque));
            }
            item.setTypeface(null, Typeface.NORMAL);
            item.setText(group[groupPosition]);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "getGroupView:134:" + ex.getMessage(), context);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            if (convertView == null) {
                // A recycled child layout is reused, but its radioLinear container is emptied and
                // refilled below, so no buttons from another group remain.
                convertView = inflater.inflate(R.layout.child_item, null);

            }
            LinearLayout listQuestionView = (LinearLayout) convertView.findViewById(R.id.radioLinear);
            // A fresh RadioGroup is built on every call, with the group position as its id.
            optionGroup = new RadioGroup(context);
            optionGroup.setId(groupPosition);
            optionGroup.setOrientation(LinearLayout.VERTICAL);
            optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    try {
                        if (radioGroup != null) {
                            // get selected radio button from radioGroup
                            int radioButtonID = radioGroup.getCheckedRadioButtonId();

                            // find the radiobutton by returned id
                            View radioButton = radioGroup.findViewById(radioButtonID);

                            if (radioButton != null) {
                                // The content description is the JSON built in add_row, so it is
                                // stored as is and parsed back for its time. For example, fromtime
                                // "9:00" and totime "11:00" put "9:00 - 11:00" into str for this
                                // group. notifyDataSetChanged then rebuilds the headers so the new
                                // time shows.
                                addTimeSlot(String.valueOf(groupPosition), radioButton.getContentDescription().toString());
                                timeSlot = new JSONObject(radioButton.getContentDescription().toString());
                                str[groupPosition] = timeSlot.getString("time");


                                item.setTextColor(context.getResources().getColor(R.color.catgname));
                                notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonClass.writelog(tag, "optionGroup.setOnCheckedChangeListener onCheckedChanged() 138  :ParseException Error: "
                                + e.getMessage(), context);
                    }
                }

            });

            // Emptying the container first means the build below always runs and no radios from an
            // earlier bind are left behind.
            listQuestionView.removeAllViews();
            if (listQuestionView.getChildCount() <= 0) {
                JSONObject objQue = null;
                try {
                    // An empty-string entry shows the nodata toast and leaves objQue null, so the
                    // next getString throws, the error is logged and no radio group is added.
                    if (!dateArray.get(groupPosition).equals("") && !dateArray.get(groupPosition).equals(null)) {
                        objQue = new JSONObject(String.valueOf(dateArray.get(groupPosition)));
                    } else {
                        common.setToastMessage(context.getResources().getString(R.string.nodata));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Copies this group's Type into one type entry per dateArray element, and
                    // add_row reads type[groupPosition] from there.
                    for (int i = 0; i < dateArray.length(); i++) {
                        type[i] = objQue.getString("Type");
                    }
                    // Timeslot holds a JSON array stored as a string, so it is parsed a second
                    // time, and each element becomes one add_row call.
                    String temp = objQue.getString("Timeslot");
                    JSONArray TimeArray = new JSONArray(temp);
                    for (int j = 0; j < TimeArray.length(); j++) {
                        JSONObject objTime = TimeArray.getJSONObject(j);
                        add_row(objTime, optionGroup, groupPosition);
                    }
                    listQuestionView.addView(optionGroup);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    CommonClass.writelog(tag, "dateformateUI() 124 :ParseException Error: "
                            + e1.getMessage(), context);
                }
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "getChildView:204:" + ex.getMessage(), context);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Expects objQue to hold an items array. Each item has a shift label, which is empty when
     * there is none, and a tymslt array of slots, each with Id, fromtime and totime. One radio
     * button is added per slot, and its content description is the JSON that is saved when the
     * button is chosen.
     */
    public void add_row(final JSONObject objQue, RadioGroup optionGroup, final int groupPosition) throws JSONException {
        try {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            HashMap<String, String> DeliveryTimeMap = myDeliveryTime.get_cart_item(String.valueOf(groupPosition));
            String Value = "";
            // Value is the saved content description for this group, or "" when nothing is saved,
            // and "" matches no button.
            if (DeliveryTimeMap != null) {
                Value = DeliveryTimeMap.get("SelectedRedio");
            }
            final JSONArray variants = objQue.getJSONArray("items");
            for (int j = 0; j < variants.length(); j++) {
                final JSONObject objOption = variants.getJSONObject(j);
                // Shift labels are plain TextViews inside the RadioGroup, and RadioGroup tracks
                // only RadioButton children as options, so labels never take part in selection.
                if (!objOption.getString("shift").equalsIgnoreCase("")) {
                    TextView txtshift = new TextView(context);
                    txtshift.setText(objOption.getString("shift"));
                    txtshift.setTextSize(14);
                    txtshift.setTypeface(Typeface.DEFAULT_BOLD);
                    txtshift.setLayoutParams(layoutParams);
                    txtshift.setPadding(45, -10, 10, 10);
                    optionGroup.addView(txtshift);
                }
                JSONArray timeslot = objOption.getJSONArray("tymslt");
                for (int k = 0; k < timeslot.length(); k++) {
                    JSONObject objOption1 = timeslot.getJSONObject(k);

                    // Create New Radio Button
                    RadioButton radioBtn = new RadioButton(context);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(55, 0, 0, 0);
                    // Re-checking a saved slot works only if this rebuilt JSON string equals the
                    // saved one (case ignored). Changing these keys, their order or their values
                    // stops a saved slot from being checked again.
                    final JSONObject passValue = new JSONObject();
                    passValue.put("type", type[groupPosition]);
                    passValue.put("Id", objOption1.getString("Id"));
                    passValue.put("time", objOption1.getString("fromtime") + " - " +
                            objOption1.getString("totime"));
                    passValue.put("CategName", group[groupPosition]);
                    passValue.put("CategPosition", groupPosition);

                    radioBtn.setText(objOption1.getString("fromtime") + " - " +
                            objOption1.getString("totime"));

                    radioBtn.setContentDescription(passValue.toString());
                    if (Value.equalsIgnoreCase(passValue.toString())) {
                        // Checked buttons get a generated id because RadioGroup tracks the checked
                        // button by its view id.
                        radioBtn.setId(View.generateViewId());
                        radioBtn.setChecked(true);
                    }

                    radioBtn.setLayoutParams(params);
                    // Only while Is_First holds, the last slot of the first tymslt list built is
                    // checked and stored unless a selection is already saved, and then Is_First is
                    // cleared.
                    if (Is_First && timeslot.length() == (k + 1)) {
                        Is_First = false;
                        // For example, if the first list built has three slots and nothing is
                        // saved for its group, the third slot is checked, its time goes into str
                        // and it is stored under that group's position.
                        if (DeliveryTimeMap == null) {
                            radioBtn.setId(View.generateViewId());
                            radioBtn.setChecked(true);
                            timeSlot = new JSONObject(radioBtn.getContentDescription().toString());
                            str[groupPosition] = timeSlot.getString("time");
                            addTimeSlot(String.valueOf(groupPosition), radioBtn.getContentDescription().toString());
                        }
                    }
                    optionGroup.addView(radioBtn);
                }
            }

        } catch (Exception ex) {
            CommonClass.writelog(tag, "add_row() 182 : Error: " + ex.getMessage(), context);
        }
    }

    /**
     * Builds the entry that getGroupView and add_row later read back through get_cart_item: Id is
     * the group position string and SelectedRedio is the radio's JSON string.
     */
    public void addTimeSlot(String id, String Value) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Id", id);
            map.put("SelectedRedio", Value);
            myDeliveryTime.add_Time_Slot(map);

        } catch (Exception ex) {
            // A failure is written to the log file and also sent to the Android log, and the
            // selection stays unsaved.
            CommonClass.writelog(tag, "addTimeSlot() 284: Error: " + ex.getMessage(), context);
            common.ShowAndroidLog(context, tag, "::::285:::addTimeSlot()::::" + ex.getMessage());
        }
    }
}
