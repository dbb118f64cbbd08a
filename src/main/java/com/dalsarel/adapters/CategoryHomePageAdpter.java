/*
 * Shows CategoryModel items as image-and-title tiles, taking each image from a drawable resource
 * id. Tapping a tile starts home_activity with the model's id as the "Category" extra and then
 * plays the host's click animation. Because of that cast, the Activity passed to the constructor
 * must be a BaseActivity.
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

import com.dalsarel.BaseActivity;
import com.dalsarel.R;
import com.dalsarel.home_activity;
import com.dalsarel.model.CategoryModel;

import java.util.ArrayList;
import java.util.List;

public class CategoryHomePageAdpter extends RecyclerView.Adapter {
	private List<CategoryModel> mArrayList = new ArrayList<>();
	private Activity mContext;

	/**
	 * The given list is kept by reference and replaces the empty default list.
	 */
	public CategoryHomePageAdpter(Activity context, List<CategoryModel> imglist) {
		this.mArrayList = imglist;
		mContext =  context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {

		View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_layout, parent, false);

		return new MyviewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		if (viewHolder instanceof MyviewHolder) {
			final CategoryModel tmp = mArrayList.get(i);
			// A null item only clears the title, so the image keeps whatever the recycled holder
			// showed before.
			if (tmp != null) {
				((MyviewHolder) viewHolder).mImageview.setImageResource(tmp.getImgurl());
				// A null or empty title clears the text view.
				if (tmp.getTitle() != null && !tmp.getTitle().isEmpty()) {
					((MyviewHolder) viewHolder).mImgtxt.setText(tmp.getTitle());
				} else {
					((MyviewHolder) viewHolder).mImgtxt.setText("");
				}
			} else {
				((MyviewHolder) viewHolder).mImgtxt.setText("");
			}
			((MyviewHolder) viewHolder).mMainview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tmp is captured at each bind, so a null item gives a tile whose tap does
					// nothing.
					if (tmp == null) {
						return;
					}
					Intent intent = new Intent(mContext, home_activity.class);
					intent.putExtra("Category", tmp.getId());
					mContext.startActivity(intent);
					((BaseActivity) mContext).onClickAnimation();
				}
			});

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
