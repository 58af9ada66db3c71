/*
 * Sends a password-reset request for the email the user typed and closes the screen once the
 * server answers. onSubmit validates the field first, and any validation failure is shown as an
 * error on the field without sending anything.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.api.CustomerApi;
import app.ui.common.ScreenTracker;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseFormActivity;
import com.daldavik.carlo_customer.masters.InvalidInputException;

public class ResetPasswordActivity extends BaseFormActivity {

    EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.reset_password));
        ScreenTracker.forActivity(this, String.valueOf(getTitle()));
    }



    @Override
    public void setupViews() {
        emailField = findViewById(R.id.email_editText);
        // contentView and progressIndicator are inherited from BaseFormActivity; they are assigned
        // here with the form and spinner views.
        contentView = findViewById(R.id.form_container);
        progressIndicator = findViewById(R.id.proccess_indicator);
    }

    @Override
    public void onSubmit() {

        emailField.setError(null);
        String mail = emailField.getText().toString();
        View focusView = null;

        try {

            // Set before validating so the catch block has a field to show the error on.
            focusView = emailField;
            validateRequired(mail);
            validateEmail(mail);

            showProgress(true);
            CustomerApi
                    .create(getRequestHandler())
                    .resetPassword(mail, (result, message) -> {

                        showProgress(false);
                        showToast(message);
                        finish();
                    });

        } catch (InvalidInputException e) {

            // The submit button is enabled again so the user can resubmit after correcting the
            // address.
            focusView.requestFocus();
            ((EditText) focusView).setError(e.getMessage());
            findViewById(R.id.button_submit).setEnabled(true);
        }


    }

}
