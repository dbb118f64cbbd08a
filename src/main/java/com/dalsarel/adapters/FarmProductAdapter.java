/*
 * Binds a list of JSONObject rows into a RecyclerView, where each row is either a banner image or
 * a product card. A product card shows a name, a description, a block of up to four offer
 * products, and one line per entry of its "variants" array with weight, price and minus/count/plus
 * controls. Every quantity change ends up in the count box's TextWatcher, which writes to
 * MyFarmCart through addProductToCart or remove_item_by_id and then calls updateQtyText. Each
 * count box carries the variant's merged JSON as its content description, and its view id is the
 * variant Id. The button handlers use that id to find the box and that JSON to rebuild the
 * product.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.BaseActivity;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.FarmHouseProductSearchActivity;
import com.dalsarel.activity.ImageZoomActivity;
import com.dalsarel.activity.ProductDetailPage;
import com.dalsarel.listner.SaveCartItemListner;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.MyFarmCart;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be an Activity. Clicks cast it to BaseActivity, and when flag is 1 they also cast
 * it to FarmHouseProductSearchActivity, so the adapter has to live inside those activity types for
 * those paths to run.
 */
public class FarmProductAdapter extends RecyclerView.Adapter<FarmProductAdapter.ViewHolder> {
    /**
     * The hosting activity. It is used to inflate popups, start screens and show toasts, and also
     * to look up a count box by id across the whole activity window when a minus or plus button is
     * tapped.
     */
    Activity context;
    int screenWidth, screenHeight;
    /**
     * Pixel width and height of the default display, kept as strings and filled in by both
     * constructors.
     */
    String width, height;
    /**
     * mPostItems is the caller's own list, assigned by reference after the throwaway new list, so
     * getItemCount always reflects that list. mPostMainItems stays an empty list.
     */
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    /**
     * Refreshed on every bind and used to turn the 26dp buttons and the 40dp count box into
     * pixels.
     */
    DisplayMetrics metrics;
    MyFarmCart myCart;
    /**
     * Each ViewHolder constructor overwrites these from its own row, so they point at views inside
     * whichever row was created last, or at null if that layout lacks the ids.
     */
    TextView totalBudgetCount, txtTotalQty;
    /**
     * Optional callback, null until setSaveCartListner is called. Both quantity buttons check for
     * null before calling onSaveItem(true).
     */
    private SaveCartItemListner mOnCartItem;
    CommonClass common;
    /**
     * Set only by the four-argument constructor and passed to common.UpdateFarmCartValue. With the
     * three-argument constructor it stays null.
     */
    View mview;
    /**
     * Kept in a field, not a local, so that the cancel button's listener inside getalert can
     * dismiss the dialog it belongs to.
     */
    AlertDialog alert;
    /**
     * btn_id grows by one for every variant line built, across all binds and rows. category comes
     * only from the four-argument constructor, and product-detail navigation needs it to be
     * non-zero.
     */
    int btn_id, category;
    /**
     * Set only by the three-argument constructor. A value of 1 hides banner rows entirely and
     * makes every quantity change also refresh counts through FarmHouseProductSearchActivity.
     */
    int flag = 0;
    String tag = "FarmProductAdapter";
    /**
     * Assigned in onCreateViewHolder. The popup click handlers use it, and a row can only be
     * clicked after at least one holder has been created.
     */
    LayoutInflater viewinflater = null;

    /**
     * This constructor sets flag but leaves category at 0 and mview null, so rows built with it
     * never open the product detail screen.
     */
    public FarmProductAdapter(final ArrayList<JSONObject> itemList, Activity con, final int i) {
        this.flag = i;
        this.context = con;
        this.mPostItems = new ArrayList<>();
        this.mPostMainItems = new ArrayList<>();
        this.mPostItems = itemList;
        this.btn_id = 0;
        // The cart is created once per adapter. It is queried at bind time to restore quantities
        // and written to by every quantity change.
        myCart = new MyFarmCart(context);
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the size of the default display of the activity's window. The values are
        // stored as strings below.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.width = String.valueOf(dm.widthPixels);
        this.height = String.valueOf(dm.heightPixels);
        common = new CommonClass(context);

    }

    /**
     * The third argument is stored as category, which gates the product detail screen. The view c
     * becomes mview, which updateQtyText hands to the cart-total refresh.
     */
    public FarmProductAdapter(final ArrayList<JSONObject> itemList, Activity con, final int itemsCount, View c) {
        this.context = con;
        this.mview = c;
        this.mPostItems = new ArrayList<JSONObject>();
        this.mPostMainItems = new ArrayList<JSONObject>();
        this.mPostItems = itemList;
        this.category = itemsCount;
        this.btn_id = 0;
        myCart = new MyFarmCart(context);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.width = String.valueOf(dm.widthPixels);
        this.height = String.valueOf(dm.heightPixels);
        common = new CommonClass(context);
    }

    /**
     * Registers the callback that both quantity buttons notify with true before they change
     * anything.
     */
    public void setSaveCartListner(SaveCartItemListner listner) {
        this.mOnCartItem = listner;
    }

    @Override
    public FarmProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This local context shadows the activity field and is used only to fetch the inflater
        // service.
        Context context = parent.getContext();
        View view = null;
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_list, parent, false);
        // Caches the inflater in a field for the popups built later inside click listeners.
        viewinflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(view);
    }

    /**
     * The annotation marks this method for API 16 for lint purposes. The one call that needs API
     * 17, setTextAlignment, is guarded by a runtime version check below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // Display density is read on every bind so the dp-to-pixel conversions in getLyout use
            // the current resources.
            metrics = context.getResources().getDisplayMetrics();
            final JSONObject obj = mPostItems.get(position);
            // All binding work happens in getLyout. An exception from get(position), such as an
            // index past the list end, is only printed here.
            getLyout(obj, holder, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holders are recycled, so every field of the row is set in both its shown and hidden branch.
     * Without this, a reused row would keep the previous item's visibility and texts. Listeners
     * are replaced on each bind, and the variant area is cleared and rebuilt from scratch.
     */
    private void getLyout(final JSONObject obj, ViewHolder holder, final int position) {
        if (obj != null) {
            try {

                // Example: {"IsBanner":"TRUE","ImageUrl":"x"} takes the banner branch. A row with
                // IsBanner "true" but an empty ImageUrl falls to the product branch instead.
                if (obj.has("IsBanner") && obj.getString("IsBanner") != null && !obj.getString("IsBanner").isEmpty() && obj.getString("IsBanner").equalsIgnoreCase("true") && obj.has("ImageUrl") && obj.getString("ImageUrl") != null && !obj.getString("ImageUrl").isEmpty()) {
                    // With flag 1, both the banner image and the product data are hidden, so a
                    // banner row takes up only whatever the rest of the row layout draws.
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
                // Only the string "True", in any case, shows the main image area, and a missing
                // key hides it. The variant merge below does the opposite and treats a missing key
                // as "True".
                if (obj.has("IsDisplayImage") && obj.getString("IsDisplayImage") != null && !obj.getString("IsDisplayImage").isEmpty() && obj.getString("IsDisplayImage").equalsIgnoreCase("True")) {
                    holder.mLlImagMainProduct.setVisibility(View.VISIBLE);
                } else {
                    holder.mLlImagMainProduct.setVisibility(View.GONE);
                }

                // The image is loaded even when its container is hidden. Rows without ImageUrl get
                // the no_image drawable, so a recycled row never shows an old picture.
                if (obj.has("ImageUrl") && obj.getString("ImageUrl") != null && !obj.getString("ImageUrl").isEmpty()) {
                    Picasso.with(context).load(obj.getString("ImageUrl")).into(holder.prodImage);
                } else {
                    Picasso.with(context).load(R.drawable.no_image).into(holder.prodImage);
                }
                if (obj.has("Name") && obj.getString("Name") != null && !obj.getString("Name").isEmpty()) {
                    holder.txtProdName.setText(Html.fromHtml(obj.getString("Name")));
                } else {
                    holder.txtProdName.setText("");
                }
                // Any value other than "false" shows the badge, including an empty string. A
                // missing key hides it.
                if (obj.has("NewProduct") && !obj.getString("NewProduct").equalsIgnoreCase("false")) {
                    holder.newoffer.setVisibility(View.VISIBLE);
                } else {
                    holder.newoffer.setVisibility(View.GONE);
                }
                // Hidden when the text is blank, the word "false", or the literal "null", which is
                // what getString returns for a JSON null value.
                if (obj.has("OfferText") && !obj.getString("OfferText").trim().equalsIgnoreCase("") && !obj.getString("OfferText").equalsIgnoreCase("null") && !obj.getString("OfferText").equalsIgnoreCase("false")) {
                    holder.offerview.setVisibility(View.VISIBLE);
                    holder.offertext.setVisibility(View.VISIBLE);
                    holder.offertext.setText(Html.fromHtml(obj.getString("OfferText")));
                } else {
                    holder.offertext.setVisibility(View.GONE);
                    holder.offerview.setVisibility(View.GONE);
                    holder.offertext.setText("");
                }
                // Each of the four offer slots follows the same rule. The slot is shown when its
                // Disp key exists and is neither "false" nor blank. Its Name, ImageUrl, UnitValue
                // and Price keys must then exist, because a missing one throws and skips
                // everything below to the outer catch.
                if (obj.has("OfferProd1Disp") && !obj.getString("OfferProd1Disp").equalsIgnoreCase("false") && !obj.getString("OfferProd1Disp").trim().equalsIgnoreCase("")) {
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
                if (obj.has("OfferProd2Disp") && !obj.getString("OfferProd2Disp").equalsIgnoreCase("false") && !obj.getString("OfferProd2Disp").trim().equalsIgnoreCase("")) {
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
                if (obj.has("OfferProd3Disp") && !obj.getString("OfferProd3Disp").equalsIgnoreCase("false") && !obj.getString("OfferProd3Disp").trim().equalsIgnoreCase("")) {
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
                if (obj.has("OfferProd4Disp") && !obj.getString("OfferProd4Disp").equalsIgnoreCase("false") && !obj.getString("OfferProd4Disp").trim().equalsIgnoreCase("")) {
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
                // Tapping the card opens the product detail screen only when IsShowProductDetails
                // is "True" and category is non-zero. It passes category and the row's Id, then
                // runs the BaseActivity click animation.
                holder.framelayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (obj.has("IsShowProductDetails") && obj.getString("IsShowProductDetails") != null && !obj.getString("IsShowProductDetails").isEmpty() && obj.getString("IsShowProductDetails").equalsIgnoreCase("True") && category != 0) {
                                Intent gotoProductDetail = new Intent(context, ProductDetailPage.class);
                                gotoProductDetail.putExtra("category_id", category);
                                gotoProductDetail.putExtra("prod_id", obj.getString("Id"));
                                context.startActivity(gotoProductDetail);
                                ((BaseActivity) context).onClickAnimation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the main image opens a cancelable popup with the name and picture.
                // Tapping the picture inside the popup opens the zoom screen with the same URL and
                // name.
                holder.prodImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inflated with a null parent because the dialog, not a row, will hold
                        // this view.
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        // If a key is missing, the JSONException skips the rest of this block, but
                        // the dialog below is still created and shown with whatever was already
                        // set.
                        try {
                            txtName.setText(Html.fromHtml(obj.getString("Name")));
                            Picasso.with(context).load(obj.getString("ImageUrl")).into(im);
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        // The zoom screen gets ImageUrl for the main product, just
                                        // as the offer popups pass their image URL.
                                        intent.putExtra("imgURL", obj.getString("ImageUrl"));
                                        intent.putExtra("Name", obj.getString("Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "Image_In_Popup:::191" + ex.getMessage(), context);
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
                // Same popup as the main image, but for offer slot 1. Here the name is set as
                // plain text rather than through Html.fromHtml, so any markup in it shows
                // literally.
                holder.offerimgProduct1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(obj.getString("OfferProd1Name"));
                            Picasso.with(context).load(obj.getString("OfferProd1ImageUrl")).into(im);
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("OfferProd1ImageUrl"));
                                        intent.putExtra("Name", obj.getString("OfferProd1Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "Image_In_Popup:offer:229:" + ex.getMessage(), context);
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
                // Offer slot 2 popup. Like the main image popup, it renders the name through
                // Html.fromHtml.
                holder.offerimgProduct2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(Html.fromHtml(obj.getString("OfferProd2Name")));
                            Picasso.with(context).load(obj.getString("OfferProd2ImageUrl")).into(im);
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("OfferProd2ImageUrl"));
                                        intent.putExtra("Name", obj.getString("OfferProd2Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "Image_In_Popup:offer:267:" + ex.getMessage(), context);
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
                // Offer slot 3 popup. The name is set as plain text, and tapping the picture opens
                // the zoom screen for the slot 3 image.
                holder.offerimgProduct3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(obj.getString("OfferProd3Name"));
                            Picasso.with(context).load(obj.getString("OfferProd3ImageUrl")).into(im);
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("OfferProd3ImageUrl"));
                                        intent.putExtra("Name", obj.getString("OfferProd3Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "Image_In_Popup:offer:304:" + ex.getMessage(), context);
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
                // Offer slot 4 popup. It works the same way as slot 3, using the slot 4 name and
                // image keys.
                holder.offerimgProduct4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View promptView = viewinflater.inflate(R.layout.row_image, null);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                        alertDialog.setView(promptView);
                        TextView txtName = (TextView) promptView.findViewById(R.id.txtName);
                        ImageView im = (ImageView) promptView.findViewById(R.id.imgProduct);
                        try {
                            txtName.setText(obj.getString("OfferProd4Name"));
                            Picasso.with(context).load(obj.getString("OfferProd4ImageUrl")).into(im);
                            im.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, ImageZoomActivity.class);
                                        intent.putExtra("imgURL", obj.getString("OfferProd4ImageUrl"));
                                        intent.putExtra("Name", obj.getString("OfferProd4Name"));
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        CommonClass.writelog(tag, "Image_In_Popup:offer:340:" + ex.getMessage(), context);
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
                // Alt_Text must exist on every product row. If it is missing, getString throws and
                // the outer catch skips all the variant lines below.
                if (!obj.getString("Alt_Text").equals("") && !obj.getString("Alt_Text").equalsIgnoreCase("null")) {
                    holder.txtProdDis.setText(Html.fromHtml(obj.getString("Alt_Text")));
                    holder.txtProdDis.setVisibility(View.VISIBLE);
                } else {
                    holder.txtProdDis.setVisibility(View.GONE);
                }
                // Clears the variant lines left from the item this holder showed before being
                // recycled.
                holder.llProductVariant.removeAllViews();
                // Width 0 with weight 1 makes the weight/price column and the button table split
                // the line evenly. This one object is given to both, so the RIGHT gravity set
                // below applies to both.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.llProductVariant.setLayoutParams(layoutParams);
                // A product row must carry a "variants" array. Each entry becomes one horizontal
                // line with its own cart controls.
                JSONArray variants = obj.getJSONArray("variants");
                for (int j = 0; j < variants.length(); j++) {
                    btn_id++;
                    LinearLayout vLayout = new LinearLayout(context);
                    vLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // Every line except the last gets the bottom border, so there is no divider
                    // under the final variant.
                    if (j < variants.length() - 1) {
                        vLayout.setBackgroundResource(R.drawable.xml_border_bottom);
                    }
                    // Padding here is in raw pixels, not dp.
                    vLayout.setPadding(0, 5, 0, 5);
                    vLayout.setLayoutParams(layoutParams);

                    LinearLayout vLayoutP1 = new LinearLayout(context);
                    vLayoutP1.setOrientation(LinearLayout.VERTICAL);
                    TableLayout tableLayout;
                    tableLayout = new TableLayout(context);
                    TableRow tr = new TableRow(context);
                    tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    tr.setGravity(Gravity.RIGHT);
                    vLayoutP1.setLayoutParams(layoutParams1);
                    layoutParams1.gravity = Gravity.RIGHT;
                    tableLayout.setLayoutParams(layoutParams1);
                    // The parent's fields are copied into the variant object itself, which sits
                    // inside obj's array, so rebinding rewrites the same keys. This merged JSON is
                    // later read back from the count box, and addProductToCart needs every key
                    // copied here.
                    final JSONObject jObj = variants.getJSONObject(j);
                    jObj.put("ProductId", obj.getString("Id"));
                    jObj.put("ImageUrl", obj.getString("ImageUrl"));
                    jObj.put("Name", obj.getString("Name"));
                    jObj.put("MaxQty", jObj.getString("MaxQty"));
                    // A missing or empty IsDisplayImage on the parent is stored on the variant as
                    // "True".
                    if (obj.has("IsDisplayImage") && obj.getString("IsDisplayImage") != null && !obj.getString("IsDisplayImage").isEmpty()) {
                        jObj.put("IsDisplayImage", obj.getString("IsDisplayImage"));
                    } else {
                        jObj.put("IsDisplayImage", "True");
                    }
                    // OfferText and all twenty offer-slot keys must exist on the parent even when
                    // a slot is off. A missing one throws and stops building the remaining
                    // variants.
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

                    TextView txtWeight = new TextView(context);
                    TextView txtPrice = new TextView(context);
                    // The variant Id must parse as an int. It becomes the count box's view id and
                    // the content description of both buttons; for example, Id "1042" gives
                    // setId(1042), which the buttons later find with findViewById(1042).
                    int tid = Integer.parseInt(jObj.getString("Id"));
                    TextView txtoutofstock = new TextView(context);
                    txtoutofstock.setContentDescription("" + tid);
                    int rowKey = btn_id * 300;
                    ImageView btnPLess = new ImageView(context);
                    btnPLess.setContentDescription("" + tid);
                    ImageView btnPMore = new ImageView(context);
                    btnPMore.setContentDescription("" + tid);
                    // MaxQty "0" marks the variant as out of stock. The buttons then get no image
                    // or size, and the row_stock layout is inflated into the table instead.
                    if (!jObj.getString("MaxQty").equalsIgnoreCase("" + 0)) {
                        btnPLess.setImageResource(R.drawable.less);
                        btnPLess.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Example: at density 2.0 the buttons are 52 by 52 pixels. The 15-pixel
                        // top margin is raw pixels.
                        int width = (int) (26 * metrics.density);
                        int height = (int) (26 * metrics.density);
                        TableRow.LayoutParams paramsBtnPLess = new TableRow.LayoutParams(width, height);
                        paramsBtnPLess.setMargins(0, 15, 0, 0);
                        btnPLess.setLayoutParams(paramsBtnPLess);
                        TableRow.LayoutParams paramsBtnPMore = new TableRow.LayoutParams(width, height);
                        paramsBtnPMore.setMargins(0, 15, 0, 0);
                        btnPMore.setLayoutParams(paramsBtnPMore);
                        btnPMore.setImageResource(R.drawable.more);
                        btnPMore.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        // The stock layout is added to tableLayout before the TableRow, so it sits
                        // above the quantity controls.
                        TableRow.inflate(context, R.layout.row_stock, tableLayout);
                    }
                    // setting Number if any
                    final EditText txtPNumber = new EditText(context);
                    // The box cannot take focus, so the quantity changes only through the buttons'
                    // setText calls, and each of those calls fires the watcher below.
                    txtPNumber.setFocusable(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        txtPNumber.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    }
                    txtPNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // A cart entry for this variant Id restores its quantity. With no entry, the
                    // minus button and the box are hidden and the text is "0". Both texts are set
                    // before the watcher is attached, so binding never writes to the cart.
                    HashMap<String, String> cartItemMap = myCart.get_cart_item(jObj.getString("Id"));
                    if (cartItemMap != null) {
                        txtPNumber.setText(cartItemMap.get("qty"));
                    } else {
                        btnPLess.setVisibility(View.GONE);
                        txtPNumber.setVisibility(View.GONE);
                        txtPNumber.setText("0");
                    }
                    // The whole merged variant JSON rides on the box. The watcher and both buttons
                    // rebuild the product from this string rather than from the closure.
                    txtPNumber.setContentDescription(jObj.toString());
                    txtPNumber.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    txtPNumber.setTextSize(16);
                    int width1 = (int) (40 * metrics.density);
                    int iconSize = (int) (26 * metrics.density);
                    // Every text change syncs the cart. Example: with MaxQty 5, text "6" is reset
                    // to "5", which fires the watcher again and adds quantity 5. Text "0" or empty
                    // removes the item, and any other value is added with that quantity.
                    txtPNumber.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            int qty = 0;
                            // Empty text counts as 0, which takes the removal path.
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
                                    if (qty == 0) {
                                        myCart.remove_item_by_id(prObj.getString("Id"));
                                        updateQtyText();
                                    } else {
                                        addProductToCart(prObj, qty);
                                    }
                                    // The count refresh through the search activity runs only on
                                    // the non-clamped path. The clamped path refreshes on the
                                    // re-entrant call made by its own setText.
                                    if (flag == 1) {
                                        ((FarmHouseProductSearchActivity) context).setCountText();
                                        setCountText();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonClass.writelog(tag, "txtPNumber.onTextChanged() 535: Error: " + e.getMessage(), context);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    // When the box loses focus while empty or "0", the controls collapse back to
                    // just the plus button, and the cart total is refreshed.
                    txtPNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus && (txtPNumber.getText().toString().equalsIgnoreCase("") || txtPNumber.getText().toString().equalsIgnoreCase("0"))) {
                                ViewGroup parentview = (ViewGroup) v.getParent();
                                // Stops one short of the child count. Because the row holds minus,
                                // box and plus in that order, only the plus button stays visible.
                                for (int i = 0; i < parentview.getChildCount() - 1; i++) {
                                    parentview.getChildAt(i).setVisibility(View.GONE);
                                }
                                updateQtyText();


                            }
                        }
                    });

                    // Layout params of the quantity box
                    TableRow.LayoutParams paramsPNumber = new TableRow.LayoutParams(width1, TableRow.LayoutParams.WRAP_CONTENT);
                    txtPNumber.setLayoutParams(paramsPNumber);
                    // Giving the box the variant Id as its view id is how the minus and plus
                    // handlers find it through the activity.
                    txtPNumber.setId(tid);

                    /*Less Button*/
                    btnPLess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnCartItem != null) {
                                mOnCartItem.onSaveItem(true);
                            }
                            CommonClass.googleAnalyticEvent(context, "RemoveItemHome");
                            final String ttID = v.getContentDescription().toString();
                            int txtid = Integer.valueOf(ttID);
                            // The activity-wide findViewById returns the first view carrying this
                            // id, so each variant Id needs to be unique among the views on screen.
                            TextView txtv = (TextView) context.findViewById(txtid);
                            int qty = 0;
                            if (!txtv.getText().toString().equalsIgnoreCase("")) {
                                qty = Integer.valueOf(txtv.getText().toString());
                            }
                            // A box already at empty or "0" only removes the item and collapses
                            // the controls. The qty > 0 step below then does nothing.
                            if (txtv.getText().toString().equalsIgnoreCase("") || txtv.getText().toString().equalsIgnoreCase("0")) {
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
                                    CommonClass.writelog(tag, "btnPLess.onClick() 599: Error: " + e.getMessage(), context);
                                    CommonClass.AppCrashScreen(context, 0, tag, e.getMessage());
                                }
                            }
                            // Only positive quantities go down, so the count never drops below 0.
                            if (qty > 0) {
                                qty--;
                                txtv.setText(Html.fromHtml(String.valueOf(qty)));
                                try {
                                    JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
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
                                    if (flag == 1) {
                                        ((FarmHouseProductSearchActivity) context).setCountText();
                                        setCountText();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CommonClass.writelog(tag, "btnPLess.onClick() 625: Error: " + e.getMessage(), context);
                                    CommonClass.AppCrashScreen(context, 0, tag, e.getMessage());
                                }
                            }
                        }
                    });
                    /*More Button*/
                    btnPMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnCartItem != null) {
                                mOnCartItem.onSaveItem(true);
                            }
                            CommonClass.googleAnalyticEvent(context, "AddItemHome");
                            ViewGroup parentview = (ViewGroup) v.getParent();
                            final String ttID = v.getContentDescription().toString();
                            int txtid = Integer.valueOf(ttID);
                            TextView txtv = (TextView) context.findViewById(txtid);
                            // Empty text makes the parse fail. The quantity then starts at 0, and
                            // MaxQty is read again from the already parsed JSON, keeping 1 if that
                            // also fails.
                            int qty;
                            int Maxqt = 1;
                            JSONObject prObjMax = null;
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
                                    CommonClass.AppCrashScreen(context, 0, tag, e1.getMessage());
                                }
                            }
                            // Example: MaxQty 3 with the box at 3 skips to the toast. The box at 2
                            // is allowed to continue.
                            if (qty < Maxqt) {
                                // The session string holds entries separated by "@", each
                                // "id,count". Example: "12,3@15,1" with Id 15, box at 2 and MaxQty
                                // 4 gives qty 3 and a combined 3+1=4, which is not over 4, so the
                                // box becomes 3. At MaxQty 3 the alert shows and the method
                                // returns without changing the box.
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
                                    // No entry matched this Id, so only the plain increment
                                    // applies.
                                    if (!found) {
                                        qty = qty + 1;
                                        txtv.setText(String.valueOf(qty));
                                    }
                                } else {
                                    qty = qty + 1;
                                    txtv.setText(String.valueOf(qty));
                                }
                                // Shows every child of the TableRow, bringing back the minus
                                // button and the box that were hidden at zero.
                                for (int i = 0; i < parentview.getChildCount(); i++) {
                                    View child = parentview.getChildAt(i);
                                    child.setVisibility(View.VISIBLE);
                                }
                                // The setText above has already made the watcher write this
                                // quantity. This call writes the same quantity again and refreshes
                                // counts in flag 1 mode.
                                try {
                                    JSONObject prObj = new JSONObject(txtv.getContentDescription().toString());
                                    addProductToCart(prObj, qty);
                                    if (flag == 1) {
                                        ((FarmHouseProductSearchActivity) context).setCountText();
                                        setCountText();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    CommonClass.writelog(tag, "btnPMore.onClick() 686: Error: " + e.getMessage(), context);
                                    CommonClass.AppCrashScreen(context, 0, tag, e.getMessage());
                                }
                            } else {
                                // The toast appends the limit to the MaxQtytxt string, for example
                                // "... 3.".
                                common.setToastMessage(context.getResources().getString(R.string.MaxQtytxt) + " " + Maxqt + ".");
                            }
                        }
                    });

                    // The width of 130 is in raw pixels. The weight line reads UnitValue, two
                    // spaces, then Unit.
                    txtWeight.setWidth(130);
                    txtWeight.setText(Html.fromHtml(jObj.getString("UnitValue") + "  " + jObj.getString("Unit")));
                    // The price is prefixed with the rs string resource and drawn in the
                    // home_rs_font colour.
                    txtPrice.setText(Html.fromHtml(context.getResources().getString(R.string.rs) + " " + jObj.getString("Price")));
                    txtPrice.setTextColor(context.getResources().getColor(R.color.home_rs_font));
                    vLayoutP1.addView(txtWeight);
                    vLayoutP1.addView(txtPrice);
                    btnPLess.setTag(position);
                    btnPMore.setTag(position);
                    txtPNumber.setTag(position);
                    // This child order of minus, box, plus is what the hide loops depend on when
                    // they leave only the last child visible.
                    tr.addView(btnPLess);
                    tr.addView(txtPNumber);
                    tr.addView(btnPMore);
                    tableLayout.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    vLayout.addView(vLayoutP1);
                    vLayout.addView(tableLayout);
                    vLayout.setTag(position);
                    holder.llProductVariant.setTag(position);
                    holder.llProductVariant.addView(vLayout);
                }
                // Tapping a banner hands Link, Alt_Text, Id and OfferText to
                // BaseActivity.setClickBanner. All four keys must exist, and failures are only
                // printed.
                holder.mImageProductBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (obj.has("IsBanner") && obj.getString("IsBanner") != null && !obj.getString("IsBanner").isEmpty() && obj.getString("IsBanner").equalsIgnoreCase("true")) {
                                ((BaseActivity) context).setClickBanner(context, obj.getString("Link"), obj.getString("Alt_Text"), obj.getString("Id"), obj.getString("OfferText"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {

                // Views bound before the failing step keep their new state. Those after it keep
                // whatever the recycled holder last showed.
                CommonClass.writelog(tag, "getLyout:1334:" + ex.getMessage(), context);
            }
        }
    }
    //Done getLayout

    private void getalert() {
        // Shows the max-quantity dialog. setCancelable(false) blocks the back key, but
        // setCanceledOnTouchOutside(true) still lets an outside tap close it, as does the cancel
        // button. Any exception while building the dialog is ignored.
        try {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View promptView = layoutInflater.inflate(R.layout.row_maxqtyalery, null);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            // Keeps the dialog open when the back key is pressed. The cancel button and outside
            // taps remain the only ways to close it.
            alertDialog.setCancelable(false);
            alertDialog.setView(promptView);
            ImageButton mBtnCancel = (ImageButton) promptView.findViewById(R.id.btnCancel);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the dialog stored in the field. That field is reassigned each time
                    // getalert runs, so this always refers to the most recent dialog.
                    alert.dismiss();
                }
            });
            alertDialog.setCancelable(false);
            alert = alertDialog.create();
            alert.setCanceledOnTouchOutside(true);
            // The transparent window background lets only the inflated layout's own shapes show.
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //To make it transparent
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the cart total through common.UpdateFarmCartValue with mview. Any failure is shown
     * as a toast carrying the exception message.
     */
    public void updateQtyText() {
        try {
            common.UpdateFarmCartValue(mview);
        } catch (Exception ex) {
            common.setToastMessage("Error In the Update QtyText::" + ex.getMessage());
        }
    }

    /**
     * Writes the cart's total item count into totalBudgetCount. It does nothing when the cart or
     * that view is null, and that view belongs to the most recently created row.
     */
    public void setCountText() {
        if (myCart != null && totalBudgetCount != null) {
            totalBudgetCount.setText(String.valueOf(myCart.get_total_items()));
        }
    }

    /**
     * Flattens the merged variant JSON into a string map for the cart and then refreshes the cart
     * total. Every key read here must exist, because a missing one is caught inside, logged, and
     * leaves the cart and the total unchanged.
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
            // The quantity is stored as a string under "qty", which is the key the bind step reads
            // back to restore the count box.
            map.put("qty", String.valueOf(qty));
            map.put("MaxQty", prObj.getString("MaxQty"));
            // As in the variant merge, a missing or empty IsDisplayImage is saved as "True".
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
            // The cart is written before the total refresh, so the refreshed total already
            // includes this change.
            myCart.add_to_cart(map);
            updateQtyText();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "addProductToCart() 789: Error: " + ex.getMessage(), context);
            common.ShowAndroidLog(context, tag, "::::803:::addProductToCart()::::" + ex.getMessage());
        }
    }

    /**
     * Row count is read straight from the caller's list, so that list must not be null.
     */
    @Override
    public int getItemCount() {
        return mPostItems.size();
    }

    /**
     * Looks up every view of one inflated row once, so binding does not repeat the findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView prodImage;
        TextView txtProdName, txtProdDis, mTxtTesting;
        View mLlImagMainProduct, mLlMainDataView;
        ImageView mImageProductBanner;
        LinearLayout llProductVariant;
        FrameLayout framelayout;
        CardView mCardview;
        ImageView mImgBanner;
        CardView mProductCard;
        TextView offerview;
        TextView offertext;
        ImageView newoffer;
        TextView view1, view2, view3, view4;
        LinearLayout llofferitem1;
        ImageView offerimgProduct1;
        TextView offerProdText1;
        TextView OffertxtWeight1;
        TextView OfferProdPrice1;
        LinearLayout llofferitem2;
        ImageView offerimgProduct2;
        TextView offerProdText2;
        TextView OffertxtWeight2;
        TextView OfferProdPrice2;
        LinearLayout llofferitem3;
        ImageView offerimgProduct3;
        TextView offerProdText3;
        TextView OffertxtWeight3;
        TextView OfferProdPrice3;
        LinearLayout llofferitem4;
        ImageView offerimgProduct4;
        TextView offerProdText4;
        TextView OffertxtWeight4;
        TextView OfferProdPrice4;

        public ViewHolder(View view) {
            super(view);
            mImageProductBanner = (ImageView) view.findViewById(R.id.imageProductBanner);
            mLlMainDataView = view.findViewById(R.id.llMainDataView);
            mLlImagMainProduct = view.findViewById(R.id.llImagMainProduct);
            prodImage = (ImageView) view.findViewById(R.id.imgProduct);
            txtProdName = (TextView) view.findViewById(R.id.txtName);
            txtProdDis = (TextView) view.findViewById(R.id.txtPrdDes);
            // These two assignments go to the adapter's fields, not the holder's, so each newly
            // created row replaces the views setCountText writes to.
            totalBudgetCount = (TextView) view.findViewById(R.id.actionbar_notifcation_textview);
            txtTotalQty = (TextView) view.findViewById(R.id.textTotalQty);
            llProductVariant = (LinearLayout) view.findViewById(R.id.veriantsLayout);
            framelayout = (FrameLayout) view.findViewById(R.id.frame);
            mCardview = (CardView) view.findViewById(R.id.imageview);
            mImgBanner = (ImageView) view.findViewById(R.id.titleimage);
            mProductCard = (CardView) view.findViewById(R.id.productcard);
            offerview = (TextView) view.findViewById(R.id.offerview);
            offertext = (TextView) view.findViewById(R.id.offertext);
            newoffer = (ImageView) view.findViewById(R.id.offer);
            view1 = (TextView) view.findViewById(R.id.view1);
            view2 = (TextView) view.findViewById(R.id.view2);
            view3 = (TextView) view.findViewById(R.id.view3);
            view4 = (TextView) view.findViewById(R.id.view4);
            llofferitem1 = (LinearLayout) view.findViewById(R.id.llofferitem1);
            offerimgProduct1 = (ImageView) view.findViewById(R.id.offerimgProduct1);
            offerProdText1 = (TextView) view.findViewById(R.id.offerProdText1);
            OffertxtWeight1 = (TextView) view.findViewById(R.id.OffertxtWeight1);
            OfferProdPrice1 = (TextView) view.findViewById(R.id.OfferProdPrice1);
            llofferitem2 = (LinearLayout) view.findViewById(R.id.llofferitem2);
            offerimgProduct2 = (ImageView) view.findViewById(R.id.offerimgProduct2);
            offerProdText2 = (TextView) view.findViewById(R.id.offerProdText2);
            OffertxtWeight2 = (TextView) view.findViewById(R.id.OffertxtWeight2);
            OfferProdPrice2 = (TextView) view.findViewById(R.id.OfferProdPrice2);
            llofferitem3 = (LinearLayout) view.findViewById(R.id.llofferitem3);
            offerimgProduct3 = (ImageView) view.findViewById(R.id.offerimgProduct3);
            offerProdText3 = (TextView) view.findViewById(R.id.offerProdText3);
            OffertxtWeight3 = (TextView) view.findViewById(R.id.OffertxtWeight3);
            OfferProdPrice3 = (TextView) view.findViewById(R.id.OfferProdPrice3);
            llofferitem4 = (LinearLayout) view.findViewById(R.id.llofferitem4);
            offerimgProduct4 = (ImageView) view.findViewById(R.id.offerimgProduct4);
            offerProdText4 = (TextView) view.findViewById(R.id.offerProdText4);
            OffertxtWeight4 = (TextView) view.findViewById(R.id.OffertxtWeight4);
            OfferProdPrice4 = (TextView) view.findViewById(R.id.OfferProdPrice4);
        }
    }

}
