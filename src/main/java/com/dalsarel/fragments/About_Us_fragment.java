/*
 * Shows the about-us screen, whose four buttons each open a content screen. Cancel/refund, terms
 * and policy all open About_us and differ only in the int "flag" extra they send (3, 1 and 2). The
 * FAQ button opens FAQActivity. Each click checks connectivity first and shows a toast instead of
 * navigating when offline. The host activity's input bar is hidden on each resume.
 */
package com.dalsarel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.About_us;
import com.dalsarel.activity.FAQActivity;
import com.dalsarel.util.CommonClass;

public class About_Us_fragment extends Fragment {

    View rootView;
    TextView txtdescription, Titletag, titletxt;
    ImageView logo;
    Button cancel, terms, policy, faq;
    CommonClass common;
    String tag = "About_Us_fragment";
    public LinearLayout input_bar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        common = new CommonClass(getActivity());
        final Activity context = getActivity();

        logo = (ImageView) rootView.findViewById(R.id.logo);
        Titletag = (TextView) rootView.findViewById(R.id.Titletag);
        txtdescription = (TextView) rootView.findViewById(R.id.descriptiontxt);
        cancel = (Button) rootView.findViewById(R.id.cancelnrefund);
        terms = (Button) rootView.findViewById(R.id.terms);
        policy = (Button) rootView.findViewById(R.id.policy);
        faq = (Button) rootView.findViewById(R.id.faq);
        // The input bar belongs to the host activity's layout, so it is looked up on the activity
        // rather than on rootView. It can be null if the host has no such view, which is why
        // onResume checks it.
        input_bar = (LinearLayout) getActivity().findViewById(R.id.input_bar);

        // Records this screen in analytics under the fragment's tag.
        CommonClass.AnalyticCall(getContext(), tag, "36");

        // This try only guards setting up the listeners. Exceptions thrown later inside the click
        // handlers run outside it and are not caught here.
        try {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (common.is_internet_connected()) {
                        Intent i = new Intent(getActivity(), About_us.class);
                        i.putExtra("flag", 3);
                        startActivity(i);
                        common.onClickAnimation(getActivity());
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });
            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the terms handler catches runtime errors, and it shows the exception
                    // message as a toast.
                    try {
                        if (common.is_internet_connected()) {
                            // Uses the activity captured in onCreateView, while the other handlers
                            // call getActivity() at click time.
                            Intent i = new Intent(context, About_us.class);
                            i.putExtra("flag", 1);
                            startActivity(i);
                            common.onClickAnimation(getActivity());
                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                        }
                    } catch (Exception ex) {
                        common.setToastMessage(ex.getMessage());
                    }
                }
            });
            policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (common.is_internet_connected()) {
                        Intent i = new Intent(getActivity(), About_us.class);
                        i.putExtra("flag", 2);
                        startActivity(i);
                        common.onClickAnimation(getActivity());
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });
            faq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (common.is_internet_connected()) {
                        Intent i = new Intent(getActivity(), FAQActivity.class);
                        startActivity(i);
                        common.onClickAnimation(getActivity());
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });
        } catch (Exception ex) {
            CommonClass.writelog(tag, "On_Create:Error:111::" + ex.getMessage(), getActivity());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume(), so the bar is hidden every time this fragment comes back
        // to the foreground.
        if (input_bar != null) {
            input_bar.setVisibility(View.GONE);
        }
        super.onResume();
    }


}
