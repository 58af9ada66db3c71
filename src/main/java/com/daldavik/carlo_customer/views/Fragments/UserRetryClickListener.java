/*
 * Snackbar action for a failed user lookup: it takes the fragment, view and id kept by the error
 * handler and calls loadUserReferral with them.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.view.View;

/**
 * Loads the referring user again.
 */
class UserRetryClickListener implements View.OnClickListener {
    final UserReferralErrorHandler errorHandler;

    UserRetryClickListener(UserReferralErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void onClick(View v) {
        errorHandler.fragment.loadUserReferral(errorHandler.view,
                errorHandler.userId);
    }
}
