/*
 * Watches an input field's text and clears the error shown by its wrapping TextInputLayout on
 * every change; the before and after callbacks do nothing.
 */
package com.dalsarel.common;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error of its input field as soon as the user types again.
 */
public class MyTextWatcher implements TextWatcher {

    private TextInputLayout mInputLayout;

    public MyTextWatcher(TextInputLayout inputLayout) {
        this.mInputLayout = inputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mInputLayout.setError(null);
        // Turning the error off as well as nulling its text also removes the space the error line
        // took below the field.
        mInputLayout.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
