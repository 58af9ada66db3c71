/*
 * Receives the result of checkSocialAccount while holding the social profile needed to finish
 * sign-in. An existing account signs in at once with "-1" consents. Otherwise progress is hidden
 * and the terms dialog opens, whose accept click goes through ConsentDialogClickListener to
 * registerWithDetails.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import app.network.request.ResultListener;
import app.ui.common.TermsDialog;

class SignInRetryCallback implements ResultListener<Boolean, String> {

    final SignInActivity activity;
    final String profileImage;
    final String email;
    final String userId;
    final String provider;
    final String firstName;
    final String lastName;

    SignInRetryCallback(SignInActivity activity, String profileImage, String email, String userId, String provider, String firstName, String lastName) {
        this.activity = activity;
        this.profileImage = profileImage;
        this.email = email;
        this.userId = userId;
        this.provider = provider;
        this.firstName = firstName;
        this.lastName = lastName;
    }
    @Override
    public void onResult(Boolean accountExists, String message) {
        if (accountExists) {
            activity.registerWithDetails("-1", "-1", profileImage, email, userId, provider, firstName, lastName);
        } else {
            activity.showProgress(false);
            TermsDialog termsDialog = new TermsDialog(activity.getActivityContext());
            termsDialog.show();
            // The listener gets this callback for the profile fields, and the dialog so it can
            // read the checkboxes and dismiss it.
            termsDialog.setAcceptListener(new ConsentDialogClickListener(this, termsDialog));
        }
    }

}
