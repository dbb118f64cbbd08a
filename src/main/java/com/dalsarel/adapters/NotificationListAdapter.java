/*
 * Binds a list of notification JSON objects to card rows. Each of Title, Message, UpdatedOn and
 * ImageURL is shown only when its key is present and non-empty, and its view is hidden otherwise,
 * so a row never keeps an earlier item's value for that field. IsRead decides whether the unread
 * marker shows. A tap on the card passes the notification's type and redirect fields to the
 * hosting BaseActivity. A tap on the row's root view reports its layout position to an optional
 * OnClickListener set through setClickListener.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsarel.BaseActivity;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Custom Adapter class for RecyclerView.
 */
public class NotificationListAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this with its argument, so the empty list is only a default.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private Activity mContext;
    private CommonClass common;
    private LayoutInflater mLayoutInflater;
    private OnClickListener mOnClickListener;

    /**
     * Constructor.
     */
    public NotificationListAdapter(Activity context, List<JSONObject> ItemList) {
        // Stores the caller's list itself, so getItemCount and binding read whatever that list
        // holds when they run. The context is kept as an Activity because the card click casts it
        // to BaseActivity.
        mList = ItemList;
        mContext = context;
        // Created once from the activity and reused for every row in onCreateViewHolder.
        mLayoutInflater = LayoutInflater.from(mContext);
        common = new CommonClass(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row layout's params are applied.
        View view = mLayoutInflater.inflate(R.layout.notification_list_row_layout, parent, false);
        return new CustomViewHolder(view);
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView keeps a separate
     * holder pool per position and never rebinds one position's holder to another.
     * onCreateViewHolder ignores the type, so all rows still use the same layout.
     */
    @Override
    public int getItemViewType(int position) {
            return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        }
    }

    /**
     * A JSON error while binding is caught below and logged, and any fields not yet reached keep
     * their previous state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof CustomViewHolder) {
                // bind your view here
                final JSONObject tmp = mList.get(position);
                // has() guards against a missing key, and the empty check also hides the title for
                // "". The text is parsed as HTML, so tags in the title render as formatting.
                if (tmp.has("Title") && !tmp.getString("Title").isEmpty()) {
                    ((CustomViewHolder) holder).mTxtTitle.setVisibility(View.VISIBLE);

                    ((CustomViewHolder) holder).mTxtTitle.setText(Html.fromHtml(tmp.getString("Title")));
                } else {
                    ((CustomViewHolder) holder).mTxtTitle.setVisibility(View.GONE);
                }
                if (tmp.has("Message") && !tmp.getString("Message").isEmpty()) {
                    ((CustomViewHolder) holder).mTxtDescription.setVisibility(View.VISIBLE);
                    ((CustomViewHolder) holder).mTxtDescription.setText(Html.fromHtml(tmp.getString("Message")));
                } else {
                    ((CustomViewHolder) holder).mTxtDescription.setVisibility(View.GONE);
                }
                // The date is shown exactly as given, without HTML parsing or reformatting.
                if (tmp.has("UpdatedOn") && !tmp.getString("UpdatedOn").isEmpty()) {
                    ((CustomViewHolder) holder).mTxtDate.setVisibility(View.VISIBLE);
                    ((CustomViewHolder) holder).mTxtDate.setText(tmp.getString("UpdatedOn"));
                } else {
                    ((CustomViewHolder) holder).mTxtDate.setVisibility(View.GONE);
                }
                if (tmp.has("ImageURL") && !tmp.getString("ImageURL").isEmpty()) {
                    ((CustomViewHolder) holder).imagebanner.setVisibility(View.VISIBLE);
                    try {
                        // Errors raised while starting the Glide request are caught here, so the
                        // IsRead and click bindings below still run. DiskCacheStrategy.ALL keeps
                        // both the downloaded data and the decoded result on disk, and dontAnimate
                        // shows the image without a fade.
                        Glide.with(mContext).load(tmp.getString("ImageURL"))
                                .apply(new RequestOptions()).dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((CustomViewHolder) holder).imagebanner);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    ((CustomViewHolder) holder).imagebanner.setVisibility(View.GONE);
                }
                // Only a value equal to "True", ignoring case, hides the unread marker. A missing
                // key, an empty string, or any other value such as "false" or "1" shows it.
                if (tmp.has("IsRead") && !tmp.getString("IsRead").isEmpty()
                        && tmp.getString("IsRead").equalsIgnoreCase("True")) {
                    ((CustomViewHolder) holder).mTxtRead.setVisibility(View.GONE);
                } else {
                    ((CustomViewHolder) holder).mTxtRead.setVisibility(View.VISIBLE);
                }
                ((CustomViewHolder) holder).cardMainView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The click is forwarded only when NotificationTypeId is
                                    // present. A missing ImageURL is passed as an empty string.
                                    // getString throws if RedirectId or
                                    // RedirectCategoryId is missing, and mContext must be a
                                    // BaseActivity. Either failure is caught, and the tap then
                                    // does nothing.
                                    if (tmp.has("NotificationTypeId") &&
                                            !tmp.getString("NotificationTypeId").isEmpty()) {
                                        ((BaseActivity) mContext).setClickNotification(mContext, tmp.getString("NotificationTypeId"),
                                                tmp.optString("ImageURL"), tmp.getString("RedirectId"),
                                                 tmp.getString("RedirectCategoryId"));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            CommonClass.printStackTrace(ex);
        }
    }

    /**
     * Looks up each view of the row layout once, so binding only has to set text, visibility and
     * listeners.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView imagebanner;
        protected TextView mTxtTitle = null;
        protected TextView mTxtDescription = null;
        protected TextView mTxtDate = null;
        protected View btnPlay;
        protected ImageView imgPlay;
        protected ImageView imgDownload;
        protected CardView cardMainView;
        protected TextView mTxtRead;

        public CustomViewHolder(View view) {
            super(view);
            imagebanner = (ImageView) view.findViewById(R.id.imageBanner);
            mTxtTitle = (TextView) view.findViewById(R.id.txtTitle);
            mTxtDescription = (TextView) view.findViewById(R.id.txtDescription);
            mTxtDate = (TextView) view.findViewById(R.id.txtDate);
            btnPlay = view.findViewById(R.id.btnPlay);
            imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
            imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
            cardMainView = (CardView) view.findViewById(R.id.cardMainView);
            mTxtRead = (TextView) view.findViewById(R.id.txtRead);
            // Root-view clicks go to this holder's onClick, separately from the card listener that
            // is set during binding.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener registered, the tap is ignored. getLayoutPosition gives the
            // position as currently laid out, which can differ from the bound position while
            // adapter updates are pending.
            if (mOnClickListener != null) {
                mOnClickListener.onItemClickListener(getLayoutPosition());
            }
        }
    }

    /**
     * The listener is read at click time, so one set after rows are bound still receives clicks.
     */
    public void setClickListener(OnClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    /**
     * Callback for root-view taps; it receives the row's layout position.
     */
    public interface OnClickListener {
        void onItemClickListener(int position);
    }
}
