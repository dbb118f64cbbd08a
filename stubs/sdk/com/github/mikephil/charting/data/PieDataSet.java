// Stand-in for the MPAndroidChart pie data set: not served by any registry here; the slices
// with their colours and drawing settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private float sliceSpace;
    private float selectionShift = 18f;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    /**
     * Stored as given, where MPAndroidChart limits the space to between 0 and 20 dp.
     */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }
}
