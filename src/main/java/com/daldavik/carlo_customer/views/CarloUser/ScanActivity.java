/*
 * Runs a QR-code payment from scan to summary in one activity, whose nav host R.id.fragment shows
 * the price, cashback, PIN, progress and summary screens. Each stage sets a step number on the
 * shared PaymentViewModel. The observer in onCreate turns that number into a scan, a navigation, a
 * dialog, a prompt or a server call. Results from the scanner and from the card and PIN activities
 * come back through onActivityResult and feed new steps. The view model carries the QR payment,
 * the price and cashback strings and the transaction between stages.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.api.TransactionApi;
import app.wallet.Order;
import app.wallet.PaymentViewModel;
import app.wallet.QrPayment;
import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;
import app.network.request.ErrorKind;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseActivity;
import com.daldavik.carlo_customer.views.Other.SettingsActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Currency;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

/**
 * Drives a payment through numbered steps. Each viewModel.setStep(n) is handled by the switch in
 * onCreate, and that step can set the next one.
 */
public class ScanActivity extends BaseActivity
        implements DialogInterface.OnCancelListener {

    /**
     * Holds the flow's shared state: the current step, the scanned QrPayment, the price and
     * cashback strings, and the result message and transaction.
     */
    private PaymentViewModel viewModel;

    @Override
    public void onClick(View view) {

    }


    /**
     * Shows the biometric prompt only when the device can authenticate and the preference is on;
     * any other outcome goes to the PIN step 7. A successful scan moves to step 8, which submits
     * the payment, and the prompt's PIN button also leads to step 7.
     */
    private void startBiometricAuth() {


        Executor executor = ContextCompat.getMainExecutor(this);
        final BiometricPrompt myBiometricPrompt = new BiometricPrompt(this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                          @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {

                    viewModel.setStep(7);

                } else {

                    // A user cancel with the nav host at its start destination ends the whole
                    // payment; the error message is still shown.
                    if (errorCode == BiometricPrompt.ERROR_USER_CANCELED && isOnRootDestination()) {
                        finish();
                    }

                    showToast(errString.toString());
                }
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                viewModel.setStep(8);
            }
        });


        BiometricPrompt.PromptInfo.Builder promptBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptBuilder.setTitle(" ");
        promptBuilder.setSubtitle(getString(R.string.biometric_use));
        promptBuilder.setDescription(" ");
        promptBuilder.setNegativeButtonText(getString(R.string.scan_use_pin));
        final BiometricPrompt.PromptInfo promptInfo = promptBuilder.build();

        BiometricManager biometricManager = BiometricManager.from(this);
        // A status not listed here falls back to the PIN step and keeps the preference.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                if (AppPreferences.from(getActivityContext()).isBiometricEnabled())
                    myBiometricPrompt.authenticate(promptInfo);
                else
                    viewModel.setStep(7);
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                AppPreferences.from(getActivityContext()).setBiometricEnabled(false);
                // Biometrics unusable: fall back to the PIN step
                viewModel.setStep(7);
                break;
            default:
                viewModel.setStep(7);
                break;
        }
    }

    /**
     * Asks the user to confirm the price and cashback, both decimal strings compared as
     * BigDecimal. Example: price "12.50" with cashback "5" is less, so text2 is hidden and Confirm
     * goes to step 5 for authentication before paying. Price "10" with cashback "10" shows text2,
     * and Confirm goes straight to step 8, skipping authentication.
     */
    private void showConfirmDialog() {

        Dialog dialog = new Dialog(getActivityContext());
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupSlide;
        }
        dialog.setContentView(R.layout.dialog_scan_confirm);
        // text2 is shown only when the cashback covers the whole price.
        if (new BigDecimal(viewModel.getCashback()).compareTo(new BigDecimal(viewModel.getPrice())) < 0) {
            dialog.findViewById(R.id.text2).setVisibility(View.GONE);
        } else
            dialog.findViewById(R.id.text2).setVisibility(View.VISIBLE);

        String confirmText;
        // With no cashback the text carries only the price; otherwise it shows both.
        if (TextUtils.isEmpty(viewModel.getCashback()) || viewModel.getCashback().equals("0"))
            confirmText = getString(R.string.scan_confirm_text, new BigDecimal(viewModel.getPrice()));
        else
            confirmText = getString(R.string.scan_confirm_cashback, new BigDecimal(viewModel.getPrice()), viewModel.getCashback());

        // Html.fromHtml with a mode flag exists from API 24; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= 24)
            ((TextView) dialog.findViewById(R.id.text)).setText(Html.fromHtml(confirmText, Html.FROM_HTML_MODE_LEGACY));
        else
            ((TextView) dialog.findViewById(R.id.text)).setText(Html.fromHtml(confirmText));

        dialog.show();
        dialog.findViewById(R.id.button_submit).setOnClickListener(view -> {

            if (new BigDecimal(viewModel.getCashback()).compareTo(new BigDecimal(viewModel.getPrice())) < 0) {
                viewModel.setStep(5);
            } else
                viewModel.setStep(8);
            dialog.dismiss();
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Sends the scanned code, the price and the cashback as a transaction while progress shows as
     * the scanFragment destination. Network and timeout failures only hide progress, keeping the
     * screen so the user can retry; any other failure shows a toast and closes the activity. On
     * success the purchase is logged, the message and transaction are stored, and step 9 shows the
     * summary.
     */
    private void submitPayment() {

        showProgress(true);

        TransactionApi
                .create(new BaseApi(getActivityContext(), (kind, message) -> {

                    showToast(message);
                    if (kind == ErrorKind.NetworkError || kind == ErrorKind.TimeOutError) {

                        showProgress(false);
                    } else
                        finish();

                }))
                .generateTransaction(viewModel.getQrPayment().getQrCode(), viewModel.getPrice(), viewModel.getCashback(), (result, message) -> {

                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivityContext());

                    BigDecimal purchaseAmount = result.getAmount();
                    // The purchase is logged in the currency of Locale.FRANCE.
                    Currency currency = Currency.getInstance(Locale.FRANCE);
                    logger.logPurchase(purchaseAmount, currency);

                    // The cashback event is logged only when some cashback was spent.
                    if (result.getCashbackUsed().compareTo(new BigDecimal(0)) != 0) {

                        double cashbackUsed = result.getCashbackUsed().doubleValue();
                        logger.logEvent("Used Cashback", cashbackUsed);
                    }

                    showProgress(false);
                    viewModel.setMessage(message);
                    viewModel.setTransaction(result);
                    viewModel.setStep(9);

                });
    }

    @Override
    public void setupViews() {

    }

    /**
     * Request codes 1001 here and 1002 in openPinScreen are matched in onActivityResult, where a
     * successful return from either re-runs step 11.
     */
    private void openCreditCardScreen() {
        startActivityForResult(new Intent(getActivityContext(), CreditCardActivity.class), 1001);

    }

    /**
     * Starts the scanner for QR codes only; its result arrives in onActivityResult.
     */
    private void scanQrCode() {

        IntentIntegrator scanner = new IntentIntegrator(this);
        scanner.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        scanner.setPrompt(getString(R.string.scan_qr_code));
        scanner.setCameraId(0);
        scanner.setBeepEnabled(false);
        scanner.setBarcodeImageEnabled(true);
        scanner.setOrientationLocked(false);
        scanner.initiateScan();
    }

    /**
     * True when the nav host has no current destination or sits at the graph's start destination.
     * Back handling and biometric cancel use it to decide whether to close the activity.
     */
    private boolean isOnRootDestination() {

        NavController navController = Navigation.findNavController(this, R.id.fragment);
        if (navController.getCurrentDestination() == null)
            return true;

        if (navController.getGraph().getStartDestination() == navController.getCurrentDestination().getId())
            return true;

        return false;
    }

    /**
     * Shown by step 10. It can't be dismissed by touching outside, and cancelling it with back
     * goes through onCancel to onBackPressed. Submit sends a verification email and closes the
     * activity on success, or restores the form on failure. Cancel closes the activity, and the
     * third button opens settings.
     */
    private void showVerifyEmailDialog() {

        Dialog dialog = new Dialog(getActivityContext());
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupSlide;
        }
        dialog.setContentView(R.layout.dialog_verify_email);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(this);
        dialog.show();
        ProgressBar progressBar = dialog.findViewById(R.id.proccess_indicator);
        View form_view = dialog.findViewById(R.id.form_container);


        dialog.findViewById(R.id.button_submit).setOnClickListener(view -> {

            form_view.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            CustomerApi
                    .create(new BaseApi(getActivityContext(), (kind, message) -> {

                        progressBar.setVisibility(View.GONE);
                        form_view.setVisibility(View.VISIBLE);
                        showToast(message);

                    }))
                    .sendVerificationEmail("ScanActivity", (result, message1) -> {

                        showToast(message1);
                        finish();
                    });
        });

        dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            finish();
        });

        dialog.findViewById(R.id.button).setOnClickListener(view -> {
            startActivity(new Intent(getActivityContext(), SettingsActivity.class));
        });
    }

    private void openPinScreen() {
        startActivityForResult(new Intent(getActivityContext(), PinActivity.class), 1002);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful return from the card or PIN screen re-enters step 11, which checks again
        // what is still missing.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1001 || requestCode == 1002))
            viewModel.setStep(11);
        else {

            // Any other result is tried as a scanner result, and one the parser does not claim
            // goes to super. A scan without contents means the user backed out, so the payment
            // ends.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult == null) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                if (scanResult.getContents() == null) {
                    showToast(getString(R.string.scan_canceled));
                    finish();

                } else {

                    // The scanned text is URL-encoded before lookup. The response is parsed with
                    // Gson into a QrPayment, and step 2 then decides whether price entry is
                    // needed.
                    try {
                        TransactionApi
                                .create(new BaseApi(getActivityContext(), (kind, message) -> {

                                    showToast(message);
                                    finish();

                                })).getQrCodeDetails(URLEncoder.encode(scanResult.getContents(), "utf-8"), (result, message) -> {

                            Gson gson = new GsonBuilder().create();
                            QrPayment qrPayment = gson.fromJson(result, QrPayment.class);
                            viewModel.setQrPayment(qrPayment);
                            viewModel.setStep(2);
                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void setupListeners() {

    }

    /**
     * Pops one navigation entry and closes the activity if that lands on the start destination.
     * When nothing could be popped, the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {

        if (Navigation.findNavController(this, R.id.fragment)
                .popBackStack()) {

            if (isOnRootDestination())
                finish();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan);
        super.onCreate(savedInstanceState);
        ScreenTracker.forActivity(this, "Scan QRCode");
        setTitle(getString(R.string.your_purchase));

        // Obtained from ViewModelProvider, so the same model and its step survive a rotation.
        viewModel = new ViewModelProvider(this).get(PaymentViewModel.class);
        // The observer gets the stored step again after a configuration change. Step 8 is not
        // run again then: its payment request is already sent.
        final boolean[] restored = {savedInstanceState != null};

        // Every step change lands here. Each case navigates, shows UI or sets the next step, which
        // re-enters this observer synchronously through the same LiveData.
        viewModel.getStepLive().observe(this, (i) -> {

            boolean replayed = restored[0];
            restored[0] = false;
            if (replayed && i == 8)
                return;

            // A fresh builder for every step, so the popUpTo added by step 9 applies only to that
            // navigation.
            NavOptions.Builder options = new NavOptions.Builder();
            options.setEnterAnim(android.R.anim.slide_in_left);
            options.setExitAnim(android.R.anim.slide_out_right);

            switch (i) {

                case 1:
                    //PaymentProcess Start
                    scanQrCode();
                    break;

                case 2:

                    // A QR code with a fixed amount skips price entry. Its amount becomes the price
                    // and the flow jumps to step 4.
                    if (viewModel.getQrPayment().isExpress()) {

                        viewModel.setPrice(viewModel.getQrPayment().getAmount().toString());
                        viewModel.setStep(4);
                    } else
                        viewModel.setStep(3);

                    break;

                case 3:

                    Navigation.findNavController(this, R.id.fragment).navigate(R.id.scanPriceFragment, null, options.build());
                    break;

                case 4:

                    Order user = AppPreferences.from(getActivityContext()).getUser();
                    BigDecimal limit = new BigDecimal("0");
                    // A zero cashback leaves nothing to choose. The cashback to use becomes "0"
                    // and the flow goes to step 11.
                    if (limit.compareTo(user.getCashback()) == 0) {
                        viewModel.setCashback("0");
                        viewModel.setStep(11);
                    } else
                        Navigation.findNavController(this, R.id.fragment).navigate(R.id.scanCashbackFragment, null, options.build());

                    break;

                case 5:

                    if (AppPreferences.from(getActivityContext()).isBiometricEnabled())
                        startBiometricAuth();
                    else
                        viewModel.setStep(7);
                    break;

                case 6:

                    showConfirmDialog();
                    break;

                case 7:

                    // Show the PIN screen after a short delay, back on the main thread. The timer
                    // ends its thread once its task has run.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            runOnUiThread(() -> Navigation.findNavController(ScanActivity.this, R.id.fragment).navigate(R.id.scanPinFragment, null, options.build()));
                        }
                    }, 70);

                    break;

                case 8:

                    //Submit Payment
                    submitPayment();
                    break;

                case 9:

                    // popUpTo scanFragment, non-inclusive, removes any destinations above
                    // scanFragment from the back stack before the summary is shown.
                    options.setPopUpTo(R.id.scanFragment, false);
                    Navigation.findNavController(this, R.id.fragment).navigate(R.id.scanSummaryFragment, null, options.build());
                    break;

                case 10:

                    Order profile = AppPreferences.from(getActivityContext()).getUser();
                    int verified = profile.getVerified();
                    // A verified value of -1 shows the verify-email dialog instead of closing.
                    if (verified == -1)
                        showVerifyEmailDialog();
                    else
                        finish();
                    break;

                case 11:

                    Order temp = AppPreferences.from(getActivityContext()).getUser();
                    // A card and a PIN are required only when the cashback doesn't cover the
                    // price. Example: price 20, cashback 5 and no stored card opens the card
                    // screen first. After it returns OK this step runs again and opens the PIN
                    // screen if there is no PIN yet. Once both exist, step 6 confirms. With
                    // cashback 20 and price 20, both checks are skipped.
                    if (!temp.hasCard() && new BigDecimal(viewModel.getCashback()).compareTo(new BigDecimal(viewModel.getPrice())) < 0)
                        openCreditCardScreen();
                    else if (!temp.hasPinCode() && new BigDecimal(viewModel.getCashback()).compareTo(new BigDecimal(viewModel.getPrice())) < 0)
                        openPinScreen();
                    else
                        viewModel.setStep(6);

                    break;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Hiding pops the back stack up to and including scanFragment. An activity already destroyed
     * by a configuration change has no navigation left to change.
     */
    @Override
    public void showProgress(final boolean show) {

        if (isDestroyed())
            return;

        NavController navController = Navigation.findNavController(this, R.id.fragment);
        // Showing progress pushes scanFragment as a navigation destination.
        if (show)
            navController.navigate(R.id.scanFragment);
        else
            navController.popBackStack(R.id.scanFragment, true);

    }
}
