/*
 * Walks the sign-up, sign-in, password reset and social login screens under Robolectric against
 * the local backend, started in setUp with the city set to mc. Most tests begin at StartActivity
 * through start, which closes the Play services dialog and clears the dialog record, so later
 * checks see only the app's own dialogs. Inputs are typed straight into fields and buttons are
 * clicked. waitUntil or nextStarted then idle the main looper until Volley's answers, dialogs or
 * started activities appear. Social logins are fed to onLoginSuccess directly, since the
 * providers' screens are only started and never answer.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import app.ui.common.AppPreferences;
import app.ui.common.TermsDialog;
import app.wallet.Order;

import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;
import com.daldavik.carlo_customer.views.CarloUser.ReferralActivity;
import com.daldavik.carlo_customer.views.CarloUser.ResetPasswordActivity;
import com.daldavik.carlo_customer.views.CarloUser.SignInActivity;
import com.daldavik.carlo_customer.views.CarloUser.StartActivity;
import com.daldavik.carlo_customer.views.Fragments.SignUpFragment1;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J3-J6: sign up in three steps, sign in, reset the password, and a new social account. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() {
        TestApp.startBackend();
        TestApp.startProviders();
        // Set before any screen opens, so requests and the city list are for mc.
        AppPreferences.from(TestApp.context()).setCity("mc");
    }

    @Test
    public void registersInThreeStepsAfterRefusingAPasswordWithoutADigit() {
        StartActivity activity = start();
        activity.findViewById(R.id.button_submit).performClick();
        // The city spinner is filled from the server; more than one item means cities have loaded
        // besides the placeholder.
        waitUntil(() -> currentDestination(activity) == R.id.signUpFragment2
                && ((Spinner) activity.findViewById(R.id.city_spinner)).getCount() > 1);

        type(activity, R.id.firstName_editText, "Dora");
        type(activity, R.id.lastName_editText, "Lane");
        // Months are zero-based as in Calendar, so month 2 is March and the field reads
        // 1990-03-05.
        pickBirthday(activity, 1990, 2, 5);
        assertEquals("1990-03-05", textOf(activity, R.id.birthday_editText));
        activity.findViewById(R.id.female_radioButton).performClick();
        ((Spinner) activity.findViewById(R.id.city_spinner)).setSelection(1);
        activity.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> currentDestination(activity) == R.id.signUpFragment3);

        type(activity, R.id.email_editText, "dora@example.org");
        // Differs from the email only in case yet is accepted, and the user is stored with the
        // email field's text.
        type(activity, R.id.confirmEmail_editText, "Dora@example.org");
        type(activity, R.id.password_ediText, "abcdef");
        activity.findViewById(R.id.button_submit).performClick();
        // abcdef has no digit and is refused on the password layout; abc123 below passes.
        assertEquals(activity.getString(R.string.error_not_valid_pass), errorOf(activity, R.id.input_password));
        // The terms dialog appears only once the whole form is valid.
        assertFalse("no terms before a valid form", ShadowDialog.getLatestDialog() instanceof TermsDialog);

        type(activity, R.id.password_ediText, "abc123");
        activity.findViewById(R.id.button_submit).performClick();
        acceptTerms();

        // A successful registration leads to the referral screen and saves the returned user.
        assertEquals(ReferralActivity.class.getName(), nextStarted().getComponent().getClassName());
        Order user = AppPreferences.from(TestApp.context()).getUser();
        assertEquals("dora@example.org", user.getEmail());
        assertEquals("1990-03-05", user.getBirthday());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpRefusesAnUnderageBirthdayDifferentEmailsAndUntickedTerms() {
        StartActivity activity = start();
        activity.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> currentDestination(activity) == R.id.signUpFragment2
                && ((Spinner) activity.findViewById(R.id.city_spinner)).getCount() > 1);
        type(activity, R.id.firstName_editText, "Fay");
        type(activity, R.id.lastName_editText, "Young");
        // Today less 13 years plus one day gives a birthday one day short of a 13th birthday,
        // which the form refuses.
        Calendar twelve = Calendar.getInstance();
        twelve.add(Calendar.YEAR, -13);
        twelve.add(Calendar.DAY_OF_MONTH, 1);
        pickBirthday(activity, twelve.get(Calendar.YEAR), twelve.get(Calendar.MONTH), twelve.get(Calendar.DAY_OF_MONTH));
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(activity.getString(R.string.signUp_birthdayError), errorOf(activity, R.id.input_birthday));
        assertEquals(R.id.signUpFragment2, currentDestination(activity));

        // Without a birthday there is no age to check, but the city placeholder is refused.
        activity.findViewById(R.id.imageBtnClose).performClick();
        // With the birthday cleared by imageBtnClose, the submit fails on the city instead, as the
        // spinner still shows its placeholder.
        activity.findViewById(R.id.button_submit).performClick();
        Spinner city = activity.findViewById(R.id.city_spinner);
        // The spinner has no error of its own, so the error sits on its selected TextView.
        assertEquals(activity.getString(R.string.error_field_required), String.valueOf(((TextView) city.getSelectedView()).getError()));
        assertEquals(R.id.signUpFragment2, currentDestination(activity));
        // Any loaded city passes; index 2 is used here and index 1 in the first test.
        city.setSelection(2);
        activity.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> currentDestination(activity) == R.id.signUpFragment3);
        type(activity, R.id.email_editText, "fay@example.org");
        type(activity, R.id.confirmEmail_editText, "fay@example.com");
        type(activity, R.id.password_ediText, "abc123");
        activity.findViewById(R.id.button_submit).performClick();
        // The mismatch error sits on the confirmation field's layout.
        assertEquals(activity.getString(R.string.error_not_match_email), errorOf(activity, R.id.textInputLayout2));

        type(activity, R.id.confirmEmail_editText, "fay@example.org");
        activity.findViewById(R.id.button_submit).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Ticking and then unticking the terms box leaves accept disabled again.
        terms.findViewById(R.id.checkbox).performClick();
        terms.findViewById(R.id.checkbox).performClick();
        assertFalse(terms.findViewById(R.id.button).isEnabled());
    }

    /**
     * A malformed email is caught before any request. A wrong password goes to the server and
     * leaves no user stored, and the right one opens HomeActivity with a cleared task.
     */
    @Test
    public void signsInAfterAWrongPassword() {
        StartActivity start = start();
        start.findViewById(R.id.signIn_textView).performClick();
        SignInActivity activity = launch(nextStarted());

        type(activity, R.id.email_editText, "ann");
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(activity.getString(R.string.error_not_valid_email), errorOf(activity, R.id.input_email));
        type(activity, R.id.email_editText, "ann@example.org");
        type(activity, R.id.password_ediText, "Secret999");
        activity.findViewById(R.id.button_submit).performClick();
        // Awaited because the refusal comes back from the server on Volley's thread.
        waitUntil(() -> "These credentials do not match our records.".equals(latestToast()));
        assertNull(AppPreferences.from(TestApp.context()).getUser());

        type(activity, R.id.password_ediText, "Secret123");
        activity.findViewById(R.id.button_submit).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK keeps back from returning to the sign-in screens.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("ann@example.org", AppPreferences.from(TestApp.context()).getUser().getEmail());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetsThePasswordOfAKnownEmail() {
        SignInActivity signIn = launch(new Intent(TestApp.context(), SignInActivity.class));
        signIn.findViewById(R.id.resetPassword_textView).performClick();
        ResetPasswordActivity activity = launch(nextStarted());

        type(activity, R.id.email_editText, "bo@example.org");
        activity.findViewById(R.id.button_submit).performClick();
        // The reset screen closes itself once the server confirms, and only then is its toast
        // checked.
        waitUntil(activity::isFinishing);
        assertEquals("We have e-mailed your password reset link!", latestToast());
    }

    @Test
    public void newSocialAccountAcceptsTheTermsAndIsAskedForAReferrer() {
        StartActivity activity = start();
        // The first child of the navigation host is the first sign-up screen, whose onLoginSuccess
        // takes the provider's answer.
        SignUpFragment1 fragment = (SignUpFragment1) ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager().getFragments().get(0);

        // Only checks that each button starts its provider's activity; that activity is consumed
        // and never answers.
        activity.findViewById(R.id.google_login_btn).performClick();
        assertEquals(SignInHubActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.fb_login_btn).performClick();
        assertEquals(FacebookActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Neither provider answers here: hand on what SocialLoginHelper passes once Google has
        // answered (email, names, id, photo, provider).
        fragment.onLoginSuccess("eve@example.org", "Eve", "Moss", "g-4711", "", "google");
        // A new social account must accept the terms before it is registered.
        acceptTerms();

        Intent next = nextStarted();
        assertEquals(ReferralActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Order user = AppPreferences.from(TestApp.context()).getUser();
        assertEquals("eve@example.org", user.getEmail());
        assertEquals("Eve", user.getFirstName());
        // No referrer has been given yet, so the stored invitation id is 0.
        assertEquals(0, user.getInvitationId());
    }

    @Test
    public void knownSocialAccountSignsInWithoutTheTerms() {
        SignInActivity activity = launch(new Intent(TestApp.context(), SignInActivity.class));
        // As SocialLoginHelper hands on Facebook's answer for an email the server knows.
        activity.onLoginSuccess("bo@example.org", "Bo", "Berg", "fb-2002",
                "http://graph.facebook.com/fb-2002/picture?type=large", "facebook");
        // bo is already known, so the sign-in goes straight home with no terms dialog.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No dialog was shown at all for the known account.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("bo@example.org", AppPreferences.from(TestApp.context()).getUser().getEmail());
    }

    /** StartActivity at its first screen; Play services are missing here, so their dialog is closed. */
    private static StartActivity start() {
        StartActivity activity = launch(new Intent(TestApp.context(), StartActivity.class));
        // Play services is missing under Robolectric, so its availability dialog is the latest one
        // right after launch.
        AlertDialog playServices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shadowOf(playServices).getMessage()).contains("Google Play services"));
        playServices.cancel();
        // Resetting forgets that dialog, so getLatestDialog later returns only what the app shows
        // next.
        ShadowDialog.reset();
        return activity;
    }

    /** Opens the birthday's date picker, turns its spinners to the date and presses OK. */
    private static void pickBirthday(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.birthday_editText).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(year, month, day);
        // The positive button writes the spinners' date into the birthday field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !dialog.isShowing());
    }

    private static void acceptTerms() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TermsDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View accept = dialog.findViewById(R.id.button);
        // Accept stays disabled until the terms box is ticked; the news box is ticked as well.
        assertFalse("accept waits for the terms box", accept.isEnabled());
        dialog.findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.checkbox_news).performClick();
        accept.performClick();
    }

    private static String textOf(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String errorOf(Activity activity, int layout) {
        return String.valueOf(((TextInputLayout) activity.findViewById(layout)).getError());
    }

    private static String latestToast() {
        // Guards a null toast text, as no toast may have been shown yet.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    private static int currentDestination(FragmentActivity activity) {
        // The start screens' navigation host is nav_host_fragment, unlike ScanActivity's.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    /**
     * Unlike ScanTest's helper, this one does not idle the main looper.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
