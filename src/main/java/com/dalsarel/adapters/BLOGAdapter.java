/*
 * Shows a list of post JSON objects as cards in a RecyclerView. Each bind fills in the author
 * line, an optional Picasso image, the title and description reduced from HTML to plain text, the
 * like count and a like icon. Any exception while reading a post hides that card instead of
 * breaking the list. Tapping a card opens BlogDetailActivity with the post's Id and the
 * constructor's third argument, which is stored as CategoryId and sent as a string.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.R;
import com.dalsarel.activity.BlogDetailActivity;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BLOGAdapter extends RecyclerView.Adapter<BLOGAdapter.ViewHolder> {
	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView authorname, recepititle, minidescription, likecount, likename;
		ImageView foodimage, likebutton;
		LinearLayout likelayout;
		CardView cardview;

		public ViewHolder(View itemView) {
			super(itemView);
			authorname = (TextView) itemView.findViewById(R.id.authorname);
			recepititle = (TextView) itemView.findViewById(R.id.recepititle);
			minidescription = (TextView) itemView.findViewById(R.id.minidescription);
			likecount = (TextView) itemView.findViewById(R.id.likesnumber);
			likename = (TextView) itemView.findViewById(R.id.likescount);
			foodimage = (ImageView) itemView.findViewById(R.id.foodimage);
			likebutton = (ImageView) itemView.findViewById(R.id.likebutton);
			likelayout = (LinearLayout) itemView.findViewById(R.id.likelayout);
			cardview = (CardView) itemView.findViewById(R.id.cardview);
		}
	}

	Activity context;
	/**
	 * Stored by reference, so getItemCount and the click handler read the caller's list as it is
	 * at the moment they run.
	 */
	ArrayList<JSONObject> mPostItems;
	LayoutInflater viewinflater = null;
	CommonClass common;
	/**
	 * Along with flag and numberlike below, this belongs to the adapter rather than to a row, so
	 * each bind overwrites it with the values of the last row bound.
	 */
	boolean islike = false;

	public BLOGAdapter(Activity activity, ArrayList<JSONObject> PostItems, int itemsCount) {
		this.context = activity;
		this.mPostItems = PostItems;
		CategoryId=itemsCount;
		common = new CommonClass(activity);
	}
	int CategoryId;
	String tag = "BLOGAdapter";
	int flag = 0;
	int numberlike = 0;
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// inflate the layout
		Context context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_blog_list, parent, false);
		viewinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// view holder
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final BLOGAdapter.ViewHolder holder, final int position) {
		JSONObject obj = mPostItems.get(position);
		if(obj!=null){
			try {
				// Html.fromHtml(...).toString() turns stored markup and entities into plain text.
				// A missing key throws and ends up in the catch below.
				holder.authorname.setText(context.getResources().getString(R.string.by)+" " + Html.fromHtml(obj.getString("Authorname")).toString());

				// An empty image URL collapses the image view. Any other value is loaded by
				// Picasso and the view is made visible again, which matters for recycled holders.
				if (obj.getString("recipeimage").equals(""))
					holder.foodimage.setVisibility(View.GONE);
				else {
					Picasso.with(context).load(obj.getString("recipeimage")).into(holder.foodimage);
					holder.foodimage.setVisibility(View.VISIBLE); }


				holder.recepititle.setText(Html.fromHtml(obj.getString("recipetitle")).toString());
				holder.minidescription.setText(Html.fromHtml(obj.getString("description")).toString());

				// A like count of "0" hides both the number and its label. Otherwise a value such
				// as "12" is parsed into numberlike and shown as 12, while a non-numeric value
				// throws and hides the card.
				if(obj.getString("likecount").equals("0")){
					holder.likecount.setVisibility(View.GONE);
					holder.likename.setVisibility(View.GONE); }
				else{ holder.likecount.setVisibility(View.VISIBLE);
					holder.likename.setVisibility(View.VISIBLE);
					numberlike = Integer.parseInt(obj.getString("likecount"));
					holder.likecount.setText(Html.fromHtml(obj.getString("likecount")).toString()); }

				// Only "false", in any letter case, shows the plain heart and sets islike true and
				// flag 0. Every other value shows the filled heart and sets islike false and flag
				// 1.
				if (obj.getString("islike").equalsIgnoreCase("false")) {
					holder.likebutton.setImageResource(R.drawable.heart);
					islike = true;
					flag = 0; }
				else {
					holder.likebutton.setImageResource(R.drawable.favorite_heart_button);
					islike = false;
					flag = 1; }
				// Set back to visible because a recycled holder may have been hidden by an earlier
				// failed bind.
				holder.cardview.setVisibility(View.VISIBLE);

				} catch (Exception ex) {
				holder.cardview.setVisibility(View.GONE);
				CommonClass.writelog(tag,"onBind Error::104" + ex.getMessage(),context); }
				// The listener is attached even when the fields above failed, and it reads the
				// post again at click time using the position captured at bind time.
				try {
					holder.cardview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// An empty Id makes the tap do nothing, and a missing Id is only
								// logged.
								if (!mPostItems.get(position).getString("Id").equalsIgnoreCase("")) {
									Intent i = new Intent(context, BlogDetailActivity.class);
									i.putExtra("ID",mPostItems.get(position).getString("Id"));
									i.putExtra("categoryid", String.valueOf(CategoryId));
									context.startActivity(i); } } catch (JSONException e) {
														 CommonClass.writelog(tag,"onBind Error::121" + e.getMessage(),context);
														 e.printStackTrace(); } } }); } catch (Exception ex) {
																		 CommonClass.writelog(tag,"onBind Error::126" + ex.getMessage(),context); } } }


	@Override
	public int getItemCount() {
		return mPostItems.size(); }
}
