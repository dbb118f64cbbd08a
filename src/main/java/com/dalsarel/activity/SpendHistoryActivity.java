/*
 * Shows a month's spending by category, both as a table in a RecyclerView and as a pie chart
 * inside a ListView. init puts the current month, formatted as "MMMM-yyyy", on the month label. It
 * then builds ten fixed rows: a header, eight categories and a computed total. The same row
 * objects go into two lists. The full list backs SpendTransactionAdapter. The second list, with
 * the header and total removed, is turned into PieData by generateDataPie and wrapped in one
 * PieChartItem shown through ChartDataAdapter. The action-bar date item opens a DatePickerFragment
 * seeded from the month label.
 */
package com.dalsarel.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.dalsarel.BaseActivity;
import com.dalsarel.R;
import com.dalsarel.adapters.PieChartItem;
import com.dalsarel.adapters.SpendTransactionAdapter;
import com.dalsarel.fragments.DatePickerFragment;
import com.dalsarel.model.SpendHistoryModel;
import com.dalsarel.util.ChartItem;
import com.dalsarel.util.CommonClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SpendHistoryActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerview;
    private GridLayoutManager mGridLayoutManager;
    private static final String tag = "SpendHistoryListActivity";
    private TextView mTxtNoRecordFound, mTxtMonth;
    private JSONObject mObject;
    private CommonClass common;
    /**
     * Both lists hold the same row objects. The second list exists only so the header and total
     * can be removed for the chart without touching the table.
     */
    private List<SpendHistoryModel.HistoryList> mSpendHistoryList = new ArrayList<>(),mSpendHistoryListNew =  new ArrayList<>();
    private boolean mShowCentreProgress = true;
    private ProgressBar mProgressBar;
    private SpendTransactionAdapter mAdapter;
    private ListView mEmployeeList;
    private ImageView mBtnPreviousDay, mBtnNextDay;
    /**
     * Month names come from the device's default locale, so the label text depends on the system
     * language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM-yyyy", Locale.getDefault());
    private DatePickerFragment dtPickerFragment;
    private String mCurrentFormatedDate = ""; //"January-2019"
    private PieChart chart;
    /**
     * Selects slice spacing in generateDataPie. It is set to 2 here and not changed anywhere in
     * this class.
     */
    private int mTypeofchart = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spend_history_layout);
        // Any exception during setup, including one from a missing action bar, is logged and stops
        // the rest of onCreate, so init or the listeners may not run.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Spend History");
            if (getIntent() != null && getIntent().getExtras() != null) {

            }
            init();
            initListner();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate::60:" + ex.getMessage(), SpendHistoryActivity.this);
        }
    }

    private void init() {
        common = new CommonClass(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mTxtMonth = findViewById(R.id.txtMonth);
        Calendar currentDate = Calendar.getInstance();
        mCurrentFormatedDate = dateFormat.format(currentDate.getTime());
        mTxtMonth.setText(mCurrentFormatedDate);
        chart = (PieChart) findViewById(R.id.chart);

        mTxtNoRecordFound = findViewById(R.id.txtNoRecordFound);
        mRecyclerview = findViewById(R.id.transactionRecyclerview);
        mGridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerview.setLayoutManager(mGridLayoutManager);
        mAdapter = new SpendTransactionAdapter(this, mSpendHistoryList);
        mRecyclerview.setAdapter(mAdapter);
        mRecyclerview.setNestedScrollingEnabled(false);

        mEmployeeList = (ListView) findViewById(R.id.mEmplist);
        mBtnPreviousDay = (ImageView) findViewById(R.id.btnPreviousDay);
        mBtnNextDay = (ImageView) findViewById(R.id.btnNextDay);

        // The index picks each row's content. IsHeader is "1" for the column header row, "0" for
        // category rows and "3" for the total row.
        for (int i = 0; i < 10; i++) {
            SpendHistoryModel spendHistoryModel = new SpendHistoryModel();
            SpendHistoryModel.HistoryList data = spendHistoryModel.new HistoryList();
            if (i == 0) {
                data.setCategoryName("Category");
                data.setCategoryAmt("Amount(Rs.)");
                data.setIsHeader("1");
            }
            if (i == 1) {
                data.setCategoryName("Sprouted");
                data.setCategoryAmt("100");
                data.setIsHeader("0");
            }
            if (i == 2) {
                data.setCategoryName("Salads");
                data.setCategoryAmt("167");
                data.setIsHeader("0");
            }
            if (i == 3) {
                data.setCategoryName("Sandwich");
                data.setCategoryAmt("197");
                data.setIsHeader("0");
            }
            if (i == 4) {
                data.setCategoryName(" Dry Fruits");
                data.setCategoryAmt("220");
                data.setIsHeader("0");
            }
            if (i == 5) {
                data.setCategoryName("Exotic");
                data.setCategoryAmt("326");
                data.setIsHeader("0");
            }
            if (i == 6) {
                data.setCategoryName("Bakery");
                data.setCategoryAmt("424");
                data.setIsHeader("0");
            }
            if (i == 7) {
                data.setCategoryName("Fruits");
                data.setCategoryAmt("780");
                data.setIsHeader("0");
            }
            if (i == 8) {
                data.setCategoryName("Vegetables");
                data.setCategoryAmt("2030");
                data.setIsHeader("0");
            }
            if (i == 9) {
                // The total amount is the sum of rows 1–8.
                int total = 0;
                // Starts at 1 because the header's "Amount(Rs.)" would make parseInt throw. When i
                // is 9, the list holds rows 0–8, so the sum is 100+167+197+220+326+424+780+2030 =
                // 4244.
                for (int j = 1; j < mSpendHistoryList.size(); j++) {
                    total += Integer.parseInt(mSpendHistoryList.get(j).getCategoryAmt());
                }
                data.setCategoryName("Total Amount");
                data.setCategoryAmt(String.valueOf(total));
                data.setIsHeader("3");
            }
            mSpendHistoryList.add(data);
            mSpendHistoryListNew.add(data);
        }
        mAdapter.notifyDataSetChanged();
        ArrayList<ChartItem> list = new ArrayList<>();
        // drop the header row and the total row before building the pie chart
        mSpendHistoryListNew.remove(0);
        // After the first removal the list shifts down to nine entries, so index 8 is now the
        // total row. The chart therefore gets exactly the eight category rows.
        mSpendHistoryListNew.remove(8);
        list.add(new PieChartItem(generateDataPie(mSpendHistoryListNew), this));

        ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(), list);
        mEmployeeList.setAdapter(cda);
    }

    private void initListner() {
        // Both month arrows use this activity's onClick, which tells them apart by view id.
        mBtnPreviousDay.setOnClickListener(this);
        mBtnNextDay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPreviousDay:
                try {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (Exception ex) {
                    CommonClass.printStackTrace(ex);
                }
                break;
            case R.id.btnNextDay:
                try {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } catch (Exception ex) {
                    CommonClass.printStackTrace(ex);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.spend_menu, menu);
        } catch (Exception ex) {
            CommonClass.writelog("SpendHistoryList", "onCreateOptionsMenu() 246 From:Ex:" + ex.getMessage(), this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                onBackPressed();
            }
            // Opens the month picker with the month label and a starting month. The stored current
            // month is used when the label has text; otherwise the label's own text is used.
            if (id == R.id.action_date) {
                if (mTxtMonth.getText() != null && !(mTxtMonth.getText().toString().isEmpty())) {
                    dtPickerFragment = new DatePickerFragment().newInstance(mTxtMonth, mCurrentFormatedDate);
                } else {
                    dtPickerFragment = new DatePickerFragment().newInstance(mTxtMonth, mTxtMonth.getText().toString());
                }
                dtPickerFragment.show(getSupportFragmentManager(), "");
            }
        } catch (Exception ex) {
            Log.e("SpendHistoryList", "onOptionsItemSelected() Error:285:" + ex.getMessage());
        }
        // Every item, home included, still goes through the superclass handler, and its result is
        // what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackClickAnimation();
    }

    /**
     * Each row becomes one slice, with its amount as the value and its category name as the label.
     * An amount that is not numeric makes Float.parseFloat throw out of this method.
     */
    private PieData generateDataPie(List<SpendHistoryModel.HistoryList> values) {

        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            if (values.size() > 0) {
                entries.add(new PieEntry(Float.parseFloat(values.get(i).getCategoryAmt()), values.get(i).getCategoryName()));
            }
        }

        PieDataSet d = new PieDataSet(entries, "");

        // With mTypeofchart at 2, slices get a 3-unit gap and are pushed out by 5 units when
        // selected; any other value uses a 2-unit gap.
        if (mTypeofchart == 2) {
            d.setSliceSpace(3f);
            d.setSelectionShift(5f);
        } else {
            d.setSliceSpace(2f);
        }
        d.setColors(COLORFUL_COLORS);
        // Value labels are drawn outside the slices rather than on them.
        d.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData cd = new PieData(d);
        return cd;
    }

    /**
     * Eight colours, one for each of the eight category slices the chart currently receives.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(242, 68, 56), Color.rgb(5, 155, 255), Color.rgb(30, 232, 182),
            Color.rgb(255, 99, 31), Color.rgb(255, 158, 66), Color.rgb(255, 205, 87), Color.rgb(77, 191, 191), Color.rgb(255, 99, 131)
    };

    /**
     * Lets a ListView host chart rows by passing each view request to the ChartItem at that
     * position.
     */
    public class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item builds or reuses its own view from convertView, using the adapter's
            // context.
            return getItem(position).getView(position, convertView, getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every value returned by getItemViewType to lie between 0 and 3.
            return 4; // we have 4 different item-types
        }
    }
}
