/*
 * Shows the outcome of a checkout from the order_details JSON passed in the launching intent: a
 * status image, the order text split across two views, and any out-of-stock products in a list.
 * init does all the work in one pass: it parses the extra, fills the views, resets the
 * cart-related session values and coupon code, and sets up the buttons. A rate-us card opens a
 * custom dialog linking to the store page. The home button, the orders button and the back key
 * each restart the home activity in a new cleared task, the orders button also passing the order
 * id.
 */
package com.dalsarel.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.StockProductListItemAdapter;
import com.dalsarel.home_activity_new;
import com.dalsarel.util.CommonClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThankyouActivity extends BaseActivity {
    RelativeLayout mainlayout;
    CommonClass common;
    /**
     * Assigned only when the rate-us card is tapped.
     */
    LayoutInflater viewInflater = null;
    /**
     * Held as a field so the Later button's listener, created before the dialog exists, can
     * dismiss it when clicked.
     */
    AlertDialog alert;
    JSONObject order_details;
    String orderid;
    /**
     * Second part of the order text, after its line-break tags are replaced.
     */
    String temp1;
    private StockProductListItemAdapter mAdapter;
    private View mLlMainViewBg;
    private TextView mTxtMessageTitle;
    private RecyclerView mRecyclerview;
    /**
     * Out-of-stock product objects copied from the OutProduct array; the adapter is built on this
     * list.
     */
    private ArrayList<JSONObject> mPostItems = new ArrayList<JSONObject>();
   static final String tag = "ThankyouActivity";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou_new);
        init();


    }

    public void init() {

        try {
            CommonClass.AnalyticCall(ThankyouActivity.this, "ThankYouActivity", "7");
            common = new CommonClass(this);

            mainlayout = (RelativeLayout) findViewById(R.id.activity_order_responce);

            ImageView imgStatusImage = (ImageView) findViewById(R.id.image);
            TextView transctionstatus = (TextView) findViewById(R.id.transctionstatus);
            TextView txtInfo1 = (TextView) findViewById(R.id.txtinfo);
            TextView txtInfo = (TextView) findViewById(R.id.txtdateinfo);


            Button btnHome = (Button) findViewById(R.id.button);
            Button btnOrder = (Button) findViewById(R.id.button2);
            CardView CardRateUs = (CardView) findViewById(R.id.cardrateus);


            // A missing order_details extra, a string that is not a JSON object, or an object
            // without "Id" throws here, and the outer catch then skips the rest of init: no
            // session reset, no product list and no button listeners.
            order_details = new JSONObject(getIntent().getExtras().getString("order_details"));
            orderid = order_details.getString("Id");

            // The literal string "null" is treated the same as a missing or empty Text.
            if (order_details.has("Text") && order_details.getString("Text") != null && !order_details.getString("Text").isEmpty() && !order_details.getString("Text").equalsIgnoreCase("null")) {
                try {
                    String temp = order_details.getString("Text");
                    // Only the exact text "&nbsp" is removed, without a trailing semicolon.
                    temp = temp.replace("&nbsp", "");
                    // split takes a regular expression, so the leading period matches any single
                    // character, which is dropped along with " <br> ". Example: "Order placed.
                    // <br> Arrives soon" gives "Order placed" and "Arrives soon", and the next
                    // line adds the period back to make "Order placed.".
                    String[] data = temp.split(". <br> ");
                    // The first part goes to the view with id txtdateinfo; text without the
                    // separator lands here whole.
                    txtInfo.setText(Html.fromHtml(data[0].endsWith(".") ? data[0] : data[0] + "."));

                    if (data.length > 1 && data[1] != null) {
                        temp1 = data[1];
                        // In the second part a plain <br> becomes a space while <br/> is removed
                        // outright, then the result is rendered as HTML in the other info view.
                        temp1 = temp1.replace("<br>", " ");
                        temp1 = temp1.replace("<br/>", "");
                        txtInfo1.setText(Html.fromHtml(temp1));
                    }
                } catch (Exception ex) {
                    // A failure while formatting the text is only printed, so the rest of init
                    // still runs.
                    CommonClass.printStackTrace(ex);
                }
            }


            // An order id of "0" means the order failed
            if (orderid != null && !orderid.isEmpty() && orderid.equalsIgnoreCase("0")) {
                imgStatusImage.setImageDrawable(getResources().getDrawable(R.drawable.bad_icon));
                transctionstatus.setVisibility(View.GONE);
                btnOrder.setVisibility(View.GONE);

            }

            mainlayout.setVisibility(View.VISIBLE);

            // These resets run for failed orders (id "0") as well as placed ones.
            common.setSession(ConstValue.COMMON_CARTORDERTEXT, "");
            common.setSession(ConstValue.COMMON_DISCOUNTAMOUNT, "");
            common.setSession(ConstValue.COMMON_SHIPPINGAMOUNT, "");
            common.setSession(ConstValue.COMMON_PAGETYPE, "");
            ConstValue.setCouPonCode(ThankyouActivity.this, "");


            CommonClass.writelog(tag,"onCreate() 32 :OrderInfromation:"+txtInfo.getText().toString(),this);

            mLlMainViewBg = (View) findViewById(R.id.llMainViewBg);
            mTxtMessageTitle = (TextView) findViewById(R.id.txtMessageTitle);
            mRecyclerview = (RecyclerView) findViewById(R.id.productListRecyclerview);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
            mRecyclerview.setLayoutManager(gridLayoutManager);
            // Nested scrolling is turned off so the product list does not run its own nested
            // scroll.
            mRecyclerview.setNestedScrollingEnabled(false);
            try {


                // The product section shows only when OutProduct is a non-empty array; if the key
                // exists but is not an array, getJSONArray throws and the catch below hides the
                // section.
                if (order_details != null && order_details.has("OutProduct") && order_details.getJSONArray("OutProduct") != null && order_details.getJSONArray("OutProduct").length() > 0) {

                    // A missing or empty OutStockTitle leaves the title blank.
                    if (order_details.has("OutStockTitle") && order_details.getString("OutStockTitle") != null && order_details.getString("OutStockTitle").length() > 0) {
                        mTxtMessageTitle.setText(Html.fromHtml(order_details.getString("OutStockTitle")));
                    } else {
                        mTxtMessageTitle.setText("");
                    }

                    JSONArray mProductArray = order_details.getJSONArray("OutProduct");
                    mPostItems.clear();
                    // If one element is not an object, copying stops there, but the items already
                    // added are still shown.
                    try {
                        for (int i = 0; i < mProductArray.length(); i++) {
                            mPostItems.add(mProductArray.getJSONObject(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (mPostItems.size() > 0) {
                        mLlMainViewBg.setVisibility(View.VISIBLE);
                        mAdapter = new StockProductListItemAdapter(this, mPostItems);
                        mRecyclerview.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mLlMainViewBg.setVisibility(View.GONE);
                    }
                } else {
                    mLlMainViewBg.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                CommonClass.printStackTrace(ex);
                mLlMainViewBg.setVisibility(View.GONE);
            }


            CardRateUs.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        viewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View alertdialogview = viewInflater.inflate(R.layout.row_rateus, null);
                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(ThankyouActivity.this, R.style.AlertDialogCustom);


                        // The dialog can only be closed with the Later button: it is not
                        // cancelable and ignores outside touches.
                        alertdialog.setCancelable(false);
                        alertdialog.setView(alertdialogview);

                        Button mBtnLater = (Button) alertdialogview.findViewById(R.id.laterbtn);
                        Button mBtnYes = (Button) alertdialogview.findViewById(R.id.yesbtn);
                        // The Yes button opens the store but leaves the dialog open.
                        mBtnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Fall back to the web store page when no market app is installed
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsarel")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalsarel")));
                                    }

                                } catch (Exception ex) {
                                    CommonClass.writelog(tag, "CardRateUs:Onclick:95:" + ex.getMessage(), ThankyouActivity.this);
                                }

                            }
                        });

                        mBtnLater.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        });

                        alert = alertdialog.create();
                        alert.setCanceledOnTouchOutside(false);

                        // A transparent window background lets the inflated row_rateus layout
                        // supply the dialog's visible background.
                        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alert.show();

                    } catch (Exception ex) {


                        CommonClass.writelog(tag, "getRecommondedItem:471:" + ex.getMessage(), ThankyouActivity.this);
                    }

                }
            });


            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ThankyouActivity.this, home_activity_new.class);
                    // The three flags clear the existing task and start home in a new one, so
                    // going back from home does not return to this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    common.onClickAnimation(ThankyouActivity.this);
                }
            });
            btnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ThankyouActivity.this, home_activity_new.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Only this button passes the order id, with flag "1", to the home activity.
                    i.putExtra("OrderId", orderid);
                    i.putExtra("flag","1");
                    startActivity(i);
                    common.onClickAnimation(ThankyouActivity.this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            CommonClass.writelog(tag, "onCreate() 32 :JSONException Error: " + e.getMessage(), this);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity; home is then started in a new cleared task,
        // the same way as the home button does.
        super.onBackPressed();
        Intent i = new Intent(ThankyouActivity.this, home_activity_new.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        common.onClickAnimation(ThankyouActivity.this);
    }

    @Override
    protected void onResume() {

        // Analytics are sent on each resume as well as in init.
        CommonClass.AnalyticCall(ThankyouActivity.this, "ThankYouActivity", "7");
        super.onResume();
    }
}
