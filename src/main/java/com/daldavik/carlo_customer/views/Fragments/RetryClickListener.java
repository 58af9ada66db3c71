/*
 * Snackbar action that re-runs the fragment's handleUrl with the url held by its error listener.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final RetrySnackbarListener listener;

    RetryClickListener(RetrySnackbarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.fragment.handleUrl(listener.url);
    }
}
