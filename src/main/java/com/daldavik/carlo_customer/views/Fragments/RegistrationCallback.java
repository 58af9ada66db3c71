/*
 * Receives the result of the social-account check and decides how registration goes on. A true
 * result registers at once with "-1" consent flags; a false result hides the loading view and
 * opens the terms dialog. The callback keeps the social login's profile fields so that
 * ConsentDialogListener can register with them later.
 */
package com.daldavik.carlo_customer.views.Fragments;

import app.ui.common.TermsDialog;
import app.network.request.ResultListener;

class RegistrationCallback implements ResultListener<Boolean, String> {
    final String profileImage, email, userId, provider, firstName, lastName;
    final SignUpFragment1 fragment;

    RegistrationCallback(SignUpFragment1 fragment, String profileImage, String email, String userId, String provider, String firstName, String lastName) {
        this.fragment = fragment;
        this.profileImage = profileImage;
        this.email = email;
        this.userId = userId;
        this.provider = provider;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public void onResult(Boolean result, String serverResult) {

        if (result) {
            // register without consent choices
            fragment.registerUser("-1", "-1", profileImage, email, userId, provider, firstName, lastName);
        } else { // ask for consent before registering
            fragment.setLoading(false);
            TermsDialog dialog = new TermsDialog(fragment.getContext());
            dialog.show();
            // The accept listener is attached after show() and is given this callback, so it can
            // read the stored fields and reach the fragment.
            dialog.setAcceptListener(new ConsentDialogListener(this, dialog));
        }
    }
}
