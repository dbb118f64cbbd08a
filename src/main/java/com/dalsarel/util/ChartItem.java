/*
 * Abstract base for rows in a list of charts: each subclass keeps its chart data in mChartData,
 * reports one of the TYPE_ codes and builds the row View for a given position.
 */
package com.dalsarel.util;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class ChartItem {
	
	protected static final int TYPE_BARCHART = 0;
	protected static final int TYPE_PIECHART = 1;
	protected static final int TYPE_HALF_PIECHART = 2;
	protected static final int TYPE_STACKEDBAR = 3;
	protected static final int TYPE_DETAILS=6;
	protected static final int TYPE_MSG=7;
	/**
	 * The chart data held by this item.
	 */
	public ChartData<?> mChartData;
	
	public ChartItem(ChartData<?> cd) {
		mChartData = cd;
	}
	
	public abstract int getItemType();
	
	public abstract View getView(int position, View convertView, Context c);

}
