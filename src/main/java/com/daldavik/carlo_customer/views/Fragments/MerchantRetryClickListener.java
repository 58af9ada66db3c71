/*
 * Snackbar action for a failed merchant lookup: it reads the fragment, view and id kept by the
 * error handler and restarts the lookup with them.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.view.View;

/**
 * Loads the referring merchant again.
 */
class MerchantRetryClickListener implements View.OnClickListener {
    final MerchantReferralErrorHandler errorHandler;

    MerchantRetryClickListener(MerchantReferralErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void onClick(View v) {
        errorHandler.fragment.loadMerchantReferral(errorHandler.view, errorHandler.merchantId);
    }
}
