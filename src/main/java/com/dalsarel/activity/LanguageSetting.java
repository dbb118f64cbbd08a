/*
 * Lets the user pick an app language from a radio group, applies it to the app's resources, saves
 * the language code in the session, and then opens LoginActivity. Only Gujarati ("gu") and Hindi
 * ("hi") get their own code; every other choice is saved and applied as "en".
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.LoginActivity;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

import java.util.Locale;

public class LanguageSetting extends AppCompatActivity {

    CommonClass common;
    RadioGroup mGrpLang;
    TextView mBtnContinue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);

        common=new CommonClass(this);
        mGrpLang=(RadioGroup) findViewById(R.id.langGrp);
        mBtnContinue=(TextView) findViewById(R.id.btncantinue);

        //For default selected radio button
        ((RadioButton)mGrpLang.getChildAt(0)).setChecked(true);

        mBtnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id=mGrpLang.getCheckedRadioButtonId();
                RadioButton mbtn=(RadioButton) findViewById(id);
                String lang=mbtn.getText().toString().trim();

                // Options are matched by their exact display text, which includes two spaces
                // before the bracket, so a label changed in the layout falls through to the "en"
                // branch.
                if(lang.equals("Gujarati  (ગુજરાતી)")){
                    setLocale("gu");
                    common.setSession(ConstValue.COMMON_Langauge, "gu");
                }
                else if(lang.equals("Hindi  (हिंदी)")){
                    setLocale("hi");
                    common.setSession(ConstValue.COMMON_Langauge,"hi");
                }
                else if(lang.equals("Kannada  (ಕನ್ನಡ)")){
                    setLocale("en");
                    common.setSession(ConstValue.COMMON_Langauge,"en");
                }
                else if(lang.equals("Tamil  (தமிழ்)")){
                    setLocale("en");
                    common.setSession(ConstValue.COMMON_Langauge,"en");
                }
                else if(lang.equals("Marathi  (मराठी)")){
                    setLocale("en");
                    common.setSession(ConstValue.COMMON_Langauge,"en");
                }else{
                    setLocale("en");
                    common.setSession(ConstValue.COMMON_Langauge,"en");
                }
                // LoginActivity is started after the locale and session are set, and this screen
                // is finished so back does not return to it.
                Intent i= new Intent(LanguageSetting.this, LoginActivity.class);
                startActivity(i);
                finish();
                common.onClickAnimation(LanguageSetting.this);
            }
        });
    }
    /**
     * Sets the given language code as the locale of this activity's Resources configuration and
     * applies it with the current display metrics, so strings loaded afterwards use that language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
}
