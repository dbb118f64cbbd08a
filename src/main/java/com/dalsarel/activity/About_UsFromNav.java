/*
 * Shows a menu screen with four buttons. Three of them start About_us with an integer "flag"
 * extra: 1 for terms of use, 2 for the privacy policy and 3 for cancellation and refund. The
 * fourth starts FAQActivity. Every button checks connectivity through CommonClass first and, when
 * offline, shows the shared no-internet toast instead of moving on. Leaving by the toolbar arrow
 * or by the back key pops this screen and plays the back transition.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

public class About_UsFromNav extends AppCompatActivity {

    ImageView logo;
    TextView titletage,txtdescription;
    Button cancel,terms,policy,faq;
    CommonClass common;
    TextView titletxt;
    String tag="About_Us";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                super.onBackPressed();
                common.onBackClickAnimation(About_UsFromNav.this);
            }
        }
        catch(Exception ex)
        {
            CommonClass.writelog("AddressUpdate", "onOptionsItemSelected() Error:: 526:: "+ex.getMessage(), About_UsFromNav.this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The animation is played after the pop so the outgoing transition matches the one used
        // for the toolbar arrow.
        super.onBackPressed();
        common.onBackClickAnimation(About_UsFromNav.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about__us_from_nav);
        // This shows the up arrow that onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // common must exist before any listener or back handler runs, because each of them calls
        // into it.
        common=new CommonClass(this);
        logo=(ImageView)findViewById(R.id.logo);
        titletage=(TextView)findViewById(R.id.Titletag);
        txtdescription=(TextView)findViewById(R.id.descriptiontxt);
        cancel=(Button)findViewById(R.id.cancelnrefund);
        terms=(Button)findViewById(R.id.terms);
        policy=(Button)findViewById(R.id.policy);
        faq=(Button)findViewById(R.id.faq);

        CommonClass.AnalyticCall(About_UsFromNav.this,tag,"36");
        // This try only covers registering the listeners. Exceptions thrown later inside a click
        // are not caught here, except in the terms handler, which has its own catch.
        try {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (common.is_internet_connected()) {
                        Intent i = new Intent(About_UsFromNav.this, About_us.class);
                        // About_us maps 3 to the cancel-and-refund heading and sends "3" as the
                        // PolicyType request value.
                        i.putExtra("flag", 3);
                        startActivity(i);
                        common.onClickAnimation(About_UsFromNav.this);
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });

            terms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (common.is_internet_connected()) {
                            Intent i = new Intent(About_UsFromNav.this, About_us.class);
                            // With flag 1, About_us shows the terms-of-use heading and asks the
                            // server for policy type "1".
                            i.putExtra("flag", 1);
                            startActivity(i);
                            common.onClickAnimation(About_UsFromNav.this);
                        } else {
                            common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                        }
                    }
                    catch(Exception ex)
                    {
                        // A failure while starting the screen is shown to the user as a toast of
                        // the exception message.
                        common.setToastMessage(ex.getMessage());
                    }
                }
            });
            policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (common.is_internet_connected()) {
                        Intent i = new Intent(About_UsFromNav.this, About_us.class);
                        // With flag 2, About_us shows the privacy-policy heading and requests
                        // policy type "2".
                        i.putExtra("flag", 2);
                        startActivity(i);
                        common.onClickAnimation(About_UsFromNav.this);
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });
            faq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (common.is_internet_connected()) {
                        // The FAQ screen gets no "flag" extra, unlike the other three buttons.
                        Intent i = new Intent(About_UsFromNav.this, FAQActivity.class);
                        startActivity(i);
                        common.onClickAnimation(About_UsFromNav.this);
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });
        }
        catch(Exception ex)
        {
            CommonClass.writelog(tag,"On_Create:Error:111::"+ex.getMessage(),About_UsFromNav.this);
        }
    }
}
