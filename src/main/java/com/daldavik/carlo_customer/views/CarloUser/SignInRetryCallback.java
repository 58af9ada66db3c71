package com.daldavik.carlo_customer.views.CarloUser;

import app.network.request.ResultListener;
import app.ui.common.TermsDialog;

/**
 * Keeps the social profile between the existence check and registration.
 */
class SignInRetryCallback implements ResultListener<Boolean, String> {

    final SignInActivity activity;
    final String gdc_signin_id;
    final String email;
    final String photo;
    final String idToken;
    final String only_name;
    final String full_name;

    SignInRetryCallback(SignInActivity activity, String gdc_signin_id, String email, String photo, String idToken, String only_name, String full_name) {
        this.activity = activity;
        this.gdc_signin_id = gdc_signin_id;
        this.email = email;
        this.photo = photo;
        this.idToken = idToken;
        this.only_name = only_name;
        this.full_name = full_name;
    }
    @Override
    public void onResult(Boolean accountExists, String message) {
        // accountExists must be non-null. An existing account logs in with "-1" consents.
        // Otherwise registration waits until the terms are accepted.
        if (accountExists) {
            activity.registerWithDetails("-1", "-1", gdc_signin_id, email, photo, idToken, only_name, full_name);
        } else {
            activity.showProgress(false);
            TermsDialog termsDialog = new TermsDialog(activity.getActivityContext());
            termsDialog.show();
            termsDialog.setAcceptListener(new ConsentDialogClickListener(this, termsDialog));
        }
    }

}
