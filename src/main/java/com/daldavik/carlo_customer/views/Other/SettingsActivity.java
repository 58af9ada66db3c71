/*
 * Settings screen where the signed-in customer switches the app language, changes email or
 * password, and turns push notifications on or off. Each change is sent to the server through
 * CustomerApi and, on success, written back to the user stored in AppPreferences. Tapping a
 * section title shows that one panel and hides the other three. populateSettings fills the
 * controls from the stored user and the default locale, so it must run after setupViews has found
 * the views. Two flags keep changes made from code off the server: switchTouched marks a switch
 * change that came from a touch, and resettingLanguage silences the radio listener while a failed
 * language change is undone.
 */
package com.daldavik.carlo_customer.views.Other;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.network.request.ErrorKind;
import app.network.request.ErrorListener;
import app.network.request.ResultListener;
import app.ui.common.AppPreferences;
import app.ui.common.ScreenTracker;
import app.wallet.Order;

import com.daldavik.carlo_customer.R;
import com.daldavik.carlo_customer.masters.BaseFormActivity;
import com.daldavik.carlo_customer.masters.InvalidInputException;
import com.daldavik.carlo_customer.views.CarloUser.CreditCardActivity;
import com.daldavik.carlo_customer.views.CarloUser.PinActivity;

import java.util.Locale;

public class SettingsActivity extends BaseFormActivity {

    private RadioGroup languageGroup;
    private RadioButton frenchRadio, englishRadio, spanishRadio, catalanRadio;
    /**
     * Two-letter language codes. currentLanguage is the default locale's language when the screen
     * was filled and is never reassigned; it is compared with a chosen code to decide whether a
     * successful change restarts the app.
     */
    private String currentLanguage, englishLanguageCode, frenchLanguageCode, spanishLanguageCode, catalanLanguageCode;
    /**
     * Stored user read in populateSettings; onConfirm updates its notification flag and saves it
     * back.
     */
    Order customer;
    LinearLayout changePassPanel, changeEmailPanel, notificationsPanel;
    Switch notificationSwitch;
    /**
     * notificationsEnabled mirrors the switch's latest checked state, set by its listener.
     * switchTouched is raised by a touch and cleared once that change is handled.
     * resettingLanguage is true only while onError restores the radios.
     */
    boolean notificationsEnabled = true, switchTouched, resettingLanguage;

    public void populateSettings() {
        customer = AppPreferences.from(getActivityContext()).getUser();

        notificationSwitch.setChecked(customer.isNotificationsOn());
        currentLanguage = Locale.getDefault().getLanguage();
        // Locale normalises the codes, so with a French default both currentLanguage and
        // frenchLanguageCode are "fr" and only the French radio ends up checked; a default outside
        // these four leaves none checked.
        englishLanguageCode = new Locale("en").getLanguage();
        frenchLanguageCode = new Locale("fr").getLanguage();
        spanishLanguageCode = new Locale("es").getLanguage();
        catalanLanguageCode = new Locale("ca").getLanguage();
        englishRadio.setChecked(currentLanguage.equals(englishLanguageCode));
        frenchRadio.setChecked(currentLanguage.equals(frenchLanguageCode));
        spanishRadio.setChecked(currentLanguage.equals(spanishLanguageCode));
        catalanRadio.setChecked(currentLanguage.equals(catalanLanguageCode));
        // The listener is attached after the initial checks above, so filling the radios sends no
        // request; only later changes reach the server.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A reset after a failed change sends nothing.
                if (resettingLanguage) return;
                switch (checkedId) {
                    case R.id.french_radioButton:
                        changeLanguageOnServer(frenchLanguageCode);
                        break;
                    case R.id.english_radioButton:
                        changeLanguageOnServer(englishLanguageCode);
                        break;
                    case R.id.spanish_radioButton:
                        changeLanguageOnServer(spanishLanguageCode);
                        break;
                    case R.id.catalan_radioButton:
                        changeLanguageOnServer(catalanLanguageCode);
                        break;
                }
            }

        });

        TextView currentEmail = findViewById(R.id.currentEmail_ediText);
        currentEmail.setText(customer.getEmail());

    }

    @Override
    public void onClick(View v) {
        // Email change: the button stays disabled for the whole attempt and is re-enabled on each
        // validation failure; after success the activity finishes instead.
        if (v.getId() == R.id.change_email_btn) {
            findViewById(R.id.change_email_btn).setEnabled(false);
            final EditText newEmailEditContext = findViewById(R.id.newEmail_ediText);
            final EditText confirmEmailEditText = findViewById(R.id.confirmNewEmail_ediText);

            confirmEmailEditText.setError(null);
            newEmailEditContext.setError(null);

            final String newEmail = newEmailEditContext.getText().toString();
            String confirmNewEmail = confirmEmailEditText.getText().toString();

            // The new address is checked first (present, then well formed), so its error lands on
            // that field and the confirmation is not checked at all.
            try {
                validateRequired(newEmail);
                validateEmail(newEmail);
            } catch (InvalidInputException e) {
                newEmailEditContext.requestFocus();
                newEmailEditContext.setError(e.getMessage());
                findViewById(R.id.change_email_btn).setEnabled(true);
                return;
            }
            try {
                validateRequired(confirmNewEmail);
                validateEmailMatch(newEmail, confirmNewEmail);
                progressIndicator.setVisibility(View.VISIBLE);
                // Both addresses are sent. Errors from this request go to the handler from
                // getRequestHandler, not to this listener.
                CustomerApi.create(getRequestHandler()).changeEmail(newEmail, confirmNewEmail, new ResultListener<Order, String>() {
                    @Override
                    public void onResult(Order result, String message) {
                        progressIndicator.setVisibility(View.GONE);
                        // The user is re-read from preferences rather than taken from the customer
                        // field, then given the new email and the token returned by the server,
                        // which replaces the old one.
                        Order currentUser = AppPreferences.from(getActivityContext()).getUser();
                        currentUser.setEmail(newEmail);
                        currentUser.setToken(result.getToken());
                        AppPreferences.from(getActivityContext()).saveUser(currentUser);
                        showToast(message);
                        finish();
                    }
                });
            } catch (InvalidInputException e) {
                confirmEmailEditText.requestFocus();
                confirmEmailEditText.setError(e.getMessage());
                findViewById(R.id.change_email_btn).setEnabled(true);
            }
        } else if (v.getId() == R.id.tv_pin) {
            // The PIN and credit card screens both get "from_menu" under the "navigate_to" extra.
            Intent i = new Intent(this, PinActivity.class);
            i.putExtra("navigate_to", "from_menu");
            startActivity(i);
        } else if (v.getId() == R.id.tv_credit) {
            Intent i = new Intent(this, CreditCardActivity.class);
            i.putExtra("navigate_to", "from_menu");
            startActivity(i);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so views can be looked up from it; populateSettings runs last
        // because it reads those views and attaches listeners to them.
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.action_settings));
        ScreenTracker.forActivity(this, String.valueOf(getTitle()));
        populateSettings();
    }

    @Override
    public void setupViews() {
        // These lookups fill the fields that populateSettings, setupListeners and the request
        // callbacks rely on; progressIndicator is inherited, not declared here.
        languageGroup = findViewById(R.id.language_radioGroup);
        frenchRadio = findViewById(R.id.french_radioButton);
        englishRadio = findViewById(R.id.english_radioButton);
        spanishRadio = findViewById(R.id.spanish_radioButton);
        catalanRadio = findViewById(R.id.catalan_radioButton);
        changeEmailPanel = findViewById(R.id.change_email_panel);
        changePassPanel = findViewById(R.id.change_pass_panel);
        progressIndicator = findViewById(R.id.proccess_indicator);
        notificationsPanel = findViewById(R.id.notifications_panel);
        notificationSwitch = findViewById(R.id.notification_switch);
    }

    @Override
    protected void onConfirm() {
        // Sends the value held in notificationsEnabled. The switch is disabled until the request
        // ends, so a second toggle cannot start an overlapping request.
        progressIndicator.setVisibility(View.VISIBLE);
        notificationSwitch.setEnabled(false);
        // A separate BaseApi with its own error listener is used so that a failure can undo the
        // switch.
        CustomerApi.create(new BaseApi(getActivityContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind kind, String error) {
                progressIndicator.setVisibility(View.GONE);
                // Flipping the switch back runs its change listener, which stores the restored
                // value in notificationsEnabled; switchTouched is false by now, so no new request
                // follows. Example: turning on fails, the switch returns to off and
                // notificationsEnabled becomes false.
                notificationSwitch.setChecked(!notificationsEnabled);
                showToast(error);
                notificationSwitch.setEnabled(true);
            }
        })).turnNotifications(notificationsEnabled, new ResultListener<String, String>() {
            @Override
            public void onResult(String result, String message) {
                progressIndicator.setVisibility(View.GONE);
                // Only a successful request updates the stored user, keeping it equal to what the
                // server accepted.
                customer.setNotificationsOn(notificationsEnabled);
                AppPreferences.from(getActivityContext()).saveUser(customer);
                showToast(message);
                notificationSwitch.setEnabled(true);
            }
        });
    }

    @Override
    protected void onCancel() {
        // Declining the confirmation reverts the switch the same way, leaving notificationsEnabled
        // at the previous value and sending nothing.
        notificationSwitch.setChecked(!notificationsEnabled);
    }

    @Override
    public void onSubmit() {
        // Password change follows the email flow: fields are validated one at a time in screen
        // order, and the first failure gets focus and the error message and re-enables the submit
        // button.
        findViewById(R.id.button_submit).setEnabled(false);
        final EditText currentPassEdittext = findViewById(R.id.oldPassword_ediText);
        final EditText newPassEdittext = findViewById(R.id.newPassword_ediText);
        final EditText confirmNewPassEdittext = findViewById(R.id.confirmNewPassword_ediText);

        currentPassEdittext.setError(null);
        newPassEdittext.setError(null);
        confirmNewPassEdittext.setError(null);

        String currentPass = currentPassEdittext.getText().toString();
        String newPass = newPassEdittext.getText().toString();
        String confirmNewPass = confirmNewPassEdittext.getText().toString();

        try {
            validateRequired(currentPass);
            validatePassword(currentPass);
        } catch (InvalidInputException e) {
            currentPassEdittext.requestFocus();
            currentPassEdittext.setError(e.getMessage());
            findViewById(R.id.button_submit).setEnabled(true);
            return;
        }
        try {
            validateRequired(newPass);
            validatePassword(newPass);

        } catch (InvalidInputException e) {
            newPassEdittext.requestFocus();
            newPassEdittext.setError(e.getMessage());
            findViewById(R.id.button_submit).setEnabled(true);
            return;
        }
        try {
            validateRequired(confirmNewPass);
            // The confirmation must itself pass the password rules before it is compared with the
            // new password.
            validatePassword(confirmNewPass);
            validatePasswordMatch(newPass, confirmNewPass);
            progressIndicator.setVisibility(View.VISIBLE);
            CustomerApi.create(getRequestHandler()).changePassword(currentPass, newPass, confirmNewPass, new ResultListener<Order, String>() {
                @Override
                public void onResult(Order result, String message) {
                    progressIndicator.setVisibility(View.GONE);
                    showToast(message);
                    // Only the token from the result is kept; the rest of the stored user is left
                    // as it was.
                    Order currentUser = AppPreferences.from(getActivityContext()).getUser();
                    currentUser.setToken(result.getToken());
                    AppPreferences.from(getActivityContext()).saveUser(currentUser);
                    finish();
                }
            });
        } catch (InvalidInputException e) {
            confirmNewPassEdittext.requestFocus();
            confirmNewPassEdittext.setError(e.getMessage());
            findViewById(R.id.button_submit).setEnabled(true);
        }

    }

    @Override
    public void setupListeners() {
        // Each section title shows its own panel and hides the other three, so after any title tap
        // at most one section is open.
        findViewById(R.id.changeLanguageTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmailPanel.setVisibility(View.GONE);
                changePassPanel.setVisibility(View.GONE);
                notificationsPanel.setVisibility(View.GONE);
                languageGroup.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.changeEmailTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmailPanel.setVisibility(View.VISIBLE);
                changePassPanel.setVisibility(View.GONE);
                notificationsPanel.setVisibility(View.GONE);
                languageGroup.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.changePassTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmailPanel.setVisibility(View.GONE);
                changePassPanel.setVisibility(View.VISIBLE);
                notificationsPanel.setVisibility(View.GONE);
                languageGroup.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.notificationTitle_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEmailPanel.setVisibility(View.GONE);
                changePassPanel.setVisibility(View.GONE);
                languageGroup.setVisibility(View.GONE);
                notificationsPanel.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.change_email_btn).setOnClickListener(this);

        // Every checked change, touch-driven or set from code, updates notificationsEnabled; only
        // a touch-driven one goes on towards the server.
        notificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationsEnabled = isChecked;
                // Only react to changes made by the user touching the switch
                if (switchTouched) {
                    // Turning notifications off first asks for confirmation, which ends in
                    // onConfirm or onCancel; turning them on sends the request at once.
                    if (!isChecked)
                        showConfirmation(getString(isChecked ? R.string.on_confirmation : R.string.off_confirmation));
                    else onConfirm();
                    switchTouched = false;
                }
            }
        });
        notificationSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the switch's own handling, so it still
                // toggles and then fires the change listener with the flag raised.
                switchTouched = true;
                return false;
            }
        });

        super.setupListeners();
    }

    private void changeLanguageOnServer(final String language) {
        // The stored FCM token is sent along with the chosen language.
        final String fcmToken = AppPreferences.from(this.getActivityContext()).getFcmToken();
        progressIndicator.setVisibility(View.VISIBLE);

        // On failure, the radios are reset to the language still in effect, so the UI matches what
        // the server keeps; the reset sends no new request.
        CustomerApi.create(new BaseApi(getActivityContext(), new ErrorListener() {
            @Override
            public void onError(ErrorKind kind, String error) {
                // Resetting each radio fires the group listener; the flag set around these calls
                // makes that listener return without sending a request.
                resettingLanguage = true;
                englishRadio.setChecked(currentLanguage.equals(englishLanguageCode));
                frenchRadio.setChecked(currentLanguage.equals(frenchLanguageCode));
                spanishRadio.setChecked(currentLanguage.equals(spanishLanguageCode));
                catalanRadio.setChecked(currentLanguage.equals(catalanLanguageCode));
                resettingLanguage = false;
                progressIndicator.setVisibility(View.GONE);
                showToast(error);
            }
        })).changeLanguage(language, fcmToken, new ResultListener<String, String>() {
            @Override
            public void onResult(String result, String message) {
                progressIndicator.setVisibility(View.GONE);
                // The language is applied locally only after the server has accepted it.
                changeLanguage(language);
                showToast(message);

                // Restart the app so the new language takes effect
                if (!currentLanguage.equals(language)) {
                    // A restart happens only when the chosen code differs from the language the
                    // screen started with. Example: starting in "en" and choosing "fr" restarts,
                    // while choosing "en" again only applies it and shows the message. The flags
                    // clear the existing task, so the app starts over from its launch activity.
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        });

    }
}
