/*
 * Shows a customer's pending balance and lets them choose an amount to pay by card, or open their
 * transaction lists. On creation it reads optional before-order extras. If connected, it then runs
 * loadDataTask, which fetches the pending-amount JSON in the background into the shared jsonObject
 * field. On success updateUI fills in the balance, the amount field and three preset amounts, and
 * enables or greys out Continue according to the OnlinePayment flag. onClick copies a preset into
 * the amount field or sends Continue through GetContinuePayment, which validates the amount and
 * starts CardPaymentDetailActivity; onDestroy cancels the task and closes its dialog.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the single click listener for all six clickable views, and onClick tells
 * them apart by view id.
 */
public class PaymentGatewayActivity extends AppCompatActivity implements View.OnClickListener{
    Button mBtnContinue,mBtnTrans,mBtnMonthly;
    LinearLayout mLLPay1,mLLPay2,mLLPay3;
    EditText mEdtPayAmount;
    TextView mTxtBal,mTxtPay1,mTxtPay2,mTxtPay3,mTxtPaymentBtn;
    ProgressDialog dialog;
    String tag = "PaymentGatewayActivity";CommonClass common;
    RelativeLayout mainlayout;
    /**
     * Written by loadDataTask.doInBackground and read by updateUI and GetContinuePayment; it stays
     * null until a response parses, so pressing Continue before then shows the
     * online-payment-unavailable toast.
     */
    private JSONObject jsonObject;
    /**
     * Set only when the launching intent carries BeforeOrder with the value BeforeOrder; it makes
     * GetContinuePayment treat the order amount as a floor and fallback.
     */
    boolean mBeforeOrder = false;
    /**
     * Kept as text and parsed on each Continue press; the default "0" lets parsing succeed when no
     * order amount was passed.
     */
    String orderAmount = "0";
    /**
     * Held so onDestroy can cancel the request if the screen closes before it finishes.
     */
    loadDataTask mLoadTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            CommonClass.AnalyticCall(this, tag, "44");
            init();
            initlistner();
            try {
                // An absent extra, or one with any other value, leaves the screen in plain top-up
                // mode; the extras are read in their own try so a bad intent is logged without
                // skipping the load below.
                if (getIntent().hasExtra("BeforeOrder")) {
                    if (getIntent().getExtras().getString("BeforeOrder").equalsIgnoreCase("BeforeOrder")) {
                        // OrderAmount is read only in before-order mode; otherwise orderAmount
                        // keeps its "0" default.
                        orderAmount = getIntent().getExtras().getString("OrderAmount");
                        mBeforeOrder = true;
                    } else {
                        mBeforeOrder = false;
                    }
                } else {
                    mBeforeOrder = false;
                }
            }catch(Exception ex){
                CommonClass.writelog(tag,"IntentError:81::"+ex.getMessage(),this);
            }
            // Without a connection no request is made, and AppCrashScreen is called with the
            // common internet message instead.
            if (!common.is_internet_connected()) {
                CommonClass.AppCrashScreen(getApplicationContext(), 1, tag,ConstValue.COMMON_INTERNETMSG);
            } else {
                // The balance stays blank until the response arrives and updateUI fills it.
                mTxtBal.setText("");
                mLoadTask = new loadDataTask();
                mLoadTask.execute();
            }
        } catch (Exception e) {
            CommonClass.writelog(tag,"onCreate():64:"+e.getMessage(),this);
        }
    }
    /**
     * Binds every view field and creates common; it must run before initlistner and before any
     * task callback, since all of them use these fields.
     */
    private void init(){
        try {
            common = new CommonClass(this);
            mBtnContinue = (Button)findViewById(R.id.Continue);
            mLLPay1 = (LinearLayout)findViewById(R.id.paybutton1);
            mLLPay2 = (LinearLayout)findViewById(R.id.paybutton2);
            mLLPay3 = (LinearLayout)findViewById(R.id.paybutton3);
            mEdtPayAmount = (EditText)findViewById(R.id.amount);
            mainlayout = (RelativeLayout)findViewById(R.id.main);
            mTxtBal = (TextView)findViewById(R.id.balamounttxt);
            mTxtPaymentBtn = (TextView)findViewById(R.id.paymentnotetxt);
            mTxtPay1 = (TextView)findViewById(R.id.pay1);
            mTxtPay2 = (TextView)findViewById(R.id.pay2);
            mTxtPay3 = (TextView)findViewById(R.id.pay3);
            mBtnTrans=(Button)findViewById(R.id.tranbutton);
            mBtnMonthly=(Button)findViewById(R.id.monspendbutton);
        } catch (Exception e) {
            CommonClass.writelog(tag,"init():238:"+e.getMessage(),this);
        }
    }
    private void initlistner(){
        try {
            mBtnTrans.setOnClickListener(this);
            mBtnMonthly.setOnClickListener(this);
            mLLPay1.setOnClickListener(this);
            mLLPay2.setOnClickListener(this);
            mLLPay3.setOnClickListener(this);
            mBtnContinue.setOnClickListener(this);
        } catch (Exception e) {
            CommonClass.writelog(tag,"initlistner():227:"+e.getMessage(),this);
        }
    }
    @Override
    public void onClick(View view) {
        try {
            // The three preset rows copy the amount that getpaybutton wrote into their labels, so
            // the user can still edit it before pressing Continue.
            switch (view.getId()) {
                case R.id.paybutton1:
                    mEdtPayAmount.setText(mTxtPay1.getText().toString());
                    break;
                case R.id.paybutton2:
                    mEdtPayAmount.setText(mTxtPay2.getText().toString());
                    break;
                case R.id.paybutton3:
                    mEdtPayAmount.setText(mTxtPay3.getText().toString());
                    break;
                case R.id.Continue:
                    GetContinuePayment();
                    break;
                case R.id.tranbutton:
                    GetTransctionList();
                    break;
                case R.id.monspendbutton:
                    GetMonthlyTransctionList();
                    break;
                default:
                    break;
            }
        }catch(Exception ex){
            CommonClass.writelog(tag,"onClick():360:"+ex.getMessage(),this);
        }
    }
    /**
     * Checks run in order: connection, then the OnlinePayment flag from the last response, then a
     * non-empty field, then the numeric rules. Each failed check shows a toast or an error on the
     * amount field and starts nothing. A passing amount goes to CardPaymentDetailActivity as an
     * int Ammount extra, together with the string flag "1".
     */
    private void GetContinuePayment(){
        try {
            if (common.is_internet_connected()) {
                if (jsonObject!=null && jsonObject.getString("OnlinePayment").equalsIgnoreCase("true")) {
                    if (!mEdtPayAmount.getText().toString().equalsIgnoreCase("")) {

                        // parseInt throws on text that is not a whole number, such as "12.5", or
                        // on a null order amount. The catch below marks the amount field with an
                        // error.
                        int orderamt=Integer.parseInt(orderAmount);
                        int total = Integer.parseInt(mEdtPayAmount.getText().toString());
                        // Zero gets the same enter-amount error as an empty field, while a
                        // negative number gets its own message.
                        if (total != 0) {
                            if (total < 0) {
                                mEdtPayAmount.setError(getResources().getString(R.string.enteramountmore49));
                            } else {
                                    // The order amount acts as both floor and fallback. With an
                                    // order amount of 750, typing 500 or 12000 puts 750 back in
                                    // the field and sends 750, while typing 900 sends 900.
                                    if(mBeforeOrder){
                                        if(total < orderamt){
                                            mEdtPayAmount.setText(orderAmount);
                                            Intent i = new Intent(PaymentGatewayActivity.this, CardPaymentDetailActivity.class);
                                            i.putExtra("Ammount", orderamt);
                                            i.putExtra("flag", "1");
                                            startActivity(i);
                                            common.onClickAnimation(PaymentGatewayActivity.this);
                                        }
                                        else {
                                            // Here an amount above 10000 is replaced by the order
                                            // amount rather than rejected as in plain mode, and
                                            // the order amount itself is not checked against
                                            // 10000.
                                            if(total > 10000){

                                                mEdtPayAmount.setText(orderAmount);

                                                Intent i = new Intent(PaymentGatewayActivity.this, CardPaymentDetailActivity.class);
                                                i.putExtra("Ammount", orderamt);
                                                i.putExtra("flag", "1");
                                                startActivity(i);
                                                common.onClickAnimation(PaymentGatewayActivity.this);
                                            }
                                            else{
                                                Intent i = new Intent(PaymentGatewayActivity.this, CardPaymentDetailActivity.class);
                                                i.putExtra("Ammount", total);
                                                i.putExtra("flag", "1");
                                                startActivity(i);
                                                common.onClickAnimation(PaymentGatewayActivity.this);
                                            }
                                        }
                                    }
                                    else {
                                        // Not a before-order payment
                                        if (total > 10000) {
                                            // In plain mode an amount above 10000 only gets an
                                            // error and nothing starts; exactly 10000 is accepted.
                                            mEdtPayAmount.setError(getResources().getString(R.string.enteramountless10000));
                                        } else {
                                            Intent i = new Intent(PaymentGatewayActivity.this, CardPaymentDetailActivity.class);
                                            i.putExtra("Ammount", total);
                                            i.putExtra("flag", "1");
                                            startActivity(i);
                                            common.onClickAnimation(PaymentGatewayActivity.this);
                                        }
                                    }
                            }
                        } else {
                            mEdtPayAmount.setError(getResources().getString(R.string.Enteramount));
                        }
                    } else {
                        mEdtPayAmount.setError(getResources().getString(R.string.Enteramount));
                    }
                } else {
                   common.setToastMessage(getResources().getString(R.string.onlinenonservicetxt));
                }
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        }catch (NumberFormatException ne){
            // This also covers typed text beyond int range, such as 3000000000, which parseInt
            // rejects just like a decimal.
            mEdtPayAmount.setError(getResources().getString(R.string.Enteramount));
        }catch (Exception ex){
            CommonClass.writelog(tag,"GetContinuePayment()::211:"+ex.getMessage(),this);
        }
    }
    /**
     * Opens TransactionActivity with an int flag of 1; GetTransctionList below opens the same
     * screen with the flag set to 0 instead.
     */
    private void GetMonthlyTransctionList(){
        try{
            if(common.is_internet_connected()) {
                Intent hstry = new Intent(getApplicationContext(), TransactionActivity.class);
                hstry.putExtra("flag", 1);
                startActivity(hstry);
                common.onClickAnimation(PaymentGatewayActivity.this);
            }
            else{
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG );
            }
        }catch (Exception ex){
            CommonClass.writelog(tag,"GetMonthlyTransctionList() 245 : Error: "+ex.getMessage(),this);
        }
    }
    private void GetTransctionList(){
        try{
            if(common.is_internet_connected()){
                Intent delivered = new Intent(getApplicationContext(), TransactionActivity.class);
                delivered.putExtra("flag",0);
                startActivity(delivered);
                common.onClickAnimation(PaymentGatewayActivity.this);
            }
            else{
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }
        }catch (Exception ex){
            CommonClass.writelog(tag,"GetTransctionList() 259 : Error: "+ex.getMessage(),this);
        }
    }
    /**
     * Loads the pending-amount record once per creation. The returned String is null on success or
     * an error message otherwise, and onPostExecute uses it to choose between updateUI and a
     * toast.
     */
    class loadDataTask extends AsyncTask<Void,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner cannot be cancelled by the user, so the screen stays covered until
            // onPostExecute or onDestroy dismisses it.
            dialog = new ProgressDialog(PaymentGatewayActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String responseString = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // The customer id is read from the session under COMMON_KEY and sent as the CustID
                // parameter of a GET request.
                nameValuePairs.add(new BasicNameValuePair("CustID", common.getSession(ConstValue.COMMON_KEY)));
                JSONParser jParser = new JSONParser();

                String json = jParser.makeHttpRequest(ConstValue.GETPENDINGAMOUNT, "GET", nameValuePairs);
                // The parsed object goes into the activity field rather than the return value, so
                // updateUI and GetContinuePayment read it later on the main thread.
                jsonObject = new JSONObject(json);
            } catch (JSONException je) {
                // A malformed body returns the parser's own message, which becomes the toast text;
                // any other failure returns the common internet message.
                responseString = je.getMessage();
                CommonClass.writelog(tag, "loadDataTask.doInBackground() 313 : JSONException: " + je.getMessage(),PaymentGatewayActivity.this);
            } catch (Exception ex) {
                ex.printStackTrace();
                responseString = ConstValue.COMMON_INTERNETMSG;
                CommonClass.writelog(tag, "loadDataTask.doInBackground() 317 : IOException: " + ex.getMessage(),PaymentGatewayActivity.this);
            }
            // Any exception returns a message, which onPostExecute shows as a toast. Only success
            // returns null, so onPostExecute calls updateUI.
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (s != null) {
                    common.setToastMessage(s);
                } else {
                    updateUI();
                }
                // The dialog is dismissed on both outcomes; updateUI catches its own exceptions,
                // so a failure there still reaches this line.
                dialog.dismiss();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "loadDataTask.onPostExecute() 392: Exception: " + ex.getMessage(), PaymentGatewayActivity.this);
            }
        }

        /**
         * Cancellation comes only from onDestroy in this class, which dismisses the dialog itself,
         * so this callback has nothing to do.
         */
        @Override
        protected void onCancelled(){

        }
    }
    /**
     * Fills the three preset labels with a starting amount and the amounts 500 and 1000 above it.
     * Up to 4500 the start is the balance rounded up to the next multiple of 500, with 500 as the
     * least, so 320 gives 500, 1000, 1500 and 1235 gives 1500, 2000, 2500. Balances from 4501 to
     * 4999 start at 5000, and from 5000 up the balance itself is the start, so 7200 gives 7200,
     * 7700, 8200.
     */
    private void getpaybutton(int getamount){
        try {
            if (getamount <= 500) {
                int pay1 = 500;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount <= 1000) {
                int pay1 = 1000;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount <= 1500) {
                int pay1 = 1500;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount <= 2000) {
                int pay1 = 2000;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount <= 2500) {
                int pay1 = 2500;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount <= 3000) {
                int pay1 = 3000;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount <= 3500) {
                int pay1 = 3500;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount <= 4000) {
                int pay1 = 4000;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount <= 4500) {
                int pay1 = 4500;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else if (getamount < 5000) {
                int pay1 = 5000;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            } else {
                int pay1 = getamount;
                int pay2 = pay1 + 500;
                int pay3 = pay2 + 500;
                mTxtPay1.setText(String.valueOf(pay1));
                mTxtPay2.setText(String.valueOf(pay2));
                mTxtPay3.setText(String.valueOf(pay3));
            }
        }catch(Exception ex){
            CommonClass.writelog(tag,"getpaybutton:Error::256:"+ex.getMessage(),this);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // super.onBackPressed is called directly rather than this class's override, so the
            // back animation is run here as well.
            if (id == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(PaymentGatewayActivity.this);
            }
        }catch (Exception ex){ Log.e("ViewCartActivity", "onOptionsItemSelected() Error:285:" + ex.getMessage()); }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs on the main thread after a successful load and expects jsonObject to hold Amount and
     * OnlinePayment, plus Message when online payment is off.
     */
    public void updateUI(){
        try {
            mTxtBal.setText(Html.fromHtml(jsonObject.getString("Amount")));
            // The balance text has the form "Rs. <amount>"
            float value = Float.parseFloat(mTxtBal.getText().toString().toLowerCase().split("rs. ")[1]);
            int totalamout = Math.round(value);
            mEdtPayAmount.setText(String.valueOf(totalamout));
            getpaybutton(totalamout);
            mEdtPayAmount.requestFocus();
            // A missing OnlinePayment or Message key is caught here, so the main layout is still
            // made visible below.
            try {
                if (jsonObject!=null && jsonObject.getString("OnlinePayment").equalsIgnoreCase("true")) {
                    mBtnContinue.setClickable(true);
                    mBtnContinue.setBackgroundColor(getResources().getColor(R.color.paymentred));
                    mBtnContinue.setTextColor(getResources().getColor(R.color.bgLight));
                    mTxtPaymentBtn.setVisibility(View.GONE);
                } else {
                    // GetContinuePayment checks the same flag again on every press, so a disabled
                    // Continue never starts a payment.
                    mBtnContinue.setClickable(false);
                    mBtnContinue.setBackgroundColor(getResources().getColor(R.color.input_summary));
                    mBtnContinue.setTextColor(getResources().getColor(R.color.bolgque));
                    mTxtPaymentBtn.setText(Html.fromHtml(getResources().getString(R.string.note) + " " +jsonObject.getString("Message")));
                    mTxtPaymentBtn.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mainlayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CommonClass.writelog(tag,"updateUI::Error:354:"+e.getMessage(),this);
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        // Cancelling keeps onPostExecute from running against a destroyed activity. The dialog is
        // dismissed here because onPostExecute, which normally closes it, will not run after a
        // cancel.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs the system back action with the same transition that the action-bar home button
        // uses.
        common.onBackClickAnimation(PaymentGatewayActivity.this);
    }
}
