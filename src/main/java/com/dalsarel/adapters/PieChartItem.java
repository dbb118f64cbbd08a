/*
 * Renders one pie chart as an item in a chart list, using MPAndroidChart's PieChart from the
 * piechart_item_list layout. The chart data goes to the ChartItem superclass in the constructor,
 * and getView reads it as mChartData, a field of ChartItem, cast to PieData. Each getView call
 * reuses a cached ViewHolder when it can, then applies the full chart, legend and value styling
 * again. getItemType reports 2, which lets a list tell this item apart from other chart items.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.dalsarel.R;
import com.dalsarel.util.ChartItem;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

public class PieChartItem extends ChartItem {

    public Activity contx;
    public int typeOfChart = 2;
    String id = "";
    private String header;
    private String mCenterText;
    ArrayList<String> feevalue;
    ArrayList<String> feename;
    CommonClass mCommon;

    /**
     * Center text starts empty, and the header text is fixed but hidden in getView.
     */
    public PieChartItem(ChartData<?> cd, Activity feesActivity) {
        super(cd);
        this.contx = feesActivity;

        mCenterText = "";
        header = "Spend Monthly History";
        id = "1";
        this.feevalue = feevalue;
        this.feename = feename;
        this.mCommon = new CommonClass(contx);

    }

    @Override
    public int getItemType() {
        // Matches typeOfChart; a list that picks views by item type keys this item on 2.
        return 2;
    }


    @Override
    public View getView(int position, View convertView, Context c) {

        ViewHolder holder;
        try {
            CommonClass.writelog("PieChartItem", "getView()56 start." + "", contx);

            // On first use the views are looked up once and cached in a ViewHolder stored as the
            // view's tag; a recycled view skips the lookups and the underline setup.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = LayoutInflater.from(c).inflate(R.layout.piechart_item_list, null);

                holder.mTxtMoreInfo = (TextView) convertView.findViewById(R.id.txtMoreInfo);

                holder.mTxtMoreInfo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                holder.chart = (PieChart) convertView.findViewById(R.id.chart);

                holder.chart.setVisibility(View.VISIBLE);

                holder.tvHeader = (TextView) convertView.findViewById(R.id.textView);
                holder.tvHeader.setText(header);

                // GONE hides the header and also removes its space from the layout.
                holder.tvHeader.setVisibility(View.GONE);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All styling below runs on every call, so a recycled view gets the same setup as a
            // new one.
            holder.chart.getDescription().setEnabled(false);

            holder.chart.setTransparentCircleRadius(61f);
            holder.chart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
            holder.chart.setDragDecelerationFrictionCoef(0.95f);


            // With the hole disabled the pie is drawn as a solid disc.
            holder.chart.setDrawHoleEnabled(false);
            holder.chart.setCenterText(mCenterText);
            holder.chart.setCenterTextSize(12);
            holder.chart.setEntryLabelTextSize(12f);
            holder.chart.setUsePercentValues(false);
            // A 1400 ms ease-in-out Y animation starts on each getView call, so the chart animates
            // again whenever its row is rebound.
            holder.chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            Legend l = holder.chart.getLegend();

            // A 360-degree max angle draws a full circle, and touch rotation is enabled.
            holder.chart.setMaxAngle(360f);
            holder.chart.setHoleRadius(52f);
            holder.chart.setRotationAngle(360);
            holder.chart.setCenterTextOffset(0, -5);
            holder.chart.setRotationEnabled(true);

            // The legend sits above the chart, centred and horizontal, outside the plot, and wraps
            // long entries.
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setDrawInside(false);
            l.setEnabled(true);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setYEntrySpace(0);
            l.setWordWrapEnabled(true);
            l.setYOffset(0f);

            // The cast needs PieData; other data throws ClassCastException, which the catch below
            // logs.
            holder.chart.setData((PieData) mChartData);
            // The formatter, text size and colour are applied to the same data object the chart
            // now holds. LargeValueFormatter shortens large numbers with a magnitude suffix.
            mChartData.setValueFormatter(new LargeValueFormatter());
            mChartData.setValueTextSize(11f);
            mChartData.setValueTextColor(Color.BLACK);

            CommonClass.writelog("PieChartItem", "getView()122 End." + "", contx);

        } catch (Exception e) {
            // After any error the message is logged and convertView is returned as it stands,
            // which may be only partly styled.
            CommonClass.writelog("PieChartItem", "getView()124 MSG:" + e.getMessage() + "", contx);
        }
        return convertView;
    }


    private static class ViewHolder {

        PieChart chart;
        TextView tvHeader, mTxtMoreInfo;
    }
}
