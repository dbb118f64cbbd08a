/*
 * Android RecyclerView adapter that lists the items of a delivered order, one row each with name,
 * weight, price, quantity, optional image, and refund and like controls. Each bind first points
 * the shared row view fields at that row's views, then fills them from the row's JSONObject and
 * attaches listeners. In edit mode, the plus and minus icons record new quantities in qtyarray,
 * and getQty later turns them into one string for the caller. A tap on dislike passes the item id
 * through the morderitemid field to the reason dialog, which then starts the getItemLikeDetail
 * task to post the dislike to the server.
 */
package com.dalsarel.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.activity.ItemRefundActivity;
import com.dalsarel.activity.ItemRequestDetailActivity;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveredAdapter extends RecyclerView.Adapter<DeliveredAdapter.ViewHolder> {
    /**
     * The hosting Activity serves as Context, as the starter and finisher of the refund screens,
     * and as the place where the progressbar view is looked up.
     */
    Activity context;
    /**
     * Held by reference, not copied; a row's adapter position indexes both this list and qtyarray.
     */
    ArrayList<JSONObject> mPostItems;
    /**
     * "0" means read-only rows: the quantity steppers are hidden and the plain quantity is shown.
     * Any other value shows the steppers.
     */
    String is_edit = "0";
    /**
     * One slot per item, sized when the adapter is built. A slot stays null until that row's plus
     * or minus icon is tapped, and then holds the new quantity as text.
     */
    String[] qtyarray;
    String mProdMaxQty = "10";
    /**
     * Order id passed in by the caller. It goes to both refund screens and is posted with each
     * dislike.
     */
    String orderid = "";
    /**
     * Item id that getItemLikeDetail posts. It is written by every bind and by a dislike tap, so
     * it holds whatever was written last when the task runs.
     */
    String morderitemid = "";
    /**
     * These view fields are shared by all rows and point at the views of the row most recently
     * created or bound, because setRowViews overwrites them each time.
     */
    TextView txtname, txtprice, txtqty, txtqtyhead, txtrs, txtgms, txtborder;
    ImageView imageView, mImgLike, mImgDislike, mImgLess, mImgmore;
    LinearLayout mLLEdtQty, mLLQty;
    View mLlMainProductImage;
    RelativeLayout mLLRefund;
    TextView mqtytxt, mtxtRefund;
    LayoutInflater inflater;
    CommonClass common;
    String tag = "DeliveredAdapter";
    /**
     * Parsed from the bound row's JSON only to choose the like and dislike icons; the listeners
     * read the JSON itself.
     */
    boolean IsLike = false, IsDisLike = false;
    JSONArray mainArray, subArray;

    /**
     * The item list is kept as given. The size of qtyarray is fixed here, so later changes to the
     * list are not reflected in it.
     */
    public DeliveredAdapter(Activity context, ArrayList<JSONObject> mPostItems, String is_edit, String orderid) {
        this.context = context;
        this.mPostItems = new ArrayList<>();
        common = new CommonClass(context);
        inflater = LayoutInflater.from(this.context);
        this.mPostItems = mPostItems;
        qtyarray = new String[mPostItems.size()];
        this.is_edit = is_edit;
        this.orderid = orderid;
    }

    @Override
    public DeliveredAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_delivered, viewGroup, false);
        // Replaces the inflater from the constructor with one from the parent's context;
        // getDislikeAlert uses this inflater to build the dialog.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new ViewHolder(view);
    }

    // Builds "OrderItemId,qty$OrderItemId,qty..." from the edited quantities; empty if nothing was edited
    public String getQty() {
        // Set as soon as one slot holds an edited quantity. If it stays false, the built string is
        // thrown away below.
        Boolean is_update = false;
        String qty = "";
        try {
            for (int i = 0; i < mPostItems.size(); i++) {
                try {
                    JSONObject obj = mPostItems.get(i);
                    // An untouched slot is null, so this call throws NullPointerException. The
                    // inner catch then appends the item's original Qty instead. For example, with
                    // item 5 edited from 2 to 3 and item 7 left at 1, the loop builds "5,3$" and
                    // then "7,1", giving "5,3$7,1".
                    if (!qtyarray[i].equalsIgnoreCase("null")) {
                        is_update = true;
                        // The first entry replaces the string and every later entry appends to it.
                        // Every entry except the last ends with "$", so a single item yields
                        // "id,qty" with no separator.
                        if (i == 0 && i == mPostItems.size() - 1) {
                            qty = obj.getString("OrderItemId") + "," + qtyarray[i];
                        } else if (i == 0) {
                            qty = obj.getString("OrderItemId") + "," + qtyarray[i] + "$";
                        } else if (i == mPostItems.size() - 1) {
                            qty += obj.getString("OrderItemId") + "," + qtyarray[i];
                        } else {
                            qty += obj.getString("OrderItemId") + "," + qtyarray[i] + "$";
                        }
                    }
                } catch (Exception ex) {
                    // Fallback for a row with no edited quantity: the pair uses the quantity from
                    // the item's JSON. A missing key here is caught by the outer catch, which logs
                    // it and returns what has been built so far.
                    JSONObject obj = mPostItems.get(i);
                    if (i == 0 && i == mPostItems.size() - 1) {
                        qty = obj.getString("OrderItemId") + "," + obj.getString("Qty");
                    } else if (i == 0) {
                        qty = obj.getString("OrderItemId") + "," + obj.getString("Qty") + "$";
                    } else if (i == mPostItems.size() - 1) {
                        qty += obj.getString("OrderItemId") + "," + obj.getString("Qty");
                    } else {
                        qty += obj.getString("OrderItemId") + "," + obj.getString("Qty") + "$";
                    }
                }

            }
        } catch (
                Exception ex) {
            CommonClass.writelog(tag, "getQty:90:" + ex.getMessage(), context);
        }
        if (!is_update) {
            qty = "";
        }
        // Switches the quantity views back to read-only display. This affects only the views the
        // shared fields point at now, which belong to the last row created or bound.
        txtqtyhead.setVisibility(View.VISIBLE);
        mLLQty.setVisibility(View.VISIBLE);
        mLLEdtQty.setVisibility(View.GONE);
        return qty;
    }

    @Override
    public void onBindViewHolder(DeliveredAdapter.ViewHolder holder, final int position) {
        try {
            // Must run before any view field is used below, or this bind would write into another
            // row's views.
            setRowViews(holder.itemView);
            final JSONObject obj = mPostItems.get(position);
            // This row's own quantity and like views, for its listeners below (the fields were just
            // pointed at this row's views).
            final TextView mqtytxt = this.mqtytxt, txtqty = this.txtqty;
            final ImageView mImgLike = this.mImgLike, mImgDislike = this.mImgDislike;
            if (obj != null) {
                // getItemLikeDetail posts morderitemid when a dislike is submitted; a tap on a
                // row's dislike sets it again to that row's item.
                morderitemid = obj.getString("OrderItemId");

                // Only the literal "false" hides the refund and like area; any other value shows
                // it with icons that follow IsLike and IsDisLike.
                if (obj.getString("IsRefund").equalsIgnoreCase("false")) {
                    mLLRefund.setVisibility(View.GONE);
                } else {
                    IsLike = Boolean.parseBoolean(obj.getString("IsLike"));
                    IsDisLike = Boolean.parseBoolean(obj.getString("IsDisLike"));
                    if (IsLike) {
                        mImgLike.setImageResource(R.drawable.likedone1);
                    } else {
                        mImgLike.setImageResource(R.drawable.like);
                    }
                    if (IsDisLike) {
                        mImgDislike.setImageResource(R.drawable.dislikedone2);
                    } else {
                        mImgDislike.setImageResource(R.drawable.dislike);
                    }

                    // A refund link appears only when RefundText is not empty and not the text
                    // "false" or "null"; otherwise the view is cleared and hidden.
                    if (!obj.getString("RefundText").equalsIgnoreCase("") && !obj.getString("RefundText").equalsIgnoreCase("false") && !obj.getString("RefundText").equalsIgnoreCase("null")) {
                        // IsSubmit "0" gives normal grey text and "2" gives orange text without
                        // underline, and any other value gives bold primary-colour text. Only the
                        // underlined cases open a screen when tapped.
                        if (!obj.getString("IsSubmit").equalsIgnoreCase("2")) {
                            if (obj.getString("IsSubmit").equalsIgnoreCase("0")) {
                                mtxtRefund.setTypeface(null, Typeface.NORMAL);
                                mtxtRefund.setTextColor(context.getResources().getColor(R.color.SecondaryText));
                            } else {
                                mtxtRefund.setTypeface(null, Typeface.BOLD);
                                mtxtRefund.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
                            }
                            // The HTML is rendered first and the whole result is then underlined,
                            // so the link keeps any formatting the HTML carries.
                            Spannable WordtoSpan = new SpannableString(Html.fromHtml(obj.getString("RefundText")));
                            WordtoSpan.setSpan(new UnderlineSpan(), 0, WordtoSpan.length(), 0);
                            mtxtRefund.setText(WordtoSpan);
                        } else {
                            mtxtRefund.setTypeface(null, Typeface.NORMAL);
                            mtxtRefund.setTextColor(context.getResources().getColor(R.color.orange));
                            mtxtRefund.setText(Html.fromHtml(obj.getString("RefundText")));
                        }
                        mtxtRefund.setVisibility(View.VISIBLE);
                    } else {
                        mtxtRefund.setText("");
                        mtxtRefund.setVisibility(View.GONE);
                    }
                    mLLRefund.setVisibility(View.VISIBLE);
                }

                String name = obj.getString("ProductName");
                String price = obj.getString("TotalAmount");
                String qty = obj.getString("Qty");
                String gms = obj.getString("Gram");
                txtname.setText(Html.fromHtml(name));
                txtgms.setText(Html.fromHtml(gms));
                // A price of "free" (any case) hides the currency symbol and drops the padding.
                // Other prices get back the padding saved in the holder, which a recycled row that
                // showed "free" would otherwise lack.
                if (price.equalsIgnoreCase("free")) {
                    txtrs.setVisibility(View.GONE);
                    txtprice.setPadding(0, 0, 0, 0);
                } else {
                    txtrs.setVisibility(View.VISIBLE);
                    txtprice.setPadding(holder.pricePadding[0], holder.pricePadding[1], holder.pricePadding[2], holder.pricePadding[3]);
                }
                txtprice.setText(Html.fromHtml(price));
                txtqty.setText(Html.fromHtml(qty));
                mqtytxt.setText(Html.fromHtml(qty));
                // The image block shows only when IsDisplayImage is present and equals "True" in
                // any case. A missing key or any other value hides it.
                if (obj.has("IsDisplayImage") && obj.getString("IsDisplayImage") != null && !obj.getString("IsDisplayImage").isEmpty() && obj.getString("IsDisplayImage").equalsIgnoreCase("True")) {
                    mLlMainProductImage.setVisibility(View.VISIBLE);
                } else {
                    mLlMainProductImage.setVisibility(View.GONE);
                }

                // An empty ImageUrl hides the image; otherwise Picasso loads it and shows the
                // loading drawable both while loading and on failure.
                if (obj.getString("ImageUrl").equalsIgnoreCase("")) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    Picasso.with(context)
                            .load(obj.getString("ImageUrl"))
                            .placeholder(R.drawable.loading)
                            .error(R.drawable.loading)
                            .into(imageView);
                }
                // Every row except the last gets a divider.
                if (position != mPostItems.size() - 1) {
                    txtborder.setVisibility(View.VISIBLE);
                } else {
                    txtborder.setVisibility(View.GONE);
                }


                if (is_edit.equalsIgnoreCase("0")) {
                    mLLEdtQty.setVisibility(View.GONE);
                    mLLQty.setVisibility(View.VISIBLE);
                    txtqtyhead.setVisibility(View.VISIBLE);
                } else {
                    mLLEdtQty.setVisibility(View.VISIBLE);
                    mLLQty.setVisibility(View.GONE);
                    txtqtyhead.setVisibility(View.GONE);
                }

                mImgLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Starts from the quantity now on screen, so repeated taps build on
                            // the last change. For example, with MinQty 1, a shown 3 becomes 2 and
                            // is stored in qtyarray; a tap at 1 only shows the minimum toast.
                            int qty = Integer.parseInt(mqtytxt.getText().toString().trim());
                            int minqty = Integer.parseInt(obj.getString("MinQty"));
                            if (qty > minqty) {
                                qty--;
                                // Stores the new value so getQty reports it instead of the JSON
                                // Qty. Both the stepper text and the plain quantity text are
                                // updated so the two modes agree.
                                qtyarray[position] = String.valueOf(qty);
                                mqtytxt.setText(String.valueOf(qty));
                                txtqty.setText(String.valueOf(qty));
                            } else {
                                common.setToastMessage(context.getResources().getString(R.string.minqty) + " " + minqty + ".");
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "mImgLess:140:" + ex.getMessage(), context);
                        }
                    }
                });

                mImgmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int qty = Integer.parseInt(mqtytxt.getText().toString().trim());
                            // The check compares text: counting stops when the shown number, as a
                            // string, equals MaxQty. For example, MaxQty "5" lets 4 go to 5, and
                            // the next tap shows the toast.
                            if (!obj.getString("MaxQty").equalsIgnoreCase(String.valueOf(qty))) {
                                qty++;
                                qtyarray[position] = String.valueOf(qty);
                                mqtytxt.setText(String.valueOf(qty));
                                txtqty.setText(String.valueOf(qty));
                            } else {
                                // This toast shows the item's MaxQty.
                                common.setToastMessage(context.getResources().getString(R.string.minqty) + " " + obj.getString("MaxQty") + ".");
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "mImgmore:158:" + ex.getMessage(), context);
                        }
                    }
                });

                mtxtRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // IsSubmit "0" opens the refund form with Flag "0", the order id and
                            // the whole item JSON. Any other value except "2" opens the request
                            // detail screen for ReqId. Either way this activity is finished after
                            // the new one starts.
                            if (obj.getString("IsSubmit").equalsIgnoreCase("0")) {
                                Intent i = new Intent(context, ItemRefundActivity.class);
                                i.putExtra("Flag", "0");
                                i.putExtra("orderid", orderid);
                                i.putExtra("itemjson", obj.toString());
                                context.startActivity(i);
                                context.finish();
                                common.onClickAnimation(context);
                            } else {
                                if (!obj.getString("IsSubmit").equalsIgnoreCase("2")) {
                                    Intent i = new Intent(context, ItemRequestDetailActivity.class);
                                    i.putExtra("Reqid", obj.getString("ReqId"));
                                    i.putExtra("OrderId", orderid);
                                    context.startActivity(i);
                                    context.finish();
                                    common.onClickAnimation(context);
                                }
                            }
                        } catch (Exception ex) {
                            CommonClass.writelog(tag, "mtxtRefund:239:" + ex.getMessage(), context);
                        }
                    }
                });

                mImgLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Liking works only while the item is not disliked, and a second tap
                        // removes the like. This changes only the row's local state (kept in its
                        // JSON) and icons; nothing is sent to the server.
                        try {
                            if (!obj.optBoolean("IsDisLike")) {
                                if (obj.optBoolean("IsLike")) {
                                    obj.put("IsLike", "false");
                                    mImgLike.setImageResource(R.drawable.like);
                                } else {
                                    obj.put("IsLike", "true");
                                    mImgLike.setImageResource(R.drawable.likedone1);
                                    mImgDislike.setImageResource(R.drawable.dislike);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                mImgDislike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Once an item is disliked, further taps do nothing, and the like icon is
                        // blocked too because its listener checks the same flag.
                        if (!obj.optBoolean("IsDisLike")) {
                            // Set here, just before the dialog opens, so the task posts this row's
                            // item even if later binds have overwritten the field.
                            morderitemid = obj.optString("OrderItemId");
                            getDislikeAlert(obj, mImgLike, mImgDislike);
                        }
                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Holds the most recently shown dislike dialog; its cancel and submit listeners dismiss it
     * through this field.
     */
    AlertDialog alert;

    /**
     * Shows the dislike-reason dialog. It can be closed only with the cancel icon or by
     * submitting, because back and outside taps are disabled. The row's JSON and icons take the
     * dislike.
     */
    private void getDislikeAlert(final JSONObject obj, final ImageView mImgLike, final ImageView mImgDislike) {
        try {
            final View alertdialogview = inflater.inflate(R.layout.row_dislikeitem, null);
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
            alertdialog.setCancelable(false);
            alertdialog.setView(alertdialogview);
            ImageView mImgCancel = (ImageView) alertdialogview.findViewById(R.id.btnCancel);
            Button mBtnPause = (Button) alertdialogview.findViewById(R.id.submitbtn);
            final RadioGroup mRadioGrp = (RadioGroup) alertdialogview.findViewById(R.id.selecgrp);

            mImgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });

            mBtnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // -1 means no radio button is checked, so the dialog stays open with a
                        // prompt.
                        int id = mRadioGrp.getCheckedRadioButtonId();
                        if (id == -1) {
                            common.setToastMessage("Please select anyone.");
                        } else {
                            String nameid = "";
                            RadioButton radiobutton = (RadioButton) alertdialogview.findViewById(id);
                            // The reason code comes from matching the chosen button's label
                            // against string resources, giving "1" to "5". A label that matches
                            // none leaves the code empty, but the label is still sent as Name.
                            if (radiobutton.getText().toString().equals(context.getResources().getString(R.string.bigsize))) {
                                nameid = "1";
                            } else if (radiobutton.getText().toString().equals(context.getResources().getString(R.string.smallsize))) {
                                nameid = "2";
                            } else if (radiobutton.getText().toString().equals(context.getResources().getString(R.string.notfresh))) {
                                nameid = "3";
                            } else if (radiobutton.getText().toString().equals(context.getResources().getString(R.string.toripe))) {
                                nameid = "4";
                            } else if (radiobutton.getText().toString().equals(context.getResources().getString(R.string.notripe))) {
                                nameid = "5";
                            }
                            String name = radiobutton.getText().toString();
                            // The row's JSON and icons are marked disliked before the request is
                            // sent and are not reverted if the request fails. The dialog is
                            // dismissed before the task starts.
                            obj.put("IsDisLike", "true");
                            mImgLike.setImageResource(R.drawable.like);
                            mImgDislike.setImageResource(R.drawable.dislikedone2);
                            alert.dismiss();
                            // Flag "1" is the first parameter, followed by the chosen label and
                            // its code, which doInBackground posts as Flag, Name and NameID.
                            new getItemLikeDetail().execute("1", name, nameid);
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "getDislikeAlert():320:" + ex.getMessage(), context);
                    }
                }
            });

            alert = alertdialog.create();
            alert.setCanceledOnTouchOutside(false);
            // Sets the dialog's window animation style and makes its window background
            // transparent, so only the inflated layout's own background shows.
            alert.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "getRecommondedItem:471:" + ex.getMessage(), context);
        }
    }

    @Override
    public int getItemCount() {
        return mPostItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The price view's original padding, read when the row is first created, before any bind
         * can zero it for a free item. The bind restores it from here.
         */
        int[] pricePadding;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder's views are found through the shared fields, so these must point at this
            // new row before its price padding is read.
            setRowViews(itemView);
            pricePadding = new int[]{txtprice.getPaddingLeft(), txtprice.getPaddingTop(), txtprice.getPaddingRight(), txtprice.getPaddingBottom()};
        }
    }

    // Points the row view fields at the views of the given row.
    private void setRowViews(View itemView) {
            txtname = (TextView) itemView.findViewById(R.id.txtName);
            txtprice = (TextView) itemView.findViewById(R.id.textPrice);
            txtrs = (TextView) itemView.findViewById(R.id.textRuppes);
            txtqty = (TextView) itemView.findViewById(R.id.textView10);
            txtqtyhead = (TextView) itemView.findViewById(R.id.txtQtyhead);
            txtgms = (TextView) itemView.findViewById(R.id.textGram);
            txtborder = (TextView) itemView.findViewById(R.id.bordertext);
            imageView = (ImageView) itemView.findViewById(R.id.imgProduct);
            mImgmore = (ImageView) itemView.findViewById(R.id.addqty);
            mImgLess = (ImageView) itemView.findViewById(R.id.lessqty);
            mqtytxt = (TextView) itemView.findViewById(R.id.qtyedt);
            mLLEdtQty = (LinearLayout) itemView.findViewById(R.id.editqtyll);
            mLLQty = (LinearLayout) itemView.findViewById(R.id.qtyll);
            mtxtRefund = (TextView) itemView.findViewById(R.id.txtrefund);
            mImgLike = (ImageView) itemView.findViewById(R.id.liketumb);
            mImgDislike = (ImageView) itemView.findViewById(R.id.disliketumb);
            mLLRefund = (RelativeLayout) itemView.findViewById(R.id.refunlikelayot);
            mLlMainProductImage = itemView.findViewById(R.id.llMainProductImage);
    }

    /**
     * Posts one item's like or dislike detail to the server and shows the server's message as a
     * toast. The activity's progressbar is shown while the request runs.
     */
    public class getItemLikeDetail extends AsyncTask<String, Void, String> {
        boolean userfound = false;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            if (common.is_internet_connected()) {
                try {
                    // The customer id and mobile key come from the saved session. The order item
                    // id is read from the adapter field when this background code runs.
                    nameValuePairs.add(new BasicNameValuePair("Customerid", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("mob", common.getSession(ConstValue.COMMON_MOBILEKEY)));
                    nameValuePairs.add(new BasicNameValuePair("appversion", ConstValue.COMMON_AppVERSIONCODE));
                    nameValuePairs.add(new BasicNameValuePair("OrderId", orderid));
                    nameValuePairs.add(new BasicNameValuePair("OrderItemId", morderitemid));
                    nameValuePairs.add(new BasicNameValuePair("Flag", params[0]));
                    nameValuePairs.add(new BasicNameValuePair("Name", params[1]));
                    nameValuePairs.add(new BasicNameValuePair("NameID", params[2]));
                    JSONParser jsonParser = new JSONParser();
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETITEMLIKEDETAIL, "POST", nameValuePairs);
                    JSONObject jsonObj = new JSONObject(json_responce);
                    // The response counts as success only when it has an Id that is not "0". In
                    // both cases Message is taken for the toast, and a response without Message
                    // goes to the JSONException branch.
                    if (jsonObj.has("Id") && !jsonObj.getString("Id").equalsIgnoreCase("0")) {
                        message = jsonObj.getString("Message");
                        userfound = true;
                    } else {
                        message = jsonObj.getString("Message");
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "cancelOrderTask:doInBackground() 143 :JSONException Error: " + e.getMessage(), context);
                } catch (Exception e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "cancelOrderTask:doInBackground() 148 :IOException Error: " + e.getMessage(), context);
                }
            } else {
                // Without a connection no request is made, message keeps its empty initial value,
                // and only this returned string carries the connection notice.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (userfound) {

                }
                // Toasts the message field, not the string returned by doInBackground. The
                // progressbar is hidden on both the normal and the exception path.
                common.setToastMessage(message);
                context.findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception ex) {
                context.findViewById(R.id.progressbar).setVisibility(View.GONE);
                CommonClass.writelog(tag, "getFtpDetail:onPostExecute() 174 : Error: " + ex.getMessage(), context);
            }
        }
    }


}
