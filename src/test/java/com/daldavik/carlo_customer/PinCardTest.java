/*
 * Exercises the PIN screens, biometric confirmation, card registration and top-up codes under
 * Robolectric, against a backend started before each test, with biometrics reported unusable
 * unless a test turns them on. Each test makes its own customer with freshCustomer, then reads
 * results back from AppPreferences and from the server through profile or call. call wraps any
 * CustomerApi request: it clears the shared answer, sends the request with an error handler that
 * stores the kind and message as text, and waits until either callback has filled the answer.
 * PinActivity and CreditCardActivity are driven through their navigation graph, and destination
 * reads the current fragment once the main looper has been idled.
 */
package com.daldavik.carlo_customer;

import static com.daldavik.carlo_customer.TestApp.context;
import static com.daldavik.carlo_customer.TestApp.launch;
import static com.daldavik.carlo_customer.TestApp.nextStarted;
import static com.daldavik.carlo_customer.TestApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;

import app.api.BaseApi;
import app.api.CustomerApi;
import app.ui.common.AppPreferences;
import app.wallet.Gender;
import app.wallet.Order;

import com.daldavik.carlo_customer.views.CarloUser.CreditCardActivity;
import com.daldavik.carlo_customer.views.CarloUser.PinActivity;
import com.daldavik.carlo_customer.views.CarloUser.TopUpActivity;
import com.daldavik.carlo_customer.views.Other.SettingsActivity;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18-J22: the PIN, biometric confirmation, the payment card and top-up codes. */
@RunWith(RobolectricTestRunner.class)
public class PinCardTest {

    /**
     * Static so that numbering goes on across test instances, since JUnit makes a new instance for
     * each test.
     */
    private static int customers;
    /**
     * The latest callback result for call: a message, an Order, or a "kind: message" error string.
     * call clears it before every request.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void setUp() {
        TestApp.startBackend();
        // Off by default, so the menu's fingerprint switch stays hidden unless a test turns
        // biometrics on.
        biometrics(false);
    }

    @Test
    public void firstPinIsSetAfterAMismatchIsRefused() {
        freshCustomer(null);
        SettingsActivity settings = launch(new Intent(context(), SettingsActivity.class));
        settings.findViewById(R.id.tv_pin).performClick();
        PinActivity pin = launch(nextStarted());
        // A customer without a PIN starts at the intro.
        assertEquals(R.id.pinIntroFragment, destination(pin));

        pin.findViewById(R.id.button_submit).performClick();
        // The first entry of the new PIN moves on to verification.
        type(pin, "1234");
        assertEquals(R.id.pinVerifyFragment, destination(pin));
        type(pin, "1235");
        // A mismatch shows the matching error and empties the field, so the next entry starts from
        // scratch.
        assertEquals(context().getString(R.string.pin_matching_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", pinField(pin).getText().toString());
        type(pin, "1234");

        // The success screen comes first, with the stored user already marked, then the flow moves
        // on to the PIN menu.
        waitUntil(() -> destination(pin) == R.id.pinSuccessFragment);
        assertTrue(AppPreferences.from(context()).getUser().hasPinCode());
        waitUntil(() -> destination(pin) == R.id.pinMyFragment);
        assertTrue("the server has the PIN", profile().hasPinCode());
    }

    @Test
    public void pinChangeRefusesAWrongCurrentPinAndForgotResetsIt() {
        freshCustomer("1234");
        // With a PIN already set, from_menu opens the PIN menu.
        PinActivity pin = launch(new Intent(context(), PinActivity.class).putExtra("navigate_to", "from_menu"));
        assertEquals(R.id.pinMyFragment, destination(pin));
        assertFalse("no biometric hardware", pin.findViewById(R.id.switch_fingerprint).isShown());
        pin.findViewById(R.id.tv_pin).performClick();
        // Idles so the navigation to the change screen takes effect before typing.
        shadowOf(Looper.getMainLooper()).idle();

        type(pin, "9999");
        // The server rejects a wrong current PIN, and the change screen stays.
        waitUntil(() -> "Wrong PIN code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.pinChangeFragment, destination(pin));
        type(pin, "1234");
        waitUntil(() -> destination(pin) == R.id.pinEnterFragment);
        // The new PIN is typed twice: once as the entry and once as the confirmation.
        type(pin, "4321");
        type(pin, "4321");
        waitUntil(() -> destination(pin) == R.id.pinMyFragment);
        // Asks the server directly whether the new PIN is the valid one.
        call(api -> api.checkPinCode("4321", (result, message) -> answer.set(message)));
        assertEquals("PIN code is correct.", answer.get());

        pin.findViewById(R.id.tv_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset is offered from the change screen and confirmed in a dialog.
        pin.findViewById(R.id.button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Your PIN code has been reset"));
        assertFalse(profile().hasPinCode());
    }

    @Test
    public void cardIsRegisteredThroughTheSuccessUrl() {
        freshCustomer(null);
        CreditCardActivity card = launch(new Intent(context(), CreditCardActivity.class));
        // Uses the plain intent with no navigate_to extra; this way the activity finishes with
        // RESULT_OK after success.
        WebView web = openCardPage(card);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL must carry a card id and end with the app's language; the message shows the
        // URL if it does not.
        assertTrue(page, page.contains("walletpay.example/register?lw_card_id=") && page.endsWith("&lang=en"));
        // True means the app takes over the success URL instead of letting the WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, successLink(web)));
        waitUntil(card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        Order stored = AppPreferences.from(context()).getUser();
        assertTrue(stored.hasCard());
        // The stored card id matches the server's.
        assertEquals(stored.getCardId(), profile().getCardId());
    }

    @Test
    public void cardFromSettingsIsShownAfterRegisteringThenRemoved() {
        freshCustomer(null);
        SettingsActivity settings = launch(new Intent(context(), SettingsActivity.class));
        settings.findViewById(R.id.tv_credit).performClick();
        CreditCardActivity card = launch(nextStarted());
        WebView web = openCardPage(card);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, successLink(web)));
        // Opened from settings, the activity stays open and shows the card screen instead of
        // finishing.
        waitUntil(() -> destination(card) == R.id.creditMyFragment);
        assertFalse(card.isFinishing());
        assertFalse("the card's date", ((TextView) card.findViewById(R.id.date_textView)).getText().toString().isEmpty());
        int cardId = profile().getCardId();
        assertTrue(cardId != 0);

        card.findViewById(R.id.button).performClick();
        // Cancelling the removal dialog leaves the card on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(cardId, profile().getCardId());
        card.findViewById(R.id.button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        waitUntil(() -> "Your card has been removed.".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the pending navigation after the removal toast, so the intro is current.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.creditIntroFragment, destination(card));
        assertEquals(0, AppPreferences.from(context()).getUser().getCardId());
        assertEquals(0, profile().getCardId());
        // Up from the toolbar closes the screen.
        shadowOf(card).clickMenuItem(android.R.id.home);
        assertTrue(card.isFinishing());
    }

    @Test
    public void cardErrorDuringSigningGoesOnToThePin() {
        freshCustomer(null);
        CreditCardActivity card = launch(new Intent(context(), CreditCardActivity.class)
                .putExtra("navigate_to", "from_signing"));
        WebView web = openCardPage(card);
        // Built from the page URL by swapping the path, the same way successLink builds the
        // success URL.
        String error = shadowOf(web).getLastLoadedUrl().replace("/register?", "/errorpayment?");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, error));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.creditErrorFragment, destination(card));
        // During signing, an error still starts the PIN screen and passes the from_signing extra
        // on.
        Intent next = nextStarted();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("from_signing", next.getStringExtra("navigate_to"));
        waitUntil(card::isFinishing);
        assertFalse(AppPreferences.from(context()).getUser().hasCard());
    }

    @Test
    public void topUpCodeIsRedeemedOnceOnly() {
        freshCustomer(null);
        TopUpActivity topUp = launch(new Intent(context(), TopUpActivity.class));
        EditText code = topUp.findViewById(R.id.email_editText);
        // Spaces alone count as empty and show the required-field error.
        code.setText("  ");
        topUp.findViewById(R.id.button_submit).performClick();
        assertEquals(context().getString(R.string.error_field_required), code.getError());

        // A code with spaces around it is accepted, so the input is trimmed before it is sent.
        code.setText(" TOPUP-MC-25 ");
        topUp.findViewById(R.id.button_submit).performClick();
        waitUntil(topUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(topUp).getResultCode());
        assertEquals("Your wallet has been topped up with 25.00.", ShadowToast.getTextOfLatestToast());
        // The top-up is credited to the cashback balance.
        assertEquals(new BigDecimal("25.00"), profile().getCashback());

        TopUpActivity second = launch(new Intent(context(), TopUpActivity.class));
        ((EditText) second.findViewById(R.id.email_editText)).setText("TOPUP-MC-25");
        second.findViewById(R.id.button_submit).performClick();
        waitUntil(() -> "This code has already been used.".equals(ShadowToast.getTextOfLatestToast()));
        // A reused code keeps the screen open and leaves the balance unchanged.
        assertFalse(second.isFinishing());
        assertEquals(new BigDecimal("25.00"), profile().getCashback());
    }

    @Test
    public void biometricConfirmationIsOfferedAfterAFirstPinAndSwitchedInTheMenu() {
        // Set before the customer and any screen exist, so every check reads the usable state.
        biometrics(true);
        freshCustomer(null);
        // From the scan flow: no extra, and the activity answers RESULT_OK.
        PinActivity pin = launch(new Intent(context(), PinActivity.class));
        pin.findViewById(R.id.button_submit).performClick();
        type(pin, "2580");
        type(pin, "2580");
        // With biometrics usable, setting a first PIN leads on to the fingerprint offer.
        waitUntil(() -> destination(pin) == R.id.pinFingerprintFragment);
        confirmFingerprint(pin);
        waitUntil(pin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertTrue(AppPreferences.from(context()).isBiometricEnabled());

        PinActivity menu = launch(new Intent(context(), PinActivity.class).putExtra("navigate_to", "from_menu"));
        CompoundButton fingerprint = menu.findViewById(R.id.switch_fingerprint);
        assertTrue(fingerprint.isShown() && fingerprint.isChecked());
        // Turning the switch off only clears the preference, while turning it on goes through the
        // prompt again.
        fingerprint.performClick();
        assertFalse(AppPreferences.from(context()).isBiometricEnabled());
        fingerprint.performClick();
        // Lets the navigation to the fingerprint screen happen before confirmFingerprint checks
        // the destination.
        shadowOf(Looper.getMainLooper()).idle();
        confirmFingerprint(menu);
        waitUntil(() -> destination(menu) == R.id.pinMyFragment);
        assertTrue(((CompoundButton) menu.findViewById(R.id.switch_fingerprint)).isChecked());
        assertTrue(AppPreferences.from(context()).isBiometricEnabled());
    }

    /** Turns biometrics on in BiometricFragment; the prompt answers as the library would. */
    private static void confirmFingerprint(PinActivity pin) {
        assertEquals(R.id.pinFingerprintFragment, destination(pin));
        pin.findViewById(R.id.button_submit).performClick();
        // Idles before and after the shadow's success, so the prompt is shown first and its
        // callback is then delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.fingerprintSuccessFragment, destination(pin));
    }

    /** Goes from the card intro through the bank dialog to the payment page the server gave. */
    private static WebView openCardPage(CreditCardActivity card) {
        assertEquals(R.id.creditIntroFragment, destination(card));
        card.findViewById(R.id.button_submit).performClick();
        // Confirms the bank dialog that comes before the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = card.findViewById(R.id.webView);
        // Waits until the WebView has been given the URL the server returned.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    /** The page's success link, handed to the app's URL interception as the WebView would. */
    private static String successLink(WebView web) {
        // For example, a page at …/register?lw_card_id=N&lang=en becomes
        // …/successpayment?lw_card_id=N.
        return shadowOf(web).getLastLoadedUrl().replace("/register?", "/successpayment?").replace("&lang=en", "");
    }

    /** Robolectric's biometric service answers SUCCESS unless told the hardware is missing. */
    private static void biometrics(boolean usable) {
        BiometricManager manager = context().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(manager)).setCanAuthenticate(usable);
    }

    /** Registers and signs in a new customer, with the PIN set on the server when one is given. */
    private void freshCustomer(String pin) {
        // Pre-increment, so the first address gets number 1; nanoTime keeps addresses apart
        // between runs.
        String email = "pin" + (++customers) + "." + System.nanoTime() + "@example.org";
        TestApp.signUp(email, Gender.Female);
        if (pin != null) {
            // The current PIN is empty because none exists yet, and the new PIN is given twice as
            // the entry and the confirmation.
            call(api -> api.changePinCode("", pin, pin, (result, message) -> answer.set(message)));
            // Signing in again reloads the stored user after the server has taken the PIN.
            TestApp.signIn("mc", email, "Secret123");
        }
    }

    private Order profile() {
        call(api -> api.getProfile("test", (user, message) -> answer.set(user)));
        // If the request failed, the answer is an error string and the cast throws, which fails
        // the test at this point.
        return (Order) answer.get();
    }

    private void call(Consumer<CustomerApi> request) {
        answer.set(null);
        // The error handler also fills the answer, so a failure ends the wait with a readable
        // "kind: message" text.
        request.accept(CustomerApi.create(new BaseApi(context(), (kind, message) -> answer.set(kind + ": " + message))));
        waitUntil(() -> answer.get() != null);
    }

    private static int destination(Activity activity) {
        // The activities here host their graph in nav_host_fragment; this returns the id of the
        // fragment now shown.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private static EditText pinField(Activity activity) {
        return activity.findViewById(R.id.pin);
    }

    private static void type(Activity activity, String digits) {
        // Idles first so pending navigation settles on the screen that owns the field, and
        // afterwards so the screen's reaction to the text runs.
        shadowOf(Looper.getMainLooper()).idle();
        pinField(activity).setText(digits);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
