/*
 * Turns a list of product JSON objects into RecyclerView rows, each showing either a promotional
 * banner image or a product card. A card holds a name, a description, offer text, up to four
 * bundled offer items and one quantity stepper row per variant. getLyout sets up every row from
 * scratch on each bind, copying parent-product fields into each variant's JSON and storing that
 * JSON as the quantity field's content description. The minus and plus buttons and the quantity
 * field's text watcher read that JSON back to add to or remove from MyCart, then refresh the cart
 * totals through updateQtyText and, when flag is 1, the search screen's count. Image taps open
 * popups that lead to ImageZoomActivity; banner and card taps hand off to BaseActivity or
 * ProductDetailPage.
 */
package com.dalsarel.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.ImageZoomActivity;
import com.dalsarel.activity.ProductDetailPage;
import com.dalsarel.activity.ProductSearchActivity;
import com.dalsarel.listner.SaveCartItemListner;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.MyCart;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    /**
     * Optional callback that gets onSaveItem(true) at the start of every minus or plus tap; it
     * stays null until setSaveCartListner is called, and each use checks for null first.
     */
    private SaveCartItemListner mOnCartItem;
    /**
     * flag is set only by the three-argument constructor and stays 0 with the other one; a value
     * of 1 hides banner rows and makes every cart change also refresh ProductSearchActivity's
     * count.
     */
    int flag = 0, heig, wid;
    /**
     * Log tag passed to CommonClass.writelog and the crash-screen helper from every handler in
     * this adapter.
     */
    String tag = "ProductAdapter";
    /**
     * Assigned by each ViewHolder construction from a lookup in the row layout, so it refers to
     * whatever the most recently created holder found; setCountText skips it while it is null.
     */
    TextView totalBudgetCount;
    /**
     * Set in onCreateViewHolder from the parent's context; the image popups inflate their layout
     * with it, which works because any clicked row was first created through onCreateViewHolder.
     */
    LayoutInflater viewinflater = null;
    /**
     * Holds the dialog created by getalert so that dialog's cancel button can dismiss it; the
     * image popups keep their dialogs in locals instead.
     */
    AlertDialog alert;
    TextView txtTotalQty;
    /**
     * The hosting Activity, used for resources, dialogs, starting activities and findViewById
     * lookups of quantity fields by variant id; handlers also cast it to BaseActivity or
     * ProductSearchActivity.
     */
    Activity context;
    /**
     * Incremented once for every variant row built, across all binds, and never reset after
     * construction.
     */
    int btn_id;
    CommonClass common;
    /**
     * mPostItems is the caller's own list, not a copy, because the constructors overwrite the
     * freshly created list with itemList; getItemCount and onBindViewHolder read it directly.
     * mPostMainItems starts empty.
     */
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    /**
     * Created once per adapter on the activity; bind reads existing quantities from it, and the
     * stepper handlers add and remove entries through it.
     */
    MyCart myCart;
    /**
     * Refreshed on every bind; its density turns the stepper's dp sizes into pixels, for example
     * 26dp at density 2.0 gives 52px buttons.
     */
    DisplayMetrics metrics;
    /**
     * Screen size in pixels, measured in both constructors and kept as strings.
     */
    String width, height;
    /**
     * View handed to common.UpdateCartValue on every cart change; only the four-argument
     * constructor sets it, so it stays null with the three-argument one.
     */
    View mview;
    /**
     * Set from itemsCount in the four-argument constructor; card taps open ProductDetailPage only
     * when it is nonzero, and it is sent as the "category_id" extra.
     */
    int category;

    /**
     * Constructor that takes a display mode in i. It measures the display through the activity's
     * window manager, so con must be an Activity with a window. It leaves category at 0, which
     * keeps card taps from opening the detail page, and leaves mview null.
     */
    public ProductAdapter(ArrayList<JSONObject> itemList, Activity con, int i) {
        this.flag = i;
        context = con;
        this.mPostItems = new ArrayList<>();
        this.mPostMainItems = new ArrayList<>();
        mPostItems = itemList;
        btn_id = 0;
        myCart = new MyCart(context);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = String.valueOf(dm.widthPixels);
        height = String.valueOf(dm.heightPixels);
        common = new CommonClass(context);
    }

    /**
     * Constructor for screens that show a cart total: c is the view passed to
     * common.UpdateCartValue and itemsCount becomes category. flag keeps its default of 0, so
     * banners show and the search-screen count refresh is skipped.
     */
    public ProductAdapter(ArrayList<JSONObject> itemList, Activity con, int itemsCount, View c) {
        this.context = con;
        this.mview = c;
        this.mPostItems = new ArrayList<>();
        this.mPostMainItems = new ArrayList<>();
        mPostItems = itemList;
        this.category = itemsCount;
        btn_id = 0;
        myCart = new MyCart(context);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = String.valueOf(dm.widthPixels);
        height = String.valueOf(dm.heightPixels);
        common = new CommonClass(context);
    }

    /**
     * Registers the listener notified before each stepper tap; passing null turns the notification
     * off, because both call sites check for null.
     */
    public void setSaveCartListner(SaveCartItemListner mOnCartItem) {
        this.mOnCartItem = mOnCartItem;
    }

    /**
     * Inflates row_product_list with attachToRoot false, as RecyclerView requires, and caches a
     * LayoutInflater that the image popups reuse later.
     */
    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_list, parent, false);
        viewinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(view);
    }

    /**
     * Refreshes metrics before getLyout needs the density. An exception here, such as a bad
     * position, is only printed, and the holder keeps whatever it showed before.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            metrics = context.getResources().getDisplayMetrics();
            final JSONObject obj = mPostItems.get(position);
            getLyout(obj, holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holders are recycled, so each visibility check sets both outcomes (VISIBLE or GONE), and the
     * variant container is emptied before it is rebuilt. A missing key read with getString or
     * getJSONArray, such as "Alt_Text", "variants" or any OfferProd field, throws JSONException.
     * The outer catch logs it, and binding stops at that point, leaving the rest of the row as the
     * earlier data left it.
     */
    private void getLyout(final JSONObject obj, final ViewHolder holder, final int position) {
        if (obj != null) {
            try {
                // A row counts as a banner only when IsBanner equals "true" ignoring case and
                // ImageUrl is nonempty; an IsBanner without an image falls through to the normal
                // product card.
                if (obj.has("IsBanner") && (obj.getString("IsBanner") != null) && (!obj.getString("IsBanner").isEmpty())
                        && (obj.getString("IsBanner").equalsIgnoreCase("true")) && obj.has("ImageUrl") &&
                        (obj.getString("ImageUrl") != null) && (!obj.getString("ImageUrl").isEmpty())) {
                    // With flag 1 a banner row hides both the banner image and the data view, so
                    // banners take no visible space on that screen; otherwise only the banner
                    // image shows and Picasso loads ImageUrl into it.
                    if (flag != 1) {
                        holder.mImageProductBanner.setVisibility(View.VISIBLE);
                        holder.mLlMainDataView.setVisibility(View.GONE);
                        Picasso.with(context).load(obj.getString("ImageUrl")).into(holder.mImageProductBanner);
                    } else {
                        holder.mImageProductBanner.setVisibility(View.GONE);
                        holder.mLlMainDataView.setVisibility(View.GONE);
                    }
                } else {
                    holder.mImageProductBanner.setVisibility(View.GONE);
                    holder.mLlMainDataView.setVisibility(View.VISIBLE);
                }
                // The product image container shows only for IsDisplayImage "True" ignoring case;
                // a missing, empty or any other value hides it.
                if (obj.has("IsDisplayImage") && obj.getString("IsDisplayImage") != null
                        && !obj.getString("IsDisplayImage").isEmpty() && obj.getString("IsDisplayImage").equalsIgnoreCase("True")) {
                    holder.mLlImagMainProduct.setVisibility(View.VISIBLE);
                } else {
                    holder.mLlImagMainProduct.setVisibility(View.GONE);
                }
                // The image is loaded even while its container is hidden; the no_image placeholder
                // replaces any picture a recycled holder still shows from a previous product.
                if (obj.has("ImageUrl") && obj.getString("ImageUrl") != null && !obj.getString("ImageUrl").isEmpty()) {
                    Picasso.with(context).load(obj.getString("ImageUrl")).into(holder.prodImage);
                } else {
                    Picasso.with(context).load(R.drawable.no_image).into(holder.prodImage);
                }
                // Names can hold HTML markup, so they go through Html.fromHtml; a missing or empty
                // name clears the text left by a recycled row.
                if (obj.has("Name") && obj.getString("Name") != null && !obj.getString("Name").isEmpty()) {
                    holder.txtProdName.setText(Html.fromHtml(obj.getString("Name")));
                } else {
                    holder.txtProdName.setText("");
                }
                // The new-product badge shows for any NewProduct value except "false" ignoring
                // case, including an empty string.
                if (obj.has("NewProduct") && !obj.getString("NewProduct").equalsIgnoreCase("false")) {
                    holder.newoffer.setVisibility(View.VISIBLE);
                } else {
                    holder.newoffer.setVisibility(View.GONE);
                }
                // Offer text and its container are hidden for blank text, for the literal "null"
                // that getString returns for a JSON null, and for "false".
                if (obj.has("OfferText") && (!obj.getString("OfferText").trim().equalsIgnoreCase(""))
                        && (!obj.getString("OfferText").equalsIgnoreCase("null")) && (!obj.getString("OfferText").equalsIgnoreCase("false"))) {
                    holder.offerview.setVisibility(View.VISIBLE);
                    holder.offertext.setVisibility(View.VISIBLE);
                    holder.offertext.setText(Html.fromHtml(obj.getString("OfferText")));
                } else {
                    holder.offertext.setVisibility(View.GONE);
                    holder.offerview.setVisibility(View.GONE);
                    holder.offertext.setText("");
                }
                // Each of the four offer slots follows the same rule: a Disp value that is neither
                // "false" nor blank shows the slot and fills its name, image, unit value and price
                // from the matching OfferProdN keys, which must then be present.
                if (obj.has("OfferProd1Disp") && (!obj.getString("OfferProd1Disp").equalsIgnoreCase("false")) && (!obj.getString("OfferProd1Disp").trim().equalsIgnoreCase(""))) {
                    holder.view1.setVisibility(View.VISIBLE);
                    holder.offerProdText1.setText(Html.fromHtml(obj.getString("OfferProd1Name")));
                    Picasso.with(context).load(obj.getString("OfferProd1ImageUrl")).into(holder.offerimgProduct1);
                    holder.OffertxtWeight1.setText(Html.fromHtml(obj.getString("OfferProd1UnitValue")));
                    holder.OfferProdPrice1.setText(Html.fromHtml(obj.getString("OfferProd1Price")));
                    holder.llofferitem1.setVisibility(View.VISIBLE);
                } else {
                    holder.llofferitem1.setVisibility(View.GONE);
                    holder.view1.setVisibility(View.GONE);
                }
                if (obj.has("OfferProd2Disp") && (!obj.getString("OfferProd2Disp").equalsIgnoreCase("false")) && (!obj.getString("OfferProd2Disp").trim().equalsIgnoreCase(""))) {
                    holder.llofferitem2.setVisibility(View.VISIBLE);
                    holder.view2.setVisibility(View.VISIBLE);
                    holder.offerProdText2.setText(Html.fromHtml(obj.getString("OfferProd2Name")));
                    Picasso.with(context).load(obj.getString("OfferProd2ImageUrl")).into(holder.offerimgProduct2);
                    holder.OffertxtWeight2.setText(Html.fromHtml(obj.getString("OfferProd2UnitValue")));
                    holder.OfferProdPrice2.setText(Html.fromHtml(obj.getString("OfferProd2Price")));
                } else {
                    holder.llofferitem2.setVisibility(View.GONE);
                    holder.view2.setVisibility(View.GONE);
                }
                if (obj.has("OfferProd3Disp") && (!obj.getString("OfferProd3Disp").equalsIgnoreCase("false")) && (!obj.getString("OfferProd3Disp").trim().equalsIgnoreCase(""))) {
                    holder.llofferitem3.setVisibility(View.VISIBLE);
                    holder.view3.setVisibility(View.VISIBLE);
                    holder.offerProdText3.setText(Html.fromHtml(obj.getString("OfferProd3Name")));
                    Picasso.with(context).load(obj.getString("OfferProd3ImageUrl")).into(holder.offerimgProduct3);
                    holder.OffertxtWeight3.setText(Html.fromHtml(obj.getString("OfferProd3UnitValue")));
                    holder.OfferProdPrice3.setText(Html.fromHtml(obj.getString("OfferProd3Price")));
                } else {
                    holder.llofferitem3.setVisibility(View.GONE);
                    holder.view3.setVisibility(View.GONE);
                }
                if (obj.has("OfferProd4Disp") && (!obj.getString("OfferProd4Disp").equalsIgnoreCase("false")) && (!obj.getString("OfferProd4Disp").trim().equalsIgnoreCase(""))) {
                    holder.llofferitem4.setVisibility(View.VISIBLE);
                    holder.view4.setVisibility(View.VISIBLE);
                    holder.offerProdText4.setText(Html.fromHtml(obj.getString("OfferProd4Name")));
                    Picasso.with(context).load(obj.getString("OfferProd4ImageUrl")).into(holder.offerimgProduct4);
                    holder.OffertxtWeight4.setText(Html.fromHtml(obj.getString("OfferProd4UnitValue")));
                    holder.OfferProdPrice4.setText(Html.fromHtml(obj.getString("OfferProd4Price")));
                } else {
                    holder.llofferitem4.setVisibility(View.GONE);
                    holder.view4.setVisibility(View.GONE);
                }

                // Card tap opens ProductDetailPage only when IsShowProductDetails is "True"
                // ignoring case and category is nonzero, passing category and the product Id;
                // afterwards the activity's transition animation runs through BaseActivity.
                holder.framelayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (obj.has("IsShowProductDetails") && (obj.getString("IsShowProductDetails") != null) && (!obj.getString("IsShowProductDetails").isEmpty())
                                    && (obj.getString("IsShowProductDetails").equalsIgnoreCase("True")) && (category != 0)) {
                                Intent intent = new Intent(context, ProductDetailPage.class);
                                intent.putExtra("category_id", category);
                                intent.putExtra("prod_id", obj.getString("Id"));
                                context.startActivity(intent);
                                ((BaseActivity) context).onClickAnimation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Product image tap builds a new cancelable dialog each time from row_image,
                // showing the name and image. Tapping the dialog's image opens ImageZoomActivity
                // with the product's "Link" value as imgURL, not ImageUrl.
                holder.prodImage.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        final View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        final TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        final ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(Html.fromHtml(obj.getString("Name")));
                            Picasso.with(context).load(obj.getString("ImageUrl")).into(im);
                            im.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("Link"));
                                        intent.putExtra("Name", obj.getString("Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag,
                                                "Image_In_Popup:::191" + ex.getMessage(), context);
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

                // Offer slot 1 popup: same dialog as the product popup, but both the shown image
                // and the zoom target use OfferProd1ImageUrl, and the name is set as plain text.
                holder.offerimgProduct1.setOnClickListener(new OnClickListener() {

                    public void onClick(View view) {
                        final View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        final TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        final ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(obj.getString("OfferProd1Name"));
                            Picasso.with(context).load(obj.getString("OfferProd1ImageUrl")).into(im);
                            im.setOnClickListener(new OnClickListener() {

                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("OfferProd1ImageUrl"));
                                        intent.putExtra("Name", obj.getString("OfferProd1Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag,
                                                "Image_In_Popup:offer:229:" + ex.getMessage(), context);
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

                // Offer slot 2 popup: like slot 1 but with the OfferProd2 keys, and the name is
                // run through Html.fromHtml.
                holder.offerimgProduct2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        final TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        final ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(Html.fromHtml(obj.getString("OfferProd2Name")));
                            Picasso.with(context).load(obj.getString("OfferProd2ImageUrl")).into(im);
                            im.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("OfferProd2ImageUrl"));
                                        intent.putExtra("Name", obj.getString("OfferProd2Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag,
                                                "Image_In_Popup:offer:267:" + ex.getMessage(), context);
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
                // Offer slot 3 popup, reading the OfferProd3 keys; the name is set as plain text,
                // as in slot 1.
                holder.offerimgProduct3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        final TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        final ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(obj.getString("OfferProd3Name"));
                            Picasso.with(context).load(obj.getString("OfferProd3ImageUrl")).into(im);
                            im.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("OfferProd3ImageUrl"));
                                        intent.putExtra("Name", obj.getString("OfferProd3Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag,
                                                "Image_In_Popup:offer:304:" + ex.getMessage(), context);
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
                // Offer slot 4 popup, reading the OfferProd4 keys; a failure to start the zoom
                // screen is logged rather than thrown.
                holder.offerimgProduct4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        final TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        final ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(obj.getString("OfferProd4Name"));
                            Picasso.with(context).load(obj.getString("OfferProd4ImageUrl")).into(im);
                            im.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("OfferProd4ImageUrl"));
                                        intent.putExtra("Name", obj.getString("OfferProd4Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag,
                                                "Image_In_Popup:offer:340:" + ex.getMessage(), context);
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

                // Alt_Text is required here, since getString throws when it is missing; an empty
                // string or the literal "null" hides the description line.
                if (!obj.getString("Alt_Text").equals("") && !obj.getString("Alt_Text").equalsIgnoreCase("null")) {
                    holder.txtProdDis.setText(Html.fromHtml(obj.getString("Alt_Text")));
                    holder.txtProdDis.setVisibility(View.VISIBLE);
                } else {
                    holder.txtProdDis.setVisibility(View.GONE);
                }
                // Clearing is needed because a recycled holder would otherwise keep the previous
                // product's variant rows and add new ones after them.
                holder.llProductVariant.removeAllViews();
                // layoutParams1 has zero width and weight 1 and is shared by the price column and
                // the stepper table, so the two split the row width equally; it is one object
                // reused by every variant row.
                final LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.llProductVariant.setLayoutParams(layoutParams);
                // Each element of the required "variants" array becomes one horizontal row made of
                // a price column and a stepper table.
                final JSONArray variants = obj.getJSONArray("variants");
                for (int j = 0; j < variants.length(); j++) {
                    btn_id++;
                    final LinearLayout vLayout = new LinearLayout(context);
                    vLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Every row but the last gets a bottom border, so lines appear only between
                    // variants; with 3 variants, rows 0 and 1 get borders.
                    if (j < variants.length() - 1) {
                        vLayout.setBackgroundResource(R.drawable.xml_border_bottom);
                    }
                    vLayout.setPadding(0, 5, 0, 5);
                    vLayout.setLayoutParams(layoutParams);
                    final LinearLayout vLayoutP1 = new LinearLayout(context);
                    vLayoutP1.setOrientation(LinearLayout.VERTICAL);
                    final TableLayout tableLayout = new TableLayout(context);
                    final TableRow tr = new TableRow(context);
                    tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tr.setGravity(Gravity.RIGHT);
                    vLayoutP1.setLayoutParams(layoutParams1);
                    layoutParams1.gravity = Gravity.RIGHT;
                    tableLayout.setLayoutParams(layoutParams1);

                    // The variant JSON is changed in place inside obj's array, adding the parent's
                    // Id as ProductId plus its image, name and offer fields. It is later
                    // serialized into the quantity field, and addProductToCart needs every one of
                    // these keys. Rebinding the same object writes the same values again.
                    JSONObject jObj = variants.getJSONObject(j);
                    jObj.put("ProductId", obj.getString("Id"));
                    jObj.put("ImageUrl", obj.getString("ImageUrl"));
                    jObj.put("Name", obj.getString("Name"));
                    jObj.put("MaxQty", jObj.getString("MaxQty"));
                    // IsDisplayImage falls back to "True" when the parent has none, and
                    // addProductToCart applies the same default.
                    if (obj.has("IsDisplayImage") && obj.getString("IsDisplayImage") != null && !obj.getString("IsDisplayImage").isEmpty()) {
                        jObj.put("IsDisplayImage", obj.getString("IsDisplayImage"));
                    } else
                        jObj.put("IsDisplayImage", "True");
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
                    final TextView txtWeight = new TextView(context);
                    final TextView txtPrice = new TextView(context);
                    // The numeric variant Id becomes the quantity field's view id and the buttons'
                    // content description, which is how a button later finds its field through
                    // context.findViewById. A non-numeric Id throws NumberFormatException, which
                    // stops binding at this variant.
                    final int tid = Integer.parseInt(jObj.getString("Id"));
                    TextView txtoutofstock = new TextView(context);
                    txtoutofstock.setContentDescription(String.valueOf(tid));

                    final int idOffset = btn_id * 300;
                    final ImageView btnPLess = new ImageView(context);
                    btnPLess.setContentDescription(String.valueOf(tid));
                    final ImageView btnPMore = new ImageView(context);
                    btnPMore.setContentDescription(String.valueOf(tid));

                    // MaxQty "0" marks the variant as unavailable: row_stock is inflated into the
                    // table and the stepper buttons get no image or size. Otherwise both buttons
                    // become 26dp squares with a 15px top margin.
                    if (!jObj.getString("MaxQty").equalsIgnoreCase("0")) {
                        btnPLess.setImageResource(R.drawable.less);
                        btnPLess.setScaleType(ScaleType.CENTER_INSIDE);
                        int width = (int) (26 * metrics.density);
                        int height = (int) (26 * metrics.density);

                        final LinearLayout.LayoutParams paramsBtnPLess = new TableRow.LayoutParams(width, height);
                        paramsBtnPLess.setMargins(0, 15, 0, 0);
                        btnPLess.setLayoutParams(paramsBtnPLess);

                        final TableRow.LayoutParams paramsBtnPMore = new TableRow.LayoutParams(width, height);
                        paramsBtnPMore.setMargins(0, 15, 0, 0);
                        btnPMore.setLayoutParams(paramsBtnPMore);
                        btnPMore.setImageResource(R.drawable.more);
                        btnPMore.setScaleType(ScaleType.CENTER_INSIDE);
                    } else {
                        TableRow.inflate(context, R.layout.row_stock, tableLayout);
                    }
                    // The field cannot take focus, so its text normally changes only through
                    // setText calls from the buttons and from the max-quantity clamp.
                    final EditText txtPNumber = new EditText(context);
                    txtPNumber.setFocusable(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        txtPNumber.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
                    }
                    txtPNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // A variant already in the cart shows its stored qty. Otherwise the minus
                    // button and field are hidden and the text becomes "0". This happens before
                    // the watcher is attached, so it does not touch the cart.
                    HashMap<String, String> cartItemMap = myCart.get_cart_item(jObj.getString("Id"));
                    if (cartItemMap != null) {
                        txtPNumber.setText(cartItemMap.get("qty"));
                    } else {
                        btnPLess.setVisibility(View.GONE);
                        txtPNumber.setVisibility(View.GONE);
                        txtPNumber.setText("0");
                    }
                    // The full variant JSON stored as content description is the only product data
                    // the watcher and button handlers read back.
                    txtPNumber.setContentDescription(jObj.toString());
                    txtPNumber.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    txtPNumber.setTextSize(16);
                    int width1 = (int) (40 * metrics.density);
                    int height1 = (int) (26 * metrics.density);
                    // Every text change, including those made by the buttons, reparses the stored
                    // JSON and syncs the cart, with empty text counting as 0. A value over MaxQty
                    // is reset to MaxQty with a toast, and the watcher runs again with the clamped
                    // value. For example, with MaxQty 5, "7" becomes "5" and then
                    // addProductToCart(5). A button tap therefore writes the cart both here and in
                    // its own handler, with the same qty.
                    txtPNumber.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            int qty = 0;
                            if (!s.toString().equalsIgnoreCase("")) {
                                qty = Integer.parseInt(s.toString());
                            }
                            try {
                                final JSONObject prObj = new JSONObject(txtPNumber.getContentDescription().toString());
                                int Maxqt = Integer.parseInt(prObj.getString("MaxQty"));
                                if (qty > Maxqt) {
                                    txtPNumber.setText(Html.fromHtml(String.valueOf(Maxqt)));
                                    common.setToastMessage(context.getResources().getString(R.string.MaxQtytxt) + " " + Maxqt + ".");
                                } else {
                                    // Zero removes the variant from the cart by its Id and
                                    // refreshes totals; any positive value up to MaxQty replaces
                                    // the entry through addProductToCart.
                                    if (qty == 0) {
                                        myCart.remove_item_by_id(prObj.getString("Id"));
                                        updateQtyText();
                                    } else {
                                        addProductToCart(prObj, qty);
                                    }
                                    // The search screen keeps its own count, so in mode 1 the
                                    // activity's counter and this adapter's totalBudgetCount are
                                    // both refreshed.
                                    if (flag == 1) {
                                        ((ProductSearchActivity) context).setCountText();
                                        setCountText();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag,
                                        "txtPNumber.onTextChanged() 535: Error: " + e.getMessage(), context);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    // When the field loses focus while empty or "0", every sibling except the last
                    // is hidden, which leaves only the plus button visible, and the totals are
                    // refreshed.
                    txtPNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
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
                    // The field is 40dp wide and wraps its height, sitting between the two 26dp
                    // buttons.
                    final TableRow.LayoutParams paramsPNumber = new TableRow.LayoutParams(width1, LinearLayout.LayoutParams.WRAP_CONTENT);
                    txtPNumber.setLayoutParams(paramsPNumber);
                    // Using the variant Id as the view id lets both buttons find this field
                    // through their content description.
                    txtPNumber.setId(tid);

                    // Minus tap: notifies the listener, logs an analytics event and finds the
                    // quantity field by the id stored in the button's content description. An
                    // empty or "0" field removes the item and hides minus and field. Otherwise the
                    // count drops by one: reaching 0 removes the item and hides them, and any
                    // other value re-adds the entry. For example, 2 becomes 1 and calls
                    // addProductToCart(1).
                    btnPLess.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (mOnCartItem != null) {
                                mOnCartItem.onSaveItem(true);
                            }
                            CommonClass.googleAnalyticEvent(context, "RemoveItemHome");
                            String ttID = v.getContentDescription().toString();
                            int txtid = Integer.valueOf(ttID);
                            TextView txtv = (TextView) context.findViewById(txtid);
                            int qty = 0;
                            if (!txtv.getText().toString().equalsIgnoreCase("")) {
                                qty = Integer.valueOf(txtv.getText().toString());
                            }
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
                                    CommonClass.writelog(tag,
                                            "btnPLess.onClick() 599: Error: " + e.getMessage(), context);
                                    CommonClass.AppCrashScreen(context,
                                            0, tag, e.getMessage());
                                }
                            }
                            // setText runs the field's watcher before the cart updates below, so
                            // the same quantity is written again here.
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
                                    if (flag == 1) {
                                        ((ProductSearchActivity) context).setCountText();
                                        setCountText();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CommonClass.writelog(tag,
                                            "btnPLess.onClick() 625: Error: " + e.getMessage(), context);
                                    CommonClass.AppCrashScreen(context,
                                            0, tag, e.getMessage());
                                }
                            }
                        }
                    });
                    // Plus tap: reads the current qty and MaxQty from the field. If that fails,
                    // for example on empty text, qty falls back to 0 and MaxQty is read again.
                    // Below MaxQty the count goes up by one, minus and field become visible, and
                    // the cart is updated. At or above MaxQty only a toast appears.
                    btnPMore.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (mOnCartItem != null) {
                                mOnCartItem.onSaveItem(true);
                            }
                            CommonClass.googleAnalyticEvent(context, "AddItemHome");
                            ViewGroup parentview = (ViewGroup) v.getParent();
                            String ttID = v.getContentDescription().toString();
                            int txtid = Integer.valueOf(ttID);
                            TextView txtv = (TextView) context.findViewById(txtid);
                            // Stays 1 unless MaxQty parses, which limits a plus tap to a single
                            // unit when the stored JSON is unreadable.
                            int Maxqt = 1;

                            JSONObject prObjMax = null;
                            int qty;
                            try {
                                prObjMax = new JSONObject(txtv.getContentDescription().toString());
                                qty = Integer.valueOf(txtv.getText().toString());
                                Maxqt = Integer.valueOf(prObjMax.getString("MaxQty"));
                            } catch (Exception e) {
                                CommonClass.writelog(tag, "MSG 655:" + e.getMessage(), context);
                                qty = 0;
                                try {
                                    Maxqt = Integer.valueOf(prObjMax.getString("MaxQty"));
                                } catch (JSONException e1) {
                                    CommonClass.writelog(tag, "MSG 660:" + e.getMessage(), context);
                                    e1.printStackTrace();
                                    CommonClass.AppCrashScreen(context,
                                            0, tag, e1.getMessage());
                                }
                            }
                            if (qty < Maxqt) {
                                // The session value is a list of "id,qty" entries joined by '@'.
                                // For a variant found there, the new count plus the stored
                                // quantity must not exceed MaxQty, or the max-quantity alert shows
                                // and the field is left unchanged. For example, with "12,2@15,1",
                                // variant 12, MaxQty 5: a field at 2 gives 3 + 2 = 5, which is
                                // allowed; a field at 3 gives 4 + 2 = 6, which shows the alert.
                                String placeorder = common.getSession(ConstValue.COMMON_PLACEORDER);
                                if (!placeorder.equals("")) {
                                    Boolean found = false;
                                    String[] parts = placeorder.split("@");
                                    for (int i = 0; i < parts.length; i++) {
                                        // Once an entry matches, found stops later entries from
                                        // being checked, so only the first matching id counts.
                                        if (!found) {
                                            String[] subpart = parts[i].split(",");
                                            try {
                                                if (subpart[0].equals(prObjMax.getString("Id"))) {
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
                                    // A variant absent from the session value is incremented with
                                    // no extra check beyond the earlier qty < MaxQty test.
                                    if (found == false) {
                                        qty = qty + 1;
                                        txtv.setText(String.valueOf(qty));
                                    }
                                } else {
                                    qty = qty + 1;
                                    txtv.setText(String.valueOf(qty));
                                }
                                // Showing every sibling brings back the minus button and the field
                                // that were hidden while the count was 0.
                                for (int i = 0; i < parentview.getChildCount(); i++) {
                                    View child = parentview.getChildAt(i);
                                    child.setVisibility(View.VISIBLE);
                                }
                                try {
                                    // The JSON is read again from the field, whose content
                                    // description holds the enriched variant, before the cart
                                    // entry is written with the new qty.
                                    JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
                                    addProductToCart(prObj, qty);
                                    if (flag == 1) {
                                        ((ProductSearchActivity) context).setCountText();
                                        setCountText();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CommonClass.writelog(tag,
                                            "btnPMore.onClick() 686: Error: " + e.getMessage(), context);
                                    CommonClass.AppCrashScreen(context,
                                            0, tag, e.getMessage());
                                }
                            } else {
                                common.setToastMessage(context.getResources().getString(R.string.MaxQtytxt) + " " + Maxqt + ".");
                            }
                        }
                    });
                    // The weight label is 130px wide and reads "UnitValue  Unit"; the price is
                    // prefixed with the rs string resource and drawn in the home_rs_font color.
                    txtWeight.setWidth(130);
                    txtWeight.setText(Html.fromHtml(jObj.getString("UnitValue") + "  " + jObj.getString("Unit")));
                    txtPrice.setText(Html.fromHtml((context.getResources().getString(R.string.rs) + " " + jObj.getString("Price"))));
                    txtPrice.setTextColor(context.getResources().getColor(R.color.home_rs_font));
                    vLayoutP1.addView(txtWeight);
                    vLayoutP1.addView(txtPrice);

                    // Each stepper view is tagged with the adapter position of the product it
                    // belongs to.
                    btnPLess.setTag(position);
                    btnPMore.setTag(position);
                    txtPNumber.setTag(position);
                    // The order minus, field, plus matters: the hide loops stop at getChildCount()
                    // - 1, so they hide every child except the last, which must be the plus
                    // button.
                    tr.addView(btnPLess);
                    tr.addView(txtPNumber);
                    tr.addView(btnPMore);

                    // The finished row holds the price column on the left and the stepper table on
                    // the right, each taking half the width through the shared weighted params.
                    tableLayout.addView(tr, new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    vLayout.addView(vLayoutP1);
                    vLayout.addView(tableLayout);
                    vLayout.setTag(position);
                    holder.llProductVariant.setTag(position);
                    holder.llProductVariant.addView(vLayout);
                }

                // Banner tap checks IsBanner again and passes Link, Alt_Text, Id and OfferText to
                // BaseActivity.setClickBanner, which decides where the banner leads.
                holder.mImageProductBanner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (obj.has("IsBanner") && (obj.getString("IsBanner") != null) && (!obj.getString("IsBanner").isEmpty())
                                    && (obj.getString("IsBanner").equalsIgnoreCase("true"))) {
                                ((BaseActivity) context).setClickBanner(context, obj.getString("Link"),
                                        obj.getString("Alt_Text"), obj.getString("Id"), obj.getString("OfferText"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {
                // Any failure while binding is logged with the tag and the product's remaining
                // views stay as they were.
                CommonClass.writelog(tag, "getLyout:1334:" + ex.getMessage(), context);
            }
        }
    }

    /**
     * Shows the max-quantity dialog from row_maxqtyalery with a transparent window background. It
     * is stored in the alert field so the cancel button can dismiss it, and it is set to cancel on
     * a touch outside. Any exception while building it is swallowed and no dialog appears.
     */
    private void getalert() {
        try {
            final LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptView = factory.inflate(R.layout.row_maxqtyalery, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setCancelable(false);
            alertDialog.setView(promptView);
            ImageButton mBtnCancel = (ImageButton) promptView.findViewById(R.id.btnCancel);
            mBtnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At click time the field refers to the dialog most recently created by
                    // getalert.
                    alert.dismiss();
                }
            });
            alertDialog.setCancelable(false);
            alert = alertDialog.create();
            alert.setCanceledOnTouchOutside(true);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Counts the caller's shared list, so it reflects any change the caller makes to that list.
     */
    @Override
    public int getItemCount() {
        return mPostItems.size();
    }

    /**
     * Delegates the cart total display to common.UpdateCartValue using mview; a failure is shown
     * to the user as a toast with the exception message.
     */
    public void updateQtyText() {
        try {
            common.UpdateCartValue(mview);
        } catch (Exception ex) {
            common.setToastMessage("Error In the Update QtyText::" + ex.getMessage());
        }
    }

    /**
     * Writes MyCart's total item count into the badge found by the latest ViewHolder; nothing
     * happens while either is null.
     */
    public void setCountText() {
        if (myCart != null && totalBudgetCount != null) {
            totalBudgetCount.setText(String.valueOf(myCart.get_total_items()));
        }
    }

    /**
     * Turns an enriched variant JSON into the flat string map MyCart stores, with qty as a string,
     * then saves it and refreshes totals. The JSON must carry ProductId and every offer key, which
     * getLyout copies in from the parent product. A missing key is caught inside, so the cart
     * stays unchanged and the declared JSONException never reaches the caller.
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
            map.put("qty", String.valueOf(qty));
            map.put("MaxQty", prObj.getString("MaxQty"));
            // Same "True" default as in getLyout, so a cart entry always has an IsDisplayImage
            // value.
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

            // add_to_cart receives the whole map with the new qty; how an existing entry for the
            // same Id is handled is up to MyCart.
            myCart.add_to_cart(map);
            updateQtyText();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "addProductToCart() 789: Error: " + ex.getMessage(), context);
            common.ShowAndroidLog(context, tag, "::::803:::addProductToCart()::::" + ex.getMessage());
        }
    }

    /**
     * Looks up every row view once so binds avoid repeated findViewById calls. As a side effect it
     * also reassigns the adapter's totalBudgetCount and txtTotalQty, which then follow the most
     * recently created holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView prodImage;
        TextView txtProdName, txtProdDis;
        LinearLayout llProductVariant;
        FrameLayout framelayout;
        CardView mCardview;
        ImageView mImgBanner;
        CardView mProductCard;
        View mLlMainDataView, mLlImagMainProduct;
        ImageView mImageProductBanner;
        TextView mTxtTesting;
        TextView offerview, offertext;
        ImageView newoffer;
        TextView view1, view2, view3, view4;
        LinearLayout llofferitem1;
        ImageView offerimgProduct1;
        TextView offerProdText1;
        TextView OffertxtWeight1, OfferProdPrice1;
        LinearLayout llofferitem2;
        ImageView offerimgProduct2;
        TextView offerProdText2;
        TextView OffertxtWeight2, OfferProdPrice2;
        LinearLayout llofferitem3;
        ImageView offerimgProduct3;
        TextView offerProdText3;
        TextView OffertxtWeight3, OfferProdPrice3;
        LinearLayout llofferitem4;
        ImageView offerimgProduct4;
        TextView offerProdText4;
        TextView OffertxtWeight4, OfferProdPrice4;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageProductBanner = (ImageView) itemView.findViewById(R.id.imageProductBanner);
            mLlMainDataView = itemView.findViewById(R.id.llMainDataView);
            mLlImagMainProduct = itemView.findViewById(R.id.llImagMainProduct);
            prodImage = (ImageView) itemView.findViewById(R.id.imgProduct);
            txtProdName = (TextView) itemView.findViewById(R.id.txtName);
            txtProdDis = (TextView) itemView.findViewById(R.id.txtPrdDes);
            totalBudgetCount = (TextView) itemView.findViewById(R.id.actionbar_notifcation_textview);
            txtTotalQty = (TextView) itemView.findViewById(R.id.textTotalQty);
            llProductVariant = (LinearLayout) itemView.findViewById(R.id.veriantsLayout);
            framelayout = (FrameLayout) itemView.findViewById(R.id.frame);
            mCardview = (CardView) itemView.findViewById(R.id.imageview);
            mImgBanner = (ImageView) itemView.findViewById(R.id.titleimage);
            mProductCard = (CardView) itemView.findViewById(R.id.productcard);
            offerview = (TextView) itemView.findViewById(R.id.offerview);
            offertext = (TextView) itemView.findViewById(R.id.offertext);
            newoffer = (ImageView) itemView.findViewById(R.id.offer);
            view1 = (TextView) itemView.findViewById(R.id.view1);
            view2 = (TextView) itemView.findViewById(R.id.view2);
            view3 = (TextView) itemView.findViewById(R.id.view3);
            view4 = (TextView) itemView.findViewById(R.id.view4);
            llofferitem1 = (LinearLayout) itemView.findViewById(R.id.llofferitem1);
            offerimgProduct1 = (ImageView) itemView.findViewById(R.id.offerimgProduct1);
            offerProdText1 = (TextView) itemView.findViewById(R.id.offerProdText1);
            OffertxtWeight1 = (TextView) itemView.findViewById(R.id.OffertxtWeight1);
            OfferProdPrice1 = (TextView) itemView.findViewById(R.id.OfferProdPrice1);
            llofferitem2 = (LinearLayout) itemView.findViewById(R.id.llofferitem2);
            offerimgProduct2 = (ImageView) itemView.findViewById(R.id.offerimgProduct2);
            offerProdText2 = (TextView) itemView.findViewById(R.id.offerProdText2);
            OffertxtWeight2 = (TextView) itemView.findViewById(R.id.OffertxtWeight2);
            OfferProdPrice2 = (TextView) itemView.findViewById(R.id.OfferProdPrice2);
            llofferitem3 = (LinearLayout) itemView.findViewById(R.id.llofferitem3);
            offerimgProduct3 = (ImageView) itemView.findViewById(R.id.offerimgProduct3);
            offerProdText3 = (TextView) itemView.findViewById(R.id.offerProdText3);
            OffertxtWeight3 = (TextView) itemView.findViewById(R.id.OffertxtWeight3);
            OfferProdPrice3 = (TextView) itemView.findViewById(R.id.OfferProdPrice3);
            llofferitem4 = (LinearLayout) itemView.findViewById(R.id.llofferitem4);
            offerimgProduct4 = (ImageView) itemView.findViewById(R.id.offerimgProduct4);
            offerProdText4 = (TextView) itemView.findViewById(R.id.offerProdText4);
            OffertxtWeight4 = (TextView) itemView.findViewById(R.id.OffertxtWeight4);
            OfferProdPrice4 = (TextView) itemView.findViewById(R.id.OfferProdPrice4);
        }
    }

}
