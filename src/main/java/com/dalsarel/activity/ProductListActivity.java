/*
 * Shows a four-column grid of products parsed from a JSON array kept in the session, and opens a
 * dialog for a tapped product with one quantity stepper per variant. init parses the session
 * string into two lists of JSONObjects in the same order, gives mPostItems to the adapter and
 * wires the continue button to the cart screen. A grid tap reaches onItemClickListener, which
 * takes the JSONObject at that position and builds the dialog in showAddNewProduct. Each quantity
 * field keeps its variant's enriched JSON in its content description. The minus and plus buttons
 * and the field's TextWatcher parse that JSON again and either call addProductToCart or remove the
 * variant from MyCart, so each tap changes the cart at once, with no separate confirm step.
 */
package com.dalsarel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.ProductListItemAdapter;
import com.dalsarel.model.ProductItemListModel;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.MyCart;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements ProductListItemAdapter.OnClickListener {

    private RecyclerView mRecyclerview;
    private ProductListItemAdapter mAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Handed to the adapter together with mPostItems.
     */
    private ArrayList<ProductItemListModel.ProductLists> mProductArrayList = new ArrayList<ProductItemListModel.ProductLists>();
    private ProgressBar mProgressbar;
    private TextView mTxtNoRecordsFound, mBtnContinue;
    private CommonClass common;
    /**
     * Both lists get the parsed array's objects in array order. Grid positions index mPostItems
     * directly, so the adapter's list and this list must stay in step.
     */
    private ArrayList<JSONObject> mPostItems, mPostMainItems;
    /**
     * Stays empty when the intent has no extras or no "Isfrom" key, because getString falls back
     * to the given default.
     */
    private String mIsfrom = "";
    /**
     * Its density turns the dp sizes of the stepper widgets into pixels.
     */
    private DisplayMetrics metrics;
    /**
     * Goes up by one for every variant row built. It is never reset, so it keeps counting across
     * every dialog opened while the activity lives.
     */
    private int btn_id = 0;
    private MyCart myCart;
    private TextView mTxtcartcount;
    /**
     * Kept in a field so the cancel button listener set up in getalert can dismiss the dialog,
     * which is only created after that listener is attached.
     */
    private AlertDialog alert;
    private String tag = "ProductListActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_item_list_activity);
        // Guards a missing intent or empty extras before reading "Isfrom".
        if (getIntent() != null && getIntent().getExtras() != null &&
                !getIntent().getExtras().isEmpty()) {
            mIsfrom = getIntent().getExtras().getString("Isfrom", "");
        }
        // Runs after setContentView because init looks up views in this layout.
        init();
    }

    private void init() {
        metrics = getResources().getDisplayMetrics();
        common = new CommonClass(this);
        // Gets the session string, or "false" when nothing is stored. "false" is not a JSON array,
        // so the JSONArray constructor throws, the catch below logs it, and both lists stay empty,
        // which leaves the grid empty.
        String jsontemp = CheckJsonData();
        mPostItems = new ArrayList<>();
        mPostMainItems = new ArrayList<>();
        mPostItems.clear();
        mPostMainItems.clear();
        try {
            JSONArray postItems = new JSONArray(jsontemp);
            // A non-object element makes getJSONObject throw and ends the loop. Items added before
            // it remain in both lists.
            for (int i = 0; i < postItems.length(); i++) {
                mPostItems.add(postItems.getJSONObject(i));
                mPostMainItems.add(postItems.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getSupportActionBar can return null when the theme has no action bar. The exception that
        // follows is caught and printed, and the title step is skipped with it.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            setTitle("ProductList");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        myCart = new MyCart(this);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mTxtNoRecordsFound = (TextView) findViewById(R.id.TxtNoRecordsFound);
        mRecyclerview = (RecyclerView) findViewById(R.id.productListRecyclerview);

        // Four columns. The span lookup below lets the first item take the whole row.
        gridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerview.setLayoutManager(gridLayoutManager);
        mRecyclerview.setNestedScrollingEnabled(false);

        mAdapter = new ProductListItemAdapter(this, mProductArrayList, mPostItems);
        mRecyclerview.setAdapter(mAdapter);
        mAdapter.setClickListener(this);
        try {
            // The first item spans the whole row
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                        @Override
                        public int getSpanSize(int position) {
                            // Example with 9 items: position 0 takes all 4 spans, positions 1 to 4
                            // make the second row, and 5 to 8 the third.
                            return position == 0 ? gridLayoutManager
                                    .getSpanCount() : 1;
                        }
                    });
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        mBtnContinue = (TextView) findViewById(R.id.btnContinue);
        // Checks connectivity first, then the cart count. It opens the cart screen only when both
        // pass.
        mBtnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(ProductListActivity.this);
                if (common.is_internet_connected()) {
                    // An empty cart shows a toast and stays on this screen.
                    if (myCart.get_total_items() > 0) {
                        Intent intent = new Intent(ProductListActivity.this, ViewCartActivity.class);
                        startActivity(intent);
                        common.onClickAnimation(ProductListActivity.this);
                    } else {
                        common.setToastMessage(getResources().getString(R.string.noItemInCart));
                    }
                } else {
                    // Offline, the shared error screen is shown with the common internet message
                    // in place of navigation.
                    CommonClass.AppCrashScreen(ProductListActivity.this, 1, "ProductList", ConstValue.COMMON_INTERNETMSG);
                }
            }
        });
    }

    @Override
    public void onItemClickListener(int layoutPosition) {
        try {

            if (common.is_internet_connected()) {
                JSONObject mData = mPostItems.get(layoutPosition);
                showAddNewProduct(mData, layoutPosition);
            } else {
                CommonClass.AppCrashScreen(this, 1, "ProductList", ConstValue.COMMON_INTERNETMSG);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds and shows the variant dialog for one product. Any getString or getJSONArray on a
     * missing key throws JSONException. The outer catch logs it, shows the error screen, and the
     * dialog is never shown. obj and mData refer to the same product object, and the method writes
     * product-level keys into each variant object taken from its "variants" array.
     */
    public void showAddNewProduct(final JSONObject mData, final int position) {
        try {
            JSONObject obj = mData;
            final Dialog dialogBuilder = new Dialog(this);
            dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogBuilder.setContentView(R.layout.add_new_product_item_layout);
            dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogBuilder.setCancelable(true);
            ImageView prodImage = (ImageView) dialogBuilder.findViewById(R.id.imgProduct);
            TextView txtProdName = (TextView) dialogBuilder.findViewById(R.id.txtName);
            TextView txtProdDis = (TextView) dialogBuilder.findViewById(R.id.txtPrdDes);
            LinearLayout llProductVariant = dialogBuilder.findViewById(R.id.veriantsLayout);
            ImageButton btnCancel = (ImageButton) dialogBuilder.findViewById(R.id.btnCancel);
            // Loads the product image with full disk caching and no fade animation.
            Glide.with(mContext)
                    .load(mData.getString("ImageUrl"))
                    .apply(new RequestOptions())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(prodImage);
            // Html.fromHtml renders entities and simple markup in the name.
            txtProdName.setText(Html.fromHtml(mData.getString("Name")));
            // An empty Alt_Text, or the literal text "null" in any letter case, hides the
            // description line.
            if (mData.getString("Alt_Text").equals("") || mData.getString("Alt_Text").equalsIgnoreCase("null")) {
                txtProdDis.setVisibility(View.GONE);
            } else {
                txtProdDis.setText(Html.fromHtml(mData.getString("Alt_Text")));
                txtProdDis.setVisibility(View.VISIBLE);
            }
            // Clears any children of the inflated variant container before rows are added.
            llProductVariant.removeAllViews();

            // vLayoutP1 and tableLayout in every row share this one params object. Setting its
            // gravity inside the loop therefore changes all of them. Width 0 with weight 1 splits
            // each row evenly between the text column and the stepper column.
            LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llProductVariant.setLayoutParams(rowLayoutParams);
            JSONArray variants = obj.getJSONArray("variants");
            // One horizontal row per variant. An empty array shows the dialog with no rows.
            for (int j = 0; j < variants.length(); j++) {

                btn_id++;

                final LinearLayout vLayout = new LinearLayout(this);
                vLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Every row except the last gets a bottom border, so lines appear only between
                // rows.
                if (j < variants.length() - 1) {
                    vLayout.setBackgroundResource(R.drawable.xml_border_bottom);
                }
                vLayout.setPadding(0, 5, 0, 5);
                vLayout.setLayoutParams(rowLayoutParams);

                LinearLayout vLayoutP1 = new LinearLayout(ProductListActivity.this);
                vLayoutP1.setOrientation(LinearLayout.VERTICAL);
                final TableLayout tableLayout = new TableLayout(this);
                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                tr.setGravity(Gravity.RIGHT);
                vLayoutP1.setLayoutParams(columnLayoutParams);
                columnLayoutParams.gravity = Gravity.RIGHT;
                tableLayout.setLayoutParams(columnLayoutParams);

                JSONObject jObj = variants.getJSONObject(j);

                // Copies product-level fields into the variant object. The JSON later stored on
                // the quantity field then holds every key that addProductToCart reads, while the
                // variant keeps its own Id, Price, Unit and UnitValue.
                jObj.put("ProductId", obj.getString("Id"));
                jObj.put("ImageUrl", obj.getString("ImageUrl"));
                jObj.put("Name", obj.getString("Name"));
                jObj.put("MaxQty", jObj.getString("MaxQty"));
                // A missing or empty IsDisplayImage becomes "True". addProductToCart applies the
                // same default.
                if (obj.has("IsDisplayImage") && obj.getString("IsDisplayImage") != null && !obj.getString("IsDisplayImage").isEmpty()) {
                    jObj.put("IsDisplayImage", obj.getString("IsDisplayImage"));
                } else {
                    jObj.put("IsDisplayImage", "True");
                }

                jObj.put("OfferText", obj.getString("OfferText"));
                jObj.put("OfferProd1Disp", obj.getString("OfferProd1Disp"));
                jObj.put("OfferProd1Name", obj.getString("OfferProd1Name"));
                jObj.put("OfferProd1ImageUrl", obj.getString("OfferProd1ImageUrl"));
                jObj.put("OfferProd1UnitValue", obj.getString("OfferProd1UnitValue"));
                jObj.put("OfferProd1Price", obj.getString("OfferProd1Price"));
                jObj.put("OfferProd2Disp", obj.getString("OfferProd2Disp"));
                jObj.put("OfferProd2Name", obj.getString("OfferProd2Name"));
                jObj.put("OfferProd2ImageUrl", obj.getString("OfferProd2ImageUrl"));
                jObj.put("OfferProd2UnitValue", obj.getString("OfferProd2UnitValue"));
                jObj.put("OfferProd2Price", obj.getString("OfferProd2Price"));
                jObj.put("OfferProd3Disp", obj.getString("OfferProd3Disp"));
                jObj.put("OfferProd3Name", obj.getString("OfferProd3Name"));
                jObj.put("OfferProd3ImageUrl", obj.getString("OfferProd3ImageUrl"));
                jObj.put("OfferProd3UnitValue", obj.getString("OfferProd3UnitValue"));
                jObj.put("OfferProd3Price", obj.getString("OfferProd3Price"));
                jObj.put("OfferProd4Disp", obj.getString("OfferProd4Disp"));
                jObj.put("OfferProd4Name", obj.getString("OfferProd4Name"));
                jObj.put("OfferProd4ImageUrl", obj.getString("OfferProd4ImageUrl"));
                jObj.put("OfferProd4UnitValue", obj.getString("OfferProd4UnitValue"));
                jObj.put("OfferProd4Price", obj.getString("OfferProd4Price"));

                TextView txtWeight = new TextView(ProductListActivity.this);
                TextView txtPrice = new TextView(ProductListActivity.this);
                int tid = Integer.parseInt(jObj.getString("Id"));
                TextView txtoutofstock = new TextView(ProductListActivity.this);
                txtoutofstock.setContentDescription(String.valueOf(tid));
                int i1 = btn_id * 300;

                ImageView btnPLess = new ImageView(ProductListActivity.this);

                // Both buttons store the variant Id as text so their click handlers can find the
                // quantity field through its view id.
                btnPLess.setContentDescription(String.valueOf(tid));

                ImageView btnPMore = new ImageView(ProductListActivity.this);

                btnPMore.setContentDescription(String.valueOf(tid));

                // A MaxQty of "0" skips the button icons and sizes and inflates the row_stock
                // layout into the table. The two buttons are still added to the row later, without
                // images.
                if (!jObj.getString("MaxQty").equalsIgnoreCase("0")) {
                    btnPLess.setImageResource(R.drawable.less);
                    btnPLess.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // 26 dp in pixels. For example, density 2.0 gives a 52 by 52 pixel button.
                    int width = (int) (26 * metrics.density);
                    int height = (int) (26 * metrics.density);
                    TableRow.LayoutParams paramsBtnPLess = new TableRow.LayoutParams(width, height);
                    // The 15 top margin is in raw pixels and is not scaled by density.
                    paramsBtnPLess.setMargins(0, 15, 0, 0);
                    btnPLess.setLayoutParams(paramsBtnPLess);

                    TableRow.LayoutParams paramsBtnPMore = new TableRow.LayoutParams(width, height);
                    paramsBtnPMore.setMargins(0, 15, 0, 0);
                    btnPMore.setLayoutParams(paramsBtnPMore);


                    btnPMore.setImageResource(R.drawable.more);
                    btnPMore.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    TableRow.inflate(this, R.layout.row_stock, tableLayout);
                }
                final EditText txtPNumber = new EditText(ProductListActivity.this);

                // The field can't be focused for typing. Quantity changes come from the buttons'
                // setText calls, which still run the TextWatcher.
                txtPNumber.setFocusable(false);

                if (Build.VERSION.SDK_INT >= 17) {
                    txtPNumber.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                txtPNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                // A variant already in the cart starts with its stored "qty". Otherwise the minus
                // button and the field are hidden and the text is "0", so only the plus button
                // shows.
                HashMap<String, String> cartItemMap = myCart.get_cart_item(jObj.getString("Id"));
                if (cartItemMap != null) {
                    txtPNumber.setText(cartItemMap.get("qty"));
                } else {
                    btnPLess.setVisibility(View.GONE);
                    txtPNumber.setVisibility(View.GONE);
                    txtPNumber.setText("0");
                }
                // Stores a string snapshot of the variant JSON. Later changes to jObj do not reach
                // the handlers, which parse this text again.
                txtPNumber.setContentDescription(jObj.toString());
                txtPNumber.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                txtPNumber.setTextSize(16);
                int width1 = (int) (40 * metrics.density);
                int i2 = (int) (26 * metrics.density);

                // The watcher is added after the starting text is set, so seeding the field from
                // the cart does not write to the cart again. Every later setText runs
                // onTextChanged.
                txtPNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int qty = 0;
                        // Empty text counts as quantity 0.
                        if (!s.toString().equalsIgnoreCase("")) {
                            qty = Integer.parseInt(s.toString());
                        }
                        try {
                            JSONObject prObj = new JSONObject(txtPNumber.getContentDescription().toString());
                            int Maxqt = Integer.parseInt(prObj.getString("MaxQty"));
                            // Above the limit, the text is clamped, and that setText runs this
                            // method again with the maximum. Example: MaxQty 5 and text 7 set 5,
                            // the second pass finds 5, and addProductToCart stores 5.
                            if (qty > Maxqt) {
                                txtPNumber.setText(Html.fromHtml(String.valueOf(Maxqt)));
                                common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + Maxqt + ".");
                            } else if (qty == 0) {
                                myCart.remove_item_by_id(prObj.getString("Id"));
                                updateQtyText();
                            } else {
                                addProductToCart(prObj, qty);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonClass.writelog(tag, "txtPNumber.onTextChanged() 535: Error: " + e.getMessage(), ProductListActivity.this);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                txtPNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // When focus leaves with empty text or "0", every child of the row except
                        // the last is hidden. With minus, field and plus in that order, only the
                        // plus button stays visible.
                        if (hasFocus == false) {
                            if (txtPNumber.getText().toString().equalsIgnoreCase("")
                                    || txtPNumber.getText().toString().equalsIgnoreCase("0")) {
                                ViewGroup parentview = (ViewGroup) v.getParent();
                                for (int i = 0; i < parentview.getChildCount() - 1; i++) {
                                    parentview.getChildAt(i).setVisibility(View.GONE);
                                }
                                updateQtyText();
                            }
                        }
                    }
                });

                TableRow.LayoutParams paramsPNumber = new TableRow.LayoutParams(width1, TableRow.LayoutParams.WRAP_CONTENT);

                txtPNumber.setLayoutParams(paramsPNumber);

                // The variant Id doubles as this field's view id. The minus and plus buttons carry
                // the same Id in their content description and find this field again through
                // dialogBuilder.findViewById, so variant Ids must be numeric and distinct within
                // one product. A non-numeric Id makes Integer.parseInt throw, which the outer
                // catch logs and reports, and the dialog never opens.
                txtPNumber.setId(tid);

                btnPLess.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Gets the variant Id from the button and finds this row's quantity field
                        // by that view id in the dialog.
                        String ttID = v.getContentDescription().toString();

                        int txtid = Integer.valueOf(ttID);
                        TextView txtv = dialogBuilder.findViewById(txtid);
                        int qty = 0;
                        if (!txtv.getText().toString().equalsIgnoreCase("")) {
                            qty = Integer.valueOf(txtv.getText().toString());
                        }
                        // With the field already empty or "0", the variant is removed and the row
                        // collapses to the plus button. qty is 0 here, so the decrement block
                        // below is skipped.
                        if (txtv.getText().toString().equalsIgnoreCase("")
                                || txtv.getText().toString().equalsIgnoreCase("0")) {
                            try {
                                JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
                                myCart.remove_item_by_id(prObj.getString("Id"));
                                ViewGroup parentview = (ViewGroup) v.getParent();
                                for (int i = 0; i < parentview.getChildCount() - 1; i++) {
                                    parentview.getChildAt(i).setVisibility(View.GONE);
                                }
                                updateQtyText();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "btnPLess.onClick() 599: Error: " + e.getMessage(), ProductListActivity.this);
                                CommonClass.AppCrashScreen(ProductListActivity.this, 0, tag, e.getMessage());
                            }
                        }
                        if (qty > 0) {

                            // setText runs the TextWatcher at once, and the watcher already stores
                            // the new quantity or removes the item at zero. The code below then
                            // repeats the same cart change. Example: 3 becomes 2, the watcher
                            // stores 2, and addProductToCart stores 2 again.
                            txtv.setText(Html.fromHtml(String.valueOf(--qty)));
                            try {
                                JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());

                                // Reaching zero removes the variant and hides the minus button and
                                // the field, leaving the plus button.
                                if (qty == 0) {
                                    myCart.remove_item_by_id(prObj.getString("Id"));
                                    ViewGroup parentview = (ViewGroup) v.getParent();
                                    for (int i = 0; i < parentview.getChildCount() - 1; i++) {
                                        parentview.getChildAt(i).setVisibility(View.GONE);
                                    }
                                    updateQtyText();
                                } else {
                                    addProductToCart(prObj, qty);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "btnPLess.onClick() 625: Error: " + e.getMessage(), ProductListActivity.this);
                                CommonClass.AppCrashScreen(ProductListActivity.this, 0, tag, e.getMessage());
                            }

                        }
                    }
                });

                btnPMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maxqt starts at 1. With empty text, Integer.valueOf throws. The catch
                        // then counts the quantity as 0 and reads MaxQty again, so the variant's
                        // own limit still applies.
                        int qty;
                        int Maxqt = 1;
                        JSONObject prObjMax = null;
                        ViewGroup parentview = (ViewGroup) v.getParent();
                        String ttID = v.getContentDescription().toString();

                        int txtid = Integer.valueOf(ttID);
                        TextView txtv = dialogBuilder.findViewById(txtid);
                        try {
                            prObjMax = new JSONObject(txtv.getContentDescription().toString());
                            qty = Integer.valueOf(txtv.getText().toString());
                            Maxqt = Integer.valueOf(prObjMax.getString("MaxQty"));
                        } catch (Exception e) {
                            CommonClass.writelog(tag, "MSG 655:" + e.getMessage(), ProductListActivity.this);
                            qty = 0;
                            try {
                                Maxqt = Integer.valueOf(prObjMax.getString("MaxQty"));
                            } catch (JSONException e2) {
                                CommonClass.writelog(tag, "MSG 660:" + e.getMessage(), ProductListActivity.this);
                                e2.printStackTrace();
                                CommonClass.AppCrashScreen(ProductListActivity.this, 0, tag, e2.getMessage());
                            }
                        }

                        // Increments only while the current quantity is below MaxQty. Otherwise a
                        // toast shows the limit.
                        if (qty < Maxqt) {
                            // Placed-order entries are "id,qty" pairs separated by '@'
                            String placeorder = common.getSession(ConstValue.COMMON_PLACEORDER);
                            if (!placeorder.equals("")) {
                                Boolean found = false;
                                // An entry whose first part equals this variant's Id limits the
                                // new quantity plus the ordered quantity to MaxQty. Example:
                                // MaxQty 5 and entry "12,3": a field at 2 becomes 3, 3 + 3 = 6 is
                                // over 5, so the alert shows and the method returns with the field
                                // and cart unchanged. A field at 1 becomes 2, the total is 5, and
                                // the step is allowed.
                                String parts[] = placeorder.split("@");
                                for (int i = 0; i < parts.length; i++) {
                                    if (!found) {
                                        String subpart[] = parts[i].split(",");
                                        try {
                                            if (subpart[0].equals(prObjMax.getString("Id"))) {
                                                // Only the first matching entry is checked, because
                                                // found stops later parts from being examined.
                                                int bqty = Integer.parseInt(subpart[1]);
                                                qty = qty + 1;
                                                int tmp = qty + bqty;
                                                if (tmp > Maxqt) {
                                                    getalert();
                                                    return;
                                                } else {
                                                    txtv.setText(String.valueOf(qty));
                                                    found = true;
                                                }

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // No entry for this variant means a plain increment with no
                                // ordered quantity added.
                                if (!found) {
                                    qty = qty + 1;
                                    txtv.setText(String.valueOf(qty));
                                }
                            } else {
                                qty = qty + 1;
                                txtv.setText(String.valueOf(qty));
                            }

                            // Shows every child of the row again, bringing back the minus button
                            // and the field after the row had collapsed at zero.
                            for (int i = 0; i < parentview.getChildCount(); i++) {
                                View child = parentview.getChildAt(i);
                                child.setVisibility(View.VISIBLE);
                            }
                            // The setText above already made the watcher store this quantity. This
                            // call stores the same value again.
                            try {
                                JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
                                addProductToCart(prObj, qty);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "btnPMore.onClick() 686: Error: " + e.getMessage(), ProductListActivity.this);
                                CommonClass.AppCrashScreen(ProductListActivity.this, 0, tag, e.getMessage());
                            }
                        } else {
                            common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + " " + Maxqt + ".");
                        }
                    }
                });


                // Fixed width of 130 raw pixels for the unit text.
                txtWeight.setWidth(130);
                // For example, UnitValue "500" and Unit "g" show as "500  g", with two spaces.
                txtWeight.setText(Html.fromHtml(jObj.getString("UnitValue") + "  " + jObj.getString("Unit")));
                txtPrice.setText(Html.fromHtml(getResources().getString(R.string.rs) + " " + jObj.getString("Price")));
                txtPrice.setTextColor(getResources().getColor(R.color.home_rs_font));

                vLayoutP1.addView(txtWeight);
                vLayoutP1.addView(txtPrice);
                btnPLess.setTag(position);
                btnPMore.setTag(position);
                txtPNumber.setTag(position);
                // The order minus, field, plus matters: the collapse loops hide every child but
                // the last, so the plus button must stay last.
                tr.addView(btnPLess);
                tr.addView(txtPNumber);
                tr.addView(btnPMore);
                tableLayout.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                vLayout.addView(vLayoutP1);
                vLayout.addView(tableLayout);

                vLayout.setTag(position);
                llProductVariant.setTag(position);
                llProductVariant.addView(vLayout);
            }
            // Cancel and Add both only close the dialog. Each tap has already updated the cart, so
            // closing undoes nothing.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });
            final TextView btnAdd = (TextView) dialogBuilder.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });
            // Reached only when every row was built without an exception.
            dialogBuilder.show();
        } catch (Exception e1) {
            // Any failure while building the dialog is logged, and the shared error screen is
            // shown in place of the dialog.
            e1.printStackTrace();
            CommonClass.writelog(tag, "showAddNewProduct() Error: " + e1.getMessage(), ProductListActivity.this);
            CommonClass.AppCrashScreen(ProductListActivity.this, 0, tag, e1.getMessage());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow acts like back. The method still returns the superclass result
            // afterwards.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The back transition animation runs after the superclass back handling.
        super.onBackPressed();
        onBackClickAnimation();

    }

    /**
     * Returns the session value stored under a fixed key. An empty value or an exception gives
     * "false", which init's JSON parse rejects, so the grid stays empty.
     */
    public String CheckJsonData() {
        String SESSION_VALUE = "false";
        try {
            String ProdName = "2223value";
            String getproduct = common.getSession(ProdName);
            if (getproduct.equals("")) {
                getproduct = "false";
            }
            SESSION_VALUE = getproduct;
        } catch (Exception ex) {
            CommonClass.writelog("Product", "CheckJsonData() 645: Error:" + ex.getMessage(), this);
        }
        return SESSION_VALUE;
    }

    public void updateQtyText() {

    }

    /**
     * Builds a string map of the variant's cart fields and passes it to MyCart.add_to_cart. Any
     * missing key throws inside the try. It is logged, the cart is left unchanged, and nothing
     * reaches the caller despite the throws clause.
     */
    public void addProductToCart(JSONObject prObj, int qty) throws JSONException {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("ProductId", prObj.getString("ProductId"));
            map.put("Name", prObj.getString("Name"));
            map.put("Price", prObj.getString("Price"));
            map.put("Unit", prObj.getString("Unit"));
            map.put("UnitValue", prObj.getString("UnitValue"));
            map.put("Id", prObj.getString("Id"));
            map.put("ImageUrl", prObj.getString("ImageUrl"));
            // Quantity is stored as a decimal string. The dialog reads this "qty" back when it
            // seeds a field.
            map.put("qty", String.valueOf(qty));
            map.put("MaxQty", prObj.getString("MaxQty"));

            if (prObj.has("IsDisplayImage") && prObj.getString("IsDisplayImage") != null && !prObj.getString("IsDisplayImage").isEmpty()) {
                map.put("IsDisplayImage", prObj.getString("IsDisplayImage"));
            } else {
                map.put("IsDisplayImage", "True");
            }

            map.put("OfferText", prObj.getString("OfferText"));
            map.put("OfferProd1Disp", prObj.getString("OfferProd1Disp"));
            map.put("OfferProd1Name", prObj.getString("OfferProd1Name"));
            map.put("OfferProd1ImageUrl", prObj.getString("OfferProd1ImageUrl"));
            map.put("OfferProd1UnitValue", prObj.getString("OfferProd1UnitValue"));
            map.put("OfferProd1Price", prObj.getString("OfferProd1Price"));
            map.put("OfferProd2Disp", prObj.getString("OfferProd2Disp"));
            map.put("OfferProd2Name", prObj.getString("OfferProd2Name"));
            map.put("OfferProd2ImageUrl", prObj.getString("OfferProd2ImageUrl"));
            map.put("OfferProd2UnitValue", prObj.getString("OfferProd2UnitValue"));
            map.put("OfferProd2Price", prObj.getString("OfferProd2Price"));
            map.put("OfferProd3Disp", prObj.getString("OfferProd3Disp"));
            map.put("OfferProd3Name", prObj.getString("OfferProd3Name"));
            map.put("OfferProd3ImageUrl", prObj.getString("OfferProd3ImageUrl"));
            map.put("OfferProd3UnitValue", prObj.getString("OfferProd3UnitValue"));
            map.put("OfferProd3Price", prObj.getString("OfferProd3Price"));
            map.put("OfferProd4Disp", prObj.getString("OfferProd4Disp"));
            map.put("OfferProd4Name", prObj.getString("OfferProd4Name"));
            map.put("OfferProd4ImageUrl", prObj.getString("OfferProd4ImageUrl"));
            map.put("OfferProd4UnitValue", prObj.getString("OfferProd4UnitValue"));
            map.put("OfferProd4Price", prObj.getString("OfferProd4Price"));

            myCart.add_to_cart(map);
            updateQtyText();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "addProductToCart() 789: Error: " + ex.getMessage(), this);
            common.ShowAndroidLog(ProductListActivity.this, tag, "::::803:::addProductToCart()::::" + ex.getMessage());
        }

    }

    /**
     * Shows the maximum-quantity alert when ordered plus requested units go over MaxQty.
     * setCanceledOnTouchOutside(true) on a Dialog also turns cancelable back on, so back presses
     * and outside touches can close it besides the cancel button.
     */
    private void getalert() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because AlertDialog gives the view its parent through
            // setView.
            @SuppressLint("InflateParams") View promptView = inflater.inflate(R.layout.row_maxqtyalery, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setView(promptView);

            final ImageButton mBtnCancel = (ImageButton) promptView.findViewById(R.id.btnCancel);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads the alert field, which is assigned below before the dialog shows. Each
                    // call to getalert replaces that field.
                    alert.dismiss();
                }
            });
            alertDialog.setCancelable(false);
            alert = alertDialog.create();
            alert.setCanceledOnTouchOutside(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();

        } catch (Exception e) {
        }

    }
}
