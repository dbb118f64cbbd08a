/*
 * Shows one subscription, fetched by the id passed in the intent, together with the next order
 * made from it, and lets the user pause, restart or cancel the subscription and edit, cancel or
 * undo that order. Each server call runs in an AsyncTask inner class: its background step fills a
 * shared field (obj, jobj, jsonobj, the order lists or orderid), and its UI step reads that field.
 * The detail task runs first. Its answer supplies the dialog texts, the status-driven visibility
 * and nextOrderId, which starts the order task. Most actions end by rerunning one of these two
 * loaders, except a subscription cancel, which closes the screen.
 */
package com.dalsarel.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SubscriptionitemAdapter;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every tappable view itself through onClick, which switches on the view id. A case in
 * that switch is reached only for views that initListner registers with this listener.
 */
public class SubscriptionDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed as the first argument to every CommonClass.writelog and AppCrashScreen call in this
     * screen.
     */
    String tag = "SubscriptionDetailActivity";
    ProgressBar mProgressbar;
    private TextView mTxtOrderTitle, mTxtDate, mTxtTimeSlot1, mTxtOrderId, mTxtStatus;
    private ProgressDialog ringProgressDialog;
    private TextView mTxtname, mTxtprice, mTxtqtyhead, mTxtrs, mTxtgms;

    private TextView mTxtCancelMessage, mTxtUnDoMessage;

    private TextView mTxtUpdate;
    private ImageView mImgmore, mImgLess;
    private ImageView mImageView;
    private TextView mqtytxt;
    private TextView mTxtqty;

    private View mLLEdtQty, mLLQty;

    private CardView mOrderdetailViewcard;

    /**
     * Order detail answer from getResultTask. Only its first element is read, both for the header
     * fields and for the SubOrder list.
     */
    private JSONArray mainArray;
    /**
     * SubOrder array of that first element. Each entry holds an Items value, and these are
     * flattened into the order item lists.
     */
    private JSONArray subArray;
    private TextView mTxtEdit;

    /**
     * Fetched again from the system service each time a custom dialog is built.
     */
    LayoutInflater viewInflater = null;
    RelativeLayout mLLEdit, mLLPause, mLLRestart, mLLEmpty;
    Button mBtncancelSub;
    LinearLayout mLLSubStatus;
    CardView mCardCancel;
    RecyclerView mRecyclerview;
    NestedScrollView mLLMain;
    TextView mTxtstatus1, mTxtTime, mTxtorderdeliver, mTxtStartDate, mTxtExpierDate, mTxtsubempty, mTxtsubId, mTxtPrice, mTxtDiscount, mTxtpayamount, mTxtpaybal, mTxtShipping;
    /**
     * Read from the SubscribeId intent extra in onCreate. The three subscription tasks send it as
     * SubscriptionId, it is passed to the history and transaction screens as subscriptionid, and
     * it is shown as the id text.
     */
    String mSubscribeId = "";
    /**
     * Flag sent as StatusFlag by getPauseSubscribption: pause sets "1", restart "2" and
     * subscription cancel "3". It must be set before that task runs, because onPostExecute reads
     * it again to choose between reloading the detail and closing the screen. It keeps its last
     * value when a confirmation is declined, and the next action overwrites it.
     */
    String mSubscribeStatus = "0";

    /**
     * Detail answer from getSubscriptionDetail, read by FillAllDetail, by the next-order lookup
     * and by the edit screen launch. It stays null until the first answer parses, which is why the
     * next-order code checks it for null.
     */
    JSONObject obj;
    CommonClass common;
    /**
     * Answer of the last status change. onPostExecute reads its text key for the toast in both
     * outcomes.
     */
    JSONObject jobj;
    /**
     * Answer of getcancelcalculation. GetCancelSubscription builds the cancel breakdown from it,
     * so it must be filled before that dialog opens.
     */
    JSONObject jsonobj;
    /**
     * Subscription items that FillAllDetail hands to SubscriptionitemAdapter. Each subscription
     * task empties it at the start of its background step.
     */
    ArrayList<JSONObject> mPostItems = new ArrayList<>();
    /**
     * Gets the same item objects as mPostItems, in the same order, and is emptied at the same
     * points.
     */
    ArrayList<JSONObject> mPostMainItems = new ArrayList<>();
    SubscriptionitemAdapter mSubscribeitemAdapter;
    /**
     * The custom dialog last built by GetCancelSubscription or getpauseAlert. Their button
     * listeners read this field when tapped, so it is assigned before the dialog is shown.
     */
    AlertDialog alert;
    /**
     * Confirmation texts that FillAllDetail takes from pauseText, cancelText and restartText. They
     * stay null until the detail has been filled.
     */
    String mPauseMsg, mCancelMsg, mRestartMsg;
    private TextView mBtnHistory, mBtnCancelOrder, mBtnUnDoOrder;

    /**
     * Id of the next order, taken from nextOrderId. An empty value or "0" means there is no order,
     * and getResultTask is started only when neither holds. The update, cancel and undo tasks send
     * this value as OrderId.
     */
    private String orderid = "";
    /**
     * Appended to the toast shown when the quantity cannot go higher. The bound that is compared
     * comes from the item's MaxQty.
     */
    private String mProdMaxQty = "10";
    /**
     * Items of the next order, flattened across sub-orders by getResultTask. Only index 0 is shown
     * and edited, so the quantity steppers and the update request all work on that first item.
     */
    private ArrayList<JSONObject> mPostItemsOrder = new ArrayList<>();
    private ArrayList<JSONObject> mPostMainItemsOrder = new ArrayList<>();

    /**
     * Wires the views, then reads the subscription id and starts the detail load. The order
     * matters: init finds the views that initListner registers, and mSubscribeId must be set
     * before getSubscriptionDetail starts, because its background step sends it. Any exception in
     * this block is logged rather than thrown, so the steps after the failing one are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_detail);
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getResources().getString(R.string.subdetail));

            init();
            initListner();

            mSubscribeId = getIntent().getStringExtra("SubscribeId");

            new getSubscriptionDetail().execute();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:23:" + ex.getMessage(), this);
        }
    }

    /**
     * Looks up every view once and stores it in a field. It also creates the CommonClass instance
     * whose methods the handlers and tasks call for sessions, connection checks and toasts.
     */
    private void init() {
        common = new CommonClass(this);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mLLEmpty = (RelativeLayout) findViewById(R.id.EmptysubLL);
        mTxtsubempty = (TextView) findViewById(R.id.textsub);
        mLLMain = (NestedScrollView) findViewById(R.id.mainlayout);
        mLLSubStatus = (LinearLayout) findViewById(R.id.substatusll);
        mTxtsubId = (TextView) findViewById(R.id.SubscribeIdtxt);
        mTxtStartDate = (TextView) findViewById(R.id.txtstartdate);
        mTxtExpierDate = (TextView) findViewById(R.id.txtexpierdate);
        mTxtorderdeliver = (TextView) findViewById(R.id.textDeliverorder);
        mTxtTime = (TextView) findViewById(R.id.textTimeSlot);
        mTxtstatus1 = (TextView) findViewById(R.id.textStatus1);
        mLLEdit = (RelativeLayout) findViewById(R.id.edtll);
        mLLPause = (RelativeLayout) findViewById(R.id.pausell);
        mLLRestart = (RelativeLayout) findViewById(R.id.restartll);
        mCardCancel = (CardView) findViewById(R.id.cardcancel);
        mRecyclerview = (RecyclerView) findViewById(R.id.subitemrecycler);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The list is vertical, and nested scrolling is off so that it moves with the enclosing
        // NestedScrollView instead of scrolling on its own.
        mRecyclerview.setNestedScrollingEnabled(false);
        mTxtPrice = (TextView) findViewById(R.id.pricetxt);
        mTxtShipping = (TextView) findViewById(R.id.shippingtxt);
        mTxtDiscount = (TextView) findViewById(R.id.discounttxt);
        mTxtpayamount = (TextView) findViewById(R.id.payamounttxt);
        mTxtpaybal = (TextView) findViewById(R.id.paybaltxt);
        mBtncancelSub = (Button) findViewById(R.id.btncancelsub);

        mBtnHistory = (TextView) findViewById(R.id.btnHistory);

        mOrderdetailViewcard = (CardView) findViewById(R.id.orderdetailViewcard);
        mTxtOrderTitle = (TextView) findViewById(R.id.txtOrderTitle);
        mTxtOrderId = (TextView) findViewById(R.id.orderidtext);
        mTxtDate = (TextView) findViewById(R.id.textDate);
        mTxtTimeSlot1 = (TextView) findViewById(R.id.textTimeSlot1);
        mTxtStatus = (TextView) findViewById(R.id.textStatus);
        mImageView = (ImageView) findViewById(R.id.imgProduct);
        mTxtname = (TextView) findViewById(R.id.txtName);
        mTxtprice = (TextView) findViewById(R.id.textPrice);
        mTxtrs = (TextView) findViewById(R.id.textRuppes);
        mTxtqty = (TextView) findViewById(R.id.textView10);
        mTxtqtyhead = (TextView) findViewById(R.id.txtQtyhead);
        mTxtgms = (TextView) findViewById(R.id.textGram);
        mImgmore = (ImageView) findViewById(R.id.addqty);
        mImgLess = (ImageView) findViewById(R.id.lessqty);
        mqtytxt = (TextView) findViewById(R.id.qtyedt);
        mLLEdtQty = (LinearLayout) findViewById(R.id.editqtyll);
        mLLQty = (LinearLayout) findViewById(R.id.qtyll);
        mTxtEdit = (TextView) findViewById(R.id.edititems);
        mTxtUpdate = (TextView) findViewById(R.id.updateitems);

        mBtnCancelOrder = (TextView) findViewById(R.id.btnCancelOrder);
        mTxtCancelMessage = (TextView) findViewById(R.id.txtCancelMessage);
        mTxtUnDoMessage = (TextView) findViewById(R.id.txtUnDoMessage);
        mBtnUnDoOrder = (TextView) findViewById(R.id.btnUnDoOrder);
    }

    /**
     * Sends taps on all these views to onClick. textDeliverorder and paybaltxt are registered
     * whatever text FillAllDetail later gives them, so a tap opens their screens even when no
     * history label or balance link style is shown.
     */
    private void initListner() {
        mLLEdit.setOnClickListener(this);
        mLLPause.setOnClickListener(this);
        mLLRestart.setOnClickListener(this);
        mBtncancelSub.setOnClickListener(this);
        mTxtEdit.setOnClickListener(this);
        mTxtUpdate.setOnClickListener(this);

        mBtnCancelOrder.setOnClickListener(this);
        mBtnUnDoOrder.setOnClickListener(this);
        mImgmore.setOnClickListener(this);
        mImgLess.setOnClickListener(this);
        mBtnHistory.setOnClickListener(this);
        mTxtorderdeliver.setOnClickListener(this);
        mTxtpaybal.setOnClickListener(this);
        mTxtShipping.setOnClickListener(this);
    }

    /**
     * Switches on the tapped view's id. Subscription actions set mSubscribeStatus and open a
     * confirmation. Order actions work on the first item of the next order. History and balance
     * taps open other screens with the subscription id, but only when
     * common.is_internet_connected() returns true. The outer catch logs any exception from a case.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                /*Quantity Edit Starts */
                case R.id.edititems:
                    // The Update button appears only once getResultTask has loaded order items,
                    // while the quantity editor itself is shown either way.
                    if (mPostItemsOrder.size() > 0 || !mPostItemsOrder.isEmpty()) {
                        mTxtUpdate.setVisibility(View.VISIBLE);
                        mTxtEdit.setVisibility(View.GONE);
                    }
                    mLLEdtQty.setVisibility(View.VISIBLE);
                    mLLQty.setVisibility(View.GONE);
                    mTxtqtyhead.setVisibility(View.GONE);
                    break;
                // Switches back to the read-only quantity row before checking the input, so an
                // empty entry leaves the editor closed and brings back the Edit button.
                case R.id.updateitems: {
                    mLLEdtQty.setVisibility(View.GONE);
                    mLLQty.setVisibility(View.VISIBLE);
                    mTxtqtyhead.setVisibility(View.VISIBLE);

                    String qty = mqtytxt.getText().toString().trim();
                    if (qty.isEmpty()) {
                        common.setToastMessage(getResources().getString(R.string.updateQty));
                        mTxtEdit.setVisibility(View.VISIBLE);
                        mTxtUpdate.setVisibility(View.GONE);
                        return;
                    }
                    // Sends the first order item as "OrderItemId,qty". For OrderItemId 55 and
                    // quantity 3 the task receives "55,3" and posts it as OrderItemIdComaQty. With
                    // no order items, get(0) throws and the outer catch only logs it.
                    String mQty = mPostItemsOrder.get(0).getString("OrderItemId") + "," + qty;
                    new getUpdateQty().execute(mQty);
                    /*Quantity Edit Ends */
                    break;
                }
                case R.id.edtll:
                    // Edits this subscription with the detail answer the screen loaded, as the
                    // renew strip of SubscriptionAdapter does with the same answer.
                    startActivity(new Intent(this, SubscriptionSettingActivity.class).putExtra("Flag", "1")
                            .putExtra("jsonobj", obj.toString()));
                    common.onClickAnimation(this);
                    break;
                // Opens the delivery history for this subscription. The btnHistory case below does
                // the same with the same extra.
                case R.id.textDeliverorder:
                    /*For Subscription History strats*/
                    if (common.is_internet_connected()) {
                        Intent intent = new Intent(this, SubscriptionHistoryListActivity.class);
                        intent.putExtra("subscriptionid", mSubscribeId);
                        startActivity(intent);
                        common.onClickAnimation(this);
                    } else {
                        common.setToastMessage(getResources().getString(R.string.chckconn));
                    }
                    /*For Subscription History Ends*/
                    break;
                case R.id.btnHistory:
                    /*For Subscription History strats*/
                    if (common.is_internet_connected()) {
                        Intent intent = new Intent(this, SubscriptionHistoryListActivity.class);
                        intent.putExtra("subscriptionid", mSubscribeId);
                        startActivity(intent);
                        common.onClickAnimation(this);
                    } else {
                        common.setToastMessage(getResources().getString(R.string.chckconn));
                    }
                    /*For Subscription History Ends*/
                    break;
                // Pause and restart only set the flag and ask for confirmation. The request is
                // sent by getPauseSubscribption once the user answers Yes.
                case R.id.pausell:
                    mSubscribeStatus = "1";
                    getpausemessage();
                    break;
                case R.id.restartll:
                    mSubscribeStatus = "2";
                    getrestartmessage();
                    break;
                // Steps the edited quantity down toward the first order item's MinQty and copies
                // it into the read-only quantity. With MinQty "1", a shown 2 becomes 1, and the
                // next tap shows the minimum toast. Nothing is sent until Update is tapped.
                case R.id.lessqty:
                /*For Less Quantity Starts*/
                    try {
                        int qty = Integer.parseInt(mqtytxt.getText().toString().trim());
                        int minqty = Integer.parseInt(mPostItemsOrder.get(0).getString("MinQty"));
                        if (qty > minqty) {
                            qty--;
                            mqtytxt.setText(String.valueOf(qty));
                            mTxtqty.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.minqty) + " " + minqty + ".");
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "mImgLess:140:" + ex.getMessage(), this);
                    }
                    /*For Less Quantity Ends*/
                    break;
                case R.id.addqty:
                    /*For More Quantity Starts*/
                    try {
                        // The upper bound is a numeric comparison against the item's MaxQty. For
                        // example, with MaxQty "5", qty 4 steps to 5, and the next tap shows a
                        // toast instead. Non-numeric text throws and is only logged.
                        int qty = Integer.parseInt(mqtytxt.getText().toString().trim());
                        int maxqty = Integer.parseInt(mPostItemsOrder.get(0).getString("MaxQty"));
                        if (qty < maxqty) {
                            qty++;
                            mqtytxt.setText(String.valueOf(qty));
                            mTxtqty.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.minqty) + " " + mProdMaxQty + ".");
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "mImgmore:158:" + ex.getMessage(), this);
                    }
                    /*For More Quantity Ends*/
                    break;
                // Asks before cancelling the next order. Only Yes starts cancelOrderTask, which
                // uses the stored orderid, so the dialog passes no arguments.
                case R.id.btnCancelOrder:
                /*Cancel Order Task Strats*/
                    try {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                        alertDialog.setTitle(getResources().getString(R.string.cancelorder));
                        alertDialog.setMessage(getResources().getString(R.string.CancelOrderTxt));
                        alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    new cancelOrderTask().execute();
                                } catch (Exception ex) {
                                    Log.e("SubscriptionDetailAct", "alertDialog onClick():YES: Error:269:" + ex.getMessage());
                                    CommonClass.writelog(tag, "alertDialog.setPositiveButton():YES: 270 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
                                }
                            }
                        });
                        alertDialog.show();
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "btnCancel.onClick() 277 Error: " + ex.getMessage(), this);
                    }
                    /*Cancel Order Task Ends*/
                    break;
                // Asks before undoing the order cancel. Yes starts getUnDoOrder with the stored
                // orderid, and No dismisses the dialog.
                case R.id.btnUnDoOrder:
                /*Cancel Order UnDo Task Strats*/
                    try {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                        alertDialog.setTitle(getResources().getString(R.string.cancelorder_UnDo));
                        alertDialog.setMessage(getResources().getString(R.string.CancelOrderUnDoTxt));
                        alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    new getUnDoOrder().execute();
                                } catch (Exception ex) {
                                    Log.e("SubscriptionDetailAct", "alertDialog onClick():YES: Error:299:" + ex.getMessage());
                                    CommonClass.writelog(tag, "alertDialog.setPositiveButton():YES: 300 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
                                }
                            }
                        });
                        alertDialog.show();
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "btnUnDo.onClick() 307 Error: " + ex.getMessage(), this);
                    }
                    /*Cancel Order UnDo Task Ends*/
                    break;

                // Opens the transaction list for this subscription from the balance text.
                case R.id.paybaltxt:
                    /*For Subscription Transaction History strats*/
                    if (common.is_internet_connected()) {
                        Intent intent = new Intent(this, SubscriptionTransactionActivity.class);
                        intent.putExtra("subscriptionid", mSubscribeId);
                        startActivity(intent);
                        common.onClickAnimation(this);
                    } else {
                        common.setToastMessage(getResources().getString(R.string.chckconn));
                    }
                    /*For Subscription Transaction History Ends*/
                    break;
                // Cancelling a subscription takes two confirmations: first this flag and dialog,
                // then the breakdown from getcancelcalculation, whose button sends the request.
                // The flag "3" must still hold at that point, because that later button starts the
                // task that reads it.
                case R.id.btncancelsub:
                    mSubscribeStatus = "3";
                    getcancelmessage();
                    break;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick:169:" + ex.getMessage(), this);
        }
    }

    /**
     * Confirms a pause using the server-supplied text. Back presses and outside taps cannot
     * dismiss the dialog, and only Yes sends the request with the flag the caller set.
     */
    private void getpausemessage() {
        try {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(mPauseMsg);
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        new getPauseSubscribption().execute();
                    } catch (Exception ex) {
                        Log.e("DeliveredOrderActivity", "alertDialog onClick():YES: Error:96:" + ex.getMessage());
                        CommonClass.writelog(tag, "alertDialog.setPositiveButton():YES: 97 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
                    }
                }
            });
            // Skips showing when the activity is finishing, because a dialog cannot attach to a
            // window that is going away.
            if (!isFinishing()) {
                alertDialog.show();
            }
        } catch (Exception err) {
            CommonClass.writelog(tag, "Exception:172 getpausemessage " + err.getMessage(), this);
        }
    }

    /**
     * Works like the pause confirmation but uses the restart text. It starts the same task, and
     * only the flag "2" set in onClick tells the two requests apart.
     */
    private void getrestartmessage() {
        try {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(mRestartMsg);
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        new getPauseSubscribption().execute();
                    } catch (Exception ex) {
                        Log.e("DeliveredOrderActivity", "alertDialog onClick():YES: Error:96:" + ex.getMessage());
                        CommonClass.writelog(tag, "alertDialog.setPositiveButton():YES: 97 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
                    }
                }
            });
            if (!isFinishing()) {
                alertDialog.show();
            }
        } catch (Exception err) {
            CommonClass.writelog(tag, "Exception:172 getpausemessage " + err.getMessage(), this);
        }
    }

    /**
     * Yes here does not cancel yet. It fetches the cancel breakdown through getcancelcalculation,
     * whose success opens the second dialog.
     */
    private void getcancelmessage() {
        try {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(mCancelMsg);
            alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        new getcancelcalculation().execute();
                    } catch (Exception ex) {
                        Log.e("DeliveredOrderActivity", "alertDialog onClick():YES: Error:96:" + ex.getMessage());
                        CommonClass.writelog(tag, "alertDialog.setPositiveButton():YES: 97 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
                    }
                }
            });
            if (!isFinishing()) {
                alertDialog.show();
            }
        } catch (Exception err) {
            CommonClass.writelog(tag, "Exception:206 getcancelmessage " + err.getMessage(), this);
        }
    }

    /**
     * Builds the breakdown dialog from jsonobj: a notice, the subscription amount, the outstanding
     * amount and a total, with each label and amount read from the answer. Its close icon only
     * dismisses it. Its cancel button dismisses it and sends the status request with flag "3",
     * whose success closes this screen.
     */
    private void GetCancelSubscription() {
        try {
            viewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertdialogview = viewInflater.inflate(R.layout.row_cancel, null);
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertdialog.setCancelable(false);
            alertdialog.setView(alertdialogview);
            final ImageView mImgCancel = (ImageView) alertdialogview.findViewById(R.id.btnCancel);
            final Button mBtnCancel = (Button) alertdialogview.findViewById(R.id.cancelbtn);
            TextView mTxtNotice = (TextView) alertdialogview.findViewById(R.id.noticetxt);
            TextView mTxtsub = (TextView) alertdialogview.findViewById(R.id.subtext);
            TextView mTxtsubamt = (TextView) alertdialogview.findViewById(R.id.subamount);
            TextView mTxtbal = (TextView) alertdialogview.findViewById(R.id.baltxt);
            TextView mTxtbalamt = (TextView) alertdialogview.findViewById(R.id.balamt);
            TextView mTxttotal = (TextView) alertdialogview.findViewById(R.id.totaltxt);
            TextView mTxttotalamt = (TextView) alertdialogview.findViewById(R.id.totalamt);

            mTxtNotice.setText(Html.fromHtml(jsonobj.getString("noticetext")));

            mTxtsub.setText(Html.fromHtml(jsonobj.getString("subtext")));
            // The sign depends on the label text: the subscription amount is shown negative unless
            // its label contains "Balance". For a label without that word and an amount of 120.00,
            // the row reads -120.00. The match is case-sensitive.
            if (!jsonobj.getString("subtext").contains("Balance")) {
                mTxtsubamt.setText(Html.fromHtml("-" + jsonobj.getString("subscriptionamount")));
            } else {
                mTxtsubamt.setText(Html.fromHtml(jsonobj.getString("subscriptionamount")));
            }

            mTxtbal.setText(Html.fromHtml(jsonobj.getString("outstandingtext")));
            // The outstanding and total rows use the opposite rule: they are shown negative only
            // when their label contains "Outstanding".
            if (jsonobj.getString("outstandingtext").contains("Outstanding")) {
                mTxtbalamt.setText(Html.fromHtml("-" + jsonobj.getString("outstandingamount")));
            } else {
                mTxtbalamt.setText(Html.fromHtml(jsonobj.getString("outstandingamount")));
            }
            mTxttotal.setText(Html.fromHtml(jsonobj.getString("totaltext")));
            if (jsonobj.getString("totaltext").contains("Outstanding")) {
                mTxttotalamt.setText(Html.fromHtml("-" + jsonobj.getString("totalamount")));
            } else {
                mTxttotalamt.setText(Html.fromHtml(jsonobj.getString("totalamount")));
            }

            mImgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                    new getPauseSubscribption().execute();
                }
            });

            // alert is assigned before show so that both button listeners, which read the field
            // only when tapped, dismiss this dialog.
            alert = alertdialog.create();
            alert.setCanceledOnTouchOutside(false);
            // Sets the window animation through its attributes and makes the window background
            // transparent, so only the inflated layout is visible.
            alert.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();

        } catch (Exception ex) {
            CommonClass.writelog(tag, "getRecommondedItem:471:" + ex.getMessage(), this);
        }
    }

    /**
     * Builds a pause dialog from row_pause. Its pause button only dismisses the dialog and swaps
     * the pause block for the restart block on screen; no request is sent from here.
     */
    private void getpauseAlert() {
        try {
            viewInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertdialogview = viewInflater.inflate(R.layout.row_pause, null);
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertdialog.setCancelable(false);
            alertdialog.setView(alertdialogview);
            final ImageView mImgCancel = (ImageView) alertdialogview.findViewById(R.id.btnCancel);
            final Button mBtnPause = (Button) alertdialogview.findViewById(R.id.pausebtn);
            mImgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });

            mBtnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                    mLLRestart.setVisibility(View.VISIBLE);
                    mLLPause.setVisibility(View.GONE);
                }
            });
            alert = alertdialog.create();
            alert.setCanceledOnTouchOutside(false);
            alert.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        } catch (Exception ex) {
            CommonClass.writelog(tag, "getRecommondedItem:471:" + ex.getMessage(), this);
        }
    }

    /*Fill all subscription details on the screen*/
    private void FillAllDetail() {
        // Runs on the UI thread after a successful detail answer and reads obj throughout. A
        // missing key makes getString throw: the catch then hides the progress bar, and this call
        // does not make the main layout visible.
        try {
            // The texts are kept as plain strings after HTML parsing, so markup is dropped before
            // they are used as dialog messages.
            mPauseMsg = String.valueOf(Html.fromHtml(obj.getString("pauseText")));
            mCancelMsg = String.valueOf(Html.fromHtml(obj.getString("cancelText")));
            mRestartMsg = String.valueOf(Html.fromHtml(obj.getString("restartText")));

            // The id shown comes from the intent, not from the answer.
            mTxtsubId.setText(Html.fromHtml(mSubscribeId));
            mTxtStartDate.setText(Html.fromHtml(obj.getString("startDate")));
            mTxtExpierDate.setText(Html.fromHtml(obj.getString("tillDate")));
            mTxtTime.setText(Html.fromHtml(obj.getString("Time")));
            mTxtstatus1.setText(Html.fromHtml(obj.getString("status")));
            mTxtPrice.setText(Html.fromHtml(obj.getString("pricetxt")));
            mTxtShipping.setText(Html.fromHtml(obj.getString("shippingtxt")));
            mTxtDiscount.setText(Html.fromHtml(obj.getString("discounttxt")));
            mTxtpayamount.setText(Html.fromHtml(obj.getString("amountpaytxt")));

            // A non-empty balance is shown with the currency prefix, underlined and in blue; for
            // "45.50" the text becomes the prefix followed by 45.50. Otherwise the text is fixed
            // at zero.
            if (obj.getString("balance") != null && !obj.getString("balance").isEmpty()) {
                mTxtpaybal.setText(Html.fromHtml("\u20B9 " + obj.getString("balance")));
                mTxtpaybal.setPaintFlags(mTxtorderdeliver.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mTxtpaybal.setTextColor(getResources().getColor(R.color.txt_blue_bg));
            } else {
                mTxtpaybal.setText(Html.fromHtml("\u20B9 0.00"));
            }

            // The history suffix and link style are added only when isShowHistory equals "True",
            // ignoring case. Any other value, or no key, leaves plain text.
            if (obj.has("isShowHistory") && obj.getString("isShowHistory") != null && !obj.getString("isShowHistory").isEmpty() && obj.getString("isShowHistory").equalsIgnoreCase("True")) {
                mTxtorderdeliver.setText(Html.fromHtml(obj.getString("deliveryorder")+" (History)"));
                mTxtorderdeliver.setPaintFlags(mTxtorderdeliver.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mTxtorderdeliver.setTextColor(getResources().getColor(R.color.txt_blue_bg));
            } else {
                mTxtorderdeliver.setText(Html.fromHtml(obj.getString("deliveryorder")));
            }


            // statusId "4" shows the restart block, and any other value shows the pause block.
            if (obj.getString("statusId").equalsIgnoreCase("4")) {
                mLLPause.setVisibility(View.GONE);
                mLLRestart.setVisibility(View.VISIBLE);
            } else {
                mLLPause.setVisibility(View.VISIBLE);
                mLLRestart.setVisibility(View.GONE);
            }
            // The cancel card appears for statusId "1", "4" and "7", while the pause and restart
            // strip appears only for "1" and "4". Every other status hides both, leaving no
            // subscription action on screen.
            if (obj.getString("statusId").equalsIgnoreCase("1") || obj.getString("statusId").equalsIgnoreCase("4")) {
                mCardCancel.setVisibility(View.VISIBLE);
                mLLSubStatus.setVisibility(View.VISIBLE);
            } else if (obj.getString("statusId").equalsIgnoreCase("7")) {
                mLLSubStatus.setVisibility(View.GONE);
                mCardCancel.setVisibility(View.VISIBLE);
            } else {
                mLLSubStatus.setVisibility(View.GONE);
                mCardCancel.setVisibility(View.GONE);
            }

            // The adapter is created only when items exist, so an empty list keeps whatever
            // adapter the list already had.
            if (mPostItems != null && mPostItems.size() != 0) {
                mSubscribeitemAdapter = new SubscriptionitemAdapter(this, mPostItems);
                mRecyclerview.setAdapter(mSubscribeitemAdapter);
            }
            // The main layout is made visible only here, after every field has been set.
            mProgressbar.setVisibility(View.GONE);
            mLLMain.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            mProgressbar.setVisibility(View.GONE);
            CommonClass.writelog(tag, "onPostExecute() Exception 172 : Error: " + ex.getMessage(), this);
        }
    }


    /*
 * SubScription Cancel  */
    class getcancelcalculation extends AsyncTask<String, Void, String> {
        /**
         * Fetches the cancel breakdown for this subscription. userfound records whether the
         * answer's response was "1". onPostExecute reads it only when doInBackground returned
         * null, which every task in this screen except cancelOrderTask uses as its success signal.
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                // Without a connection, the connection message is returned, and onPostExecute only
                // logs it; no toast is shown.
                if (common.is_internet_connected()) {
                    mPostItems.clear();
                    mPostMainItems.clear();

                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSubscribeId));
                    JSONParser jParser = new JSONParser();
                    // The body returned by makeHttpRequest is parsed next. A body that is not a
                    // JSON object throws, its message becomes the result, and the breakdown dialog
                    // does not open.
                    String json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIPTIONCASEBACK, "GET", nameValuePairs);
                    try {
                        jsonobj = new JSONObject(json);
                        if (jsonobj.getString("response").equalsIgnoreCase("1")) {
                            userfound = true;
                        } else {
                            userfound = false;
                        }
                    } catch (Exception ex) {
                        responseString = ex.getMessage();
                        CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
                    }

                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (Exception e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), SubscriptionDetailActivity.this);

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // On a response other than "1", the server's message is shown as a toast. The
                // progress bar is hidden in both cases.
                if (result == null) {
                    if (userfound == true) {
                        GetCancelSubscription();
                    } else {
                        common.setToastMessage(jsonobj.getString("message"));
                    }
                    mProgressbar.setVisibility(View.GONE);
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscriptionDetailActivity.this);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
* SubScription pause  */
    class getPauseSubscribption extends AsyncTask<String, Void, String> {
        /**
         * Sends a status change for this subscription, with mSubscribeStatus as StatusFlag. Pause,
         * restart and the final subscription cancel all share this task.
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    mPostItems.clear();
                    mPostMainItems.clear();

                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSubscribeId));
                    nameValuePairs.add(new BasicNameValuePair("StatusFlag", mSubscribeStatus));
                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIPTIONSTATUSDETAIL, "GET", nameValuePairs);
                    try {
                        jobj = new JSONObject(json);

                        if (jobj.getString("response").equalsIgnoreCase("1")) {
                            userfound = true;
                        } else {
                            userfound = false;
                        }
                    } catch (Exception ex) {
                        responseString = ex.getMessage();
                        CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
                    }

                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (Exception e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), SubscriptionDetailActivity.this);

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // On success the toast shows the answer's text, and the flag picks the follow-up.
                // For "1" and "2" the pause and restart blocks swap at once and the detail
                // reloads, so the texts and status match the server. For "3" the screen closes.
                // Each branch also writes an empty value to the COMMON_MYSUBSCRIPTION session key.
                if (result == null) {
                    mProgressbar.setVisibility(View.GONE);
                    if (userfound == true) {
                        common.setToastMessage(jobj.getString("text"));
                        if (mSubscribeStatus.equalsIgnoreCase("1")) {
                            common.setSession(ConstValue.COMMON_MYSUBSCRIPTION,"");
                            mLLRestart.setVisibility(View.VISIBLE);
                            mLLPause.setVisibility(View.GONE);
                            new getSubscriptionDetail().execute();
                        } else if (mSubscribeStatus.equalsIgnoreCase("2")) {
                            common.setSession(ConstValue.COMMON_MYSUBSCRIPTION,"");
                            mLLPause.setVisibility(View.VISIBLE);
                            mLLRestart.setVisibility(View.GONE);
                            new getSubscriptionDetail().execute();
                        } else if (mSubscribeStatus.equalsIgnoreCase("3")) {
                            common.setSession(ConstValue.COMMON_MYSUBSCRIPTION,"");
                            finish();
                            common.onBackClickAnimation(SubscriptionDetailActivity.this);
                        }
                    } else {
                        // A failed answer shows its text and leaves the blocks and the flag as
                        // they were.
                        common.setToastMessage(jobj.getString("text"));
                    }
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscriptionDetailActivity.this);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
* Get all Subscrition detail  */
    class getSubscriptionDetail extends AsyncTask<String, Void, String> {
        /**
         * Loads the subscription detail into obj and the item lists, then decides whether to load
         * the next order.
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                if (common.is_internet_connected()) {
                    mPostItems.clear();
                    mPostMainItems.clear();
                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
                    nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSubscribeId));
                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIPTIONDETAIL, "GET", nameValuePairs);
                    try {
                        // obj is replaced even when the response is not "1", so the empty-state
                        // branch can read its message.
                        obj = new JSONObject(json);
                        if (obj.getString("response").equalsIgnoreCase("1")) {
                            // The items value is read as text and parsed as an array. Each element
                            // is added to both item lists in order.
                            JSONArray postItems = new JSONArray(obj.getString("items"));
                            for (int i = 0; i < postItems.length(); i++) {
                                mPostItems.add(postItems.getJSONObject(i));
                                mPostMainItems.add(postItems.getJSONObject(i));
                            }
                            userfound = true;
                        } else {
                            userfound = false;
                        }
                    } catch (Exception ex) {
                        responseString = ex.getMessage();
                        CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
                    }

                } else {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }
            } catch (Exception e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), SubscriptionDetailActivity.this);

            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // On success the detail is filled. A response other than "1" shows the server
                // message in the empty layout instead.
                if (result == null) {
                    if (userfound == true) {
                        FillAllDetail();
                    } else {
                        mTxtsubempty.setText(Html.fromHtml(obj.getString("message")));
                        mLLEmpty.setVisibility(View.VISIBLE);
                        mProgressbar.setVisibility(View.GONE);
                    }
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscriptionDetailActivity.this);
                }


                /*Set Order Title Tag strats*/
                //Fill Order Top Final Data
                if (obj != null && obj.has("nextOrderTitleText") && !obj.getString("nextOrderTitleText").isEmpty()) {
                    mTxtOrderTitle.setText(obj.getString("nextOrderTitleText").trim());
                }
                /**Set Order Title Tag ends*/

                //Get OrderId to featch mTxtOrderId
                if (obj != null && obj.has("nextOrderId") && !obj.getString("nextOrderId").isEmpty()) {
                    orderid = obj.getString("nextOrderId");
                } else {
                    orderid = "";
                }
                //Check Order Id null or not based on result
                if (orderid != null && !orderid.isEmpty() && !orderid.equalsIgnoreCase("0")) {
                    new getResultTask().execute(orderid);
                } else {
                    //if orderid is null then the layout will gone and if not then its will make visible
                    mOrderdetailViewcard.setVisibility(View.GONE);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Get Quantity Update
    public class getUpdateQty extends AsyncTask<String, Void, String> {
        /**
         * Sends a new quantity for one item of the next order. Its parameter is the
         * "OrderItemId,qty" string built in onClick, and OrderId comes from orderid.
         */
        Boolean userfound;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("OrderItemIdComaQty", params[0]));
            nameValuePairs.add(new BasicNameValuePair("OrderId", orderid));
            nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETUPDATEQTYBYORDERID, "GET", nameValuePairs);
                    JSONObject obj = new JSONObject(json_responce);
                    // Both outcomes take the answer's Text as the toast, so the server's wording
                    // tells the user whether the change was accepted.
                    if (obj.has("Id") && obj.getString("Id").equalsIgnoreCase("1")) {
                        userfound = true;
                        message = obj.getString("Text");
                    } else {
                        userfound = false;
                        message = obj.getString("Text");
                    }
                } catch (Exception e) {
                    responseString = e.getMessage();
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                mProgressbar.setVisibility(View.GONE);
                // A null result means the request completed. The toast is shown, Edit comes back,
                // and the order reloads so the screen shows the server's quantity. A non-null
                // result goes to AppCrashScreen with 1 for the connection message and 0 for
                // anything else.
                if (success == null) {
                    common.setToastMessage(message);
                    mTxtEdit.setVisibility(View.VISIBLE);
                    mTxtUpdate.setVisibility(View.GONE);
                    if (orderid != null && !orderid.isEmpty() && !orderid.equalsIgnoreCase("0")) {
                        new getResultTask().execute(orderid);
                    }
                } else {
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                    }
                }
            } catch (Exception ex) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getUpdateQty:onPostExecute:604:" + ex.getMessage(), SubscriptionDetailActivity.this);
            }
        }

    }

    //Get order detail by orderid
    public class getResultTask extends AsyncTask<String, Void, String> {
        /**
         * Loads the next order by id. The background step flattens its items, and the UI step
         * shows the first item along with the edit, cancel and undo controls the answer allows.
         * The update task reruns this task after a completed request, and the cancel and undo
         * tasks rerun it after success.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("OrderId", params[0]));
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETORDERDETAILSBYORDERID, "GET", nameValuePairs);
                    // The answer is an array, and only element 0 is used. Its SubOrder value is
                    // parsed as an array whose entries each hold Items. Two sub-orders with one
                    // item each therefore give two entries in mPostItemsOrder.
                    mainArray = new JSONArray(json_responce);
                    // mPostItemsOrder is emptied before it is filled, so a reload replaces the
                    // list instead of adding to it.
                    mPostItemsOrder.clear();
                    subArray = new JSONArray(mainArray.getJSONObject(0).getString("SubOrder"));
                    for (int j = 0; j < subArray.length(); j++) {
                        JSONArray items = new JSONArray(subArray.getJSONObject(j).getString("Items"));
                        for (int i = 0; i < items.length(); i++) {
                            mPostItemsOrder.add(items.getJSONObject(i));
                            mPostMainItemsOrder.add(items.getJSONObject(i));
                        }
                    }
                } catch (final JSONException e) {
                    responseString = e.getMessage();
                } catch (Exception e) {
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
            if (success == null) {
                // An answer with no items leaves the card as it was and only hides the progress
                // bar.
                if (mPostItemsOrder != null && !mPostItemsOrder.isEmpty()) {
                    try {
                        mOrderdetailViewcard.setVisibility(View.VISIBLE);
                        mTxtOrderId.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("Id")));
                        mTxtDate.setText(mainArray.getJSONObject(0).getString("DeliveryDate"));
                        // The delivery window is joined from two fields; "7:00" and "9:00" give
                        // "7:00 to 9:00".
                        mTxtTimeSlot1.setText(mainArray.getJSONObject(0).getString("DeleveryFromTime") + " to " + mainArray.getJSONObject(0).getString("DeleveryToTime"));
                        mTxtStatus.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("OrderStatus")));
                        mTxtname.setText(Html.fromHtml((mPostItemsOrder.get(0)).getString("ProductName")));
                        mTxtgms.setText(Html.fromHtml(mPostItemsOrder.get(0).getString("Gram")));
                        // A TotalAmount of "free", ignoring case, hides the currency label and
                        // removes the price padding before the word is shown as the price.
                        if (mPostItemsOrder.get(0).getString("TotalAmount").equalsIgnoreCase("free")) {
                            mTxtrs.setVisibility(View.GONE);
                            mTxtprice.setPadding(0, 0, 0, 0);
                        }
                        mTxtprice.setText(Html.fromHtml(mPostItemsOrder.get(0).getString("TotalAmount")));
                        mTxtqty.setText(Html.fromHtml(mPostItemsOrder.get(0).getString("Qty")));
                        mqtytxt.setText(Html.fromHtml(mPostItemsOrder.get(0).getString("Qty")));
                        // An empty ImageUrl hides the image. Otherwise Picasso loads it, with the
                        // loading drawable as both the placeholder and the error image.
                        if (mPostItemsOrder.get(0).getString("ImageUrl").equalsIgnoreCase("")) {
                            mImageView.setVisibility(View.GONE);
                        } else {
                            mImageView.setVisibility(View.VISIBLE);
                            Picasso.with(SubscriptionDetailActivity.this).load(mPostItemsOrder.get(0).getString("ImageUrl")).placeholder(R.drawable.loading).error(R.drawable.loading).into(mImageView);
                        }


                        /*Set Order Cancel Text strats*/
                        if (mainArray.getJSONObject(0).has("IsCancelText") && mainArray.getJSONObject(0).getString("IsCancelText") != null && !mainArray.getJSONObject(0).getString("IsCancelText").isEmpty() && !mainArray.getJSONObject(0).getString("IsCancelText").trim().equalsIgnoreCase("null")) {
                            // The cancel text is shown only when IsCancelText is present,
                            // non-empty and not the literal text "null" after trimming. Otherwise
                            // it is hidden and emptied, so no text from an earlier load remains.
                            mTxtCancelMessage.setVisibility(View.VISIBLE);
                            mTxtCancelMessage.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("IsCancelText").trim()));
                        } else {
                            mTxtCancelMessage.setVisibility(View.GONE);
                            mTxtCancelMessage.setText("");
                        }
                        /**Set Order Cancel Text ends*/


                        /*Set Order UnDo Cancel Text strats*/
                        if (mainArray.getJSONObject(0).has("IsUndoText") && mainArray.getJSONObject(0).getString("IsUndoText") != null && !mainArray.getJSONObject(0).getString("IsUndoText").isEmpty() && !mainArray.getJSONObject(0).getString("IsUndoText").trim().equalsIgnoreCase("null")) {
                            // IsUndoText follows the same presence, empty and literal "null" rule
                            // as the cancel text above.
                            mTxtUnDoMessage.setVisibility(View.VISIBLE);
                            mTxtUnDoMessage.setText(Html.fromHtml(mainArray.getJSONObject(0).getString("IsUndoText").trim()));
                        } else {
                            mTxtUnDoMessage.setVisibility(View.GONE);
                            mTxtUnDoMessage.setText("");
                        }
                        /**Set Order UnDo Cancel Text ends*/


                        /*Set Order Edit strats*/
                        if (mainArray.getJSONObject(0).has("IsEdit") && mainArray.getJSONObject(0).getString("IsEdit") != null && !mainArray.getJSONObject(0).getString("IsEdit").isEmpty() && mainArray.getJSONObject(0).getString("IsEdit").trim().equalsIgnoreCase("True")) {
                            // IsEdit "True" offers Edit. Update stays hidden in both branches and
                            // appears only after Edit is tapped with order items loaded.
                            mTxtEdit.setVisibility(View.VISIBLE);
                            mTxtUpdate.setVisibility(View.GONE);
                        } else {
                            mTxtEdit.setVisibility(View.GONE);
                            mTxtUpdate.setVisibility(View.GONE);
                        }
                       /*Set Order Edit ends*/


                        /*Set Order Cancel strats*/
                        if (mainArray.getJSONObject(0).has("IsCancelShow") && mainArray.getJSONObject(0).getString("IsCancelShow") != null && !mainArray.getJSONObject(0).getString("IsCancelShow").isEmpty() && mainArray.getJSONObject(0).getString("IsCancelShow").trim().equalsIgnoreCase("True")) {
                            // IsCancelShow and IsUndoShow each need the trimmed text "True",
                            // ignoring case, to show their button. Any other value hides it.
                            mBtnCancelOrder.setVisibility(View.VISIBLE);
                        } else {
                            mBtnCancelOrder.setVisibility(View.GONE);
                        }
                        /*Set Order Cancel ends*/


                       /*Set Order UnDo strats*/
                        if (mainArray.getJSONObject(0).has("IsUndoShow") && mainArray.getJSONObject(0).getString("IsUndoShow") != null && !mainArray.getJSONObject(0).getString("IsUndoShow").isEmpty() && mainArray.getJSONObject(0).getString("IsUndoShow").trim().equalsIgnoreCase("True")) {
                            mBtnUnDoOrder.setVisibility(View.VISIBLE);
                        } else {
                            mBtnUnDoOrder.setVisibility(View.GONE);
                        }

                        /**Set Order UnDo ends*/


                        mProgressbar.setVisibility(View.GONE);
                    } catch (final JSONException e) {
                        // A missing key throws here. The card stays visible, showing whatever
                        // fields were set before the throw.
                        e.printStackTrace();
                        mProgressbar.setVisibility(View.GONE);
                        CommonClass.writelog(tag, "getResultTask:onPostExecute:458:" + e.getMessage(), SubscriptionDetailActivity.this);
                    }
                } else {
                    mProgressbar.setVisibility(View.GONE);
                }
            } else {
                mProgressbar.setVisibility(View.GONE);
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                }
            }
        }

    }

    /*
    *For Option Select
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow calls the superclass back handling directly, which skips this class's
        // onBackPressed, and plays the back animation once here.
        try {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(SubscriptionDetailActivity.this);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onOptionsItemSelected() Error:436:" + ex.getMessage(), this);
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    *For OnBackPress
    */
    @Override
    public void onBackPressed() {
        // Plays the back animation after the normal back handling has run.
        super.onBackPressed();
        common.onBackClickAnimation(SubscriptionDetailActivity.this);
    }

    /*Order Cancel Task Strats
             * Parameters: CustId, OrderId
             */
    public class cancelOrderTask extends AsyncTask<String, Void, String> {

        /**
         * Cancels the next order, identified by orderid, behind a blocking progress dialog.
         * is_cancled becomes true only when the answer's Name equals "True", ignoring case.
         */
        boolean is_cancled;

        @Override
        protected void onPreExecute() {
            // The dialog is kept in a field because both onPostExecute and onCancelled dismiss it.
            ringProgressDialog = ProgressDialog.show(SubscriptionDetailActivity.this, "", getResources().getString(R.string.loading), true);
            super.onPreExecute();
            is_cancled = false;
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            if (common.is_internet_connected()) {
                try {
                    nameValuePairs.add(new BasicNameValuePair("OrderId", orderid));
                    nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
                    JSONParser jsonParser = new JSONParser();
                    // This is the only POST request in the screen. Each path that returns sets
                    // responseString to a text for the toast: the success text, the failure text,
                    // an exception message or the connection message.
                    String json_response = jsonParser.makeHttpRequest(ConstValue.CANCLEORDER_URL, "POST", nameValuePairs);
                    JSONObject jObj = new JSONObject(json_response);
                    if (jObj.has("Name") && jObj.getString("Name").equalsIgnoreCase("True")) {
                        responseString = getResources().getString(R.string.ordercanceltxt);
                        is_cancled = true;
                    } else {
                        responseString = getResources().getString(R.string.failCanOrder);
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "cancelOrderTask:doInBackground() 143 :JSONException Error: " + e.getMessage(), SubscriptionDetailActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "cancelOrderTask:doInBackground() 148 :IOException Error: " + e.getMessage(), SubscriptionDetailActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                ringProgressDialog.dismiss();
                if (success != null) {
                    // After a successful cancel, the COMMON_MYORDER session value is emptied,
                    // CleanLocalProductJson runs with 2, and the order reloads so its buttons
                    // reflect the new state.
                    if (is_cancled) {
                        // clear cached My Orders data
                        common.setSession(ConstValue.COMMON_MYORDER, "");
                        common.CleanLocalProductJson(2, SubscriptionDetailActivity.this);
                        /*After Cancel Order to Update Order Edit , UnDo And Cancel Detail Strats*/
                        if (orderid != null && !orderid.isEmpty() && !orderid.equalsIgnoreCase("0")) {
                            new getResultTask().execute(orderid);
                        }
                        /**After Cancel Order to Update Order Edit , UnDo And Cancel Detail ends*/
                    }
                    // The connection message goes to AppCrashScreen and is also shown as a toast,
                    // because the toast below runs for every non-null text.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    }
                    common.setToastMessage(success);
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "cancelOrderTask:onPostExecute() 174 : Error: " + ex.getMessage(), SubscriptionDetailActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
            // Dismisses the progress dialog when the task is cancelled, since onPostExecute does
            // not run in that case.
            ringProgressDialog.dismiss();
        }
    }
    /** * Order Cancel Task Ends*/


    /*Get Undo Order DetailBy OrderId Starts
             * Input parameter: OrderId To get UnDo
    * For Undo Order Cancel
    */
    public class getUnDoOrder extends AsyncTask<String, Void, String> {
        /**
         * Undoes the cancel of the next order. Both outcomes toast the answer's Message, and only
         * Id "1" reloads the order so the undo and cancel controls update.
         */
        Boolean userfound;
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            // Sent as a GET request with OrderId, CustId and VersionCode, all taken from fields
            // rather than task parameters.
            nameValuePairs.add(new BasicNameValuePair("OrderId", orderid));
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GET_UNDO_SUBSCRIPTION_ORDERID, "GET", nameValuePairs);
                    JSONObject obj = new JSONObject(json_responce);
                    if (obj.has("Id") && obj.getString("Id").equalsIgnoreCase("1")) {
                        userfound = true;
                        message = obj.getString("Message");
                    } else {
                        userfound = false;
                        message = obj.getString("Message");
                    }
                } catch (Exception e) {
                    responseString = e.getMessage();
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                mProgressbar.setVisibility(View.GONE);
                if (success == null) {
                    if (userfound == true) {
                        common.setToastMessage(message);
                        if (orderid != null && !orderid.isEmpty() && !orderid.equalsIgnoreCase("0")) {
                            new getResultTask().execute(orderid);
                        }
                    } else {
                        common.setToastMessage(message);
                    }
                } else {
                    // Errors go to AppCrashScreen with 1 for the connection message and 0 for
                    // anything else, and no toast is shown.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(getApplicationContext(), 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(getApplicationContext(), 0, tag, success);
                    }
                }
            } catch (Exception ex) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "getUnDoOrder:onPostExecute:1200:" + ex.getMessage(), SubscriptionDetailActivity.this);
            }
        }

    }
    /*Get Undo Order DetailBy OrderId Ends*/

}
