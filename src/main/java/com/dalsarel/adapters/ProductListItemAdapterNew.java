/*
 * Shows a list of product JSON objects in a RecyclerView and lets the user put product variants
 * into the cart. Each row is either a full-width banner image or a product card showing the name,
 * a "new" marker and an in-cart marker. Tapping a card while online opens a dialog with one row
 * per variant: a weight and price label, then minus, quantity and plus controls. Those controls
 * write through MyCart (addProductToCart or remove_item_by_id), then call updateQtyText to refresh
 * the cart counter inside the view passed to the constructor. Inside the dialog, each variant's
 * quantity field holds that variant's JSON in its content description and uses the variant Id as
 * its view id. The buttons hold that Id, which is how they find their field.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.ViewGroup.LayoutParams;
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
import com.dalsarel.util.MyCart;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses a single view type. Every position is bound through CustomViewHolder, and banner rows and
 * product rows differ only in which child views are visible.
 */
public class ProductListItemAdapterNew extends RecyclerView.Adapter {


    /**
     * Log tag passed to CommonClass.writelog and AppCrashScreen from every handler in this
     * adapter.
     */
    private String tag = "ProductListItemAdapterNew";
    /**
     * The alert most recently built by getalert. It is kept in a field so the alert's own cancel
     * button can dismiss it, and each getalert call replaces it.
     */
    private AlertDialog alert;
    /**
     * Held as an Activity because dialogs are built on it. Banner clicks also cast it to
     * BaseActivity, and if that cast fails the exception is caught and printed.
     */
    private Activity mContext;
    private CommonClass common;
    private LayoutInflater mLayoutInflater;
    /**
     * Screen density used to turn the dp sizes of the dialog controls into pixels. For example, 26
     * dp at density 2.0 gives 52 px.
     */
    private DisplayMetrics metrics;
    private MyCart myCart;
    /**
     * Incremented once for each variant row built, across all dialogs this adapter opens. It is
     * never reset.
     */
    private int btn_id = 0;
    /**
     * Optional. Told the layout position when a row's root view is clicked.
     */
    private OnClickListener mOnClickListener;
    /**
     * Optional. Sent onSaveItem(true) at the start of every plus or minus press, before the
     * quantity changes.
     */
    private SaveCartItemListner mOnCartItem;
    /**
     * The caller's list is kept by reference. showAddNewProduct also writes parent product fields
     * into the variant objects held inside these items.
     */
    ArrayList<JSONObject> mPostItems = new ArrayList<>();
    /**
     * The view passed to CommonClass.UpdateCartValue every time the cart changes.
     */
    View mview;


    public ProductListItemAdapterNew(Activity context, ArrayList<JSONObject> itemList, View c) {
        this.mPostItems = itemList;
        this.mContext = context;
        mview = c;
        mLayoutInflater = LayoutInflater.from(mContext);
        common = new CommonClass(context);
        metrics = context.getResources().getDisplayMetrics();
        // Cart entries are read and written through this object, keyed by the variant Id string.
        myCart = new MyCart(context);

    }


    /**
     * Pass null to stop the save notifications; both buttons check for null before calling.
     */
    public void setSaveCartListner(SaveCartItemListner listner) {
        this.mOnCartItem = listner;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row. Whether a row shows as a banner or a product is decided
        // later, during binding, by toggling visibility.
        View view = mLayoutInflater.inflate(R.layout.product_item_list_raw_layout, parent, false);
        return new CustomViewHolder(view);
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so any recycled holder can be rebound to any item.
        return 0;
    }

    @Override
    public int getItemCount() {
        return mPostItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The whole bind runs inside one try block. A JSONException, such as a missing "Name" or
        // "variants" key, stops binding partway, and the rest of the views keep whatever the
        // recycled holder last showed.
        try {
            if (holder instanceof CustomViewHolder) {

                final JSONObject tmp = mPostItems.get(position);


                if (tmp != null) {

                    // A row becomes a banner only when IsBanner equals "true" in any case and
                    // ImageUrl is non-empty. For example, IsBanner "TRUE" with an image shows only
                    // the banner, while IsBanner "true" with an empty ImageUrl shows the product
                    // card.
                    if (tmp.has("IsBanner") && tmp.getString("IsBanner") != null && !tmp.getString("IsBanner").isEmpty() && tmp.getString("IsBanner").equalsIgnoreCase("true")
                            && tmp.has("ImageUrl") && tmp.getString("ImageUrl") != null && !tmp.getString("ImageUrl").isEmpty()) {
                        ((CustomViewHolder) holder).mImageProductBanner.setVisibility(View.VISIBLE);
                        ((CustomViewHolder) holder).mLlMainDataView.setVisibility(View.GONE);

                        // Glide caches both the source and the transformed image on disk, so the
                        // image is not downloaded again when rows are recycled.
                        Glide.with(mContext).load(tmp.getString("ImageUrl")).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(((CustomViewHolder) holder).mImageProductBanner);
                    } else {
                        ((CustomViewHolder) holder).mImageProductBanner.setVisibility(View.GONE);
                        ((CustomViewHolder) holder).mLlMainDataView.setVisibility(View.VISIBLE);
                    }


                    // Unlike the banner check above, this has no has() guard. An item without an
                    // ImageUrl key throws here, and the rest of the binding is skipped.
                    if (tmp.getString("ImageUrl") != null && !tmp.getString("ImageUrl").isEmpty())
                        Glide.with(mContext).load(tmp.getString("ImageUrl")).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(((CustomViewHolder) holder).imageBanner);

                    // Names may contain HTML markup, so they are rendered through Html.fromHtml. A
                    // blank name clears any text left over from a recycled holder.
                    if (tmp.getString("Name") != null && !tmp.getString("Name").isEmpty())
                        ((CustomViewHolder) holder).txtProductTitle.setText(Html.fromHtml(tmp.getString("Name")));
                    else
                        ((CustomViewHolder) holder).txtProductTitle.setText("");

                    // Any NewProduct value other than "false" (case-insensitive), including "1" or
                    // an empty string, shows the offer icon. A missing key hides it.
                    if (tmp.has("NewProduct") && !tmp.getString("NewProduct").equalsIgnoreCase("false"))
                        ((CustomViewHolder) holder).newoffer.setVisibility(View.VISIBLE);
                    else ((CustomViewHolder) holder).newoffer.setVisibility(View.GONE);


                    ((CustomViewHolder) holder).mImageProductBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Banner taps are forwarded only for banner items.
                                // BaseActivity.setClickBanner receives the item's Link, Alt_Text,
                                // Id and OfferText, and an item missing any of them throws and the
                                // exception is printed.
                                if (tmp.has("IsBanner") && tmp.getString("IsBanner") != null && !tmp.getString("IsBanner").isEmpty() && tmp.getString("IsBanner").equalsIgnoreCase("true"))
                                    ((BaseActivity) mContext).setClickBanner(mContext, tmp.getString("Link"), tmp.getString("Alt_Text"), tmp.getString("Id"), tmp.getString("OfferText"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    ((CustomViewHolder) holder).cardmainView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // A card tap with no connection does nothing. With a connection it
                                // builds a fresh variant dialog for this item.
                                if (common.is_internet_connected())
                                    showAddNewProduct(tmp, position, mContext);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // Shows the in-cart marker as soon as any variant Id has a cart entry, then
                    // stops. If no variant matches, the last pass leaves the marker hidden. If the
                    // array is empty the loop never runs, and the marker keeps its recycled state.
                    JSONArray variants = tmp.getJSONArray("variants");
                    for (int j = 0; j < variants.length(); j++) {

                        HashMap<String, String> cartItemMap = myCart.get_cart_item((variants.getJSONObject(j).getString("Id")));

                        if (cartItemMap != null) {
                            ((CustomViewHolder) holder).myCartAdded.setVisibility(View.VISIBLE);
                            break;
                        } else ((CustomViewHolder) holder).myCartAdded.setVisibility(View.GONE);
                    }
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Caches the row's child views once per inflation. It also listens for clicks on the whole row
     * and forwards the current layout position to mOnClickListener.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageBanner, newoffer;

        TextView txtProductTitle, txtPrice, txtGram, myCartAdded;

        ImageView mImageProductBanner;
        /**
         * Container of the product content. It is hidden whenever the banner image is shown, and
         * the reverse.
         */
        View mLlMainDataView;
        CardView cardmainView;

        public CustomViewHolder(View view) {
            super(view);

            mImageProductBanner = (ImageView) itemView.findViewById(R.id.imageProductBanner);
            mLlMainDataView = itemView.findViewById(R.id.llMainDataView);


            imageBanner = (ImageView) view.findViewById(R.id.imageBanner);
            txtProductTitle = (TextView) view.findViewById(R.id.txtProductTitle);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            txtGram = (TextView) view.findViewById(R.id.txtGram);
            myCartAdded = (TextView) view.findViewById(R.id.myCartAdded);

            newoffer = (ImageView) itemView.findViewById(R.id.offer);

            cardmainView = (CardView) itemView.findViewById(R.id.cardmainView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition reflects where the row sits now, not where it was when bound.
            if (mOnClickListener != null) mOnClickListener.onItemClickListener(getLayoutPosition());
        }
    }


    public interface OnClickListener {
        void onItemClickListener(int position);
    }

    public void setClickListener(OnClickListener clickListener) {
        this.mOnClickListener = clickListener;
    }


    /**
     * Builds a new dialog on every call. The variant rows are created in code inside
     * veriantsLayout. The position argument is only stored as a view tag on the built rows.
     */
    private void showAddNewProduct(final JSONObject mData, int position, Activity mContext) {
        try {

            final JSONObject obj = mData;


            final Dialog dialogBuilder = new Dialog(mContext);

            // Must come before setContentView, because Android rejects window feature requests
            // once content has been added.
            dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogBuilder.setContentView(R.layout.add_new_product_item_layout);
            dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogBuilder.setCancelable(true);

            // The full-width, wrap-height size is copied from the dialog's current attributes
            // here. It is applied only after show(), at the end of this method.
            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(dialogBuilder.getWindow().getAttributes());
            lWindowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ImageView prodImage = (ImageView) dialogBuilder.findViewById(R.id.imgProduct);
            TextView txtProdName = (TextView) dialogBuilder.findViewById(R.id.txtName);
            TextView txtProdDis = (TextView) dialogBuilder.findViewById(R.id.txtPrdDes);

            LinearLayout llProductVariant = (LinearLayout) dialogBuilder.findViewById(R.id.veriantsLayout);
            ImageButton btnCancel = (ImageButton) dialogBuilder.findViewById(R.id.btnCancel);


            Glide.with(mContext).load(mData.getString("ImageUrl")).apply(new RequestOptions()).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(prodImage);
            txtProdName.setText(Html.fromHtml(mData.getString("Name")));

            // Alt_Text is hidden when it is empty or is the literal string "null".
            if (!mData.getString("Alt_Text").equals("") && !mData.getString("Alt_Text").equalsIgnoreCase("null")) {
                txtProdDis.setText(Html.fromHtml(mData.getString("Alt_Text")));
                txtProdDis.setVisibility(View.VISIBLE);
            } else txtProdDis.setVisibility(View.GONE);

            // The container is cleared first so rows from the layout file never mix with the
            // generated variant rows.
            llProductVariant.removeAllViews();
            // Zero width with weight 1 lets the label column and the controls column share the row
            // width evenly. This single instance is reused for both columns of every row, so the
            // gravity set on it later applies to all of them.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llProductVariant.setLayoutParams(layoutParams);


            final JSONArray variants = obj.getJSONArray("variants");
            // Builds one horizontal row per variant: a label column on the left and a table
            // holding minus, quantity and plus on the right.
            for (int j = 0; j < variants.length(); j++) {
                btn_id += 1;


                final LinearLayout vLayout = new LinearLayout(mContext);
                vLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Every row except the last gets a bottom border, so no divider appears under the
                // final variant.
                if (j < variants.length() - 1)
                    vLayout.setBackgroundResource(R.drawable.xml_border_bottom);
                vLayout.setPadding(0, 5, 0, 5);
                vLayout.setLayoutParams(layoutParams);


                LinearLayout vLayoutP1 = new LinearLayout(mContext);
                vLayoutP1.setOrientation(LinearLayout.VERTICAL);


                TableLayout tableLayout = new TableLayout(mContext);
                TableRow tr = new TableRow(mContext);
                tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                tr.setGravity(Gravity.RIGHT);
                vLayoutP1.setLayoutParams(layoutParams1);
                layoutParams1.gravity = Gravity.RIGHT;
                tableLayout.setLayoutParams(layoutParams1);


                // The parent product's fields are copied into the variant object, so the variant
                // JSON alone carries every field addProductToCart reads. If the parent lacks any
                // of these keys, the outer catch ends the method before the dialog is shown.
                final JSONObject jObj = variants.getJSONObject(j);
                jObj.put("ProductId", obj.getString("Id"));
                jObj.put("ImageUrl", obj.getString("ImageUrl"));
                jObj.put("Name", obj.getString("Name"));
                jObj.put("MaxQty", jObj.getString("MaxQty"));
                // IsDisplayImage defaults to "True" when the product has no value, the same rule
                // addProductToCart applies.
                if (obj.has("IsDisplayImage") && obj.getString("IsDisplayImage") != null && !obj.getString("IsDisplayImage").isEmpty())
                    jObj.put("IsDisplayImage", obj.getString("IsDisplayImage"));
                else jObj.put("IsDisplayImage", "True");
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


                TextView txtWeight = new TextView(mContext);
                TextView txtPrice = new TextView(mContext);
                // The variant Id must be numeric. It becomes the quantity field's view id and both
                // buttons' content description, which is how a button finds its own field. A
                // non-numeric Id throws, and the dialog is not shown.
                final int tid = Integer.parseInt(jObj.getString("Id"));
                final TextView txtoutofstock = new TextView(mContext);
                txtoutofstock.setContentDescription(String.valueOf(tid));


                final int i1 = btn_id * 300;


                // the buttons carry the variant id so they can find the quantity field
                final ImageView btnPLess = new ImageView(mContext);
                btnPLess.setContentDescription(String.valueOf(tid));

                final ImageView btnPMore = new ImageView(mContext);
                btnPMore.setContentDescription(String.valueOf(tid));

                // A MaxQty of "0" marks the variant as having no stock. In that case the buttons
                // get no image or size, and the row_stock layout is inflated into the table
                // instead.
                if (!jObj.getString("MaxQty").equalsIgnoreCase("0")) {
                    btnPLess.setImageResource(R.drawable.less);
                    btnPLess.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // The plus and minus buttons are 26 dp square. Their 15 top margin is in raw
                    // pixels.
                    final int width = (int) (26 * metrics.density);
                    final int height = (int) (26 * metrics.density);
                    TableRow.LayoutParams paramsBtnPLess = new TableRow.LayoutParams(width, height);
                    paramsBtnPLess.setMargins(0, 15, 0, 0);
                    btnPLess.setLayoutParams(paramsBtnPLess);

                    TableRow.LayoutParams paramsBtnPMore = new TableRow.LayoutParams(width, height);
                    paramsBtnPMore.setMargins(0, 15, 0, 0);
                    btnPMore.setLayoutParams(paramsBtnPMore);
                    btnPMore.setImageResource(R.drawable.more);
                    btnPMore.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                } else {
                    TableRow.inflate(mContext, R.layout.row_stock, tableLayout);
                }


                final EditText txtPNumber = new EditText(mContext);
                // The field cannot take focus, so its value changes only when the buttons set the
                // text.
                txtPNumber.setFocusable(false);
                if (Build.VERSION.SDK_INT >= 17)
                    txtPNumber.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                txtPNumber.setInputType(InputType.TYPE_CLASS_NUMBER);


                // The field starts from the cart. With no cart entry, the minus button and the
                // field are hidden and the text is "0", leaving only plus visible until the first
                // press.
                HashMap<String, String> cartItemMap = myCart.get_cart_item(jObj.getString("Id"));

                if (cartItemMap != null) {
                    txtPNumber.setText(cartItemMap.get("qty"));

                } else {
                    btnPLess.setVisibility(View.GONE);
                    txtPNumber.setVisibility(View.GONE);


                    txtPNumber.setText("0");
                }

                // the quantity field keeps the variant's JSON for the cart
                txtPNumber.setContentDescription(jObj.toString());
                // Centred at the top so the number lines up with the top margin of the buttons on
                // either side.
                txtPNumber.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                txtPNumber.setTextSize(16);

                // The quantity field is 40 dp wide. height1 is computed but the field's height is
                // left as wrap content.
                final int width1 = (int) (40 * metrics.density);
                final int height1 = (int) (26 * metrics.density);
                // Added after the initial text is set, so building the dialog does not write to
                // the cart. Every later setText, including those made by the buttons, runs this
                // watcher.
                txtPNumber.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty text counts as zero, and zero removes the variant from the cart.
                        int qty = 0;
                        if (!s.toString().equalsIgnoreCase(""))
                            qty = Integer.parseInt(s.toString());
                        try {
                            JSONObject prObj = new JSONObject(txtPNumber.getContentDescription().toString());

                            int Maxqt = Integer.parseInt(prObj.getString("MaxQty"));

                            // Over the limit, the text is clamped, and the watcher runs again with
                            // the clamped value. For example, with MaxQty 5, typing 7 sets "5",
                            // and that second pass calls addProductToCart with 5.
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
                txtPNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On losing focus with an empty or zero value, every child of the row
                        // except the last one (the plus button) is hidden. This returns the row to
                        // its not-in-cart look.
                        if (!hasFocus && (txtPNumber.getText().toString().equalsIgnoreCase("") || txtPNumber.getText().toString().equalsIgnoreCase("0"))) {
                            ViewGroup parentview = (ViewGroup) v.getParent();
                            for (int i = 0; i < parentview.getChildCount() - 1; i++) {
                                View child = parentview.getChildAt(i);
                                child.setVisibility(View.GONE);
                            }
                            updateQtyText();
                        }
                    }
                });
                TableRow.LayoutParams paramsPNumber = new TableRow.LayoutParams(width1, LayoutParams.WRAP_CONTENT);
                txtPNumber.setLayoutParams(paramsPNumber);
                txtPNumber.setId(tid);

                // The field is found by the id stored in this button, not by a captured reference.
                // Its content description supplies the variant JSON.
                btnPLess.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnCartItem != null)
                            mOnCartItem.onSaveItem(true);


                        String ttID = v.getContentDescription().toString();

                        final int txtid = Integer.valueOf(ttID);
                        TextView txtv = (TextView) dialogBuilder.findViewById(txtid);
                        int qty = 0;
                        if (!txtv.getText().toString().equalsIgnoreCase(""))
                            qty = Integer.valueOf(txtv.getText().toString());


                        // An empty or zero field means the variant is removed outright. Every
                        // child except plus is then hidden, and the decrement step below is
                        // skipped because qty is 0.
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
                        // For example, qty 3 becomes 2 and is saved through addProductToCart,
                        // while qty 1 becomes 0, which removes the entry and hides the minus
                        // button and the field.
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

                        // Rebinds the list behind the dialog so each card's in-cart marker matches
                        // the cart.
                        notifyDataSetChanged();
                    }
                });

                // Increments the quantity up to MaxQty. Quantities from already placed orders also
                // count toward that limit.
                btnPMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnCartItem != null)
                            mOnCartItem.onSaveItem(true);

                        ViewGroup parentview = (ViewGroup) v.getParent();
                        String ttID = v.getContentDescription().toString();

                        final int txtid = Integer.valueOf(ttID);
                        TextView txtv = (TextView) dialogBuilder.findViewById(txtid);
                        int qty = 0;

                        JSONObject prObjMax = null;
                        // Used only if the field cannot be parsed. In that case qty falls back to
                        // 0 and MaxQty is read again from the variant JSON.
                        int Maxqt = 1;
                        try {
                            prObjMax = new JSONObject(txtv.getContentDescription().toString());

                            qty = Integer.valueOf(txtv.getText().toString());
                            Maxqt = Integer.valueOf(prObjMax.getString("MaxQty"));

                        } catch (Exception e) {
                            CommonClass.writelog(tag, "MSG 655:" + e.getMessage(), mContext);
                            qty = 0;
                            try {
                                Maxqt = Integer.valueOf(prObjMax.getString("MaxQty"));
                            } catch (JSONException e2) {
                                CommonClass.writelog(tag, "MSG 660:" + e.getMessage(), mContext);
                                e2.printStackTrace();
                                CommonClass.AppCrashScreen(mContext, 0, tag, e2.getMessage());
                            }
                        }


                        // At or above the limit, nothing changes and a toast states the maximum.
                        if (qty < Maxqt) {
                            // quantities of already placed orders ("id,qty" entries joined by '@') count toward the limit
                            String placeorder = common.getSession(ConstValue.COMMON_PLACEORDER);

                            // For example, with placeorder "12,2@15,1", variant 12, a field
                            // showing 1 and MaxQty 4: qty becomes 2, and 2+2=4 is allowed. The
                            // next press gives 3+2=5, which opens the limit alert and returns
                            // before the cart or list is touched.
                            if (!placeorder.equals("")) {
                                Boolean found = false;
                                String[] parts = placeorder.split("@");
                                for (int i = 0; i < parts.length; i++) {
                                    if (!found) {
                                        String[] subpart = parts[i].split(",");
                                        try {
                                            if (subpart[0].equals(prObjMax.getString("Id"))) {
                                                int bqty = Integer.parseInt(subpart[1]);
                                                qty += 1;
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
                                // The variant has no entry among the placed orders, so a plain
                                // increment applies.
                                if (!found) {
                                    qty += 1;
                                    txtv.setText(String.valueOf(qty));
                                }

                            } else {
                                qty += 1;
                                txtv.setText(String.valueOf(qty));
                            }
                            // Shows every child of the row, so the minus button and the field
                            // appear after the first press.
                            for (int i = 0; i < parentview.getChildCount(); i++) {
                                View child = parentview.getChildAt(i);
                                child.setVisibility(View.VISIBLE);
                            }

                            try {
                                JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
                                // The watcher has already seen the new text, so this call saves
                                // the same quantity a second time.
                                addProductToCart(prObj, qty);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "btnPMore.onClick() 686: Error: " + e.getMessage(), mContext);
                                CommonClass.AppCrashScreen(mContext, 0, tag, e.getMessage());
                            }


                            notifyDataSetChanged();
                        } else
                            common.setToastMessage(mContext.getResources().getString(R.string.MaxQtytxt) + " " + Maxqt + ".");

                    }
                });


                // The label width is 130 raw pixels, not dp.
                txtWeight.setWidth(130);
                // Reads as the unit value, two spaces, then the unit, for example "500  g". The
                // price is prefixed with the currency string.
                txtWeight.setText(Html.fromHtml(jObj.getString("UnitValue") + "  " + jObj.getString("Unit")));
                txtPrice.setText(Html.fromHtml(mContext.getResources().getString(R.string.rs) + " " + jObj.getString("Price")));
                txtPrice.setTextColor(mContext.getResources().getColor(R.color.home_rs_font));

                vLayoutP1.addView(txtWeight);
                vLayoutP1.addView(txtPrice);

                btnPLess.setTag(position);
                btnPMore.setTag(position);
                txtPNumber.setTag(position);
                // The order is minus, field, plus. The hide loops stop one short of the last
                // child, which leaves the plus button visible.
                tr.addView(btnPLess);
                tr.addView(txtPNumber);
                tr.addView(btnPMore);


                tableLayout.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                vLayout.addView(vLayoutP1);
                vLayout.addView(tableLayout);
                vLayout.setTag(position);
                llProductVariant.setTag(position);
                llProductVariant.addView(vLayout);

            }

            // The cart is updated on every press, so closing the dialog by either button undoes
            // nothing.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });

            TextView btnAdd = (TextView) dialogBuilder.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            });

            dialogBuilder.show();
            // Set after show() so the full-width size replaces the default width the dialog window
            // takes.
            dialogBuilder.getWindow().setAttributes(lWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Refreshes the cart counter in mview. Any failure shows up as a toast rather than escaping to
     * the button handlers.
     */
    public void updateQtyText() {
        try {
            common.UpdateCartValue(mview);

        } catch (Exception ex) {
            common.setToastMessage("Error In the Update QtyText::" + ex.getMessage());
        }
    }

    /**
     * Turns a variant JSON object into the string map that MyCart stores. Every listed key must be
     * present. A missing key is logged and leaves the cart unchanged, and because the body catches
     * Exception, the declared JSONException never reaches callers.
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
            // The quantity is stored as a string, the same form onBindViewHolder and the dialog
            // read back through get_cart_item.
            map.put("qty", String.valueOf(qty));
            map.put("MaxQty", prObj.getString("MaxQty"));

            if (prObj.has("IsDisplayImage") && prObj.getString("IsDisplayImage") != null && !prObj.getString("IsDisplayImage").isEmpty())
                map.put("IsDisplayImage", prObj.getString("IsDisplayImage"));
            else map.put("IsDisplayImage", "True");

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

            // The counter is refreshed only after the cart write succeeds.
            myCart.add_to_cart(map);
            updateQtyText();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "addProductToCart() 789: Error: " + ex.getMessage(), mContext);
            common.ShowAndroidLog(mContext, tag, "::::803:::addProductToCart()::::" + ex.getMessage());
        }
    }

    /**
     * Shows the maximum-quantity alert when placed orders plus the new quantity would exceed
     * MaxQty. Each call builds a new dialog and stores it in alert.
     */
    private void getalert() {
        try {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            View promptView = li.inflate(R.layout.row_maxqtyalery, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setCancelable(false);
            alertDialog.setView(promptView);

            final ImageButton mBtnCancel = (ImageButton) promptView.findViewById(R.id.btnCancel);

            mBtnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Dismisses the dialog stored in the field, which is the one this button
                    // belongs to as long as no newer alert has been built.
                    alert.dismiss();
                }
            });

            // setup a dialog window
            alertDialog.setCancelable(false);
            alert = alertDialog.create();
            // A tap outside the alert also closes it, besides its cancel button.
            alert.setCanceledOnTouchOutside(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alert.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
