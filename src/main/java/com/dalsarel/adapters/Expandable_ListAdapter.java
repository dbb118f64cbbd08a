/*
 * Builds an expandable list in which each group is a delivery category named by the group array,
 * and its one child lists radio buttons for the date and time slots parsed from the matching
 * dateArray entry. When a slot is picked, the child listener saves its JSON text through
 * DeliveryTime under the group position, caches a short summary in str, collapses this group and
 * opens the next one. Later group redraws read that saved or cached selection to show the summary
 * and the selected marker. getChildView must fill type for a group before add_row reads it. The
 * item and selectcategory fields point at the most recently built header, and the listener writes
 * to them.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import com.dalsarel.util.DeliveryTime;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter with one child per group; shared arrays are indexed by group position, so group, str and
 * type all keep the same length.
 */
public class Expandable_ListAdapter extends BaseExpandableListAdapter {
    String tag = "Expandable_ListAdapter";
    CommonClass common;
    DeliveryTime myDeliveryTime;
    String[] group, type;
    /**
     * Summary text per group, as first date part plus time range; a null entry means the summary
     * is not cached yet.
     */
    String[] str;
    private Activity context;
    int flag = 0;
    RadioGroup optionGroup;
    /**
     * Overwritten by every getGroupView call, so these refer to the last header built, not
     * necessarily the group being changed.
     */
    ImageView groupIndicator, selectcategory;
    TextView item, itemtxt;
    JSONArray dateArray;
    JSONObject timeSlot;
    ExpandableListView expListView;

    /**
     * The activity must already hold a view with R.id.expandable, because the listener uses
     * expListView to move between groups.
     */
    public Expandable_ListAdapter(Activity context, JSONArray dateArray, String[] group) {
        this.context = context;
        this.dateArray = dateArray;
        this.group = group;
        common = new CommonClass(context);
        myDeliveryTime = new DeliveryTime(context);
        // str and type are sized from group, so dateArray is expected to have at least as many
        // entries as there are groups.
        str = new String[group.length];
        type = new String[group.length];
        expListView = (ExpandableListView) context.findViewById(R.id.expandable);
    }

    @Override
    public int getGroupCount() {
        return group.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // All slots for a category go into a single child view, inside one RadioGroup.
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
    public View getGroupView(int groupPosition, boolean flag, View view, ViewGroup parent) {
        // A new header is inflated on every call and the recycled view is not reused, so there is
        // no leftover state from another group.
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_item, null);
        item = (TextView) view.findViewById(R.id.laptop);
        itemtxt = (TextView) view.findViewById(R.id.laptoptxt);
        groupIndicator = (ImageView) view.findViewById(R.id.help_group_indicator);
        selectcategory = (ImageView) view.findViewById(R.id.selectd);

        // A non-null map means a slot was saved for this group, keyed by its position as a string.
        HashMap<String, String> DeliveryTimeMap = myDeliveryTime.get_cart_item("" + groupPosition);
        if (DeliveryTimeMap != null) {
            try {
                selectcategory.setVisibility(View.VISIBLE);
                // A summary cached by the listener takes priority; the stored JSON is parsed only
                // when nothing is cached. For example, date "Sat-X" and time "10:00 - 12:00" give
                // "Sat - 10:00 - 12:00".
                if (str[groupPosition] == null) {
                    JSONObject saved = new JSONObject(DeliveryTimeMap.get("SelectedRedio"));
                    str[groupPosition] = saved.getString("date").split("-")[0] + " - " + saved.getString("time");
                }
                itemtxt.setText(Html.fromHtml(str[groupPosition]));
                itemtxt.setVisibility(View.VISIBLE);
                item.setTextColor(context.getResources().getColor(R.color.catgname));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectcategory.setVisibility(View.GONE);
            itemtxt.setVisibility(View.GONE);
            item.setTextColor(context.getResources().getColor(R.color.bolgque));
        }
        item.setTypeface(null, Typeface.NORMAL);
        item.setText(group[groupPosition]);

        // This flag is the expanded-state parameter, not the field. An expanded header turns bold
        // with an arrow, replacing the colour chosen above.
        if (flag) {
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
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        if (view == null) {
            view = inflater.inflate(R.layout.child_item, null);
        }
        LinearLayout listQuestionView = (LinearLayout) view.findViewById(R.id.radioLinear);
        // A fresh RadioGroup is built on each bind, with the group position as its id.
        optionGroup = new RadioGroup(context);
        optionGroup.setId(groupPosition);
        optionGroup.setOrientation(LinearLayout.VERTICAL);
        optionGroup.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) context);
        // This listener replaces the one set on the line before. It reads the checked button's
        // content description, which add_row set to that slot's JSON.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                try {
                    if (radioGroup != null) {
                        int radioButtonID = radioGroup.getCheckedRadioButtonId();
                        View radioButton = radioGroup.findViewById(radioButtonID);

                        // The saved text is exactly the button's JSON, so add_row can match it
                        // again as a string on the next bind.
                        addTimeSlot("" + groupPosition, radioButton.getContentDescription().toString());

                        timeSlot = new JSONObject(radioButton.getContentDescription().toString());
                        String[] part;
                        part = timeSlot.getString("date").split("-");
                        str[groupPosition] = part[0] + " - " + timeSlot.getString("time");
                        // Move on to the next category unless this was the last one
                        if ((group.length - 1) != groupPosition) {
                            expListView.collapseGroup(groupPosition);
                            expListView.expandGroup(groupPosition + 1);
                        }
                        item.setTextColor(context.getResources().getColor(R.color.catgname));
                        // Redraws the headers, so getGroupView shows the new cached summary in
                        // str.
                        notifyDataSetChanged();
                    }
                } catch (
                        Exception e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "optionGroup.setOnCheckedChangeListener onCheckedChanged() 138  :ParseException Error: " + e.getMessage(), context);
                }
                // Runs even after an exception, so the marker can show when the selection failed
                // to parse.
                selectcategory.setVisibility(View.VISIBLE);
            }
        });

        // Clears rows left by an earlier bind of this recycled view before the new RadioGroup is
        // added.
        listQuestionView.removeAllViews();
        if (listQuestionView.getChildCount() <= 0) {
            JSONObject objQue = null;

            try {
                // For an empty entry a toast is shown and objQue stays null. The next block then
                // throws, and that error is logged.
                if (!dateArray.get(groupPosition).equals("") && !dateArray.get(groupPosition).equals(null))
                    objQue = new JSONObject(String.valueOf(dateArray.get(groupPosition)));
                else {
                    common.setToastMessage(context.getResources().getString(R.string.nodata));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Every pass writes the same Type value of this group, which fills
                // type[groupPosition] for add_row.
                for (int i = 0; i < dateArray.length(); i++) {
                    type[i] = objQue.getString("Type");
                }

                // Timeslot holds JSON text, so it is parsed a second time into an array of date
                // blocks, each passed to add_row.
                String temp = objQue.getString("Timeslot");
                JSONArray TimeArray = new JSONArray(temp);
                for (int j = 0; j < TimeArray.length(); j++) {
                    JSONObject objTime = TimeArray.getJSONObject(j);
                    add_row(objTime, optionGroup, groupPosition);
                }
                // The group is attached only after all its rows exist; if any step fails, nothing
                // is attached.
                listQuestionView.addView(optionGroup);
            } catch (Exception e) {
                e.printStackTrace();
                CommonClass.writelog(tag, "dateformateUI() 124 :ParseException Error: " + e.getMessage(), context);
            }
        }
        return view;
    }

    /**
     * Expects Date plus an items array. Each item has shift and a tymslt array of slots with Id,
     * fromtime, totime and an optional messageText.
     */
    public void add_row(JSONObject objQue, RadioGroup optionGroup, int groupPosition) throws JSONException {
        try {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextView txtdate = new TextView(context);
            txtdate.setText(objQue.getString("Date"));
            txtdate.setBackgroundResource(R.drawable.xml_border_bottom);
            txtdate.setTextSize(16);
            txtdate.setLayoutParams(layoutParams);
            txtdate.setTextColor(context.getResources().getColor(R.color.tabunselect));
            txtdate.setTypeface(null, Typeface.BOLD);
            txtdate.setPadding(10, 10, 10, 10);
            optionGroup.addView(txtdate);
            // Stays empty when nothing is saved for this group, so the match check below finds no
            // button to pre-check.
            String Value = "";
            HashMap<String, String> DeliveryTimeMap = myDeliveryTime.get_cart_item("" + groupPosition);
            if (DeliveryTimeMap != null) {
                Value = DeliveryTimeMap.get("SelectedRedio");
            }

            JSONArray variants = objQue.getJSONArray("items");
            for (int i = 0; i < variants.length(); i++) {
                JSONObject objOption = variants.getJSONObject(i);

                // A shift label is added only when shift is non-empty; the slots are still listed
                // either way.
                if (!objOption.getString("shift").equalsIgnoreCase("")) {
                    TextView txtshift = new TextView(context);
                    txtshift.setText(objOption.getString("shift"));
                    txtshift.setTextSize(16);
                    txtshift.setTypeface(Typeface.DEFAULT_BOLD);
                    txtshift.setLayoutParams(layoutParams);
                    txtshift.setPadding(45, 10, 10, 10);
                    optionGroup.addView(txtshift);
                }

                JSONArray timeslot = objOption.getJSONArray("tymslt");
                for (int j = 0; j < timeslot.length(); j++) {
                    JSONObject objOption1 = timeslot.getJSONObject(j);
                    RadioButton r1 = new RadioButton(context);
                    r1.setTextSize(15);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(55, 20, 0, 0);
                    // This JSON is both what gets saved and how a button is recognised later. The
                    // comparison is on the text, so every field and its order must come out the
                    // same as when it was saved.
                    JSONObject passValue = new JSONObject();
                    passValue.put("type", type[groupPosition]);
                    passValue.put("date", objQue.getString("Date"));
                    passValue.put("Id", objOption1.getString("Id"));
                    passValue.put("time", objOption1.getString("fromtime") + " - " + objOption1.getString("totime"));
                    passValue.put("CategName", group[groupPosition]);
                    passValue.put("CategPosition", groupPosition);
                    // Slots with a message put it on a second line, with the button top-aligned
                    // and 5dp of extra line spacing.
                    if (objOption1.has("messageText") && !objOption1.getString("messageText").isEmpty()) {
                        r1.setGravity(Gravity.TOP);
                        r1.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()), 1);
                        r1.setText(Html.fromHtml(objOption1.getString("fromtime") + " - " + objOption1.getString("totime") + "<br>" + objOption1.getString("messageText")));
                    } else {
                        r1.setGravity(Gravity.CENTER);
                        r1.setText(Html.fromHtml(objOption1.getString("fromtime") + " - " + objOption1.getString("totime")));
                    }
                    r1.setContentDescription(passValue.toString());
                    // A button is checked only when its rebuilt JSON text equals the saved text,
                    // ignoring case.
                    if (Value.equalsIgnoreCase(passValue.toString())) {
                        r1.setId(View.generateViewId());
                        r1.setChecked(true);
                    }
                    r1.setLayoutParams(params);
                    optionGroup.addView(r1);
                }
            }
        } catch (Exception e) {
            CommonClass.writelog(tag, "add_row() 182 : Error: " + e.getMessage(), context);
        }
    }

    /**
     * Id is the group position as a string, the same key that getGroupView and add_row pass to
     * get_cart_item to read the selection back.
     */
    public void addTimeSlot(String Id, String Value) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("Id", Id);
            map.put("SelectedRedio", Value);
            myDeliveryTime.add_Time_Slot(map);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "addTimeSlot() 284: Error: " + ex.getMessage(), context);
            common.ShowAndroidLog(context, tag, "::::285:::addTimeSlot()::::" + ex.getMessage());
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
