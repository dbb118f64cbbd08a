/*
 * Shows the shopping cart held in MyCart, keeps its prices in step with the server and moves the
 * user on to checkout. When the cart holds items, the first cart adapter asks the variant endpoint
 * for current prices and removes variants priced "-1". It also stores the returned message,
 * discount, shipping and page type in the session, which the footer and the notice text later
 * read. Plus, minus and remove buttons write to the cart, redraw the footer and drop any applied
 * coupon; a coupon the coupon endpoint accepts is kept in mCouponCode and sent with the next price
 * refresh. Continue runs the price refresh again, then either opens the pay-first screen or checks
 * for an existing order and opens the merge or time-slot screen.
 */
package com.dalsarel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dalsarel.CommonAppCompatActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.common.MyTextWatcher;
import com.dalsarel.home_activity_new;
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

public class ViewCartActivity extends CommonAppCompatActivity implements View.OnClickListener {
    /**
     * _totalPrice shows myCart.get_order_total() and mNoticetxt shows the session text
     * COMMON_CARTORDERTEXT as HTML; updateValueFooter rewrites both after every cart change.
     */
    TextView _totalItems, _totalPrice, orderlimittxt, mNoticetxt;
    ImageView catbg;
    Button mBtnContinue;
    LinearLayout mShippingLayout;
    CommonClass common;
    CartAdapterNew mcartAdapter;
    /**
     * Static, so every instance shares it. Each getResultTask and getExistingOrderTask sets it in
     * onPreExecute and clears it in onPostExecute; the coupon task does not touch it.
     */
    public static Boolean isAcyncCall = false;
    /**
     * Last reply of the variant endpoint. Either getResultTask writes it on the background thread
     * and reads it in its own onPostExecute, which AsyncTask runs after doInBackground has
     * returned.
     */
    JSONObject obj;
    TextView orderdiscounttxt, ordershippingtxt;
    /**
     * Parsed from the "searchcount" extra, and 0 when that extra is missing or not a number. The
     * value 4 makes back and up restart the home screen with a cleared task instead of returning
     * to the previous screen.
     */
    int count = 0;
    String tag = "ViewCartActivity";
    ViewCartActivity con;

    /**
     * Recommended items
     */
    RecommendAdapterNew mRecommendAdapter;
    RelativeLayout mLLRecommend;
    RecyclerView mRecommendRecyclerview, mCartItemRecyclerview;
    /**
     * The RecommendAdapterNew built in onCreate keeps this same list object, so rows it removes
     * disappear here too, and removeItem reads its size to decide whether to show the empty-cart
     * image.
     */
    private ArrayList<JSONObject> mRecommendItems = new ArrayList<JSONObject>();
    /**
     * Apply For Coupon Code
     */
    private InputMethodManager inputMethod;
    private TextInputLayout mInputEdtCouponCode;
    private EditText mEdtCoupanCode;
    private TextView mBtnApply, mBtnRemoved, mTxtMessage;
    private View mLlApplyCoupanFail, mRlApplyCoupan, mRlApplyCoupanSucess, mLlCoupanCodeView;
    /**
     * Coupon code the server last accepted, or "" when none is applied. Both getResultTask classes
     * send it as couponCode, and any quantity change, removal or tap on the remove button resets
     * it to "".
     */
    private String mCouponCode = "";
    /**
     * Filled by the activity's getResultTask from myCart.get_items() after a checkout refresh.
     * CartAdapterNew has its own field of the same name, and the cart rows are drawn from that
     * one.
     */
    private ArrayList<HashMap<String, String>> postItems;
    /**
     * Parsed reply of the coupon endpoint. The coupon task sets it to null before each request, so
     * a failed request shows up as null in onPostExecute.
     */
    JSONObject mJsonResponse;
    ProgressDialog ringProgressDialog;
    LinearLayout mLLContinue;

    /**
     * Spinner for the coupon, checkout and existing-order tasks; the first price refresh uses a
     * ProgressDialog instead.
     */
    ProgressBar mProgressbar;

    MyCart myCart;

    /**
     * Finds the views, creates both adapters, resets the session texts and stored coupon, draws
     * the footer, and wires the notice link and the coupon buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, which return null without
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cart);
        // Any exception during setup is only written to the log, so a failure part way leaves the
        // later views without listeners.
        try {
            // ActionBar
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setTitle(getResources().getString(R.string.my_cart));
            con=new ViewCartActivity();

            common = new CommonClass(this);
            myCart = new MyCart(this);
            _totalItems = (TextView) findViewById(R.id.textItems);
            _totalPrice = (TextView) findViewById(R.id.textPrice);
            orderlimittxt = (TextView) findViewById(R.id.orderlimittext);
            mNoticetxt = (TextView) findViewById(R.id.notetxt);
            mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
            catbg = (ImageView) findViewById(R.id.imgcartbg);
            mLLContinue = (LinearLayout) findViewById(R.id.linearLayout2);
            mBtnContinue = (Button) findViewById(R.id.buttonContinue);
            mCartItemRecyclerview = (RecyclerView) findViewById(R.id.cartitemrecyclerview);
            mCartItemRecyclerview.setNestedScrollingEnabled(false);
            mCartItemRecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // The one-argument constructor starts the first price refresh at once when the cart
            // has items. Until that finishes, the adapter has no list and shows zero rows.
            mcartAdapter = new CartAdapterNew(this);
            mCartItemRecyclerview.setAdapter(mcartAdapter);
            mLLRecommend = (RelativeLayout) findViewById(R.id.ll_recommandation);
            // The recommendation strip starts hidden; RecommendAdapterNew hides it again when its
            // last item is added.
            mLLRecommend.setVisibility(View.GONE);

            mRecommendRecyclerview = (RecyclerView) findViewById(R.id.recommRecyclerview);
            mRecommendRecyclerview.setNestedScrollingEnabled(false);
            // Horizontal, so recommended products scroll sideways rather than stacking under the
            // cart rows.
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecommendRecyclerview.setLayoutManager(horizontalLayoutManagaer);
            mRecommendAdapter = new RecommendAdapterNew(this, mRecommendItems);
            mRecommendRecyclerview.setAdapter(mRecommendAdapter);
            initlistner();
            // The three session texts and the stored coupon are cleared first, so the footer and
            // notice show nothing left over from an earlier visit until the price refresh stores
            // fresh values.
            common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, "");
            common.setSession(ConstValue.COMMON_DISCOUNTAMOUNT, "");
            common.setSession(ConstValue.COMMON_CARTORDERTEXT, "");
            ConstValue.setCouPonCode(ViewCartActivity.this, "");
            // parseInt throws on a missing extra (null) as well as on non-numeric text; both cases
            // fall back to 0.
            try {
                count = Integer.parseInt(getIntent().getStringExtra("searchcount"));

            } catch (Exception e1) {
                count = 0;
            }


            CommonClass.AnalyticCall(this, "MyCart", "6");
            // First footer draw: the total comes from local cart data, and the notice is empty
            // because its session text was just cleared.
            updateValueFooter();

            // The notice text acts as a link whose target comes from COMMON_PAGETYPE, which the
            // first price refresh stores from the reply's "PageType".
            mNoticetxt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Page types 3, 7, 9, 13 and 14 open a screen; 4, 5, 6 and any other value
                    // leave the tap with no effect. Example: a stored PageType of "9" opens the
                    // notification list.
                    if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("3")) {
                        Intent i = new Intent(ViewCartActivity.this, PaymentGatewayActivity.class);
                        startActivity(i);
                        common.onClickAnimation(ViewCartActivity.this);
                    } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("4")) {

                    } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("5")) {

                    } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("6")) {

                    } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("7")) {
                        Intent i = new Intent(ViewCartActivity.this, shareapp.class);
                        startActivity(i);
                        common.onClickAnimation(ViewCartActivity.this);
                    } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("9")) {
                        Intent intent = new Intent(ViewCartActivity.this, NotificationListActivity.class);
                        startActivity(intent);
                        common.onClickAnimation(ViewCartActivity.this);
                    } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("13")) {
                        Intent i = new Intent(ViewCartActivity.this, Bolg_main_activity.class);
                        startActivity(i);
                        common.onClickAnimation(ViewCartActivity.this);
                    } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("14")) {
                        // The product detail screen is opened without any extras.
                        Intent i = new Intent(ViewCartActivity.this, ProductDetailPage.class);

                        startActivity(i);
                        common.onClickAnimation(ViewCartActivity.this);
                    }
                }
            });

            /**
             * Apply For Coupon Code
             */
            inputMethod = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The apply row starts hidden and the code-entry row starts visible.
            mRlApplyCoupan = findViewById(R.id.rlApplyCoupan);
            mRlApplyCoupan.setVisibility(View.GONE);
            mLlCoupanCodeView = findViewById(R.id.llCoupanCodeView);
            mLlCoupanCodeView.setVisibility(View.VISIBLE);
            /**
             * get InputTextLayout
             */
            mInputEdtCouponCode = (TextInputLayout) findViewById(R.id.inputEdtCouponCode);
            mInputEdtCouponCode.setErrorEnabled(false);
            mEdtCoupanCode = (EditText) findViewById(R.id.edtCoupanCode);
            mEdtCoupanCode.addTextChangedListener(new MyTextWatcher(mInputEdtCouponCode));
            mBtnApply = (TextView) findViewById(R.id.btnApply);
            mTxtMessage = (TextView) findViewById(R.id.txtMessage);
            mBtnRemoved = (TextView) findViewById(R.id.btnRemoved);
            // The message row stays hidden until the coupon endpoint returns a non-empty message.
            findViewById(R.id.rlMessageView).setVisibility(View.GONE);

            mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // With an empty cart a tap does nothing, not even a toast.
                        if (myCart.get_total_items() > 0) {
                            hideKeyboard(ViewCartActivity.this);

                            // Blank or spaces-only input gives a toast and sends no request.
                            // Otherwise, the task reads and trims the field again in its
                            // onPreExecute.
                            if (mEdtCoupanCode.getText() == null || mEdtCoupanCode.getText().toString().trim().isEmpty()) {
                                CommonClass.showToast(ViewCartActivity.this, "Please enter coupon code.");
                            } else {
                                new getApplyCoupanCode().execute();
                            }
                        }
                    } catch (Exception ex) {
                        CommonClass.printStackTrace(ex);
                    }
                }
            });
            mBtnRemoved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a coupon is local only: the field, the message and the stored code
                    // are cleared and no request is sent. The next price refresh then goes out
                    // with an empty couponCode.
                    mCouponCode = "";
                    mEdtCoupanCode.setText("");
                    mTxtMessage.setText("");
                    findViewById(R.id.rlMessageView).setVisibility(View.GONE);
                    ConstValue.setCouPonCode(ViewCartActivity.this, mCouponCode);
                }
            });
        } catch (Exception ex) {
            // Only the exception message is logged; the activity stays open with whatever setup
            // had finished.
            CommonClass.writelog(tag, "OnCreate:152:" + ex.getMessage(), ViewCartActivity.this);
        }

    }

    /**
     * Both the continue row and its button send clicks to this activity's onClick, which routes
     * them to getcartconti.
     */
    private void initlistner() {

        try {
            mLLContinue.setOnClickListener(this);
            mBtnContinue.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Redraws the footer from local state: the cart total from MyCart and the notice HTML from the
     * session. It is called after every cart change and after the first refresh, so changing what
     * it reads changes every footer update.
     */
    public void updateValueFooter() {
        try {

            _totalPrice.setText(String.valueOf(myCart.get_order_total()));

            mNoticetxt.setText(Html.fromHtml(common.getSession(ConstValue.COMMON_CARTORDERTEXT)));

            // Hides the coupon card once the cart is empty. This method never shows the card; only
            // a price refresh reply with IsDisplayApplyCouponCode "1" does.
            if (myCart.get_total_items() <= 0) {
                ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            CommonClass.writelog(tag, "updateValueFooter::264:" + ex.getMessage(), this);
        }
        // Runs even when the block above threw, since it comes after the catch.
        super.updateBugts();
    }

    /**
     * Runs on every return to the screen, so the checks below see the cart as it is now.
     */
    @Override
    protected void onResume() {
        CommonClass.AnalyticCall(this, "MyCart", "6");
        // Without a connection the crash-screen helper is called with the internet message, and
        // the method then carries on.
        if (!common.is_internet_connected()) {
            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
        // An empty cart sends the user home and finishes this screen. The lines after this still
        // run on the finishing activity.
        if (myCart.get_total_items() < 1) {
            common.setToastMessage("No item in cart");
            Intent intent = new Intent(this, home_activity_new.class);
            startActivity(intent);
            finish();
        }
        // Redraws rows from the adapter's current list; no prices are fetched here.
        mcartAdapter.notifyDataSetChanged();
        updateValueFooter();
        super.onResume();
    }

    /**
     * Reuses the home menu but hides every item except refresh.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        MenuItem cart = menu.findItem(R.id.nav_cart);
        cart.setVisible(false);
        MenuItem inr = menu.findItem(R.id.nav_nfti);
        inr.setVisible(false);
        MenuItem inrs = menu.findItem(R.id.nav_share);
        inrs.setVisible(false);
        MenuItem ibell = menu.findItem(R.id.nav_bell);
        ibell.setVisible(false);
        MenuItem search = menu.findItem(R.id.nav_search);
        search.setVisible(false);
        final MenuItem refresh = menu.findItem(R.id.nav_refresh);
        refresh.setVisible(true);
        // Refresh uses a custom action view, which takes its own clicks. This listener forwards
        // the tap as a menu action, so it reaches onOptionsItemSelected with nav_refresh.
        View count6 = refresh.getActionView();

        count6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(refresh.getItemId(), 0);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();
            // Up behaves like back. With count 4 it restarts the home screen with NEW_TASK,
            // CLEAR_TOP and CLEAR_TASK, which empties the back stack; otherwise the previous
            // screen is shown.
            if (id == android.R.id.home) {
                if (count == 4) {
                    Intent i = new Intent(getApplicationContext(), home_activity_new.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    common.onBackClickAnimation(this);
                } else {
                    super.onBackPressed();
                    common.onBackClickAnimation(this);
                }
            } else if (id == R.id.nav_refresh) {
                // Refresh only redraws from local cart data and never calls the server. An empty
                // cart sends the user home as onResume does.
                if (common.is_internet_connected()) {
                    if (myCart.get_total_items() < 1) {
                        common.setToastMessage(getResources().getString(R.string.noItemInCart));
                        Intent intent = new Intent(this, home_activity_new.class);
                        startActivity(intent);
                        finish();
                    } else {
                        mcartAdapter.notifyDataSetChanged();
                        updateValueFooter();
                    }
                } else {
                    CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
                }
            }

        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        // The superclass result is returned for every item, whether handled above or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the up button in onOptionsItemSelected, so back and up always land on the
        // same screen.
        if (count == 4) {
            Intent i = new Intent(getApplicationContext(), home_activity_new.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            common.onBackClickAnimation(this);
        } else {
            super.onBackPressed();
            common.onBackClickAnimation(this);
        }
    }


    /**
     * Apply For Coupon Code
     */
    public class getApplyCoupanCode extends AsyncTask<String, Void, String> {
        /**
         * Cart as "Id$qty" pairs joined by commas. For example, items 12 with qty 2 and 40 with
         * qty 1 give "12$2,40$1"; an empty cart gives "".
         */
        String varientsIds = "";
        String mObject = "";
        /**
         * Code captured on the UI thread before the request, so later edits to the field change
         * neither what is sent nor what is saved as accepted.
         */
        String mCode = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that a failed request cannot leave the previous reply to be read in
            // onPostExecute.
            mJsonResponse = null;
            mCode = mEdtCoupanCode.getText().toString().trim();
            mProgressbar.setVisibility(View.VISIBLE);
            final ArrayList<HashMap<String, String>> array = myCart.get_items();

            // The comma goes only between pairs, never after the last one.
            for (int i = 0; i < array.size(); i++) {
                HashMap<String, String> map = (HashMap<String, String>) array.get(i);
                varientsIds += map.get("Id") + "$" + map.get("qty");
                if (i < array.size() - 1) {
                    varientsIds += ",";
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the request and parsing succeed. Otherwise it carries the exception
            // message or the no-internet text, which onPostExecute shows as a toast.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", varientsIds));
            // The code is the field's text when the task started, trimmed of surrounding spaces.
            nameValuePairs.add(new BasicNameValuePair("CouponCode", mCode));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    // The reply must be a JSON object; any other text throws JSONException here,
                    // and its message becomes the result.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_APPLY_COUPON_CODE, "GET", nameValuePairs);
                    mJsonResponse = new JSONObject(json_responce);

                } catch (JSONException e) {
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }

            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        /**
         * Reads the reply's "Id": "1" accepts the code, "0" rejects it, and a missing or empty Id
         * clears it and shows the message as a toast. Example: {"Id":"1","Message":"Saved"}
         * colours the text with the status colour, keeps mCode and shows "Saved" in the message
         * row.
         */
        @Override
        protected void onPostExecute(String success) {
            try {
                if (mJsonResponse != null) {
                    // Any other non-empty Id, such as "2", keeps the previous mCouponCode and text
                    // colour but still shows the message.
                    if (mJsonResponse.has("Id") &&
                            mJsonResponse.getString("Id") != null
                            && !mJsonResponse.getString("Id").isEmpty()) {
                        if (mJsonResponse.getString("Id").equalsIgnoreCase("1")) {
                            mTxtMessage.setTextColor(getResources().getColor(R.color.status));
                            mCouponCode = mCode;
                        } else if (mJsonResponse.getString("Id").equalsIgnoreCase("0")) {
                            mTxtMessage.setTextColor(getResources().getColor(R.color.xbutton));
                            mCouponCode = "";
                        }

                        // An accepted or rejected code with no message hides the whole message
                        // row.
                        if (mJsonResponse.has("Message") &&
                                mJsonResponse.getString("Message") != null
                                && !mJsonResponse.getString("Message").isEmpty()) {
                            mTxtMessage.setVisibility(View.VISIBLE);
                            findViewById(R.id.rlMessageView).setVisibility(View.VISIBLE);
                            mTxtMessage.setText(Html.fromHtml(mJsonResponse.getString("Message")));
                        } else {
                            findViewById(R.id.rlMessageView).setVisibility(View.GONE);
                            mTxtMessage.setVisibility(View.GONE);
                        }
                    } else {
                        if (mJsonResponse.has("Message") &&
                                mJsonResponse.getString("Message") != null
                                && !mJsonResponse.getString("Message").isEmpty()) {
                            CommonClass.showToast(ViewCartActivity.this, mJsonResponse.getString("Message"));
                        }
                        // Without an Id the code is cleared even though the request itself worked.
                        mCouponCode = "";
                    }
                } else {
                    mCouponCode = "";
                    if (success != null)
                        CommonClass.showToast(ViewCartActivity.this, success);
                }
                // Saves the outcome through ConstValue. A JSONException thrown above skips this
                // line and leaves the earlier stored value.
                ConstValue.setCouPonCode(ViewCartActivity.this, mCouponCode);

            } catch (JSONException ex) {
                ex.printStackTrace();
                CommonClass.writelog(tag, "getApplyCoupanCode:onPostExecute:424:" + ex.getMessage(), ViewCartActivity.this);
            }
            // Hidden after both a handled reply and a JSONException.
            mProgressbar.setVisibility(View.GONE);

        }
    }

    /**
     * Adapter for the recommended items.
     */
    private class RecommendAdapterNew extends RecyclerView.Adapter<RecommendAdapterNew.ViewHolder> {
        /**
         * Row data is the list passed in by the activity, so removals here change the activity's
         * mRecommendItems.
         */
        Activity activity;
        ArrayList<JSONObject> mRecommendItems;
        /**
         * Used only by addProductToCart to add a recommended item to the cart.
         */
        MyCart myCart;
        CommonClass common;
        ProgressDialog dialog;
        String tag = "RecommendAdapterNew";
        CartAdapterNew madapter;
        /**
         * Looked up from the activity so addProductToCart can put a fresh cart adapter on the list
         * after each add.
         */
        RecyclerView mCartItemRecyclerview;
        /**
         * Set in onCreateViewHolder. It has a value by the time any row can be tapped, since rows
         * only exist after that method ran.
         */
        LayoutInflater viewinflater = null;

        public RecommendAdapterNew(final Activity activity, final ArrayList<JSONObject> mRecommendItems) {
            this.activity = activity;
            this.myCart = new MyCart(activity);
            this.common = new CommonClass(activity);
            this.mRecommendItems = mRecommendItems;
            this.mCartItemRecyclerview = (RecyclerView) activity.findViewById(R.id.cartitemrecyclerview);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.row_cartrecommend, parent, false);
            viewinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // A null entry keeps the row's old texts. Its add button then fails inside
                // addProductToCart, which returns "", so nothing is removed.
                final JSONObject obj = mRecommendItems.get(position);
                if (obj != null) {
                    Picasso.with(activity).load(obj.getString("ImageUrl")).into(holder.mProdImage);
                    holder.mProdName.setText(Html.fromHtml(obj.getString("Name")));
                    // Empty or "null" alt text is replaced by a single space, and the view is
                    // still shown rather than hidden.
                    if (!obj.getString("Alt_Text").equalsIgnoreCase("") && !obj.getString("Alt_Text").equalsIgnoreCase("null")) {
                        holder.mProdAltText.setText(Html.fromHtml(obj.getString("Alt_Text")));
                        holder.mProdAltText.setVisibility(View.VISIBLE);
                    } else {
                        holder.mProdAltText.setText(" ");
                        holder.mProdAltText.setVisibility(View.VISIBLE);
                    }

                    holder.mProdUnit.setText(Html.fromHtml(obj.getString("UnitValue")));
                    // The price follows the R.string.rs text and a space.
                    holder.mProdPrice.setText(Html.fromHtml(activity.getResources().getString(R.string.rs) + " " + obj.getString("Price")));
                }
                holder.mLLAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // Adds one unit. The result is "" when building or adding the entry
                            // threw.
                            final String Result = addProductToCart(obj, 1);
                            // The strip is hidden when the tapped item was the only one, even if
                            // the add failed and the item stays in the list.
                            if (mRecommendItems.size() == 1) {
                                if (!Result.equalsIgnoreCase("")) {
                                    // position is the one captured when the row was bound. The
                                    // notifyDataSetChanged below rebinds every row, so later taps
                                    // use fresh positions.
                                    mRecommendItems.remove(position);
                                }
                                activity.findViewById(R.id.ll_recommandation).setVisibility(View.GONE);
                            } else {
                                if (!Result.equalsIgnoreCase("")) {
                                    mRecommendItems.remove(position);
                                }
                            }
                            notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.mProdImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The popup uses the inflater kept from onCreateViewHolder and can be
                        // closed with back because it is cancelable.
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(Html.fromHtml(obj.getString("Name")));
                            Picasso.with(activity).load(obj.getString("ImageUrl")).into(im);
                            // Tapping the enlarged image opens the zoom screen with the item's
                            // "Link" value as imgURL, not its ImageUrl.
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(activity, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("Link"));
                                        intent.putExtra("Name", obj.getString("Name"));
                                        activity.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "Image_In_Popup:::191" + ex.getMessage(), ViewCartActivity.this);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        alertDialog.setCancelable(true);
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                });

            } catch (Exception ex) {
                CommonClass.writelog(tag, "onBindViewHolder:61:" + ex.getMessage(), ViewCartActivity.this);
            }
        }

        /**
         * Turns one recommendation JSON into the map layout that cart rows read, adds it with qty,
         * redraws the footer and puts a freshly loaded cart adapter on the list. Returns "true" on
         * success and "" when any step throws.
         */
        public String addProductToCart(JSONObject prObj, int qty) throws JSONException {
            String Result = "";
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // Keys are renamed from the reply: "ProdId" becomes ProductId, "VariantID" becomes
                // Id and "Maxqty" becomes MaxQty. Id is the key the price refresh and order checks
                // send to the server.
                map.put("ProductId", prObj.getString("ProdId"));
                map.put("Name", prObj.getString("Name"));
                map.put("Price", prObj.getString("Price"));
                // Unit is left empty; the unit text travels in UnitValue.
                map.put("Unit", "");
                map.put("UnitValue", prObj.getString("UnitValue"));
                map.put("Id", prObj.getString("VariantID"));
                map.put("ImageUrl", prObj.getString("ImageUrl"));
                map.put("qty", String.valueOf(qty));
                map.put("MaxQty", prObj.getString("Maxqty"));

                // A missing or empty IsDisplayImage defaults to "True", so the cart row shows the
                // main image block.
                if (prObj.has("IsDisplayImage") && prObj.getString("IsDisplayImage") != null && !prObj.getString("IsDisplayImage").isEmpty()) {
                    map.put("IsDisplayImage", prObj.getString("IsDisplayImage"));
                } else {
                    map.put("IsDisplayImage", "True");
                }

                // Empty offer text and "False" flags make CartAdapterNew.onBindViewHolder hide the
                // offer text and all four offer slots, since it compares the flags with "false"
                // ignoring case.
                map.put("OfferText", "");
                map.put("OfferProd1Disp", "False");
                map.put("OfferProd1Name", "");
                map.put("OfferProd1ImageUrl", "");
                map.put("OfferProd1UnitValue", "");
                map.put("OfferProd1Price", "");
                map.put("OfferProd2Disp", "False");
                map.put("OfferProd2Name", "");
                map.put("OfferProd2ImageUrl", "");
                map.put("OfferProd2UnitValue", "");
                map.put("OfferProd2Price", "");
                map.put("OfferProd3Disp", "False");
                map.put("OfferProd3Name", "");
                map.put("OfferProd3ImageUrl", "");
                map.put("OfferProd3UnitValue", "");
                map.put("OfferProd3Price", "");
                map.put("OfferProd4Disp", "False");
                map.put("OfferProd4Name", "");
                map.put("OfferProd4ImageUrl", "");
                map.put("OfferProd4UnitValue", "");
                map.put("OfferProd4Price", "");
                myCart.add_to_cart(map);
                updateValueFooter();
                // The two-argument constructor reads the cart directly and sends no request, so
                // the new row appears without another price refresh.
                madapter = new CartAdapterNew(activity, 0);
                mCartItemRecyclerview.setAdapter(madapter);
                Result = "true";
            } catch (Exception ex) {
                Result = "";
                CommonClass.writelog(tag, "addProductToCart() 789: Error: " + ex.getMessage(), ViewCartActivity.this);
            }
            return Result;
        }

        @Override
        public int getItemCount() {
            return mRecommendItems.size();
        }

        /**
         * Holds the views of one row_cartrecommend row, found once when the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView mProdImage;
            TextView mProdName, mProdUnit, mProdPrice, mProdAltText;
            LinearLayout mLLAdd;
            TextView mTxtQty;

            public ViewHolder(View itemView) {
                super(itemView);
                mProdImage = (ImageView) itemView.findViewById(R.id.prodimage);
                mProdName = (TextView) itemView.findViewById(R.id.prodname);
                mProdAltText = (TextView) itemView.findViewById(R.id.prodalttext);
                mProdUnit = (TextView) itemView.findViewById(R.id.unittext);
                mProdPrice = (TextView) itemView.findViewById(R.id.pricetxt);
                mLLAdd = (LinearLayout) itemView.findViewById(R.id.lladd);
            }
        }
    }

    /**
     * Shows cart entries as rows with price, quantity and up to four offer items, and writes
     * quantity changes and removals back to MyCart. postItems is null until a list is loaded, and
     * getItemCount treats that as zero rows.
     */
    private class CartAdapterNew extends RecyclerView.Adapter<CartAdapterNew.ViewHolder> {
        private Activity context;
        /**
         * Maps taken from myCart.get_items(). removeItem drops the same index here and in the
         * cart, so this list's order has to match the cart's.
         */
        private ArrayList<HashMap<String, String>> postItems;
        TextView _totalPrice;
        MyCart myCart;
        /**
         * Reply of the adapter's own price refresh, read in that task's onPostExecute.
         */
        JSONObject obj;
        ProgressDialog dialog;
        LayoutInflater viewInflater = null;
        CommonClass common;
        String tag = "CartAdapterNew";
        ImageView img;


        /**
         * Used for the first load. It starts getResultTask when the cart has items and leaves
         * postItems null otherwise, so an empty cart shows no rows.
         */
        public CartAdapterNew(Activity activity) {
            this.context = activity;
            this.myCart = new MyCart(activity);
            this.common = new CommonClass(activity);

            viewInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int count = myCart.get_total_items();
            if (count > 0) {
                new getResultTask().execute();
            }
        }

        /**
         * Loads the cart without a request; the int argument is not read and only selects this
         * constructor. Used after a local add and after the checkout refresh.
         */
        public CartAdapterNew(Activity activity, int i) {
            this.context = activity;

            this.myCart = new MyCart(activity);
            this.common = new CommonClass(activity);
            viewInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            postItems = myCart.get_items();

        }

        public HashMap<String, String> getItem(int position) {
            return postItems.get(position);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.row_cart, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Fills one row from its map. Each lookup expects the keys that
         * RecommendAdapterNew.addProductToCart writes; a missing key such as OfferText throws,
         * which is logged and leaves the rest of the row unset.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                final HashMap<String, String> map = getItem(position);
                holder.txtName.setText(Html.fromHtml(map.get("Name")));
                holder.txtUnit.setText(Html.fromHtml(map.get("Unit")));
                holder.txtWeight.setText(Html.fromHtml(map.get("UnitValue")));
                holder.txtPrice.setText(Html.fromHtml(map.get("Price")));
                holder.txtQty.setText(Html.fromHtml(map.get("qty")));
                // Offer text is hidden when blank, or when it reads "null" or "false" in any case.
                if (map.get("OfferText").trim().equalsIgnoreCase("") || map.get("OfferText").equalsIgnoreCase("null") || map.get("OfferText").equalsIgnoreCase("false")) {
                    holder.cartoffertext.setVisibility(View.GONE);
                    holder.cartofferview.setVisibility(View.GONE);
                } else {
                    holder.cartofferview.setVisibility(View.VISIBLE);
                    holder.cartoffertext.setVisibility(View.VISIBLE);
                    holder.cartoffertext.setText(Html.fromHtml(map.get("OfferText")));
                }

                // Each of the four offer slots follows its own OfferProdNDisp flag. "false" in any
                // case hides the slot and its divider; any other value shows its name, image, unit
                // value and price.
                if (map.get("OfferProd1Disp").equalsIgnoreCase("false")) {
                    holder.cartllofferitem1.setVisibility(View.GONE);
                    holder.cartview1.setVisibility(View.GONE);
                } else {
                    holder.cartview1.setVisibility(View.VISIBLE);
                    holder.cartllofferitem1.setVisibility(View.VISIBLE);
                    holder.cartofferProdText1.setText(Html.fromHtml(map.get("OfferProd1Name")));
                    Picasso.with(context).load(map.get("OfferProd1ImageUrl")).into(holder.cartofferimgProduct1);
                    holder.cartOffertxtWeight1.setText(Html.fromHtml(map.get("OfferProd1UnitValue")));
                    holder.cartOfferProdPrice1.setText(Html.fromHtml(map.get("OfferProd1Price")));
                }

                if (map.get("OfferProd2Disp").equalsIgnoreCase("false")) {
                    holder.cartllofferitem2.setVisibility(View.GONE);
                    holder.cartview2.setVisibility(View.GONE);
                } else {
                    holder.cartllofferitem2.setVisibility(View.VISIBLE);
                    holder.cartview2.setVisibility(View.VISIBLE);
                    holder.cartofferProdText2.setText(Html.fromHtml(map.get("OfferProd2Name")));
                    Picasso.with(context).load(map.get("OfferProd2ImageUrl")).into(holder.cartofferimgProduct2);
                    holder.cartOffertxtWeight2.setText(Html.fromHtml(map.get("OfferProd2UnitValue")));
                    holder.cartOfferProdPrice2.setText(Html.fromHtml(map.get("OfferProd2Price")));
                }
                if (map.get("OfferProd3Disp").equalsIgnoreCase("false")) {
                    holder.cartllofferitem3.setVisibility(View.GONE);
                    holder.cartview3.setVisibility(View.GONE);
                } else {
                    holder.cartllofferitem3.setVisibility(View.VISIBLE);
                    holder.cartview3.setVisibility(View.VISIBLE);
                    holder.cartofferProdText3.setText(Html.fromHtml(map.get("OfferProd3Name")));
                    Picasso.with(context).load(map.get("OfferProd3ImageUrl")).into(holder.cartofferimgProduct3);
                    holder.cartOffertxtWeight3.setText(Html.fromHtml(map.get("OfferProd3UnitValue")));
                    holder.cartOfferProdPrice3.setText(Html.fromHtml(map.get("OfferProd3Price")));
                }
                if (map.get("OfferProd4Disp").equalsIgnoreCase("false")) {
                    holder.cartllofferitem4.setVisibility(View.GONE);
                    holder.cartview4.setVisibility(View.GONE);
                } else {
                    holder.cartllofferitem4.setVisibility(View.VISIBLE);
                    holder.cartview4.setVisibility(View.VISIBLE);
                    holder.cartofferProdText4.setText(Html.fromHtml(map.get("OfferProd4Name")));
                    Picasso.with(context).load(map.get("OfferProd4ImageUrl")).into(holder.cartofferimgProduct4);
                    holder.cartOffertxtWeight4.setText(Html.fromHtml(map.get("OfferProd4UnitValue")));
                    holder.cartOfferProdPrice4.setText(Html.fromHtml(map.get("OfferProd4Price")));
                }


                // Both buttons get the plus button's toString as their description; the click
                // handlers below do not read it.
                holder.imgPlus.setContentDescription(String.valueOf(holder.imgPlus));
                holder.imgMinus.setContentDescription(String.valueOf(holder.imgPlus));

                // Plus raises the quantity by one, capped by MaxQty, and saves it through
                // addProductToCart, which also redraws the footer and drops any coupon. The
                // quantity shown in the row, not the cart, is the starting point.
                holder.imgPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (common.is_internet_connected()) {
                            int qty = Integer.valueOf(holder.txtQty.getText().toString());
                            // COMMON_PLACEORDER, when set, holds entries "Id,qty" joined by "@",
                            // for example "12,3@40,1". A matching Id means that qty also counts
                            // toward MaxQty.
                            String placeorder = common.getSession(ConstValue.COMMON_PLACEORDER);

                            if (!placeorder.equals("")) {
                                Boolean found = false;

                                String[] parts = placeorder.split("@");
                                for (int i = 0; i < parts.length; i++) {
                                    if (!found) {
                                        String[] subpart = parts[i].split(",");
                                        // A malformed entry, such as one without a comma, throws
                                        // here and is skipped with a stack trace; the loop moves
                                        // on to the next entry.
                                        try {
                                            if (subpart[0].equals(map.get("Id"))) {
                                                int bqty = Integer.parseInt(subpart[1]);
                                                qty = ++qty;
                                                int tmp = qty + bqty;
                                                int max = Integer.valueOf(map.get("MaxQty"));
                                                // Worked example: MaxQty 10, entry qty 3, shown qty
                                                // 6. The new qty is 7 and the sum is 10, so qty is
                                                // capped to 10 - 3 = 7 and saved. The toast shows it
                                                // and the method returns.
                                                if (tmp >= max) {
                                                    qty = max - bqty;
                                                    holder.txtQty.setText(String.valueOf(qty));
                                                    addProductToCart(map, qty);
                                                    common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + qty + ".");
                                                    return;
                                                } else {
                                                    holder.txtQty.setText(String.valueOf(qty));
                                                    addProductToCart(map, qty);
                                                    // found stops later entries with the same Id from
                                                    // being applied again, though the loop still runs to
                                                    // its end.
                                                    found = true;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                // With no matching entry the cap is the same as in the branch for
                                // an empty session value. Example: MaxQty 5 and a shown 4 give 5,
                                // which is not below 5, so 5 is saved with the maximum toast; a
                                // shown 2 gives 3, saved quietly.
                                if (!found) {
                                    qty = ++qty;
                                    int max = Integer.valueOf(map.get("MaxQty"));
                                    // Reaching the maximum exactly also shows the toast, because
                                    // the test is strictly below.
                                    if (qty < max) {
                                        holder.txtQty.setText(String.valueOf(qty));
                                        addProductToCart(map, qty);
                                    } else {
                                        qty = max;
                                        holder.txtQty.setText(String.valueOf(qty));
                                        addProductToCart(map, qty);
                                        common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + max + ".");
                                    }
                                }
                            } else {
                                qty = ++qty;
                                int max = Integer.valueOf(map.get("MaxQty"));
                                if (qty < max) {
                                    holder.txtQty.setText(String.valueOf(qty));
                                    addProductToCart(map, qty);
                                } else {
                                    qty = max;
                                    holder.txtQty.setText(String.valueOf(qty));
                                    addProductToCart(map, qty);
                                    common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + max + ".");
                                }
                            }

                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                        }
                    }
                });

                // Minus lowers the quantity by one. Reaching 0, or tapping when it already reads
                // 0, removes the row instead of saving a quantity of 0.
                holder.imgMinus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (common.is_internet_connected()) {
                            int qty = Integer.valueOf(holder.txtQty.getText().toString());
                            if (qty > 0) {
                                qty = --qty;
                                if (qty == 0) {
                                    // position is the index captured at bind time. removeItem
                                    // calls notifyDataSetChanged, so the rows are rebound with new
                                    // positions.
                                    removeItem(position);
                                } else {
                                    holder.txtQty.setText(String.valueOf(qty));
                                    addProductToCart(map, qty);
                                }
                            } else if (qty == 0) {
                                removeItem(position);
                            }
                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                        }
                    }
                });

                // The main image block is shown only for IsDisplayImage "True" in any case; null
                // or empty hides it.
                if (map.get("IsDisplayImage") != null && !map.get("IsDisplayImage").isEmpty()
                        && map.get("IsDisplayImage").equalsIgnoreCase("True")) {
                    holder.mRlMainProductImage.setVisibility(View.VISIBLE);
                } else {
                    holder.mRlMainProductImage.setVisibility(View.GONE);
                }

                // An empty ImageUrl hides the image. Otherwise the loading drawable stands in
                // while the image loads and also when loading fails.
                if (map.get("ImageUrl").equalsIgnoreCase("")) {
                    holder.imgProduct.setVisibility(View.GONE);
                } else {
                    try {
                        holder.imgProduct.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(map.get("ImageUrl")).placeholder(R.drawable.loading).error(R.drawable.loading).into(holder.imgProduct);
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "ImageLoad:293:" + ex.getMessage(), ViewCartActivity.this);
                    }
                }

                // The row's position is stored as text in the content description and parsed back
                // on click.
                holder.btnRemove.setContentDescription(String.valueOf(position));
                holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            if (common.is_internet_connected()) {
                                // A description that is not a number throws, and the catch only
                                // logs it.
                                removeItem(Integer.parseInt(v.getContentDescription().toString()));
                            } else {
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }

                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "btnRemove.onClick() 174: Error: " + ex.getMessage(), ViewCartActivity.this);
                        }
                    }
                });

            } catch (Exception ex) {
                CommonClass.writelog(tag, "onBindViewHolder:70:" + ex.getMessage(), ViewCartActivity.this);
            }
        }

        /**
         * Removes one entry: the same index is dropped from postItems and from the cart, a toast
         * names the item, and the list and footer redraw. The applied coupon is then cleared, as
         * on any quantity change.
         */
        public void removeItem(int position) {
            final HashMap<String, String> map = getItem(position);
            // Toast text is the name, unit value and unit, read from the entry's map.
            String s = map.get("Name") + " " + map.get("UnitValue") + " " + map.get("Unit");
            postItems.remove(position);
            myCart.remove_item_cart(position);
            common.setToastMessage(s + " " + getResources().getString(R.string.Isrmv));
            notifyDataSetChanged();
            updateValueFooter();
            // An empty cart with no recommendations shows the empty-cart background. img was
            // looked up from the activity by the ViewHolder constructor.
            if (myCart.get_total_items() == 0) {
                if (mRecommendItems.size() == 0) {

                    img.setVisibility(View.VISIBLE);
                }
            }

            // The coupon is cleared because the cart contents changed.
            mEdtCoupanCode.setText("");
            mCouponCode = "";
            mTxtMessage.setText("");
            ConstValue.setCouPonCode(ViewCartActivity.this, "");
            findViewById(R.id.rlMessageView).setVisibility(View.GONE);
        }

        /**
         * Views of one row_cart row. The constructor also stores the activity's empty-cart image
         * in the adapter field img, so every new holder sets it again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View mRlMainProductImage;
            ImageView imgProduct;
            TextView txtName, txtUnit, txtWeight, txtPrice, txtQty;
            Button imgPlus, imgMinus, btnRemove;
            TextView cartofferview, cartoffertext, cartview1, cartview2, cartview3, cartview4;
            LinearLayout cartllofferitem1, cartllofferitem2, cartllofferitem3, cartllofferitem4;
            ImageView cartofferimgProduct1, cartofferimgProduct2, cartofferimgProduct3, cartofferimgProduct4;
            TextView cartofferProdText1, cartOffertxtWeight1, cartOfferProdPrice1;
            TextView cartofferProdText2, cartOffertxtWeight2, cartOfferProdPrice2;
            TextView cartofferProdText3, cartOffertxtWeight3, cartOfferProdPrice3;
            TextView cartofferProdText4, cartOffertxtWeight4, cartOfferProdPrice4;
            View ll_OutOfStock;


            public ViewHolder(View itemView) {
                super(itemView);
                mRlMainProductImage = itemView.findViewById(R.id.rlMainProductImage);
                imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtUnit = (TextView) itemView.findViewById(R.id.textUnit);
                txtWeight = (TextView) itemView.findViewById(R.id.textWeight);
                txtPrice = (TextView) itemView.findViewById(R.id.textPrice);
                txtQty = (TextView) itemView.findViewById(R.id.textView10);
                img = (ImageView) context.findViewById(R.id.imgcartbg);
                imgPlus = (Button) itemView.findViewById(R.id.imgMore);
                imgMinus = (Button) itemView.findViewById(R.id.imgLess);
                btnRemove = (Button) itemView.findViewById(R.id.btnRemove);
                cartofferview = (TextView) itemView.findViewById(R.id.cartofferview);
                cartoffertext = (TextView) itemView.findViewById(R.id.cartoffertext);
                cartview1 = (TextView) itemView.findViewById(R.id.cartview1);
                cartview2 = (TextView) itemView.findViewById(R.id.cartview2);
                cartview3 = (TextView) itemView.findViewById(R.id.cartview3);
                cartview4 = (TextView) itemView.findViewById(R.id.cartview4);
                cartllofferitem1 = (LinearLayout) itemView.findViewById(R.id.cartllofferitem1);
                cartofferimgProduct1 = (ImageView) itemView.findViewById(R.id.cartofferimgProduct1);
                cartofferProdText1 = (TextView) itemView.findViewById(R.id.cartofferProdText1);
                cartOffertxtWeight1 = (TextView) itemView.findViewById(R.id.cartOffertxtWeight1);
                cartOfferProdPrice1 = (TextView) itemView.findViewById(R.id.cartOfferProdPrice1);
                cartllofferitem2 = (LinearLayout) itemView.findViewById(R.id.cartllofferitem2);
                cartofferimgProduct2 = (ImageView) itemView.findViewById(R.id.cartofferimgProduct2);
                cartofferProdText2 = (TextView) itemView.findViewById(R.id.cartofferProdText2);
                cartOffertxtWeight2 = (TextView) itemView.findViewById(R.id.cartOffertxtWeight2);
                cartOfferProdPrice2 = (TextView) itemView.findViewById(R.id.cartOfferProdPrice2);
                cartllofferitem3 = (LinearLayout) itemView.findViewById(R.id.cartllofferitem3);
                cartofferimgProduct3 = (ImageView) itemView.findViewById(R.id.cartofferimgProduct3);
                cartofferProdText3 = (TextView) itemView.findViewById(R.id.cartofferProdText3);
                cartOffertxtWeight3 = (TextView) itemView.findViewById(R.id.cartOffertxtWeight3);
                cartOfferProdPrice3 = (TextView) itemView.findViewById(R.id.cartOfferProdPrice3);
                cartllofferitem4 = (LinearLayout) itemView.findViewById(R.id.cartllofferitem4);
                cartofferimgProduct4 = (ImageView) itemView.findViewById(R.id.cartofferimgProduct4);
                cartofferProdText4 = (TextView) itemView.findViewById(R.id.cartofferProdText4);
                cartOffertxtWeight4 = (TextView) itemView.findViewById(R.id.cartOffertxtWeight4);
                cartOfferProdPrice4 = (TextView) itemView.findViewById(R.id.cartOfferProdPrice4);

                ll_OutOfStock = itemView.findViewById(R.id.ll_OutOfStock);

            }
        }

        @Override
        public int getItemCount() {
            // No list yet, as during the first refresh, counts as zero rows.
            return postItems == null ? 0 : postItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Writes qty into the row's map, which is the same object postItems holds, then saves that
         * map to the cart and redraws the footer. The coupon lines sit after the catch, so the
         * coupon is cleared even when saving failed.
         */
        public void addProductToCart(final HashMap<String, String> map, int qty) {

            try {
                map.put("qty", String.valueOf(qty));
                myCart.add_to_cart(map);
                updateValueFooter();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "addProductToCart:265:" + ex.getMessage(), ViewCartActivity.this);
            }

            mEdtCoupanCode.setText("");
            mCouponCode = "";
            mTxtMessage.setText("");
            ConstValue.setCouPonCode(ViewCartActivity.this, "");
            findViewById(R.id.rlMessageView).setVisibility(View.GONE);
        }

        /**
         * The adapter's first price refresh, started by the one-argument constructor. It blocks
         * the screen with a ProgressDialog, asks GET_VARIANTS_BYIDS for current prices, and
         * updates or removes cart entries. It then loads postItems and applies the reply's display
         * flags and session values.
         */
        public class getResultTask extends AsyncTask<String, Void, String> {
            String varientsIds = "";

            @Override
            protected void onPreExecute() {
                isAcyncCall = true;
                super.onPreExecute();
                try {
                    // Not cancelable by the user; only onPostExecute or onCancelled closes it.
                    dialog = new ProgressDialog(context, R.style.MyTheme);
                    dialog.setCancelable(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.show();

                    // Same "Id$qty" list as the coupon task, for example "12$2,40$1".
                    final ArrayList<HashMap<String, String>> array = myCart.get_items();

                    for (int i = 0; i < array.size(); i++) {
                        HashMap<String, String> map = (HashMap<String, String>) array.get(i);
                        varientsIds += map.get("Id") + "$" + map.get("qty");
                        if (i < array.size() - 1) {
                            varientsIds += ",";
                        }
                    }
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "getResultTask:onPreExecute:349::" + ex.getMessage(), ViewCartActivity.this);
                }

            }

            @Override
            protected String doInBackground(String... params) {
                String responseString = null;
                // Flag "2" and OrderId "0" go with the list. The coupon sent is whatever
                // mCouponCode holds, which is "" when none is applied.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                nameValuePairs.add(new BasicNameValuePair("Flag", "2"));
                nameValuePairs.add(new BasicNameValuePair("OrderId", "0"));
                nameValuePairs.add(new BasicNameValuePair("ComaSepratedIdsString", varientsIds));
                nameValuePairs.add(new BasicNameValuePair("couponCode", mCouponCode));

                JSONParser jsonParser = new JSONParser();
                if (common.is_internet_connected()) {
                    try {
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_VARIANTS_BYIDS, "GET", nameValuePairs);
                        obj = new JSONObject(json_responce);

                        // "items" is read as a string and then parsed again into an array.
                        JSONArray postItemsJArray = new JSONArray(obj.getString("items"));
                        // Clears the adapter's list in the background; onPostExecute replaces it
                        // with a fresh read of the cart.
                        if (postItems != null) postItems.clear();
                        for (int i = 0; i < postItemsJArray.length(); i++) {
                            // A price of "-1" drops the variant from the cart; any other value
                            // replaces the entry's price. Example: items
                            // [{"Id":"12","Price":"55"},{"Id":"40","Price":"-1"}] sets 12 to 55
                            // and removes 40.
                            if (!postItemsJArray.getJSONObject(i).getString("Price").equals("-1")) {
                                myCart.update_item_price_cart(postItemsJArray.getJSONObject(i).getString("Id"), postItemsJArray.getJSONObject(i).getString("Price"));
                            } else {
                                myCart.remove_item_by_id(postItemsJArray.getJSONObject(i).getString("Id"));
                            }
                        }

                    } catch (JSONException e) {
                        responseString = e.getMessage();
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                    }

                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }

                return responseString;
            }

            @Override
            protected void onPostExecute(String success) {
                // Cleared before any outcome is handled, so the flag drops even when the reply is
                // bad.
                isAcyncCall = false;

                try {
                    // null means the request and all parsing worked; any other value is an error
                    // text shown as a long toast.
                    if (success == null) {
                        // The cart is read after the price changes, so rows show the updated
                        // prices and none of the removed variants.
                        postItems = myCart.get_items();
                        if (postItems != null) {
                            try {
                                /**
                                 * Apply For Coupon Code
                                 */
                                if (obj.has("IsDisplayApplyCouponCode") &&
                                        obj.getString("IsDisplayApplyCouponCode") != null
                                        && !obj.getString("IsDisplayApplyCouponCode").isEmpty()
                                        && obj.getString("IsDisplayApplyCouponCode").equalsIgnoreCase("1")) {

                                    ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.VISIBLE);

                                } else {
                                    ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.GONE);

                                }
                                // ShowMessage "true" in any case shows the notice; any other value
                                // hides it.
                                if (obj.getString("ShowMessage").equalsIgnoreCase("true")) {
                                    context.findViewById(R.id.notetxt).setVisibility(View.VISIBLE);

                                } else {

                                    context.findViewById(R.id.notetxt).setVisibility(View.GONE);

                                }

                                // Message feeds the footer notice through updateValueFooter, and
                                // PageType picks the notice's click target. A key missing from the
                                // reply throws, which skips the layout reveal and the redraw
                                // below.
                                common.setSession(ConstValue.COMMON_CARTORDERTEXT, obj.getString("Message"));
                                common.setSession(ConstValue.COMMON_DISCOUNTAMOUNT, obj.getString("Discount"));
                                common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, obj.getString("ShippingCharge"));
                                common.setSession(ConstValue.COMMON_PAGETYPE, obj.getString("PageType"));

                                // The main cart layout becomes visible only here, after a complete
                                // reply.
                                context.findViewById(R.id.viewcartlayout).setVisibility(View.VISIBLE);

                                dialog.dismiss();
                                notifyDataSetChanged();
                                // The footer total follows the refreshed prices.
                                updateValueFooter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(context, success, Toast.LENGTH_LONG).show();
                    }

                    // Also closes the dialog after an error toast or a JSON failure caught in the
                    // inner block.
                    dialog.dismiss();
                } catch (Exception ex) {
                    dialog.dismiss();
                    CommonClass.writelog(tag, "getResultTask:onPostExecute:424:" + ex.getMessage(), ViewCartActivity.this);
                }
            }

            /**
             * Closes the dialog if the task is cancelled before it finishes.
             */
            protected void onCancelled() {
                dialog.dismiss();
            }
        }

    }


    /**
     * Routes the continue row and its button to the same action; any exception is swallowed
     * without a log.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.linearLayout2:
                    getcartconti();
                    break;

                case R.id.buttonContinue:
                    getcartconti();
                    break;

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Continue requires a connection and a non-empty cart. It runs the activity's getResultTask,
     * whose reply decides the next screen.
     */
    public void getcartconti() {
        if (common.is_internet_connected()) {
            if (myCart.get_total_items() > 0) {
                getResultTask getresult = new getResultTask();
                getresult.execute();

            } else {
                common.setToastMessage(getResources().getString(R.string.noItemInCart));
            }
        } else {
            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }
    }


    /**
     * Checkout price refresh. It sends the same request and makes the same cart updates as the
     * adapter's getResultTask, but shows the progress bar instead of a dialog, and afterwards
     * chooses the next screen from the reply. It writes the activity's postItems and obj.
     */
    public class getResultTask extends AsyncTask<String, Void, String> {
        String varientsIds = "";

        @Override
        protected void onPreExecute() {
            isAcyncCall = true;
            super.onPreExecute();
            // The spinner is hidden at the end of onPostExecute, on the success, error and
            // exception paths.
            mProgressbar.setVisibility(View.VISIBLE);
            final ArrayList<HashMap<String, String>> array = myCart.get_items();

            for (int i = 0; i < array.size(); i++) {
                HashMap<String, String> map = (HashMap<String, String>) array.get(i);
                varientsIds += map.get("Id") + "$" + map.get("qty");
                if (i < array.size() - 1) {
                    varientsIds += ",";
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("Flag", "2"));
            nameValuePairs.add(new BasicNameValuePair("OrderId", "0"));
            nameValuePairs.add(new BasicNameValuePair("ComaSepratedIdsString", varientsIds));
            nameValuePairs.add(new BasicNameValuePair("couponCode", mCouponCode));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_VARIANTS_BYIDS, "GET", nameValuePairs);
                    obj = new JSONObject(json_responce);

                    JSONArray postItemsJArray = new JSONArray(obj.getString("items"));
                    // This is the activity's postItems, not the adapter's list; it only has a
                    // value after an earlier run of this task.
                    if (postItems != null) postItems.clear();
                    for (int i = 0; i < postItemsJArray.length(); i++) {
                        if (!postItemsJArray.getJSONObject(i).getString("Price").equals("-1")) {
                            myCart.update_item_price_cart(postItemsJArray.getJSONObject(i).getString("Id"), postItemsJArray.getJSONObject(i).getString("Price"));
                        } else {
                            myCart.remove_item_by_id(postItemsJArray.getJSONObject(i).getString("Id"));
                        }
                    }

                } catch (JSONException e) {
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }

            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            isAcyncCall = false;
            try {
                if (success == null) {
                    postItems = myCart.get_items();
                    // The list is rebuilt from the cart with the two-argument adapter, so no
                    // second request goes out.
                    mcartAdapter = new CartAdapterNew(ViewCartActivity.this, 0);
                    mCartItemRecyclerview.setAdapter(mcartAdapter);
                    if (postItems != null) {
                        try {
                            /**
                             * Apply For Coupon Code
                             */
                            if (obj.has("IsDisplayApplyCouponCode") &&
                                    obj.getString("IsDisplayApplyCouponCode") != null
                                    && !obj.getString("IsDisplayApplyCouponCode").isEmpty()
                                    && obj.getString("IsDisplayApplyCouponCode").equalsIgnoreCase("1")) {

                                ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.VISIBLE);

                            } else {
                                ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.GONE);

                            }
                            // The notice is shown for "true" in any case and hidden for any other
                            // value.
                            if (obj.getString("ShowMessage").equalsIgnoreCase("true")&&!obj.getString("ShowMessage").equalsIgnoreCase(null)) {
                                mNoticetxt.setVisibility(View.VISIBLE);

                            } else {

                                mNoticetxt.findViewById(R.id.notetxt).setVisibility(View.GONE);

                            }
                            // Unlike the first refresh, PageType is not stored here, so the notice
                            // keeps the target set when the screen loaded.
                            common.setSession(ConstValue.COMMON_CARTORDERTEXT, obj.getString("Message"));
                            common.setSession(ConstValue.COMMON_DISCOUNTAMOUNT, obj.getString("Discount"));
                            common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, obj.getString("ShippingCharge"));

                            // OrderAllow "false" in any case sends the user to pay first with the
                            // reply's OrderText and OrderAmount and closes the cart; any other
                            // value goes on to the existing-order check. A reply without
                            // OrderAllow throws, and neither happens.
                            if (obj.getString("OrderAllow").equalsIgnoreCase("false")&&!obj.getString("OrderAllow").equalsIgnoreCase(null)) {
                                Intent i = new Intent(ViewCartActivity.this, PaymentBeforeOrderActivity.class);
                                i.putExtra("ordertxt", obj.getString("OrderText"));
                                i.putExtra("orderamount", obj.getString("OrderAmount"));
                                startActivity(i);
                                finish();

                                common.onClickAnimation(ViewCartActivity.this);
                            } else {
                                getExistingOrderTask getexisti = new getExistingOrderTask();
                                getexisti.execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Error text from doInBackground, such as the no-internet message.
                    Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();
                }

                mProgressbar.setVisibility(View.GONE);
            } catch (Exception ex) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getResultTask:onPostExecute:424:" + ex.getMessage(), ViewCartActivity.this);
            }
        }

        protected void onCancelled() {
            ringProgressDialog.dismiss();
        }

    }

    /**
     * Asks GETEXISTINGORDER about an existing order for this customer and these variants. A found
     * order opens OrderMergeActivity; otherwise DeliveryTimeSlotListActivity opens.
     */
    public class getExistingOrderTask extends AsyncTask<String, Void, String> {
        String varientsIds = "";
        /**
         * Set in doInBackground and read in onPostExecute; jObj holds the first reply element when
         * an order is found.
         */
        boolean orderfound;
        JSONObject jObj;

        @Override
        protected void onPreExecute() {
            isAcyncCall = true;
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
            final ArrayList<HashMap<String, String>> array = myCart.get_items();

            for (int i = 0; i < array.size(); i++) {
                HashMap<String, String> map = (HashMap<String, String>) array.get(i);
                // Ids only, without quantities, for example "12,40".
                varientsIds += map.get("Id");
                if (i < array.size() - 1) {
                    varientsIds += ",";
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("ComaSepratedIdsString", varientsIds));

            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETEXISTINGORDER, "GET", nameValuePairs);
                    // The reply must be a JSON array, and only its first element is read. An empty
                    // array throws JSONException, and its message is shown as a toast.
                    JSONArray postItemsJArray = new JSONArray(json_responce);

                    // OrderStatus "false" in any case means no order; any other value keeps the
                    // element as the found order.
                    if (postItemsJArray.getJSONObject(0).getString("OrderStatus").equalsIgnoreCase("false")) {
                        orderfound = false;

                    } else {
                        jObj = postItemsJArray.getJSONObject(0);
                        orderfound = true;

                    }

                } catch (JSONException e) {
                    responseString = e.getMessage();
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                }

            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                isAcyncCall = false;

                if (success == null) {
                    if (orderfound) {
                        // The order's id and status go into the session, and the whole element is
                        // passed as JSON text to the merge screen.
                        common.setSession(ConstValue.COMMON_EXISTINGORDERID, jObj.getString("Id"));
                        common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, jObj.getString("OrderStatus"));
                        Intent intent = new Intent(ViewCartActivity.this, OrderMergeActivity.class);
                        intent.putExtra("eorder", jObj.getString("Id"));
                        intent.putExtra("ejson", jObj.toString());
                        startActivity(intent);
                        common.onClickAnimation(ViewCartActivity.this);
                    } else {
                        // Clears the stored id and status, so a value from an earlier check does
                        // not remain.
                        common.setSession(ConstValue.COMMON_EXISTINGORDERID, "");
                        common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, "");
                        Intent intent = new Intent(ViewCartActivity.this, DeliveryTimeSlotListActivity.class);
                        startActivity(intent);
                        common.onClickAnimation(ViewCartActivity.this);
                    }
                } else {
                    common.setToastMessage(success);
                }

                mProgressbar.setVisibility(View.GONE);
            } catch (JSONException e) {
                // A JSON error while reading the found order hides the spinner and keeps the user
                // on this screen.
                mProgressbar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        protected void onCancelled() {
            ringProgressDialog.dismiss();
        }

    }
}
