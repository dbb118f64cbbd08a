package com.dalsarel.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalsarel.BaseActivity;
import com.dalsarel.util.CommonClass;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * ViewPager adapter with one page per home banner: the banner's ImageUrl shown as
 * ProductDetailimagesAdpter shows a product image. A banner holds the same target keys as a
 * banner row of the product lists (Link, Alt_Text, Id, OfferText); a tap opens its target
 * through BaseActivity.setClickBanner.
 */
public class SliderimageAdpter extends ProductDetailimagesAdpter {

    ArrayList<JSONObject> mBannerList;

    public SliderimageAdpter(Activity activity, ArrayList<JSONObject> bannerList) {
        super(activity, imageUrls(bannerList));
        mBannerList = bannerList;
    }

    private static ArrayList<String> imageUrls(ArrayList<JSONObject> bannerList) {
        ArrayList<String> urls = new ArrayList<>();
        for (JSONObject banner : bannerList) {
            urls.add(banner.optString("ImageUrl"));
        }
        return urls;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = (View) super.instantiateItem(container, position);
        final JSONObject banner = mBannerList.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((BaseActivity) context).setClickBanner(context, banner.getString("Link"),
                            banner.getString("Alt_Text"), banner.getString("Id"), banner.getString("OfferText"));
                } catch (Exception ex) {
                    CommonClass.writelog("SliderimageAdpter", "instantiateItem() onClick: Error: " + ex.getMessage(), context);
                }
            }
        });
        return view;
    }
}
