package com.dalsarel.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalsarel.BaseActivity;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * ViewPager adapter with one page per home banner. A banner holds ImageUrl and the same target
 * keys as a banner row of the product lists (Link, Alt_Text, Id, OfferText); a tap opens its
 * target through BaseActivity.setClickBanner.
 */
public class SliderimageAdpter extends PagerAdapter {

    LayoutInflater inflater;
    Activity context;
    ArrayList<JSONObject> mBannerList;
    String tag = "SliderimageAdpter";

    public SliderimageAdpter(Activity activity, ArrayList<JSONObject> bannerList) {
        this.context = activity;
        inflater = LayoutInflater.from(context);
        mBannerList = bannerList;
    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        (container).removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.row_product_images, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview1);
        final JSONObject banner = mBannerList.get(position);
        String url = banner.optString("ImageUrl");
        if (!url.isEmpty()) {
            Picasso.with(context).load(url).placeholder(R.drawable.loading).error(R.drawable.no_image).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((BaseActivity) context).setClickBanner(context, banner.getString("Link"),
                            banner.getString("Alt_Text"), banner.getString("Id"), banner.getString("OfferText"));
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "instantiateItem() onClick: Error: " + ex.getMessage(), context);
                }
            }
        });
        (container).addView(view);
        return view;
    }
}
