/*
 * Binds each Feedback of a thread to one recycled message row. The row is aligned to the end when
 * the message is the user's own and to the start otherwise, then filled with the sender, the text
 * and the date.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.model.Feedback;

import java.util.ArrayList;

/**
 * Rows of a feedback thread: the customer's messages on the right, the team's on the left.
 */
public class FeedbackDetailAdapter extends ArrayAdapter<Feedback> {

    /**
     * Kept only for the inflater in getView; the message list itself is held by ArrayAdapter and
     * read back through getItem.
     */
    private Activity context;

    public FeedbackDetailAdapter(Activity context, ArrayList<Feedback> messages) {
        super(context, R.layout.row_feedback_message, messages);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled row is given. Passing parent with false
            // lets the row take its layout params without attaching it, since the list attaches it
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_feedback_message, parent, false);
        }
        Feedback feedback = getItem(position);
        ((LinearLayout) convertView).setGravity(feedback.isMine() ? Gravity.END : Gravity.START);
        ((TextView) convertView.findViewById(R.id.txtName)).setText(feedback.getSenderName());
        ((TextView) convertView.findViewById(R.id.txtMessage)).setText(feedback.getMessage());
        ((TextView) convertView.findViewById(R.id.txtDate)).setText(feedback.getDate());
        return convertView;
    }
}
