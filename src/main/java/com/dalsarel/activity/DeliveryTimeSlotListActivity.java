/*
 * Shows a screen of delivery time slots as pager tabs. On creation it sets up the action bar and
 * tab strip, then starts getDeliveryTask, which sends the cart contents, the session key and a
 * coupon code to the time-slot endpoint. The task parses the reply's "expressSlot" and "freeSlot"
 * arrays into the activity fields dateArray and dateArray1. Back on the main thread, it adds one
 * fragment per non-empty array, each given the whole raw response. Tabs get custom views that the
 * selection listener restyles. Failures or no connection go to CommonClass.AppCrashScreen instead.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.fragments.DeliverExpressFragment;
import com.dalsarel.fragments.DeliverRegularFragment;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryTimeSlotListActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * dateArray holds the express slots and dateArray1 the free slots. Each stays null when the
	 * response lacks its key or holds an empty string there, and onPostExecute uses that to decide
	 * which tabs exist and at which index.
	 */
	private JSONArray dateArray, dateArray1;
	private ProgressBar mProgressBar;
	private ViewPager mViewPager;
	/**
	 * Static, so it refers to the tab strip of the most recently created instance of this
	 * activity.
	 */
	public static TabLayout tabLayout;
	private CommonClass common;
	private MyCart myCart;
	private ProgressDialog ringProgressDialog;
	private String mIsFromNotification = "";
	private String tag = "DeliveryTimeSlotListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_tab_list_layout);
		init();
	}

	/*
	 * initalize values
	 */
	public void init() {

		try {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowHomeEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setElevation(0F);
				setTitle(getString(R.string.delivery_delivery));
			}

		} catch (Exception ex) {
			common.writelog(tag, "onCreate:24:" + ex.getMessage(), this);
		}
		myCart = new MyCart(this);

		/*
		 * this contains common methods used across app.
		 */
		common = new CommonClass(this);

		/* initlize view */
		mProgressBar = ((ProgressBar) findViewById(R.id.progressbar));
		mViewPager = ((ViewPager) findViewById(R.id.viewpager));
		tabLayout = (TabLayout) findViewById(R.id.id_tabs);
		// Linked before any adapter exists. onPostExecute later sets the adapter and then looks up
		// tabs by index, relying on the tabs mirroring the pager's pages.
		tabLayout.setupWithViewPager(mViewPager);
		// Both callbacks assume the tab has a custom view containing R.id.tab and R.id.tabicon,
		// which onPostExecute attaches to each tab it creates.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				try {

					View view = tab.getCustomView();
					final TextView textView = (TextView) view
							.findViewById(R.id.tab);
					final ImageView im = (ImageView) view
							.findViewById(R.id.tabicon);
					textView.setTextColor(mContext.getResources().getColor(
							R.color.selected_imagebg));
					textView.setTypeface(null, Typeface.BOLD);
					im.setColorFilter(new PorterDuffColorFilter(
							getResources().getColor(R.color.selected_imagebg),
							PorterDuff.Mode.SRC_IN));

					// The TabLayout's first child is the strip of tab views, and its child at the
					// tab's position is the view whose background gets recoloured.
					ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

					ViewGroup tabGroup = (ViewGroup) vg.getChildAt(
							tab.getPosition());
					tabGroup.setBackgroundColor(getResources().getColor(
							R.color.expresstab));
				} catch (Exception e) {
					common.writelog(
							tag,
							"onTabSelected:885::Error: "
									+ e.getMessage(),
							DeliveryTimeSlotListActivity.this);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

				// Reverts the selected styling: white text and icon tint, normal weight and the
				// selectedtabBg background.
				View view = tab.getCustomView();
				final TextView textView = (TextView) view
						.findViewById(R.id.tab);
				final ImageView im = (ImageView) view
						.findViewById(R.id.tabicon);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.white));
				textView.setTypeface(null, Typeface.NORMAL);
				im.setColorFilter(new PorterDuffColorFilter(getResources()
						.getColor(R.color.white), PorterDuff.Mode.SRC_IN));
				ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
				ViewGroup tabGroup = (ViewGroup) vg.getChildAt(tab.getPosition());
				tabGroup.setBackgroundColor(getResources().getColor(
						R.color.selectedtabBg));
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// Call slots async
		new getDeliveryTask().execute();

	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;

		switch (item.getItemId()) {
		/* On select navigate back */
		case android.R.id.home:
			// The up arrow behaves like the back key, including its exit animation.
			onBackPressed();
			returnValue = true;
			break;
		/* default */
		default:
			returnValue = false;
		}
		return returnValue;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// The exit transition animation is applied after the activity is finished.
		finish();
		common.onBackClickAnimation(this);
	}

	/**
	 * doInBackground returns null on success and an error message otherwise; onPostExecute
	 * branches on that value. The task shares json_responce and the two date arrays with
	 * onPostExecute.
	 */
	public class getDeliveryTask extends AsyncTask<String, Void, String> {

		/**
		 * Kept as a field so onPostExecute can hand the unparsed response to both fragments.
		 */
		String json_responce = "";

		@Override
		protected void onPreExecute() {
			ringProgressDialog = new ProgressDialog(
					DeliveryTimeSlotListActivity.this, R.style.MyTheme);
			ringProgressDialog.setCancelable(false);
			ringProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			ringProgressDialog.show();
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			String responseString = null;

			// Builds "Id,qty" pairs joined by "$" with no trailing separator. For example, items
			// (Id 5, qty 2) and (Id 9, qty 1) give "5,2$9,1", and an empty cart gives "".
			ArrayList<HashMap<String, String>> listItem = myCart.get_items();
			String VariantIdComaQty = "";
			for (int i = 0; i < listItem.size(); i++) {
				HashMap<String, String> item = listItem.get(i);
				VariantIdComaQty += item.get("Id") + "," + item.get("qty");

				if (i < listItem.size() - 1) {
					VariantIdComaQty += "$";
				}

			}

			// The capacity of 2 is only an initial size; three pairs are added and the list grows.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("CustId", common
					.getSession(ConstValue.COMMON_KEY)));
			nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty",
					VariantIdComaQty));
			nameValuePairs.add(new BasicNameValuePair("couponCode",
					getCouponCode()));

			JSONParser jsonParser = new JSONParser();

			if (common.is_internet_connected()) {
				try {

					json_responce = jsonParser.makeHttpRequest(
							ConstValue.GETTIMESLOT_EXPRESS, "GET",
							nameValuePairs);

					JSONObject jObj = new JSONObject(json_responce);

					// Each array is parsed from the key's string value, so the server must send
					// the array as JSON text. A missing key or an empty string leaves the field
					// unchanged.
					if (jObj.has("expressSlot")
							&& jObj.getString("expressSlot")
									.length() > 0) {

						dateArray = new JSONArray(jObj
								.getString("expressSlot"));

					}

					if (jObj.has("freeSlot")
							&& jObj.getString("freeSlot").length() > 0) {

						dateArray1 = new JSONArray(jObj
								.getString("freeSlot"));
					}


				} catch (IOException e) {
					// A non-null return makes onPostExecute show the error screen instead of
					// building tabs.
					responseString = e.getMessage();
					e.printStackTrace();

					common.writelog(tag,
							"getDeliveryTask.doInBackground() 204 :IOException"
									+ " Error: " + e.getMessage(), DeliveryTimeSlotListActivity.this);

				} catch (JSONException e) {
					responseString = e.getMessage();

					common.writelog(
							tag,
							"getDeliveryTask.doInBackground() 199 :JSONException"
									+ " Error: " + e.getMessage(), DeliveryTimeSlotListActivity.this);
				}
			} else {
				// Returned as a marker that onPostExecute compares case-insensitively to choose
				// error screen type 1.
				responseString = ConstValue.COMMON_INTERNETMSG;
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String success) {
			// Dismissed before branching so the dialog goes away on the success path and on both
			// error paths.
			ringProgressDialog.dismiss();

			if (success == null) {
				SubscribePagerAdapter adapter = new SubscribePagerAdapter(
						getSupportFragmentManager());
				// Add free and express slot fragments
				
				if (dateArray1 != null && dateArray1.length() > 0) {
					// newInstance is called through a new instance. Each fragment gets the full
					// response and must read its own key from it.
					adapter.addFragment(new DeliverRegularFragment().newInstance(json_responce), "Free");

				}

				if (dateArray != null && dateArray.length() > 0) {

					adapter.addFragment(new DeliverExpressFragment().newInstance(json_responce), "Express");

				}

				mViewPager.setAdapter(adapter);

				ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
				try {

					// Free delivery tab at index 0
					if (dateArray1 != null && dateArray1.length() > 0) {
						View view = LayoutInflater.from(DeliveryTimeSlotListActivity.this)
								.inflate(R.layout.custom_tab_layout_new, null);
						final TextView textView = (TextView) view.findViewById(R.id.tab);
						final ImageView im = (ImageView) view.findViewById(R.id.tabicon);
						textView.setText("Free");
						im.setImageResource(R.drawable.icon_two_delivery);


						tabLayout.getTabAt(0).setCustomView(view);

						ViewGroup tabGroup = (ViewGroup) vg.getChildAt(0);

						tabGroup.setBackgroundColor(getResources().getColor(R.color.freetab));

						textView.setTextColor(mContext.getResources().getColor(
								R.color.selected_imagebg));
						textView.setTypeface(null, Typeface.BOLD);
						im.setColorFilter(new PorterDuffColorFilter(
								getResources().getColor(R.color.selected_imagebg),
								PorterDuff.Mode.SRC_IN));

					}
					if (dateArray != null && dateArray.length() > 0) {
						View view = LayoutInflater.from(DeliveryTimeSlotListActivity.this)
								.inflate(R.layout.custom_tab_layout_new, null);
						final TextView textView = (TextView) view.findViewById(R.id.tab);
						final ImageView im = (ImageView) view.findViewById(R.id.tabicon);
						textView.setText("Express");
						im.setImageResource(R.drawable.icon_one_delivery);


						// Express follows Free when free slots exist, otherwise it is at index 0;
						// any exception while styling the tabs is only printed.
						int expressIndex = (dateArray1 != null && dateArray1.length() > 0) ? 1 : 0;
						tabLayout.getTabAt(expressIndex).setCustomView(view);

						ViewGroup tabGroup = (ViewGroup) vg.getChildAt(expressIndex);

						// Only the background is set here; text and icon keep the layout's own
						// colours until a selection callback restyles them, even when Express is
						// the only tab at index 0.
						tabGroup.setBackgroundColor(getResources().getColor(R.color.selectedtabBg));
				
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Shows the first page, which is Free when free slots exist and Express otherwise.
				mViewPager.setCurrentItem(0, true);

			} else if (success
					.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
				// Flag 1 is used for the no-internet message and flag 0 for any other failure
				// message.
				CommonClass.AppCrashScreen(DeliveryTimeSlotListActivity.this,
						1, tag, success);
			} else {
				CommonClass.AppCrashScreen(DeliveryTimeSlotListActivity.this,
						0, tag, success);
			}

		}

		@Override
		protected void onCancelled() {

			// Without this, a cancelled task would leave the non-cancelable spinner on screen.
			ringProgressDialog.dismiss();

		}
	}

	/**
	 * Fragments and titles are kept in parallel lists at matching indices. addFragment must be
	 * called before the adapter is set, because getCount reads the list size.
	 */
	private class SubscribePagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
		private final List<String> mFragmentTitleNames = new ArrayList<String>();

		private SubscribePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleNames.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleNames.get(position);
		}

	}

}
