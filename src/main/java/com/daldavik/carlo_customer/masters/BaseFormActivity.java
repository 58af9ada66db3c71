package com.daldavik.carlo_customer.masters;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import app.ui.common.AppPreferences;
import app.network.request.ErrorContext;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;

import java.util.regex.Pattern;

/**
 * This class represent features related to a form activity (activity with a submit button)
 */
public abstract class BaseFormActivity extends BaseActivity {
    /**
     * Used to check whether input emails are match or not
     *
     * @param email        first email to check
     * @param confirmEmail second email to check
     * @throws InvalidInputException used to stop process and catch execution on {@link InvalidInputException}
     */
    protected void validateEmailMatch(String email, String confirmEmail)
            throws InvalidInputException {
        // Case-insensitive comparison. Both arguments must be non-null.
        if (!email.toLowerCase().equals(confirmEmail.toLowerCase())) {
            throw new InvalidInputException(getResources().getString(R.string.error_not_match_email));
        }
    }

    /**
     * Used to check whether input passwords are match or not
     *
     * @param pass        first password to check
     * @param confirmPass second password to check
     * @throws InvalidInputException used to stop process and catch execution on {@link InvalidInputException}
     */
    protected void validatePasswordMatch(String pass, String confirmPass)
            throws InvalidInputException {
        // Exact, case-sensitive comparison.
        if (!pass.equals(confirmPass)) {
            throw new InvalidInputException(getResources().getString(R.string.error_not_match_pass));
        }
    }

    /**
     * Used to check whether input email is valid or not
     *
     * @param email input email
     * @throws InvalidInputException used to stop process and catch execution on {@link InvalidInputException}
     */
    protected void validateEmail(String email) throws InvalidInputException {
        // Null or empty input fails before the pattern is tried.
        if ((TextUtils.isEmpty(email)) || (!Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            throw new InvalidInputException(getResources().getString(R.string.error_not_valid_email));
        }
    }

    /**
     * Used to check whether input message is empty or not
     *
     * @param value input value
     * @throws InvalidInputException used to stop process and catch execution on {@link InvalidInputException}
     */
    protected void validateRequired(String value) throws InvalidInputException {
        if (TextUtils.isEmpty(value)) {
            throw new InvalidInputException(getResources().getString(R.string.error_field_required));
        }
    }

    /**
     * Used to check whether input password has valid input format or not
     *
     * @param pass input password
     * @throws InvalidInputException used to stop process and catch execution on {@link InvalidInputException}
     */
    protected void validatePassword(String pass) throws InvalidInputException {
        // Rule: at least 6 characters, with at least one ASCII letter and one digit. For example,
        // "abc123" passes, while "abcdef" and "12345" fail. pass must be non-null because the
        // patterns run before the empty check.
        Pattern letter = Pattern.compile("[a-zA-Z]");
        Pattern digit = Pattern.compile("[0-9]");

        boolean hasLetter = letter.matcher(pass).find();
        boolean hasDigit = digit.matcher(pass).find();

        if ((TextUtils.isEmpty(pass)) || (pass.length() < 6) || (!hasLetter) || (!hasDigit)) {
            throw new InvalidInputException(getResources().getString(R.string.error_not_valid_pass));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled; every other click is ignored.
        switch (view.getId()) {
            case R.id.button_submit:
                onSubmit();
                return;
            default:
                return;
        }
    }


    @Override
    public void setupListeners() {
        // Every form layout must contain R.id.button_submit.
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    /**
     * Like the BaseActivity handler, but it also re-enables change_email_btn and hides the
     * progress indicator directly when there is no contentView. It does not stop swipe refresh.
     */
    @Override
    public void initRequestHandler() {
        setRequestHandler(new ErrorContext(this, new ErrorListener() {
            @Override
            public void onError(ErrorKind errorKind, String message) {


                // Re-enabled so the user can submit again after the error.
                if (findViewById(R.id.button_submit) != null)
                    findViewById(R.id.button_submit).setEnabled(true);
                if (findViewById(R.id.change_email_btn) != null)
                    findViewById(R.id.change_email_btn).setEnabled(true);


                if (contentView != null && progressIndicator != null)
                    showProgress(false);
                else if (progressIndicator != null)
                    progressIndicator.setVisibility(View.GONE);

                if (errorKind == ErrorKind.AuthenticationError) {
                    AppPreferences.from(getActivityContext()).clearUser();
                    Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    Toast.makeText(getApplicationContext(),
                            Html.fromHtml(message), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (findViewById(R.id.parent_panel) != null) {
                        if (errorKind == ErrorKind.NetworkError || errorKind == ErrorKind.TimeOutError) {
                            showSnackbar(Html.fromHtml(message).toString());
                        } else {
                            showToast(message);
                        }
                    } else
                        Toast.makeText(getApplicationContext(),
                                Html.fromHtml(message), Toast.LENGTH_LONG)
                                .show();

                }
            }
        }));
    }


    /**
     * Abstract method to be implemented for applying logic that related to submit action
     */
    public abstract void onSubmit();
}
