/*
 * Shows a list of farm products in a RecyclerView, drawing each JSON item either as a full-width
 * banner image or as a product card with a name, a new-product marker, and a badge when any of its
 * variants is already in MyFarmCart. Tapping a card while CommonClass reports a connection opens a
 * dialog with one row per variant, each showing weight, price and minus/count/plus controls. Each
 * count field uses the numeric variant Id as its view id and stores the variant JSON as its
 * content description. The buttons find their field through that id, and the text watcher reads
 * the JSON to know which cart entry to change. Every quantity change goes through addProductToCart
 * or remove_item_by_id, then updateQtyText refreshes the cart total in the view given to the
 * constructor, and notifyDataSetChanged rebinds the list so the badges follow the cart.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.listner.SaveCartItemListner;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.MyFarmCart;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter with a single view type whose items are raw JSONObjects; cart state lives in MyFarmCart
 * rather than in the items, so every bind reads the cart again.
 */
public class FarmProductListItemAdapterNew extends RecyclerView.Adapter {

    /**
     * Told onSaveItem(true) at the start of every minus or plus tap in the variant dialog; when
     * null, the taps still change the cart.
     */
    private SaveCartItemListner mOnCartItem;
    /**
     * Tag passed to CommonClass.writelog for each error logged in this adapter.
     */
    private String tag = "ProductListItemAdapterNew";
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The list instance the caller passed in, not a copy, so the caller's edits show after a
     * notify call, and the fields the dialog adds to variants land in these same objects.
     */
    ArrayList<JSONObject> mPostItems = new ArrayList<>();
    /**
     * Receives the adapter position when a row's root view is tapped; it is set through
     * setClickListener and checked for null before each use.
     */
    private OnClickListener mOnClickListener;
    private CommonClass common;
    /**
     * Screen density used to turn the 26 and 40 dp sizes of the dialog controls into pixels.
     */
    private DisplayMetrics metrics;
    private MyFarmCart myCart;
    /**
     * Incremented once per variant row built, across every dialog opened during the adapter's
     * life; nothing resets it.
     */
    private int btn_id =0;
    /**
     * Holds the last max-quantity dialog from getalert so that its cancel button can dismiss it.
     */
    private AlertDialog alert;
    /**
     * View handed to common.UpdateFarmCartValue after each cart change, so the total shown there
     * follows the dialog's edits.
     */
    View mview;

    /**
     * Builds the helpers once: a CommonClass for session, toast and connectivity calls, and a
     * MyFarmCart used both for the badge at bind time and for writes from the dialog.
     */
    public FarmProductListItemAdapterNew(Activity context, ArrayList<JSONObject> itemList,View c) {
        mPostItems = itemList;
        mContext = context;
        mview=c;
        mLayoutInflater = LayoutInflater.from(mContext);
        common = new CommonClass(context);
        metrics = context.getResources().getDisplayMetrics();
        myCart = new MyFarmCart(context);
    }

    /**
     * The field is read at tap time, so the callback can be set or replaced even while a dialog is
     * open.
     */
    public void setSaveCartListner(SaveCartItemListner callback) {
        mOnCartItem = callback;
    }

    /**
     * Every row inflates the same layout; banner and product rows differ only by which child is
     * visible, and onBindViewHolder sets that.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.product_item_list_raw_layout, parent, false);
        RecyclerView.ViewHolder holder = new CustomViewHolder(view);
        return holder;
    }

    /**
     * A single view type means holders are reused between banner and product rows, so binding must
     * set both visibilities every time.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mPostItems.size();
    }

    /**
     * Each bind resets visibility, text, listeners and the badge, since the holder may last have
     * shown another item. JSONObject.getString throws on a missing key, and the outer catch then
     * stops binding that row partway, leaving the later views as they were.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof CustomViewHolder) {
                final JSONObject tmp = (JSONObject) mPostItems.get(position);
                if (tmp != null) {
                    // An item is a banner only when IsBanner equals "true" (ignoring case) and
                    // ImageUrl is non-empty; if either check fails, it is drawn as a product card.
                    if (tmp.has("IsBanner") && tmp.getString("IsBanner") != null && !tmp.getString("IsBanner").isEmpty() && tmp.getString("IsBanner").equalsIgnoreCase("true") && tmp.has("ImageUrl") && tmp.getString("ImageUrl") != null && !tmp.getString("ImageUrl").isEmpty()) {
                        ((CustomViewHolder) holder).mImageProductBanner.setVisibility(View.VISIBLE);
                        ((CustomViewHolder) holder).mLlMainDataView.setVisibility(View.GONE);

                        Glide.with(mContext)
                                .load(tmp.getString("ImageUrl")).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((CustomViewHolder) holder).mImageProductBanner);
                    } else {
                        ((CustomViewHolder) holder).mImageProductBanner.setVisibility(View.GONE);
                        ((CustomViewHolder) holder).mLlMainDataView.setVisibility(View.VISIBLE);
                    }
                    // This load is separate from the banner check: the card image loads whenever
                    // ImageUrl is non-empty, even while the card is hidden for a banner.
                    if (tmp.getString("ImageUrl") != null && !tmp.getString("ImageUrl").isEmpty()) {
                        Glide.with(mContext)
                                .load(tmp.getString("ImageUrl")).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(((CustomViewHolder) holder).imageBanner);
                    }

                    // The name may contain HTML markup, which Html.fromHtml renders; an empty name
                    // clears any text left over from a reused holder.
                    if (tmp.getString("Name") != null && !tmp.getString("Name").isEmpty()) {
                        ((CustomViewHolder) holder).txtProductTitle.setText(Html.fromHtml(tmp.getString("Name")));
                    } else {
                        ((CustomViewHolder) holder).txtProductTitle.setText("");
                    }
                    // Any NewProduct value other than "false" (ignoring case) shows the marker,
                    // for example "True" or "1"; a missing key hides it.
                    if (tmp.has("NewProduct") && !tmp.getString("NewProduct").equalsIgnoreCase("false")) {
                        ((CustomViewHolder) holder).newoffer.setVisibility(View.VISIBLE);
                    } else {
                        ((CustomViewHolder) holder).newoffer.setVisibility(View.GONE);
                    }

                    ((CustomViewHolder) holder).mImageProductBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The banner flag is checked again at click time; only banner
                                // items pass Link, Alt_Text, Id and OfferText to the host, and the
                                // host must be a BaseActivity for the cast to work.
                                if (tmp.has("IsBanner") && tmp.getString("IsBanner") != null && !tmp.getString("IsBanner").isEmpty() && tmp.getString("IsBanner").equalsIgnoreCase("true")) {
                                    ((BaseActivity) mContext).setClickBanner(mContext, tmp.getString("Link"), tmp.getString("Alt_Text"), tmp.getString("Id"), tmp.getString("OfferText"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ((CustomViewHolder) holder).cardmainView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Without a connection the tap does not open the dialog.
                                if (common.is_internet_connected()) {
                                    showAddNewProduct(tmp, position, mContext);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The badge starts hidden and turns visible at the first variant whose Id is
                    // in the cart. For example, with variants 11 and 12 and only 12 in the cart,
                    // it appears on the second pass. An empty variants array leaves it hidden.
                    JSONArray variants = tmp.getJSONArray("variants");
                    ((CustomViewHolder) holder).myCartAdded.setVisibility(View.GONE);
                    for (int j = 0; j < variants.length(); j++) {
                        // A null result from get_cart_item is the only case treated as not in the
                        // cart.
                        HashMap<String, String> cartItemMap = myCart.get_cart_item(variants.getJSONObject(j).getString("Id"));
                        if (cartItemMap != null) {
                            ((CustomViewHolder) holder).myCartAdded.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            ((CustomViewHolder) holder).myCartAdded.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClickListener(OnClickListener callback) {
        mOnClickListener = callback;
    }

    /**
     * A tap on the root view reports getLayoutPosition to mOnClickListener when one is set.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mLlMainDataView;
        ImageView imageBanner;
        TextView txtProductTitle;
        TextView txtPrice;
        TextView txtGram;
        CardView cardmainView;
        TextView myCartAdded;
        ImageView newoffer;
        ImageView mImageProductBanner;

        public CustomViewHolder(View view) {
            super(view);
            mImageProductBanner = (ImageView) itemView.findViewById(R.id.imageProductBanner);
            mLlMainDataView =  itemView.findViewById(R.id.llMainDataView);
            cardmainView = itemView.findViewById(R.id.cardmainView);
            imageBanner = (ImageView) view.findViewById(R.id.imageBanner);
            txtProductTitle = (TextView) view.findViewById(R.id.txtProductTitle);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtGram = (TextView) view.findViewById(R.id.txtGram);
            myCartAdded = (TextView) view.findViewById(R.id.myCartAdded);
            newoffer=(ImageView)itemView.findViewById(R.id.offer);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnClickListener != null)
                mOnClickListener.onItemClickListener(getLayoutPosition());
        }
    }

    /**
     * Builds the variant dialog from scratch on each call. For each variant, it copies
     * product-level fields into the variant JSON and then creates a row with weight, price and a
     * minus/count/plus group. Any exception, such as a missing key or a non-numeric variant Id, is
     * caught at the end, and the dialog is then never shown.
     */
    private void showAddNewProduct(final JSONObject mData, final int position, final Activity mContext) {
        try {
            final JSONObject obj = mData;
            final Dialog dialogBuilder = new Dialog(mContext);
            dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogBuilder.setContentView(R.layout.add_new_product_item_layout);
            // Replaces the default window background with a transparent one.
            dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogBuilder.setCancelable(true);

            //set popup width and height
            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            // Copies the current window attributes and changes only width and height; these are
            // applied after show() at the end.
            lWindowParams.copyFrom(dialogBuilder.getWindow().getAttributes());
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ImageView pImage = (ImageView) dialogBuilder.findViewById(R.id.imgProduct);
            TextView pName = (TextView) dialogBuilder.findViewById(R.id.txtName);
            TextView pNamesmal = (TextView) dialogBuilder.findViewById(R.id.txtPrdDes);
            LinearLayout ll = (LinearLayout) dialogBuilder.findViewById(R.id.veriantsLayout);
            ImageButton btnCancel = dialogBuilder.findViewById(R.id.btnCancel);
            Glide.with(mContext)
                    .load(mData.getString("ImageUrl")).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(pImage);

            pName.setText(Html.fromHtml(mData.getString("Name")));
            // org.json returns a JSON null as the string "null", so that value is treated like an
            // empty Alt_Text and the subtitle is hidden.
            if (!mData.getString("Alt_Text").equals("") && !mData.getString("Alt_Text").equalsIgnoreCase("null")) {
                pNamesmal.setText(Html.fromHtml(mData.getString("Alt_Text")));
                pNamesmal.setVisibility(View.VISIBLE);
            } else {
                pNamesmal.setVisibility(View.GONE);
            }
            // Removes any existing rows so the loop adds exactly one per variant.
            ll.removeAllViews();
            TextView txtWeight;
            TextView txtPrice;
            // Zero width with weight 1. This single instance is shared by vLayoutP1 and
            // tableLayout in every row, so the gravity set inside the loop applies to all of them.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(layoutParams);
            JSONObject jObj = null;
            JSONArray variants = obj.getJSONArray("variants");
            for (int j = 0; j < variants.length(); j++) {
                btn_id += 1;
                final LinearLayout vLayout = new LinearLayout(mContext);
                vLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Every row but the last gets a bottom border; with three variants, rows 0 and 1
                // get one.
                if (j < variants.length() - 1) {
                    vLayout.setBackgroundResource(R.drawable.xml_border_bottom);
                }
                vLayout.setPadding(0, 5, 0, 5);
                vLayout.setLayoutParams(layoutParams);

                LinearLayout vLayoutP1 = new LinearLayout(mContext);
                vLayoutP1.setOrientation(LinearLayout.VERTICAL);

                TableLayout tableLayout = new TableLayout(mContext);
                TableRow tr = new TableRow(mContext);
                TableRow.LayoutParams tableRowParams =
                        new TableRow.LayoutParams
                                (TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT);

                tr.setLayoutParams(tableRowParams);
                tr.setGravity(Gravity.RIGHT);
                vLayoutP1.setLayoutParams(layoutParams1);
                layoutParams1.gravity = Gravity.RIGHT;
                tableLayout.setLayoutParams(layoutParams1);

                // The variant is changed in place, gaining the product's Id as ProductId plus its
                // image, name and offer fields, so it alone carries everything addProductToCart
                // reads later. A missing offer key on the product throws and ends the dialog
                // build.
                jObj = variants.getJSONObject(j);
                jObj.put("ProductId", obj.getString("Id"));
                jObj.put("ImageUrl", obj.getString("ImageUrl"));
                jObj.put("Name", obj.getString("Name"));
                // Reading MaxQty here makes getString throw before any view for this row is made
                // when the variant lacks that key.
                jObj.put("MaxQty", jObj.getString("MaxQty"));
                // Defaults to "True" when the product has no non-empty IsDisplayImage;
                // addProductToCart applies the same default.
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
                txtWeight = new TextView(mContext);
                txtPrice = new TextView(mContext);

                // The numeric variant Id becomes the count field's view id and the content
                // description of both buttons, which is how a tap finds the matching field through
                // dialogBuilder.findViewById. A non-numeric Id throws NumberFormatException and
                // ends the build.
                int tid = Integer.parseInt(jObj.getString("Id"));
                TextView txtoutofstock = new TextView(mContext);
                txtoutofstock.setContentDescription(String.valueOf(tid));

                int baseId = btn_id * 300;
                ImageView btnPLess = new ImageView(mContext);
                btnPLess.setContentDescription(String.valueOf(tid));
                ImageView btnPMore = new ImageView(mContext);
                btnPMore.setContentDescription(String.valueOf(tid));

                // With MaxQty "0", the button images and sizes are skipped and row_stock is
                // inflated into the table instead; the buttons are still created and added to the
                // row below, only without images.
                if (!jObj.getString("MaxQty").equalsIgnoreCase("0")) {
                    btnPLess.setImageResource(R.drawable.less);
                    btnPLess.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // 26 dp in pixels; at density 2.0, each button is 52 by 52 px.
                    int widthbtn = (int) (26 * metrics.density);
                    int heightbtn = (int) (26 * metrics.density);
                    TableRow.LayoutParams paramsBtnPLess = new TableRow.LayoutParams
                            (widthbtn, heightbtn);
                    paramsBtnPLess.setMargins(0, 15, 0, 0);
                    btnPLess.setLayoutParams(paramsBtnPLess);
                    TableRow.LayoutParams paramsBtnPMore = new TableRow.LayoutParams
                            (widthbtn, heightbtn);
                    paramsBtnPMore.setMargins(0, 15, 0, 0);
                    btnPMore.setLayoutParams(paramsBtnPMore);
                    btnPMore.setImageResource(R.drawable.more);
                    btnPMore.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    inflater.inflate(R.layout.row_stock, tableLayout);
                }

                // Not focusable, so the count is changed through the buttons, whose setText calls
                // still fire the TextWatcher below.
                final EditText txtPNumber = new EditText(mContext);
                txtPNumber.setFocusable(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    txtPNumber.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                txtPNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                // A cart entry seeds the count with its stored qty. Otherwise the minus button and
                // count field start hidden with the count at "0", leaving only plus visible.
                HashMap<String, String> cartItemMap = myCart.get_cart_item(jObj.getString("Id"));

                if (cartItemMap != null) {
                    txtPNumber.setText(cartItemMap.get("qty"));
                } else {
                    btnPLess.setVisibility(View.GONE);
                    txtPNumber.setVisibility(View.GONE);
                    txtPNumber.setText("0");
                }
                // The enriched variant JSON is stored as text on the field, and each listener
                // parses it again to get Id and MaxQty.
                txtPNumber.setContentDescription(jObj.toString());
                txtPNumber.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                txtPNumber.setTextSize(16);

                // The count field is 40 dp wide, which is 80 px at density 2.0.
                int widthET = (int) (40 * metrics.density);
                int heightET = (int) (26 * metrics.density);
                // Fires on every text change, including setText from the buttons, and keeps the
                // cart in step with the field.
                txtPNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty text counts as 0. With MaxQty 5, "7" is rewritten to "5" with a
                        // toast, which fires this method again with 5 and stores 5; "0" removes
                        // the variant from the cart; "3" stores 3.
                        int qty = 0;
                        if (!s.toString().equalsIgnoreCase(""))
                            qty = Integer.parseInt(s.toString());
                        try {
                            final JSONObject prObj = new JSONObject(txtPNumber.getContentDescription().toString());
                            int Maxqt = Integer.parseInt(prObj.getString("MaxQty"));
                            if (qty > Maxqt) {
                                txtPNumber.setText(Html.fromHtml(String.valueOf(Maxqt)));
                                common.setToastMessage(mContext.getResources().getString(R.string.MaxQtytxt) + " " + Maxqt + ".");
                            } else if (qty == 0) {
                                myCart.remove_item_by_id(prObj.getString("Id"));
                                updateQtyText();
                            } else {
                                addProductToCart(prObj, qty);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonClass.writelog(tag, "txtPNumber.onTextChanged() 535: Error: " + e.getMessage(), mContext);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // When the field loses focus with empty or "0" text, every child of the row except
                // the last is hidden. In this row, that is the minus button and the count field,
                // leaving plus.
                txtPNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            if (txtPNumber.getText().toString().equalsIgnoreCase("") || txtPNumber.getText().toString().equalsIgnoreCase("0")) {
                                ViewGroup parentview = (ViewGroup) v.getParent();
                                for (int i = 0; i < parentview.getChildCount() - 1; i++) {
                                    View child = parentview.getChildAt(i);
                                    child.setVisibility(View.GONE);
                                }
                                updateQtyText();
                            }
                        }

                    }
                });
                TableRow.LayoutParams paramsPNumber = new
                        TableRow.LayoutParams(widthET, TableRow.LayoutParams.WRAP_CONTENT);
                txtPNumber.setLayoutParams(paramsPNumber);
                // findViewById returns the first view with a given id, so if two variants share an
                // Id, both rows' buttons act on the first row's field.
                txtPNumber.setId(tid);

                // An empty or "0" count removes the variant and hides minus and count. Otherwise
                // the count drops by one: going from 2 to 1, setText fires the TextWatcher and the
                // explicit call below stores 1; going from 1 to 0, the item is removed and the
                // controls are hidden.
                btnPLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnCartItem != null) {
                            mOnCartItem.onSaveItem(true);
                        }
                        String ttID = v.getContentDescription().toString();
                        int txtid = Integer.valueOf(ttID);
                        TextView txtv = (TextView) dialogBuilder.findViewById(txtid);
                        int qty = 0;
                        if (!txtv.getText().toString().equalsIgnoreCase(""))
                            qty = Integer.valueOf(txtv.getText().toString());
                        // Runs before the decrement, so a field already at zero is cleared from
                        // the cart even though qty stays 0 and the block below is skipped.
                        if (txtv.getText().toString().equalsIgnoreCase("") || txtv.getText().toString().equalsIgnoreCase("0")) {
                            try {
                                JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
                                myCart.remove_item_by_id(prObj.getString("Id"));
                                ViewGroup parentview = (ViewGroup) v.getParent();
                                for (int i = 0; i < parentview.getChildCount() - 1; i++) {
                                    View child = parentview.getChildAt(i);
                                    child.setVisibility(View.GONE);
                                }
                                updateQtyText();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "btnPLess.onClick() 599: Error: " + e.getMessage(), mContext);
                                CommonClass.AppCrashScreen(mContext, 0, tag, e.getMessage());
                            }
                        }
                        if (qty > 0) {
                            qty--;
                            txtv.setText(Html.fromHtml(String.valueOf(qty)));
                            try {
                                JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
                                if (qty == 0) {
                                    myCart.remove_item_by_id(prObj.getString("Id"));
                                    ViewGroup parentview = (ViewGroup) v.getParent();
                                    for (int i = 0; i < parentview.getChildCount() - 1; i++) {
                                        View child = parentview.getChildAt(i);
                                        child.setVisibility(View.GONE);
                                    }
                                    updateQtyText();
                                } else {
                                    addProductToCart(prObj, qty);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "btnPLess.onClick() 625: Error: " + e.getMessage(), mContext);
                                CommonClass.AppCrashScreen(mContext, 0, tag, e.getMessage());
                            }
                        }
                        // Rebinds the whole list so the in-cart badge on the product card follows
                        // the change.
                        notifyDataSetChanged();
                    }
                });
                // Reads the current count and MaxQty from the field and allows a step only while
                // the count is below MaxQty; otherwise a toast names the limit. Maxqt starts at 1
                // for the case where parsing fails.
                btnPMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnCartItem != null) {
                            mOnCartItem.onSaveItem(true);
                        }
                        ViewGroup parentview = (ViewGroup) v.getParent();
                        String ttID = v.getContentDescription().toString();
                        int txtid = Integer.valueOf(ttID);
                        TextView txtv = (TextView) dialogBuilder.findViewById(txtid);
                        int qty = 0;
                        int Maxqt = 1;
                        JSONObject prObjMax = null;
                        try {
                            prObjMax = new JSONObject(txtv.getContentDescription().toString());
                            // Integer.valueOf throws on an empty or non-numeric count; the catch
                            // then sets the count to 0 and reads MaxQty again.
                            qty = Integer.valueOf(txtv.getText().toString());
                            Maxqt = Integer.valueOf(prObjMax.getString("MaxQty"));
                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "MSG 655:" + ex.getMessage(), mContext);
                            qty = 0;
                            try {
                                Maxqt = Integer.valueOf(prObjMax.getString("MaxQty"));
                            } catch (JSONException e2) {
                                CommonClass.writelog(tag, "MSG 660:" + ex.getMessage(), mContext);
                                e2.printStackTrace();
                                CommonClass.AppCrashScreen(mContext, 0, tag, e2.getMessage());
                            }
                        }
                        if (qty < Maxqt) {

                            // The COMMON_PLACEORDER session value is split into entries by "@",
                            // each read as "id,qty". When an entry matches this variant Id, its
                            // quantity plus the new count must not exceed MaxQty. With MaxQty 5,
                            // count 2 and entry "15,4" for Id 15, the count becomes 3, and 3 + 4 =
                            // 7 > 5, so getalert shows and the tap ends without changing the text
                            // or the cart.
                            String placeorder = common.getSession(ConstValue.COMMON_PLACEORDER);
                            if (!placeorder.equals("")) {
                                Boolean found = false;
                                String[] parts = placeorder.split("@");
                                for (int i = 0; i < parts.length; i++) {
                                    if (!found) {
                                        String[] subpart = parts[i].split(",");
                                        try {
                                            if (subpart[0].equals(prObjMax.getString("Id"))) {
                                                int bqty = Integer.parseInt(subpart[1]);
                                                qty++;
                                                // tmp is the new count plus the matching entry's
                                                // quantity; once found is set, later entries are
                                                // skipped.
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
                                // With no matching entry, the step is limited only by the MaxQty
                                // check above.
                                if (!found) {
                                    qty++;
                                    txtv.setText(String.valueOf(qty));
                                }
                            } else {
                                qty++;
                                txtv.setText(String.valueOf(qty));
                            }
                            // Shows every child of the row, bringing back the minus button and
                            // count that were hidden at zero.
                            for (int i = 0; i < parentview.getChildCount(); i++) {
                                View child = parentview.getChildAt(i);
                                child.setVisibility(View.VISIBLE);
                            }
                            // Stores the new count; the setText above has already run the
                            // TextWatcher with the same value.
                            try {
                                JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
                                addProductToCart(prObj, qty);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "btnPMore.onClick() 686: Error: " + e.getMessage(), mContext);
                                CommonClass.AppCrashScreen(mContext, 0, tag, e.getMessage());
                            }
                            notifyDataSetChanged();
                        } else {
                            common.setToastMessage(mContext.getResources().getString(R.string.MaxQtytxt) + " " + Maxqt + ".");
                        }
                    }
                });
                // setWidth takes pixels, so this width of 130 is not scaled by density like the
                // buttons are.
                txtWeight.setWidth(130);
                txtWeight.setText(Html.fromHtml(jObj.getString("UnitValue") + "  " + jObj.getString("Unit")));
                txtPrice.setText(Html.fromHtml(mContext.getResources().getString(R.string.rs) + " " + jObj.getString("Price")));
                txtPrice.setTextColor(mContext.getResources().getColor(R.color.home_rs_font));

                vLayoutP1.addView(txtWeight);
                vLayoutP1.addView(txtPrice);
                // The tags hold the product's adapter position; the handlers above locate their
                // field through the view id instead.
                btnPLess.setTag(position);
                btnPMore.setTag(position);
                txtPNumber.setTag(position);
                tr.addView(btnPLess);
                tr.addView(txtPNumber);
                tr.addView(btnPMore);
                tableLayout.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                vLayout.addView(vLayoutP1);
                vLayout.addView(tableLayout);
                vLayout.setTag(position);
                ll.setTag(position);
                ll.addView(vLayout);

            }

            // Both the close and add buttons only dismiss the dialog, since cart writes already
            // happened on each tap.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });
            TextView btnAdd = dialogBuilder.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });


            // The attributes are set once the dialog is showing, giving the window full width and
            // content height.
            dialogBuilder.show();
            dialogBuilder.getWindow().setAttributes(lWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to receive row taps through setClickListener.
     */
    public interface OnClickListener {
        void onItemClickListener(int position);
    }

    /**
     * Public so other callers can refresh the total; a failure is shown in a toast rather than
     * thrown.
     */
    public void updateQtyText() {

        try {
            common.UpdateFarmCartValue(mview);

        } catch (Exception ex) {
            common.setToastMessage("Error In the Update QtyText::"+ex.getMessage());
        }
    }

    /**
     * Flattens the variant JSON into the string map MyFarmCart stores, with qty as text, then
     * refreshes the total. Every listed key must exist: a missing one makes getString throw, the
     * error is logged, and neither the cart nor the total changes.
     */
    public void addProductToCart(JSONObject prObj, int qty) throws JSONException {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ProductId", prObj.getString("ProductId"));
            map.put("Name", prObj.getString("Name"));
            map.put("Price", prObj.getString("Price"));
            map.put("Unit", prObj.getString("Unit"));
            map.put("UnitValue", prObj.getString("UnitValue"));
            map.put("Id", prObj.getString("Id"));
            map.put("ImageUrl", prObj.getString("ImageUrl"));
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
            CommonClass.writelog(tag, "addProductToCart() 789: Error: " + ex.getMessage(), mContext);
            common.ShowAndroidLog(mContext, tag, "::::803:::addProductToCart()::::" + ex.getMessage());
        }
    }

    /**
     * Shown when a plus tap would take this variant past MaxQty once the quantity from the
     * COMMON_PLACEORDER session value is added; its own cancel button dismisses it.
     */
    private void getalert() {
        try {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptsView = li.inflate(R.layout.row_maxqtyalery, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setView(promptsView);
            ImageButton mBtnCancel = (ImageButton) promptsView.findViewById(R.id.btnCancel);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // alert is assigned below by create(), before the dialog can be shown and
                    // clicked.
                    alert.dismiss();
                }
            });
            alertDialogBuilder.setCancelable(false);
            alert = alertDialogBuilder.create();
            alert.setCanceledOnTouchOutside(true);

            // The transparent window background leaves only the inflated layout visible.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
