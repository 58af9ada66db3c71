/*
 * Handles the accept button of the consent dialog: it closes the dialog, turns the two consent
 * checkboxes into "1" or "0" flags and starts social registration with the profile data that the
 * owning RegistrationCallback keeps.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.view.View;
import android.widget.CheckBox;

import app.ui.common.TermsDialog;

import com.daldavik.carlo_customer.R;

class ConsentDialogListener implements View.OnClickListener {
    final TermsDialog dialog;
    final RegistrationCallback callback;

    ConsentDialogListener(RegistrationCallback callback, TermsDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Checked maps to "1" and unchecked to "0", which differ from the "-1" sent when no
        // consent is asked; registerUser later uses that difference to pick the next screen.
        String receiveEmails = ((CheckBox) dialog.findViewById(R.id.checkbox_news))
                .isChecked() ? "1" : "0";
        String shareEmail = ((CheckBox) dialog.findViewById(R.id.checkbox_merchants))
                .isChecked() ? "1" : "0";

        // Loading is shown again because RegistrationCallback hid it before opening the dialog.
        callback.fragment.setLoading(true);
        callback.fragment.registerUser(receiveEmails, shareEmail, callback.profileImage, callback.email, callback.userId, callback.provider, callback.firstName, callback.lastName);
    }
}
