/*
 * Lets the user choose how to pay (debit card, credit card, net banking, Paytm or the phonepe
 * option) for an amount passed in the launching Intent, then starts that payment. onCreate reads
 * the Intent; GetDetail then decides which payment modes are shown, and GetBankDetail fills the
 * bank spinner. Pressing the pay button runs GetContinue, which starts one of three fetch tasks
 * that ask the server for a transaction id and gateway fields. Each task's onPostExecute calls
 * TRANSACTIONDETAIL, which opens the Atom PayActivity or the Paytm SDK. Results come back through
 * onActivityResult or the Paytm callback, are saved to session through CommonClass, and lead to
 * SubscriptionResponceActivity when flag is "2" or "3" and to PaymentResponceActivity otherwise.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CardPaymentDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Paytm response values copied out of the callback Bundle, plus the key and keyvalue strings
     * built from them. message holds the Atom "status" extra, and totalAmount is the amount with a
     * ".000" suffix.
     */
    String txtamt, bankname, orderid, status, rescode, txnid, txndate, banktxnid, gateway, currency, chcksmvalid, paymode, mid, key, keyvalue, resmsg,
            totalAmount, message;
    /**
     * amount is the whole number taken from the Intent. i and ids keep the last chosen spinner
     * position and the bank code at that position, and ids is later sent to the Atom net banking
     * screen as "bankid".
     */
    int amount = 0, i = 0, ids = 0;
    Intent newPayIntent;
    Button mBtnPay;
    RadioButton mRadioBtn1, mRadioBtn2, mDCRadio, mCCRadio, mNBRadio, mPaytmRadio, mPhonePeRadio;
    RadioGroup mRadioGrpCard, mRadioGrpAssociateCard;
    RelativeLayout mMainLayout;
    ProgressBar mProgressbar;
    CardView mCardView, mNoticeCard, mCardViewid;
    String tag = "CardPaymentDetailActivity";
    /**
     * Text of the checked associate-card radio, sent to Atom as cardAssociate on the debit or
     * credit card path.
     */
    String cardasso;
    CommonClass common;
    Spinner spinner;
    /**
     * obj receives the bank list response and jobj the latest transaction response. objCard
     * receives the payment-mode settings that GetDetail applies to the radios.
     */
    JSONObject obj, jobj, objCard;
    /**
     * Kept in step with the Spinner list below: entry n holds the numeric code for the bank name
     * at entry n, so GetContinue can turn a spinner position into a code.
     */
    ArrayList<Integer> mArrayId = new ArrayList<>();
    /**
     * Named like the widget class. When a simple name could mean either a variable or a type, Java
     * picks the variable, so Spinner.add(...) in GetBankDetail reaches this list, not the class.
     */
    ArrayList<String> Spinner = new ArrayList<>();
    /**
     * Raw bank objects filled on the background thread of GetBankDetail and read in its
     * onPostExecute on the UI thread.
     */
    ArrayList<JSONObject> mPostItems = new ArrayList<>();
    /**
     * Shared by the three transaction fetch tasks: each onPreExecute replaces it, and the matching
     * onPostExecute dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Code sent to the server as CardType: "NB", "PHONE PE", "PAYTM", "DC" or "CC". It is also
     * passed to Atom as cardtype.
     */
    String radiotxt = "";
    TextView mTxtNotice, mTxtPhonePe;
    /**
     * These fields are filled by whichever transaction fetch task succeeded last.
     * TRANSACTIONDETAIL will not continue while any of them, or transactionId, is blank.
     */
    String loginId = "";
    String paymentgateway = "ATOM";
    String transactionId = "";
    String doc = "";
    String MerchantId = "";
    String pwd = "";
    String ClientCode = "";
    String CustAcc = "";
    String ProductId = "";
    String ChannelId = "";
    /**
     * Set only by getPaytmDetail and passed unchanged into the Paytm order parameters.
     */
    String CHECKSUMHASH = "";
    String CALLBACK_URL = "";
    /**
     * Used as STATUS for Paytm callbacks that bring no response Bundle, so every failure path
     * still writes a status to session.
     */
    String statusother = "TXN_FAILURE";
    /**
     * Comes from the Intent. "2" and "3" send every result to the subscription response screen;
     * any other value sends it to the payment response screen.
     */
    String flag = "";
    /**
     * Sent as SubscriptionId by every fetch task. It stays "0" unless flag is "2" or "3".
     */
    String mSub_id = "0";
    /**
     * Label text of the checked mode radio. GetContinue sets it, and TRANSACTIONDETAIL compares it
     * again after the fetch, so it must not change while a fetch is running.
     */
    String card;
    ScrollView scrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_payment_detail);
        // Keeps the soft keyboard closed when the screen opens. onStart sets the same mode again.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(this.getResources().getString(R.string.paymentmod));
            CommonClass.AnalyticCall(this, tag, "45");
            // init must run first, because initlistner and everything below use the views it looks
            // up.
            init();
            initlistner();

            // If the "flag" extra is missing, equalsIgnoreCase throws. The catch at the end then
            // logs it, and the network calls and the radio listener below are never set up.
            flag = this.getIntent().getStringExtra("flag");
            // Each flag value reads the amount from its own extra key: "pay" for "0", "amount" for
            // "3", and "Ammount" for "2" and any other value.
            if (flag.equalsIgnoreCase("0")) {
                ((RadioButton) mRadioGrpCard.getChildAt(4)).setChecked(true);
                // The fifth radio is checked before the change listener below is attached, so the
                // listener does not run for it. The associate-card panel is hidden here by hand
                // instead.
                mCardView.setVisibility(View.GONE);
                amount = this.getIntent().getExtras().getInt("pay");
            } else if (flag.equalsIgnoreCase("2")) {
                // For flag "2" no radio is preselected here, so the user must pick one before
                // GetContinue will proceed.
                mSub_id = this.getIntent().getStringExtra("sub_id");
                amount = this.getIntent().getExtras().getInt("Ammount");
            } else if (flag.equalsIgnoreCase("3")) {
                ((RadioButton) mRadioGrpCard.getChildAt(4)).setChecked(true);
                mCardView.setVisibility(View.GONE);
                amount = this.getIntent().getExtras().getInt("amount");
                mSub_id = this.getIntent().getStringExtra("sub_id");
            } else {
                ((RadioButton) mRadioGrpCard.getChildAt(0)).setChecked(true);
                amount = this.getIntent().getExtras().getInt("Ammount");
            }
            // Atom expects a decimal amount, so 250 becomes "250.000". The Paytm order and net
            // banking use the plain amount.
            totalAmount = amount + ".000";
            mBtnPay.setClickable(true);
            if (common.is_internet_connected()) {
                // Both tasks are started together. Their onPostExecute methods run on the UI
                // thread, so the radio settings and the spinner contents can arrive in either
                // order.
                new GetDetail().execute();
                new GetBankDetail().execute();
            } else {
                // Mode 1 of AppCrashScreen is the one passed whenever the message is the
                // no-internet text.
                CommonClass.AppCrashScreen(this, 1, tag, ConstValue.COMMON_INTERNETMSG);
            }
            // Attached after the preselection above, so only changes the user makes show or hide
            // the extra panels.
            mRadioGrpCard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                    // Phonepe and Paytm need no extra input, so both panels are hidden. Debit and
                    // credit card show the associate-card panel, and net banking shows the bank
                    // panel.
                    switch (i) {
                        case R.id.phonepe:
                            mCardView.setVisibility(View.GONE);
                            mCardViewid.setVisibility(View.GONE);
                            break;
                        case R.id.dc:
                            mCardView.setVisibility(View.VISIBLE);
                            mCardViewid.setVisibility(View.GONE);
                            // Scrolls toward the panel that was just shown so the user can reach
                            // it.
                            scrollview.arrowScroll(ScrollView.FOCUS_DOWN);
                            break;
                        case R.id.cc:
                            mCardViewid.setVisibility(View.GONE);
                            mCardView.setVisibility(View.VISIBLE);
                            scrollview.arrowScroll(ScrollView.FOCUS_DOWN);
                            break;
                        case R.id.Paytm:
                            mCardView.setVisibility(View.GONE);
                            mCardViewid.setVisibility(View.GONE);
                            break;
                        case R.id.NB:
                            mCardView.setVisibility(View.GONE);
                            mCardViewid.setVisibility(View.VISIBLE);
                            scrollview.arrowScroll(ScrollView.FOCUS_DOWN);
                            break;
                    }
                }
            });

        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate:Error:" + 164 + ex.getMessage(), this);
        }

    }


    /**
     * CommonClass is created before the views, because later calls such as is_internet_connected
     * and setSession depend on it. A failed lookup is only logged, so a view field can remain
     * null.
     */
    private void init() {
        try {
            common = new CommonClass(this);
            mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
            mMainLayout = (RelativeLayout) this.findViewById(R.id.cradlayout);
            mTxtPhonePe = (TextView) this.findViewById(R.id.LLphonepe);
            mPhonePeRadio = (RadioButton) this.findViewById(R.id.phonepe);
            mDCRadio = (RadioButton) this.findViewById(R.id.dc);
            mCCRadio = (RadioButton) this.findViewById(R.id.cc);
            mPaytmRadio = (RadioButton) this.findViewById(R.id.Paytm);
            mNBRadio = (RadioButton) this.findViewById(R.id.NB);
            mTxtNotice = (TextView) this.findViewById(R.id.noticetxt);
            mNoticeCard = (CardView) this.findViewById(R.id.noticecard);
            mRadioGrpCard = (RadioGroup) this.findViewById(R.id.cardtypeRG);
            mRadioGrpAssociateCard = (RadioGroup) this.findViewById(R.id.cardAssociatetypeRG);
            mCardView = (CardView) this.findViewById(R.id.cardassociatetype);
            mCardViewid = (CardView) this.findViewById(R.id.cardnetbanking);
            spinner = (Spinner) this.findViewById(R.id.spinnerbnk);
            mBtnPay = (Button) this.findViewById(R.id.Continuepay);
            scrollview = (ScrollView) this.findViewById(R.id.scrollview);
        } catch (Exception ex) {
            CommonClass.writelog(tag, "init():" + 274 + ":" + ex.getMessage(), this);
        }
    }

    /**
     * Only the pay button uses this class as its click listener. An exception here is dropped
     * without a log.
     */
    private void initlistner() {
        try {
            mBtnPay.setOnClickListener(this);
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the pay button to GetContinue. Any other view id is ignored.
     */
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.Continuepay:
                    GetContinue();
                    break;
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onClick():" + 286 + ":" + ex.getMessage(), this);
        }
    }

    protected void onResume() {
        super.onResume();

    }

    /**
     * Checks the input and starts the fetch task for the chosen mode. The order of checks matters:
     * net banking, Phonepe and Paytm are matched before the minimum amount test, so the minimum
     * applies only to debit and credit cards. Each branch disables the pay button until the task's
     * onPostExecute turns it back on.
     */
    private void GetContinue() {
        if (common.is_internet_connected()) {
            try {
                int selectedId1, selectedId2;
                selectedId1 = mRadioGrpCard.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when no radio in the group is checked.
                if (selectedId1 != -1) {
                    mRadioBtn1 = (RadioButton) findViewById(selectedId1);
                    if (mRadioBtn1 != null && (!mRadioBtn1.getText().toString().equals("") || !mRadioBtn1.getText().toString().equals(null))) {
                        card = String.valueOf(mRadioBtn1.getText());
                        // Modes are identified by comparing the radio label with string resources,
                        // so a label that matches none of them falls through to the card branch.
                        if (card.equals(getResources().getString(R.string.netbanking))) {
                            radiotxt = "NB";
                            // Spinner position maps to mArrayId by index. If the bank list is
                            // empty the position is -1, get throws, and the catch below logs the
                            // exception without starting a task.
                            i = spinner.getSelectedItemPosition();
                            ids = mArrayId.get(i).intValue();
                            String bankname = String.valueOf(spinner.getSelectedItem());
                            // Blocks repeated taps while the fetch is running. The task's
                            // onPostExecute makes the button clickable again.
                            mBtnPay.setClickable(false);
                            getCardDetail mytask = new getCardDetail();
                            // Arguments are amount, CardType, CardAssociate, BankCode and
                            // BankName. Net banking leaves CardAssociate empty and sends the plain
                            // amount, for example "250".
                            mytask.execute(String.valueOf(amount), radiotxt, "", String.valueOf(ids), bankname);
                        }else if (card.equals(getResources().getString(R.string.Phonepe))) {
                            radiotxt = "PHONE PE";
                            mBtnPay.setClickable(false);
                            getPhonePeDetail mytask = new getPhonePeDetail();
                            mytask.execute(String.valueOf(amount), radiotxt);
                        }else if (card.equals(getResources().getString(R.string.paytm))) {
                            radiotxt = "PAYTM";
                            mBtnPay.setClickable(false);
                            getPaytmDetail mytask = new getPaytmDetail();
                            mytask.execute(String.valueOf(amount), radiotxt);
                        } else if ((amount < 50)) {
                            common.setToastMessage(getResources().getString(R.string.crMinTxt));
                        } else {
                            if (card.equals(getResources().getString(R.string.dc))) {
                                radiotxt = "DC";
                            } else if (card.equals(getResources().getString(R.string.cc))) {
                                radiotxt = "CC";
                            }
                            // Card payments also need a choice in the associate-card group.
                            // Without one, only a toast is shown and the button stays clickable.
                            selectedId2 = mRadioGrpAssociateCard.getCheckedRadioButtonId();
                            if (selectedId2 != -1) {
                                mRadioBtn2 = (RadioButton) findViewById(selectedId2);
                                cardasso = String.valueOf(mRadioBtn2.getText());
                                mBtnPay.setClickable(false);
                                getCardDetail mytask = new getCardDetail();
                                // The card path sends totalAmount, for example "250.000", and
                                // leaves BankCode and BankName empty.
                                mytask.execute(String.valueOf(totalAmount), radiotxt, String.valueOf(mRadioBtn2.getText()), "", "");
                            } else {
                                common.setToastMessage(getResources().getString(R.string.selectappcardtype));
                            }
                        }
                    } else {
                        common.setToastMessage(getResources().getString(R.string.selectcardtype));
                    }
                } else {
                    common.setToastMessage(getResources().getString(R.string.selectpaymode));
                }
            } catch (Exception ex) {
                // Failures here, such as an empty bank list, are logged and the user stays on the
                // screen.
                common.ShowAndroidLog(this, "CardPaymentDetailActivity", "Error::" + ex.getMessage() + "::StackTrace::" + ex.getStackTrace());
            }

        } else {
            // Without a connection nothing is started and the button stays clickable.
            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
        }

    }

    /**
     * Called from the fetch tasks' onPostExecute once a transaction id is found. If any gateway
     * field is blank it only re-enables the pay button. Otherwise it opens the screen for the mode
     * named by card.
     */
    private void TRANSACTIONDETAIL() {
        try {
            if ((transactionId.equalsIgnoreCase("") || transactionId.toString().trim().equalsIgnoreCase("") || transactionId == null)
                    || (MerchantId.equalsIgnoreCase("") || MerchantId.toString().trim().equalsIgnoreCase(""))
                    || (loginId.equalsIgnoreCase("") || loginId.toString().trim().equalsIgnoreCase(""))
                    || (pwd.equalsIgnoreCase("") || pwd.toString().trim().equalsIgnoreCase("")) ||
                    (ProductId.equalsIgnoreCase("") || ProductId.toString().trim().equalsIgnoreCase("")) ||
                    (ClientCode.equalsIgnoreCase("") || ClientCode.toString().trim().equalsIgnoreCase("")) ||
                    (CustAcc.equalsIgnoreCase("") || CustAcc.toString().trim().equalsIgnoreCase("")) ||
                    (ChannelId.equalsIgnoreCase("") || ChannelId.toString().trim().equalsIgnoreCase(""))) {
                // A blank field stops the payment without a message, so the user sees the dialog
                // close and can tap pay again.
                mBtnPay.setClickable(true);
            } else {
                // Same label comparison as GetContinue. Debit and credit card both end in
                // getAtomTransction.
                if (card.equals(getResources().getString(R.string.netbanking))) {
                    GetAtomNetBankingTransction();
                } else if (card.equals(getResources().getString(R.string.Phonepe))) {
                    GetPhonePeTransction();
                } else if (card.equals(getResources().getString(R.string.paytm))) {
                    GetPaytmTransction();
                } else {
                    getAtomTransction();
                }
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "TRANSACTIONDETAIL:payment Gateway::" + ex.getMessage(), this);
        }
    }

    private void GetPhonePeTransction() {

    }

    /**
     * Opens the Atom PayActivity for a card payment with request code 1. onActivityResult handles
     * its reply.
     */
    private void getAtomTransction() {
        try {
            newPayIntent = new Intent(this, PayActivity.class);
            // The merchant, login and password extras are fixed strings. The fetched MerchantId,
            // loginId and pwd are only checked for blanks in TRANSACTIONDETAIL.
            newPayIntent.putExtra("merchantId", "YOUR_ATOM_MERCHANT_ID");
            newPayIntent.putExtra("txnscamt", "0");
            newPayIntent.putExtra("loginid", "YOUR_ATOM_LOGIN_ID");
            newPayIntent.putExtra("password", "YOUR_ATOM_PASSWORD");
            newPayIntent.putExtra("prodid", ProductId);
            newPayIntent.putExtra("txncurr", "INR");
            newPayIntent.putExtra("clientcode", ClientCode);
            newPayIntent.putExtra("custacc", CustAcc);
            newPayIntent.putExtra("channelid", ChannelId);
            // Atom receives the suffixed amount, for example "250.000", and the transaction id and
            // date ("Doc") from the server.
            newPayIntent.putExtra("amt", totalAmount);
            newPayIntent.putExtra("txnid", transactionId);
            newPayIntent.putExtra("date", doc);
            // cardtype is "DC" or "CC", and cardAssociate is the associate radio text saved in
            // GetContinue.
            newPayIntent.putExtra("cardtype", radiotxt);
            newPayIntent.putExtra("cardAssociate", cardasso);
            newPayIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            // The session value stored under COMMON_KEY is the one sent as the server's
            // CustomerId, and it is also used here as customerName.
            newPayIntent.putExtra("customerName", common.getSession(ConstValue.COMMON_KEY));
            // The button is re-enabled before the gateway opens, so returning to this screen lets
            // the user pay again.
            mBtnPay.setClickable(true);
            // Request code 1 is the value onActivityResult uses to read the Atom response arrays.
            startActivityForResult(newPayIntent, 1);

        } catch (Exception ex) {
            CommonClass.writelog(tag, "getAtomTransction::982::" + ex.getMessage(), this);
        }
    }

    /**
     * Builds a Paytm order from the fetched transaction id, merchant id, checksum and callback URL
     * and starts the payment. Every callback writes status, key and keyvalue to session and then
     * opens a response screen, so the outcome reaches the next screen only through those session
     * values.
     */
    private void GetPaytmTransction() {
        try {
            // Uses the production environment of the Paytm SDK.
            PaytmPGService Service = PaytmPGService.getProductionService();
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("ORDER_ID", transactionId);
            paramMap.put("MID", MerchantId);
            paramMap.put("CUST_ID", common.getSession(ConstValue.COMMON_KEY));
            paramMap.put("CHANNEL_ID", "WAP");
            paramMap.put("INDUSTRY_TYPE_ID", "Retail109");
            paramMap.put("WEBSITE", "YOUR_PAYTM_WEBSITE");
            // Paytm receives the plain amount, for example "250", not totalAmount.
            paramMap.put("TXN_AMOUNT", String.valueOf(amount));
            paramMap.put("EMAIL", "youremail@gmail.com");
            paramMap.put("MOBILE_NO", common.getSession(ConstValue.COMMON_MOBILEKEY));
            // Checksum and callback URL come from the server response read by getPaytmDetail.
            paramMap.put("CHECKSUMHASH", CHECKSUMHASH);
            paramMap.put("CALLBACK_URL",CALLBACK_URL);
            PaytmOrder Order = new PaytmOrder(paramMap);
            // The order must be initialized on the service before startPaymentTransaction.
            Service.initialize(Order, null);
            Service.startPaymentTransaction(this, true, true, new PaytmPaymentTransactionCallback() {
                @Override
                public void onTransactionResponse(Bundle bundle) {
                    // On a response, every value is read from the Bundle by name; a missing name
                    // gives null, which then appears as "null" in keyvalue.
                    status = bundle.getString("STATUS");
                    bankname = bundle.getString("BANKNAME");
                    orderid = bundle.getString("ORDERID");
                    txtamt = bundle.getString("TXNAMOUNT");
                    txndate = bundle.getString("TXNDATE");
                    mid = bundle.getString("MID");
                    txnid = bundle.getString("TXNID");
                    rescode = bundle.getString("RESPCODE");
                    paymode = bundle.getString("PAYMENTMODE");
                    banktxnid = bundle.getString("BANKTXNID");
                    currency = bundle.getString("CURRENCY");
                    gateway = bundle.getString("GATEWAYNAME");
                    chcksmvalid = bundle.getString("IS_CHECKSUM_VALID");
                    resmsg = bundle.getString("RESPMSG");
                    // key and keyvalue match by position: the first name in key, STATUS, pairs
                    // with the first value, status, and so on up to RESPMSG.
                    key = "{STATUS,BANKNAME,ORDERID,TXNAMOUNT,TXNDATE,MID,TXNID,RESPCODE,PAYMENTMODE,BANKTXNID,CURRENCY,GATEWAYNAME,IS_CHECKSUM_VALID,RESPMSG}";
                    keyvalue = "{" + status + "," + bankname + "," + orderid + "," + txtamt + "," + txndate + "," + mid + "," + txnid + "," + rescode + "," + paymode + "," + banktxnid + "," + currency + "," + gateway + "," + chcksmvalid + "," + resmsg + "}";
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, status);
                    common.setSession(ConstValue.COMMON_PAYTMKEY, key);
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, keyvalue);

                    // Subscription flows ("2", "3") go to the subscription screen with sub_id.
                    // Other flows go to the payment response screen.
                    if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                        Intent i = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("sub_id", mSub_id);
                        i.putExtra("Flag", "1");
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    } else {
                        Intent i = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        // PAYGATESTATUS is "1" on every Paytm path, success or failure, so the
                        // result screen must read the session status to tell them apart.
                        i.putExtra("PAYGATESTATUS", "1");
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                    }
                }

                @Override
                public void onTransactionCancel(String s, Bundle bundle) {
                    // A cancel with a Bundle records eight of the response names instead of
                    // fourteen.
                    status = bundle.getString("STATUS");
                    orderid = bundle.getString("ORDERID");
                    txtamt = bundle.getString("TXNAMOUNT");
                    mid = bundle.getString("MID");
                    txnid = bundle.getString("TXNID");
                    rescode = bundle.getString("RESPCODE");
                    chcksmvalid = bundle.getString("IS_CHECKSUM_VALID");
                    resmsg = bundle.getString("RESPMSG");
                    key = "{STATUS,ORDERID,TXNAMOUNT,MID,TXNID,RESPCODE,IS_CHECKSUM_VALID,RESPMSG}";
                    keyvalue = "{" + status + "," + orderid + "," + txtamt + "," + mid + "," + txnid + "," + rescode + "," + chcksmvalid + "," + resmsg + "}";
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, status);
                    common.setSession(ConstValue.COMMON_PAYTMKEY, key);
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, keyvalue);
                    if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                        Intent i = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("Flag", "1");
                        i.putExtra("sub_id", mSub_id);
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    } else {
                        Intent i = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("PAYGATESTATUS", "1");
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                    }
                }

                @Override
                public void networkNotAvailable() {
                    // No Bundle is available here, so keyvalue is built from local state:
                    // statusother, transactionId, totalAmount, a fixed merchant value and "Y",
                    // with the callback name as the message.
                    key = "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                    keyvalue = "{" + statusother + "," + transactionId + "," + totalAmount + ",YOUR_PAYTM_MID,Y,networkNotAvailable}";
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, statusother);
                    common.setSession(ConstValue.COMMON_PAYTMKEY, key);
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, keyvalue);
                    if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                        Intent i = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("Flag", "1");
                        i.putExtra("sub_id", mSub_id);
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    } else {
                        Intent i = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("PAYGATESTATUS", "1");
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                    }
                }

                @Override
                public void clientAuthenticationFailed(String s) {
                    key = "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                    // The message slot holds the text the SDK passes in s.
                    keyvalue = "{" + statusother + "," + transactionId + "," + totalAmount + ",YOUR_PAYTM_MID,Y," + s + "}";
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, statusother);
                    common.setSession(ConstValue.COMMON_PAYTMKEY, key);
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, keyvalue);
                    if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                        Intent i = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("Flag", "1");
                        i.putExtra("sub_id", mSub_id);
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    } else {
                        Intent i = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("PAYGATESTATUS", "1");
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                    }
                }

                @Override
                public void someUIErrorOccurred(String s) {
                    key = "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                    // Same fixed form as networkNotAvailable, with the SDK's text s as the
                    // message.
                    keyvalue = "{" + statusother + "," + transactionId + "," + totalAmount + ",YOUR_PAYTM_MID,Y," + s + "}";
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, statusother);
                    common.setSession(ConstValue.COMMON_PAYTMKEY, key);
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, keyvalue);

                    if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                        Intent i = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("Flag", "1");
                        i.putExtra("sub_id", mSub_id);
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    } else {
                        Intent i = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("PAYGATESTATUS", "1");
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                    }
                }

                @Override
                public void onErrorLoadingWebPage(int i, String s, String s1) {
                    key = "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                    // Only the second argument is kept as the message. The error code i and the
                    // third argument are not stored.
                    keyvalue = "{" + statusother + "," + transactionId + "," + totalAmount + ",YOUR_PAYTM_MID,Y," + s + "}";
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, statusother);
                    common.setSession(ConstValue.COMMON_PAYTMKEY, key);
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, keyvalue);
                    if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                        Intent in = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                        in.putExtra("PAYGATEWAY", "PAYTM");
                        in.putExtra("Flag", "1");
                        in.putExtra("sub_id", mSub_id);
                        in.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(in);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    } else {
                        Intent in = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                        in.putExtra("PAYGATEWAY", "PAYTM");
                        in.putExtra("PAYGATESTATUS", "1");
                        in.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(in);
                    }
                }

                @Override
                public void onBackPressedCancelTransaction() {
                    key = "{STATUS,ORDERID,TXNAMOUNT,MID,IS_CHECKSUM_VALID,RESPMSG}";
                    // Backing out of the Paytm screen is recorded as a failure with statusother.
                    keyvalue = "{" + statusother + "," + transactionId + "," + totalAmount + ",YOUR_PAYTM_MID,Y,onBackPressedCancelTransaction}";
                    common.setSession(ConstValue.COMMON_PAYTMMESSAGE, statusother);
                    common.setSession(ConstValue.COMMON_PAYTMKEY, key);
                    common.setSession(ConstValue.COMMON_PAYTMKEYVALUE, keyvalue);
                    if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                        Intent i = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("Flag", "1");
                        i.putExtra("sub_id", mSub_id);
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    } else {
                        Intent i = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "PAYTM");
                        i.putExtra("PAYGATESTATUS", "1");
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    }
                }
            });

        } catch (Exception ex) {
            // An exception here is only printed to the stack trace; the button has already been
            // made clickable by the fetch task.
            ex.printStackTrace();
        }
    }

    /**
     * Opens the Atom PayActivity for net banking with request code 1. Unlike the card path it
     * sends bankid, the code chosen in the spinner, and sends no channelid, cardtype or
     * cardAssociate.
     */
    private void GetAtomNetBankingTransction() {
        try {
            newPayIntent = new Intent(this, PayActivity.class);
            newPayIntent.putExtra("merchantId", "YOUR_ATOM_MERCHANT_ID");
            newPayIntent.putExtra("txnscamt", "0");
            newPayIntent.putExtra("loginid", "YOUR_ATOM_LOGIN_ID");
            newPayIntent.putExtra("password", "YOUR_ATOM_PASSWORD");
            newPayIntent.putExtra("prodid", ProductId);
            newPayIntent.putExtra("txncurr", "INR");
            newPayIntent.putExtra("clientcode", ClientCode);
            newPayIntent.putExtra("custacc", CustAcc);
            newPayIntent.putExtra("amt", totalAmount);
            newPayIntent.putExtra("txnid", transactionId);
            newPayIntent.putExtra("date", doc);
            // ids comes from mArrayId at the spinner position chosen in GetContinue.
            newPayIntent.putExtra("bankid", ids);
            newPayIntent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
            newPayIntent.putExtra("customerName", common.getSession(ConstValue.COMMON_KEY));
            mBtnPay.setClickable(true);
            startActivityForResult(newPayIntent, 1);
        } catch (Exception E) {
            CommonClass.writelog(tag, "GetAtomNetBankingTransction:" + 1240 + ":" + E.getMessage(), this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // With no data Intent, nothing is stored and no screen is opened; the user stays here.
            if (data != null) {
                try {
                    message = data.getStringExtra("status");
                    String resKey[] = data.getStringArrayExtra("responseKeyArray");
                    String resValue[] = data.getStringArrayExtra("responseValueArray");
                    // Both arrays must be present. The loop indexes the value array by the length
                    // of the key array, so the two are expected to have the same length.
                    if (resKey != null && resValue != null) {
                        String respKey = "{";
                        String respVal = "{";
                        // Keys ["a","b"] with values ["1","2"] give "{a,b,}" and "{1,2,}", each
                        // ending with a comma before the closing brace.
                        for (int i = 0; i < resKey.length; i++) {
                            respKey += (resKey[i] + ",");
                            respVal += (resValue[i] + ",");
                        }
                        respKey += '}';
                        respVal += '}';
                        // Writes the transaction id, status and both joined strings to the app log
                        // before storing them in session.
                        CommonClass.writelog("TransactionId", transactionId, this);
                        CommonClass.writelog("message", message, this);
                        CommonClass.writelog("reskey", String.valueOf(respKey), this);
                        CommonClass.writelog("resvalue", String.valueOf(respVal), this);
                        common.setSession(ConstValue.COMMON_PAYMENTMESSAGE, message);
                        common.setSession(ConstValue.COMMON_PAYMENTKEY, respKey);
                        common.setSession(ConstValue.COMMON_PAYMENTKEYVALUE, respVal);
                    }
                    // This checks the field flag from the Intent. The local variable with the same
                    // name is declared only inside the else branch.
                    if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                        Intent i = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "ATOM");
                        i.putExtra("Flag", "1");
                        i.putExtra("sub_id", mSub_id);
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                        common.onClickAnimation(CardPaymentDetailActivity.this);
                    } else {
                        // Shadows the field within this branch: here it holds the PAYGATESTATUS
                        // value, not the Intent flag.
                        String flag;
                        // A status of "transaction failed!" in any case gives "2", and any other
                        // status gives "0". A null status makes equalsIgnoreCase throw, and the
                        // catch below logs it without opening a screen.
                        if (message.equalsIgnoreCase("Transaction Failed!")) {
                            flag = "2";
                        } else {
                            flag = "0";
                        }
                        Intent i = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                        i.putExtra("PAYGATEWAY", "ATOM");
                        i.putExtra("PAYGATESTATUS", flag);
                        i.putExtra("PAYGATEAMOUNT", amount);
                        startActivity(i);
                    }

                } catch (Exception ex) {
                    CommonClass.writelog(tag, "Error_on_Responce::" + 491 + ex.getMessage(), this);
                }
            }

        } else if (requestCode == 2) {
            // txnResult is never assigned a value from data, so the session message stored below
            // is always an empty string.
            String txnResult = "";
            if (data != null) {
                data.getExtras();
            }
            if (flag.equalsIgnoreCase("2") || flag.equalsIgnoreCase("3")) {
                Intent i = new Intent(CardPaymentDetailActivity.this, SubscriptionResponceActivity.class);
                i.putExtra("PAYGATEWAY", "PHONEPE");
                i.putExtra("Flag", "1");
                i.putExtra("sub_id", mSub_id);
                i.putExtra("PAYGATEAMOUNT", amount);
                startActivity(i);
                common.onClickAnimation(CardPaymentDetailActivity.this);
            } else {
                // Only the non-subscription path stores the message, and it always reports
                // PAYGATESTATUS "0".
                common.setSession(ConstValue.COMMON_PHONEPEMESSAGE, txnResult);
                Intent i = new Intent(CardPaymentDetailActivity.this, PaymentResponceActivity.class);
                i.putExtra("PAYGATEWAY", "PHONEPE");
                i.putExtra("PAYGATESTATUS", "0");
                i.putExtra("PAYGATEAMOUNT", amount);
                startActivity(i);
            }

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }
        } catch (Exception ex) {
            Log.e("ViewCartActivity", "onOptionsItemSelected() Error:" + 118 + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }


    /**
     * Fetches a phonepe transaction from the server and hands the result to TRANSACTIONDETAIL.
     * doInBackground returns null when the request and parsing worked, the error text when they
     * failed, or the no-internet text when offline; userfound tells onPostExecute whether a usable
     * id came back.
     */
    public class getPhonePeDetail extends AsyncTask<String, Void, String> {
        /**
         * Set only on the background thread and read in onPostExecute, which runs after
         * doInBackground returns.
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be dismissed by the user, so it stays until onPostExecute closes
            // it.
            dialog = new ProgressDialog(CardPaymentDetailActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            // null means the request and parsing ended without an exception, which does not mean
            // an id was found.
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("Mobile", common.getSession(ConstValue.COMMON_MOBILEKEY)));
            nameValuePairs.add(new BasicNameValuePair("Amount", params[0]));
            nameValuePairs.add(new BasicNameValuePair("CardType", params[1]));
            nameValuePairs.add(new BasicNameValuePair("AppName", ConstValue.APP_NAME));
            nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSub_id));
            // Of the three transaction fetch tasks, only this one also sends versionCode.
            nameValuePairs.add(new BasicNameValuePair("versionCode", ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETPHONEPETRANSACTION, "GET", nameValuePairs);
                    jobj = new JSONObject(json_responce);
                    // An absent key, "0" or "" all count as no transaction, so userfound stays
                    // false.
                    if (jobj.has("TransactionId") && !jobj.getString("TransactionId").equalsIgnoreCase("0") && !jobj.getString("TransactionId").equalsIgnoreCase("")) {
                        transactionId = jobj.getString("TransactionId");
                        // The id is stored in session under the phonepe key, separately from the
                        // Paytm and card ids.
                        common.setSession(ConstValue.COMMON_PHONEPEID, transactionId);
                        doc = jobj.getString("Doc");
                        MerchantId = jobj.getString("MerchantId");
                        loginId = jobj.getString("LoginId");
                        pwd = jobj.getString("pwd");
                        ClientCode = jobj.getString("ClientCode");
                        CustAcc = jobj.getString("CustAcc");
                        ProductId = jobj.getString("ProductId");
                        ChannelId = jobj.getString("ChannelId");
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    // A missing field makes getString throw, so the returned message becomes the
                    // text for the error screen. transactionId may already have been overwritten
                    // by then.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() " + 326 + " :JSONException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() " + 331 + " :IOException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                }
            } else {
                // The no-internet text is returned as a marker; onPostExecute checks for this
                // exact value to choose error screen mode 1.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPostExecute");
                    if (userfound) {
                        // TRANSACTIONDETAIL runs before the dialog is dismissed, so the gateway is
                        // started while the dialog is still showing.
                        TRANSACTIONDETAIL();
                    } else {
                        CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 0, tag, "TransactionId not found");
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 0, tag, success);
                }
                // Runs after every branch above. If one of them throws, the catch only logs, and
                // the dialog and the disabled button stay as they are.
                dialog.dismiss();
                mBtnPay.setClickable(true);
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getCardDetail:onPostExecute() " + 360 + " : Error: " + ex.getMessage(), CardPaymentDetailActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Same flow as getPhonePeDetail, with a different endpoint, no versionCode parameter, and two
     * more fields read for the Paytm order.
     */
    public class getPaytmDetail extends AsyncTask<String, Void, String> {
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CardPaymentDetailActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("Mobile", common.getSession(ConstValue.COMMON_MOBILEKEY)));
            nameValuePairs.add(new BasicNameValuePair("Amount", params[0]));
            nameValuePairs.add(new BasicNameValuePair("CardType", params[1]));
            nameValuePairs.add(new BasicNameValuePair("AppName", ConstValue.APP_NAME));
            nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSub_id));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    // Calls the Paytm transaction endpoint with the same customer, amount, mode
                    // and subscription parameters.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETPAYTMTRANSACTION, "GET", nameValuePairs);
                    jobj = new JSONObject(json_responce);
                    if (jobj.has("TransactionId") && !jobj.getString("TransactionId").equalsIgnoreCase("0") && !jobj.getString("TransactionId").equalsIgnoreCase("")) {
                        transactionId = jobj.getString("TransactionId");
                        // Stored under the Paytm session key, which is different from the keys the
                        // other two tasks use.
                        common.setSession(ConstValue.COMMON_PAYTMID, transactionId);
                        doc = jobj.getString("Doc");
                        MerchantId = jobj.getString("MerchantId");
                        loginId = jobj.getString("LoginId");
                        pwd = jobj.getString("pwd");
                        ClientCode = jobj.getString("ClientCode");
                        CustAcc = jobj.getString("CustAcc");
                        ProductId = jobj.getString("ProductId");
                        ChannelId = jobj.getString("ChannelId");
                        // Both extra fields must be present in the response. Otherwise getString
                        // throws and the task reports the error.
                        CHECKSUMHASH = jobj.getString("CHECKSUMHASH");
                        CALLBACK_URL = jobj.getString("CALLBACK_URL");
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() " + 326 + " :JSONException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() " + 331 + " :IOException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPostExecute");
                    if (userfound) {
                        TRANSACTIONDETAIL();
                    } else {
                        CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 0, tag, "TransactionId not found");
                    }
                } else if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 0, tag, success);
                }
                dialog.dismiss();
                mBtnPay.setClickable(true);
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getCardDetail:onPostExecute() " + 360 + " : Error: " + ex.getMessage(), CardPaymentDetailActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Fetches a transaction for debit card, credit card or net banking. GetContinue passes five
     * arguments in this order: amount, CardType, CardAssociate, BankCode, BankName. Empty strings
     * fill the slots that do not apply.
     */
    public class getCardDetail extends AsyncTask<String, Void, String> {
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CardPaymentDetailActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPreExecute");
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("Mobile", common.getSession(ConstValue.COMMON_MOBILEKEY)));
            // params[0] is "250.000" on the card path and "250" on the net banking path, so the
            // server receives both forms.
            nameValuePairs.add(new BasicNameValuePair("Amount", params[0]));
            nameValuePairs.add(new BasicNameValuePair("CardType", params[1]));
            nameValuePairs.add(new BasicNameValuePair("CardAssociate", params[2]));
            nameValuePairs.add(new BasicNameValuePair("AppName", ConstValue.APP_NAME));
            nameValuePairs.add(new BasicNameValuePair("BankCode", params[3]));
            nameValuePairs.add(new BasicNameValuePair("BankName", params[4]));
            nameValuePairs.add(new BasicNameValuePair("SubscriptionId", mSub_id));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    // The shared card and net banking endpoint; the mode is carried by CardType.
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETPAYMENTTRANSACTION, "GET", nameValuePairs);
                    jobj = new JSONObject(json_responce);
                    if (jobj.has("TransactionId") && !jobj.getString("TransactionId").equalsIgnoreCase("0") && !jobj.getString("TransactionId").equalsIgnoreCase("")) {
                        transactionId = jobj.getString("TransactionId");
                        // Saved under the general payment id key, the id that the Atom result is
                        // logged against in onActivityResult.
                        common.setSession(ConstValue.COMMON_PAYMENTID, transactionId);
                        doc = jobj.getString("Doc");
                        MerchantId = jobj.getString("MerchantId");
                        loginId = jobj.getString("LoginId");
                        pwd = jobj.getString("pwd");
                        ClientCode = jobj.getString("ClientCode");
                        CustAcc = jobj.getString("CustAcc");
                        ProductId = jobj.getString("ProductId");
                        ChannelId = jobj.getString("ChannelId");
                        userfound = true;
                    } else {
                        userfound = false;
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() " + 326 + " :JSONException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getCardDetail:doInBackground() " + 331 + " :IOException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            if (success == null) {
                try {
                    common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPostExecute");
                    if (userfound) {
                        TRANSACTIONDETAIL();
                    } else {
                        CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 0, tag, "TransactionId not found");
                    }
                    dialog.dismiss();
                    mBtnPay.setClickable(true);
                } catch (Exception ex) {
                    dialog.dismiss();
                    mBtnPay.setClickable(true);
                    CommonClass.writelog(tag, "getCardDetail:onPostExecute() " + 360 + " : Error: " + ex.getMessage(), CardPaymentDetailActivity.this);
                }
            } else {
                dialog.dismiss();
                mBtnPay.setClickable(true);
                // Error text from doInBackground is written to the log before the error screen is
                // shown.
                CommonClass.writelog(tag, "getCardDetail:onPostExecute() " + 608 + " : Error: " + success, CardPaymentDetailActivity.this);
                if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                    CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 1, tag, success);
                } else {
                    CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 0, tag, success);
                }
            }
        }

    }

    /**
     * Loads the bank list for net banking into mPostItems in the background and then into the
     * spinner. No progress dialog is shown, so the screen can be used while it loads.
     */
    public class GetBankDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPreExecute");

        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            // Only the customer id from session is sent.
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETBANKDETAILS, "GET", nameValuePairs);
                    // An empty response leaves the bank lists unchanged and still returns null, so
                    // onPostExecute fills no spinner items.
                    if (!json_responce.equalsIgnoreCase("")) {
                        obj = new JSONObject(json_responce);
                        try {
                            // Creating JSONArray from JSONObject
                            if (obj.has("Bank")) {
                                // "Bank" holds a JSON array as a string, which is parsed again
                                // into a JSONArray.
                                if (!obj.getString("Bank").equalsIgnoreCase("")) {
                                    JSONArray postItems = new JSONArray(obj.getString("Bank"));
                                    // Cleared before refilling so a repeated load does not
                                    // duplicate raw entries.
                                    mPostItems.clear();
                                    try {
                                        for (int i = 0; i < postItems.length(); i++) {
                                            mPostItems.add(postItems.getJSONObject(i));
                                        }
                                    } catch (Exception Ex) {
                                        common.setToastMessage(Ex.getMessage());
                                    }

                                }
                            }
                        } catch (Exception Ex) {
                            CommonClass.writelog(tag, "GetBankDetail::Error::doInBackground:" + Ex.getMessage(), CardPaymentDetailActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "GetBankDetail:doInBackground() " + 214 + " :JSONException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "GetBankDetail:doInBackground() " + 219 + " :IOException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "doInBackground");
            // null means the request and parsing ended without an exception, even if no banks were
            // found.
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPostExecute");
                    // An empty list leaves the spinner without an adapter, so
                    // getSelectedItemPosition in GetContinue returns -1 for net banking.
                    if (mPostItems != null && mPostItems.size() != 0) {
                        for (int i = 0; i < mPostItems.size(); i++) {
                            JSONObject obj = mPostItems.get(i);
                            if (obj != null) {
                                // Name and Code are added together so their indexes match; Code
                                // must be a decimal integer string for Integer.valueOf to parse
                                // it.
                                Spinner.add(obj.getString("Name"));
                                mArrayId.add(Integer.valueOf(obj.getString("Code")));
                            }
                        }
                        // The adapter is built on the same Spinner list, so each name shows at the
                        // position whose code is stored in mArrayId.
                        ArrayAdapter<String> strings = new ArrayAdapter<String>(CardPaymentDetailActivity.this, android.R.layout.simple_spinner_item, Spinner);
                        strings.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(strings);
                    }
                } else {
                    // The same no-internet text check as the transaction tasks selects error
                    // screen mode 1.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 0, tag, success);
                    }
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "tag:onPostExecute() " + 264 + " : Error: " + ex.getMessage(), CardPaymentDetailActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Fetches which payment modes are switched on and an optional notice, then shows or hides the
     * matching radios. The main layout is made visible only when every expected key could be read.
     */
    public class GetDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The progress bar shows while the settings load; every path through onPostExecute
            // hides it again.
            mProgressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "onPreExecute");

        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            // This endpoint takes custid and version instead of the CustomerId name used by the
            // other calls.
            nameValuePairs.add(new BasicNameValuePair("custid", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("version",ConstValue.COMMON_AppVERSIONCODE));
            JSONParser jsonParser = new JSONParser();
            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETDETAILS, "GET", nameValuePairs);
                    // An empty response leaves objCard null while doInBackground still returns
                    // null, so the first getString in onPostExecute throws and only the catch
                    // there runs.
                    if (!json_responce.equalsIgnoreCase("")) {
                        objCard = new JSONObject(json_responce);
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "GetBankDetail:doInBackground() " + 214 + " :JSONException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "GetBankDetail:doInBackground() " + 219 + " :IOException Error: " + e.getMessage(), CardPaymentDetailActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(CardPaymentDetailActivity.this, tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    // The notice card is shown only when MessageText has text and Message is not
                    // "false".
                    if (!objCard.getString("MessageText").equalsIgnoreCase("") && !objCard.getString("MessageText").equalsIgnoreCase(null) && !objCard.getString("Message").equalsIgnoreCase("false")) {
                        // MessageText is rendered as HTML, so tags in it are shown as formatting.
                        mTxtNotice.setText(Html.fromHtml(objCard.getString("MessageText")));
                        mNoticeCard.setVisibility(View.VISIBLE);
                    } else {
                        mNoticeCard.setVisibility(View.GONE);
                    }
                    // The phonepe flag also controls the separate text view next to its radio.
                    if (objCard.getString("PhonePe").equalsIgnoreCase("false") || objCard.getString("PhonePe").equalsIgnoreCase(null) || objCard.getString("PhonePe").equalsIgnoreCase("")) {
                        mPhonePeRadio.setVisibility(View.GONE);
                        mTxtPhonePe.setVisibility(View.GONE);
                    } else {
                        mTxtPhonePe.setVisibility(View.VISIBLE);
                        mPhonePeRadio.setVisibility(View.VISIBLE);
                    }
                    if (objCard.getString("CreditCard").equalsIgnoreCase("false") || objCard.getString("CreditCard").equalsIgnoreCase(null) || objCard.getString("CreditCard").equalsIgnoreCase("")) {
                        mCCRadio.setVisibility(View.GONE);
                    } else {
                        mCCRadio.setVisibility(View.VISIBLE);
                    }
                    if (objCard.getString("DebitCard").equalsIgnoreCase("false") || objCard.getString("DebitCard").equalsIgnoreCase(null) || objCard.getString("DebitCard").equalsIgnoreCase("")) {
                        mDCRadio.setVisibility(View.GONE);
                    } else {
                        mDCRadio.setVisibility(View.VISIBLE);
                    }
                    if (objCard.getString("Paytm").equalsIgnoreCase("false") || objCard.getString("Paytm").equalsIgnoreCase(null) || objCard.getString("Paytm").equalsIgnoreCase("")) {
                        mPaytmRadio.setVisibility(View.GONE);
                    } else {
                        mPaytmRadio.setVisibility(View.VISIBLE);
                    }
                    if (objCard.getString("NetBanking").equalsIgnoreCase("false") || objCard.getString("NetBanking").equalsIgnoreCase(null) || objCard.getString("NetBanking").equalsIgnoreCase("")) {
                        mNBRadio.setVisibility(View.GONE);
                    } else {
                        mNBRadio.setVisibility(View.VISIBLE);
                    }
                    // The main layout is shown only after all five mode keys were read; a missing
                    // key throws and skips this.
                    mMainLayout.setVisibility(View.VISIBLE);
                    mProgressbar.setVisibility(View.GONE);
                } else {
                    // On an error both the progress bar and the main layout are hidden before the
                    // error screen opens.
                    mProgressbar.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.GONE);
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(CardPaymentDetailActivity.this, 0, tag, success);
                    }
                }
                // Hides the progress bar again on every path that does not throw.
                mProgressbar.setVisibility(View.GONE);
            } catch (Exception ex) {
                // When a key is missing or objCard is null, only the progress bar is hidden; the
                // layout keeps its current visibility.
                mProgressbar.setVisibility(View.GONE);
                CommonClass.writelog(tag, "tag:onPostExecute() " + 264 + " : Error: " + ex.getMessage(), CardPaymentDetailActivity.this);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
