/*
 * Shows an error screen set up by the string extras "flg", "form" and "message", which are logged
 * on entry. flg "1" shows the no-connection texts and flg "0" the generic failure texts. Once
 * online, the retry button and the back key follow the same rules. For flg "0" they empty MyCart,
 * clear local product stores 2, 3 and 4, and restart the app from its launch intent in a cleared
 * task. When form is "LoginActivity" they restart without that cleanup; otherwise they return to
 * the previous screen. While offline both only show the check-internet toast.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.MyCart;

public class AppCrashScreen extends AppCompatActivity {

    ImageView crashimg;
    /**
     * flg is compared as a string against "0" and "1". Any other value, or a missing extra, leaves
     * the layout's default texts and image.
     */
    String flg,form,message;
    Button retrybtn;
    CommonClass common;
    TextView txtitl,txtmsg;
    String tag="AppCrashScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appcrashscreen);
        Intent getin=getIntent();
        common=new CommonClass(getApplicationContext());
        crashimg=(ImageView)findViewById(R.id.imgcrash);
        retrybtn=(Button)findViewById(R.id.btnretry);
        txtitl=(TextView)findViewById(R.id.text1);
        txtmsg=(TextView)findViewById(R.id.text2);

        flg=getin.getStringExtra("flg");
        form=getin.getStringExtra("form");
        message=getin.getStringExtra("message");
        CommonClass.writelog(tag,"onCreate 32 :: Form Name: "+form + " :: Flag ::"+flg+ " :: Meesage ::"+message,AppCrashScreen.this);
        CommonClass.AnalyticCall(getApplicationContext(),tag,"33");
        // The null check comes first so that a missing "flg" extra does not throw.
        if(flg!=null && flg.equals("1"))
        {
            txtitl.setText(getResources().getString(R.string.noConn));
            txtmsg.setText(getResources().getString(R.string.chckInternet));
            crashimg.setImageResource(R.drawable.nointernetmessage);
        }
        else if(flg!=null && flg.equals("0"))
        {
            txtitl.setText(getResources().getString(R.string.oops));
            txtmsg.setText(getResources().getString(R.string.SmthngWrng));
            crashimg.setImageResource(R.drawable.nointernetmessage);
        }
        // The retry button is shown in every mode.
        retrybtn.setVisibility(View.VISIBLE);
        retrybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (common.is_internet_connected()) {

                        // flg "0" is checked before form, so the cleanup restart wins even when
                        // form is "LoginActivity".
                        if (flg!=null && flg.equals("0")) {

                            MyCart myCart = new MyCart(AppCrashScreen.this);
                            myCart.empty_cart();
                            // These clear local product stores 2, 3 and 4 after the cart is
                            // emptied, before the restart.
                            common.CleanLocalProductJson(2, AppCrashScreen.this);
                            common.CleanLocalProductJson(3, AppCrashScreen.this);
                            common.CleanLocalProductJson(4, AppCrashScreen.this);

                            // NEW_TASK with CLEAR_TASK removes every existing activity in the
                            // task, so the app starts fresh from its launcher activity.
                            Intent i = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                            common.onBackClickAnimation(AppCrashScreen.this);
                            finish();
                        }
                        else if(form.equalsIgnoreCase("LoginActivity"))
                        {
                            Intent i = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);

                            common.onBackClickAnimation(AppCrashScreen.this);
                            finish();
                        }
                        else {
                            // This goes through this class's onBackPressed, which re-evaluates the
                            // same conditions and ends in its last branch.
                            onBackPressed();
                            common.onBackClickAnimation(AppCrashScreen.this);
                            finish();
                        }
                    } else {
                        // While offline the button does nothing but show this toast, so the user
                        // stays on the error screen.
                        common.setToastMessage(getResources().getString(R.string.chckInternet));
                    }
                }
                catch (Exception ex)
                {
                    CommonClass.writelog(tag,"onClick() 67 :: Form Name: "+form + " :: Flag ::"+flg + " Error ::"+ex.getMessage(),AppCrashScreen.this);
                }
            }
        });
    }

    /**
     * The back key repeats the retry button's rules. Offline, it is consumed and only the toast is
     * shown.
     */
    @Override
    public void onBackPressed() {
        try {
            if (common.is_internet_connected()) {
                if (flg!=null && flg.equals("0")) {

                    MyCart myCart = new MyCart(AppCrashScreen.this);
                    myCart.empty_cart();
                    common.CleanLocalProductJson(2, AppCrashScreen.this);
                    common.CleanLocalProductJson(3, AppCrashScreen.this);
                    common.CleanLocalProductJson(4, AppCrashScreen.this);

                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                    common.onBackClickAnimation(AppCrashScreen.this);
                    finish();
                } else if(form.equalsIgnoreCase("LoginActivity")) {
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                    common.onBackClickAnimation(AppCrashScreen.this);
                    finish();

                } else {
                    // Only this branch uses the normal back behaviour; the others replace it with
                    // a restart.
                    super.onBackPressed();
                    common.onBackClickAnimation(AppCrashScreen.this);
                    finish();
                }
            }
            else
            {
                common.setToastMessage(getResources().getString(R.string.chckInternet));
            }
        }
        catch (Exception ex)
        {
            CommonClass.writelog(tag,"onClick() 67 :: Form Name: "+form + " :: Flag ::"+flg + " Error ::"+ex.getMessage(),AppCrashScreen.this);
        }

    }
}
