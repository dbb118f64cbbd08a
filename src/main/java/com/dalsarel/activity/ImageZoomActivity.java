/*
 * Loads one image with Picasso into an ImageView and lets the user pinch to scale it between 1x
 * and 5x. A ScaleGestureDetector, fed by the root layout's touch listener, updates a running scale
 * factor and applies it to the view. Both the back key and the up button leave with the shared
 * back animation.
 */
package com.dalsarel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.squareup.picasso.Picasso;

/**
 * Shows one image ("imgURL" extra) full screen with pinch zoom. The "Name" extra is the title.
 */
public class ImageZoomActivity extends AppCompatActivity {

    /**
     * Bounds for the cumulative scale; the lower bound of 1 keeps the image from shrinking below
     * its laid-out size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    CommonClass common;
    String tag = "ImageZoomActivity";
    ImageView mImgZoom;
    ScaleGestureDetector mScaleDetector;
    /**
     * Running product of every gesture step's factor. It is kept across separate pinches, so a new
     * pinch continues from the current zoom.
     */
    float mScale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        common = new CommonClass(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            String name = getIntent().getStringExtra("Name");
            String url = getIntent().getStringExtra("imgURL");
            setTitle(name == null ? "" : Html.fromHtml(name).toString());

            mImgZoom = (ImageView) findViewById(R.id.imgzoom);
            // Picasso rejects an empty path, so a missing URL shows the error image directly.
            if (url != null && !url.trim().isEmpty()) {
                Picasso.with(this).load(url.trim())
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.no_image)
                        .into(mImgZoom);
            } else {
                mImgZoom.setImageResource(R.drawable.no_image);
            }

            mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    mScale *= detector.getScaleFactor();
                    // Clamp after multiplying: at 4.0 with a step factor of 1.5, the product 6.0
                    // is cut to 5.0; at 1.0, pinching in to 0.8 stays at 1.0.
                    mScale = Math.max(MIN_SCALE, Math.min(mScale, MAX_SCALE));
                    mImgZoom.setScaleX(mScale);
                    mImgZoom.setScaleY(mScale);
                    return true;
                }
            });

            findViewById(R.id.rlzoom).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true claims the whole gesture, so the detector keeps receiving the
                    // move events that follow the first touch.
                    mScaleDetector.onTouchEvent(event);
                    return true;
                }
            });
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate():75:" + ex.getMessage(), this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }
}
