/*
 * Handles the accept click on the terms dialog shown to a new social sign-in user. It closes the
 * dialog, turns the two consent checkboxes into flag strings, and passes them with the profile
 * held in the SignInRetryCallback to SignInActivity.registerWithDetails.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.view.View;
import android.widget.CheckBox;

import app.ui.common.TermsDialog;

import com.daldavik.carlo_customer.R;

class ConsentDialogClickListener implements View.OnClickListener {

    final SignInRetryCallback callback;
    final TermsDialog termsDialog;

    ConsentDialogClickListener(SignInRetryCallback callback, TermsDialog termsDialog) {
        this.callback = callback;
        this.termsDialog = termsDialog;
    }

    @Override
    public void onClick(View v) {
        termsDialog.dismiss();
        CheckBox newsCheckbox = (CheckBox) termsDialog.findViewById(R.id.checkbox_news);
        CheckBox merchantsCheckbox = (CheckBox) termsDialog.findViewById(R.id.checkbox_merchants);
        // A checked box becomes "1" and an unchecked one "0". Existing accounts get "-1" instead,
        // and registerWithDetails uses that difference to choose the next screen.
        String news = newsCheckbox.isChecked() ? "1" : "0";
        String merchants = merchantsCheckbox.isChecked() ? "1" : "0";
        callback.activity.showProgress(true);
        callback.activity.registerWithDetails(news, merchants, callback.profileImage, callback.email, callback.userId, callback.provider, callback.firstName, callback.lastName);
    }

}
