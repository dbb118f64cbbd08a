/*
 * Shows a list of orders backed by OrderPlaceAdapter, with pull-to-refresh, and opens
 * DeliveredOrderActivity for the order that is tapped. onCreateView wires the list, the refresh
 * gesture and the tap handler. onRefresh and onResume each build a new adapter, set it on the list
 * and store it in orderAdapter, so that field matches the adapter on screen when passorderId reads
 * an item from it. Both the tap and the refresh check the connection first and show a toast
 * instead when offline.
 */
package com.dalsarel.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.DeliveredOrderActivity;
import com.dalsarel.adapters.OrderPlaceAdapter;
import com.dalsarel.util.CommonClass;

public class Order_place_fragments extends Fragment{
    String tag = "Order_place_fragments";
    View rootView;
    ListView listView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    OrderPlaceAdapter orderAdapter;
    CommonClass common;
    ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_place, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        common = new CommonClass(getActivity());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary,
                R.color.colorAccent);
        // The same event name and code are sent again from onResume each time the screen comes
        // back to the foreground.
        CommonClass.AnalyticCall(getContext(), "MyOrderInProcesss", "17");

        listView = (ListView) rootView.findViewById(R.id.listViewOrder);

        orderAdapter = new OrderPlaceAdapter(getActivity());

        listView.setAdapter(orderAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    if (common.is_internet_connected()) {
                        // The position comes straight from the ListView and is used as an index
                        // into orderAdapter in passorderId.
                        passorderId(position);
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "onItemClick() 63 :Exception Error: " + ex.getMessage(), getActivity());
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (common.is_internet_connected()) {
                        // The old adapter is not refreshed; a new one replaces it, and the field
                        // is reassigned so that later taps read items from the adapter now shown.
                        orderAdapter = new OrderPlaceAdapter(getActivity());
                        listView.setAdapter(orderAdapter);
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "setOnRefreshListener() 75 :Exception Error: " + ex.getMessage(), getActivity());
                } finally {
                    // The refresh indicator is stopped on every path, including offline and a
                    // caught exception, so it cannot stay spinning.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // The callback is empty, so data changes reported by the adapter trigger nothing here.
        orderAdapter.setOnDataChangeListener(new OrderPlaceAdapter.OnDataChangeListener() {
            @Override
            public void onDataChanged() {
            }
        });

        return rootView;
    }

    public void passorderId(int position) {
        try {
            Intent actObj = new Intent(getActivity(), DeliveredOrderActivity.class);
            // The chosen item is passed as its toString text under the key "select_order". Any
            // exception here, such as a bad position, is logged rather than crashing the screen.
            actObj.putExtra("select_order", orderAdapter.getItem(position).toString());
            startActivity(actObj);
            common.onClickAnimation(getActivity());
        } catch (Exception ex) {
            CommonClass.writelog(tag, "passorderId() 101 :Exception Error: " + ex.getMessage(), getActivity());
        }
    }

    @Override
    public void onResume() {
        try {
            CommonClass.AnalyticCall(getContext(), "MyOrderInProcesss", "17");
            // A new adapter is built on every resume, including the first one right after
            // onCreateView and each return from DeliveredOrderActivity.
            orderAdapter = new OrderPlaceAdapter(getActivity());
            listView.setAdapter(orderAdapter);
            orderAdapter.notifyDataSetChanged();
            super.onResume();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onResume() 119 :Exception Error: " + ex.getMessage(), getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only when it has been set, so a null field is skipped.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
