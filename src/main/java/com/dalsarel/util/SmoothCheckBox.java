/*
 * Draws its own state on each onDraw call. setChecked stores the flag and calls invalidate, so the
 * view repaints. onDraw then chooses a filled disc with a tick, or a grey ring, from that flag,
 * sizing both from the view's current width and height.
 */
package com.dalsarel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check mark: a green disc with a white tick when checked, a grey ring when not.
 */
public class SmoothCheckBox extends View {

    private boolean mChecked;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mTick = new Path();

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The radius fits the smaller side and leaves a 2-pixel margin; for example, a 48×40 view
        // gives min(48,40)/2 − 2 = 18.
        float r = Math.min(w, h) / 2f - 2;
        if (mChecked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(46, 125, 50));
            canvas.drawCircle(w / 2, h / 2, r, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            // The tick's stroke is a fifth of the radius, 3.6 for r = 18, while the unchecked ring
            // uses an eighth, 2.25.
            mPaint.setStrokeWidth(r / 5);
            mPaint.setColor(Color.WHITE);
            // The same Path object is reused on every draw, so it must be reset first; without the
            // reset each repaint would add another tick to it.
            mTick.reset();
            // The tick is placed relative to the centre: it starts r/2 to the left, dips to r/3
            // below the centre, then rises to r/2 right and r/3 above.
            mTick.moveTo(w / 2 - r / 2, h / 2);
            mTick.lineTo(w / 2 - r / 8, h / 2 + r / 3);
            mTick.lineTo(w / 2 + r / 2, h / 2 - r / 3);
            canvas.drawPath(mTick, mPaint);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r / 8);
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(w / 2, h / 2, r, mPaint);
        }
    }
}
