/*
 * Signs a customer in, either with e-mail and password through the form, or with Google or
 * Facebook through SocialLoginHelper. Form submit validates the fields and calls login. A social
 * login calls checkSocialAccount, whose SignInRetryCallback either calls registerWithDetails at
 * once for an existing account or first collects consent through the terms dialog. Each successful
 * path saves the returned user and starts a new task on the home screen, or on the referral screen
 * for a new social account with no invitation. The screen also shows the chosen city and opens the
 * city picker.
 */
package com.daldavik.carlo_customer.views.CarloUser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.ResultListener;
import app.ui.common.AppPreferences;
import app.ui.common.ErrorClearWatcher;
import app.ui.common.ScreenTracker;
import app.ui.common.SocialLoginHelper;
import app.wallet.Order;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseFormActivity;
import com.daldavik.carlo_customer.masters.InvalidInputException;

public class SignInActivity extends BaseFormActivity implements SocialLoginHelper.LoginCallback {

    private EditText emailField, passwordField;
    private TextInputLayout emailLayout, passwordLayout;

    @Override
    /**
     * Handles click events
     *
     * @param v Clicked view
     */
    public void onClick(View v) {
        // Request code 200 is the city picker and 3443 is Google sign-in; onActivityResult uses
        // these codes to tell results apart.
        switch (v.getId()) {
            case R.id.signUp_textView:
                // The sign-up link just closes this screen, returning to whatever opened it.
                finish();
                break;
            case R.id.resetPassword_textView:
                startActivity(new Intent(getActivityContext(), ResetPasswordActivity.class));
                break;
            case R.id.google_login_btn:
                startActivityForResult(socialLoginHelper.getSignInIntent(), 3443);
                break;
            case R.id.fb_login_btn:
                // Facebook login goes through the LoginButton handed to the helper in onCreate.
                socialLoginHelper.clickLoginButton();
                break;
            case R.id.btn_city:
                Intent intent = new Intent(getActivityContext(), CityActivity.class);
                intent.putExtra("from_signing", true);
                startActivityForResult(intent,200);
                break;
        }
        // Every click is also passed to BaseFormActivity after the cases above.
        super.onClick(v);
    }


    private void updateCityLabel() {
        // The city code "es" shows Barcelona; any other value, including "mc", shows Monaco.
        // getCity must return non-null here.
        if (AppPreferences.from(getActivityContext()).getCity().equals("es"))
            ((TextView) findViewById(R.id.tv_city)).setText(getString(R.string.city_barcelona));
        else
            ((TextView) findViewById(R.id.tv_city)).setText(getString(R.string.city_monaco));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The city label is refreshed only when the picker returns RESULT_OK.
        if (requestCode ==200  && resultCode == Activity.RESULT_OK) {
            updateCityLabel();
        } else if (requestCode == 3443) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            socialLoginHelper.handleGoogleSignIn(task);
        } else {
            socialLoginHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign_in);
        super.onCreate(savedInstanceState);
        ScreenTracker.forActivity(this, getString(R.string.login));
        LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        // The helper must exist before any click reaches onClick, which uses it for both social
        // buttons.
        socialLoginHelper = new SocialLoginHelper(getActivityContext(), this, loginButton);
        socialLoginHelper.startFacebookLogin();
        updateCityLabel();
    }

    @Override
    /**
     * Setup views and other listeners
     */
    public void setupListeners() {
        emailField.addTextChangedListener(new ErrorClearWatcher(emailLayout));
        passwordField.addTextChangedListener(new ErrorClearWatcher(passwordLayout));
        findViewById(R.id.google_login_btn).setOnClickListener(this);
        findViewById(R.id.fb_login_btn).setOnClickListener(this);
        super.setupListeners();
    }

    @Override
    /**
     * Setup views
     */
    public void setupViews() {
        emailField = (EditText) findViewById(R.id.email_editText);
        passwordField = (EditText) findViewById(R.id.password_ediText);
        emailLayout = (TextInputLayout) findViewById(R.id.input_email);
        passwordLayout = (TextInputLayout) findViewById(R.id.input_password);
        contentView = findViewById(R.id.form_container);
        progressIndicator = findViewById(R.id.proccess_indicator);
    }

    @Override
    /**
     * Validates the form and signs in with e-mail and password.
     */
    public void onSubmit() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // field and inputWrapper move along with each validation step, so the catch block marks
        // the field that failed. The checks run in order (email required, email format, password
        // required), and the first failure stops the rest.
        EditText field = null;
        TextInputLayout inputWrapper = null;
        try {

            field = emailField;
            inputWrapper = emailLayout;
            validateRequired(email);
            validateEmail(email);

            field = passwordField;
            inputWrapper = passwordLayout;
            validateRequired(password);

            showProgress(true);
            String token = AppPreferences.from(getActivityContext()).getFcmToken();
            // The stored FCM token is sent with the credentials. On success the user is saved and
            // home opens as a new task, with CLEAR_TASK removing this screen and any below it.
            CustomerApi.create(getRequestHandler()).login(email, password, token, new ResultListener<Order, String>() {
                @Override
                public void onResult(Order result, String message) {
                    showProgress(false);
                    AppPreferences prefs = AppPreferences.from(getActivityContext());
                    prefs.saveUser(result);
                    Intent intent = new Intent(getActivityContext(), HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (InvalidInputException e) {
            field.requestFocus();
            inputWrapper.setError(e.getMessage());
            // Re-enables the submit button so the user can try again after fixing the field.
            findViewById(R.id.button_submit).setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // With "open_home" set, home is started before this screen closes, so back lands on home.
        if (getIntent().getBooleanExtra("open_home", false)) {
            startActivity(new Intent(getActivityContext(), HomeActivity.class));
        }
        super.onBackPressed();
    }

    private SocialLoginHelper socialLoginHelper;

    @Override
    public void onLoginSuccess(String email, String firstName, String lastName, String userId, String profileImage, String provider) {
        // Progress stays on until SignInRetryCallback hides it for the terms dialog, or an error
        // in registerWithDetails hides it.
        showProgress(true);
        CustomerApi.create(getRequestHandler()).checkSocialAccount(email, provider, userId, new SignInRetryCallback(this, profileImage, email, userId, provider, firstName, lastName));
    }

    /**
     * Called with "-1" consents for an existing account, or "0"/"1" strings from the terms dialog
     * for a new one. It uses its own BaseApi, so a failure hides progress, logs out of Facebook
     * and shows the server message as a toast.
     */
    final void registerWithDetails(String newsConsent, String merchantsConsent, String profileImage, String email, String userId, String provider, String firstName, String lastName) {
        String deviceToken = AppPreferences.from(getActivityContext()).getFcmToken();
        BaseApi baseApi = new BaseApi(getActivityContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind kind, String message) {
                showProgress(false);
                LoginManager.getInstance().logOut();
                Toast.makeText(getActivityContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        CustomerApi customerApi = CustomerApi.create(baseApi);
        customerApi.socialLogin(newsConsent, merchantsConsent, profileImage, email, userId, provider, firstName, lastName, deviceToken, new ResultListener<Order, String>() {
            @Override
            public void onResult(Order result, String message) {
                AppPreferences prefs = AppPreferences.from(getActivityContext());
                prefs.saveUser(result);
                Intent nextActivity = new Intent(getActivityContext(), HomeActivity.class);
                // Only a new account ("0"/"1" consents) whose invitation id is 0 goes to
                // ReferralActivity; all others go home.
                if (!newsConsent.equals("-1") && result.getInvitationId() == 0)
                    nextActivity = new Intent(getActivityContext(), ReferralActivity.class);
                // The flags start a fresh task with the next screen, clearing this one from the
                // back stack.
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextActivity);
            }
        });
    }

}
