/*
 * Drives Home's More tab and the screens reached from it under Robolectric, against a backend
 * started before each test, and checks both the screens and what the server returns afterwards.
 * Each test signs a customer in, usually a new one from newCustomer so that edits stay out of
 * other tests. It opens Home, switches the bottom bar to More, then follows a row with
 * openFromMore. A Volley request-event listener keeps the set of unfinished requests, so a test
 * can wait for the queue to drain or assert that a step sent nothing. fetchProfile then reads the
 * stored customer back from the server as an Order, or as the ErrorKind the request failed with.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.context;
import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.network.request.ErrorKind;
import app.network.request.RequestQueueManager;
import app.ui.common.AppPreferences;
import app.wallet.Gender;
import app.wallet.Order;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.daldavik.carlo_customer.views.CarloUser.AboutActivity;
import com.daldavik.carlo_customer.views.CarloUser.CityActivity;
import com.daldavik.carlo_customer.views.CarloUser.EditProfileActivity;
import com.daldavik.carlo_customer.views.CarloUser.GuidActivity;
import com.daldavik.carlo_customer.views.CarloUser.HomeActivity;
import com.daldavik.carlo_customer.views.CarloUser.MyProfileActivity;
import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;
import com.daldavik.carlo_customer.views.CarloUser.StartActivity;
import com.daldavik.carlo_customer.views.Other.SettingsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J28 the More tab and the screens it opens: the profile (J31), settings (J29), about (J30), the
 * city (J2 from the menu) and logout (J9), entered through Home's bottom bar; the ones that change
 * state use a fresh customer.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Typed as the old password in the password test, so it must match the password TestApp.signUp
     * registers for new customers.
     */
    private static final String PASSWORD = "Secret123";
    /**
     * Static, so numbering goes on across test instances; nanoTime is appended too, so a clash
     * between generated addresses is unlikely.
     */
    private static final AtomicInteger customers = new AtomicInteger();

    /** Requests the app has queued that Volley has not finished; it finishes after delivery. */
    private final Set<Request<?>> open = ConcurrentHashMap.newKeySet();
    /**
     * A request joins the set when queued and leaves it when Volley finishes it, whether it
     * succeeded, failed or was cancelled. The set is concurrent because these events may come from
     * Volley's worker threads as well as the main thread.
     */
    private final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.add(request);
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.remove(request);
    };

    @Before
    public void countRequests() {
        TestApp.startBackend();
        TestApp.startProviders();
        // The listener goes on the app's shared queue, so every request that the screens send
        // through RequestQueueManager is counted.
        RequestQueueManager.getInstance(context()).getQueue().addRequestEventListener(counter);
    }

    @After
    public void stopCounting() {
        // The queue comes from getInstance and can outlive this test object, so the listener is
        // removed to keep it from filling a set that no test reads.
        RequestQueueManager.getInstance(context()).getQueue().removeRequestEventListener(counter);
    }

    @Test
    public void profileEditedAndItsNewNameShownAfterAReload() {
        newCustomer(Gender.Female);
        MyProfileActivity profile = openFromMore(R.id.tv_profile);
        // The name shown must be the one signUp registered for this new customer.
        assertEquals("Mia Moreau", text(profile, R.id.customerName_textView));

        profile.findViewById(R.id.tv_details).performClick();
        EditProfileActivity edit = launch(nextStarted());
        // Lets the edit screen's own profile fetch land before its fields are checked and
        // overwritten; typing earlier could be replaced by that late answer.
        waitUntil(() -> open.isEmpty());
        // The gender comes from the server's profile, since the stored customer has none.
        assertTrue(((RadioButton) edit.findViewById(R.id.female_radioButton)).isChecked());
        type(edit, R.id.firstName_editText, "Noor");
        type(edit, R.id.phone_editText, "+37799000000");
        edit.findViewById(R.id.button_submit).performClick();
        // Waiting for isFinishing ties the toast and server checks below to the end of the save.
        waitUntil(edit::isFinishing);
        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());

        // Read from the server rather than from preferences, so the check proves the update
        // arrived; the gender must survive an edit that did not touch it.
        Order saved = (Order) fetchProfile();
        assertEquals("Noor", saved.getFirstName());
        assertEquals("+37799000000", saved.getPhone());
        assertEquals(Gender.Female, saved.getGender());
        // A freshly launched Home shows the edited first name with the unchanged last name in the
        // More header.
        assertEquals("Noor Moreau", text(openMore(), R.id.textView_name));
    }

    @Test
    public void passwordChangeRefusesAMismatchThenTheNewPasswordSignsIn() {
        String email = newCustomer(Gender.None);
        SettingsActivity settings = openFromMore(R.id.tv_settings);
        settings.findViewById(R.id.changePassTitle).performClick();
        type(settings, R.id.oldPassword_ediText, PASSWORD);
        type(settings, R.id.newPassword_ediText, "Better456");
        // The confirmation has two digits swapped relative to the new password, which the screen
        // must reject on its own.
        type(settings, R.id.confirmNewPassword_ediText, "Better465");
        settings.findViewById(R.id.button_submit).performClick();
        assertEquals(settings.getString(R.string.error_not_match_pass),
                String.valueOf(((EditText) settings.findViewById(R.id.confirmNewPassword_ediText)).getError()));
        // Nothing was queued, so the mismatch is caught before any request is sent.
        assertTrue(open.isEmpty());

        // type replaces the field's whole text, so only the confirmation changes and the other two
        // fields keep their values.
        type(settings, R.id.confirmNewPassword_ediText, "Better456");
        settings.findViewById(R.id.button_submit).performClick();
        waitUntil(settings::isFinishing);
        // Signing in with the new password is the check that the server took the change.
        TestApp.signIn("mc", email, "Better456");
    }

    @Test
    public void emailChanged() {
        newCustomer(Gender.None);
        SettingsActivity settings = openFromMore(R.id.tv_settings);
        settings.findViewById(R.id.changeEmailTitle).performClick();
        // Built from the same counter and nanoTime as newCustomer's addresses but with its own
        // prefix, so it cannot match an existing customer.
        String email = "changed" + customers.incrementAndGet() + "-" + System.nanoTime() + "@example.org";
        type(settings, R.id.newEmail_ediText, email);
        type(settings, R.id.confirmNewEmail_ediText, email);
        settings.findViewById(R.id.change_email_btn).performClick();
        waitUntil(settings::isFinishing);
        // Both the stored user and the server's profile must carry the new address.
        assertEquals(email, AppPreferences.from(context()).getUser().getEmail());
        assertEquals(email, ((Order) fetchProfile()).getEmail());
    }

    @Test
    public void notificationsTurnedOffOnlyAfterTheConfirmation() {
        newCustomer(Gender.None);
        SettingsActivity settings = openFromMore(R.id.tv_settings);
        settings.findViewById(R.id.notificationTitle_textView).performClick();
        Switch notifications = settings.findViewById(R.id.notification_switch);
        // A new customer starts with notifications on.
        assertTrue(notifications.isChecked());

        toggle(notifications);
        // Cancelling must put the switch back and send nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue("cancel puts the switch back", notifications.isChecked());
        assertTrue(open.isEmpty());

        toggle(notifications);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        // Polls the stored user's flag, then checks the toast and the server's copy.
        waitUntil(() -> !AppPreferences.from(context()).getUser().isNotificationsOn());
        assertEquals("Notifications turned off.", ShadowToast.getTextOfLatestToast());
        assertFalse(((Order) fetchProfile()).isNotificationsOn());
    }

    @Test
    public void languageChangedOnTheServerThenTheAppRestarts() throws Exception {
        newCustomer(Gender.None);
        SettingsActivity settings = openFromMore(R.id.tv_settings);
        settings.findViewById(R.id.changeLanguageTitle).performClick();
        // First with the server out of reach: the radios go back, and going back sends nothing.
        waitUntil(open::isEmpty);
        TestApp.withBackendOutOfReach(() -> {
            // Reset first so the toast count below counts only what the failed attempt shows.
            ShadowToast.reset();
            settings.findViewById(R.id.french_radioButton).performClick();
            waitUntil(open::isEmpty);
        });
        // English is checked again and exactly one toast appeared, so setting the radio back did
        // not start a second change.
        assertTrue(((RadioButton) settings.findViewById(R.id.english_radioButton)).isChecked());
        assertEquals(1, ShadowToast.shownToastCount());

        // With the server reachable again, the same tap restarts the app at the splash screen and
        // stores the new language code.
        settings.findViewById(R.id.french_radioButton).performClick();
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Language changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("fr", AppPreferences.from(context()).getLanguage());
    }

    @Test
    public void aboutTogglesTheContactPanelAndOpensItsLinks() {
        // An existing seeded account is enough, since nothing here changes server state.
        TestApp.signIn("mc", "ann@example.org", PASSWORD);
        AboutActivity about = openFromMore(R.id.tv_info);
        about.findViewById(R.id.text_contact).performClick();
        // The contact row makes its container visible.
        assertEquals(View.VISIBLE, about.findViewById(R.id.container).getVisibility());

        about.findViewById(R.id.text_privacy).performClick();
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy link is a VIEW intent whose data is the url_privacy string resource.
        assertEquals(about.getString(R.string.url_privacy), privacy.getDataString());
        about.findViewById(R.id.text_guid).performClick();
        Intent guide = nextStarted();
        assertEquals(GuidActivity.class.getName(), guide.getComponent().getClassName());
        // The guide opened from here carries from_menu set to true.
        assertTrue(guide.getBooleanExtra("from_menu", false));
        about.findViewById(R.id.reportIssue_textView).performClick();
        // Waits until a fragment tagged dialog is in About's fragment manager.
        waitUntil(() -> about.getSupportFragmentManager().findFragmentByTag("dialog") != null);
    }

    @Test
    public void cityChangedFromTheMenu() {
        String email = newCustomer(Gender.None);
        // Kept so its token can be tried again at the end, on the first city's host.
        Order before = AppPreferences.from(context()).getUser();
        openMore().findViewById(R.id.btn_city).performClick();
        Intent cityIntent = nextStarted();
        assertTrue(cityIntent.getBooleanExtra("from_menu", false));

        // The same city just closes.
        CityActivity city = launch(cityIntent);
        city.findViewById(R.id.button).performClick();
        // Confirming the city that is already chosen finishes the screen and starts nothing else.
        assertTrue(city.isFinishing());

        // Another city, confirmed: logout on the old host, then the account of the new one.
        city = launch(cityIntent);
        city.findViewById(R.id.iv_barcelona).performClick();
        city.findViewById(R.id.button).performClick();
        // Confirms in the dialog; Home then starts, the city code becomes es, and the same email
        // has an account there with a new token.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        AppPreferences preferences = AppPreferences.from(context());
        assertEquals("es", preferences.getCity());
        assertEquals(email, ((Order) fetchProfile()).getEmail());
        assertNotEquals(before.getToken(), preferences.getUser().getToken());

        // Another city, cancelled: logout, then Start in that city without a user.
        Order barcelona = preferences.getUser();
        city = launch(cityIntent);
        city.findViewById(R.id.iv_monaco).performClick();
        city.findViewById(R.id.button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Cancelling the dialog after choosing another city still switches the city and clears the
        // user, and leads to Start.
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("mc", preferences.getCity());
        assertNull(preferences.getUser());

        // Both logouts reached their hosts.
        preferences.saveUser(before);
        assertEquals(ErrorKind.AuthenticationError, fetchProfile());
        preferences.setCity("es");
        preferences.saveUser(barcelona);
        assertEquals(ErrorKind.AuthenticationError, fetchProfile());
    }

    @Test
    public void logoutClearsTheUserAndRestartsAtTheSplash() {
        newCustomer(Gender.None);
        Order before = AppPreferences.from(context()).getUser();
        openMore().findViewById(R.id.tv_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text must be the logout_confirmation string.
        assertEquals(context().getString(R.string.logout_confirmation), text(dialog, R.id.text));
        dialog.findViewById(R.id.button_submit).performClick();

        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(AppPreferences.from(context()).getUser());
        // Putting the old user back makes fetchProfile send the logged-out token, which the server
        // must refuse.
        AppPreferences.from(context()).saveUser(before);
        assertEquals(ErrorKind.AuthenticationError, fetchProfile());
    }

    /** Registers and signs in a fresh Monaco customer. */
    private static String newCustomer(Gender gender) {
        // Returns the address so a test can sign in again with it or compare it with the server's
        // profile.
        String email = "more" + customers.incrementAndGet() + "-" + System.nanoTime() + "@example.org";
        TestApp.signUp(email, gender);
        return email;
    }

    /** The stored customer's profile from the server, or the kind of error it answered. */
    private static Object fetchProfile() {
        // Both callbacks set the same reference: the Order on success, the ErrorKind on failure,
        // and the message is dropped. Callers cast the result or compare it with an ErrorKind.
        AtomicReference<Object> result = new AtomicReference<>();
        CustomerApi.create(new BaseApi(context(), (kind, message) -> result.set(kind)))
                .getProfile("MoreTest", (user, message) -> result.set(user));
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    /** Home on its More tab, chosen in the bottom bar, once Home's own profile fetch is answered. */
    private HomeActivity openMore() {
        HomeActivity home = launch(new Intent(context(), HomeActivity.class));
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.bottom_more);
        // The logout row shows the More layout is in place; an empty set alone could already be
        // true before Home has queued anything.
        waitUntil(() -> open.isEmpty() && home.findViewById(R.id.tv_logout) != null);
        return home;
    }

    /**
     * Clicks a More row and launches the activity that the click started; the caller's variable
     * type picks T, and nothing checks that the started activity matches it.
     */
    private <T extends Activity> T openFromMore(int link) {
        openMore().findViewById(link).performClick();
        return launch(nextStarted());
    }

    /** A finger on the switch, as its touch listener expects, then the tap that flips it. */
    private static void toggle(Switch view) {
        // Only the down event is sent, with no ACTION_UP; performClick does the flip itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.performClick();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * A missing id gives a NullPointerException, which fails the test at this read.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // Looks inside the dialog's own view tree, not the activity's.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
