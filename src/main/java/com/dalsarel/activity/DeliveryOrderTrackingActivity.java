/*
 * Shows a five-column grid of order-tracking entries held in mProductArrayList, the same list the
 * adapter was given. onCreate runs init, which sets up the toolbar, views and adapter, before
 * setData, which appends 15 locally generated entries and notifies the adapter; that order matters
 * because setData uses mAdapter. Tapping an entry only checks connectivity and opens the crash
 * screen in mode 1 when offline. The up arrow and the back key both leave with the back animation.
 */
package com.dalsarel.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.OrderTrackingAdapter;
import com.dalsarel.model.OrderTrackingListModel;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

public class DeliveryOrderTrackingActivity extends BaseActivity implements OrderTrackingAdapter.OnClickListener {

    private String tag=DeliveryOrderTrackingActivity.class.getSimpleName();

    private RecyclerView mRecyclerview;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar mProgressbar;
    private TextView mTxtNoRecordsFound;
    private CommonClass common;

    private OrderTrackingAdapter mAdapter;
    /**
     * Shared with the adapter, so entries added here appear once notifyDataSetChanged is called.
     */
    private ArrayList<OrderTrackingListModel.ProductLists> mProductArrayList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliver_order_tracking_layout2);
        init();
        setData();
    }

    private void init() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setTitle("OrderTracking");
            common = new CommonClass(DeliveryOrderTrackingActivity.this);

            mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
            mTxtNoRecordsFound = (TextView) findViewById(R.id.TxtNoRecordsFound);
            mRecyclerview = (RecyclerView) findViewById(R.id.productListRecyclerview);
            // Lays the entries out in five columns.
            gridLayoutManager = new GridLayoutManager(DeliveryOrderTrackingActivity.this, 5);
            mRecyclerview.setLayoutManager(gridLayoutManager);
            mRecyclerview.setNestedScrollingEnabled(false);

            mAdapter = new OrderTrackingAdapter(DeliveryOrderTrackingActivity.this, mProductArrayList);
            mRecyclerview.setAdapter(mAdapter);

            mAdapter.setClickListener(DeliveryOrderTrackingActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills the list with sample entries
    private void setData() {
        for(int i=0;i<15;i++){
            OrderTrackingListModel.ProductLists obj = new OrderTrackingListModel().new ProductLists();
            // Entry i gets minute 10 + 3i and order number 550 + i: i = 0 gives "10:10AM, Order
            // no.550", and i = 14 gives "10:52AM, Order no.564".
            obj.setDate("10:"+(10+(i*3))+"AM, Order no."+(550+i));
            mProductArrayList.add(obj);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClickListener(int layoutPosition) {
        try{
            // When online, a tap does nothing further.
            if (!common.is_internet_connected()) {
                CommonClass.AppCrashScreen(DeliveryOrderTrackingActivity.this, 1, tag, ConstValue.COMMON_INTERNETMSG);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Routes through this class's onBackPressed so the back animation also plays for
                // the up arrow.
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackClickAnimation();
    }
}
