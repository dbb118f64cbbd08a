/*
 * Shows one photo per JSON item, with Glide loading each item's "Imageurl" into the row's
 * ImageView. The adapter holds the caller's list by reference, so its count and contents follow
 * that list, and changes appear once the adapter is notified.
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

import org.json.JSONObject;

public class UploadedPhoto extends RecyclerView.Adapter<UploadedPhoto.ViewHolder> {
    String tag = "PhotosAdapter";

    Activity activity;
    ArrayList<JSONObject> mPostItem;

    public UploadedPhoto(Activity activity, ArrayList<JSONObject> mPostItem) {
        this.activity = activity;
        this.mPostItem = mPostItem;
    }
    @Override
    public UploadedPhoto.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself, while the parent still supplies
        // the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_itemphoto, parent, false);
        UploadedPhoto.ViewHolder view_holder = new UploadedPhoto.ViewHolder(view);
        return view_holder;
    }

    @Override
    public void onBindViewHolder(UploadedPhoto.ViewHolder holder, final int position) {
        try {
            final JSONObject obj = mPostItem.get(position);
            // Each image is center-cropped and cached on disk under DiskCacheStrategy.ALL, and
            // R.drawable.loading is shown if the load fails. A missing Imageurl key throws and is
            // only logged, which leaves the recycled view showing its previous image.
            Glide.with(activity).load(obj.getString("Imageurl")).centerCrop()
                    .error(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImgItem);

        }catch (Exception ex){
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
            // The ImageView is looked up once per holder and then reused on every bind of a
            // recycled row.
            mImgItem = (ImageView) itemView.findViewById(R.id.AlbumwisephotoImage);
        }

    }
}
