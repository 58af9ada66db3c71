/*
 * Shows the cashback balance and the verified state from an Order view model shared with the
 * activity. The submit button fetches the profile, keeps the locally held token, saves the user,
 * then either opens the verify-email dialog or updates the cashback and opens the scanner. The
 * confirm button opens the same dialog directly, and from it a verification email can be sent or
 * settings opened. The balance bounces when the view is created and again on each cashback change.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;
import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;
import app.wallet.Order;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.ScanActivity;
import com.daldavik.carlo_customer.views.Other.SettingsActivity;

import java.math.BigDecimal;

public class WalletFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView. loadWallet reads it, and loadWallet runs only from a click on that
     * view, after this field is set.
     */
    private Order walletViewModel;
    private TextView balanceText;

    /**
     * Computes 1 - e^(-v/decay)·cos(frequency·v). At v = 0 it gives 0, and it settles toward 1
     * with shrinking swings. With decay 0.2 and frequency 20, v = 1 gives 1 - 0.0067·0.408 ≈
     * 0.997. The only constructor overwrites the default field values.
     */
    class BounceInterpolator implements Interpolator {
        private double decay = 1;
        private double frequency = 10;

        BounceInterpolator(double decay, double frequency) {
            this.decay = decay;
            this.frequency = frequency;
        }

        @Override
        public float getInterpolation(float v) {
            return (float) (-1 * Math.pow(Math.E, -v / decay) *
                    Math.cos(frequency * v) + 1);
        }
    }

    /**
     * A NullPointerException while loading or starting the animation is swallowed, so the balance
     * is then simply shown without the bounce.
     */
    private void animateBalance() {

        try {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
            animation.setInterpolator(new BounceInterpolator(0.2, 20));
            balanceText.startAnimation(animation);
        } catch (NullPointerException ignore) {
        }
    }

    private void loadWallet() {
        // A new BaseApi is built for each call, and an error shows only a toast, leaving the saved
        // user and the view model unchanged.
        CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind kind, String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        })).getProfile(WalletFragment.class.getSimpleName(), new ResultListener<Order, String>() {
            // The locally held token replaces the server's before saving, so the saved user keeps
            // it. The copied verified value drives the container observer.
            @Override
            public void onResult(Order order, String message) {
                //Keep the current token
                order.setToken(walletViewModel.getToken());

                //Set verified field
                walletViewModel.setVerified(order.getVerified());

                //Save user
                AppPreferences.from(getContext()).saveUser(order);

                onWalletLoaded(order);
            }
        });
    }

    /**
     * Open scan activity
     */
    private void openScanner() {
        startActivity(new Intent(getContext(), ScanActivity.class));
    }

    /**
     * Show the verify email dialog
     */
    private void showVerifyEmailDialog() {

        // The window can be null, hence the check before making its background transparent and
        // setting the slide animation style.
        final Dialog dialog = new Dialog(getContext());
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupSlide;
        }
        dialog.setContentView(R.layout.dialog_verify_email);
        dialog.show();

        // These lookups only work after setContentView, because before that the dialog has no
        // content to search.
        final ProgressBar progress = dialog.findViewById(R.id.proccess_indicator);
        final View formContainer = dialog.findViewById(R.id.form_container);

        //Send verification email button
        dialog.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Show progress instead
                formContainer.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the form's space in the layout, so the dialog keeps its size
                // while the spinner shows; an error makes the form VISIBLE again.
                progress.setVisibility(View.VISIBLE);

                //Send verification email
                CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
                    @Override
                    public void onError(ErrorKind kind, String message) {

                        //Show form
                        progress.setVisibility(View.GONE);
                        formContainer.setVisibility(View.VISIBLE);

                        //Notify
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                })).sendVerificationEmail(WalletFragment.class.getSimpleName(), new ResultListener<String, String>() {
                    // Success closes the dialog and shows the server's message. An error keeps the
                    // dialog open so the user can send again.
                    @Override
                    public void onResult(String result, String message) {

                        //Hide dialog
                        dialog.dismiss();

                        //Notify
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        //Cancel button
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //Settings button
        dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings opens on top while the dialog stays open.
                startActivity(new Intent(getContext(), SettingsActivity.class));
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This tag, the class's simple name, is also passed to getProfile and
        // sendVerificationEmail, so both kinds of request are cancelled on detach.
        RequestQueueManager.getInstance(getContext()).cancelByTag(WalletFragment.class.getSimpleName());
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_submit:
                loadWallet();
                break;

            case R.id.confirm_button:
                showVerifyEmailDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ScreenTracker.forActivity(requireActivity(), getString(R.string.bottom_wallet));

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_wallet, container, false);

        // The submit and confirm buttons both route to onClick, which tells them apart by id.
        balanceText = view.findViewById(R.id.user_balance);
        view.findViewById(R.id.button_submit).setOnClickListener(this);
        view.findViewById(R.id.confirm_button).setOnClickListener(this);

        //Set animation
        animateBalance();

        //Load view models
        walletViewModel = new ViewModelProvider(requireActivity()).get(Order.class);
        // Bound to the view lifecycle, so updates stop when the view is destroyed. String.valueOf
        // keeps the BigDecimal's scale, so 12.50 shows as "12.50".
        walletViewModel.getCashbackLive().observe(getViewLifecycleOwner(), new Observer<BigDecimal>() {
            @Override
            public void onChanged(BigDecimal value) {
                //Animate balance
                animateBalance();

                //Set balance text
                balanceText.setText(String.valueOf(value));

            }
        });
        // view is captured by the observer, so the container is looked up again on each change.
        walletViewModel.getVerifiedLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer verified) {
                // Only a verified value of exactly 1 hides the container. Any other value shows it.
                if (verified == 1)
                    view.findViewById(R.id.container).setVisibility(View.GONE);
                else
                    view.findViewById(R.id.container).setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    /**
     * A verified value of 0 opens the verify-email dialog instead of the scanner.
     */
    private void onWalletLoaded(Order order) {

        if (order.getVerified() == 0) {
            showVerifyEmailDialog();
        } else {
            // compareTo ignores scale, so 5.0 and 5.00 count as equal. Cashback is not reset, and
            // its observer does not fire and bounce again.
            if (order.getCashback().compareTo(walletViewModel.getCashback()) != 0)
                walletViewModel.setCashback(order.getCashback());

            // The scanner opens whether or not the cashback changed.
            openScanner();
        }
    }
}
