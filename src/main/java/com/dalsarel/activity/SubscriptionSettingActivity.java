/*
 * Lets a customer set up a recurring delivery for one product: a quantity for each weekday, a
 * start and end date, and a delivery time slot. The server then prices the plan, and the result
 * goes to SubscribesummaryActivity. onCreate fills the product header from plain intent extras, or
 * from a JSON order when Flag is not "0"; the order's first item also prefills the weekday
 * quantities. Each onResume starts two AsyncTasks: one loads the time-slot groups into the
 * expandable list, and the other fetches the earliest start date and seeds CurrentDate, mStartdate
 * and mEndDate. Date pickers and period radio buttons then edit the shown dates, and Continue
 * reads the screen back into request strings.
 */
package com.dalsarel.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.adapters.SubscribeTimeSlotAdapter;
import com.dalsarel.common.NonScrollExpandableListView;
import com.dalsarel.common.SubscribeTime;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared through fields. onCreate, the click, date and radio listeners, and the AsyncTask
 * callbacks write them on the UI thread. dateArray and obj are also written inside doInBackground,
 * before the matching onPostExecute reads them.
 */
public class SubscriptionSettingActivity extends AppCompatActivity implements View.OnClickListener {

    String tag = "SubscriptionSettingActivity";
    RelativeLayout mMainLayout, mEmptySubSetting;
    TextView mTxtEmpty;
    ProgressBar mProgressbar;
    NonScrollExpandableListView mExpListView;
    /**
     * Time-slot groups returned by the delivery-time request. dateformateUI1 and
     * getDeliveryTimeSlot read it, so it stays null until that request has parsed a response.
     */
    JSONArray dateArray;
    Button mBtnContinue;
    /**
     * Scratch "d-M-yyyy" text built by the date listeners before the day and month are
     * zero-padded.
     */
    String selectedDate = "";
    SubscribeTimeSlotAdapter mExpListAdapetr;
    CommonClass common;
    /**
     * Store of the slot chosen in each group. getDeliveryTimeSlot counts its items against
     * dateArray, and init empties it each time the activity is created.
     */
    SubscribeTime mySubscribeTime;
    ImageView prodImage;
    TextView mTxtName, mTxtPrdDes, mTxtVarient, mTxtVarientprice;
    TextView mTxtMonQ, mTxtTueQ, mTxtwedQ, mTxtThuQ, mTxtFriQ, mTxtSatQ, mTxtSunQ;
    RelativeLayout mLLMonPlus, mLLMonLess;
    RelativeLayout mLLTuePlus, mLLTueLess;
    RelativeLayout mLLWedPlus, mLLWedLess;
    RelativeLayout mLLThuPlus, mLLThuLess;
    RelativeLayout mLLFriPlus, mLLFriLess;
    RelativeLayout mLLSatPlus, mLLSatLess;
    RelativeLayout mLLSunPlus, mLLSunLess;
    RadioGroup mGroupDays1, mGroupDays2;
    RadioButton mRadioBtnfifteen, mRadioBtnmonth, mRadioBtnother;
    LinearLayout mLLStartDate, mLLEndDate;
    TextView mTxtStartDate, mTxtEndDate, mTxtToday;

    ArrayList<RadioGroup> ListOptionGroup;
    /**
     * obj holds the summary response parsed in GetSubscribesummaryDetail's background step and
     * later read on the UI thread, either to navigate or to show the server message. jsonObject is
     * the order passed in when Flag is not "0".
     */
    JSONObject obj, jsonObject;

    /**
     * Filled from intent extras or from the first JSON item. mProdMaxQty is compared as text
     * against the weekday counters. When Flag is "0", mProdValue becomes value, a space, then
     * unit.
     */
    String mProdId = "", mProdUrl = "", mProdName = "", mProdAltText = "", mProdPrice = "",
            mProdMaxQty = "", mProdValue = "", mProdunit = "";

    /**
     * Shared dd/MM/yyyy format used to parse and format every stored date string. onClick and
     * onCreateDialog declare local formats with the same pattern that shadow this field.
     */
    SimpleDateFormat sdf;
    /**
     * CurrentDate, TillDate, mStartdate and mEndDate hold dd/MM/yyyy text. The fallback paths of
     * the start-time task can leave CurrentDate without zero padding. VarientQty and StartEnd are
     * the last request strings built by Continue and are forwarded to the summary screen. Flag "0"
     * selects product extras; any other value selects a JSON order.
     */
    String CurrentDate = "", TillDate = "", mStartdate = "", mEndDate = "", VarientQty = "", StartEnd = "", Flag = "0";
    Boolean Is_Custom = false;
    /**
     * Every assignment keeps mMonth 1-based (January is 1) until onCreateDialog shifts it. IsStart
     * and IsEnd record which date row opened a picker and choose the branch onDateSet runs.
     */
    private int mYear, mMonth, mDay, IsStart = 0, IsEnd = 0;

    /**
     * Indexed by month number minus one to render dates as "dd Mon yyyy". Continue and the pickers
     * later turn that shown text back into millis with Date.parse.
     */
    String[] monthArray = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
    boolean mIsFromStartDate = true;
    private CardView mCardSeletDateMessage;
    TextView mTxtSeletDateMessage;
    /**
     * mNewMinStartDate is in yyyy-MM-dd and becomes the pickers' minimum date through
     * getMilliSeconds. Its initial literal applies until the start-time task replaces it with the
     * server's startDate. mNewStartDate keeps the start sent by the last Continue.
     */
    private String mNewStartDate = "", mNewMinStartDate = "2018-08-10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_setting);
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getResources().getString(R.string.subscribeBtnTxt));
            // init must run before initListner and the radio listener assignments, because both
            // dereference the views that init looks up.
            init();
            initListner();
            mGroupDays1.setOnCheckedChangeListener(listener1);
            mGroupDays2.setOnCheckedChangeListener(listener2);
            // The spinner stays visible until one of the tasks started in onResume hides it.
            mProgressbar.setVisibility(View.VISIBLE);

            // Flag decides where the product fields come from. If the extra is absent, Flag is
            // null, the equalsIgnoreCase call throws, and the outer catch only logs it, so the
            // header stays unfilled.
            Flag = getIntent().getStringExtra("Flag");

            if (Flag.equalsIgnoreCase("0")) {
                mProdId = getIntent().getStringExtra("prod_id");
                mProdUrl = getIntent().getStringExtra("prod_url");
                mProdName = getIntent().getStringExtra("prod_name");
                mProdAltText = getIntent().getStringExtra("prod_altText");
                mProdMaxQty = getIntent().getStringExtra("prod_maxqty");
                mProdValue = getIntent().getStringExtra("prod_value");
                mProdunit = getIntent().getStringExtra("prod_unit");
                mProdPrice = getIntent().getStringExtra("prod_price");
                mProdValue = mProdValue + " " + mProdunit;
            } else {

                // The order's "items" value is a string holding a JSON array, and only element 0
                // is read. Its MonQ to SunQ values prefill the seven counters that Continue later
                // reads.
                jsonObject = new JSONObject(getIntent().getStringExtra("jsonobj"));

                JSONArray postItems = new JSONArray(jsonObject.getString("items"));

                mProdId = postItems.getJSONObject(0).getString("Id");
                mProdUrl = postItems.getJSONObject(0).getString("ImageUrl");
                mProdName = postItems.getJSONObject(0).getString("Name");
                mProdAltText = postItems.getJSONObject(0).getString("Alt_Text");
                mProdMaxQty = postItems.getJSONObject(0).getString("MaxQty");
                mProdValue = postItems.getJSONObject(0).getString("VariantTxt");
                mProdPrice = postItems.getJSONObject(0).getString("Variantprice");

                mTxtMonQ.setText(Html.fromHtml(postItems.getJSONObject(0).getString("MonQ")));
                mTxtTueQ.setText(Html.fromHtml(postItems.getJSONObject(0).getString("TueQ")));
                mTxtwedQ.setText(Html.fromHtml(postItems.getJSONObject(0).getString("WedQ")));
                mTxtThuQ.setText(Html.fromHtml(postItems.getJSONObject(0).getString("ThuQ")));
                mTxtFriQ.setText(Html.fromHtml(postItems.getJSONObject(0).getString("FriQ")));
                mTxtSatQ.setText(Html.fromHtml(postItems.getJSONObject(0).getString("SatQ")));
                mTxtSunQ.setText(Html.fromHtml(postItems.getJSONObject(0).getString("SunQ")));

                // getCalculatedDate parses TillDate with the dd/MM/yyyy format, and only when Flag
                // is exactly "1". For any other non-"0" flag the start is still derived from
                // CurrentDate.
                TillDate = jsonObject.getString("tillDate");
            }


            // Picasso loads the image asynchronously into prodImage, so the header text below is
            // set without waiting for it.
            Picasso.with(getApplicationContext()).load(mProdUrl).into(prodImage);
            mTxtName.setText(Html.fromHtml(mProdName));
            mTxtVarient.setText(Html.fromHtml(mProdValue));
            mTxtVarientprice.setText(Html.fromHtml(getResources().getString(R.string.rs) + " " + mProdPrice));

            // The server alt text may be empty or the literal text "null". Either case hides the
            // description and normalises the field to "", which is what the summary intent then
            // carries.
            if (!mProdAltText.equalsIgnoreCase("") && !mProdAltText.equalsIgnoreCase("null")) {
                mTxtPrdDes.setText(Html.fromHtml(mProdAltText));
                mTxtPrdDes.setVisibility(View.VISIBLE);
            } else {
                mProdAltText = "";
                mTxtPrdDes.setVisibility(View.GONE);
            }

            // setNestedScrollingEnabled exists from API 21, so older devices skip the call.
            // Scrolling is then left to the enclosing layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mExpListView.setNestedScrollingEnabled(false);
            }
            mExpListView.setVisibility(View.VISIBLE);
            //It will open one one group at a time
            mExpListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // previousGroup lives in this listener instance across expansions. At -1, the
                // first expansion has no earlier group to collapse.
                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    // Collapsing the previously expanded group keeps at most one group open.
                    // Expanding the same group again skips the collapse.
                    if (groupPosition != previousGroup)
                        mExpListView.collapseGroup(previousGroup);
                    previousGroup = groupPosition;
                }
            });

        } catch (Exception ex) {
            // A failure anywhere in setup is only logged. The activity stays open with whatever
            // had been set before the exception.
            CommonClass.writelog(tag, "onCreate:29:" + ex.getMessage(), this);
        }
    }

    /**
     * Both requests run on every resume, not only the first. Returning from the summary screen
     * therefore refetches the slots and resets the shown start and end dates. The two callbacks
     * can finish in either order.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The single parameter is the product id followed by ",1". doInBackground sends it as
        // VariantIdComaQty.
        new getSusbscribeDeliveryTime().execute(this.mProdId + "," + "1");
        new getSusbscribeStartTime().execute();
    }

    private void init() {

        // empty_Time_Slot clears the stored selections, so getDeliveryTimeSlot's count check
        // starts from zero for this screen.
        mySubscribeTime = new SubscribeTime(this);
        mySubscribeTime.empty_Time_Slot();
        // No explicit Locale is given. The pattern is purely numeric, so parsing does not depend
        // on month names.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
        common = new CommonClass(this);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbarsetting);
        mMainLayout = (RelativeLayout) findViewById(R.id.llsettingmain);
        mEmptySubSetting = (RelativeLayout) findViewById(R.id.Emptysubsetting);
        mTxtEmpty = (TextView) findViewById(R.id.textsubsetting);
        mExpListView = (NonScrollExpandableListView) findViewById(R.id.subExpandable);
        mBtnContinue = (Button) findViewById(R.id.buttonContinue);
        prodImage = (ImageView) findViewById(R.id.imgProduct);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mTxtPrdDes = (TextView) findViewById(R.id.txtPrdDes);
        mTxtVarient = (TextView) findViewById(R.id.varienttxt);
        mTxtVarientprice = (TextView) findViewById(R.id.varienprice);

        mTxtMonQ = (TextView) findViewById(R.id.txtmon);
        mTxtTueQ = (TextView) findViewById(R.id.txttue);
        mTxtwedQ = (TextView) findViewById(R.id.txtwed);
        mTxtThuQ = (TextView) findViewById(R.id.txtthu);
        mTxtFriQ = (TextView) findViewById(R.id.txtfri);
        mTxtSatQ = (TextView) findViewById(R.id.txtsat);
        mTxtSunQ = (TextView) findViewById(R.id.txtsun);


        mLLMonPlus = (RelativeLayout) findViewById(R.id.llmplus);
        mLLMonLess = (RelativeLayout) findViewById(R.id.llmmins);
        mLLTuePlus = (RelativeLayout) findViewById(R.id.lltueplus);
        mLLTueLess = (RelativeLayout) findViewById(R.id.lltueless);
        mLLWedPlus = (RelativeLayout) findViewById(R.id.llwedplus);
        mLLWedLess = (RelativeLayout) findViewById(R.id.llwedless);
        mLLThuPlus = (RelativeLayout) findViewById(R.id.llThuplus);
        mLLThuLess = (RelativeLayout) findViewById(R.id.llthuless);
        mLLFriPlus = (RelativeLayout) findViewById(R.id.llfriplus);
        mLLFriLess = (RelativeLayout) findViewById(R.id.llfriless);
        mLLSatPlus = (RelativeLayout) findViewById(R.id.llsatplus);
        mLLSatLess = (RelativeLayout) findViewById(R.id.llsatless);
        mLLSunPlus = (RelativeLayout) findViewById(R.id.llsunplus);
        mLLSunLess = (RelativeLayout) findViewById(R.id.llsunless);

        mGroupDays1 = (RadioGroup) findViewById(R.id.daygrp1);
        mGroupDays2 = (RadioGroup) findViewById(R.id.daygrp2);
        mRadioBtnfifteen = (RadioButton) findViewById(R.id.fifteendaybtn);
        mRadioBtnmonth = (RadioButton) findViewById(R.id.monthdaybtn);
        mRadioBtnother = (RadioButton) findViewById(R.id.otherdaybtn);

        mLLStartDate = (LinearLayout) findViewById(R.id.llstartdate);
        mLLEndDate = (LinearLayout) findViewById(R.id.llenddatetxt);
        mTxtStartDate = (TextView) findViewById(R.id.startdatetxt);
        mTxtEndDate = (TextView) findViewById(R.id.enddatetxt);
        mTxtToday = (TextView) findViewById(R.id.todaytxt);
        mTxtSeletDateMessage = (TextView) findViewById(R.id.txtSeletDateMessage);
        mCardSeletDateMessage = (CardView) findViewById(R.id.cardSeletDateMessage);
    }

    /**
     * Every registered view is dispatched by its id in onClick. The radio groups get their own
     * listeners in onCreate instead.
     */
    private void initListner() {
        mBtnContinue.setOnClickListener(this);
        prodImage.setOnClickListener(this);
        mLLMonPlus.setOnClickListener(this);
        mLLMonLess.setOnClickListener(this);
        mLLTuePlus.setOnClickListener(this);
        mLLTueLess.setOnClickListener(this);
        mLLWedPlus.setOnClickListener(this);
        mLLWedLess.setOnClickListener(this);
        mLLThuPlus.setOnClickListener(this);
        mLLThuLess.setOnClickListener(this);
        mLLFriPlus.setOnClickListener(this);
        mLLFriLess.setOnClickListener(this);
        mLLSatPlus.setOnClickListener(this);
        mLLSatLess.setOnClickListener(this);
        mLLSunPlus.setOnClickListener(this);
        mLLSunLess.setOnClickListener(this);

        mLLStartDate.setOnClickListener(this);
        mLLEndDate.setOnClickListener(this);
    }

    /**
     * Handles Continue, fourteen plus and minus rows, and the two date rows. Each quantity case
     * has its own try block, so a counter that fails to parse is logged without stopping the
     * others.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.buttonContinue:
                    // Counters are read back as trimmed text. Their values are only ever set from
                    // integers or from the order's day quantities.
                    String mon = mTxtMonQ.getText().toString().trim();
                    String tue = mTxtTueQ.getText().toString().trim();
                    String wed = mTxtwedQ.getText().toString().trim();
                    String thu = mTxtThuQ.getText().toString().trim();
                    String fri = mTxtFriQ.getText().toString().trim();
                    String sat = mTxtSatQ.getText().toString().trim();
                    String sun = mTxtSunQ.getText().toString().trim();

                    // Dates shown as "dd MMM yyyy" are converted back to dd/MM/yyyy
                    String startdate = "";
                    String enddate = "";
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                    if (mTxtStartDate.getText() != null && !mTxtStartDate.getText().toString().trim().isEmpty()) {
                        // Date.parse reads the shown "dd Mon yyyy" text and returns epoch millis,
                        // which SimpleDateFormat.format accepts as a Number. Empty text falls back
                        // to the stored dd/MM/yyyy field.
                        startdate = sdf.format(Date.parse(mTxtStartDate.getText().toString().trim()));
                    } else
                        startdate = mStartdate;

                    if (mTxtEndDate.getText() != null && !mTxtEndDate.getText().toString().trim().isEmpty()) {
                        enddate = sdf.format(Date.parse(mTxtEndDate.getText().toString().trim()));
                    } else
                        enddate = mEndDate;

                    // Stored so the summary callback can forward it under the "Stratdate" key.
                    mNewStartDate = startdate;

                    // The check compares exact text, so a week whose seven counters all read "0"
                    // gets a toast and no request is sent.
                    if (mon.equalsIgnoreCase("0") && tue.equalsIgnoreCase("0") && wed.equalsIgnoreCase("0") && thu.equalsIgnoreCase("0")
                            && fri.equalsIgnoreCase("0") && sat.equalsIgnoreCase("0") && sun.equalsIgnoreCase("0")) {
                        common.setToastMessage(getResources().getString(R.string.daywiseqty));
                    } else {
                        // Days are numbered 1 for Monday to 7 for Sunday, in counter order.
                        // Example: product 12 with Monday 1, Wednesday 2, Saturday 1 and the rest
                        // 0 gives "12$$1@1$@2@0$@3@2$@4@0$@5@0$@6@1$@7@0".
                        VarientQty = mProdId + "$$" + "1@" + mon + "$@2@" + tue + "$@3@" + wed + "$@4@" + thu + "$@5@" + fri + "$@6@" + sat + "$@7@" + sun;
                        // Both dates are dd/MM/yyyy joined by one "$". Both strings stay in fields
                        // because the summary callback puts them into the next intent.
                        StartEnd = startdate + "$" + enddate;
                        new GetSubscribesummaryDetail().execute(VarientQty, StartEnd);
                    }
                    break;

                case R.id.llmplus:
                    try {
                        // Increments until the counter text equals mProdMaxQty. With a max of "5",
                        // a 4 becomes 5 and the next press shows the maximum toast with the limit
                        // appended.
                        int qty = Integer.parseInt(mTxtMonQ.getText().toString().trim());

                        if (!mProdMaxQty.equalsIgnoreCase(String.valueOf(qty))) {
                            qty++;
                            mTxtMonQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + mProdMaxQty + ".");
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llmplus:173:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llmmins:
                    try {
                        int qty = Integer.parseInt(mTxtMonQ.getText().toString().trim());
                        // The floor is 0. A minus press at 0 shows a toast instead of going
                        // negative. The same plus and minus rules repeat for every weekday below.
                        if (qty != 0) {
                            qty--;
                            mTxtMonQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.ManQtytxt));
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llmmins:186:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.lltueplus:
                    try {
                        // Tuesday counter, using the same text comparison against mProdMaxQty as
                        // Monday.
                        int qty = Integer.parseInt(mTxtTueQ.getText().toString().trim());
                        if (!mProdMaxQty.equalsIgnoreCase(String.valueOf(qty))) {
                            qty++;
                            mTxtTueQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + mProdMaxQty + ".");
                        }

                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "lltueplus:199:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.lltueless:
                    try {
                        // Tuesday decrement, stopping at 0 as the other days do.
                        int qty = Integer.parseInt(mTxtTueQ.getText().toString().trim());
                        if (qty != 0) {
                            qty--;
                            mTxtTueQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.ManQtytxt));
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "lltueless:212:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llwedplus:
                    try {
                        int qty = Integer.parseInt(mTxtwedQ.getText().toString().trim());
                        if (!mProdMaxQty.equalsIgnoreCase(String.valueOf(qty))) {
                            qty++;
                            mTxtwedQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + mProdMaxQty + ".");
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llwedplus:214:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llwedless:
                    try {
                        int qty = Integer.parseInt(mTxtwedQ.getText().toString().trim());
                        if (qty != 0) {
                            qty--;
                            mTxtwedQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.ManQtytxt));
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llwedless:238:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llThuplus:
                    try {
                        int qty = Integer.parseInt(mTxtThuQ.getText().toString().trim());
                        if (!mProdMaxQty.equalsIgnoreCase(String.valueOf(qty))) {
                            qty++;
                            mTxtThuQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + mProdMaxQty + ".");
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llThuplus:229:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llthuless:
                    try {
                        int qty = Integer.parseInt(mTxtThuQ.getText().toString().trim());
                        if (qty != 0) {
                            qty--;
                            mTxtThuQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.ManQtytxt));
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llthuless:264:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llfriplus:
                    try {
                        int qty = Integer.parseInt(mTxtFriQ.getText().toString().trim());
                        if (!mProdMaxQty.equalsIgnoreCase(String.valueOf(qty))) {
                            qty++;
                            mTxtFriQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + mProdMaxQty + ".");
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llfriplus:244:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llfriless:
                    try {
                        int qty = Integer.parseInt(mTxtFriQ.getText().toString().trim());
                        if (qty != 0) {
                            qty--;
                            mTxtFriQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.ManQtytxt));
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llfriless:290:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llsatplus:
                    try {
                        int qty = Integer.parseInt(mTxtSatQ.getText().toString().trim());
                        if (!mProdMaxQty.equalsIgnoreCase(String.valueOf(qty))) {
                            qty++;
                            mTxtSatQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + mProdMaxQty + ".");
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llsatplus:259:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llsatless:
                    try {
                        int qty = Integer.parseInt(mTxtSatQ.getText().toString().trim());
                        if (qty != 0) {
                            qty--;
                            mTxtSatQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.ManQtytxt));
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llsatless:316:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llsunplus:
                    try {
                        int qty = Integer.parseInt(mTxtSunQ.getText().toString().trim());
                        if (!mProdMaxQty.equalsIgnoreCase(String.valueOf(qty))) {
                            qty++;
                            mTxtSunQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.MaxQtytxt) + mProdMaxQty + ".");
                        }

                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llsunplus:199:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llsunless:
                    try {
                        int qty = Integer.parseInt(mTxtSunQ.getText().toString().trim());
                        if (qty != 0) {
                            qty--;
                            mTxtSunQ.setText(String.valueOf(qty));
                        } else {
                            common.setToastMessage(getResources().getString(R.string.ManQtytxt));
                        }
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "llsunless:342:" + ex.getMessage(), this);
                    }
                    break;

                case R.id.llstartdate:

                    // Touching the start row checks the "other" radio button, which fires that
                    // group's listener. It then sets IsStart, so whichever listener receives the
                    // pick treats it as a new start.
                    Is_Custom = true;
                    IsStart = 1;
                    IsEnd = 0;
                    mRadioBtnother.setChecked(true);
                    mIsFromStartDate = true;
                    // showDialog calls onCreateDialog only the first time an id is shown and
                    // reuses that dialog afterwards. The initial date chosen there therefore
                    // applies only to the first opening.
                    showDialog(999);
                    break;
                case R.id.llenddatetxt:
                    Is_Custom = true;
                    IsStart = 0;
                    IsEnd = 1;
                    mRadioBtnother.setChecked(true);
                    mIsFromStartDate = false;
                    // Id 9999 opens the end-date picker, which is wired to myDateListenerNew.
                    // IsEnd routes the pick to the end branch.
                    showDialog(9999);
                    break;

            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick:152:" + ex.getMessage(), this);
        }
    }

    /**
     * Opens the start picker without touching IsStart or IsEnd. The pick then goes to whichever
     * row was last touched.
     */
    public void setDate() {
        showDialog(999);
    }

    /**
     * Ids 999 and 9999 build the start and end pickers; any other id returns null. Each branch
     * first lowers mMonth by one for DatePickerDialog's 0-based month, changing the field itself.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog mdialog = null;
        if (id == 999) {
            if (mMonth == 1) {
                mMonth = 12;
                mYear = mYear - 1;
            } else {
                mMonth = mMonth - 1;
            }

            // When a start is shown, the picker opens on it: the text goes to millis, then to
            // dd/MM/yyyy, then is split. Example: "06 Mar Y" becomes "06/03/Y", giving year Y,
            // month index 2 and day 6.
            if (mTxtStartDate.getText() != null && !mTxtStartDate.getText().toString().isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String[] mStartDateArray = sdf.format(Date.parse(mTxtStartDate.getText().toString().trim())).split("/");
                mdialog = new DatePickerDialog(this, R.style.appCompatDialog, myDateListener, Integer.parseInt(mStartDateArray[2]), Integer.parseInt(mStartDateArray[1]) - 1,
                        Integer.parseInt(mStartDateArray[0]));
            } else
                mdialog = new DatePickerDialog(this, R.style.appCompatDialog, myDateListener, mYear, mMonth, mDay);

            // The minimum comes from mNewMinStartDate at the moment the dialog is built. A minimum
            // that arrives later from the server does not reach an already created dialog.
            mdialog.getDatePicker().setMinDate(getMilliSeconds(mNewMinStartDate));
            return mdialog;
        } else if (id == 9999) {
            if (mMonth == 1) {
                mMonth = 12;
                mYear = mYear - 1;
            } else {
                mMonth = mMonth - 1;
            }

            // Same conversion as for the start, but it opens on the shown end date and reports
            // picks to myDateListenerNew.
            if (mTxtEndDate.getText() != null && !mTxtEndDate.getText().toString().isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String[] mStartDateArray = sdf.format(Date.parse(mTxtEndDate.getText().toString().trim())).split("/");
                mdialog = new DatePickerDialog(this, R.style.appCompatDialog, myDateListenerNew, Integer.parseInt(mStartDateArray[2]), Integer.parseInt(mStartDateArray[1]) - 1,
                        Integer.parseInt(mStartDateArray[0]));
            } else
                mdialog = new DatePickerDialog(this, R.style.appCompatDialog, myDateListenerNew, mYear, mMonth, mDay);

            mdialog.getDatePicker().setMinDate(getMilliSeconds(mNewMinStartDate));
            return mdialog;
        } else {
            return null;
        }
    }

    /**
     * Parses yyyy-MM-dd in the default time zone, so the result is local midnight of that day. A
     * parse failure is printed and 0 is returned, which is the epoch.
     */
    public long getMilliSeconds(String date) {
        //Create a Date object out of the date String
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long timeInMilliseconds = 0;
        try {
            Date mDate = sdf.parse(date);
            timeInMilliseconds = mDate.getTime();
            System.out.println("Date in milli :: " + timeInMilliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    /**
     * Attached to the end picker, but it branches on IsStart and IsEnd, not on which dialog called
     * it.
     */
    private DatePickerDialog.OnDateSetListener myDateListenerNew = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

            // Raises the 0-based month by one, then pads day and month to two digits. Day 5 of
            // month index 2 becomes "05/03/yyyy" in str below.
            selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            String[] strng = selectedDate.split("-");

            if (strng[0].length() == 1)
                strng[0] = "0" + strng[0];
            if (strng[1].length() == 1)
                strng[1] = "0" + strng[1];

            // Stores the pick with a 1-based month, which onCreateDialog shifts the next time it
            // builds a picker.
            mYear = Integer.parseInt(strng[2]);
            mMonth = Integer.parseInt(strng[1]);
            mDay = Integer.parseInt(strng[0]);

            Date strDate = null;
            String perious = "";

            String str = strng[0] + "/" + strng[1] + "/" + strng[2];
            if (IsStart == 1) {

                // A pick equal to CurrentDate, the server's earliest date, changes nothing.
                if (!str.equalsIgnoreCase(CurrentDate)) {
                    try {
                        strDate = sdf.parse(str);
                        // strDate is local midnight, so any pick up to and including today is
                        // earlier than the current instant and is ignored without feedback.
                        if (new Date().after(strDate)) {

                        } else {
                            String[] part = str.split("/");
                            String start = part[0] + " " + monthArray[Integer.parseInt(part[1]) - 1] + " " + part[2];
                            // Only the shown text changes; mStartdate keeps its computed value.
                            // Continue reads this text, while the radio listeners reset the text
                            // from mStartdate.
                            mTxtStartDate.setText(Html.fromHtml(start));

                            // If the new start falls after mEndDate, the end moves to the start,
                            // so the shown start never passes the end. mEndDate must be
                            // dd/MM/yyyy, or the ParseException stops this after the start text is
                            // set.
                            perious = mEndDate;
                            Date endDate = sdf.parse(perious);

                            if (strDate.after(endDate)) {
                                mEndDate = str;
                                String[] partend = mEndDate.split("/");
                                String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                                mTxtEndDate.setText(Html.fromHtml(end));
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (IsEnd == 1) {

                if (!str.equalsIgnoreCase(CurrentDate)) {
                    try {
                        strDate = sdf.parse(str);
                        // The reference start is the shown start converted back to dd/MM/yyyy. It
                        // falls back to mStartdate only when the text is empty.
                        perious = (mTxtStartDate.getText() != null && !mTxtStartDate.getText().toString().trim().isEmpty())
                                ? sdf.format(Date.parse(mTxtStartDate.getText().toString().trim())) : mStartdate;
                        Date perDate = sdf.parse(perious);

                        // An end earlier than the shown start is replaced by that start. Otherwise the
                        // picked date is stored as the end.
                        if (perDate.after(strDate)) {
                            mEndDate = perious;
                            String[] partend = mEndDate.split("/");
                            String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                            mTxtEndDate.setText(Html.fromHtml(end));
                        } else {
                            mEndDate = str;
                            String[] partend = mEndDate.split("/");
                            String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                            mTxtEndDate.setText(Html.fromHtml(end));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Attached to the start picker, with the same IsStart and IsEnd branches as myDateListenerNew.
     * A pick is handled identically whichever dialog reports it.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

            selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            String[] strng = selectedDate.split("-");

            if (strng[0].length() == 1)
                strng[0] = "0" + strng[0];
            if (strng[1].length() == 1)
                strng[1] = "0" + strng[1];

            mYear = Integer.parseInt(strng[2]);
            mMonth = Integer.parseInt(strng[1]);
            mDay = Integer.parseInt(strng[0]);

            Date strDate = null;
            String perious = "";

            String str = strng[0] + "/" + strng[1] + "/" + strng[2];
            if (IsStart == 1) {

                if (!str.equalsIgnoreCase(CurrentDate)) {
                    try {
                        strDate = sdf.parse(str);
                        if (new Date().after(strDate)) {

                        } else {
                            String[] part = str.split("/");

                            String start = part[0] + " " + monthArray[Integer.parseInt(part[1]) - 1] + " " + part[2];
                            mTxtStartDate.setText(Html.fromHtml(start));

                            perious = mEndDate;
                            Date endDate = sdf.parse(perious);

                            if (strDate.after(endDate)) {
                                mEndDate = str;
                                String[] partend = mEndDate.split("/");
                                String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                                mTxtEndDate.setText(Html.fromHtml(end));
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if (IsEnd == 1) {

                if (!str.equalsIgnoreCase(CurrentDate)) {
                    try {
                        strDate = sdf.parse(str);
                        perious = (mTxtStartDate.getText() != null && !mTxtStartDate.getText().toString().trim().isEmpty())
                                ? sdf.format(Date.parse(mTxtStartDate.getText().toString().trim())) : mStartdate;
                        Date perDate = sdf.parse(perious);

                        if (perDate.after(strDate)) {
                            mEndDate = perious;
                            String[] partend = mEndDate.split("/");
                            String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                            mTxtEndDate.setText(Html.fromHtml(end));
                        } else {
                            mEndDate = str;
                            String[] partend = mEndDate.split("/");
                            String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                            mTxtEndDate.setText(Html.fromHtml(end));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * daygrp1 and daygrp2 form one choice set. A check here clears daygrp2 while its listener is
     * detached, so listener2 cannot fire and clear this group in turn.
     */
    RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
            if (checkedId != -1) {

                mGroupDays2.setOnCheckedChangeListener(null); //before reset check remove listener
                mGroupDays2.clearCheck();     //clear check
                mGroupDays2.setOnCheckedChangeListener(listener2); //again add listener

                // After the clear only one group still has a checked id, so realCheck is whichever
                // of the two is not -1.
                int chkId1 = mGroupDays1.getCheckedRadioButtonId();
                int chkId2 = mGroupDays2.getCheckedRadioButtonId();

                int realCheck;
                if (chkId1 == -1)
                    realCheck = chkId2;
                else
                    realCheck = chkId1;

                RadioButton rb = (RadioButton) findViewById(realCheck);

                // Buttons are matched by label text against string resources. Seven days sets the
                // end to start + 6 (seven days counting both ends), fifteen sets it to start + 14,
                // and other labels leave the end alone.
                if (rb.getText().toString().equalsIgnoreCase(getResources().getString(R.string.sevenday))) {
                    mEndDate = getCalculatedDate(6);
                    String[] partend = mEndDate.split("/");
                    String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                    mTxtEndDate.setText(Html.fromHtml(end));

                } else if (rb.getText().toString().equalsIgnoreCase(getResources().getString(R.string.fifteenday))) {
                    mEndDate = getCalculatedDate(14);
                    String[] partend = mEndDate.split("/");
                    String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                    mTxtEndDate.setText(Html.fromHtml(end));
                }

                // The shown start is reset to mStartdate, replacing any start picked in the
                // dialog. This relies on the start-time task having already filled mStartdate.
                String[] part = mStartdate.split("/");
                String start = part[0] + " " + monthArray[Integer.parseInt(part[1]) - 1] + " " + part[2];
                mTxtStartDate.setText(Html.fromHtml(start));

            }
        }
    };

    /**
     * Mirror of listener1: a check in daygrp2 clears daygrp1 with listener1 detached, then acts on
     * the one remaining checked button.
     */
    RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
            if (checkedId != -1) {

                mGroupDays1.setOnCheckedChangeListener(null); //before reset check remove listener
                mGroupDays1.clearCheck();     //clear check
                mGroupDays1.setOnCheckedChangeListener(listener1); //again add listener

                int chkId1 = mGroupDays1.getCheckedRadioButtonId();
                int chkId2 = mGroupDays2.getCheckedRadioButtonId();

                int realCheck;
                if (chkId1 == -1)
                    realCheck = chkId2;
                else
                    realCheck = chkId1;

                RadioButton rb = (RadioButton) findViewById(realCheck);

                // The month option sets the end to start + 29, the same 30-day span the start-time
                // task sets by default, and also resets the shown start. Any other label in this
                // group changes no dates.
                if (rb.getText().toString().equalsIgnoreCase(getResources().getString(R.string.month))) {
                    mEndDate = getCalculatedDate(29);

                    String[] part = mStartdate.split("/");
                    String start = part[0] + " " + monthArray[Integer.parseInt(part[1]) - 1] + " " + part[2];
                    mTxtStartDate.setText(Html.fromHtml(start));

                    String[] partend = mEndDate.split("/");
                    String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                    mTxtEndDate.setText(Html.fromHtml(end));
                }
            }
        }
    };

    /**
     * Returns the dd/MM/yyyy date that lies `days` after a base. For 1 the base is TillDate when
     * Flag is "1" and CurrentDate otherwise; any other count uses mStartdate. mStartdate must
     * therefore be computed first. A failed parse is logged and returns "". The lenient default
     * parse accepts unpadded text such as "5/3/yyyy".
     */
    private String getCalculatedDate(int days) {

        String ResultDate = "";
        try {
            Date myDate;
            if (days == 1) {
                if (Flag.equalsIgnoreCase("1"))
                    myDate = sdf.parse(TillDate);
                else
                    myDate = sdf.parse(CurrentDate);
            } else
                myDate = sdf.parse(mStartdate);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(myDate);
            // Adding to DAY_OF_YEAR rolls into the next month or year. For example, 29 days after
            // the 6th of a 31-day month is the 4th of the next month.
            calendar.add(Calendar.DAY_OF_YEAR, days);
            Date newDate = null;
            newDate = calendar.getTime();
            ResultDate = sdf.format(newDate);

        } catch (Exception ex) {
            CommonClass.writelog(tag, "getCalculatedDate:177:" + ex.getMessage(), this);
        }

        return ResultDate;

    }

    /**
     * Runs on the UI thread after dateArray has loaded. Each group's CategName becomes a header
     * text, and an entry that fails to read leaves null in its slot. On any exception the spinner
     * is hidden and the main layout stays hidden.
     */
    public void dateformateUI1() {
        try {
            String data[] = new String[dateArray.length()];
            ListOptionGroup = new ArrayList<RadioGroup>(dateArray.length());

            for (int i = 0; i < dateArray.length(); i++) {

                try {
                    data[i] = dateArray.getJSONObject(i).getString("CategName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //setup adapter
            mExpListAdapetr = new SubscribeTimeSlotAdapter(this, dateArray, data);
            // The adapter receives the whole slot array together with the header texts built
            // above.
            mExpListView.setAdapter(mExpListAdapetr);
            // Opening group 0 goes through the expand listener, so it becomes the one tracked open
            // group.
            mExpListView.expandGroup(0);

            mMainLayout.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
        } catch (Exception ex) {
            mProgressbar.setVisibility(View.GONE);
            CommonClass.writelog(tag, "dateformateUI1::214" + ex.getMessage(), this);
        }
    }

    //Delivery Date
    public class getSusbscribeDeliveryTime extends AsyncTask<String, Void, String> {

        public getSusbscribeDeliveryTime() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        /**
         * Returns null on success, with dateArray filled. Otherwise it returns the no-internet
         * constant or the exception's message.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            // Sends the session customer id, the product parameter from onResume and the app
            // version code as a GET through JSONParser.
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VariantIdComaQty", params[0]));
            nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));

            JSONParser jsonParser = new JSONParser();

            if (common.is_internet_connected()) {
                try {
                    final String json_responce = jsonParser.makeHttpRequest(
                            ConstValue.GETSUBSCRIBETIMESLOT, "GET", nameValuePairs);

                    // Written on the worker thread. onPostExecute reads it only after
                    // doInBackground has returned.
                    dateArray = new JSONArray(json_responce);

                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getDeliveryTask.doInBackground() 199 :JSONException Error: " + e.getMessage(), SubscriptionSettingActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getDeliveryTask.doInBackground() 204 :IOException Error: " + e.getMessage(), SubscriptionSettingActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            // Success hands off to dateformateUI1, which hides the spinner. An error opens the
            // crash screen with 1 for the no-internet message and 0 for any other error.
            if (success == null)
                dateformateUI1();
            else {
                mProgressbar.setVisibility(View.GONE);
                if (success.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(SubscriptionSettingActivity.this.getApplicationContext(), 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(SubscriptionSettingActivity.this.getApplicationContext(), 0, tag, success);
                }
            }
        }
    }

    /**
     * Returns the chosen slot as JSON text, or "", which stops navigation. It needs one stored
     * choice per slot group. If dateArray is still null, the exception is caught and logged and ""
     * is returned.
     */
    private String getDeliveryTimeSlot() {
        String Select = "";
        try {
            ArrayList<HashMap<String, String>> array = mySubscribeTime.get_items();
            // A count mismatch means some group has no choice, so the user gets a toast and ""
            // comes back.
            if (array.size() == dateArray.length()) {
                for (int i = 0; i < array.size(); i++) {
                    HashMap<String, String> map = array.get(i);
                    if (i == 0) {
                        // Only item 0 is used. Its SelectedRedio JSON gains a "date" key of the
                        // form Id@time; Id "3" with time "7-9" gives "3@7-9".
                        JSONObject timeSlot = new JSONObject(map.get("SelectedRedio"));
                        String time = timeSlot.getString("time");
                        String id = timeSlot.getString("Id");
                        if (id != null || id.equalsIgnoreCase("")) {
                            timeSlot.put("date", id + "@" + time);
                        }
                        Select = timeSlot.toString();

                    }

                }
            } else {
                common.setToastMessage(getResources().getString(R.string.selecttimeslot));
            }

        } catch (Exception ex) {
            CommonClass.writelog(tag, "getDeliveryTimeSlot:746:" + ex.getMessage(), this);
        }
        return Select;
    }

    /**
     * Prices the plan. params[0] is VarientQty and params[1] is StartEnd. A null result together
     * with userfound means the server answered "1".
     */
    class GetSubscribesummaryDetail extends AsyncTask<String, Void, String> {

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
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                    nameValuePairs.add(new BasicNameValuePair("ProductQty", params[0]));
                    nameValuePairs.add(new BasicNameValuePair("StartEnd", params[1]));
                    nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));

                    JSONParser jParser = new JSONParser();
                    String json = jParser.makeHttpRequest(ConstValue.GETSUBSCRIPTIONAMOUNT, "GET",
                            nameValuePairs);
                    obj = new JSONObject(json);
                    // userfound follows only the response field. The message and the rest of obj
                    // are read later in onPostExecute.
                    if (obj.getString("response").equalsIgnoreCase("1")) {
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } else

                {
                    responseString = ConstValue.COMMON_INTERNETMSG;
                }

            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "doInBackground() JSONException 152 : Error: " + e.getMessage(), SubscriptionSettingActivity.this);
            } catch (Exception e) {
                // Other failures, I/O among them, become the message text. String.valueOf turns a
                // null message into "null", so the result cannot look like success.
                responseString = String.valueOf(e.getMessage());
                e.printStackTrace();
                CommonClass.writelog(tag, "doInBackground() IOException 156 : Error: " + e.getMessage(), SubscriptionSettingActivity.this);
            }

            return responseString;
        }


        @Override
        protected void onPostExecute(String result) {

            try {
                // Navigation needs both a positive response and a slot choice. When the slot check
                // fails, its toast has already been shown and the user stays on this screen.
                if (result == null) {
                    if (userfound) {

                        String timeslotresult = getDeliveryTimeSlot();

                        mProgressbar.setVisibility(View.GONE);

                        if (!timeslotresult.equalsIgnoreCase("")) {
                            // The extras repeat the request strings and product fields under the
                            // key names spelled here, including stratend and Stratdate.
                            startActivity(new Intent(SubscriptionSettingActivity.this, SubscribesummaryActivity.class).putExtra("Jsonobject", obj.toString())
                                    .putExtra("varientqty", VarientQty)
                                    .putExtra("stratend", StartEnd)
                                    .putExtra("Stratdate", mNewStartDate)
                                    .putExtra("timeslot", timeslotresult)
                                    .putExtra("prod_id", mProdId)
                                    .putExtra("prod_url", mProdUrl)
                                    .putExtra("prod_name", mProdName)
                                    .putExtra("prod_altText", mProdAltText)
                                    .putExtra("prod_value", mProdValue)
                                    .putExtra("prod_price", mProdPrice));

                            // The transition animation is applied right after startActivity.
                            common.onClickAnimation(SubscriptionSettingActivity.this);
                        }
                    } else {

                        // For a response other than "1", the form is hidden and the server's
                        // message is shown in the empty-state layout.
                        mMainLayout.setVisibility(View.GONE);
                        mEmptySubSetting.setVisibility(View.VISIBLE);
                        mTxtEmpty.setText(Html.fromHtml(obj.getString("message")));
                        mProgressbar.setVisibility(View.GONE);
                    }
                } else {
                    mProgressbar.setVisibility(View.GONE);
                    // No connection opens the crash screen. Any other error is only logged,
                    // leaving the form visible with the spinner hidden.
                    if (result.equalsIgnoreCase(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(SubscriptionSettingActivity.this, 1, tag, result);
                    } else {
                        CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscriptionSettingActivity.this);
                    }
                }
            } catch (Exception e) {
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "onPostExecute() Exception 134 : Error: " + result, SubscriptionSettingActivity.this);
            }
        }
    }

    /**
     * Fetches the earliest allowed start date and an optional notice, then derives the default
     * start and end. Each failure path still sets dates from a local fallback.
     */
    public class getSusbscribeStartTime extends AsyncTask<String, Void, String> {

        JSONObject jObj;

        public getSusbscribeStartTime() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("VersionCode", ConstValue.COMMON_AppVERSIONCODE));

            JSONParser jsonParser = new JSONParser();

            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETSUBSCRIPTION_DATE, "GET", nameValuePairs);

                    // Newlines are stripped from the response before it is parsed as a JSON
                    // object.
                    json_responce = json_responce.replace("\n", "");

                    jObj = new JSONObject(json_responce);
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getSusbscribeStartTime.doInBackground() 902 :JSONException Error: " + e.getMessage(), SubscriptionSettingActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getSusbscribeStartTime.doInBackground() 907 :IOException Error: " + e.getMessage(), SubscriptionSettingActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    if (jObj != null) {

                        // When startDate is present it becomes the picker minimum. Both branches
                        // below set the same "today" label from the device clock, with mMonth
                        // 1-based. When startDate is absent, the stored dates keep their earlier
                        // values.
                        if (jObj.has("startDate") && jObj.getString("startDate") != null && !jObj.getString("startDate").isEmpty()) {
                            mNewMinStartDate = jObj.getString("startDate");
                            Date strDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("10/08/2018");

                            if (new Date().before(strDate)) {
                                Calendar calendar = Calendar.getInstance();
                                mYear = calendar.get(Calendar.YEAR);
                                mMonth = calendar.get(Calendar.MONTH) + 1;
                                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                                String str1 = mDay + " " + monthArray[mMonth - 1] + " " + mYear;
                                mTxtToday.setText(Html.fromHtml(getResources().getString(R.string.today) + " " + str1));
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                mYear = calendar.get(Calendar.YEAR);
                                mMonth = calendar.get(Calendar.MONTH) + 1;
                                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                                String str1 = mDay + " " + monthArray[mMonth - 1] + " " + mYear;
                                mTxtToday.setText(Html.fromHtml(getResources().getString(R.string.today) + " " + str1));
                            }

                            SimpleDateFormat getFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            SimpleDateFormat convertFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            // startDate arrives as yyyy-MM-dd and becomes CurrentDate in
                            // dd/MM/yyyy. The start is then CurrentDate + 1 (or TillDate + 1 when
                            // Flag is "1"), and the end is start + 29. The order matters because
                            // the end reads mStartdate.
                            Date date = getFormat.parse(mNewMinStartDate);
                            String str = convertFormat.format(date);
                            CurrentDate = str;
                            mStartdate = getCalculatedDate(1);
                            mEndDate = getCalculatedDate(29);

                            String[] part = mStartdate.split("/");
                            String start = part[0] + " " + monthArray[Integer.parseInt(part[1]) - 1] + " " + part[2];
                            mTxtStartDate.setText(Html.fromHtml(start));

                            String[] partend = mEndDate.split("/");
                            String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                            mTxtEndDate.setText(Html.fromHtml(end));
                        }

                        // A non-empty displayMsg shows the message card; otherwise the card is
                        // hidden and its text cleared.
                        if (jObj.has("displayMsg") && jObj.getString("displayMsg") != null && !jObj.getString("displayMsg").isEmpty()) {
                            mTxtSeletDateMessage.setVisibility(View.VISIBLE);
                            mCardSeletDateMessage.setVisibility(View.VISIBLE);
                            mTxtSeletDateMessage.setText(Html.fromHtml(jObj.getString("displayMsg")));
                        } else {

                            mTxtSeletDateMessage.setVisibility(View.GONE);
                            mCardSeletDateMessage.setVisibility(View.GONE);
                            mTxtSeletDateMessage.setText("");
                        }
                    } else {
                        // Without a parsed object, CurrentDate is a fixed literal while the device
                        // date is before that literal, and otherwise today's date. Today's date is
                        // built without zero padding, which the lenient parse still reads. The
                        // start and end are then derived as on the server path.
                        Date strDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("10/08/2018");
                        String str = "";
                        if (new Date().before(strDate)) {
                            Calendar calendar = Calendar.getInstance();
                            mYear = calendar.get(Calendar.YEAR);
                            mMonth = calendar.get(Calendar.MONTH) + 1;
                            mDay = calendar.get(Calendar.DAY_OF_MONTH);
                            str = "10/08/2018";
                            String str1 = mDay + " " + monthArray[mMonth - 1] + " " + mYear;
                            mTxtToday.setText(Html.fromHtml(getResources().getString(R.string.today) + " " + str1));

                        } else {
                            Calendar calendar = Calendar.getInstance();
                            mYear = calendar.get(Calendar.YEAR);
                            mMonth = calendar.get(Calendar.MONTH) + 1;
                            mDay = calendar.get(Calendar.DAY_OF_MONTH);
                            // Built as day/month/year from the 1-based mMonth. For example, the
                            // 5th of March gives "5/3/yyyy", which parses to the same date as
                            // "05/03/yyyy".
                            str = mDay + "/" + mMonth + "/" + mYear;

                            String str1 = mDay + " " + monthArray[mMonth - 1] + " " + mYear;
                            mTxtToday.setText(Html.fromHtml(getResources().getString(R.string.today) + " " + str1));
                        }

                        CurrentDate = str;

                        mStartdate = getCalculatedDate(1);
                        mEndDate = getCalculatedDate(29);

                        String[] part = mStartdate.split("/");
                        String start = part[0] + " " + monthArray[Integer.parseInt(part[1]) - 1] + " " + part[2];
                        mTxtStartDate.setText(Html.fromHtml(start));

                        String[] partend = mEndDate.split("/");
                        String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                        mTxtEndDate.setText(Html.fromHtml(end));
                    }
                } else {

                    // A failed request or missing connection hides the spinner and uses the same
                    // fallback dates, without the crash screen the slot task shows. The success
                    // path leaves the spinner to the slot task.
                    mProgressbar.setVisibility(View.GONE);
                    Date strDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse("10/08/2018");
                    String str = "";
                    if (new Date().before(strDate)) {
                        Calendar calendar = Calendar.getInstance();
                        mYear = calendar.get(Calendar.YEAR);
                        mMonth = calendar.get(Calendar.MONTH) + 1;
                        mDay = calendar.get(Calendar.DAY_OF_MONTH);
                        str = "10/08/2018";
                        String str1 = mDay + " " + monthArray[mMonth - 1] + " " + mYear;
                        mTxtToday.setText(Html.fromHtml(getResources().getString(R.string.today) + " " + str1));

                    } else {
                        Calendar calendar = Calendar.getInstance();
                        mYear = calendar.get(Calendar.YEAR);
                        mMonth = calendar.get(Calendar.MONTH) + 1;
                        mDay = calendar.get(Calendar.DAY_OF_MONTH);
                        str = mDay + "/" + mMonth + "/" + mYear;

                        String str1 = mDay + " " + monthArray[mMonth - 1] + " " + mYear;
                        mTxtToday.setText(Html.fromHtml(getResources().getString(R.string.today) + " " + str1));
                    }

                    CurrentDate = str;

                    mStartdate = getCalculatedDate(1);
                    mEndDate = getCalculatedDate(29);

                    String[] part = mStartdate.split("/");
                    String start = part[0] + " " + monthArray[Integer.parseInt(part[1]) - 1] + " " + part[2];
                    mTxtStartDate.setText(Html.fromHtml(start));

                    String[] partend = mEndDate.split("/");
                    String end = partend[0] + " " + monthArray[Integer.parseInt(partend[1]) - 1] + " " + partend[2];
                    mTxtEndDate.setText(Html.fromHtml(end));
                }
            } catch (Exception ex) {
                // Any failure, such as a startDate in an unexpected format, is printed. Fields
                // keep whatever had been assigned before it.
                ex.printStackTrace();
            }
        }
    }

    /**
     * The Up button calls AppCompatActivity's onBackPressed through super, not this class's
     * override, so the back animation below runs once. The superclass result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(SubscriptionSettingActivity.this);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onOptionsItemSelected() Error:436:" + ex.getMessage(), SubscriptionSettingActivity.this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The back key finishes through the default handling and then applies the same back animation
     * as the Up button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(SubscriptionSettingActivity.this);
    }


}
