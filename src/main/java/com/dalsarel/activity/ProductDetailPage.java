/*
 * Shows one product fetched from the server. onCreate binds the views and starts
 * LoadDataProductDetailTask, whose background step sends a GET with the session customer key,
 * product id, category and version code, and keeps the parsed reply in obj. Back on the main
 * thread the task fills the parallel per-variant lists and the image URL list, then builds the
 * image pager with its dots, the variant price buttons through setPriceVarient, and up to four
 * offer items. The selected variant lives in shared fields that the price buttons write and the
 * plus and minus buttons, the quantity watcher and the two cart buttons read. The cart buttons
 * turn obj, the shown price and the typed quantity into a string map for MyCart.
 */
package com.dalsarel.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.ProductDetailimagesAdpter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;
import com.dalsarel.util.MyCart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own page listener for the image pager; it is registered in onPostExecute,
 * and only onPageSelected does any work.
 */
public class ProductDetailPage extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Passed as the tag argument to the writelog and ShowAndroidLog calls in this class.
     */
    String tag = "ProductDetailPage";
    ViewPager imageviewpager;
    LinearLayout mLlPagerIndicator;
    ImageView minus, plus;
    TextView btnbuynow, btnAddCart, disscounttext, TxtName, TxtNamedesc,
            txtdesc, txtspecNote, txtstock, OffertxtWeight1, OffertxtWeight2, OffertxtWeight3, OffertxtWeight4,
            OfferProdPrice1, OfferProdPrice2, OfferProdPrice3, OfferProdPrice4, Borderline,
            view1, view2, view3, view4, offerProdText1, offerProdText2, offerProdText3,
            offerProdText4, offertext, TxtOldPrice, TxtNEWPrice, Txtblank;
    EditText TxtEditQuntity;
    LinearLayout PriceLayout, mLLPriceBtn, mLLInstruction;
    RelativeLayout viewpagerlayout, MainLayout;
    LinearLayout llofferitem1, llofferitem2, llofferitem3, llofferitem4;
    CommonClass common;
    ProgressDialog dialog;
    JSONObject obj;

    /**
     * Parallel lists, one entry per variant in server order: index i of each list belongs to the
     * same variant. setPriceVarient and the click handlers read them all with one position, so
     * entries must be appended together, as onPostExecute does, and never reordered on their own.
     * qty holds each variant's MaxQty as text, and unit is filled here but not read in this class.
     */
    public ArrayList<String> mProductVariantArrayList, mProductVariantPriceArrayLIst, offerarray,
            oldprice, qty, var_id, unit;
    /**
     * Image URLs for the pager, in the order of the reply's imgurl array.
     */
    ArrayList<String> imagesurl;
    ImageView offerimgProduct1, offerimgProduct2, offerimgProduct3, offerimgProduct4;
    CardView cardview3, cardview4;
    /**
     * One indicator dot per pager page, built by setUiPageViewController and restyled by
     * onPageSelected; dotsCount is the length of dots.
     */
    ImageView[] dots;
    int dotsCount;

    MyCart myCart;
    /**
     * Prod_id comes from the launching intent and is sent to the server, while Prod_ID is set only
     * from the Id of a found product, so it stays empty until a load succeeds. unit1 holds the
     * selected variant's MaxQty as text; it starts at "0", so both cart buttons report out of
     * stock until setPriceVarient picks the first variant. Var_ID and Unitvalue hold the selected
     * variant's id and unit value.
     */
    String Prod_ID = "", name = "", Var_ID, Unitvalue, unit1 = "0", Prod_id, Category;

    /**
     * Qty is the last quantity parsed from the field, data is the selected variant's index (0
     * matches the first variant preselected by setPriceVarient), and in is that variant's parsed
     * maximum quantity.
     */
    int Qty = 0, data = 0, in;

    ProductDetailimagesAdpter imgadpter;

    /**
     * Builds a flat string map for one cart line from the product JSON plus the chosen variant.
     * NewPrice, unitv and var_id describe the variant, qtyToSelect is the quantity typed by the
     * user, and qty is the variant's maximum, stored as MaxQty. Every getString on obj throws when
     * its key is missing, so the reply must carry the Id, Name, ImageUrl, OfferText and all twenty
     * OfferProd keys, even for offers that are not displayed.
     */
    private void addProductToCart(String NewPrice, String unitv, String var_id, String qtyToSelect, String qty, JSONObject obj) {
        try {
            HashMap<String, String> item_cart = new HashMap<>();
            item_cart.put("ProductId", obj.getString("Id"));
            item_cart.put("Name", obj.getString("Name"));
            item_cart.put("Price", NewPrice);
            item_cart.put("Unit", "");
            item_cart.put("UnitValue", unitv);
            item_cart.put("Id", var_id);
            item_cart.put("ImageUrl", obj.getString("ImageUrl"));
            item_cart.put("qty", qtyToSelect);
            item_cart.put("MaxQty", String.valueOf(qty));
            // A missing or empty IsDisplayImage falls back to "True", so the cart entry has this
            // key in every case.
            if (obj.has("IsDisplayImage") && obj.getString("IsDisplayImage") != null && !obj.getString("IsDisplayImage").isEmpty()) {
                item_cart.put("IsDisplayImage", obj.getString("IsDisplayImage"));
            } else {
                item_cart.put("IsDisplayImage", "True");
            }
            item_cart.put("OfferText", obj.getString("OfferText"));
            item_cart.put("OfferProd1Disp", obj.getString("OfferProd1Disp"));
            item_cart.put("OfferProd1Name", obj.getString("OfferProd1Name"));
            item_cart.put("OfferProd1ImageUrl", obj.getString("OfferProd1ImageUrl"));
            item_cart.put("OfferProd1UnitValue", obj.getString("OfferProd1UnitValue"));
            item_cart.put("OfferProd1Price", obj.getString("OfferProd1Price"));
            item_cart.put("OfferProd2Disp", obj.getString("OfferProd2Disp"));
            item_cart.put("OfferProd2Name", obj.getString("OfferProd2Name"));
            item_cart.put("OfferProd2ImageUrl", obj.getString("OfferProd2ImageUrl"));
            item_cart.put("OfferProd2UnitValue", obj.getString("OfferProd2UnitValue"));
            item_cart.put("OfferProd2Price", obj.getString("OfferProd2Price"));
            item_cart.put("OfferProd3Disp", obj.getString("OfferProd3Disp"));
            item_cart.put("OfferProd3Name", obj.getString("OfferProd3Name"));
            item_cart.put("OfferProd3ImageUrl", obj.getString("OfferProd3ImageUrl"));
            item_cart.put("OfferProd3UnitValue", obj.getString("OfferProd3UnitValue"));
            item_cart.put("OfferProd3Price", obj.getString("OfferProd3Price"));
            item_cart.put("OfferProd4Disp", obj.getString("OfferProd4Disp"));
            item_cart.put("OfferProd4Name", obj.getString("OfferProd4Name"));
            item_cart.put("OfferProd4ImageUrl", obj.getString("OfferProd4ImageUrl"));
            item_cart.put("OfferProd4UnitValue", obj.getString("OfferProd4UnitValue"));
            item_cart.put("OfferProd4Price", obj.getString("OfferProd4Price"));
            // The map reaches MyCart only after every key has been read, so a missing key never
            // leaves a partly built entry in the cart.
            myCart.add_to_cart(item_cart);
        } catch (Exception ex) {
            // The failure is logged and then thrown again, so the click handler that called this
            // method also sees it; in the add-to-cart handler the success toast comes after this
            // call and is skipped.
            CommonClass.writelog(tag, "addProductToCart() 789: Error: " + ex.getMessage(), this);
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_page);
        try {
            // Shows the up arrow in the action bar; its tap is handled in onOptionsItemSelected.
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            common = new CommonClass(getApplicationContext());
            myCart = new MyCart(getApplicationContext());
            try {
                // Bundle.getInt returns 0 when the key is absent, so a missing category_id is sent
                // as "0". If the intent has no extras at all, the call throws, the catch below
                // logs it, and both Category and Prod_id stay null.
                Category = String.valueOf(getIntent().getExtras().getInt("category_id"));
                Prod_id = getIntent().getStringExtra("prod_id");
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getIntent()::90::" + ex.getMessage(), this);
            }
            // The lists are created before the task starts, because onPostExecute appends to them.
            imagesurl = new ArrayList<>();
            mProductVariantArrayList = new ArrayList<>();
            mProductVariantPriceArrayLIst = new ArrayList<>();
            oldprice = new ArrayList<>();
            qty = new ArrayList<>();
            var_id = new ArrayList<>();
            unit = new ArrayList<>();
            offerarray = new ArrayList<>();
            imageviewpager = (ViewPager) findViewById(R.id.viewpagerimg);
            mLlPagerIndicator = (LinearLayout) findViewById(R.id.countdot);
            viewpagerlayout = (RelativeLayout) findViewById(R.id.viewpagerlayout);
            MainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
            cardview3 = (CardView) findViewById(R.id.cardview3);
            cardview4 = (CardView) findViewById(R.id.cardview4);
            mLLPriceBtn = (LinearLayout) findViewById(R.id.ll_pricebtn);
            mLLInstruction = (LinearLayout) findViewById(R.id.instructionlayout);
            PriceLayout = (LinearLayout) findViewById(R.id.ll_qty);
            Txtblank = (TextView) findViewById(R.id.blanktxt);
            TxtName = (TextView) findViewById(R.id.prod_name);
            TxtNamedesc = (TextView) findViewById(R.id.prodname_description);
            TxtNEWPrice = (TextView) findViewById(R.id.prod_Pricenew);
            TxtOldPrice = (TextView) findViewById(R.id.prod_Priceold);
            Borderline = (TextView) findViewById(R.id.offerview3);
            disscounttext = (TextView) findViewById(R.id.prod_offertext);
            btnAddCart = (TextView) findViewById(R.id.btnAddCart);
            btnbuynow = (TextView) findViewById(R.id.btnBuyNow);
            txtdesc = (TextView) findViewById(R.id.txtdescription);
            txtspecNote = (TextView) findViewById(R.id.txtspecialnote);
            txtstock = (TextView) findViewById(R.id.txtoutofstock);
            TxtEditQuntity = (EditText) findViewById(R.id.edtQuantity);
            minus = (ImageView) findViewById(R.id.txtMinusQty);
            plus = (ImageView) findViewById(R.id.txtAddQty);
            offertext = (TextView) findViewById(R.id.offertext);
            view1 = (TextView) findViewById(R.id.view1);
            view2 = (TextView) findViewById(R.id.view2);
            view3 = (TextView) findViewById(R.id.view3);
            view4 = (TextView) findViewById(R.id.view4);
            llofferitem1 = (LinearLayout) findViewById(R.id.llofferitem1);
            offerimgProduct1 = (ImageView) findViewById(R.id.offerimgProduct1);
            offerProdText1 = (TextView) findViewById(R.id.offerProdText1);
            OffertxtWeight1 = (TextView) findViewById(R.id.OffertxtWeight1);
            OfferProdPrice1 = (TextView) findViewById(R.id.OfferProdPrice1);
            llofferitem2 = (LinearLayout) findViewById(R.id.llofferitem2);
            offerimgProduct2 = (ImageView) findViewById(R.id.offerimgProduct2);
            offerProdText2 = (TextView) findViewById(R.id.offerProdText2);
            OffertxtWeight2 = (TextView) findViewById(R.id.OffertxtWeight2);
            OfferProdPrice2 = (TextView) findViewById(R.id.OfferProdPrice2);
            llofferitem3 = (LinearLayout) findViewById(R.id.llofferitem3);
            offerimgProduct3 = (ImageView) findViewById(R.id.offerimgProduct3);
            offerProdText3 = (TextView) findViewById(R.id.offerProdText3);
            OffertxtWeight3 = (TextView) findViewById(R.id.OffertxtWeight3);
            OfferProdPrice3 = (TextView) findViewById(R.id.OfferProdPrice3);
            llofferitem4 = (LinearLayout) findViewById(R.id.llofferitem4);
            offerimgProduct4 = (ImageView) findViewById(R.id.offerimgProduct4);
            offerProdText4 = (TextView) findViewById(R.id.offerProdText4);
            OffertxtWeight4 = (TextView) findViewById(R.id.OffertxtWeight4);
            OfferProdPrice4 = (TextView) findViewById(R.id.OfferProdPrice4);
            // Draws the old price struck through, so the price it shows reads as replaced by
            // TxtNEWPrice.
            TxtOldPrice.setPaintFlags(TxtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            try {
                // doInBackground runs off the main thread, and onPostExecute then updates the
                // views on the main thread.
                new LoadDataProductDetailTask().execute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onCreate::83::" + ex.getMessage(), this);
            }
            btnAddCart.setOnClickListener(new View.OnClickListener() {
                // The annotation covers the animator calls below, which belong to newer APIs.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {
                    try {
                        // unit1 is "0" either when the selected variant has no stock or before any
                        // variant has been loaded, and in both cases only the out-of-stock toast
                        // appears.
                        if (!unit1.equalsIgnoreCase("0")) {
                            // Plays a flip animation from an animator resource on the button
                            // itself as feedback for the tap.
                            final AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(ProductDetailPage.this, R.animator.card_flip_right_in);
                            anim.setTarget(btnAddCart);
                            anim.start();
                            // The price is whatever TxtNEWPrice shows for the selected variant,
                            // and the quantity is the raw field text, not a parsed number. For
                            // example, with the "1 kg" variant selected and "2" typed, the entry
                            // gets that variant's price text, qty "2" and MaxQty equal to unit1.
                            addProductToCart(TxtNEWPrice.getText().toString(), Unitvalue, Var_ID, TxtEditQuntity.getText().toString(), unit1, obj);
                            common.setToastMessage(getResources().getString(R.string.addtocart));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.outofstocktxt));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            btnbuynow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prod_ID stays empty until a product has loaded, so a tap before that is
                    // ignored with no message.
                    if (!Prod_ID.equalsIgnoreCase("")) {
                        try {
                            if (!unit1.equalsIgnoreCase("0")) {
                                // The item is added before the cart screen opens; if adding
                                // throws, the catch below logs it and no navigation happens.
                                addProductToCart(TxtNEWPrice.getText().toString(), Unitvalue, Var_ID, TxtEditQuntity.getText().toString(), unit1, obj);
                                Intent i = new Intent(getApplicationContext(), ViewCartActivity.class);
                                startActivity(i);
                            } else {
                                common.setToastMessage(getResources().getString(R.string.outofstocktxt));
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "btnAddCart_setOnClickListener;;115" + ex.getMessage(), ProductDetailPage.this);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate::199::" + ex.getMessage(), this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets every dot to the unselected drawable, then marks the dot at the new page position. If
     * dots was never built, the failure is caught and logged.
     */
    @Override
    public void onPageSelected(int position) {
        try {
            for (int i = 0; i < dotsCount; i++) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }
            dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onPageSelected::" + ex.getMessage(), ProductDetailPage.this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Loads the product details. doInBackground returns null when a reply was parsed (found or
     * not), ConstValue.COMMON_INTERNETMSG when there is no connection, and "error" when the server
     * sent an empty body. onPostExecute branches on exactly these three cases.
     */
    class LoadDataProductDetailTask extends AsyncTask<String, Void, String> {
        /**
         * True only when the reply has an Id other than "0"; it chooses between the product view
         * and the server's message in onPostExecute.
         */
        boolean userfound = false;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs the two steps in that
         * order.
         */
        String alt_txt, txt_desc, instrcflag, msg;
        JSONArray variants, ImageUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner cannot be cancelled by the user; it is dismissed in onPostExecute on
            // every result branch that completes.
            dialog = new ProgressDialog(ProductDetailPage.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null, json = "";
            // Without a connection no request is made, and only the internet message is returned.
            if (common.is_internet_connected()) {
                try {
                    JSONParser jParser;
                    List<NameValuePair> nameValuePairs1;
                    nameValuePairs1 = new ArrayList<>(2);
                    jParser = new JSONParser();
                    // Sends the stored customer key, the product id and category from the intent,
                    // and the app version code as GET parameters.
                    nameValuePairs1.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs1.add(new BasicNameValuePair("ProductId", Prod_id));
                    nameValuePairs1.add(new BasicNameValuePair("Category", Category));
                    nameValuePairs1.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    json = jParser.makeHttpRequest(ConstValue.GETPRODUCTSDETAIL, "GET", nameValuePairs1);
                    // An empty body marks the result "error"; the parse below then fails on the
                    // empty text and is only logged, so onPostExecute goes to the crash screen.
                    if (json.equals("")) {
                        responseString = "error";
                    }
                    try {
                        // obj is the activity field, so the parsed reply stays available to
                        // onPostExecute and to addProductToCart on later taps.
                        obj = new JSONObject(json);
                        // A reply counts as a product only when it has an Id other than "0";
                        // "Id":"0" or no Id means not found, and Message holds the text to show.
                        if (obj.has("Id") && !obj.getString("Id").equalsIgnoreCase("0")) {
                            name = obj.getString("Name");
                            Prod_ID = obj.getString("Id");
                            alt_txt = obj.getString("Alt_Text");
                            txt_desc = obj.getString("prod_desc");
                            instrcflag = obj.getString("Instrucflag");
                            variants = obj.getJSONArray("variants");
                            ImageUrl = obj.getJSONArray("imgurl");
                            userfound = true;
                        } else {
                            msg = obj.getString("Message");
                            userfound = false;
                        }
                    } catch (Exception ex) {
                        // A parse or missing-key failure leaves responseString null and userfound
                        // false, so onPostExecute takes the not-found branch.
                        CommonClass.writelog(tag, "doInBackground::288::" + ex.getMessage(), ProductDetailPage.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonClass.writelog(tag, "LoadDataProductDetailTask.doInBackground() 297::IOException Error: " + e.getMessage() + "::SERVER DATA::" + json, ProductDetailPage.this);
                }
            } else {
                // This exact string is compared in onPostExecute to pick the offline toast.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getApplicationContext(), tag, "LoadDataProductDetailTask Call doInBackground() After");
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                common.ShowAndroidLog(ProductDetailPage.this, tag, "LoadDataProductDetailTask Call onPostExecute() Before");
                // Null means the server answered; userfound then decides between the product
                // layout and the message.
                if (result == null) {
                    if (userfound) {
                        TxtName.setText(Html.fromHtml(name));
                        // The alternate name text is shown under the name only when it is present
                        // and non-empty; otherwise its view is removed from the layout.
                        if (alt_txt != null && !alt_txt.equalsIgnoreCase("")) {
                            TxtNamedesc.setText(Html.fromHtml(alt_txt));
                            TxtNamedesc.setVisibility(View.VISIBLE);
                        } else {
                            TxtNamedesc.setVisibility(View.GONE);
                        }

                        // Special_note must exist in the reply, or getString throws and the outer
                        // catch ends the method here.
                        if (!obj.getString("Special_note").equalsIgnoreCase("") && obj.getString("Special_note") != null) {
                            txtspecNote.setText(Html.fromHtml(obj.getString("Special_note")));
                            cardview4.setVisibility(View.VISIBLE);
                        } else {
                            cardview4.setVisibility(View.GONE);
                        }
                        if (!txt_desc.equalsIgnoreCase("") && txt_desc != null) {
                            txtdesc.setText(Html.fromHtml(txt_desc));
                            cardview3.setVisibility(View.VISIBLE);
                        } else {
                            cardview3.setVisibility(View.GONE);
                        }
                        // Only the text "false", in any case, hides the instruction block and its
                        // border line; any other value shows them.
                        if (instrcflag.equalsIgnoreCase("false")) {
                            Borderline.setVisibility(View.GONE);
                            mLLInstruction.setVisibility(View.GONE);
                        } else {
                            Borderline.setVisibility(View.VISIBLE);
                            mLLInstruction.setVisibility(View.VISIBLE);
                        }
                        // Every variant object must carry UnitValue, Price, oldPrice, MaxQty, Id,
                        // offer and Unit; one missing key throws and stops the rest of the
                        // rendering.
                        if (variants.length() > -1) {
                            for (int i = 0; i < variants.length(); i++) {
                                JSONObject jObj = variants.getJSONObject(i);
                                mProductVariantArrayList.add(jObj.getString("UnitValue"));
                                mProductVariantPriceArrayLIst.add(jObj.getString("Price"));
                                oldprice.add(jObj.getString("oldPrice"));
                                qty.add(jObj.getString("MaxQty"));
                                var_id.add(jObj.getString("Id"));
                                offerarray.add(jObj.getString("offer"));
                                unit.add(jObj.getString("Unit"));
                            }
                            mLLPriceBtn.setVisibility(View.VISIBLE);
                        } else {
                            mLLPriceBtn.setVisibility(View.VISIBLE);
                        }
                        // Each entry of imgurl is an object whose ImageUrl key holds one pager
                        // image.
                        for (int i = 0; i < ImageUrl.length(); i++) {
                            JSONObject jObj = ImageUrl.getJSONObject(i);
                            imagesurl.add(jObj.getString("ImageUrl"));
                        }
                        imgadpter = new ProductDetailimagesAdpter(ProductDetailPage.this, imagesurl);
                        imageviewpager.setAdapter(imgadpter);
                        imageviewpager.setCurrentItem(0);
                        imageviewpager.setOnPageChangeListener(ProductDetailPage.this);
                        // Two or more images show the pager with dots; exactly one keeps the pager
                        // but hides the dots; none hides the whole pager section.
                        if (imgadpter != null && imgadpter.getCount() > 1) {
                            mLlPagerIndicator.setVisibility(View.VISIBLE);
                            viewpagerlayout.setVisibility(View.VISIBLE);
                            setUiPageViewController();
                        } else if (imgadpter.getCount() == 1) {
                            mLlPagerIndicator.setVisibility(View.GONE);
                        } else {
                            viewpagerlayout.setVisibility(View.GONE);
                        }
                        // Must come after the variant loop above, because setPriceVarient reads
                        // the filled lists.
                        setPriceVarient();

                        // The offer banner is hidden when OfferText is missing, blank, or the text
                        // "null" or "false"; the text is cleared too so no earlier banner stays.
                        if (obj.has("OfferText") && !obj.getString("OfferText").trim().equalsIgnoreCase("") && !obj.getString("OfferText").equalsIgnoreCase("null") && !obj.getString("OfferText").equalsIgnoreCase("false")) {
                            offertext.setVisibility(View.VISIBLE);
                            offertext.setText(Html.fromHtml(obj.getString("OfferText")));
                        } else {
                            offertext.setVisibility(View.GONE);
                            offertext.setText("");
                        }

                        // Each of the four offer slots follows the same rule: it is shown when its
                        // Disp key is present and neither "false" nor blank, and Picasso loads its
                        // image into the slot without blocking.
                        if (obj.has("OfferProd1Disp") && !obj.getString("OfferProd1Disp").equalsIgnoreCase("false") && !obj.getString("OfferProd1Disp").trim().equalsIgnoreCase("")) {
                            view1.setVisibility(View.VISIBLE);
                            offerProdText1.setText(Html.fromHtml(obj.getString("OfferProd1Name")));
                            Picasso.with(getApplicationContext()).load(obj.getString("OfferProd1ImageUrl")).into(offerimgProduct1);
                            OffertxtWeight1.setText(Html.fromHtml(obj.getString("OfferProd1UnitValue")));
                            OfferProdPrice1.setText(Html.fromHtml(obj.getString("OfferProd1Price")));
                            llofferitem1.setVisibility(View.VISIBLE);
                        } else {
                            llofferitem1.setVisibility(View.GONE);
                            view1.setVisibility(View.GONE);
                        }

                        if (obj.has("OfferProd2Disp") && !obj.getString("OfferProd2Disp").equalsIgnoreCase("false") && !obj.getString("OfferProd2Disp").trim().equalsIgnoreCase("")) {
                            llofferitem2.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.VISIBLE);
                            offerProdText2.setText(Html.fromHtml(obj.getString("OfferProd2Name")));
                            Picasso.with(getApplicationContext()).load(obj.getString("OfferProd2ImageUrl")).into(offerimgProduct2);
                            OffertxtWeight2.setText(Html.fromHtml(obj.getString("OfferProd2UnitValue")));
                            OfferProdPrice2.setText(Html.fromHtml(obj.getString("OfferProd2Price")));
                        } else {
                            llofferitem2.setVisibility(View.GONE);
                            view2.setVisibility(View.GONE);
                        }

                        if (obj.has("OfferProd3Disp") && !obj.getString("OfferProd3Disp").equalsIgnoreCase("false") && !obj.getString("OfferProd3Disp").trim().equalsIgnoreCase("")) {
                            llofferitem3.setVisibility(View.VISIBLE);
                            view3.setVisibility(View.VISIBLE);
                            offerProdText3.setText(Html.fromHtml(obj.getString("OfferProd3Name")));
                            Picasso.with(getApplicationContext()).load(obj.getString("OfferProd3ImageUrl")).into(offerimgProduct3);
                            OffertxtWeight3.setText(Html.fromHtml(obj.getString("OfferProd3UnitValue")));
                            OfferProdPrice3.setText(Html.fromHtml(obj.getString("OfferProd3Price")));
                        } else {
                            llofferitem3.setVisibility(View.GONE);
                            view3.setVisibility(View.GONE);
                        }

                        if (obj.has("OfferProd4Disp") && !obj.getString("OfferProd4Disp").equalsIgnoreCase("false") && !obj.getString("OfferProd4Disp").trim().equalsIgnoreCase("")) {
                            llofferitem4.setVisibility(View.VISIBLE);
                            view4.setVisibility(View.VISIBLE);
                            offerProdText4.setText(Html.fromHtml(obj.getString("OfferProd4Name")));
                            Picasso.with(getApplicationContext()).load(obj.getString("OfferProd4ImageUrl")).into(offerimgProduct4);
                            OffertxtWeight4.setText(Html.fromHtml(obj.getString("OfferProd4UnitValue")));
                            OfferProdPrice4.setText(Html.fromHtml(obj.getString("OfferProd4Price")));
                        } else {
                            llofferitem4.setVisibility(View.GONE);
                            view4.setVisibility(View.GONE);
                        }
                        // The main layout appears only now, after every section has been filled or
                        // hidden.
                        MainLayout.setVisibility(View.VISIBLE);
                        Txtblank.setVisibility(View.GONE);
                        dialog.dismiss();
                    } else {
                        // Not found: the product layout is hidden and the server's Message is
                        // shown in its place.
                        MainLayout.setVisibility(View.GONE);
                        Txtblank.setText(Html.fromHtml(msg));
                        Txtblank.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                } else if (result.equals(ConstValue.COMMON_INTERNETMSG)) {
                    // Offline: only a toast is shown, and the layout is left as it was.
                    common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                } else {
                    // Any other result, here "error" from an empty body, goes to the app's crash
                    // screen with that result text.
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, result);
                }
                // The offline and error branches do not dismiss the spinner themselves, so this
                // closes it for them.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                common.ShowAndroidLog(getApplicationContext(), tag, "LoadDataProductDetailTask Call onPostExecute() After");
            } catch (Exception ex) {
                CommonClass.writelog(tag, "LoadDataProductDetailTask.onPostExecute() 609 :Exception Error: " + ex.getMessage(), ProductDetailPage.this);
            }
        }
    }

    /**
     * Builds one dot per adapter page in mLlPagerIndicator and marks dot 0, matching
     * setCurrentItem(0) in onPostExecute. The old dots are removed first, so a rebuild never
     * doubles them. With 3 images it adds 3 dots, each with 4 px of margin on the left and right,
     * and onPageSelected moves the highlight.
     */
    private void setUiPageViewController() {
        mLlPagerIndicator.removeAllViews();
        try {
            dotsCount = 0;
            dots = null;
            dotsCount = imgadpter.getCount();
            dots = new ImageView[dotsCount];
            if (dots != null) {
                if (dotsCount > 1) {
                    for (int i = 0; i < dotsCount; i++) {
                        dots[i] = new ImageView(this);
                        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(4, 0, 4, 0);
                        mLlPagerIndicator.addView(dots[i], params);
                    }
                }
                dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "setUiPageViewController::" + ex.getMessage(), ProductDetailPage.this);
        }
    }

    /**
     * Inflates one price button per variant and preselects the first one. Each button's btnPrice
     * view is tagged with its Integer index, which the click loop uses to find it and which the
     * click handler reads back as the variant position. For the first variant it fills the price,
     * old price, unit value, variant id, stock state, discount text and quantity; for example, a
     * product named Rice with variants "500 g" and "1 kg" shows "Rice (500 g)".
     */
    private void setPriceVarient() {
        try {
            // Clears earlier buttons so a repeated call does not add a second row.
            mLLPriceBtn.removeAllViews();
            if (mProductVariantArrayList.size() > 0) {
                for (int i = 0; i < mProductVariantArrayList.size(); i++) {
                    final View mPriceView = getLayoutInflater().inflate(R.layout.btnprice_raw_layout, null, false);
                    mPriceView.findViewById(R.id.btnPrice).setTag(i);
                    mLLPriceBtn.setTag(mProductVariantArrayList.get(i));
                    mLLPriceBtn.addView(mPriceView);
                    // Only index 0 sets the shared selection fields, which matches data starting
                    // at 0.
                    if (i == 0) {
                        TxtNEWPrice.setText(mProductVariantPriceArrayLIst.get(0));
                        TxtOldPrice.setText(oldprice.get(0));
                        Unitvalue = mProductVariantArrayList.get(0).trim();
                        Var_ID = var_id.get(0).trim();
                        TxtName.setText(name + " (" + mProductVariantArrayList.get(0) + ")");
                        unit1 = qty.get(0).trim();
                        // A MaxQty of "0" marks the variant out of stock: the stock notice
                        // replaces the quantity controls.
                        if (unit1.equalsIgnoreCase("0")) {
                            txtstock.setVisibility(View.VISIBLE);
                            PriceLayout.setVisibility(View.GONE);
                        } else {
                            txtstock.setVisibility(View.GONE);
                            PriceLayout.setVisibility(View.VISIBLE);
                        }
                        if (!offerarray.get(0).trim().isEmpty() && offerarray.get(0).trim() != null) {
                            disscounttext.setText(Html.fromHtml(offerarray.get(0).trim()));
                            disscounttext.setVisibility(View.VISIBLE);
                        } else {
                            disscounttext.setVisibility(View.GONE);
                        }
                        ((TextView) mPriceView.findViewById(R.id.btnPrice)).setBackgroundResource(R.drawable.btnprice_hover_bg);
                        ((TextView) mPriceView.findViewById(R.id.btnPrice)).setTextColor(getResources().getColor(R.color.colorPrimary));
                        // A variant already in the cart restores its saved quantity; otherwise the
                        // field starts at "1".
                        HashMap<String, String> cartItemMap = myCart.get_cart_item(var_id.get(i));
                        if (cartItemMap != null) {
                            TxtEditQuntity.setText(cartItemMap.get("qty"));
                        } else {
                            TxtEditQuntity.setText("1");
                        }
                    }
                    ((TextView) mPriceView.findViewById(R.id.btnPrice)).setText(mProductVariantArrayList.get(i));
                    ((TextView) mPriceView.findViewById(R.id.btnPrice)).setVisibility(View.VISIBLE);
                }
                // There is one child per variant, so j runs over the same indexes as the lists.
                // findViewWithTag compares tags with equals, so the Integer j finds the btnPrice
                // tagged j inside that child.
                for (int j = 0; j < mLLPriceBtn.getChildCount(); j++) {
                    final int temp=j;
                    View rft = mLLPriceBtn.findViewWithTag(j);
                    ((TextView) rft).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The tag is the Integer index set in the first loop, giving the
                                // variant's position in the parallel lists.
                                int mPossition = (int) v.getTag();
                                // Remembers the selected variant so the plus and minus buttons
                                // and the quantity field read that variant's maximum, unit value
                                // and variant id. It is set first, as the quantity text set below
                                // is checked against it.
                                data = mPossition;
                                // Restyles every button: the tapped one gets the hover background,
                                // and all others go back to the plain background and the lock
                                // color.
                                for (int i = 0; i < mLLPriceBtn.getChildCount(); i++) {
                                    View rft = mLLPriceBtn.findViewWithTag(i);
                                    if (mPossition == i) {
                                        ((TextView) rft).setBackgroundResource(R.drawable.btnprice_hover_bg);
                                        ((TextView) rft).setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimaryDarkNew));
                                        // Same rule as at first load: the cart's saved quantity
                                        // for this variant, or "1" when it is not in the cart.
                                        HashMap<String, String> cartItemMap = myCart.get_cart_item(var_id.get(mPossition));
                                        if (cartItemMap != null) {
                                            TxtEditQuntity.setText(cartItemMap.get("qty"));
                                        } else {
                                            TxtEditQuntity.setText("1");
                                        }
                                    } else {
                                        ((TextView) rft).setBackgroundResource(R.drawable.btnprice_bg);
                                        ((TextView) rft).setTextColor(getApplicationContext().getResources().getColor(R.color.lock));
                                    }
                                }
                                // The selection fields are updated after the restyle loop, and the
                                // cart buttons then read them.
                                Unitvalue = mProductVariantArrayList.get(mPossition).trim();
                                Var_ID = var_id.get(mPossition).trim();
                                unit1 = qty.get(mPossition).trim();
                                if (unit1.equalsIgnoreCase("0")) {
                                    txtstock.setVisibility(View.VISIBLE);
                                    PriceLayout.setVisibility(View.GONE);
                                } else {
                                    txtstock.setVisibility(View.GONE);
                                    PriceLayout.setVisibility(View.VISIBLE);
                                }
                                // The price and old price come from the same position, so the
                                // shown price always matches Var_ID for the cart.
                                TxtNEWPrice.setText(mProductVariantPriceArrayLIst.get(mPossition).trim());
                                TxtOldPrice.setText(oldprice.get(mPossition).trim());
                                TxtName.setText(name + " (" + mProductVariantArrayList.get(mPossition) + ")");
                                // An empty offer text hides the discount label instead of leaving
                                // the previous variant's text.
                                if (!offerarray.get(mPossition).trim().isEmpty() && offerarray.get(mPossition).trim() != null) {
                                    disscounttext.setText(Html.fromHtml(offerarray.get(mPossition).trim()));
                                    disscounttext.setVisibility(View.VISIBLE);
                                } else {
                                    disscounttext.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // Minus lowers the quantity by one. Text that is not a number, including empty
                    // text, is ignored. At 1 or below it only shows the minimum-quantity toast and
                    // leaves the field as it is; "3" becomes "2".
                    minus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Qty = Integer.parseInt(TxtEditQuntity.getText().toString());
                            } catch (NumberFormatException ex) {
                                return;
                            }
                            // The field is not rewritten here, so text such as "0" stays until the
                            // user changes it.
                            if (Qty <= 1) {
                                Qty = 1;
                                common.setToastMessage(getResources().getString(R.string.qtyerror));
                            } else {
                                Qty = Qty - 1;
                                Unitvalue = mProductVariantArrayList.get(data).trim();
                                Var_ID = var_id.get(data).trim();
                                TxtEditQuntity.setText(String.valueOf(Qty));
                            }
                        }
                    });
                    // Plus raises the quantity by one up to the selected variant's MaxQty. A
                    // maximum of 0 (out of stock) does nothing. With a maximum of 5, "4" becomes
                    // "5", and a tap at "5" shows the maximum toast with 5 and keeps the value.
                    plus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Qty = Integer.parseInt(TxtEditQuntity.getText().toString());
                            } catch (NumberFormatException ex) {
                                return;
                            }
                            in = Integer.parseInt(qty.get(data));
                            // Out of stock: the quantity controls are hidden for this case, so the
                            // tap ends here with no message.
                            if (in == 0) {
                                return;
                            } else if (Qty > (in - 1)) {
                                // The check Qty > in - 1 is the same as Qty >= in, so the field
                                // never goes past the maximum through this button.
                                common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + in);
                                return;
                            } else {
                                Unitvalue = mProductVariantArrayList.get(data).trim();
                                Var_ID = var_id.get(data).trim();
                                Qty = Qty + 1;
                                TxtEditQuntity.setText(String.valueOf(Qty));
                            }
                        }
                    });
                    try {
                        // Caps typed quantities at the selected variant's MaxQty. Setting the text
                        // from inside onTextChanged fires this watcher again, but the second pass
                        // sees Qty equal to in and stops. For example, with a maximum of 5, typing
                        // "12" replaces it with "5" and shows the maximum toast.
                        TxtEditQuntity.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                try {
                                    // Empty or non-numeric text throws here and is only logged, so
                                    // the field may briefly hold text the buttons ignore.
                                    Qty = Integer.parseInt(TxtEditQuntity.getText().toString());
                                    in = Integer.parseInt(qty.get(data));
                                    // a max quantity of 0 means no limit is enforced here
                                    if (in != 0 && Qty > (in)) {
                                        // The value is digits only, so the text set is just the
                                        // maximum as a number.
                                        TxtEditQuntity.setText(Html.fromHtml(String.valueOf(in)));
                                        common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + in);
                                    }
                                } catch (Exception ex) {
                                    CommonClass.writelog(tag, "onTextChanged::247::" + ex.getMessage(), ProductDetailPage.this);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });
                    } catch (Exception ex) {
                        common.setToastMessage("addTextChangedListener::253" + ex.getMessage());
                    }
                }
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "setPriceVarient::235::" + ex.getMessage(), this);
        }
    }

    /**
     * The up arrow behaves like system back: it finishes through the superclass and plays the back
     * animation once, without also going through this class's onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(ProductDetailPage.this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:118:" + ex.getMessage());
        }
        // The superclass still receives every menu item, including home after the back handling
        // above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity first, and then the helper's back animation is
        // applied for the exit.
        super.onBackPressed();
        common.onBackClickAnimation(ProductDetailPage.this);
    }
}
