package com.daldavik.carlo_customer.views.Fragments;

import app.ui.common.TermsDialog;
import app.network.request.ResultListener;

/**
 * Keeps the social profile so registration can still run after the consent dialog closes. A true
 * result registers at once. A false result hides progress and asks for consent first.
 */
class RegistrationCallback implements ResultListener<Boolean, String> {
    final String birthday, socialId, lastName, socialNetwork, email, firstName;
    final SignUpFragment1 fragment;

    RegistrationCallback(SignUpFragment1 fragment, String birthday, String socialId, String lastName, String socialNetwork, String email, String firstName) {
        this.fragment = fragment;
        this.birthday = birthday;
        this.socialId = socialId;
        this.lastName = lastName;
        this.socialNetwork = socialNetwork;
        this.email = email;
        this.firstName = firstName;
    }

    @Override
    public void onResult(Boolean result, String serverResult) {

        if (result) {
            // register without consent choices
            fragment.registerUser("-1", "-1", birthday, socialId, lastName, socialNetwork, email, firstName);
        } else { // ask for consent before registering
            // Progress must be hidden while the dialog waits, and ConsentDialogListener turns it
            // back on.
            fragment.setLoading(false);
            TermsDialog dialog = new TermsDialog(fragment.getContext());
            dialog.show();
            dialog.setAcceptListener(new ConsentDialogListener(this, dialog));
        }
    }
}
