/*
 * Opens a date picker at the month shown in its label; when a date is set, it writes that month
 * back to the label and asks the host activity to refresh if it listens for refreshes. newInstance
 * keeps the label directly and also stores its id and text as arguments. A fragment the system
 * recreates without those fields then finds the label again in the activity.
 */
package com.dalsarel.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lets the user pick a month and writes it into the given label as "MMMM-yyyy" (e.g.
 * "March-2018"), the format the spend screens use; a host screen that refreshes is then refreshed.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM-yyyy", Locale.getDefault());
    private TextView mTxtDate;
    /**
     * Empty or unparseable text leaves the picker on today's date.
     */
    private String mDate = "";
    private static final String ARG_DATE = "date";
    private static final String ARG_TXT_DATE_ID = "txt_date_id";

    public DatePickerFragment() {
    }

    public static DatePickerFragment newInstance(TextView txtDate, String date) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.mTxtDate = txtDate;
        fragment.mDate = date;
        Bundle args = new Bundle();
        args.putString(ARG_DATE, date);
        // With no label the stored id is View.NO_ID, so after recreation no view is found and
        // onDateSet writes nothing.
        args.putInt(ARG_TXT_DATE_ID, txtDate != null ? txtDate.getId() : View.NO_ID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mTxtDate == null && getArguments() != null) {
            mDate = getArguments().getString(ARG_DATE);
            mTxtDate = (TextView) getActivity().findViewById(getArguments().getInt(ARG_TXT_DATE_ID, View.NO_ID));
        }
        Calendar calendar = Calendar.getInstance();
        try {
            if (mDate != null && !mDate.isEmpty()) {
                // Parsing "March-2018" sets the calendar to 1 March 2018, so the dialog opens on
                // that month's first day.
                calendar.setTime(dateFormat.parse(mDate));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The day is forced to 1 because only month and year are kept. For example, 2018, month 2
        // (zero-based), day 17 becomes 1 March 2018 and prints "March-2018".
        calendar.set(year, month, 1);
        if (mTxtDate != null) {
            mTxtDate.setText(dateFormat.format(calendar.getTime()));
        }
        // A screen that refreshes its list loads the month picked.
        if (getActivity() instanceof SwipeRefreshLayout.OnRefreshListener) {
            ((SwipeRefreshLayout.OnRefreshListener) getActivity()).onRefresh();
        }
    }
}
