/*
 * Error callback for the merchant lookup in ReferralKnownFragment.loadMerchantReferral; it keeps
 * the fragment, root view and merchant id so that MerchantRetryClickListener can run the same
 * lookup again from the snackbar action.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.daldavik.carlo_customer.R;

import app.network.request.ErrorKind;
import app.network.request.ErrorListener;

/**
 * Hides the progress bar and shows a {@link com.google.android.material.snackbar.Snackbar}
 * that lets the user retry loading the referring merchant.
 */
class MerchantReferralErrorHandler implements ErrorListener {
    final ReferralKnownFragment fragment;
    final View view;
    final String merchantId;

    MerchantReferralErrorHandler(ReferralKnownFragment fragment, View view, String merchantId) {
        this.fragment = fragment;
        this.view = view;
        this.merchantId = merchantId;
    }

    @Override
    public void onError(ErrorKind error, String message) {
        fragment.progressBar.setVisibility(View.GONE);
        // The snackbar is attached to the fragment's root view and, being indefinite, stays until
        // the user acts on it.
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(fragment.getString(R.string.refresh), new MerchantRetryClickListener(this));
        snackbar.show();
    }
}
