/*
 * Displays category cards in a RecyclerView, each bound from a JSONObject with CategoryName,
 * Imgurl, CateGoryId and SubCategories. Images load through Glide with full disk caching, and the
 * loading drawable is shown when Imgurl is absent or empty. Tapping a card that has both an id and
 * subcategories opens FarmHouseCategory_activity. The intent carries the whole category list
 * prefixed by a synthetic Home entry, plus the tapped id and position.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsarel.BaseActivity;
import com.dalsarel.R;
import com.dalsarel.activity.FarmHouseCategory_activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FarmHouseHomePageAdpter_new extends RecyclerView.Adapter {
    private ArrayList<JSONObject> mArrayList = new ArrayList<>();
    private Activity mContext;

    /**
     * The list is kept by reference, so getItemCount and the click handler see the caller's
     * current contents.
     */
    public FarmHouseHomePageAdpter_new(Activity mContext, ArrayList<JSONObject> imglist) {
        this.mArrayList = imglist;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Inflating with the parent and attachToRoot false gives the card the RecyclerView's
        // layout params without adding it to the parent here.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_layout, parent, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof MyviewHolder) {
            final JSONObject obj = mArrayList.get(position);
            try {
                if (obj != null) {
                    // A missing or empty name sets empty text, so a recycled holder does not keep
                    // the previous row's name.
                    if (obj.has("CategoryName") && obj.getString("CategoryName") != null && !obj.getString("CategoryName").isEmpty())
                        ((MyviewHolder) holder).mImgtxt.setText(obj.getString("CategoryName"));
                    else
                        ((MyviewHolder) holder).mImgtxt.setText("");

                    // With no usable URL the loading drawable is loaded, which replaces any image
                    // left in the recycled holder.
                    if (obj.has("Imgurl") && obj.getString("Imgurl") != null && !obj.getString("Imgurl").isEmpty()) {
                        Glide.with(mContext)
                                .load(obj.getString("Imgurl"))
                                .apply(new RequestOptions())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((MyviewHolder) holder).mImageview);
                    } else {
                        Glide.with(mContext)
                                .load(R.drawable.loading)
                                .apply(new RequestOptions())
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((MyviewHolder) holder).mImageview);
                    }
                    ((MyviewHolder) holder).mMainview.setOnClickListener(null);
                    // Holders are recycled, so the listener was cleared just above; a card lacking
                    // CateGoryId or SubCategories then stays unclickable instead of keeping an
                    // earlier row's handler.
                    if (obj.has("CateGoryId") && obj.getString("CateGoryId") != null && !obj.getString("CateGoryId").isEmpty() &&
                            obj.has("SubCategories") && obj.getString("SubCategories") != null && !obj.getString("SubCategories").isEmpty()) {
                        ((MyviewHolder) holder).mMainview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                try {
                                    // a leading "Home" entry followed by all categories
                                    JSONArray array = new JSONArray();
                                    // The Home entry sits at index 0 with id -1, so each category
                                    // lands one index later in CetagoryArray than in mArrayList:
                                    // tapping position 2 sends Position 2, while that category is
                                    // element 3 of the array.
                                    JSONObject jobj1 = new JSONObject();
                                    jobj1.put("CateGoryId", "-1");
                                    jobj1.put("CategoryName", "");
                                    jobj1.put("Imgurl", "");
                                    jobj1.put("BottomMenuTitle", "Home");
                                    jobj1.put("BottomMenuIconFlg", "0");
                                    array.put(jobj1);
                                    try {
                                        for (int i = 0; i < mArrayList.size(); i++)
                                            array.put(mArrayList.get(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(mContext, FarmHouseCategory_activity.class);
                                    intent.putExtra("CetagoryArray", array.toString());
                                    intent.putExtra("CategoryId", obj.getString("CateGoryId"));
                                    // position is the adapter position captured when the row was
                                    // bound; it is not read again at tap time.
                                    intent.putExtra("Position",position);
                                    // The host Activity is then cast to BaseActivity for the
                                    // transition animation, so this adapter needs a BaseActivity
                                    // host; the cast is outside the JSONException catch.
                                    mContext.startActivity(intent);
                                    ((BaseActivity) mContext).onClickAnimation();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Holds the card's image, name text and clickable root, looked up once per inflated view.
     */
    private class MyviewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageview;
        private TextView mImgtxt;
        private View mMainview;

        public MyviewHolder(View itemView) {
            super(itemView);
            mImageview = itemView.findViewById(R.id.categoryImg);
            mImgtxt = itemView.findViewById(R.id.Categoryname);
            mMainview = itemView.findViewById(R.id.Rlcard);
        }
    }
}
