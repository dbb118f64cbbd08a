// Stand-in for the Paytm PG SDK service class: not served by any registry here. No payment is
// made: startPaymentTransaction answers the callback, on the main thread, with a declined
// transaction (STATUS TXN_FAILURE) built from the order's own parameters.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PaytmPGService {

    /**
     * Set only by test code; nothing in src/main may set it. When true the stand-in answers
     * TXN_SUCCESS with STATUS, TXNID, BANKTXNID, RESPCODE "01" and RESPMSG "Txn Success".
     */
    public static volatile boolean testPaid = false;

    private static final String TAG = "PaytmPGService";
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        Map<String, String> params = order != null ? order.getRequestParamMap() : new HashMap<String, String>();
        final Bundle bundle = new Bundle();
        boolean paid = testPaid;
        String stamp = String.valueOf(System.currentTimeMillis());
        bundle.putString("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE");
        bundle.putString("RESPCODE", paid ? "01" : "99");
        bundle.putString("RESPMSG", paid ? "Txn Success" : "stand-in: payment not made");
        bundle.putString("ORDERID", value(params, "ORDER_ID"));
        bundle.putString("TXNAMOUNT", value(params, "TXN_AMOUNT"));
        bundle.putString("MID", value(params, "MID"));
        bundle.putString("TXNID", paid ? "TESTTXN" + stamp : "");
        bundle.putString("BANKTXNID", paid ? "TESTBANK" + stamp : "");
        bundle.putString("TXNDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US).format(new Date()));
        bundle.putString("BANKNAME", "");
        bundle.putString("PAYMENTMODE", "");
        bundle.putString("CURRENCY", "INR");
        bundle.putString("GATEWAYNAME", "");
        bundle.putString("IS_CHECKSUM_VALID", "Y");
        Log.d(TAG, "stand-in answer: " + bundle.getString("STATUS") + " for order " + bundle.getString("ORDERID"));
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(bundle);
            }
        });
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }
}
