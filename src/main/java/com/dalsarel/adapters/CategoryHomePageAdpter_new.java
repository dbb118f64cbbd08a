/*
 * Shows category JSON objects as tiles, with CategoryName as the text and Imgurl loaded by Glide,
 * or a loading drawable when no URL is given. A tile gets a click handler only when both its
 * CateGoryId and SubCategories are non-empty. That handler opens home_activity with the whole
 * category list (preceded by an added Home entry), the clicked id and its adapter position. The
 * host Activity must be a BaseActivity for the click animation cast.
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
import com.dalsarel.home_activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryHomePageAdpter_new extends RecyclerView.Adapter {
	private ArrayList<JSONObject> mArrayList = new ArrayList<>();
	private Activity mContext;

	public CategoryHomePageAdpter_new(Activity context, ArrayList<JSONObject> imglist) {
		this.mArrayList = imglist;
		mContext =  context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

		View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_layout, parent, false);

		return new MyviewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
		if (viewHolder instanceof MyviewHolder) {
			final JSONObject obj = mArrayList.get(position);
			try {

			if (obj != null) {
				// has() is checked first, so a missing key gives an empty title instead of a
				// JSONException.
				if (obj.has("CategoryName") && obj.getString("CategoryName") != null && !obj.getString("CategoryName").isEmpty()) {
					((MyviewHolder) viewHolder).mImgtxt.setText(obj.getString("CategoryName"));
				} else
					((MyviewHolder) viewHolder).mImgtxt.setText("");

				if (obj.has("Imgurl") && obj.getString("Imgurl") != null && !obj.getString("Imgurl").isEmpty())
				{
					// DiskCacheStrategy.ALL keeps the fetched image on disk, and dontAnimate turns
					// off the transition animation when a recycled tile is bound again.
					Glide.with(mContext).load(obj.getString("Imgurl")).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyviewHolder) viewHolder).mImageview);
				} else
				{

					Glide.with(mContext).load(R.drawable.loading).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(((MyviewHolder) viewHolder).mImageview);
				}


				((MyviewHolder) viewHolder).mMainview.setOnClickListener(null);
				// The listener was cleared just above so that a recycled holder does not keep the
				// previous row's handler when this row does not qualify.
				if (obj.has("CateGoryId") && obj.getString("CateGoryId") != null && !obj.getString("CateGoryId").isEmpty()) {
					if (obj.has("SubCategories") && obj.getString("SubCategories") != null && !obj.getString("SubCategories").isEmpty()) {
						((MyviewHolder) viewHolder).mMainview.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {

									// Entry 0 is an added Home item with CateGoryId "-1" and an
									// empty name and image, placed ahead of the real categories.
									JSONArray array = new JSONArray();
									JSONObject jobj1 = new JSONObject();
									jobj1.put("CateGoryId","-1");
									jobj1.put("CategoryName","");
									jobj1.put("Imgurl","");
									jobj1.put("BottomMenuTitle","Home");
									jobj1.put("BottomMenuIconFlg","0");
									array.put(jobj1);
									try {

										// Every item is appended, so for a list of 5 the array
										// holds 6 objects and the tapped object sits at index
										// position + 1.
										for(int i =0;i<mArrayList.size();i++)
										{
											array.put(mArrayList.get(i));
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

									Intent intent = new Intent(mContext, home_activity.class);
									intent.putExtra("CetagoryArray", array.toString());
									intent.putExtra("CategoryId", obj.getString("CateGoryId"));
									// Position is the adapter index, not the index in the array
									// sent above. For example, tapping row 2 sends Position 2
									// while that category is array element 3.
									intent.putExtra("Position", position);
									mContext.startActivity(intent);
									((BaseActivity) mContext).onClickAnimation();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}); } } }
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int getItemCount() {

		return mArrayList.size();
	}

	private class MyviewHolder extends RecyclerView.ViewHolder {

		private ImageView mImageview;
		private TextView mImgtxt;
		private View mMainview;

		public MyviewHolder(View itemView) {
			super(itemView);
			mImageview =  itemView.findViewById(R.id.categoryImg);
			mImgtxt = itemView.findViewById(R.id.Categoryname);
			mMainview = itemView.findViewById(R.id.Rlcard);

		}
	}
}
