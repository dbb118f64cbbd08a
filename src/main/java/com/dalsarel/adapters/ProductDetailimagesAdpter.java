/*
 * Supplies product image pages to a ViewPager, one row_product_images page per URL, loaded with
 * Picasso. Each page view is added to the container and also returned as its key. isViewFromObject
 * matches that key by identity, and destroyItem removes it.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

public class ProductDetailimagesAdpter extends PagerAdapter {

    LayoutInflater inflater;
    Activity context;
    ArrayList<String> Imageurl;
    CommonClass common;
    String tag = "ProductDetailimagesAdpter";

    public ProductDetailimagesAdpter(Activity activity, ArrayList<String> imagesurl) {
        this.context = activity;
        inflater = LayoutInflater.from(context);
        common = new CommonClass(context);
        Imageurl = imagesurl;
    }


    @Override
    public int getCount() {
        // Page count equals the size of the caller's URL list, which is held by reference.
        return Imageurl.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }


    /**
     * The key is cast to LinearLayout, so the root of row_product_images must be a LinearLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        (container).removeView((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent because instantiateItem adds the view to the container itself
        // below.
        View view = inflater.inflate(R.layout.row_product_images, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview1);

        // An empty URL skips loading and leaves the layout's default image. Otherwise the loading
        // drawable shows both while the image loads and when it fails.
        if(!Imageurl.get(position).isEmpty()){
            Picasso.with(context).load(Imageurl.get(position)).placeholder(R.drawable.loading).error(R.drawable.loading).into(imageView);
        }

        (container).addView(view);
        return view;
    }
}
