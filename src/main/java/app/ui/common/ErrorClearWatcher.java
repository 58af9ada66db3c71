/*
 * Hides a TextInputLayout's error as soon as the watched text changes. The two other callbacks do
 * nothing.
 */
package app.ui.common;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public class ErrorClearWatcher implements TextWatcher {

    private TextInputLayout inputLayout;

    public ErrorClearWatcher(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on every edit, even when no error is showing.
        inputLayout.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
