/*
 * Shows a list of image sources as row_itemphoto cells in a RecyclerView, loading each into its
 * ImageView with Glide. The adapter keeps the caller's list by reference, and its size sets the
 * item count.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {
    Activity activity;
    ArrayList<String> mPostItem;
    String tag = "PhotosAdapter";

    public PhotosAdapter(Activity activity, ArrayList<String> mPostItem) {
        this.activity = activity;
        this.mPostItem = mPostItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_itemphoto, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Glide loads the entry at this position and center-crops it to fill the view. It
            // shows the loading drawable on failure, and DiskCacheStrategy.ALL caches both the
            // source and the transformed image on disk.
            Glide.with(activity)
                    .load(mPostItem.get(position))
                    .centerCrop()
                    .error(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImgItem);
        } catch (Exception ex) {
            // Load setup errors are logged under the adapter's tag, leaving the cell without a new
            // image.
            CommonClass.writelog(tag, "onBindViewHolder():41::" + ex.getMessage(), activity);
        }

    }

    @Override
    public int getItemCount() {
        return mPostItem.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImgItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mImgItem = (ImageView) itemView.findViewById(R.id.AlbumwisephotoImage);
        }
    }
}
