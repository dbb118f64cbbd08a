/*
 * Shows an HTML order message taken from the "ordertxt" extra, with a pay button. The button opens
 * PaymentGatewayActivity with a "BeforeOrder" marker and the amount from the "orderamount" extra,
 * then finishes this screen.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

public class PaymentBeforeOrderActivity extends AppCompatActivity {

    String tag= "PaymentBeforeOrderActivity";
    TextView mOrderText;
    Button mPay;
    String ordertext,orderamount;
    CommonClass common;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_before_order);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {
            common = new CommonClass(this);

            mOrderText=(TextView)findViewById(R.id.textorder);
            mPay=(Button) findViewById(R.id.paynow);

            ordertext=getIntent().getStringExtra("ordertxt");
            orderamount=getIntent().getStringExtra("orderamount");
            // The order text is rendered as HTML, so markup in the extra is shown formatted. If
            // the extra is absent, the exception is logged and the pay button gets no listener.
            mOrderText.setText(Html.fromHtml(ordertext));

            mPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(PaymentBeforeOrderActivity.this,PaymentGatewayActivity.class);
                    // The "BeforeOrder" extra and the forwarded amount are what the gateway screen
                    // receives. The amount string passes through unchanged.
                    i.putExtra("BeforeOrder","BeforeOrder");
                    i.putExtra("OrderAmount",orderamount);
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so going back from the
                    // gateway does not return here.
                    finish();
                    common.onClickAnimation(PaymentBeforeOrderActivity.this);
                }
            });

        } catch (Exception e) {
            CommonClass.writelog(tag, "onCreate::28::" + e.getMessage(), PaymentBeforeOrderActivity.this);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        try {
            // The home arrow acts as back and plays the shared back animation.
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(this);
            }
        } catch (Exception e) {
            CommonClass.writelog(tag, "onOptionsItemSelected::40:" + e.getMessage(), PaymentBeforeOrderActivity.this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }
}
