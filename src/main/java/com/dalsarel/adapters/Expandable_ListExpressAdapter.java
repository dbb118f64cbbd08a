/*
 * Shows one expandable row per delivery category, each with a single child that lists that
 * category's time slots as radio buttons. The slots come from the JSON entry in dateArray at the
 * same index as the group. Picking a slot saves it through DeliveryTimeExpress, keyed by group
 * position, and empties the DeliveryTimeRegular store. It then sends a local broadcast and redraws
 * the list. getGroupView reads the saved slot back to show the chosen date and time under the
 * category name, and add_row uses it to pre-check the matching button.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expandable_ListExpressAdapter extends BaseExpandableListAdapter {
    String tag = "Expandable_ListExpressAdapter";
    private Activity context;
    CommonClass common;
    JSONArray dateArray;
    /**
     * Cached "date - time" label per group, filled from a saved slot or a new pick; a null entry
     * means nothing is cached for that group yet.
     */
    String[] str;
    /**
     * Type value copied from each group's JSON entry, filled in getChildView and later written
     * into every slot's JSON by add_row.
     */
    String[] type;
    String[] group;
    ExpandableListView expListView;
    ImageView groupIndicator;
    TextView item, itemtxt;
    ImageView selectcategory;
    DeliveryTimeExpress myDeliveryTime;
    JSONObject timeSlot;
    int flag = 0;
    RadioGroup optionGroup;
    private LocalBroadcastManager mLocalBroadcastManager1;

    /**
     * str and type are sized to the number of groups, so dateArray is expected to have at least as
     * many entries as group.
     */
    public Expandable_ListExpressAdapter(Activity context, JSONArray dateArray, String[] group) {
        this.context = context;
        this.dateArray = dateArray;
        this.group = group;
        common = new CommonClass(context);
        myDeliveryTime = new DeliveryTimeExpress(context);
        str = new String[group.length];
        type = new String[group.length];
        expListView = (ExpandableListView) context.findViewById(R.id.expandableExpress);
        mLocalBroadcastManager1 = LocalBroadcastManager.getInstance(context);
    }

    public int getGroupCount() {
        return group.length;
    }

    /**
     * Each group has exactly one child row, which holds the whole radio group of slots.
     */
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    public Object getGroup(int groupPosition) {
        return group.length;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return 1;
    }

    public long getGroupId(int groupPosition) {
        return group.length;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 1;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * A new row is inflated on every call, and the shared item, itemtxt, groupIndicator and
     * selectcategory fields then point at the row built most recently; the child listener later
     * changes those same fields.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.group_item, null);
        item = (TextView) convertView.findViewById(R.id.laptop);
        itemtxt = (TextView) convertView.findViewById(R.id.laptoptxt);
        groupIndicator = (ImageView) convertView.findViewById(R.id.help_group_indicator);
        selectcategory = (ImageView) convertView.findViewById(R.id.selectd);
        HashMap<String, String> DeliveryTimeMap = myDeliveryTime.get_cart_item(String.valueOf(groupPosition));
        if (DeliveryTimeMap != null) {
            try {
                selectcategory.setVisibility(View.VISIBLE);
                // The label is parsed from storage only when nothing is cached. A saved date of
                // "X-Y" with time "T1 - T2" becomes "X - T1 - T2", keeping only the text before
                // the first dash of the date.
                if (str[groupPosition] == null) {
                    JSONObject saved = new JSONObject(DeliveryTimeMap.get("SelectedRedio"));
                    str[groupPosition] = saved.getString("date").split("-")[0] + " - " + saved.getString("time");
                }
                itemtxt.setText(Html.fromHtml(str[groupPosition]));
                itemtxt.setVisibility(View.VISIBLE);
                item.setTextColor(context.getResources().getColor(R.color.catgname));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            selectcategory.setVisibility(View.GONE);

            itemtxt.setVisibility(View.GONE);
            item.setTextColor(context.getResources().getColor(R.color.bolgque));

        }

        item.setTypeface(null, Typeface.NORMAL);
        item.setText(group[groupPosition]);
        // Expanded styling runs after the saved-slot styling and overrides it: bold text, primary
        // colour and the arrow image always shown.
        if (isExpanded) {
            groupIndicator.setBackgroundResource(R.drawable.up);
            item.setTypeface(null, Typeface.BOLD);
            selectcategory.setVisibility(View.VISIBLE);
            selectcategory.setImageResource(R.drawable.keyboard_right_arrow_button);
            item.setTextColor(context.getResources().getColor(R.color.colorPrimaryDarkNew));
        } else {
            groupIndicator.setBackgroundResource(R.drawable.down);
        }

        return convertView;
    }

    //Child View
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        if (convertView == null) {
            convertView = (View) inflater.inflate(R.layout.child_item_new, null);
        }
        LinearLayout listQuestionView = (LinearLayout) convertView.findViewById(R.id.radioLinear);
        // A fresh RadioGroup is built on every child bind, with its id set to the group position.
        optionGroup = new RadioGroup(context);
        optionGroup.setId(groupPosition);
        optionGroup.setOrientation(LinearLayout.VERTICAL);
        optionGroup.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) context);
        // A RadioGroup keeps one change listener, so this listener replaces the activity cast set
        // on the line above.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    if (group != null) {
                        int radioButtonID = group.getCheckedRadioButtonId();
                        View radioButton = group.findViewById(radioButtonID);
                        // Only radio buttons built by add_row carry a content description, which
                        // holds the slot's JSON string.
                        if (radioButton.getContentDescription() != null) {
                            ArrayList<HashMap<String, String>> alCart = myDeliveryTime.get_items();
                            // When the express store is empty the slot is saved directly.
                            // Otherwise empty_Time_Slot is called and the list redrawn before the
                            // new slot is saved under this group's position.
                            if (alCart.size() <= 0) {
                                addTimeSlot(String.valueOf(groupPosition), radioButton.getContentDescription().toString());
                            } else {
                                DeliveryTimeExpress myDeliveryTime = new DeliveryTimeExpress(context);
                                myDeliveryTime.empty_Time_Slot();
                                notifyDataSetChanged();
                                addTimeSlot(String.valueOf(groupPosition), radioButton.getContentDescription().toString());
                            }
                        }
                        // The label is rebuilt from the clicked button's JSON in the same way as
                        // in getGroupView, so the group header shows the new choice after
                        // notifyDataSetChanged.
                        timeSlot = new JSONObject(radioButton.getContentDescription().toString());
                        String[] str1 = timeSlot.getString("date").split("-");
                        str[groupPosition] = str1[0] + " - " + timeSlot.getString("time");
                        item.setTextColor(context.getResources().getColor(R.color.catgname));
                        notifyDataSetChanged();
                        // Choosing an express slot also empties the regular delivery store. The
                        // broadcast action comes from a string resource so listeners in the app
                        // can refresh.
                        DeliveryTimeRegular myDeliveryTime = new DeliveryTimeRegular(context);
                        myDeliveryTime.empty_Time_Slot();
                        Intent i = new Intent(new Intent(context.getResources().getString(R.string.broadcast_update_TimeSlot_Express_key)));
                        mLocalBroadcastManager1.sendBroadcast(i);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    common.writelog(tag, "optionGroup.setOnCheckedChangeListener onCheckedChanged() 138  :ParseException Error: " + ex.getMessage(), context);
                }

                selectcategory.setVisibility(View.VISIBLE);
            }
        });

        // After clearing, the child count is zero, so the block below runs on every bind and
        // rebuilds all options.
        listQuestionView.removeAllViews();
        if (listQuestionView.getChildCount() <= 0) {
            JSONObject objQue = null;
            try {
                // org.json returns JSONObject.NULL for null entries, and it equals null, so both
                // empty and null entries show the no-data toast. objQue then stays null, the next
                // getString throws, and the error is logged with no options added.
                if (!dateArray.get(groupPosition).equals("") && !dateArray.get(groupPosition).equals(null)) {
                    objQue = new JSONObject(String.valueOf(dateArray.get(groupPosition)));
                } else {
                    common.setToastMessage(context.getResources().getString(R.string.nodata));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // Every entry of type gets this group's Type value; add_row reads only
                // type[groupPosition].
                for (int i = 0; i < dateArray.length(); i++) {
                    type[i] = objQue.getString("Type");
                }
                String temp = objQue.getString("Timeslot");
                JSONArray TimeArray = new JSONArray(temp);
                for (int ii = 0; ii < TimeArray.length(); ii++) {
                    JSONObject objTime = TimeArray.getJSONObject(ii);
                    add_row(objTime, optionGroup, groupPosition);
                }
                listQuestionView.addView(optionGroup);
            } catch (Exception e) {
                e.printStackTrace();
                common.writelog(tag, "dateformateUI() 124 :ParseException Error: " + e.getMessage(), context);
            }
        }

        return convertView;
    }

    /*
      *  Timeslot
     */
    public void add_row(JSONObject objQue, final RadioGroup optionGroup, final int groupPosition) throws JSONException {
        //layout params to use when adding each view
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView txtdate = new TextView(context);
            // The header appears only when TimeMsgText is non-empty and is not the literal text
            // "null".
            if (objQue.getString("TimeMsgText") != null && !objQue.getString("TimeMsgText").isEmpty() && !objQue.getString("TimeMsgText").equalsIgnoreCase("null")) {
                txtdate.setText(objQue.getString("TimeMsgText"));
                txtdate.setBackgroundResource(R.drawable.xml_border_bottom);
                txtdate.setTextSize(16);
                txtdate.setLayoutParams(layoutParams);
                txtdate.setTextColor(this.context.getResources().getColor(R.color.tabunselect));
                txtdate.setTypeface(null, Typeface.BOLD);
                txtdate.setPadding(10, 10, 10, 10);
                optionGroup.addView(txtdate);
            }
            HashMap<String, String> DeliveryTimeMap = myDeliveryTime.get_cart_item(String.valueOf(groupPosition));

            // Value stays empty when this group has no saved slot, so no button is pre-checked.
            String Value = "";
            if (DeliveryTimeMap != null) {
                Value = DeliveryTimeMap.get("SelectedRedio");
            }
            JSONArray variants = objQue.getJSONArray("items"); // add each into the view
            for (int j = 0; j < variants.length(); j++) {
                JSONObject objOption = variants.getJSONObject(j);
                // An empty shift string skips the label, but that item's tymslt slots are still
                // added.
                if (!objOption.getString("shift").equalsIgnoreCase("")) {
                    TextView txtshift = new TextView(context);
                    txtshift.setText(objOption.getString("shift"));
                    txtshift.setTextSize(16);
                    txtshift.setTypeface(Typeface.DEFAULT_BOLD);
                    txtshift.setLayoutParams(layoutParams);
                    txtshift.setPadding(45, 10, 10, 10);
                    optionGroup.addView(txtshift);
                }
                JSONArray timeslot = objOption.getJSONArray("tymslt"); // add each into the view
                for (int k = 0; k < timeslot.length(); k++) {
                    final JSONObject objOption1 = timeslot.getJSONObject(k);
                    RadioButton radioBtn = new RadioButton(context);
                    radioBtn.setTextSize(15);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(55, 20, 0, 0);
                    // This JSON is the slot's identity. It is kept as the content description,
                    // saved by addTimeSlot when clicked, and compared later to restore the check.
                    final JSONObject passValue = new JSONObject();
                    passValue.put("type", type[groupPosition]);
                    passValue.put("date", objQue.getString("Date"));
                    passValue.put("Id", objOption1.getString("Id"));
                    passValue.put("time", objOption1.getString("fromtime") + " - " + objOption1.getString("totime"));
                    passValue.put("CategName", this.group[groupPosition]);
                    passValue.put("CategPosition", groupPosition);
                    // A slot with messageText gets a two-line label with 5dp of extra line
                    // spacing, its text aligned to the top; without it, the time range is centred
                    // on one line.
                    if (objOption1.has("messageText") && !objOption1.getString("messageText").isEmpty()) {
                        radioBtn.setGravity(Gravity.TOP);
                        radioBtn.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.context.getResources().getDisplayMetrics()), 1);
                        radioBtn.setText(Html.fromHtml(objOption1.getString("fromtime") + " - " + objOption1.getString("totime") + "<br>" + objOption1.getString("messageText")));
                    } else {
                        radioBtn.setGravity(Gravity.CENTER);
                        radioBtn.setText(Html.fromHtml(objOption1.getString("fromtime") + " - " + objOption1.getString("totime")));
                    }
                    radioBtn.setContentDescription(passValue.toString());
                    // The match compares the whole JSON string, so a saved slot is re-checked only
                    // if the rebuilt JSON, including key order, Type and group name, matches
                    // exactly. The checked button gets a generated id so the RadioGroup can track
                    // it.
                    if (Value.equalsIgnoreCase(passValue.toString())) {
                        radioBtn.setId(View.generateViewId());
                        radioBtn.setChecked(true);
                    }
                    radioBtn.setLayoutParams(params);
                    optionGroup.addView(radioBtn);
                }
            }
        } catch (Exception e) {
            // Errors are logged, and any headers or buttons already added to optionGroup stay in
            // place.
            this.common.writelog(this.tag, "add_row() 182 : Error: " + e.getMessage(), this.context);
        }
    }

    /**
     * Stores the group position under Id and the slot JSON under SelectedRedio; getGroupView and
     * add_row look the slot up by that same position string through get_cart_item.
     */
    public void addTimeSlot(String id, String value) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("Id", id);
            map.put("SelectedRedio", value);
            myDeliveryTime.add_Time_Slot(map);
        } catch (Exception e) {
            common.writelog(tag, "addTimeSlot() 284: Error: " + e.getMessage(), context);
            common.ShowAndroidLog(context, tag, "::::285:::addTimeSlot()::::" + e.getMessage());
        }
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
