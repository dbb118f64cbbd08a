/*
 * Shows the farm-house shopping cart, lets the user change quantities, remove lines and apply a
 * coupon, and starts checkout. Cart lines live in MyFarmCart. The CartAdapterNew list mirrors that
 * store by index, and its constructor starts a task that refreshes prices from the server and
 * drops lines priced "-1". Footer totals come from the cart, and the notice text comes from
 * CommonClass session values that the server replies fill in. Checkout runs the outer
 * getResultTask, whose reply may stop the order, send the user to pay first, or start
 * getExistingOrderTask, which reads that stored reply to open the order summary. Any quantity
 * change or removal clears the applied coupon.
 */
package com.dalsarel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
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
import com.dalsarel.util.MyFarmCart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the continue layout and the continue button; both
 * ids go to getcartconti.
 */
public class ViewFarmCartActivity extends CommonAppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it. The cart refresh and order tasks set it true when they
     * start and false when their onPostExecute runs; onCancelled does not reset it.
     */
    public static Boolean isAcyncCall = false;
    TextView mNoticetxt, _totalItems, _totalPrice;
    ProgressBar mProgressbar;
    ImageView catbg;
    RecyclerView mCartItemRecyclerview;
    CartAdapterNew mcartAdapter;
    MyFarmCart myCart;
    CommonClass common;
    ViewFarmCartActivity con;
    ProgressDialog ringProgressDialog;
    /**
     * Value of the "searchcount" intent extra, or 0 when it is missing or not a number. A value of
     * 4 makes Back and Up open home_activity_new in a cleared task instead of returning to the
     * previous screen.
     */
    int count = 0;
    Button mBtnContinue;
    RecyclerView mRecommendRecyclerview;
    RelativeLayout mLLRecommend;
    /**
     * Last cart reply parsed by the outer getResultTask. getExistingOrderTask reads the delivery
     * slot, date, message, discount and shipping charge from it, so a reply must be stored before
     * that task finishes.
     */
    JSONObject obj;
    LinearLayout mLLContinue, mShippingLayout;
    String tag = "ViewFarmCartActivity";
    /**
     * Reply to the coupon request. It is reset to null before each request, so a failed call reads
     * as no reply in onPostExecute.
     */
    JSONObject mJsonResponse;
    TextView orderlimittxt, ordershippingtxt, orderdiscounttxt;
    private InputMethodManager inputMethod;
    private View mRlApplyCoupan, mLlCoupanCodeView, mLlApplyCoupanFail, mRlApplyCoupanSucess;
    private TextView mBtnApply, mTxtMessage, mBtnRemoved;
    private TextInputLayout mInputEdtCouponCode;
    private EditText mEdtCoupanCode;
    /**
     * The activity's copy of the cart lines, reloaded from MyFarmCart after each successful
     * checkout refresh. The adapter keeps its own separate list.
     */
    private ArrayList<HashMap<String, String>> postItems;
    private ArrayList<JSONObject> mRecommendItems = new ArrayList<>();
    /**
     * Coupon code the server accepted, sent as couponCode with every cart request; an empty string
     * means no coupon. It is cleared when the cart contents change or the user removes it.
     */
    private String mCouponCode = "";

    /**
     * Builds the views and the adapter, clears session amounts and the coupon left from an earlier
     * visit, reads the back-navigation flag, and wires the notice and coupon controls. Everything
     * sits in one try, so an exception part-way is logged and the remaining setup steps are
     * skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cart);

        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getResources().getString(R.string.my_cart));


            con = new ViewFarmCartActivity();
            common = new CommonClass(this);
            // The activity's own cart store. The footer total, the coupon check and the checkout
            // check read this instance, not the adapter's.
            myCart = new MyFarmCart(this);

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
            // The adapter constructor itself starts the adapter's getResultTask when the cart has
            // items, so a price refresh begins as soon as the screen is built.
            mcartAdapter = new CartAdapterNew(ViewFarmCartActivity.this);
            mCartItemRecyclerview.setAdapter(mcartAdapter);


            mLLRecommend = (RelativeLayout) findViewById(R.id.ll_recommandation);
            mLLRecommend.setVisibility(View.GONE);


            mRecommendRecyclerview = (RecyclerView) findViewById(R.id.recommRecyclerview);
            mRecommendRecyclerview.setNestedScrollingEnabled(false);
            mRecommendRecyclerview.setVisibility(View.GONE);

            initlistner();

            // Clears the shipping, discount and notice values from earlier visits. The cart reply
            // writes fresh ones, and until then the footer notice is empty.
            common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, "");
            common.setSession(ConstValue.COMMON_DISCOUNTAMOUNT, "");
            common.setSession(ConstValue.COMMON_CARTORDERTEXT, "");
            ConstValue.setCouPonCode(ViewFarmCartActivity.this, "");
            try {
                // getStringExtra returns null when the extra is absent, and parseInt then throws,
                // so the catch sets count to 0.
                count = Integer.parseInt(getIntent().getStringExtra("searchcount"));
            } catch (Exception ex) {
                count = 0;
            }

            CommonClass.AnalyticCall(this, "MyFarmCart", "6");
            updateValueFooter();

            // What the notice does depends on the PageType the last cart reply stored. "3" opens
            // the payment gateway, "7" the share screen, "9" notifications, "13" the blog list and
            // "14" product detail. "4", "5", "6" and any other value do nothing.
            mNoticetxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("3")) {
                        Intent i = new Intent(ViewFarmCartActivity.this, PaymentGatewayActivity.class);
                        startActivity(i);
                        common.onClickAnimation(ViewFarmCartActivity.this);
                    } else if (!common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("4") && !common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("5") &&
                            !common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("6")) {
                        if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("7")) {
                            Intent i = new Intent(ViewFarmCartActivity.this, shareapp.class);
                            startActivity(i);
                            common.onClickAnimation(ViewFarmCartActivity.this);
                        } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("9")) {
                            Intent intent = new Intent(ViewFarmCartActivity.this, NotificationListActivity.class);
                            startActivity(intent);
                            common.onClickAnimation(ViewFarmCartActivity.this);
                        } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("13")) {
                            Intent i = new Intent(ViewFarmCartActivity.this, Bolg_main_activity.class);
                            startActivity(i);
                            common.onClickAnimation(ViewFarmCartActivity.this);
                        } else if (common.getSession(ConstValue.COMMON_PAGETYPE).equalsIgnoreCase("14")) {
                            Intent i = new Intent(ViewFarmCartActivity.this, ProductDetailPage.class);
                            startActivity(i);
                            common.onClickAnimation(ViewFarmCartActivity.this);
                        }
                    }
                }
            });

            // The coupon panel starts with the entry view shown, the apply panel hidden and the
            // input's error state off. MyTextWatcher is attached so typing updates the input
            // layout.
            inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mRlApplyCoupan = (View) findViewById(R.id.rlApplyCoupan);
            mRlApplyCoupan.setVisibility(View.GONE);
            mLlCoupanCodeView = (View) findViewById(R.id.llCoupanCodeView);
            mLlCoupanCodeView.setVisibility(View.VISIBLE);
            mInputEdtCouponCode = (TextInputLayout) findViewById(R.id.inputEdtCouponCode);
            mInputEdtCouponCode.setErrorEnabled(false);
            mEdtCoupanCode = (EditText) findViewById(R.id.edtCoupanCode);
            mEdtCoupanCode.addTextChangedListener(new MyTextWatcher(mInputEdtCouponCode));
            mBtnApply = (TextView) findViewById(R.id.btnApply);
            mTxtMessage = (TextView) findViewById(R.id.txtMessage);
            mBtnRemoved = (TextView) findViewById(R.id.btnRemoved);
            // The result row stays hidden until a coupon reply that carries a message arrives.
            findViewById(R.id.rlMessageView).setVisibility(View.GONE);
            // Apply does nothing when the cart is empty, and shows a toast when the code is blank.
            // Otherwise it hides the keyboard and runs getApplyCoupanCode, which sends the trimmed
            // text.
            mBtnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        if (myCart.get_total_items() > 0) {
                            hideKeyboard(ViewFarmCartActivity.this);
                            if (mEdtCoupanCode.getText() == null || mEdtCoupanCode.getText().toString().trim().isEmpty())
                                CommonClass.showToast(ViewFarmCartActivity.this, "Please enter coupon code.");
                            else {
                                new getApplyCoupanCode().execute();
                            }
                        }
                    } catch (Exception ex) {
                        CommonClass.printStackTrace(ex);
                    }

                }
            });
            // Removing the coupon only clears local state and the stored code. The footer is not
            // recomputed here; the next cart request simply goes out without a coupon.
            mBtnRemoved.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mCouponCode = "";
                    mEdtCoupanCode.setText("");
                    mTxtMessage.setText("");
                    findViewById(R.id.rlMessageView).setVisibility(View.GONE);
                    ConstValue.setCouPonCode(ViewFarmCartActivity.this, mCouponCode);
                }
            });
        } catch (Exception ex) {

            CommonClass.writelog(tag, "OnCreate:152:" + ex.getMessage(), ViewFarmCartActivity.this);

        }
    }

    /**
     * Both continue views use this activity's onClick, which sends them both to getcartconti.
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
     * Shows the total from MyFarmCart and the notice from the session value that the cart reply
     * wrote, and hides the coupon card when the cart is empty. The parent's updateBugts runs even
     * when these steps throw, because it sits after the catch.
     */
    public void updateValueFooter() {
        try {

            _totalPrice.setText(String.valueOf(myCart.get_order_total()));
            // The notice is rendered as HTML. Before the first reply it is the empty string set in
            // onCreate.
            mNoticetxt.setText(Html.fromHtml(common.getSession(ConstValue.COMMON_CARTORDERTEXT)));
            if (myCart.get_total_items() <= 0) {
                ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "updateValueFooter::264:" + ex.getMessage(), ViewFarmCartActivity.this);

        }
        super.updateBugts();

    }

    /**
     * With an empty cart it shows a toast and opens home. finish only schedules the close, so the
     * adapter and footer below are still refreshed. No server call is made here.
     */
    @Override
    protected void onResume() {
        CommonClass.AnalyticCall(this, "MyFarmCart", "6");
        if (!common.is_internet_connected())
            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);

        if (myCart.get_total_items() < 1) {

            common.setToastMessage("No item in cart");
            Intent intent = new Intent(this, home_activity_new.class);
            startActivity(intent);
            finish();
        }
        mcartAdapter.notifyDataSetChanged();
        updateValueFooter();

        super.onResume();
    }

    /**
     * Reuses the home menu but leaves only the refresh item visible.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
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

        // Taps on the custom action view are forwarded through performIdentifierAction, so they
        // reach onOptionsItemSelected as a nav_refresh selection.
        final View count6 = refresh.getActionView();
        count6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(refresh.getItemId(), 0);
            }
        });

        return true;

    }

    /**
     * Up behaves like onBackPressed. Refresh rebinds the rows and footer from local cart data, or
     * goes home when the cart is empty; it does not ask the server for new prices.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        try {
            int id = item.getItemId();

            if (id == android.R.id.home) {
                if (count == 4) {
                    Intent i = new Intent(getApplicationContext(), home_activity_new.class);
                    // NEW_TASK together with CLEAR_TASK starts home as the root of a fresh task,
                    // which removes this screen and everything under it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    common.onBackClickAnimation(this);
                } else {
                    super.onBackPressed();
                    common.onBackClickAnimation(this);
                }
            } else if (id == R.id.nav_refresh) {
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
                } else
                    CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);

            }

        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }

        // The parent handler is still called for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same count rule as the Up button. With 4, home opens in a cleared task; otherwise the
     * default back behaviour pops this screen.
     */
    @Override
    public void onBackPressed() {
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
     * Both continue views share this path. Exceptions thrown from getcartconti are caught and
     * dropped here.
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
     * Checkout entry point. With a connection and at least one item, it starts the outer
     * getResultTask, which re-prices the cart and then decides where checkout goes. An empty cart
     * only gets a toast.
     */
    public void getcartconti() {

        if (common.is_internet_connected()) {
            if (myCart.get_total_items() > 0) {
                getResultTask getcart = new getResultTask();
                getcart.execute();
            } else {
                common.setToastMessage(getResources().getString(R.string.noItemInCart));
            }

        } else {
            CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, ConstValue.COMMON_INTERNETMSG);
        }


    }

    /**
     * Shows an HTML message in a dialog with a close icon that dismisses it. The checkout refresh
     * calls it when the server reports farm-house ordering as closed.
     */
    public void showMessage(String message) {

        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ViewFarmCartActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.cart_message_dialog_layout, null);
            dialogBuilder.setView(dialogView);

            final AlertDialog alertDialog = dialogBuilder.create();
            ProgressBar bar = (ProgressBar) dialogView.findViewById(R.id.dialogProgressbar);
            TextView detail = (TextView) dialogView.findViewById(R.id.txtDetail);
            detail.setText(Html.fromHtml(message));
            ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adapter over the cart lines. postItems is loaded from myCart.get_items(), so row positions
     * match cart positions, and removeItem relies on this to delete the matching cart entry. Its
     * myCart and common fields are separate instances built from the same activity, and they
     * shadow the activity's fields inside this class.
     */
    private class CartAdapterNew extends RecyclerView.Adapter<CartAdapterNew.ViewHolder> {

        JSONObject obj;
        LayoutInflater viewInflater = null;
        ProgressDialog dialog;
        String tag = "CartAdapterNew";
        ImageView img;
        TextView _totalPrice;
        MyFarmCart myCart;
        CommonClass common;
        private Activity context;
        private ArrayList<HashMap<String, String>> postItems;

        /**
         * With a non-empty cart, this starts CartAdapterNew.getResultTask, the nested task, not
         * the activity's class of the same name. postItems stays null, so no rows appear, until
         * that task completes.
         */
        @SuppressWarnings("unchecked")
        public CartAdapterNew(Activity a) {
            context = a;
            myCart = new MyFarmCart(context);
            common = new CommonClass(context);
            viewInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            if (myCart.get_total_items() > 0) {
                getResultTask getcart = new getResultTask();
                getcart.execute();
            }
        }

        /**
         * Loads the list straight from the cart, with no server refresh; the int argument is not
         * read.
         */
        @SuppressWarnings("unchecked")
        public CartAdapterNew(Activity a, int i) {
            context = a;
            myCart = new MyFarmCart(context);
            common = new CommonClass(context);
            viewInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            postItems = myCart.get_items();

        }

        /**
         * The position maps directly into postItems, whose order matches the cart's.
         */
        public HashMap<String, String> getItem(int position) {
            return postItems.get(position);
        }


        // Inflate the recyclerview item layout xml.
        @Override
        public CartAdapterNew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            Context context = parent.getContext();
            // Inflates row_cart against the parent without attaching it; RecyclerView attaches the
            // view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.row_cart, parent, false);

            return new CartAdapterNew.ViewHolder(view);
        }

        // Called each time a view is bound to a viewholder.
        @Override
        public void onBindViewHolder(CartAdapterNew.ViewHolder holder, final int position) {
            // Fills one row from its map, shows or hides the offer text and up to four offer
            // products, and attaches quantity and remove handlers that capture this map and
            // position. A missing key makes map.get return null and the next call on it throw; the
            // catch logs this and leaves the row partly bound.
            try {
                // A final copy of holder, so the click listeners below can use it.
                final HashMap<String, String> map = getItem(position);
                final CartAdapterNew.ViewHolder holder1 = holder;
                holder1.txtName.setText(Html.fromHtml(map.get("Name")));
                holder1.txtUnit.setText(Html.fromHtml(map.get("Unit")));
                holder1.txtWeight.setText(Html.fromHtml(map.get("UnitValue")));
                holder1.txtPrice.setText(Html.fromHtml(map.get("Price")));
                holder1.txtQty.setText(Html.fromHtml(map.get("qty")));


                // offer text

                if (!map.get("OfferText").trim().equalsIgnoreCase("") && !map.get("OfferText").equalsIgnoreCase("null") && !map.get("OfferText").equalsIgnoreCase("false")) {
                    // Reached only when the offer text is non-blank and is not the literal string
                    // "null" or "false", ignoring case.
                    holder1.cartofferview.setVisibility(View.VISIBLE);
                    holder1.cartoffertext.setVisibility(View.VISIBLE);
                    holder1.cartoffertext.setText(Html.fromHtml(map.get("OfferText")));
                } else {
                    holder1.cartoffertext.setVisibility(View.GONE);
                    holder1.cartofferview.setVisibility(View.GONE);
                }


                // offer product 1
                if (!map.get("OfferProd1Disp").equalsIgnoreCase("false")) {
                    // Each of the four offer slots, with its border view, is shown whenever its
                    // Disp flag is anything other than "false", ignoring case. Picasso loads the
                    // slot image asynchronously.
                    holder1.cartview1.setVisibility(View.VISIBLE);
                    holder1.cartllofferitem1.setVisibility(View.VISIBLE);
                    holder1.cartofferProdText1.setText(Html.fromHtml(map.get("OfferProd1Name")));
                    Picasso.with(context).load(map.get("OfferProd1ImageUrl")).into(holder1.cartofferimgProduct1);
                    holder1.cartOffertxtWeight1.setText(Html.fromHtml(map.get("OfferProd1UnitValue")));
                    holder1.cartOfferProdPrice1.setText(Html.fromHtml(map.get("OfferProd1Price")));
                } else {
                    holder1.cartllofferitem1.setVisibility(View.GONE);
                    holder1.cartview1.setVisibility(View.GONE);
                }


                // offer product 2

                if (!map.get("OfferProd2Disp").equalsIgnoreCase("false")) {
                    holder1.cartllofferitem2.setVisibility(View.VISIBLE);
                    holder1.cartview2.setVisibility(View.VISIBLE);
                    holder1.cartofferProdText2.setText(Html.fromHtml(map.get("OfferProd2Name")));
                    Picasso.with(context).load(map.get("OfferProd2ImageUrl")).into(holder1.cartofferimgProduct2);
                    holder1.cartOffertxtWeight2.setText(Html.fromHtml(map.get("OfferProd2UnitValue")));
                    holder1.cartOfferProdPrice2.setText(Html.fromHtml(map.get("OfferProd2Price")));
                } else {
                    holder1.cartllofferitem2.setVisibility(View.GONE);
                    holder1.cartview2.setVisibility(View.GONE);
                }


                // offer product 3
                if (!map.get("OfferProd3Disp").equalsIgnoreCase("false")) {
                    holder1.cartllofferitem3.setVisibility(View.VISIBLE);
                    holder1.cartview3.setVisibility(View.VISIBLE);
                    holder1.cartofferProdText3.setText(Html.fromHtml(map.get("OfferProd3Name")));
                    Picasso.with(context).load(map.get("OfferProd3ImageUrl")).into(holder1.cartofferimgProduct3);
                    holder1.cartOffertxtWeight3.setText(Html.fromHtml(map.get("OfferProd3UnitValue")));
                    holder1.cartOfferProdPrice3.setText(Html.fromHtml(map.get("OfferProd3Price")));
                } else {
                    holder1.cartllofferitem3.setVisibility(View.GONE);
                    holder1.cartview3.setVisibility(View.GONE);
                }

                // offer product 4
                if (!map.get("OfferProd4Disp").equalsIgnoreCase("false")) {
                    holder1.cartllofferitem4.setVisibility(View.VISIBLE);
                    holder1.cartview4.setVisibility(View.VISIBLE);
                    holder1.cartofferProdText4.setText(Html.fromHtml(map.get("OfferProd4Name")));
                    Picasso.with(context).load(map.get("OfferProd4ImageUrl")).into(holder1.cartofferimgProduct4);
                    holder1.cartOffertxtWeight4.setText(Html.fromHtml(map.get("OfferProd4UnitValue")));
                    holder1.cartOfferProdPrice4.setText(Html.fromHtml(map.get("OfferProd4Price")));
                } else {
                    holder1.cartllofferitem4.setVisibility(View.GONE);
                    holder1.cartview4.setVisibility(View.GONE);
                }


                holder1.imgPlus.setContentDescription(String.valueOf(holder1.imgPlus));
                holder1.imgMinus.setContentDescription(String.valueOf(holder1.imgPlus));
                // Plus handler. The new quantity comes from the row text, not the map. It also
                // checks a booked quantity from the PLACEORDER session string, whose "Id,qty"
                // entries are joined by "@", so that booked plus cart quantity never goes past
                // MaxQty.
                holder1.imgPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (common.is_internet_connected()) {

                            int qty = Integer.valueOf((holder1.txtQty.getText().toString()));

                            String placeorder = common.getSession(ConstValue.COMMON_PLACEORDER);
                            if (!placeorder.equals("")) {

                                Boolean found = false;
                                // Example: "12,2@40,1" splits into "12,2" and "40,1"; for the item
                                // with Id 40, the booked quantity bqty is 1.
                                String[] parts = placeorder.split("@");
                                for (int i = 0; i < parts.length; ++i) {
                                    if (!found) {
                                        String[] subpart = parts[i].split(",");
                                        // A malformed entry, such as one with no comma, throws
                                        // inside this try. It is printed and skipped, and found
                                        // stays false for the entries after it.
                                        try {
                                            if (subpart[0].equals(map.get("Id"))) {
                                                int bqty = Integer.parseInt(subpart[1]);
                                                qty++;
                                                int tmp = qty + bqty;
                                                int max = Integer.valueOf(map.get("MaxQty"));
                                                // Worked example: booked 2, MaxQty 5, shown 3. qty
                                                // becomes 4 and tmp becomes 6, which exceeds the
                                                // cap. The text is set to 5 - 2 = 3 and the method
                                                // returns before addProductToCart, so the stored
                                                // cart quantity stays as it was.
                                                if (tmp > max) {
                                                    qty = max - bqty;
                                                    holder1.txtQty.setText(String.valueOf(qty));
                                                    common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + qty + ".");
                                                    return;
                                                } else {
                                                    holder1.txtQty.setText(String.valueOf(qty));
                                                    addProductToCart(map, qty);
                                                    found = true;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                }

                                // No booked entry matched or none could be parsed, so only MaxQty
                                // limits the new quantity.
                                if (!found) {
                                    int max;
                                    qty++;
                                    max = Integer.valueOf(map.get("MaxQty"));
                                    // Reaching or passing the cap stores exactly MaxQty and shows
                                    // a warning. Example: with MaxQty 5 and 4 shown, qty becomes
                                    // 5, which is not below 5, so 5 is stored with the toast. With
                                    // 5 shown, qty becomes 6 and is clamped back to 5.
                                    if (qty < max) {
                                        holder1.txtQty.setText(String.valueOf(qty));
                                        addProductToCart(map, qty);
                                    } else {
                                        qty = max;
                                        holder1.txtQty.setText(String.valueOf(qty));
                                        addProductToCart(map, qty);
                                        common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + max + ".");
                                    }
                                }
                            } else {
                                // With no PLACEORDER session string, the same MaxQty-only rule
                                // applies.
                                int max;
                                qty++;
                                max = Integer.valueOf(map.get("MaxQty"));
                                if (qty < max) {
                                    holder1.txtQty.setText(String.valueOf(qty));
                                    addProductToCart(map, qty);
                                } else {
                                    qty = max;
                                    holder1.txtQty.setText(String.valueOf(qty));
                                    addProductToCart(map, qty);
                                    common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + max + ".");
                                }
                            }
                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                        }

                    }
                });
                // Minus handler. Going from 1 to 0, or pressing at 0, removes the line. Any other
                // value is lowered by one, shown and saved.
                holder1.imgMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (common.is_internet_connected()) {
                            int qty = Integer.valueOf((holder1.txtQty.getText().toString()));
                            if (qty > 0) {
                                qty--;
                                if (qty == 0) {
                                    removeItem(position);
                                } else {
                                    holder1.txtQty.setText(String.valueOf(qty));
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

                // The image block shows only when IsDisplayImage equals "True", ignoring case. A
                // null or empty value hides it.
                if (map.get("IsDisplayImage") != null && !map.get("IsDisplayImage").isEmpty() && map.get("IsDisplayImage").equalsIgnoreCase("True")) {
                    holder1.mRlMainProductImage.setVisibility(View.VISIBLE);
                } else {
                    holder1.mRlMainProductImage.setVisibility(View.GONE);
                }

                // An empty ImageUrl hides the picture. Otherwise Picasso loads it, with the
                // loading drawable as both placeholder and error image.
                if (map.get("ImageUrl").equalsIgnoreCase("")) {
                    holder1.imgProduct.setVisibility(View.GONE);
                } else {
                    try {
                        holder1.imgProduct.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(map.get("ImageUrl")).placeholder(R.drawable.loading).error(R.drawable.loading).into(holder1.imgProduct);
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "ImageLoad:293:" + ex.getMessage(), ViewFarmCartActivity.this);
                    }
                }

                // The row position is stored as the remove button's content description and parsed
                // back when the button is clicked.
                holder1.btnRemove.setContentDescription(String.valueOf(position));
                holder1.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (common.is_internet_connected()) {
                                removeItem(Integer.parseInt(v.getContentDescription().toString()));
                            } else {
                                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "btnRemove.onClick() 174: Error: " + ex.getMessage(), ViewFarmCartActivity.this);
                        }
                    }
                });
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onBindViewHolder:70:" + ex.getMessage(), ViewFarmCartActivity.this);
            }
        }

        /**
         * Removes the line at position from both this list and the cart, shows a toast with its
         * name, unit value and unit, then refreshes the rows and footer. When the cart and the
         * recommendations are both empty, it shows the empty-cart image that a ViewHolder stored
         * in img.
         */
        public void removeItem(int position) {
            HashMap<String, String> map1 = getItem(position);
            String s = map1.get("Name") + " " + map1.get("UnitValue") + " " + map1.get("Unit");
            postItems.remove(position);
            myCart.remove_item_cart(position);
            common.setToastMessage(s + " " + getResources().getString(R.string.Isrmv));
            notifyDataSetChanged();
            updateValueFooter();
            if (myCart.get_total_items() == 0 && mRecommendItems.size() == 0) {
                img.setVisibility(View.VISIBLE);

            }

            // Clears the coupon, because the server checked it against the previous cart contents;
            // the user has to apply it again.
            mEdtCoupanCode.setText("");
            mCouponCode = "";
            mTxtMessage.setText("");
            ConstValue.setCouPonCode(ViewFarmCartActivity.this, "");
            findViewById(R.id.rlMessageView).setVisibility(View.GONE);

        }

        /**
         * Writes the new quantity into the row's map, which is the list entry itself, then saves
         * it to the cart and updates the footer. The coupon is cleared afterwards, even if saving
         * threw.
         */
        public void addProductToCart(HashMap<String, String> map, int qty) {
            try {
                map.put("qty", String.valueOf(qty));
                myCart.add_to_cart(map);
                updateValueFooter();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "addProductToCart:265:" + ex.getMessage(), ViewFarmCartActivity.this);
            }

            mEdtCoupanCode.setText("");
            mCouponCode = "";
            mTxtMessage.setText("");
            ConstValue.setCouPonCode(ViewFarmCartActivity.this, "");
            findViewById(R.id.rlMessageView).setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            // Reports 0 while the list is still null, which is the case before the first refresh
            // completes.
            return (null == postItems ? 0 : postItems.size());
        }

        public long getItemId(int position) {
            return position;
        }

        // Refreshes the cart prices from the server and updates the adapter's list.
        public class getResultTask extends AsyncTask<String, Void, String> {
            /**
             * Cart lines as "Id$qty" joined by commas, built on the UI thread before the request.
             * For example, Id 12 with qty 2 and Id 40 with qty 1 give "12$2,40$1".
             */
            String varientsIds = "";

            /**
             * Sets the shared busy flag and shows a spinner that cannot be cancelled;
             * onPostExecute or onCancelled dismisses it.
             */
            protected void onPreExecute() {
                isAcyncCall = true;
                super.onPreExecute();
                try {
                    dialog = new ProgressDialog(context, R.style.MyTheme);
                    dialog.setCancelable(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.show();
                    ArrayList<HashMap<String, String>> array = myCart.get_items();
                    for (int i = 0; i < array.size(); i++) {
                        HashMap<String, String> map = array.get(i);
                        varientsIds += (String) map.get("Id") + "$" + (String) map.get("qty");
                        if (i < array.size() - 1) {
                            varientsIds = varientsIds + ",";
                        }
                    }

                } catch (Exception ex) {
                    CommonClass.writelog(tag, "getResultTask:onPreExecute:349::" + ex.getMessage(), ViewFarmCartActivity.this);
                }

            }

            /**
             * Sends the cart lines and the current coupon to GET_CART_FARM and applies the reply
             * to the cart: a Price of "-1" removes that Id, and any other price replaces the
             * stored one. Returns null on success; otherwise it returns the error text, which
             * onPostExecute shows as a toast.
             */
            protected String doInBackground(String... urls) {

                String responseString = null;
                // The 2 is only an initial capacity; the list grows to hold all six pairs.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("CustId", (common.getSession(ConstValue.COMMON_KEY))));
                nameValuePairs.add(new BasicNameValuePair("Flag", "2"));
                nameValuePairs.add(new BasicNameValuePair("OrderId", "0"));
                nameValuePairs.add(new BasicNameValuePair("ComaSepratedIdsString", varientsIds));
                nameValuePairs.add(new BasicNameValuePair("couponCode", mCouponCode));
                nameValuePairs.add(new BasicNameValuePair("ForHome", ConstValue.ISFROMFARMHOUSE));
                JSONParser jsonParser = new JSONParser();
                if (common.is_internet_connected())
                    try {
                        String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_CART_FARM, "GET", nameValuePairs);
                        // Inside this nested class, obj is the adapter's own field, so the
                        // activity's obj is not touched by this refresh.
                        obj = new JSONObject(json_responce);
                        JSONArray postItemsJArray = new JSONArray(obj.getString("items"));

                        // Empties the adapter list; onPostExecute reloads it from the updated
                        // cart.
                        if (postItems != null)
                            postItems.clear();
                        for (int i = 0; i < postItemsJArray.length(); i++) {

                            if (!postItemsJArray.getJSONObject(i).getString("Price").equals("-1"))
                                myCart.update_item_price_cart(postItemsJArray.getJSONObject(i).getString("Id"), postItemsJArray.getJSONObject(i).getString("Price"));
                            else
                                myCart.remove_item_by_id(postItemsJArray.getJSONObject(i).getString("Id"));
                        }
                    } catch (JSONException e) {
                        responseString = e.getMessage();
                    } catch (IOException e) {
                        responseString = e.getMessage();
                        e.printStackTrace();
                    }
                else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }

                return responseString;
            }

            /**
             * Only a null result reloads the rows. It then copies the reply's message, discount,
             * shipping charge and page type into the session, where updateValueFooter and the
             * notice click read them.
             */
            @Override
            protected void onPostExecute(String success) {
                isAcyncCall = false;
                try {
                    if (success == null) {

                        postItems = myCart.get_items();
                        if (postItems != null) {
                            try {
                                // The coupon card is shown only when IsDisplayApplyCouponCode is
                                // "1".
                                if (obj.has("IsDisplayApplyCouponCode") && obj.getString("IsDisplayApplyCouponCode") != null &&
                                        !obj.getString("IsDisplayApplyCouponCode").isEmpty() && obj.getString("IsDisplayApplyCouponCode").equalsIgnoreCase("1")) {
                                    ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.VISIBLE);
                                } else {
                                    ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.GONE);
                                }

                                // getString throws when ShowMessage is absent. The JSONException
                                // catch then skips the rest of this block, including the session
                                // updates.
                                if (obj.getString("ShowMessage").equalsIgnoreCase("true")) {
                                    context.findViewById(R.id.notetxt).setVisibility(View.VISIBLE);
                                } else {
                                    context.findViewById(R.id.notetxt).setVisibility(View.GONE);
                                }

                                common.setSession(ConstValue.COMMON_CARTORDERTEXT, (obj.getString("Message")));
                                common.setSession(ConstValue.COMMON_DISCOUNTAMOUNT, obj.getString("Discount"));
                                common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, obj.getString("ShippingCharge"));
                                common.setSession(ConstValue.COMMON_PAGETYPE, (obj.getString("PageType")));
                                // The cart layout becomes visible only after a successful reply.
                                context.findViewById(R.id.viewcartlayout).setVisibility(View.VISIBLE);
                                dialog.dismiss();
                                notifyDataSetChanged();
                                // The footer total and notice follow the refreshed prices.
                                updateValueFooter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        Toast.makeText(context, success, Toast.LENGTH_LONG).show();
                    }
                    // Dismissed on every path, including the error toast and a JSONException
                    // inside the block above.
                    dialog.dismiss();
                } catch (Exception ex) {
                    dialog.dismiss();
                    CommonClass.writelog(tag, "getResultTask:onPostExecute:424:" + ex.getMessage(), ViewFarmCartActivity.this);
                }


            }

            /**
             * Cancelling dismisses the spinner. isAcyncCall stays true because onPostExecute does
             * not run for a cancelled task.
             */
            protected void onCancelled() {

                dialog.dismiss();
            }

        }

        /**
         * Holds the row views: the main product fields, four offer slots each with image, name,
         * weight and price, and a border view for each slot.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            View mRlMainProductImage, ll_OutOfStock;
            ImageView imgProduct;
            TextView txtName, txtUnit, txtWeight, txtPrice, txtQty;
            Button imgPlus, imgMinus, btnRemove;

            // offer items
            TextView cartofferview, cartoffertext;
            LinearLayout cartllofferitem4, cartllofferitem2, cartllofferitem1, cartllofferitem3;
            TextView cartofferProdText1, cartOffertxtWeight1, cartOfferProdPrice1;
            ImageView cartofferimgProduct1, cartofferimgProduct2, cartofferimgProduct3, cartofferimgProduct4;
            TextView cartofferProdText2, cartOffertxtWeight2, cartOfferProdPrice2;
            TextView cartofferProdText3, cartOffertxtWeight3, cartOfferProdPrice3;
            TextView cartofferProdText4, cartOffertxtWeight4, cartOfferProdPrice4;


            // borders
            TextView cartview1, cartview2, cartview3, cartview4;


            public ViewHolder(View itemView) {
                super(itemView);
                mRlMainProductImage = (View) itemView.findViewById(R.id.rlMainProductImage);
                imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtUnit = (TextView) itemView.findViewById(R.id.textUnit);
                txtWeight = (TextView) itemView.findViewById(R.id.textWeight);
                txtPrice = (TextView) itemView.findViewById(R.id.textPrice);
                txtQty = (TextView) itemView.findViewById(R.id.textView10);
                // Also stores the activity's empty-cart image in the adapter's img field, which
                // removeItem later shows.
                img = (ImageView) context.findViewById(R.id.imgcartbg);
                imgPlus = (Button) itemView.findViewById(R.id.imgMore);
                imgMinus = (Button) itemView.findViewById(R.id.imgLess);
                btnRemove = (Button) itemView.findViewById(R.id.btnRemove);

                // offer items
                cartofferview = (TextView) itemView.findViewById(R.id.cartofferview);
                cartoffertext = (TextView) itemView.findViewById(R.id.cartoffertext);


                // borders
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

                ll_OutOfStock = (View) itemView.findViewById(R.id.ll_OutOfStock);


            }
        }
    }

    /**
     * Checks the typed coupon against the current cart on the server and shows the result below
     * the field.
     */
    public class getApplyCoupanCode extends AsyncTask<String, Void, String> {
        String varientsIds = "";
        String mObject = "";
        /**
         * The trimmed code, captured on the UI thread in onPreExecute, so later edits to the field
         * do not change what is sent or stored.
         */
        String mCode = "";

        protected void onPreExecute() {
            super.onPreExecute();
            mJsonResponse = null;
            mCode = mEdtCoupanCode.getText().toString().trim();
            mProgressbar.setVisibility(View.VISIBLE);
            ArrayList<HashMap<String, String>> array = myCart.get_items();
            for (int i = 0; i < array.size(); i++) {
                HashMap<String, String> map = array.get(i);
                varientsIds += (String) map.get("Id") + "$" + (String) map.get("qty");
                if (i < array.size() - 1) {
                    varientsIds = varientsIds + ",";
                }
            }

        }

        /**
         * Sends the customer key, the "Id$qty" cart lines and the code to GET_APPLY_COUPON_CODE.
         * On success it sets mJsonResponse and returns null; otherwise it returns the error text.
         */
        protected String doInBackground(String... urls) {

            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustId", (common.getSession(ConstValue.COMMON_KEY))));
            nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", varientsIds));
            nameValuePairs.add(new BasicNameValuePair("CouponCode", mCode));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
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

        @Override

        protected void onPostExecute(String success) {
            try {
                // Outcome by reply. Id "1" keeps the code and uses the status color; Id "0" clears
                // it and uses the other color; any other non-empty Id leaves the code unchanged. A
                // missing or empty Id shows the message as a toast and clears the code. No reply
                // at all shows the error text and clears the code.
                if (mJsonResponse != null) {
                    if (mJsonResponse.has("Id") && mJsonResponse.getString("Id") != null &&
                            !mJsonResponse.getString("Id").isEmpty()) {
                        if (mJsonResponse.getString("Id").equalsIgnoreCase("1")) {
                            mTxtMessage.setTextColor(getResources().getColor(R.color.status));
                            mCouponCode = mCode;
                        } else if (mJsonResponse.getString("Id").equalsIgnoreCase("0")) {
                            mTxtMessage.setTextColor(getResources().getColor(R.color.xbutton));
                            mCouponCode = "";
                        }

                        if (mJsonResponse.has("Message") && mJsonResponse.getString("Message") != null &&
                                !mJsonResponse.getString("Message").isEmpty()) {
                            // A non-empty message makes the result row and text visible and
                            // renders the text as HTML; without one, both are hidden.
                            mTxtMessage.setVisibility(View.VISIBLE);
                            findViewById(R.id.rlMessageView).setVisibility(View.VISIBLE);
                            mTxtMessage.setText(Html.fromHtml(mJsonResponse.getString("Message")));
                        } else {
                            findViewById(R.id.rlMessageView).setVisibility(View.GONE);
                            mTxtMessage.setVisibility(View.GONE);
                        }

                    } else {
                        if (mJsonResponse.has("Message") && mJsonResponse.getString("Message") != null &&
                                !mJsonResponse.getString("Message").isEmpty()) {
                            CommonClass.showToast(ViewFarmCartActivity.this, mJsonResponse.getString("Message"));
                        }
                        mCouponCode = "";
                    }
                } else {
                    mCouponCode = "";
                    if (success != null)
                        CommonClass.showToast(ViewFarmCartActivity.this, success);
                }
                // Stores the final code through ConstValue.setCouPonCode. A JSONException skips
                // this step, but the progress bar below is still hidden.
                ConstValue.setCouPonCode(ViewFarmCartActivity.this, mCouponCode);
            } catch (JSONException ex) {
                ex.printStackTrace();
                CommonClass.writelog(tag, "getApplyCoupanCode:onPostExecute:424:" + ex.getMessage(), ViewFarmCartActivity.this);
            }
            mProgressbar.setVisibility(View.GONE);

        }
    }


    /**
     * Last checkout step, started only by the outer getResultTask. It reads the delivery fields
     * from the activity's obj, so that task must have stored its reply first.
     */
    public class getExistingOrderTask extends AsyncTask<String, Void, String> {
        JSONObject jObj;
        String varientsIds = "";
        boolean orderfound;

        protected void onPreExecute() {
            isAcyncCall = true;
            super.onPreExecute();
            // Shows the inline progress bar, which onPostExecute hides on both the normal path and
            // the JSONException path.
            mProgressbar.setVisibility(View.VISIBLE);
            ArrayList<HashMap<String, String>> array = myCart.get_items();
            for (int i = 0; i < array.size(); i++) {
                HashMap<String, String> map = array.get(i);
                // Ids only, without quantities: Id 12 and Id 40 give "12,40".
                varientsIds += (String) map.get("Id");
                if (i < array.size() - 1) {
                    varientsIds = varientsIds + ",";
                }
            }

        }

        /**
         * No request is made here. With a connection it sets orderfound to false and returns null;
         * without one it returns the internet message.
         */
        protected String doInBackground(String... urls) {

            String responseString = null;
            if (common.is_internet_connected()) {
                try {
                    orderfound = false;
                } catch (Exception ex) {

                    responseString = ex.getMessage();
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
                    // When orderfound is true, the existing order's id and status go into the
                    // session and to OrderMergeActivity. Otherwise both session values are cleared
                    // and FarmOrderSummaryActivity opens with the delivery slot, date, message,
                    // discount and shipping charge from the stored cart reply.
                    if (orderfound) {

                        common.setSession(ConstValue.COMMON_EXISTINGORDERID, jObj.getString("Id"));
                        common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, jObj.getString("OrderStatus"));
                        Intent intent = new Intent(ViewFarmCartActivity.this, OrderMergeActivity.class);
                        intent.putExtra("eorder", jObj.getString("Id"));
                        intent.putExtra("ejson", jObj.toString());
                        startActivity(intent);
                        common.onClickAnimation(ViewFarmCartActivity.this);
                    } else {
                        common.setSession(ConstValue.COMMON_EXISTINGORDERID, "");
                        common.setSession(ConstValue.COMMON_EXISTINGORDERSTATUS, "");

                        Intent intent = new Intent(ViewFarmCartActivity.this, FarmOrderSummaryActivity.class);
                        // A missing key throws JSONException. The catch hides the progress bar and
                        // no screen opens.
                        intent.putExtra("TimeSlot", obj.getString("FarmHouseDeliveryTimeSlot"));
                        intent.putExtra("Date", obj.getString("FarmHouseDeliveryDate"));
                        intent.putExtra("Message", obj.getString("FarmHouseDeliveryMsg"));
                        intent.putExtra("Discount", obj.getString("Discount"));
                        intent.putExtra("ShippingCharge", obj.getString("ShippingCharge"));
                        startActivity(intent);
                        common.onClickAnimation(ViewFarmCartActivity.this);
                    }
                } else {
                    common.setToastMessage(success);
                }
                mProgressbar.setVisibility(View.GONE);
            } catch (JSONException e) {

                mProgressbar.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }


        @Override
        protected void onCancelled() {
            ringProgressDialog.dismiss();
        }

    }


    /**
     * Checkout refresh. It sends the same cart request as the adapter's task, but uses the inline
     * progress bar instead of a dialog, stores the reply in the activity's obj, and then decides
     * where checkout goes.
     */
    public class getResultTask extends AsyncTask<String, Void, String> {
        String varientsIds = "";

        protected void onPreExecute() {
            isAcyncCall = true;
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
            ArrayList<HashMap<String, String>> array = myCart.get_items();
            for (int i = 0; i < array.size(); i++) {
                HashMap<String, String> map = array.get(i);
                // Same "Id$qty" comma-joined format as the adapter's task, for example
                // "12$2,40$1".
                varientsIds += (String) map.get("Id") + "$" + (String) map.get("qty");
                if (i < array.size() - 1) {
                    varientsIds = varientsIds + ",";
                }
            }

        }

        /**
         * Same request and cart update as the adapter's task. Here the reply goes into the
         * activity's obj, which getExistingOrderTask reads later.
         */
        protected String doInBackground(String... urls) {

            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustId", (common.getSession(ConstValue.COMMON_KEY))));
            nameValuePairs.add(new BasicNameValuePair("Flag", "2"));
            nameValuePairs.add(new BasicNameValuePair("OrderId", "0"));
            nameValuePairs.add(new BasicNameValuePair("ComaSepratedIdsString", varientsIds));
            nameValuePairs.add(new BasicNameValuePair("couponCode", mCouponCode));
            nameValuePairs.add(new BasicNameValuePair("ForHome", ConstValue.ISFROMFARMHOUSE));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_CART_FARM, "GET", nameValuePairs);
                    obj = new JSONObject(json_responce);
                    JSONArray postItemsJArray = new JSONArray(obj.getString("items"));

                    // Clears the activity's own list; onPostExecute reloads it from the cart.
                    if (postItems != null)
                        postItems.clear();
                    for (int i = 0; i < postItemsJArray.length(); i++) {

                        if (!postItemsJArray.getJSONObject(i).getString("Price").equals("-1"))
                            myCart.update_item_price_cart(postItemsJArray.getJSONObject(i).getString("Id"), postItemsJArray.getJSONObject(i).getString("Price"));
                        else
                            myCart.remove_item_by_id(postItemsJArray.getJSONObject(i).getString("Id"));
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


        /**
         * Before reading the reply, it reloads both the activity list and the adapter list from
         * the cart, so the rows and footer show dropped or repriced lines even when checkout
         * stops.
         */
        @Override

        protected void onPostExecute(String success) {
            isAcyncCall = false;
            try {
                if (success == null) {

                    postItems = myCart.get_items();
                    mcartAdapter.postItems = myCart.get_items();
                    mcartAdapter.notifyDataSetChanged();
                    updateValueFooter();
                    if (postItems != null) {
                        try {

                            if (obj.has("IsDisplayApplyCouponCode") && obj.getString("IsDisplayApplyCouponCode") != null &&
                                    !obj.getString("IsDisplayApplyCouponCode").isEmpty() && obj.getString("IsDisplayApplyCouponCode").equalsIgnoreCase("1")) {
                                ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.VISIBLE);
                            } else {
                                ((CardView) findViewById(R.id.llMainCoupanCodeView)).setVisibility(View.GONE);
                            }

                            // The notice shows only when ShowMessage is "true"; otherwise it is
                            // hidden.
                            if (obj.getString("ShowMessage").equalsIgnoreCase("true") && !obj.getString("ShowMessage").equalsIgnoreCase(null)) {
                                mNoticetxt.setVisibility(View.VISIBLE);
                            } else {
                                mNoticetxt.findViewById(R.id.notetxt).setVisibility(View.GONE);
                            }

                            // Order routing. IsAllowFarmHouseOrder "0" shows
                            // FarmHouseOrderCloseMsg and stays on this screen. Otherwise,
                            // OrderAllow "false" opens PaymentBeforeOrderActivity with the order
                            // text and amount and closes this screen. Any other case goes on to
                            // getExistingOrderTask.
                            if (obj.has("IsAllowFarmHouseOrder") && obj.getString("IsAllowFarmHouseOrder") != null &&
                                    !obj.getString("IsAllowFarmHouseOrder").isEmpty() && obj.getString("IsAllowFarmHouseOrder").equalsIgnoreCase("0")) {
                                showMessage(obj.getString("FarmHouseOrderCloseMsg"));
                            } else if (obj.getString("OrderAllow").equalsIgnoreCase("false") && !obj.getString("OrderAllow").equalsIgnoreCase(null)) {

                                Intent i = new Intent(ViewFarmCartActivity.this, PaymentBeforeOrderActivity.class);
                                i.putExtra("ordertxt", obj.getString("OrderText"));
                                i.putExtra("orderamount", obj.getString("OrderAmount"));
                                startActivity(i);
                                finish();
                                common.onClickAnimation(ViewFarmCartActivity.this);

                            } else {
                                // Started only from here, after obj has been set to this reply, so
                                // the summary reads current delivery values.
                                getExistingOrderTask getexisti = new getExistingOrderTask();
                                getexisti.execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // A failed request shows the error as a toast and leaves the cart screen in
                    // place.
                    Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();
                }
                mProgressbar.setVisibility(View.GONE);
            } catch (Exception ex) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getResultTask:onPostExecute:424:" + ex.getMessage(), ViewFarmCartActivity.this);
            }

        }


        @Override

        protected void onCancelled() {

            ringProgressDialog.dismiss();

        }

    }


}
