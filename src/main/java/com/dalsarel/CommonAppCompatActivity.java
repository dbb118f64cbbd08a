package com.dalsarel;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the cart, checkout and picker screens.
 */
public class CommonAppCompatActivity extends AppCompatActivity {

    public void hideKeyboard(Activity mactivity) {
        BaseActivity.hideKeyboard(mactivity);
    }

    /**
     * Redraws the toolbar menu, so that its cart and notification counts show the current values.
     */
    public void updateBugts() {
        supportInvalidateOptionsMenu();
    }
}
