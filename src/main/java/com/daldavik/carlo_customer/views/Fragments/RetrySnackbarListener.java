/*
 * Error handler for card confirmation. It hides the fragment's progress bar and shows the error
 * text in a snackbar whose refresh action repeats handleUrl for the stored url.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.daldavik.carlo_customer.R;

import app.network.request.ErrorKind;
import app.network.request.ErrorListener;

class RetrySnackbarListener implements ErrorListener {

    final CreditRegisterFragment fragment;
    final String url;

    RetrySnackbarListener(CreditRegisterFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onError(ErrorKind errorKind, String response) {
        fragment.progressBar.setVisibility(View.GONE);
        // An indefinite snackbar stays on screen until the user retries or dismisses it.
        Snackbar snackbar = Snackbar.make(fragment.webView, response, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(fragment.getString(R.string.refresh) , new RetryClickListener(this));
        snackbar.show();
    }
}
