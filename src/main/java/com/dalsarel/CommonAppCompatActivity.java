package com.dalsarel;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the cart, checkout and picker screens.
 */
public class CommonAppCompatActivity extends AppCompatActivity {

    public void hideKeyboard(Activity mactivity) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    mactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mactivity.getCurrentFocus() != null) {
                IBinder binder = mactivity.getCurrentFocus().getWindowToken();
                if (binder != null && inputManager != null)
                    inputManager.hideSoftInputFromWindow(binder, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the toolbar menu, so that its cart and notification counts show the current values.
     */
    public void updateBugts() {
        supportInvalidateOptionsMenu();
    }
}
