// Stand-in for the MPAndroidChart pie chart view: not served by any registry here. Draws the
// slices of its PieData as arcs in the data set's colours, with optional hole, centre text,
// entry labels and values; no legend, touch rotation or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private String centerText = "";
    private float centerTextSize = 12f;
    private float centerTextOffsetX, centerTextOffsetY;
    private float entryLabelTextSize = 13f;
    private boolean usePercentValues;
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Offsets in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // Stored as given and never read, as this view has no fling; MPAndroidChart keeps the
        // coefficient between 0 and 0.999.
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** Percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** Percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text.toString();
        invalidate();
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    /** Offset in dp. */
    public void setCenterTextOffset(float x, float y) {
        centerTextOffsetX = x;
        centerTextOffsetY = y;
        invalidate();
    }

    /** Size in dp. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setMaxAngle(float angle) {
        maxAngle = Math.max(90f, Math.min(360f, angle));
        invalidate();
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        // Only stored: this view handles no touches, so the pie never turns under a drag as it
        // does in MPAndroidChart when rotation is enabled.
        rotationEnabled = enabled;
    }

    /** No animation in the stand-in: the chart is simply redrawn. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        // Without data this view stays blank, while MPAndroidChart writes its no-data message in
        // the view.
        if (set == null || set.getEntries().isEmpty()) {
            return;
        }
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry e : entries) {
            total += Math.abs(e.getValue());
        }
        if (total <= 0f) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + extraLeft * d;
        float top = getPaddingTop() + extraTop * d;
        float right = getWidth() - getPaddingRight() - extraRight * d;
        float bottom = getHeight() - getPaddingBottom() - extraBottom * d;
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float valueTextPx = data.getValueTextSize() * d;
        float radius = Math.min(right - left, bottom - top) / 2f - set.getSelectionShift() * d
                - (outside ? valueTextPx * 1.5f : 0f);
        if (radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // slices
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / total * maxAngle;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        // gaps between slices
        if (set.getSliceSpace() > 0f && entries.size() > 1) {
            // Gaps are white lines drawn over the slices rather than space cut out of them as in
            // MPAndroidChart, so they show white on a coloured background.
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(set.getSliceSpace() * d);
            angle = rotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                double rad = Math.toRadians(angle);
                canvas.drawLine(cx, cy, cx + (float) Math.cos(rad) * radius, cy + (float) Math.sin(rad) * radius, paint);
                angle += Math.abs(entries.get(i).getValue()) / total * maxAngle;
            }
        }
        // hole
        if (drawHole) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        // entry labels and values
        paint.setTextAlign(Paint.Align.CENTER);
        IValueFormatter formatter = data.getValueFormatter();
        DecimalFormat plain = new DecimalFormat("#.#");
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = Math.abs(e.getValue()) / total * maxAngle;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            float labelR = inner + (radius - inner) * 0.6f;
            String label = e.getLabel();
            if (label != null && !label.isEmpty()) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(entryLabelTextSize * d);
                canvas.drawText(label, cx + cos * labelR, cy + sin * labelR, paint);
            }
            float v = usePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
            String text = formatter != null ? formatter.format(v) : plain.format(v);
            if (usePercentValues) {
                // The percent sign is added here; MPAndroidChart only passes the percentage to the
                // formatter and leaves any sign to it.
                text += " %";
            }
            float valueR = outside ? radius + valueTextPx : labelR + valueTextPx * 1.2f;
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(valueTextPx);
            canvas.drawText(text, cx + cos * valueR, cy + sin * valueR + valueTextPx / 3f, paint);
            angle += sweep;
        }
        // centre text
        if (!centerText.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(centerTextSize * d);
            // A single drawText call, so line breaks are not honoured; MPAndroidChart lays the
            // centre text out to fit the hole.
            canvas.drawText(centerText, cx + centerTextOffsetX * d, cy + centerTextOffsetY * d, paint);
        }
    }
}
