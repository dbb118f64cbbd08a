// Stand-in for the Atom mobile payment SDK screen: not served by any registry here. No payment is
// made: on create it sets a result answering "Transaction Failed!" with the request's own
// transaction id, amount and date, and finishes.
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {

    /**
     * Set only by test code; nothing in src/main may set it. When true the stand-in answers
     * status "Transaction Successful!" with a bank transaction id.
     */
    public static volatile boolean testPaid = false;

    public static final String STATUS_FAILED = "Transaction Failed!";
    public static final String STATUS_SUCCESS = "Transaction Successful!";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        boolean paid = testPaid;
        String status = paid ? STATUS_SUCCESS : STATUS_FAILED;
        String[] keys = {"mer_txn", "amt", "date", "bank_txn", "desc"};
        String[] values = {
                extra(request, "txnid"),
                extra(request, "amt"),
                extra(request, "date"),
                paid ? "TESTBANK" + System.currentTimeMillis() : "",
                paid ? "stand-in: test payment" : "stand-in: payment not made"
        };
        Intent result = new Intent();
        result.putExtra("status", status);
        result.putExtra("responseKeyArray", keys);
        result.putExtra("responseValueArray", values);
        setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
        Log.d("PayActivity", "stand-in answer: " + status + " for txn " + values[0]);
        finish();
    }

    private static String extra(Intent intent, String key) {
        if (intent == null || intent.getExtras() == null) {
            return "";
        }
        Object v = intent.getExtras().get(key);
        return v == null ? "" : String.valueOf(v);
    }
}
