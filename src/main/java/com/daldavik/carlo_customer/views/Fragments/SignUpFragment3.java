/*
 * Collects the email, the confirmation email and the password for one sign-up step and checks them
 * in a fixed order, marking the first field that fails. When all checks pass, the email and
 * password go into the activity-scoped DetailViewModel and a terms dialog opens. Only the dialog's
 * accept button starts registration through CustomerApi, passing the whole view model and the two
 * checkbox choices. While the request runs, showProgress swaps the form for a spinner. An error
 * swaps it back and shows a toast; success saves the returned user, opens the referral screen and
 * finishes the activity.
 */
package com.daldavik.carlo_customer.views.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.RequestQueueManager;
import app.network.request.ResultListener;
import app.ui.common.AppPreferences;
import app.ui.common.ErrorClearWatcher;
import app.ui.common.ScreenTracker;
import app.ui.common.TermsDialog;
import app.wallet.DetailViewModel;
import app.wallet.Order;

import com.google.android.material.textfield.TextInputLayout;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.InvalidInputException;
import com.daldavik.carlo_customer.views.CarloUser.ReferralActivity;

import java.util.regex.Pattern;

public class SignUpFragment3 extends Fragment implements View.OnClickListener {

    private View formContainer;
    private ProgressBar progressIndicator;
    private TextInputLayout emailLayout, confirmEmailLayout, passwordLayout;
    private EditText emailEditText, confirmEmailEditText, passwordEditText;

    private void bindViews(View view) {
        formContainer =  view.findViewById(R.id.form_container);
        progressIndicator = view.findViewById(R.id.proccess_indicator);
        emailLayout =  view.findViewById(R.id.input_email);
        confirmEmailLayout =  view.findViewById(R.id.textInputLayout2);
        passwordLayout =  view.findViewById(R.id.input_password);
        emailEditText =  view.findViewById(R.id.email_editText);
        confirmEmailEditText =  view.findViewById(R.id.confirmEmail_editText);
        passwordEditText =  view.findViewById(R.id.password_ediText);
    }

    private void validateEmail(String email) throws InvalidInputException {
        // TextUtils.isEmpty also covers null. matches() needs the whole string to fit the email
        // pattern, so an address with trailing spaces fails.
        if (TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
            throw new InvalidInputException(getResources().getString(R.string.error_not_valid_email));
    }

    private void validatePassword(String password) throws InvalidInputException {

        // Rules: at least six characters, with at least one ASCII letter and one digit anywhere.
        // For example "abc123" passes, "abcdef" fails for want of a digit, and "ab12" fails on
        // length.
        final Pattern letter = Pattern.compile("[a-zA-Z]");
        final Pattern digit = Pattern.compile("[0-9]");

        // find() looks for any single occurrence, so one letter and one digit anywhere in the
        // password are enough.
        final boolean letter_ok = letter.matcher(password).find();
        final boolean digit_ok = digit.matcher(password).find();

        if (TextUtils.isEmpty(password) || password.length() < 6 || !letter_ok || !digit_ok)
            throw new InvalidInputException(getResources().getString(R.string.error_not_valid_pass));
    }

    private void validateRequired(String value) throws InvalidInputException {
        if (TextUtils.isEmpty(value))
            throw new InvalidInputException(getResources().getString(R.string.error_field_required));
    }

    private void validateEmailsMatch(String email, String emailConfirm) throws InvalidInputException {
        if (!email.toLowerCase().equals(emailConfirm.toLowerCase()))
            throw new InvalidInputException(getResources().getString(R.string.error_not_match_email));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signup_3, container, false);

        // The screen name sent to ScreenTracker joins the sign-up title and the credentials title
        // with " - ".
        ScreenTracker.forActivity(getActivity(), getString(R.string.sign_up_name).concat(" - ").concat(getString(R.string.your_credentials)));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow hands navigation to the activity's own back handling.
                getActivity().onBackPressed();
            }
        });

        bindViews(view);
        bindListeners(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The tag is the class's simple name, the same tag passed to register, so a registration
        // still pending is cancelled on detach.
        RequestQueueManager.getInstance(getContext()).cancelByTag(SignUpFragment3.class.getSimpleName());
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.button_submit) {

            final String email = emailEditText.getText().toString();
            final String emailConfirm =  confirmEmailEditText.getText().toString();
            final String password = passwordEditText.getText().toString();

            // Each pair is set just before that field's checks, so the catch marks whichever field
            // threw. Checks stop at the first failure: a valid email with a mismatched
            // confirmation marks only the confirmation, and the password is not checked.
            EditText invalidField = null;
            TextInputLayout invalidInput = null;
            try {

                invalidField = emailEditText;
                invalidInput = emailLayout;
                validateRequired(email);
                validateEmail(email);

                invalidField = confirmEmailEditText;
                invalidInput = confirmEmailLayout;
                validateRequired(emailConfirm);
                validateEmailsMatch(email, emailConfirm);

                invalidField = passwordEditText;
                invalidInput = passwordLayout;
                validateRequired(password);
                validatePassword(password);

                //Load viewModel
                final DetailViewModel viewModel = new ViewModelProvider(getActivity()).get(DetailViewModel.class);
                viewModel.setEmail(email);
                viewModel.setPassword(password);

                //Show terms
                final TermsDialog dialog = new TermsDialog(getContext());
                // The checkboxes are read when accept is tapped, not when the dialog opens, so the
                // user's final choices are the ones sent.
                dialog.show();
                dialog.setAcceptListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Dismiss dialog
                        dialog.dismiss();

                        //Show progress
                        showProgress(true);

                        // A new BaseApi is built on each accept tap, and its error callback
                        // restores the form so the user can try again.
                        CustomerApi.create(new BaseApi(getContext(), new ErrorListener() {
                            @Override
                            public void onError(ErrorKind kind, String message) {
                                showProgress(false);
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            }
                        })).register(
                                SignUpFragment3.class.getSimpleName(),
                                viewModel,
                                ((CheckBox) dialog.findViewById(R.id.checkbox_news)).isChecked(),
                                ((CheckBox) dialog.findViewById(R.id.checkbox_merchants)).isChecked(),
                                new ResultListener<Order, String>() {
                                    @Override
                                    public void onResult(Order order, String message) {
                                        // The returned Order is saved as the current user before
                                        // the referral screen starts. Finishing the activity takes
                                        // the sign-up screens off the back stack.
                                        AppPreferences.from(getContext()).saveUser(order);
                                        startActivity(new Intent(getContext(), ReferralActivity.class));
                                        getActivity().finish();
                                    }
                                }
                        );
                    }
                });

            } catch (InvalidInputException ex) {
                // Focus moves to the failing field, and the message goes on its TextInputLayout
                // rather than on the EditText.
                invalidField.requestFocus();
                invalidInput.setError(ex.getMessage());
            }
        }
    }

    /**
     * Visibility is set at once, then set again in each onAnimationEnd, so each view ends in the
     * right state after its fade over the system's long animation time.
     */
    public void showProgress(final boolean show) {

        int animTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        formContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        formContainer.animate()
                .setDuration(animTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        formContainer.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        progressIndicator.animate()
                .setDuration(animTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    private void bindListeners(View view) {

        // Each field gets a watcher bound to its own layout, so editing one field acts only on
        // that field's error.
        emailEditText.addTextChangedListener(new ErrorClearWatcher(emailLayout));
        confirmEmailEditText.addTextChangedListener(new ErrorClearWatcher(confirmEmailLayout));
        passwordEditText.addTextChangedListener(new ErrorClearWatcher(passwordLayout));

        // The submit button goes to this fragment's onClick, which acts only on the button_submit
        // id.
        view.findViewById(R.id.button_submit).setOnClickListener(this);
    }
}
